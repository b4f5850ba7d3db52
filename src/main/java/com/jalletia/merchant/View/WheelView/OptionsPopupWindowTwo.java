/*
 * Full-width popup wrapping a WheelOptionsTwo picker of up to five option columns, with confirm
 * and cancel buttons. The constructor inflates the layout, tags the two buttons and builds the
 * wheels. Callers then fill the columns with setPicker, preselect with setSelectOptions and label
 * with setLabels, all of which forward to the wheels. setSelectOptions and setLabels fill columns
 * not given with 0 or null. Confirm reads the current indices from the wheels, passes all five to
 * the OnOptionsSelectListener if one is set, and closes; cancel only closes.
 */
package com.jalletia.merchant.View.WheelView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalletia.merchant.R;

import java.util.ArrayList;

public class OptionsPopupWindowTwo extends PopupWindow implements
		View.OnClickListener {
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	WheelOptionsTwo wheelOptions;

	private View btnSubmit, btnCancel;

	private OnOptionsSelectListener optionsSelectListener;

	private View rootView;
	public OptionsPopupWindowTwo(Context context) {
		super(context);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow closes on outside touches only when it has a background, so an empty
		// BitmapDrawable is set before outside touches are enabled.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		rootView=LayoutInflater.from(context).inflate(R.layout.two_optionszx, null);
		// -----确定和取消按钮
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		// The tags let the shared onClick tell the two buttons apart without comparing view ids.
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		@SuppressWarnings("static-access")
		View optionspicker = rootView.findViewById(R.id.periodtime);
		// The context is cast to Activity, so this popup must be constructed with an Activity
		// context.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelOptions = new WheelOptionsTwo(optionspicker );
		wheelOptions.screenheight = screenInfo.getHeight();

		this.setContentView(rootView);
	}

    public void setPicker(ArrayList<String> optionsItems) {

		// Single-column form: the other four lists are passed as null and linkage is off.
		wheelOptions.setPicker(optionsItems, null, null, null, null, false);
	}

    public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, boolean linkage) {
		wheelOptions.setPicker(options1Items, options2Items, linkage);
	}

    public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			boolean linkage) {
		wheelOptions.setPicker(options1Items, options2Items, options3Items,
				linkage);
	}

    public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			ArrayList<String> options4Items, boolean linkage) {
		wheelOptions.setPicker(options1Items, options2Items, options3Items,
				options4Items, linkage);
	}

    public void setPicker(ArrayList<String> options1Items,
			ArrayList<String> options2Items, ArrayList<String> options3Items,
			ArrayList<String> options4Items, ArrayList<String> options5Items,
			boolean linkage) {
		wheelOptions.setPicker(options1Items, options2Items, options3Items,
				options4Items, options5Items, linkage);
	}

	/**
	 * 设置选中的item位置
	 * 
	 * @param option1
	 */
	public void setSelectOptions(int option1) {
		wheelOptions.setCurrentItems(option1, 0, 0, 0, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		// setSelectOptions(3, 1) becomes setCurrentItems(3, 1, 0, 0, 0), so columns not given are
		// reset to index 0.
		wheelOptions.setCurrentItems(option1, option2, 0, 0, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		wheelOptions.setCurrentItems(option1, option2, option3, 0, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3,
			int option4) {
		wheelOptions.setCurrentItems(option1, option2, option3, option4, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3,
			int option4, int option5) {
		wheelOptions.setCurrentItems(option1, option2, option3, option4, option5);
	}
    public void setLabels(String label1) {
		// Labels for columns not given are passed as null.
		wheelOptions.setLabels(label1, null, null, null, null);
	}
    public void setLabels(String label1, String label2) {
		wheelOptions.setLabels(label1, label2, null, null, null);
	}
    public void setLabels(String label1, String label2, String label3) {
		wheelOptions.setLabels(label1, label2, label3, null, null);
	}
    public void setLabels(String label1, String label2, String label3,
			String label4) {
		wheelOptions.setLabels(label1, label2, label3, label4, null);
	}
    public void setLabels(String label1, String label2, String label3,
			String label4, String label5) {
		wheelOptions.setLabels(label1, label2, label3, label4, label5);
	}

	public void setCyclic(boolean cyclic) {
		wheelOptions.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Any tag other than cancel is treated as confirm, and the tag is cast to String, so every
		// view routed here must carry a String tag.
		if (tag.equals(TAG_CANCEL)) {
			dismiss();
		} else {
			if (optionsSelectListener != null) {
				int[] optionsCurrentItems = wheelOptions.getCurrentItems();
                // Five entries are read from the array, so getCurrentItems must return at least
                // five even when fewer columns are in use.
                optionsSelectListener.onOptionsSelect(optionsCurrentItems[0],optionsCurrentItems[1],optionsCurrentItems[2],optionsCurrentItems[3],optionsCurrentItems[4]);
			}
			// The popup closes on confirm whether or not a listener is registered.
			dismiss();
			return;
		}

	}

	public void setOnoptionsSelectListener(
			OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int  options1 ,int option2, int options3,int options4,int options5);
	}
}
