/*
 * Changes the account's phone number using the password, the new number and an SMS code. A single
 * handler, rpHandler, takes three reply codes: 0 from the number check that the text watcher sends
 * when the phone field holds 11 characters, 1 from the code request sent by tapping toCode, and 2
 * from the change request sent by the confirm button. A successful code request starts the
 * 60-second TimeCount, which keeps toCode unclickable while it runs and re-enables it when it
 * finishes. onDestroy cancels the timer, and a successful change opens LoginActivity.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.CheckPhone;
import com.jalletia.merchant.utils.VollyUtil;
import com.jalletia.merchant.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplacePhoneActivity extends BaseActivity {
    private EditText password, phone, code;
    private TextView toCode;
    private Button replace_phone_qr;
    /**
     * Created in onCreate with 60,000 ms in total and a 1,000 ms step. It is started only by a
     * successful reply to the code request.
     */
    private TimeCount time;
    /**
     * The entered number is appended here when toCode is tapped.
     */
    private String codeUrl = "api/System/GetCode?mobile=";
    /**
     * The number is appended here, and the request is posted with an empty map.
     */
    private String textPhoneUrl = "/api/Users/TestPhone?phone=";
    /**
     * Posted by getData with password, phone and code in the body.
     */
    private String url = "api/Users/ChangePhone";

    private Handler rpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to the number check. Only a failure is shown to the user, and a passing
                // check gives no feedback.
                case 0:

                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ReplacePhoneActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ReplacePhoneActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(ReplacePhoneActivity.this, "消息已发送！请注意查收");
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves toCode clickable.
                            time.start();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    break;
                case 2 :
                    String pData = (String) msg.obj;
                    // Logs the raw reply at error level before it is parsed.
                    Log.e("===========","===========pData="+pData);

                    // Closes the progress dialog opened in getData.
                    dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(pData);
                        if(jsonObject.getString("success").equals("false")){
                            WinToast.toast(ReplacePhoneActivity.this,jsonObject.getString("msg"));
                        }else{
                            WinToast.toast(ReplacePhoneActivity.this,"修改成功!");
                            // This activity is not finished here, so LoginActivity opens on top of
                            // it.
                            startActivity(new Intent(ReplacePhoneActivity.this, LoginActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_phone);
        time = new TimeCount(60000, 1000);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.replace_the_phone);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further ticks from writing to toCode after the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    private void initView() {
        password = (EditText) findViewById(R.id.password);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        toCode = (TextView) findViewById(R.id.toCode);
        replace_phone_qr = (Button) findViewById(R.id.replace_phone_qr);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check fires on every edit that leaves exactly 11 characters. Editing a digit
                // inside a full number therefore sends it again, and shorter or longer input sends
                // nothing.
                if (phone.length() == 11) {
                    CheckPhone checkPhone = new CheckPhone();
                    boolean checkPhone1 = checkPhone.checkPhone(phone.getText().toString());
                    if (checkPhone1) {
                        Map<String, String> map = new HashMap<String, String>();
                        new VollyUtilNormal(rpHandler);
                        VollyUtilNormal.VollyPost(textPhoneUrl + phone.getText().toString(), ReplacePhoneActivity.this, 0, map);
                    } else {
                        WinToast.toast(ReplacePhoneActivity.this, "该号码不是手机号，请重新输入!");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        toCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is tested here. The format test runs only in the text watcher.
                if (phone.getText().toString().isEmpty()) {
                    WinToast.toast(ReplacePhoneActivity.this, "手机号不能为空");
                } else {
                    String mPhone = phone.getText().toString();
                    new VollyUtilNormal(rpHandler);
                    VollyUtilNormal.VollyGet(codeUrl + mPhone, ReplacePhoneActivity.this, 1);
                }
            }
        });
        replace_phone_qr = (Button) findViewById(R.id.replace_phone_qr);
        replace_phone_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are tested in the order password, phone, code, and only the first empty
                // one is reported.
                if (password.getText().toString().isEmpty()) {
                    WinToast.toast(ReplacePhoneActivity.this, "密码不能为空!");
                } else if (phone.getText().toString().isEmpty()) {
                    WinToast.toast(ReplacePhoneActivity.this, "手机不能为空!");
                } else if (code.getText().toString().isEmpty()) {
                    WinToast.toast(ReplacePhoneActivity.this, "验证码不能为空!");
                } else {
                    getData();
                }
            }
        });

    }

    private void getData() {
        String pass = password.getText().toString();
        String mphone = phone.getText().toString();
        String code1 = code.getText().toString();
        // When offline, the method returns before show(), so no dialog is left open.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            return;
        }
        // Hashtable rejects null keys and values. All three values come from toString() and are
        // never null.
        Map<String, String> map = new Hashtable<>();
        map.put("password", pass);
        map.put("phone", mphone);
        map.put("code", code1);
        show();
        new VollyUtil(rpHandler);
        VollyUtil.VollyPost(url, this, 2, map);
    }


    /**
     * An inner class, so its callbacks can reach toCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the button once the full 60 seconds have passed.
            toCode.setText("重新获取");
            toCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Reapplied on every tick, so toCode stays blocked for the whole countdown.
            toCode.setClickable(false);
            // The first tick arrives at about 60,000 ms and shows 60; after it one is added to
            // the whole seconds (58,990 ms shows 59, 36,990 ms shows 37).
            if (millisUntilFinished / 1000 == 60) {
                toCode.setText(millisUntilFinished / 1000 + "可重新发送");
            } else {
                toCode.setText(((millisUntilFinished / 1000) + 1) + "可重新发送");
            }
        }
    }
}
