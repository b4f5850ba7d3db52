/*
 * A settings menu with three rows. The login-password and phone rows open their screens directly.
 * The payment-password row first posts a request to ask the server whether a payment password
 * exists, and the reply reaches mHandler as message 1. A true result opens
 * ModifyPaymentPasswordActivity, and a false result opens SetPaymentPasswordActivity.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout set_up_change_password, set_up_changephone, my_payment_password;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Matches the code 1 passed with the payment-password request.
                case 1:
                    String json = (String) msg.obj;
                    try {
                        final JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            // true means a payment password already exists, so the modify screen
                            // opens. Otherwise the screen for setting a new one opens.
                            if (jsonObject.getBoolean("result")) {
                                startActivity(new Intent(SetUpActivity.this, ModifyPaymentPasswordActivity.class));
                            } else {
                                startActivity(new Intent(SetUpActivity.this, SetPaymentPasswordActivity.class));
                            }
                        } else {
                            WinToast.toast(SetUpActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the dialog closes even when the reply does not
                    // parse.
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.set_up_the);
        initView();
    }

    private void initView() {
        set_up_change_password = (LinearLayout) findViewById(R.id.set_up_change_password);
        set_up_change_password.setOnClickListener(this);
        set_up_changephone = (LinearLayout) findViewById(R.id.set_up_changephone);
        set_up_changephone.setOnClickListener(this);
        my_payment_password = (LinearLayout) findViewById(R.id.my_payment_password);
        my_payment_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_up_change_password:

                startActivity(new Intent(SetUpActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.set_up_changephone:
                startActivity(new Intent(SetUpActivity.this, ReplacePhoneActivity.class));
                break;
            case R.id.my_payment_password:

                // Only this row needs the network, because the other two rows just open screens.
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                    return;
                }
                show();
                new VollyUtil(mHandler);
                // The request carries an empty body.
                Map<String, String> map = new HashMap<String, String>();
                VollyUtil.VollyPost("/api/Users/TestUserPayPassoword", this, 1,map);
                break;
        }
    }
}
