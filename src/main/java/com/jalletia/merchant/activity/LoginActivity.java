/*
 * Signs a merchant in. The login button's account and password go into a password-grant form,
 * which is posted to the token endpoint on a background thread; the reply comes back to
 * moreHandler as message 0 on the main thread. If the reply holds an access token and marks the
 * account as a merchant, the tokens and user id go into the app's shared preferences, and a
 * user-info request is sent through VollyUtil, answered as message 1. Message 1 stores profile
 * fields and a login flag, registers a push alias and tag, then opens HomeActivity and closes this
 * screen.
 */
package com.jalletia.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.UserDetail;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.AppContext;
import com.jalletia.merchant.utils.FastJsonUtil;
import com.jalletia.merchant.utils.HttpLoginUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * UI
	 */
	private Button login_registered;
	private Button login_theLogin;
	private TextView login_forgot;
	private EditText login_user;
	private EditText login_password;

	/**
	 * 本地
	 */
	private String userName;

	/**
	 * JavaBean
	 */
	private UserDetail userDetail;

	/**
	 * intent 保存常量
	 */
	public static final String INTENT_USERNAME = "intent_username";
	/**
	 * Both constants are also used here as shared-preference keys: after a full login the account
	 * name is written under INTENT_USERNAME and INTENT_PASSWORD is removed.
	 */
	public static final String INTENT_PASSWORD = "intent_password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// initView has to run first, because initData writes into the two edit fields that
		// initView looks up.
		initView();
		initData();
	}

	/**
	 * 读取保存的账号（密码不再保存）
	 */
	private void initData() {
		// Preferences are reached through the AppContext singleton; when it is null both fields
		// stay as the layout left them, and missing keys give empty text.
		if (AppContext.getInstance() != null) {
			String usernames = AppContext.getInstance().getSharedPreferences()
					.getString(INTENT_USERNAME, "");
			String passwords = AppContext.getInstance().getSharedPreferences()
					.getString(INTENT_PASSWORD, "");
			login_user.setText(usernames);
			login_password.setText(passwords);
		}
	}

	/**
	 * 初始化各种控件
	 */
	private void initView() {
		login_registered = (Button) findViewById(R.id.login_registered);
		login_registered.setOnClickListener(this);
		login_theLogin = (Button) findViewById(R.id.login_theLogin);
		login_theLogin.setOnClickListener(this);
		login_forgot = (TextView) findViewById(R.id.login_forgot);
		login_forgot.setOnClickListener(this);
		login_user = (EditText) findViewById(R.id.login_user);
		login_password = (EditText) findViewById(R.id.login_password);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_registered://注册
			startActivity(new Intent(this, RegisteredActivity.class));
			break;
		case R.id.login_theLogin://点击登录
			Login();
			break;
		case R.id.login_forgot://忘记密码
			startActivity(new Intent(this, ForgotPasswordActivity.class));
			break;
		}
	}

	/**
	 * 点击登录方法中处理相关逻辑操作
	 */
	private void Login() {
		userName = login_user.getEditableText().toString();
		String passWord = login_password.getEditableText().toString();
		// The network check comes before the empty-field check; either failure shows a toast and
		// returns before the progress dialog is shown.
		if (ActivityUtil.isNetWorkAvailable(this) == false) {
			WinToast.toast(this, R.string.network_error_info);
			return;
		}
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
			WinToast.toast(this, R.string.login_erro_is_null);
			return;
		}
		// The dialog is closed in moreHandler, either on a failed token reply in case 0 or on the
		// user-info reply in case 1.
		show();
		if (AppContext.getInstance() != null) {//判断全局应用是否为空，为空则不处理
			final Map<String, String> mp = new HashMap<String, String>();
			mp.put("username", userName);
			mp.put("password", passWord);
			mp.put("grant_type", "password");
			// The request runs off the main thread, and its reply is handed back as what 0; on any
			// exception a body holding only error_description is sent instead, so the handler
			// takes its error branch and shows that text.
			new Thread(() -> {
				try {
					String result = HttpLoginUtil.post("token", mp);
					moreHandler.obtainMessage(0, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					moreHandler.obtainMessage(0, "{\"error_description\":\"网络请求失败\"}").sendToTarget();
				}
			}).start();//开启登录线程
		}
	}

	/**
	 * 登录事件的Handler
	 */
	private Handler moreHandler = new Handler() {
		// what 0 carries the token reply from the login thread, and what 1 carries the user-info
		// reply requested from case 0.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				String access_token = null;
				String token_type = null;
				String refresh_token = null;
				String userId = null;
				String isMerchant = null;
				String error_description = null;
				// getString throws at the first missing key, so every field after it stays null; a
				// reply without access_token therefore leaves all of them null and falls to the
				// error branch.
				try {
					JSONObject jsonObject = new JSONObject(json);
					access_token = jsonObject.getString("access_token");
					token_type = jsonObject.getString("token_type");
					refresh_token = jsonObject.getString("refresh_token");
					userId = jsonObject.getString("userId");
					isMerchant = jsonObject.getString("isMerchant");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (access_token != null) {
					// Only the exact string "True" counts as a merchant; any other value takes the
					// non-merchant branch.
					if (isMerchant.equals("True")) {
						if (AppContext.getInstance() != null) {
							SharedPreferences.Editor edit2 = AppContext.getInstance()
									.getSharedPreferences().edit();
							edit2.putString("access_token", access_token);
							edit2.putString("token_type", token_type);
							edit2.putString("refresh_token", refresh_token);
							edit2.putString("USERID", userId);
							edit2.putString("user_name", login_user.getText()
									.toString());
							// apply updates the in-memory preferences at once, so the USERID read
							// back for the URL below already sees the value just stored.
							edit2.apply();
							// A VollyUtil is built on this handler before the static VollyGet
							// call; the final argument 1 matches case 1 below.
							new VollyUtil(moreHandler);
							VollyUtil.VollyGet(
									"api/Users/GetUserInfo/"
											+ AppContext
													.getInstance()
													.getSharedPreferences()
													.getString("USERID", ""),
									LoginActivity.this, 1);
						}
					} else {
						dismiss();
						SharedPreferences.Editor edits = AppContext.getInstance()
								.getSharedPreferences().edit();
						edits.putString("ISLOGIN", "false");
						edits.apply();
						WinToast.toast(LoginActivity.this, "你不是商户");
					}
				} else {
					// A failed token reply clears the login flag and shows error_description; if
					// that key is absent, the toast shows the text "null" because a null is joined
					// with "".
					dismiss();
					SharedPreferences.Editor edit = AppContext.getInstance()
							.getSharedPreferences().edit();
					edit.putString("ISLOGIN", "false");
					edit.apply();
					try {
						JSONObject jsonObjects = new JSONObject(json);
						error_description = jsonObjects
								.getString("error_description");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WinToast.toast(LoginActivity.this, error_description + "");
				}
				break;
			case 1:
				String json1 = (String) msg.obj;
				// The dialog is closed before parsing, so it goes away whether or not the
				// user-info request succeeded.
				dismiss();
				userDetail = FastJsonUtil.getFastJson(json1, UserDetail.class);
				if (userDetail.success.equals("true")) {
					WinToast.toast(LoginActivity.this, "登录成功");
					SharedPreferences.Editor edit3 = AppContext.getInstance()
							.getSharedPreferences().edit();
					edit3.putString("USER_PORTRAIT", userDetail.result.face);
					edit3.putString("USER_NICKNAME", userDetail.result.nickName);
					edit3.putString("STOREID", userDetail.result.storeId);
					edit3.putString("PHONE", userDetail.result.phone);
					edit3.putString("USER_TYPE", userDetail.result.userType);
					String storeId = userDetail.result.storeId;
					Log.i("", storeId + "");
					// The account name is kept for the next visit, the password key is removed,
					// and ISLOGIN becomes "true".
					edit3.putString(INTENT_USERNAME, login_user.getText()
							.toString());//保存信息
					edit3.remove(INTENT_PASSWORD);//密码不保存
					edit3.putString("ISLOGIN", "true");//记住账号和判断是否登录
					edit3.apply();
					// The tag set holds just the user type saved above, and the alias is the
					// account name read back from the same preferences.
					Set<String> ss = new HashSet<String>();//别名和标签
					ss.add(AppContext
							.getInstance().getSharedPreferences()
							.getString("USER_TYPE", ""));
					JPushInterface.setAliasAndTags(LoginActivity.this, AppContext.getInstance()
							.getSharedPreferences()
							.getString(INTENT_USERNAME, ""), ss,
							new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias,
										Set<String> tags) {
									System.out.println("状态：" + responseCode);
									System.out.println("别名：" + alias);
									System.out.println("标签" + tags.toString());
								}
							});

					// The account name is written again to a separate private file "user_name"
					// under key "name", with a synchronous commit.
					SharedPreferences.Editor edit4 = LoginActivity.this
							.getSharedPreferences("user_name",
									Context.MODE_PRIVATE).edit();
					edit4.putString("name", userName);
					edit4.commit();

					startActivity(new Intent(LoginActivity.this,
							HomeActivity.class));
					// Finishing removes the login screen from the back stack, so Back from
					// HomeActivity does not return here.
					finish();
				} else {
					WinToast.toast(LoginActivity.this, userDetail.msg + "");
				}
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listed keys, Back among them, are consumed by returning true, so their default
		// action does not run; every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:// home键
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量+
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量-
		case KeyEvent.KEYCODE_SYM:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
