/*
 * Lets the user pick a bike type and enter a keyword, then hands both back to the caller as an
 * activity result. On creation it requests the bike types, and queryHandler builds a picker list
 * with an extra first entry for all types, wiring the type label to open an OptionsPopupWindow
 * only after that. The search button returns result code 17 with the keyword and the current
 * typeId, which stays empty unless a type was picked.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.WheelView.OptionsPopupWindow;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.DnameInfo;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtilNormal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询页面
 * 
 */
public class QueryActivity extends BaseActivity {
    private Button query_ksss;
    private TextView spinner_first_only;
    private OptionsPopupWindow opWindow;
    private EditText query_key;

    /**
     * Kept index-aligned with typeName: entry 0 is the all-types item, and entry i+1 is the i-th
     * type from the server.
     */
    private ArrayList<DnameInfo> dnameInfoList;
    private ArrayList<String> typeName;
    private String bikeUrl = "api/Bike/GetBikeType";
    /**
     * Empty until the picker is used; picking the first entry sets it to "0" from the all-types
     * item.
     */
    private String typeId="";
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.query);
        initView();
        initPopup();

    }

    private void initView() {
        query_ksss = (Button) findViewById(R.id.query_ksss);
        spinner_first_only = (TextView) findViewById(R.id.spinner_first_only);
        query_key = (EditText) this.findViewById(R.id.query_key);

        query_ksss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 搜索框数据
                if (query_key.getText().toString().isEmpty()) {
                    key = "";
                }else{
                    key = query_key.getText().toString();
                }

                Intent intent = new Intent(QueryActivity.this, HomeActivity.class);
                intent.putExtra("log", 2);
                intent.putExtra("typeId",typeId);
                intent.putExtra("key",key);
                // The caller receives result code 17 with log 2, typeId and key, and the screen
                // closes right after.
                setResult(17, intent);
                finish();
            }
        });

    }

    private void initPopup() {
        // Without a network no request is made, so the type label never gets a click listener and
        // the picker is never built.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new VollyUtilNormal(queryHandler);
            VollyUtilNormal.VollyGet(bikeUrl, this, 0);
        }
    }

    //自行车类型的数据
    private Handler queryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(QueryActivity.this, jsonObject.getString("msg"));
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty type list also leaves the label without a picker, so typeId
                            // stays empty.
                            if (jsonArray.length() != 0) {
                                typeName = new ArrayList<String>();
                                typeName.add("全部");
                                dnameInfoList = new ArrayList<DnameInfo>();

                                // The all-types entry goes into both lists before the server's
                                // types so that picker position options1 indexes dnameInfoList
                                // directly; for example, types with ids 5 and 7 give ids [0, 5,
                                // 7], and choosing position 2 sets typeId to 7.
                                DnameInfo dnameInfo = new DnameInfo();
                                dnameInfo.setId("0");
                                dnameInfo.setTypeName("全部");
                                dnameInfoList.add(dnameInfo);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DnameInfo dnameInfo1 = new DnameInfo();
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    dnameInfo1.setId(jsonData.getString("id"));
                                    dnameInfo1.setTypeName(jsonData.getString("typeName"));
                                    dnameInfoList.add(dnameInfo1);
                                    typeName.add(jsonData.getString("typeName"));
                                }

                                //默认显示全部
                                typeId="";
                                spinner_first_only.setText(typeName.get(0));
                                opWindow = new OptionsPopupWindow(QueryActivity.this);
                                spinner_first_only.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The picker is refilled from typeName on each tap, so it
                                        // shows the list from the most recent reply.
                                        opWindow.setPicker(typeName);
                                        opWindow.showAtLocation(spinner_first_only, Gravity.BOTTOM, 0, 0);
                                    }
                                });
                                opWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int options2, int options3) {
                                        // Only the first option index is used.
                                        typeId = dnameInfoList.get(options1).getId();
                                        spinner_first_only.setText(dnameInfoList.get(options1).getTypeName());
                                    }
                                });
                            }

                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the label and typeId keep their
                        // earlier values.
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }

        }

        ;
    };
}
