/*
 * First step of password recovery: validates the typed mobile number and asks the server by GET to
 * send a verification code. On success it opens ForgotPasswordTwoActivity with the number and
 * closes itself. The phone field keeps the number read at the tap, so the handler forwards the
 * same value that was requested even if the text box changed meanwhile.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.CheckPhone;
import com.jalletia.merchant.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第一步：输入手机号并获取验证码
 */
public class ForgotPasswordActivity extends BaseActivity {
    private EditText forgot_pw_phone;
    private Button forgot_pw_next;
    private String codeUrl = "api/System/GetCode?mobile=";
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.forgot_password);
        forgot_pw_phone = (EditText) findViewById(R.id.forgot_pw_phone);
        forgot_pw_next = (Button) findViewById(R.id.forgot_pw_next);
        forgot_pw_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = forgot_pw_phone.getText().toString();
                // The number format is checked before network availability, so an invalid number
                // is reported even offline.
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(ForgotPasswordActivity.this, "该号码不是手机号，请重新输入!");
                } else if (!ActivityUtil.isNetWorkAvailable(ForgotPasswordActivity.this)) {
                    WinToast.toast(ForgotPasswordActivity.this, R.string.network_error_info);
                } else {
                    show();
                    // fHandler is passed to VollyUtilNormal, and request code 0 matches the one
                    // case fHandler handles.
                    new VollyUtilNormal(fHandler);
                    // codeUrl ends with mobile=, so the checked number becomes the query value
                    // directly.
                    VollyUtilNormal.VollyGet(codeUrl + phone, ForgotPasswordActivity.this, 0);
                }
            }
        });
    }

    private Handler fHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // On failure the server's msg is shown and the user can retry; the next
                        // tap reads phone again.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ForgotPasswordActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(ForgotPasswordActivity.this, "消息已发送！请注意查收");
                            // The next screen gets the number under the key phone. finish removes
                            // this step from the back stack, so pressing back from the next screen
                            // does not return here.
                            startActivity(new Intent(ForgotPasswordActivity.this, ForgotPasswordTwoActivity.class)
                                    .putExtra("phone", phone));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
