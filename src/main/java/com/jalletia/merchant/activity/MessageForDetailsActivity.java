/*
 * Loads one message by the id passed in the intent extra "id" and shows its kind, time and text.
 * getData sends the request through VollyUtil with what code 0, and mcaHandler fills the three
 * text views from the reply's result object.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageForDetailsActivity extends BaseActivity {

	private String id;
	private String url = "api/Users/GetUserMessage/";
	private TextView tv_title, tv_time, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_for_details);
		id = getIntent().getStringExtra("id");
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.message_for_details);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		getData();
	}

	private void getData() {
		if (ActivityUtil.isNetWorkAvailable(MessageForDetailsActivity.this) == false) {
			WinToast.toast(MessageForDetailsActivity.this, R.string.network_error_info);
			return;
		}
		show();
		new VollyUtil(mcaHandler);
		// The id is appended to the path, so id "15" requests "api/Users/GetUserMessage/15".
		VollyUtil.VollyGet(url + id, MessageForDetailsActivity.this, 0);
	}

	private Handler mcaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				// The dialog is closed before parsing, so it also closes on a failed or malformed
				// reply.
				dismiss();
				try {
					JSONObject jsonobject = new JSONObject(json);
					if (jsonobject.getString("success").equals("false")) {
						WinToast.toast(MessageForDetailsActivity.this, jsonobject.getString("msg"));
						break;
					}
					JSONObject jsonData = jsonobject.getJSONObject("result");
					// Type "0" shows the system-notice title, and any other value shows the
					// maintenance-notice title.
					if (jsonData.getString("type").equals("0")) {
						tv_title.setText("系统通知");
					} else {
						tv_title.setText("维护通知");
					}
					// org.json returns the text "null" for a JSON null, so that case is shown as
					// empty text rather than the word "null".
					if (jsonData.getString("createdDate").equals("null")) {
						tv_time.setText("");
					} else {
						tv_time.setText(jsonData.getString("createdDate"));
					}
					if (jsonData.getString("message").equals("null")) {
						tv_content.setText("");
					} else {
						tv_content.setText(jsonData.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
