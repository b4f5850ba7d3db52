/*
 * Shows one merchant order, fetched by the id passed in the launching Intent, and lets the
 * merchant act on it. onCreate binds the views in initView and then calls getData. Its GET reply,
 * like the delete and deposit-waiver replies, comes back to the single todHandler, which switches
 * on msg.what (0 details, 1 delete, 2 waiver). The details branch fills the text views, stores the
 * server's orderId in tId, and hides all but one action button according to the order status. The
 * pickup and return buttons pass tId to CaptureActivity, while delete and the waiver send the
 * intent id.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个订单详情界面
 */
public class TheOrderDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The label's text doubles as state: the click handler sends the waiver request only while it
	 * reads "免押金", and the details reply sets it to "已免" once the server reports isNoInsurance.
	 */
	private TextView tv_myj;
	private Button order_details_zc,order_details_hc,order_details_sc;
	private TextView order_details_productName,order_details_size,order_details_color,order_details_trueName,order_details_phone,order_details_gradeName;
	private TextView order_details_startTime,order_details_planReturnDate,order_details_endTime;
	private TextView order_details_deposit,order_details_rentPrice,order_details_amount;
	private TextView order_insurance;
	/**
	 * id comes from the intent and goes into every request URL; tId is the orderId from the
	 * details reply, stays null until case 0 succeeds, and is what the scan screen receives.
	 */
	private String id,tId;
	
	/**
	 * The order id is appended as is, so id "42" gives "api/Orders/GetMechantOrder?oid=42"; a null
	 * id becomes the text "null" through string concatenation.
	 */
	private String url = "api/Orders/GetMechantOrder?oid=";

	private String deleteUrl = "api/Orders/DeleteMechantOrder?oid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_order_details);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title,R.string.the_order_details);
		
		
		id = getIntent().getStringExtra("id");
		
		initView();
		
		getData();
	}
	

	/**
	 * Shows the progress indicator and issues a GET tagged what=0, which the handler's case 0
	 * picks up; it is called again after a successful waiver to refresh the screen.
	 */
	private void getData() {

		if(!ActivityUtil.isNetWorkAvailable(TheOrderDetailsActivity.this)){
			WinToast.toast(TheOrderDetailsActivity.this,R.string.network_error_info);
		}else{
			show();
			// Each request gets its own VollyUtil bound to todHandler; the third argument is the
			// msg.what value that selects the handler branch.
			VollyUtil volly = new VollyUtil(todHandler);
			volly.VollyGet(url+id, TheOrderDetailsActivity.this, 0);
		}
	}

	/**
	 * Every branch first calls dismiss() to close the indicator opened by show() before the
	 * request, then parses the reply string in msg.obj.
	 */
	private Handler todHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data;
			JSONObject jsonObjectlist;
			String delete;
			switch (msg.what) {
			case 0:
				data = (String) msg.obj;
				dismiss();
				try {
					 jsonObjectlist = new JSONObject(data);
					 // "success" is read with getString, so both a JSON boolean and a string pass;
					 // any value other than "false" counts as success, and a missing key throws
					 // and lands in the catch.
					 if(jsonObjectlist.getString("success").equals("false")){
						 WinToast.toast(TheOrderDetailsActivity.this, jsonObjectlist.getString("msg"));
					 }else{
						 JSONObject jsonObject2 = jsonObjectlist.getJSONObject("result");
						 // An empty result object leaves the views as laid out and tId unchanged.
						 if(jsonObject2.length() != 0){
							 tId = jsonObject2.getString("orderId");
							 // A JSON null read through getString comes back as the text "null",
							 // which is why each field is compared to "null" and blanked.
							 if(jsonObject2.getString("productName").equals("null")){
								 order_details_productName.setText("");
							 }else{
								 order_details_productName.setText(jsonObject2.getString("productName"));
							 }
							if(jsonObject2.getString("size").equals("null")){
								order_details_size.setText("");
							}else{
								order_details_size.setText(jsonObject2.getString("size"));
							}
							if(jsonObject2.getString("color").equals("null")){
								order_details_color.setText("");
							}else{
								order_details_color.setText(jsonObject2.getString("color"));
							}
							if(jsonObject2.getString("trueName").equals("null")){
								order_details_trueName.setText("");
							}else{
								order_details_trueName.setText(jsonObject2.getString("trueName"));
							}
							if(jsonObject2.getString("phone").equals("null")){
								order_details_phone.setText("");
							}else{
								order_details_phone.setText(jsonObject2.getString("phone"));
							}
							if(jsonObject2.getString("gradeName").equals("null")){
								order_details_gradeName.setText("");
							}else{
								order_details_gradeName.setText(jsonObject2.getString("gradeName"));
							}
							if(jsonObject2.getString("startTime").equals("null")){
								order_details_startTime.setText("");
							}else{
								order_details_startTime.setText(jsonObject2.getString("startTime"));
							}
							if(jsonObject2.getString("planReturnDate").equals("null")){
								order_details_planReturnDate.setText("");
							}else{
								order_details_planReturnDate.setText(jsonObject2.getString("planReturnDate"));
							}
							if(jsonObject2.getString("endTime").equals("null")){
								order_details_endTime.setText("");
							}else{
								order_details_endTime.setText(jsonObject2.getString("endTime"));
							}
							if(jsonObject2.getString("deposit").equals("null")){
								order_details_deposit.setText("");
							}else{
								// Money fields get the yuan suffix, so a deposit of "200" displays
								// as "200元".
								order_details_deposit.setText(jsonObject2.getString("deposit")+"元");
							}
							if(jsonObject2.getString("rentPrice").equals("null")){
								order_details_rentPrice.setText("");
							}else{
								order_details_rentPrice.setText(jsonObject2.getString("rentPrice")+"元");
							}
							// Insurance is the only field that is also blanked when the server
							// sends an empty string.
							if(jsonObject2.getString("insurance").equals("")||jsonObject2.getString("insurance").equals("null")){
								order_insurance.setText("");
							}else{
								order_insurance.setText(jsonObject2.getString("insurance")+"元");
							}
							if(jsonObject2.getString("amount").equals("null")){
								order_details_amount.setText("");
							}else{
								order_details_amount.setText(jsonObject2.getString("amount")+"元");
							}
							
							// 按订单状态只保留对应的操作按钮
							if(jsonObject2.getString("status").equals("0")){
								// Status "0" keeps only the pickup button, "1" only the return
								// button, and any other value only the delete button; buttons are
								// only ever hidden, so a later refresh cannot show one again.
								order_details_hc.setVisibility(View.GONE);
								order_details_sc.setVisibility(View.GONE);
							}else if(jsonObject2.getString("status").equals("1")){
								order_details_zc.setVisibility(View.GONE);
								order_details_sc.setVisibility(View.GONE);
							}else{
								order_details_zc.setVisibility(View.GONE);
								order_details_hc.setVisibility(View.GONE);
							}
							// getBoolean throws if the key is missing or not a boolean; that would
							// skip setting the label, but all the fields above are already filled.
							if(jsonObject2.getBoolean("isNoInsurance")){
								tv_myj.setText("已免");
							}else{
								tv_myj.setText("免押金");
							}
						 }
					 }
				} catch (JSONException e) {
					// Parse errors are only logged; the indicator has already been dismissed and
					// no message is shown.
					e.printStackTrace();
				}
				break;
			case 1:
				delete = (String) msg.obj;
				dismiss();
				try {
					 jsonObjectlist = new JSONObject(delete);
					 if(jsonObjectlist.getString("success").equals("false")){
						 WinToast.toast(TheOrderDetailsActivity.this, jsonObjectlist.getString("msg"));
					 }else{
						 // On success the screen closes, returning to whatever launched it.
						 WinToast.toast(TheOrderDetailsActivity.this, "删除成功！");
						 finish();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			break;
			case 2:
				String json = (String) msg.obj;
				dismiss();
				try {
						JSONObject js = new JSONObject(json);
						if(js.getString("success").equals("false")){
							WinToast.toast(TheOrderDetailsActivity.this, js.getString("msg"));
						}else {
							WinToast.toast(TheOrderDetailsActivity.this, "免押金成功！");
							// Reloading the details lets the server's isNoInsurance value switch
							// the label to "已免".
							getData();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;

			}
		}
	};

	/**
	 * Must run before getData, because the handler writes into these fields as soon as the reply
	 * arrives.
	 */
	private void initView() {
		tv_myj = (TextView) findViewById(R.id.tv_myj);
		tv_myj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("免押金".equals(tv_myj.getText().toString())) {
					show();
					// The body is empty; the order id travels only in the query string.
					Map<String, String> map = new HashMap<String, String>();
					VollyUtil volly = new VollyUtil(todHandler);
					volly.VollyPost("api/Orders/UpdateOrderWithNoInsurance?oid="+id, TheOrderDetailsActivity.this, 2, map);
				}else{
					WinToast.toast(TheOrderDetailsActivity.this,"押金已免!");
				}
			}
		});

		order_details_zc = (Button) findViewById(R.id.order_details_zc);
		order_details_zc.setOnClickListener(this);
		order_details_hc = (Button) findViewById(R.id.order_details_hc);
		order_details_hc.setOnClickListener(this);
		order_details_sc = (Button) findViewById(R.id.order_details_sc);
		order_details_sc.setOnClickListener(this);

		order_details_productName = (TextView) findViewById(R.id.order_details_productName);
		order_details_size = (TextView) findViewById(R.id.order_details_size);
		order_details_color = (TextView) findViewById(R.id.order_details_color);
		order_details_trueName = (TextView) findViewById(R.id.order_details_trueName);
		order_details_phone = (TextView) findViewById(R.id.order_details_phone);
		order_details_gradeName = (TextView) findViewById(R.id.order_details_gradeName);
		order_details_startTime = (TextView) findViewById(R.id.order_details_startTime);
		order_details_planReturnDate = (TextView) findViewById(R.id.order_details_planReturnDate);
		order_details_endTime = (TextView) findViewById(R.id.order_details_endTime);
		order_details_deposit = (TextView) findViewById(R.id.order_details_deposit);
		order_details_rentPrice = (TextView) findViewById(R.id.order_details_rentPrice);
		order_details_amount = (TextView) findViewById(R.id.order_details_amount);//总价
		order_insurance = (TextView) findViewById(R.id.order_insurance);
		
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.order_details_zc://接车确认
			Intent intent = new Intent(TheOrderDetailsActivity.this,CaptureActivity.class);
			// logo 0 marks a pickup and 1 a return; finish() removes this screen from the back
			// stack, so backing out of the scan screen skips it.
			startActivity(intent.putExtra("id", tId).putExtra("logo", 0));
			finish();
			break;
		case R.id.order_details_hc://还车确认
			Intent intent2 = new Intent(TheOrderDetailsActivity.this,CaptureActivity.class);
			startActivity(intent2.putExtra("id", tId).putExtra("logo", 1));
			finish();
			break;
		case R.id.order_details_sc://删除
			delete();	
			break;
		}
	}

	/**
	 * Sends a DELETE tagged what=1 for the intent id; the reply is handled in case 1, which closes
	 * the screen on success.
	 */
	private void delete() {
		if(!ActivityUtil.isNetWorkAvailable(TheOrderDetailsActivity.this)){
			WinToast.toast(TheOrderDetailsActivity.this,R.string.network_error_info);
		}else{
			Map<String,String> map = new HashMap<String,String>();
			show();
			VollyUtil volly = new VollyUtil(todHandler);
			volly.VollyDelete(deleteUrl+id, TheOrderDetailsActivity.this, 1, map);
		}	
	}

}
