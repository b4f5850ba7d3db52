/*
 * Binds vehicle records to list rows, showing a status icon, the name, the device number and a
 * power percentage, and opens TheVehicleDetailsActivity with the vehicle's id when a row is
 * tapped. Row views are recycled: a Holder that caches the children is kept in each row's tag.
 * Every field is reset on each bind, so no value from a previously shown vehicle survives in a
 * reused row.
 */
package com.jalletia.merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.activity.TheVehicleDetailsActivity;
import com.jalletia.merchant.info.VehicleInfo;

import java.util.List;

public class VehicleAdapter extends BaseAdapter {
    private Context context;
    private List<VehicleInfo> lists;
    private LayoutInflater inflater;

    public VehicleAdapter(Context context, List<VehicleInfo> lists) {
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
        // Ids are positions, not vehicle ids; the real id travels only in the click intent.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        // A new row is inflated and its children cached only when nothing is recycled; otherwise
        // the Holder from the view's tag is reused.
        if(convertView ==null){
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_vehicle_fragment_item,null);
            mHolder.vehicle_item = (RelativeLayout) convertView.findViewById(R.id.vehicle_item);
            mHolder.status = (ImageView) convertView.findViewById(R.id.status);
            mHolder.productName = (TextView) convertView.findViewById(R.id.productName);
            mHolder.power = (TextView) convertView.findViewById(R.id.power);
            mHolder.deviceNo = (TextView) convertView.findViewById(R.id.deviceNo);
            convertView.setTag(mHolder);
        }else {
            mHolder = (Holder) convertView.getTag();
        }
        final VehicleInfo vehicleInfo = lists.get(position);
        // Status codes 0, 1 and 2 each select their own icon; any other shows none.
        if(vehicleInfo.getStatus().equals("0")){
            mHolder.status.setImageResource(R.mipmap.cyc_zu);
        }else if(vehicleInfo.getStatus().equals("1")){
            mHolder.status.setImageResource(R.mipmap.cyc_stop);
        }else if(vehicleInfo.getStatus().equals("2")){
            mHolder.status.setImageResource(R.mipmap.cyc_repair);
        }else {
            // Clearing the icon is needed on a recycled row, which would otherwise keep the icon
            // of the vehicle it last showed.
            mHolder.status.setImageDrawable(null);
        }
        if(vehicleInfo.getProductName().equals("null")){
            mHolder.productName.setText("");
        }else {
            mHolder.productName.setText(vehicleInfo.getProductName());
        }
        if(vehicleInfo.getDeviceNo().equals("null")){
            mHolder.deviceNo.setText("");
        }else {
            mHolder.deviceNo.setText(vehicleInfo.getDeviceNo());
        }
        // Power gets a percent sign appended, so "85" shows as "85%". Unlike the other text
        // fields, the literal "null" shows as "0%" rather than blank.
        if(vehicleInfo.getPower().equals("null")){
            mHolder.power.setText("0%");
        }else {
            mHolder.power.setText(vehicleInfo.getPower()+"%");
        }
        // The listener is rebound each time so that it holds this position's vehicle and not the
        // one a recycled row showed before.
        mHolder.vehicle_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,TheVehicleDetailsActivity.class).
                        putExtra("id",vehicleInfo.getId()));
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views, stored as the row's tag on first inflation.
     */
    private static class Holder {
        RelativeLayout vehicle_item;
        ImageView status;
        TextView productName;
        TextView power;
        TextView deviceNo;
    }
}
