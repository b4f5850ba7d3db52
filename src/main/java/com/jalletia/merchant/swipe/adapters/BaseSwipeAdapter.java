package com.jalletia.merchant.swipe.adapters;

/**
 * 侧滑列表的Adapter，由 com.daimajia.swipe.adapters.BaseSwipeAdapter 实现
 */
public abstract class BaseSwipeAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
}
