/*
 * Shows a list of ViewScreeningInfo entries as single-text rows, each displaying the entry's type
 * name. Rows are recycled through a Holder kept in the view's tag, so the text view is looked up
 * only when a row is first inflated.
 */
package com.jalletia.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.info.ViewScreeningInfo;

import java.util.List;

public class ViewScreeningAdapter extends BaseAdapter {

    private Context context;
    private List<ViewScreeningInfo> viewScreeningInfoList;
    private LayoutInflater inflater;

    public ViewScreeningAdapter(Context context, List<ViewScreeningInfo> viewScreeningInfoList) {
        this.context = context;
        this.viewScreeningInfoList = viewScreeningInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return viewScreeningInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return viewScreeningInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;

        // A row is inflated only when no recycled view is passed in; a reused row brings its
        // Holder back through getTag.
        if (convertView == null) {
            mHolder = new Holder();

            convertView = inflater.inflate(R.layout.adapter_screening_exitem, null);

            mHolder.ex_name = (TextView) convertView.findViewById(R.id.ex_name);

            convertView.setTag(mHolder);
        } else {

            mHolder = (Holder) convertView.getTag();
        }

        // The name is reset on every bind, so a recycled row always shows the type name of its
        // current position.
        mHolder.ex_name.setText(viewScreeningInfoList.get(position).getTypeName());

        return convertView;
    }

    private static class Holder {
        TextView ex_name;
        LayoutInflater ex_item;
    }
}
