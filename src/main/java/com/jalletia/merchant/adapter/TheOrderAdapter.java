/*
 * Binds a list of order records to list rows, recycling row views through a Holder kept in each
 * row's tag so each row's child views are looked up only once. getView fills a row from the
 * TheOrderInfo at its position: fields whose text is the literal "null" are blanked, the status
 * code is mapped to a label, and a tap on the row opens TheOrderDetailsActivity with the order's
 * id. The list is held by reference, so the caller changes it and then notifies the adapter for
 * the rows to update.
 */
package com.jalletia.merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.activity.TheOrderDetailsActivity;
import com.jalletia.merchant.info.TheOrderInfo;

import java.util.List;

public class TheOrderAdapter extends BaseAdapter {
    private Context context;
    private List<TheOrderInfo> lists;
    private LayoutInflater inflater;

    public TheOrderAdapter(Context context, List<TheOrderInfo> lists) {
        this.context = context;
        this.lists = lists;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with an order if the list is reordered or
        // shrunk.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are cached in a Holder set as the view's tag; otherwise the Holder stored
        // earlier is reused.
        if(convertView ==null){
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_the_order_item,null);
            mHolder.the_order_item = (LinearLayout) convertView.findViewById(R.id.the_order_item);
            mHolder.the_order_title = (TextView) convertView.findViewById(R.id.the_order_title);
            mHolder.the_order_h = (TextView) convertView.findViewById(R.id.the_order_h);
            mHolder.the_order_z = (TextView) convertView.findViewById(R.id.the_order_z);
            mHolder.the_order_state = (TextView) convertView.findViewById(R.id.the_order_state);
            mHolder.the_order_d = (TextView) convertView.findViewById(R.id.the_order_d);
            mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(mHolder);
        }else {
            mHolder = (Holder) convertView.getTag();
        }
        final TheOrderInfo theOrderInfo = lists.get(position);
        // Every text field is set on both branches, including the blank case, because a recycled
        // row would otherwise keep the text of the order it showed before.
        if(theOrderInfo.getTrueName().equals("null")){
            mHolder.tv_name.setText("");
        }else {
            mHolder.tv_name.setText(theOrderInfo.getTrueName());
        }
        if(theOrderInfo.getUserName().equals("null")){
            mHolder.tv_phone.setText("");
        }else {
            mHolder.tv_phone.setText(theOrderInfo.getUserName());
        }
        if(theOrderInfo.getProductName().equals("null")){
            mHolder.the_order_title.setText("");
        }else {
            mHolder.the_order_title.setText(theOrderInfo.getProductName());
        }
        if(theOrderInfo.getEndTime().equals("null")){
            mHolder.the_order_h.setText("");
        }else {
            mHolder.the_order_h.setText(theOrderInfo.getEndTime());
        }
        if(theOrderInfo.getStartTime().equals("null")){
            mHolder.the_order_z.setText("");
        }else {
            mHolder.the_order_z.setText(theOrderInfo.getStartTime());
        }
        if(theOrderInfo.getAmount().equals("null")){
            mHolder.the_order_d.setText("");
        }else {
            // The amount is wrapped in a currency prefix and suffix, so an amount of "25" shows as
            // "¥25元".
            mHolder.the_order_d.setText("¥"+theOrderInfo.getAmount()+"元");
        }
        // Status codes "0" to "3" each select a fixed label. Any other code, such as "4", clears
        // the label so a recycled row doesn't show a stale status.
        if(theOrderInfo.getStatus().equals("0")){
            mHolder.the_order_state.setText("待确认");
        }else if(theOrderInfo.getStatus().equals("1")){
            mHolder.the_order_state.setText("进行中");
        }else if(theOrderInfo.getStatus().equals("2")) {
            mHolder.the_order_state.setText("取消");
        }else if(theOrderInfo.getStatus().equals("3")) {
            mHolder.the_order_state.setText("完成");
        }else {
            mHolder.the_order_state.setText("");
        }
        // The listener is replaced on every bind so that it captures the current item; a listener
        // left from a recycled row would open the wrong order's details.
        mHolder.the_order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,TheOrderDetailsActivity.class).
                        putExtra("id",theOrderInfo.getId()));
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
     * a row is first inflated.
     */
    private static class Holder {
        LinearLayout the_order_item;
        TextView the_order_title;
        TextView the_order_h;
        TextView the_order_z;
        TextView the_order_state;
        TextView the_order_d;
        TextView tv_name;
        TextView tv_phone;
    }
}
