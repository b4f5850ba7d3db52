/*
 * Sets a payment password. When the button is tapped, the code checks connectivity, checks that
 * both fields are filled and equal, and then posts the first field's value. The reply arrives at
 * mHandler as message 0. Success shows a toast and closes the screen, and failure shows the
 * server's msg. The progress dialog is dismissed in every case.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SetPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEdPassword, mEdTwoPassword;
    private Button mBtnOk;
    /**
     * Posted with a body of code and payPassword.
     */
    private String url = "/api/Users/SetPayPassWord";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getBoolean accepts a JSON boolean or the strings "true" and "false".
                        // Anything else throws and is caught below.
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(SetPaymentPasswordActivity.this, "设置支付密码成功...");
                            finish();
                        } else {
                            WinToast.toast(SetPaymentPasswordActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try block, so the dialog also closes when parsing fails.
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_payment_password);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.payment_password_set);
        initView();
        initListener();
    }

    private void initView() {
        mEdPassword = (EditText) findViewById(R.id.ed_password);
        mEdTwoPassword = (EditText) findViewById(R.id.ed_two_password);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    private void initListener() {
        mBtnOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Connectivity is checked before the inputs, so an offline tap reports only the
                // network error.
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                    return;
                }
                if (TextUtils.isEmpty(mEdPassword.getText().toString())) {
                    WinToast.toast(this, "密码不能为空...");
                    return;
                }
                if (TextUtils.isEmpty(mEdTwoPassword.getText().toString())) {
                    WinToast.toast(this, "确认密码不能为空...");
                    return;
                }
                    // An exact comparison, so a difference in case or whitespace counts as a
                    // mismatch.
                    if (mEdTwoPassword.getText().toString().equals(mEdPassword.getText().toString())) {
                        show();
                        new VollyUtil(mHandler);
                        Map<String, String> map = new HashMap<String, String>();
                        // Always sent as an empty string.
                        map.put("code", "");
                        // Only the first field is sent, because the second field has just been
                        // shown to equal it.
                        map.put("payPassword", mEdPassword.getText().toString());
                        VollyUtil.VollyPost(url, this, 0, map);
                    } else {
                        WinToast.toast(this, "两次输入密码不一致，请重新输入!");
                    }
                break;
        }
    }
}
