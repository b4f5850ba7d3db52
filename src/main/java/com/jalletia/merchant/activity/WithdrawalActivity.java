/*
 * Runs a withdrawal screen in two server round trips that share mHandler, told apart by the
 * request code sent with each call. A tap on the button first posts a pay-password check with code
 * 1. When the reply's result is true, the handler opens a password dialog. When it is false, it
 * opens the payment-password setup screen instead. Confirming the dialog posts the amount and the
 * password with code 0, and a successful reply opens the success screen and finishes this one.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.PayPasswordView;
import com.jalletia.merchant.dialog.DialogWidget;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: WithdrawalActivity
* @Description: 提现Activity
 */
public class WithdrawalActivity extends BaseActivity {
	private EditText mEdPrice;
	private Button immediate_withdrawal_bt;
	private VollyUtil vollyUtil;
	/**
	 * The amount is appended right after "amount=", and the password follows as a second query
	 * parameter, so both travel in the URL, not in the empty map.
	 */
	private String url = "/api/Users/AddCashApply?amount=";
	/**
	 * Set when case 1 shows the password dialog; both dialog callbacks dismiss it and set it back
	 * to null.
	 */
	private DialogWidget mDialogWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.withdrawal);
		initView();
	}

	private void initView() {
		mEdPrice = (EditText) findViewById(R.id.ed_price);
		immediate_withdrawal_bt = (Button) findViewById(R.id.immediate_withdrawal_bt);
		immediate_withdrawal_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress shown here is closed by dismiss() in the handler, whichever reply
				// comes back, including one that fails to parse.
				show();
				new VollyUtil(mHandler);
				Map<String, String> map = new HashMap<String, String>();
				VollyUtil.VollyPost("/api/Users/TestUserPayPassoword", WithdrawalActivity.this, 1,map);
			}
		});
	}

	/**
	 * Case 1 answers the password check and case 0 answers the withdrawal request. A JSONException
	 * only prints its trace, and dismiss() still runs afterwards.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;
			switch (msg.what) {
			case 0:
				String information = (String) msg.obj;
				try {
					jsonObject = new JSONObject(information);
					if (jsonObject.getBoolean("success")) {
						WinToast.toast(WithdrawalActivity.this, "申请成功!");
						startActivity(new Intent(WithdrawalActivity.this, WithdrawalSuccessActivity.class));
						finish();
					} else {
						WinToast.toast(WithdrawalActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
				break;
			case 1:
				String information1 = (String) msg.obj;
				try {
					jsonObject = new JSONObject(information1);
					if (jsonObject.getBoolean("success")) {
						boolean result = jsonObject.getBoolean("result");
						// True opens the password dialog. False skips the dialog and opens the
						// payment-password setup screen; this screen stays open.
						if(result)
						{
							mDialogWidget = new DialogWidget(WithdrawalActivity.this, getDecorViewDialog());
							mDialogWidget.show();
						}else{
							startActivity(new Intent(WithdrawalActivity.this,SetPaymentPasswordActivity.class));							
						}
						
					} else {
						WinToast.toast(WithdrawalActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
				break;
			}
		}
	};

	/**
	 * 获得支付的View
	 */
	protected View getDecorViewDialog() {
		PayPasswordView mPayPasswordView = PayPasswordView.getInstance(this, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				// The dialog closes before the checks below, so a missing network or an empty
				// amount means the button must be tapped again, which repeats the password check.
				mDialogWidget.dismiss();
				mDialogWidget = null;
				if (!ActivityUtil.isNetWorkAvailable(WithdrawalActivity.this)) {
					WinToast.toast(WithdrawalActivity.this, R.string.network_error_info);
				} else {
					// Only emptiness is checked here; any non-empty amount text is sent as typed.
					if (TextUtils.isEmpty(mEdPrice.getText().toString())) {
						WinToast.toast(WithdrawalActivity.this, "请填写提现金额!");
					} else {
						show();
						vollyUtil = new VollyUtil(mHandler);
						Map<String, String> map = new HashMap<String, String>();
						// Both values are URL-encoded, so amount "100" with password "a&b" gives
						// "...amount=100&password=a%26b", and the "&" cannot start a bogus
						// parameter.
						vollyUtil.VollyPost(url+encodeParam(mEdPrice.getText().toString())+"&password="+encodeParam(password), WithdrawalActivity.this, 0,map);
					}
				}
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				WinToast.toast(WithdrawalActivity.this, "操作已取消");
			}
		});
		return mPayPasswordView.getView();
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch is not reached in
	 * practice; it is rethrown unchecked so callers need no try block.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
