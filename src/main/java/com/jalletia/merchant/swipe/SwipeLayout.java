/*
 * Subclasses the library layout with just the XML-inflation constructor and no behavior of its
 * own.
 */
package com.jalletia.merchant.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 侧滑布局，由 com.daimajia.swipe.SwipeLayout 实现
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
