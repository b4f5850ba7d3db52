/*
 * Entry screen for adding a vehicle: one row opens AddVehicleTwoActivity, the scan icon opens
 * CaptureActivity and the button closes this screen.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalletia.merchant.R;

public class AddVehicleActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout add_vehicle_two;
    private ImageView add_vehicle_scanning;
    private Button add_vehicle_qr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title,R.string.add_vehicle);
        initView();
    }

    private void initView() {
        add_vehicle_two=(LinearLayout)findViewById(R.id.add_vehicle_two);
        add_vehicle_two.setOnClickListener(this);
        add_vehicle_scanning=(ImageView)findViewById(R.id.add_vehicle_scanning);
        add_vehicle_scanning.setOnClickListener(this);
        add_vehicle_qr=(Button)findViewById(R.id.add_vehicle_qr);
        add_vehicle_qr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_vehicle_two:
                // Opened with startActivity, so the result code 19 that AddVehicleTwoActivity sets
                // after adding a bike is not delivered to this screen.
                startActivity(new Intent(this,AddVehicleTwoActivity.class));
                break;
            case R.id.add_vehicle_scanning:
                // Unlike AddVehicleTwoActivity, this starts the scanner without extras or a
                // request code, so no scan result comes back here.
                startActivity(new Intent(this,CaptureActivity.class));
                break;
            case R.id.add_vehicle_qr:
                // The add_vehicle_qr button only closes this screen; it sends nothing and sets no
                // result.
                finish();
                break;
        }
    }
}
