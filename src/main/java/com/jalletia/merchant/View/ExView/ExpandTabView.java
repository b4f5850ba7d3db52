/*
 * Builds one equal-width text tab per title and shows the view paired with a tapped tab in one
 * shared PopupWindow, anchored below the row. mOpen ties the two lists together: open sets it and
 * highlights the tab. The popup's dismiss listener is the one place that resets it, restores the
 * tab colour and calls hide on views implementing ViewBaseAction. Closing from a tap, a back
 * press, a replacement of the tabs or detachment all goes through onPressBack, and so through that
 * listener.
 */
package com.jalletia.merchant.View.ExView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalletia.merchant.R;

import java.util.ArrayList;

/**
 * Row of tabs; a tap opens that tab's view in a popup below the row, one at a time, and a second
 * tap on the same tab closes it.
 */
public class ExpandTabView extends LinearLayout {

    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    /**
     * Paired with mTabs by index, so texts and views passed to setValue must line up one to one. A
     * tab without a view throws when tapped.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    private PopupWindow mPopup;
    /** Index of the open tab, -1 when none is open. */
    private int mOpen = -1;

    public ExpandTabView(Context context) {
        super(context);
        init(context);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.white);
        mPopup = new PopupWindow(context);
        mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The guard skips the reset when nothing is recorded as open, so -1 is never used
                // as an index.
                if (mOpen >= 0) {
                    View view = mViews.get(mOpen);
                    if (view instanceof ViewBaseAction) {
                        ((ViewBaseAction) view).hide();
                    }
                    mTabs.get(mOpen).setTextColor(ContextCompat.getColor(getContext(), R.color.text));
                    mOpen = -1;
                }
            }
        });
    }

    public void setValue(ArrayList<String> texts, ArrayList<View> views) {
        // Closes any open popup first, so its dismiss listener still finds the old tab and view at
        // mOpen before the lists are replaced.
        onPressBack();
        removeAllViews();
        mTabs.clear();
        mViews = new ArrayList<View>(views);
        // Converts 44 dp to pixels for the current density, e.g. 132 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        for (int i = 0; i < texts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.text));
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before onPressBack, because the dismiss listener resets mOpen to -1. A
                    // second tap on the open tab therefore only closes it, while a tap on another
                    // tab closes the first and opens this one.
                    boolean same = mOpen == position;
                    onPressBack();
                    if (!same) {
                        open(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, height, 1));
            mTabs.add(tab);
        }
    }

    private void open(int position) {
        View view = mViews.get(position);
        mOpen = position;
        mTabs.get(position).setTextColor(ContextCompat.getColor(getContext(), R.color.title));
        if (view instanceof ViewBaseAction) {
            ((ViewBaseAction) view).show();
        }
        // The same PopupWindow is reused for every tab, so only one tab's view is shown at a time.
        mPopup.setContentView(view);
        mPopup.showAsDropDown(this);
    }

    public void setTitle(String title, int position) {
        // position must be below the number of tabs made by the last setValue.
        mTabs.get(position).setText(title);
    }

    public String getTitle(int position) {
        return mTabs.get(position).getText().toString();
    }

    /**
     * Closes the open tab's view.
     *
     * @return true when one was open
     */
    public boolean onPressBack() {
        // The return value lets a back-key handler tell whether the press was used to close a
        // popup.
        if (mPopup.isShowing()) {
            mPopup.dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A popup left open would leak its window once the row is gone.
        onPressBack();
        super.onDetachedFromWindow();
    }
}
