/*
 * Drives five WheelViews found by fixed ids in a supplied layout, one per option column. setPicker
 * gives each column a list, or hides the column when its list is null. The other setters and
 * getCurrentItems then act on that visible set. When linkage is on, a change in any column resets
 * every later column to index 0, whether the user made it or setCurrentItem did.
 */
package com.jalletia.merchant.View.WheelView;

import android.view.View;

import com.jalletia.merchant.R;

import java.util.ArrayList;

/**
 * 五个并排的滚轮; 没有数据的滚轮隐藏. 联动时转动一个滚轮, 它后面的滚轮回到第一项.
 */
public class WheelOptionsTwo {
	private WheelView[] wheels = new WheelView[5];
	private boolean linkage;
	/** 屏幕高度, 由弹窗创建时写入 */
	public int screenheight;

	public WheelOptionsTwo(View view) {
		wheels[0] = (WheelView) view.findViewById(R.id.wv_option1);
		wheels[1] = (WheelView) view.findViewById(R.id.wv_option2);
		wheels[2] = (WheelView) view.findViewById(R.id.wv_option3);
		wheels[3] = (WheelView) view.findViewById(R.id.wv_option4);
		wheels[4] = (WheelView) view.findViewById(R.id.wv_option5);
		for (int i = 0; i < wheels.length; i++) {
			final int index = i;
			// The reset calls setCurrentItem on later wheels, which fires their own listeners in
			// turn. Each cascade moves only rightwards, so it stops at the last wheel.
			wheels[i].addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (linkage) {
						for (int j = index + 1; j < wheels.length; j++) {
							wheels[j].setCurrentItem(0);
						}
					}
				}
			});
		}
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, boolean linkage) {
		// The shorter overloads pass null for the missing columns, which hides them.
		setPicker(options1Items, options2Items, null, null, null, linkage);
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			boolean linkage) {
		setPicker(options1Items, options2Items, options3Items, null, null,
				linkage);
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			ArrayList<String> options4Items, boolean linkage) {
		setPicker(options1Items, options2Items, options3Items, options4Items,
				null, linkage);
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			ArrayList<String> options4Items, ArrayList<String> options5Items,
			boolean linkage) {
		// linkage is stored before the items are set. Each setItems resets its wheel to 0, which
		// under linkage also resets later wheels; those are set afterwards anyway, so every
		// visible wheel ends at index 0.
		this.linkage = linkage;
		setItems(0, options1Items);
		setItems(1, options2Items);
		setItems(2, options3Items);
		setItems(3, options4Items);
		setItems(4, options5Items);
	}

	private void setItems(int index, ArrayList<String> items) {
		if (items == null) {
			wheels[index].setVisibility(View.GONE);
		} else {
			wheels[index].setVisibility(View.VISIBLE);
			wheels[index].setAdapter(new ArrayWheelAdapter(items));
			wheels[index].setCurrentItem(0);
		}
	}

	/** 设置选中项, 只对显示的滚轮有效 */
	public void setCurrentItems(int option1, int option2, int option3,
			int option4, int option5) {
		int[] options = { option1, option2, option3, option4, option5 };
		for (int i = 0; i < wheels.length; i++) {
			if (wheels[i].getVisibility() == View.VISIBLE) {
				// WheelView.setCurrentItem clamps out-of-range values. With linkage on, setting an
				// earlier wheel resets later ones, but the loop runs left to right, so their given
				// values are applied afterwards.
				wheels[i].setCurrentItem(options[i]);
			}
		}
	}

	/** 设置每个滚轮的单位, null 表示不加 */
	public void setLabels(String label1, String label2, String label3,
			String label4, String label5) {
		String[] labels = { label1, label2, label3, label4, label5 };
		for (int i = 0; i < wheels.length; i++) {
			wheels[i].setLabel(labels[i]);
		}
	}

	public void setCyclic(boolean cyclic) {
		for (WheelView wheel : wheels) {
			wheel.setCyclic(cyclic);
		}
	}

	/** 五个滚轮的选中下标, 隐藏的滚轮为 0 */
	public int[] getCurrentItems() {
		int[] currentItems = new int[wheels.length];
		for (int i = 0; i < wheels.length; i++) {
			if (wheels[i].getVisibility() == View.VISIBLE) {
				currentItems[i] = wheels[i].getCurrentItem();
			}
		}
		return currentItems;
	}
}
