/*
 * Maps a WheelAdapter onto NumberPicker by turning the adapter's items, each with the optional
 * label appended, into displayed values over the range 0 to count minus 1. The picker value is
 * therefore the item index. User scrolls and setCurrentItem both report to the changing listeners,
 * and cyclic wrapping is reapplied after every range change.
 */
package com.jalletia.merchant.View.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 在平台的 NumberPicker 上显示 WheelAdapter 的条目, 下标从 0 起.
 */
public class WheelView extends NumberPicker {

	private WheelAdapter adapter;
	private String label;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 挡住内部输入框的焦点, 免得弹出键盘
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// cyclic still holds its initializer value false here, because field initializers run
		// before the constructor body calls init.
		setWrapSelectorWheel(cyclic);
		// 用户滚动时由 NumberPicker 回调
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		refresh();
	}

	public void setLabel(String label) {
		this.label = label;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		setWrapSelectorWheel(cyclic);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		// Clamps to the current range: with three items, -2 becomes 0 and 7 becomes 2.
		int max = getMaxValue();
		if (index < 0) {
			index = 0;
		} else if (index > max) {
			index = max;
		}
		int old = getValue();
		// Listeners hear only of real changes, so setting the current index again fires nothing.
		if (index != old) {
			setValue(index);
			notifyChangingListeners(old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/** 按适配器和标签重建显示的文字 */
	private void refresh() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// An empty or missing adapter still gets one blank entry, keeping the range at 0 to 0.
		String[] values = new String[Math.max(count, 1)];
		if (count == 0) {
			values[0] = "";
		}
		for (int i = 0; i < count; i++) {
			String item = adapter.getItem(i);
			// With label "kg", the item "5" shows as "5kg".
			values[i] = label == null ? item : item + label;
		}
		// 先清掉旧文字再改范围, 否则条目数变化时旧数组长度不够
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
		// 旧版系统在 setMaxValue 时会改写循环设置
		setWrapSelectorWheel(cyclic);
	}
}
