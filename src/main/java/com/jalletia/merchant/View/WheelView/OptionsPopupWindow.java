/*
 * Adapts the five-value selection callback of OptionsPopupWindowTwo to a three-value listener by
 * wrapping it and dropping the fourth and fifth indexes.
 */
package com.jalletia.merchant.View.WheelView;

import android.content.Context;

/**
 * 单列选择弹窗: 提交时只报前三个下标.
 */
public class OptionsPopupWindow extends OptionsPopupWindowTwo {

	public OptionsPopupWindow(Context context) {
		super(context);
	}

	public void setOnoptionsSelectListener(
			final OnOptionsSelectListener optionsSelectListener) {
		// The wrapper is registered in place of the caller's listener, so the caller sees only
		// options1 to options3.
		super.setOnoptionsSelectListener(new OptionsPopupWindowTwo.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3,
					int options4, int options5) {
				optionsSelectListener.onOptionsSelect(options1, option2, options3);
			}
		});
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
