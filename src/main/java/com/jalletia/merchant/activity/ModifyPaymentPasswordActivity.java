/*
 * Lets a merchant reset the payment password: tapping the code label requests an SMS verification
 * code for the stored phone number, and the OK button sends that code with the new password once
 * the form passes local checks. Both requests report back through mHandler, which tells them apart
 * by the request code given to the network helper (0 for the code, 1 for the password). A
 * 60-second TimeCount, started only after the server accepts the code request, disables the code
 * label and shows the seconds left until onFinish enables it again.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.AppContext;
import com.jalletia.merchant.utils.VollyUtil;
import com.jalletia.merchant.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码界面
 *
 */
public class ModifyPaymentPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEdVerificationCode, mEdPassword, mEdTwoPassword;
	private TextView mTvVerificationCode;
	private Button mBtnOk;
	/**
	 * Created once in onCreate and started again on each successful code reply; onDestroy cancels
	 * it.
	 */
	private TimeCount time;
	private String url = "/api/Users/SetPayPassWord";
	private String codeUrl="api/System/GetCode?mobile=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_payment_password);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.modify_payment_password);
		// Sixty seconds in total, ticking once per second; creating it does not start it.
		time=new TimeCount(60000,1000);
		initView();
		initListener();
	}

	private void initView() {
		mEdVerificationCode = (EditText) findViewById(R.id.ed_verification_code);
		mTvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
		mEdPassword = (EditText) findViewById(R.id.ed_password);
		mEdTwoPassword = (EditText) findViewById(R.id.ed_two_password);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}

	private void initListener() {
		mBtnOk.setOnClickListener(this);
		mTvVerificationCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//获取验证码
		case R.id.tv_verification_code:
			if (!ActivityUtil.isNetWorkAvailable(this)) {
				WinToast.toast(this, R.string.network_error_info);
			}else{
				// Shows the progress dialog; each handler branch dismisses it when its reply
				// arrives.
				show();
				// The helper is built around mHandler before the request, and the 0 passed to
				// VollyGet matches case 0 in mHandler, which reads the reply.
				new VollyUtilNormal(mHandler);
				VollyUtilNormal.VollyGet(codeUrl+ AppContext.getInstance().getSharedPreferences()
						.getString("PHONE", ""), this, 0);
			}
			break;
		//提交验证
		case R.id.btn_ok:
			if (!ActivityUtil.isNetWorkAvailable(this)) {
				WinToast.toast(this, R.string.network_error_info);
			}else if(TextUtils.isEmpty(mEdVerificationCode.getText().toString())){
				WinToast.toast(this,"请输入验证码...");
			}else if(TextUtils.isEmpty(mEdPassword.getText().toString())){
				WinToast.toast(this,"密码不能为空...");
			}else if(TextUtils.isEmpty(mEdTwoPassword.getText().toString())){
				WinToast.toast(this,"确认密码不能为空...");
			}else if(!mEdTwoPassword.getText().toString().equals(mEdPassword.getText().toString())){
				WinToast.toast(this,"两次输入密码不一致，请重新输入!");
			}else{
				show();
				new VollyUtil(mHandler);
				Map<String, String> map = new HashMap<>();
				map.put("code",  mEdVerificationCode.getText().toString());
				map.put("payPassword",  mEdPassword.getText().toString());
				// Request code 1 matches case 1 of mHandler, which closes the screen on success
				// and shows the server message otherwise.
				VollyUtil.VollyPost(url, this, 1, map);
			}
			
			break;
		default:
			break;
		}
	}
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			mTvVerificationCode.setText("重新获取");
			mTvVerificationCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			mTvVerificationCode.setClickable(false);
			// After the first tick the shown count is one higher than the whole seconds left, so
			// 45500 ms shows 46 and 37900 ms shows 38.
			if(millisUntilFinished/1000==60){
				mTvVerificationCode.setText(millisUntilFinished /1000 +"可重新发送");
			}else{
				mTvVerificationCode.setText(millisUntilFinished /1000+1 +"可重新发送");
			}
		}
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String data=(String) msg.obj;
				try {
					JSONObject jsonObject=new JSONObject(data);
					// The success field is compared as text, so only the exact string false counts
					// as failure; any other value starts the countdown.
					if(jsonObject.getString("success").equals("false")){
						WinToast.toast(ModifyPaymentPasswordActivity.this,jsonObject.getString("msg"));
					}else{
						WinToast.toast(ModifyPaymentPasswordActivity.this,"消息已发送！请注意查收");
						time.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try/catch, so the dialog closes even when the reply is not valid
				// JSON.
				dismiss();
				break;

			case 1:
				String json=(String) msg.obj;
				try {
					JSONObject jsonObject=new JSONObject(json);
					if(jsonObject.getBoolean("success")){
						WinToast.toast(ModifyPaymentPasswordActivity.this,"修改支付密码成功...");
						finish();
					}else{
						WinToast.toast(ModifyPaymentPasswordActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
				break;


			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates the label once the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}
}
