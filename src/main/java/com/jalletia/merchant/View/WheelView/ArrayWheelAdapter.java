/*
 * Serves a list of strings to a wheel by index. It keeps the caller's list itself, not a copy, so
 * later changes to that list show up in the counts.
 */
package com.jalletia.merchant.View.WheelView;

import java.util.ArrayList;

/**
 * 字符串列表的滚轮适配器.
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private ArrayList<String> items;

	public ArrayWheelAdapter(ArrayList<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		// Out-of-range indexes give null instead of throwing.
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
