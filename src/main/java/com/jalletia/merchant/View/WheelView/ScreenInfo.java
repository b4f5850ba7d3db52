/*
 * Reads the current display height in pixels from the activity's resources on each call, without
 * caching it.
 */
package com.jalletia.merchant.View.WheelView;

import android.app.Activity;

/**
 * 屏幕尺寸.
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度, 单位像素 */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
