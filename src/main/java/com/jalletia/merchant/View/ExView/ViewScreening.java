/*
 * Custom RelativeLayout that shows a list of ViewScreeningInfo entries and reports the one the
 * user taps. Every constructor calls init, which inflates the layout into this view, builds a
 * ViewScreeningAdapter over items and attaches the click handler. A tap records the entry's type
 * name as showText and passes that name and the entry's id to the registered OnSelectListener. The
 * show and hide actions from ViewBaseAction are implemented as no-ops.
 */
package com.jalletia.merchant.View.ExView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalletia.merchant.R;
import com.jalletia.merchant.adapter.ViewScreeningAdapter;
import com.jalletia.merchant.info.ViewScreeningInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewScreening extends RelativeLayout implements ViewBaseAction {

    private ViewScreeningAdapter adapter;
    /**
     * Starts empty for the three platform constructors; the list constructor replaces it before
     * init, so the adapter is built from the caller's list.
     */
    private List<ViewScreeningInfo> items = new ArrayList<ViewScreeningInfo>();
    private ListView view_screening_list;
    private String showText = "";
    private String content = "";
    private Context mContext;
    private String mDistance;
    private OnSelectListener mOnSelectListener;

    public ViewScreening(Context context) {
        super(context);
        this.init(context);
    }

    public ViewScreening(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ViewScreening(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public ViewScreening(Context context, List<ViewScreeningInfo> item) {
        super(context);
        this.items = item;
        this.init(context);
    }

    /**
     * Returns the type name of the last tapped entry, or an empty string before any tap.
     */
    public String getShowText() {
        return showText;
    }

    private void init(final Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_screening, this, true);
        view_screening_list = (ListView) findViewById(R.id.view_screening_list);
        adapter = new ViewScreeningAdapter(context, items);

        view_screening_list.setAdapter(adapter);
        view_screening_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The click position is used directly as an index into items, and the
                        // listener is called without a null check, so setOnSelectListener must be
                        // called before the list can be tapped.
                        showText = items.get(position).getTypeName();
                        String tyId = items.get(position).getId();
                        mOnSelectListener.getValue(showText, tyId);

                    }
                });
    }

    public interface OnSelectListener {
        void getValue(String showText, String id);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

}
