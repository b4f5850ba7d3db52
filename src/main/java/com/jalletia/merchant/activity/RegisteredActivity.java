/*
 * Collects a phone number, a verification code, a nickname and a password typed twice, and
 * registers the account with the server. The get-code link checks the number and sends a GET. When
 * the server confirms, TimeCount relabels the link and keeps it unclickable for 60 seconds. The
 * submit button validates the fields and posts the form. Both replies arrive at rHandler, which
 * closes the loading indicator and either shows the server's msg or, after a successful
 * registration, finishes the activity.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.CheckPhone;
import com.jalletia.merchant.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisteredActivity extends BaseActivity implements View.OnClickListener {
    private EditText registered_phone, registered_code, registered_nickname, registered_password, registered_two_password;
    private TextView registered_get_code;
    private Button registered_submit;
    /**
     * Created once in onCreate and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * The validated number, which is digits only, is appended straight to this query string.
     */
    private String codeUrl = "api/System/GetCode?mobile=";
    private String url = "api/Users/Register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.registered);
        // 60000 ms in all, ticking every 1000 ms.
        time = new TimeCount(60000, 1000);
        initView();
    }

    private void initView() {
        registered_phone = (EditText) findViewById(R.id.registered_phone);
        registered_code = (EditText) findViewById(R.id.registered_code);
        registered_nickname = (EditText) findViewById(R.id.registered_nickname);
        registered_password = (EditText) findViewById(R.id.registered_password);
        registered_two_password = (EditText) findViewById(R.id.registered_two_password);
        registered_get_code = (TextView) findViewById(R.id.registered_get_code);
        registered_get_code.setOnClickListener(this);
        registered_submit = (Button) findViewById(R.id.registered_submit);
        registered_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once up front because both buttons validate the same number.
        String phone = registered_phone.getText().toString();
        switch (v.getId()) {
            //获取验证码
            case R.id.registered_get_code:
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    show();
                    new VollyUtilNormal(rHandler);
                    VollyUtilNormal.VollyGet(codeUrl + phone, this, 0);
                }
                break;
            //注册
            case R.id.registered_submit:
                String password = registered_password.getText().toString();
                // Checks run in this order and stop at the first failure, so each tap shows at
                // most one toast.
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                } else if (registered_code.getText().toString().isEmpty()) {
                    WinToast.toast(this, "验证码不能为空!");
                } else if (registered_nickname.getText().toString().isEmpty()) {
                    WinToast.toast(this, "昵称不能为空!");
                } else if (password.isEmpty()) {
                    WinToast.toast(this, "密码不能为空!");
                } else if (!password.equals(registered_two_password.getText().toString())) {
                    WinToast.toast(this, "两次输入密码不一致，请重新输入!");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", phone);
                    map.put("code", registered_code.getText().toString());
                    map.put("password", password);
                    map.put("nickName", registered_nickname.getText().toString());
                    show();
                    new VollyUtilNormal(rHandler);
                    VollyUtilNormal.VollyPost(url, this, 1, map);
                }
                break;
        }
    }

    /**
     * 0 is the code request, 1 the registration.
     */
    private Handler rHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            // Closed before parsing, so the indicator goes away even if the body is not valid
            // JSON.
            dismiss();
            try {
                JSONObject jsonObject = new JSONObject(data);
                switch (msg.what) {
                    case 0:
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(RegisteredActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(RegisteredActivity.this, "消息已发送！请注意查收");
                            // The countdown starts only after the server confirms, so a failed
                            // request leaves the link usable.
                            time.start();
                        }
                        break;
                    case 1:
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(RegisteredActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(RegisteredActivity.this, "注册成功!");
                            // Nothing is stored locally; the user goes back to the previous
                            // screen.
                            finish();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops pending ticks, which would otherwise update the views of a destroyed activity.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 验证码倒计时，60秒内不能重复获取
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs only when the full period elapses; cancel() does not trigger it.
         */
        @Override
        public void onFinish() {
            registered_get_code.setText("重新获取");
            registered_get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick so the link stays disabled for the whole countdown.
            registered_get_code.setClickable(false);
            // Rounds up to whole seconds. For example, 59400 ms gives (59400+999)/1000 = 60, so
            // the label counts from 60 down to 1.
            registered_get_code.setText((millisUntilFinished + 999) / 1000 + "可重新发送");
        }
    }
}
