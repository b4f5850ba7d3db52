/*
 * Second step of the forgot-password flow: it shows the phone number passed in by the previous
 * screen, checks that the code and new password fields are filled, and posts mobile, code and
 * password to the reset endpoint through VollyUtilNormal. The reply arrives on FPHandler on the
 * main thread, which shows the server's msg on failure or a success toast and then closes the
 * screen.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.VollyUtilNormal;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordTwoActivity extends BaseActivity {
    //忘记密码二界面的修改密码
    private Button forgot_pwTwo_submit;
    //忘记密码二界面的电话
    private TextView forgot_pwTwo_phone;
    //忘记密码二界面的验证码
    private EditText forgot_pwTwo_code;
    //忘记密码二界面的新密码
    private EditText forgot_pwTwo_newpsw;
    //忘记密码二界面的修改密码接口
    private String url = "api/Users/ForgetPassword";
    //由上一个界面传过来的电话号
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_two);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.forgot_passwordtwo);
        // Read once here and used both for the display in initView and as the mobile field of the
        // request, so it has to be set before initView runs.
        phone = getIntent().getStringExtra("phone");
        initView();
    }


    /**
     *
    加载布局
     */
    private void initView() {
        forgot_pwTwo_submit = (Button) findViewById(R.id.forgot_pwTwo_submit);

        forgot_pwTwo_phone = (TextView) findViewById(R.id.forgot_pwTwo_phone);
        forgot_pwTwo_phone.setText(phone);

        forgot_pwTwo_code = (EditText) findViewById(R.id.forgot_pwTwo_code);

        forgot_pwTwo_newpsw = (EditText) findViewById(R.id.forgot_pwTwo_newpsw);
        //忘记密码二界面修改密码按钮的点击事件
        forgot_pwTwo_submit.setOnClickListener(
                new View.OnClickListener() {
                    // Only emptiness is checked, in this order: a blank code is reported before a
                    // blank password, and a value made only of spaces passes.
                    @Override
                    public void onClick(View v) {

                        //如果验证码为空则提示输入验证码
                        if (forgot_pwTwo_code.getText().toString().isEmpty()) {
                            WinToast.toast(ForgotPasswordTwoActivity.this, "验证码不能为空!");
                        //如果新密码为空则提示输入新密码
                        } else if (forgot_pwTwo_newpsw.getText().toString().isEmpty()) {
                            WinToast.toast(ForgotPasswordTwoActivity.this, "密码不能为空!");
                        } else {
                            //为验证码和新密码赋值
                            String code = forgot_pwTwo_code.getText().toString();
                            String password = forgot_pwTwo_newpsw.getText().toString();
                            //把修改密码信息传给服务器
                            Map<String,String> map = new Hashtable<>();
                            // Hashtable rejects null keys and values with a NullPointerException,
                            // so a missing phone extra makes this put throw.
                            map.put("mobile",phone);
                            map.put("code",code);
                            map.put("password",password);
                            // Each tap builds a new request bound to FPHandler, so repeated taps
                            // send repeated requests.
                            VollyUtilNormal vu = new VollyUtilNormal(FPHandler);
                            vu.VollyPost(url,ForgotPasswordTwoActivity.this,0,map);
                        }
                    }
                }
        );
    }
    //提交修改忘记密码信息的Handler
    private Handler FPHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject;
            String data;

            switch (msg.what) {
                case 0:
                    data = (String) msg.obj;
                    Log.e("==========", "==========passWordData=" + data);
                    try {
                        // The success field is compared as text, so a JSON false, boolean or
                        // string, reports failure and any other value counts as success; a missing
                        // success or msg key throws JSONException instead.
                        jsonObject = new JSONObject(data);
                        //接口失败的话提示后台返回的message
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ForgotPasswordTwoActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(ForgotPasswordTwoActivity.this, "密码修改成功!");
                            // finish() ends this screen right after the success toast is shown.
                            finish();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged; the user sees no message
                        // and stays on the screen.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
