/*
 * Checks the old password, the new one and its repeat locally, then posts the old and new
 * passwords as form values and reports the server's answer. The request code 0 passed to VollyPost
 * is the case that cpHandler handles. The loading dialog shown before the request is dismissed
 * there, and the screen closes only when success is not "false".
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 修改登录密码界面
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText change_pw_old, change_pw_new, change_pw_two;
    private Button change_pw_submit;
    private String url = "api/Users/ChangePassword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.change_password);
        change_pw_old = (EditText) findViewById(R.id.change_pw_old);
        change_pw_new = (EditText) findViewById(R.id.change_pw_new);
        change_pw_two = (EditText) findViewById(R.id.change_pw_two);
        change_pw_submit = (Button) findViewById(R.id.change_pw_submit);
        change_pw_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String oldPassword = change_pw_old.getText().toString();
        String newPassword = change_pw_new.getText().toString();
        // The checks run in order and stop at the first failure: empty old password, empty new
        // password, mismatch with the repeat, then no network. The repeat field is not checked for
        // emptiness on its own, but an empty repeat cannot equal a non-empty new password.
        if (oldPassword.isEmpty()) {
            WinToast.toast(this, "原密码不能为空!");
        } else if (newPassword.isEmpty()) {
            WinToast.toast(this, "新密码不能为空!");
        } else if (!newPassword.equals(change_pw_two.getText().toString())) {
            WinToast.toast(this, "两次输入密码不一致，请重新输入!");
        } else if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("oldPassword", oldPassword);
            map.put("newPassword", newPassword);
            show();
            // cpHandler is passed to VollyUtil, and request code 0 matches the one case cpHandler
            // handles.
            new VollyUtil(cpHandler);
            VollyUtil.VollyPost(url, this, 0, map);
        }
    }

    private Handler cpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    // The dialog is dismissed before parsing, so it also closes when the body is
                    // not JSON.
                    dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // success is compared as text. getString turns a JSON boolean false into
                        // "false", so that form matches too.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ChangePasswordActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(ChangePasswordActivity.this, "修改成功!");
                            finish();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks success or msg, is only logged.
                        // The screen stays open with the entered text.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
