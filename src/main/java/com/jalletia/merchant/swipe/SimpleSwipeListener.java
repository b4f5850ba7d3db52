/*
 * Forwards the library's onOpen to an abstract overload typed with this package's SwipeLayout; the
 * cast requires that subclass.
 */
package com.jalletia.merchant.swipe;

/**
 * 侧滑监听：打开时以本项目的 SwipeLayout 回调 onOpen
 */
public abstract class SimpleSwipeListener extends com.daimajia.swipe.SimpleSwipeListener {

    @Override
    public void onOpen(com.daimajia.swipe.SwipeLayout layout) {
        onOpen((SwipeLayout) layout);
    }

    public abstract void onOpen(SwipeLayout layout);
}
