/*
 * Shows the income details screen; it only inflates its layout and sets up the back button and
 * title.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;

import com.jalletia.merchant.R;

/**
 * 进账详情
 */
public class PersonalGridActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_grid);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.Income_details);
    }
}
