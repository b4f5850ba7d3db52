/*
 * Sets the prompts a PullToRefreshScrollView shows when pulled, when armed for release and while
 * refreshing: refresh wording at the top, load-more wording at the bottom.
 */
package com.jalletia.merchant.utils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 下拉刷新、上拉加载的提示文字
 */
public class Tools {

    public void inits(PullToRefreshScrollView scrollView) {
        // The flags select only the start (top) layout here and only the end layout below, so each
        // end keeps its own wording.
        ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");

        ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载");
    }
}
