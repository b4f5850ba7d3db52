/*
 * Screen that looks up a bike by device number and then adds it to the store. The number is typed
 * and confirmed with the keyboard search action, or scanned through CaptureActivity and returned
 * in onActivityResult. Either way, getData sends a GET whose reply, handled by case 0 in
 * avHandler, fills the detail fields and records bikeId. The add button calls getqData, which
 * posts bikeId and is handled by case 1; on success the screen sets result code 19 and closes.
 * bikeId links the two steps, with "0" meaning no bike is selected.
 */
package com.jalletia.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleTwoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView add_vehicle_two_scanning;
    private Button add_vehicle_two_qr;
    private EditText add_vehicle_two_content;
    private LinearLayout add_vehicle_two_xx;
    private TextView add_vehicle_two_size, add_vehicle_two_typeName, add_vehicle_two_color,
            add_vehicle_two_description,add_vehicle_two_price, add_vehicle_two_deposit,add_vehicle_two_rentPrice;
    private String deviceNo;
    private String url = "api/Bike/GetBikeByDeviceNo?deviceNo=";
    private String qUrl="api/Bike/AddBikeToStore?bikeId=";
    /**
     * "0" means no bike has been looked up yet; getqData refuses to add while bikeId is "0" or
     * empty.
     */
    private String bikeId="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_two);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.add_vehicle);
        initView();
    }

    private void initView() {
        add_vehicle_two_scanning=(ImageView)findViewById(R.id.add_vehicle_two_scanning);
        add_vehicle_two_scanning.setOnClickListener(this);
        add_vehicle_two_qr=(Button)findViewById(R.id.add_vehicle_two_qr);
        add_vehicle_two_qr.setOnClickListener(this);
        add_vehicle_two_content=(EditText)findViewById(R.id.add_vehicle_two_content);
        add_vehicle_two_xx=(LinearLayout)findViewById(R.id.add_vehicle_two_xx);
        add_vehicle_two_size=(TextView)findViewById(R.id.add_vehicle_two_size);
        add_vehicle_two_typeName=(TextView)findViewById(R.id.add_vehicle_two_typeName);
        add_vehicle_two_color=(TextView)findViewById(R.id.add_vehicle_two_color);
        add_vehicle_two_description=(TextView)findViewById(R.id.add_vehicle_two_description);
        add_vehicle_two_price=(TextView)findViewById(R.id.add_vehicle_two_price);
        add_vehicle_two_deposit=(TextView)findViewById(R.id.add_vehicle_two_deposit);
        add_vehicle_two_rentPrice=(TextView)findViewById(R.id.add_vehicle_two_rentPrice);
        add_vehicle_two_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action triggers a lookup; other actions return false so the
                // EditText keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)add_vehicle_two_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getData();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_vehicle_two_scanning:
                Intent intent = new Intent(AddVehicleTwoActivity.this, CaptureActivity.class);
                // The scanner is started with an empty id and logo 2 under request code 20;
                // onActivityResult accepts its reply only with result code 21.
                intent.putExtra("id", "");
                intent.putExtra("logo",2);
                startActivityForResult(intent, 20);
                break;
            case R.id.add_vehicle_two_qr:
                getqData();
                break;
        }
    }

    private void getqData() {
        // The bike check comes before the network check, so an unselected bike gets its own
        // message rather than a network error.
        if(bikeId.isEmpty()||bikeId.equals("0")){
            WinToast.toast(this,"请先获取车辆信息！");
        }else{
            if(!ActivityUtil.isNetWorkAvailable(this)){
                WinToast.toast(this,R.string.network_error_info);
            }else{
                // The bike id travels in the query string, so the POST body map stays empty.
                Map<String, String> map = new HashMap<>();
                // The show() before each request is paired with the dismiss() at the top of both
                // handler cases.
                show();
                new VollyUtil(avHandler);
                VollyUtil.VollyPost(qUrl+bikeId, this, 1,map);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 21 must carry a deviceNo extra; the scanned number replaces the field text
        // and starts the same lookup as the search key.
        if (requestCode == 20 && resultCode == 21) {
            add_vehicle_two_content.setText(data.getStringExtra("deviceNo"));
            getData();
        }
    }

    private void getData() {
        // The network is checked first, then the field; if either check fails, no request is made
        // and bikeId and the shown details stay unchanged.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else if (add_vehicle_two_content.getText().toString().isEmpty()) {
            WinToast.toast(this, "设备号不能为空！");
        } else {
            // The typed text is appended to the URL as typed, e.g. device number 12345 requests
            // api/Bike/GetBikeByDeviceNo?deviceNo=12345.
            deviceNo=add_vehicle_two_content.getText().toString();
            show();
            new VollyUtil(avHandler);
            VollyUtil.VollyGet(url+deviceNo,this,0);
        }
    }

    /**
     * Created as a field on the main thread, so replies are handled on the main thread, where the
     * views can be updated.
     */
    private Handler avHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String data=(String)msg.obj;
                    // Dismissed before parsing, so the indicator closes even when the reply is
                    // malformed.
                    dismiss();
                    try {
                        JSONObject jsonObject=new JSONObject(data);
                        if(jsonObject.getString("success").equals("false")){
                            // A failed lookup hides the details and forgets the last bike found,
                            // so adding is refused until a lookup succeeds.
                            add_vehicle_two_xx.setVisibility(View.GONE);
                            bikeId="0";
                            WinToast.toast(AddVehicleTwoActivity.this,jsonObject.getString("msg"));
                        }else{
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            // An empty result object changes nothing: the previous details and
                            // bikeId stay in place.
                            if(jsonResult.length() != 0){
                                add_vehicle_two_xx.setVisibility(View.VISIBLE);
                                // bikeId is stored before the fields are read, so if a later key
                                // is missing the catch shows the data error toast but the new id
                                // stays set.
                                bikeId=jsonResult.getString("id");
                                // org.json returns a JSON null as the text null, and that case is
                                // shown as an empty field; a real string "null" is blanked too.
                                if(jsonResult.getString("size").equals("null")){
                                    add_vehicle_two_size.setText("");
                                }else {
                                    add_vehicle_two_size.setText(jsonResult.getString("size"));
                                }
                                if(jsonResult.getString("typeName").equals("null")){
                                    add_vehicle_two_typeName.setText("");
                                }else {
                                    add_vehicle_two_typeName.setText(jsonResult.getString("typeName"));
                                }
                                if(jsonResult.getString("color").equals("null")){
                                    add_vehicle_two_color.setText("");
                                }else {
                                    add_vehicle_two_color.setText(jsonResult.getString("color"));
                                }
                                if(jsonResult.getString("description").equals("null")){
                                    add_vehicle_two_description.setText("");
                                }else {
                                    add_vehicle_two_description.setText(jsonResult.getString("description"));
                                }
                                if(jsonResult.getString("price").equals("null")){
                                    add_vehicle_two_price.setText("");
                                }else {
                                    add_vehicle_two_price.setText(jsonResult.getString("price"));
                                }
                                if(jsonResult.getString("deposit").equals("null")){
                                    add_vehicle_two_deposit.setText("");
                                }else {
                                    add_vehicle_two_deposit.setText(jsonResult.getString("deposit"));
                                }
                                if(jsonResult.getString("rentPrice").equals("null")){
                                    add_vehicle_two_rentPrice.setText("");
                                }else {
                                    add_vehicle_two_rentPrice.setText(jsonResult.getString("rentPrice"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WinToast.toast(AddVehicleTwoActivity.this, R.string.data_error_info);
                    }
                    break;
                case 1:
                    String qData=(String)msg.obj;
                    dismiss();
                    try {
                        JSONObject jsonObject=new JSONObject(qData);
                        // As in case 0, only a success value of false counts as failure; anything
                        // else is taken as added.
                        if(jsonObject.getString("success").equals("false")){
                            WinToast.toast(AddVehicleTwoActivity.this,jsonObject.getString("msg"));
                        }else {
                            WinToast.toast(AddVehicleTwoActivity.this,"添加成功！");
                            // Result code 19 tells the caller a bike was added; the Intent carries
                            // no extras, so its HomeActivity target plays no part in the result.
                            setResult(19,new Intent(AddVehicleTwoActivity.this,HomeActivity.class));
                            finish();
                        }

                    } catch (JSONException e) {
                        // Unlike case 0, a malformed add reply is only logged: no toast appears
                        // and the screen stays open.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
