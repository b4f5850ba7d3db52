/*
 * Shows a fixed confirmation after a withdrawal request. The OK button just finishes the activity,
 * which reads no extras and sets no result.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.view.View;

import com.jalletia.merchant.R;

/**
 * 提现申请成功界面
 */
public class WithdrawalSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_success);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.withdrawal_success);
        findViewById(R.id.withdrawal_success_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen that started this one.
                finish();
            }
        });
    }
}
