/*
 * Shows one vehicle, fetched by the id passed in the launching Intent, and lets the merchant
 * replace its battery, set its status or open its rental history. onCreate builds the two status
 * labels, binds the views and calls getData. The GET reply reaches tvdHandler case 0, which fills
 * the fields, stores the server's vehicle id in tId and loads the photo asynchronously. A confirm
 * dialog leads to changeData (what 1) and a popup picker leads to ChangeStatus (what 2). Both
 * requests, and the rental-history screen, use tId, so they depend on the details having loaded
 * first.
 */
package com.jalletia.merchant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.WheelView.OptionsPopupWindow;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.JalletiaHttpUtil;
import com.jalletia.merchant.utils.VollyUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个车辆详情界面
 */
public class TheVehicleDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView vehicle_state;// 车辆状态
	private Button face_taking_pictures,face_photo_album;
	private LinearLayout change_battery;// 更换电池
	private ImageView mVehicleImage;
	private TextView vehicle_name,vehicle_deviceNo,vehicle_size,vehicle_typeName,vehicle_color,vehicle_description;
	private TextView vehicle_price,vehicle_rentPrice,vehicle_deposit;
	/**车辆电量*/
	private TextView vehicle_battery;
	private RelativeLayout rent_situation;// 出租情况
	
	/** 车辆详情url */
	private String url = "api/Bike/GetBike?bikeId=";
	/** 更换电池url */
	private String pUrl = "api/Bike/ChangePower?bikeId=";
	/** 更换车辆状态 */
	private String sUrl = "api/Bike/ChangeStatus";
	
	/**
	 * Created on the first tap of the status label and reused after that.
	 */
	private OptionsPopupWindow opWindow;
	/**
	 * The picker's labels; ChangeStatus maps an index in this list to the server status code, and
	 * the rented status "租用" is not offered.
	 */
	private ArrayList<String> typeName;
	
	/** 获取id */
	private String id,tId;
	
	/**
	 * Both are rebuilt on every tap of the battery row and kept so the inner listeners can dismiss
	 * the current dialog.
	 */
	private Dialog dialog;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_vehicle_details);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title,R.string.vehicle_details);
		
		id = getIntent().getStringExtra("id");
		
		// Order matters: index 0 must be "正常" and index 1 "待维修" to match the mapping in
		// ChangeStatus.
		typeName = new ArrayList<String>();
		typeName.add("正常");
		typeName.add("待维修");
		
		initView();
		
		getData();
		
	}
	
	/**
	 * Issues a GET tagged what=0; it runs once on creation and again when a status change fails,
	 * to restore the server's status.
	 */
	private void getData() {
		if(!ActivityUtil.isNetWorkAvailable(TheVehicleDetailsActivity.this)){
			WinToast.toast(TheVehicleDetailsActivity.this,R.string.network_error_info);
		}else{
			show();
			VollyUtil volly = new VollyUtil(tvdHandler);
			volly.VollyGet(url+id, TheVehicleDetailsActivity.this, 0);
		}
	}

	/**
	 * Dispatches on msg.what: 0 is the details reply, 1 the battery change and 2 the status
	 * change; each branch first dismisses the progress indicator.
	 */
	private Handler tvdHandler = new Handler(){
	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data;
			JSONObject jsonObject,jsonObject2;
			String cData;
			String sData;
			switch (msg.what) {
			case 0:
				data = (String) msg.obj;
				dismiss();
				try {
					jsonObject = new JSONObject(data);
					if(jsonObject.getString("success").equals("false")){
						WinToast.toast(TheVehicleDetailsActivity.this, jsonObject.getString("msg"));
					}else{
						if(jsonObject.length() != 0){
							// getJSONObject throws when "result" is missing or not an object; the
							// catch below then shows the data error message.
							jsonObject2 = jsonObject.getJSONObject("result");
							tId = jsonObject2.getString("id");
							// No null checks here, so a JSON null field shows the text "null".
							vehicle_name.setText(jsonObject2.getString("name"));
							vehicle_deviceNo.setText(jsonObject2.getString("deviceNo"));
							vehicle_typeName.setText(jsonObject2.getString("typeName"));
							vehicle_size.setText(jsonObject2.getString("size"));
							vehicle_color.setText(jsonObject2.getString("color"));
							vehicle_description.setText(jsonObject2.getString("description"));
							vehicle_price.setText(jsonObject2.getString("price")+"元");
							vehicle_rentPrice.setText(jsonObject2.getString("rentPrice")+"元");
							vehicle_deposit.setText(jsonObject2.getString("deposit")+"元");
							// Codes 0, 1 and 2 map to normal, rented and awaiting repair; any
							// other code leaves the label's previous text.
							if(jsonObject2.getString("status").equals("0")){
								vehicle_state.setText("正常");
							}else if(jsonObject2.getString("status").equals("1")){
								vehicle_state.setText("租用");
							}else if(jsonObject2.getString("status").equals("2")){
								vehicle_state.setText("待维修");
							}
							if(!(jsonObject2.getString("imageUrl").equals("")) && !(jsonObject2.getString("imageUrl").equals("null"))){
								String imagePath ;
								// A value starting with "http" (including https) is used as a full
								// URL. Otherwise its first three characters are dropped, so
								// "../img/1.png" would become HTTP_IMAGE_URL + "img/1.png".
								if(jsonObject2.getString("imageUrl").substring(0, 4).equals("http")){
									imagePath = jsonObject2.getString("imageUrl");
								}else{
									// 相对路径：去掉前三个字符后拼接图片服务器地址
									imagePath = JalletiaHttpUtil.HTTP_IMAGE_URL+jsonObject2.getString("imageUrl").substring(3);
								}
								Log.e("===========", "=====face="+imagePath);
								// Caches in memory and on disk so reopening the screen can reuse
								// the photo; RGB_565 stores 2 bytes per pixel instead of 4.
								DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
								// loadImage returns at once; the bitmap is set only when loading
								// completes, and a failed load leaves the image view as it was.
								ImageLoader.getInstance().loadImage(imagePath, options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										mVehicleImage.setImageBitmap(loadedImage);
									}
								}); 
							}
							vehicle_battery.setText(jsonObject2.getString("power"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the other branches, a parse failure here also shows a data error
					// message.
					WinToast.toast(TheVehicleDetailsActivity.this, R.string.data_error_info);
				}
				break;
			case 1:
				cData = (String) msg.obj;
				dismiss();
				try {
					jsonObject = new JSONObject(cData);
					if(jsonObject.getString("success").equals("false")){
						WinToast.toast(TheVehicleDetailsActivity.this, jsonObject.getString("msg"));
					}else{
						// On success the battery level is set to 100 on screen without fetching
						// the details again.
						vehicle_battery.setText("100");
						WinToast.toast(TheVehicleDetailsActivity.this, "更换成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				break;
			case 2:
				sData = (String) msg.obj;
				dismiss();
				try {
					JSONObject ji = new JSONObject(sData);
					if(ji.getString("success").equals("false")){
						WinToast.toast(TheVehicleDetailsActivity.this, ji.getString("msg"));
						getData();
					}else{
						// On success the label keeps the text the picker already set; nothing is
						// reloaded.
						WinToast.toast(TheVehicleDetailsActivity.this, "修改成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			}
			
		};
	};

	/**
	 * Battery, status and rental views are all routed to this activity's onClick through their
	 * listeners.
	 */
	private void initView() {
		mVehicleImage = (ImageView) findViewById(R.id.vehicle_image);
		vehicle_name = (TextView) findViewById(R.id.vehicle_name);
		vehicle_deviceNo = (TextView) findViewById(R.id.vehicle_deviceNo);
		vehicle_size = (TextView) findViewById(R.id.vehicle_size);
		vehicle_typeName = (TextView) findViewById(R.id.vehicle_typeName);
		vehicle_color = (TextView) findViewById(R.id.vehicle_color);
		vehicle_description = (TextView) findViewById(R.id.vehicle_description);
		vehicle_price = (TextView) findViewById(R.id.vehicle_price);
		vehicle_rentPrice = (TextView) findViewById(R.id.vehicle_rentPrice);
		rent_situation = (RelativeLayout) findViewById(R.id.rent_situation);
		vehicle_deposit = (TextView) findViewById(R.id.vehicle_deposit);
		
		
		vehicle_battery = (TextView) findViewById(R.id.vehicle_battery);
		vehicle_state = (TextView) findViewById(R.id.vehicle_state);
		vehicle_state.setOnClickListener(this);
		change_battery = (LinearLayout) findViewById(R.id.change_battery);
		change_battery.setOnClickListener(this);
		rent_situation.setOnClickListener(this);
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_battery://更换电池
			// The dialog reuses the photo-choice layout and relabels its two buttons; only the
			// confirm button calls changeData, and cancelling or tapping outside sends nothing.
			view = getLayoutInflater().inflate(R.layout.dialog_face_item, null);
			dialog = new Dialog(TheVehicleDetailsActivity.this, R.style.dialog);
			face_taking_pictures = (Button) view.findViewById(R.id.face_taking_pictures);//取消
			face_taking_pictures.setText("取消");
			face_photo_album = (Button) view.findViewById(R.id.face_photo_album);//确定
			face_photo_album.setText("确定");
			face_taking_pictures.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			face_photo_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeData();
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.show();
			break;
		case R.id.vehicle_state://车辆状态
			// This branch runs on the first tap only. It creates the popup and replaces
			// vehicle_state's listener, then taps it once so the picker opens; the activity no
			// longer receives these clicks.
			opWindow = new OptionsPopupWindow(TheVehicleDetailsActivity.this);
			vehicle_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same label list is passed in every time the picker opens.
					opWindow.setPicker(typeName);
					opWindow.showAtLocation(vehicle_state, Gravity.BOTTOM, 0, 0);
				}
			});
			opWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// The label changes before the server answers; if case 2 reports a failure the
					// details are loaded again.
					vehicle_state.setText(typeName.get(options1));
					ChangeStatus(options1);
				}
			});
			vehicle_state.performClick();
			break;
		case R.id.rent_situation://租用情况
			// tId is null if the details reply has not succeeded yet.
			startActivity(new Intent(TheVehicleDetailsActivity.this, RentSituationActivity.class).putExtra("id", tId));
			break;
		}
	}

	// 更改车辆状态
	private void ChangeStatus(int options1) {
		// 选项下标转状态值：0=正常；1(待维修)对应状态2
		if (options1 != 0){
			// For example, picker index 1 ("待维修") is sent as status 2, and index 0 is sent
			// unchanged.
			options1+=1;
		}
		if(!ActivityUtil.isNetWorkAvailable(TheVehicleDetailsActivity.this)){
			WinToast.toast(TheVehicleDetailsActivity.this,R.string.network_error_info);
		}else{
			show();
			// The raw Map holds both the String tId and the Integer status; how they are encoded
			// is up to VollyUtil.
			Map map = new HashMap();
			map.put("bikeId", tId);
			map.put("status", options1);
			Log.e("==========", "========options1="+options1);
			VollyUtil volly = new VollyUtil(tvdHandler);
			// Tagged what=2, so case 2 of the handler reports the result or reloads the details on
			// failure.
			volly.VollyPost(sUrl, TheVehicleDetailsActivity.this, 2, map);
		}
	}

	/**
	 * Posts an empty body with the vehicle id in the query string, tagged what=1; it runs only
	 * from the confirm button of the battery dialog.
	 */
	private void changeData() {
		if(!ActivityUtil.isNetWorkAvailable(TheVehicleDetailsActivity.this)){
			WinToast.toast(TheVehicleDetailsActivity.this,R.string.network_error_info);
		}else{
			show();
			Map map = new HashMap();
			VollyUtil volly = new VollyUtil(tvdHandler);
			volly.VollyPost(pUrl+tId, TheVehicleDetailsActivity.this, 1, map);
		}
		
	}


}
