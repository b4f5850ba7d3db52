/*
 * Sends the user's feedback text to the server and closes the screen once the server accepts it. A
 * tap on the confirm button rejects empty input, then getData checks the network, shows the
 * progress indicator and posts the text under the key "content" with request code 0. afHandler
 * takes the response string, hides the indicator and reads the JSON reply. A refusal shows the
 * server's "msg"; any other reply shows a success toast and finishes the activity.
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

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class AdviceFeedbackActivity extends BaseActivity {
    private String url = "api/Users/AddAddvice";  //意见反馈接口
    private EditText af_content; //反馈内容
    private Button af_determine;  //确定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_feedback);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.advice_feedback);
        initView();

    }

    private void initView() {
        af_content = (EditText) findViewById(R.id.af_content);
        af_determine = (Button) findViewById(R.id.af_determine);
        af_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is rejected, because the text is not trimmed, so input
                // made only of spaces is still sent.
                if (af_content.getText().toString().isEmpty()) {
                    WinToast.toast(AdviceFeedbackActivity.this,"内容不能未空");
                } else {
                    getData();
                }
            }
        });
    }

    /**
     * 请求数据
     */
    private void getData() {
        String content = af_content.getText().toString();
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            Map<String, String> map = new Hashtable<>();
            map.put("content", content);
            // The indicator shown here is hidden in afHandler's case 0, before any parsing.
            show();
            new VollyUtil(afHandler);
            // Request code 0 is the value afHandler switches on, so the response is handled by its
            // case 0.
            VollyUtil.VollyPost(url, this, 0, map);
        }
    }

    private Handler afHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    // Dismissing before parsing means the indicator closes even when the reply is
                    // not valid JSON and the catch below runs.
                    dismiss();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        // "success" is compared as text, so only the exact value "false" counts as
                        // a refusal; any other value is treated as success.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(AdviceFeedbackActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(AdviceFeedbackActivity.this, "反馈成功！");
                            // The screen closes only on success, so after a refusal the typed text
                            // stays in place for another try.
                            AdviceFeedbackActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
}
