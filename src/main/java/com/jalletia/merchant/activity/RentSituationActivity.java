/*
 * Shows the rent history of one bike, whose id arrives in the intent, as a list that grows 20
 * records per page inside a pull-to-refresh scroll view. getData builds the GET query from that id
 * and the current pageindex and passes rsHandler to VollyUtil, so the JSON reply comes back as
 * message 0. The handler parses each page and appends it to loadingList, the same list the adapter
 * was built on. Pulling down empties the list and returns to page 1, while pulling up asks for the
 * next page. In both cases GetDataTask ends the refresh animation after about a second, whether or
 * not the reply has arrived.
 */
package com.jalletia.merchant.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.adapter.RentSituationAdapter;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.RentSituationInfo;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.Tools;
import com.jalletia.merchant.utils.VollyUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentSituationActivity extends BaseActivity {

    /**
     * Taken from the "id" intent extra and placed after bikeId= in every request.
     */
    private String id;
    private PullToRefreshScrollView rent_situation_scroll;
    private MyListView rent_situation_mList;
    private RentSituationAdapter rentSituationAdapter;
    private ImageView rent_img;
    /**
     * The adapter holds this exact list, so it is only cleared or appended to and never
     * reassigned. Reassigning it would leave the adapter showing the old list.
     */
    private List<RentSituationInfo> loadingList = new ArrayList<RentSituationInfo>();
    /**
     * getData completes this with the id, the page index and a fixed page size of 20.
     */
    private String url = "api/Bike/GetRentHistory?bikeId=";
    /**
     * One-based page number. It is moved back by one when the device is offline, when the server
     * reports failure or when the reply fails to parse, so the next pull-up asks for the same page
     * again.
     */
    private int pageindex = 1;
    /**
     * Rebuilt on every non-empty reply and holds only the page just parsed.
     */
    private List<RentSituationInfo> rentSituationInfoList;
    private Handler rsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Matches the code 0 that getData passes to VollyGet.
                case 0 :
                    String data = (String) msg.obj;
                    // The progress dialog from getData is closed before parsing, so it also closes
                    // when parsing throws.
                    dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // success is read as a string. If the key is missing, getString throws,
                        // and the catch below moves the page back.
                        if (jsonObject.getString("success").equals("false")){
                            WinToast.toast(RentSituationActivity.this, jsonObject.getString("msg"));
                            pageindex--;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty first page swaps the list for the placeholder image. An
                            // empty later page changes nothing and leaves pageindex advanced.
                            if(jsonArray.length()==0){
                                if(pageindex==1){
                                    rent_img.setVisibility(View.VISIBLE);
                                    rent_situation_mList.setVisibility(View.GONE);
                                }
                            }else{
                                rent_img.setVisibility(View.GONE);
                                rent_situation_mList.setVisibility(View.VISIBLE);
                                rentSituationInfoList = new ArrayList<RentSituationInfo>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    RentSituationInfo rentSituationInfo = new RentSituationInfo();
                                    // Any missing key throws and ends the loop. The records
                                    // already parsed are dropped, because addAll runs only after
                                    // the loop completes.
                                    rentSituationInfo.setId(jsonData.getString("id"));
                                    rentSituationInfo.setOrderNo(jsonData.getString("orderNo"));
                                    rentSituationInfo.setTrueName(jsonData.getString("trueName"));
                                    rentSituationInfo.setStartTime(jsonData.getString("startTime"));
                                    rentSituationInfo.setEndTime(jsonData.getString("endTime"));
                                    rentSituationInfo.setRentStore(jsonData.getString("rentStore"));
                                    rentSituationInfo.setReturnSotre(jsonData.getString("returnSotre"));
                                    rentSituationInfo.setAmount(jsonData.getString("amount"));
                                    rentSituationInfoList.add(rentSituationInfo);
                                }
                                // Appending keeps earlier pages above the new one.
                                loadingList.addAll(rentSituationInfoList);
                                rentSituationAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageindex--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_situation);
        id = getIntent().getStringExtra("id");
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.rent_situation);
        rent_situation_scroll = (PullToRefreshScrollView) findViewById(R.id.rent_situation_scroll);
        rent_situation_mList = (MyListView) findViewById(R.id.rent_situation_mList);
        rent_img = (ImageView) findViewById(R.id.rent_img);
        initViewList();
        getData();
    }

    private void getData(){
        // When offline the advanced index is undone. For example, a pull-up from page 2 raised it
        // to 3, and this puts it back to 2.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            pageindex--;
            return;
        }
        show();
        // Built only for its handler argument. The static call that follows passes 0, the message
        // code handled in rsHandler.
        new VollyUtil(rsHandler);
        // With id "7" on page 2 this requests
        // "api/Bike/GetRentHistory?bikeId=7&pageindex=2&pagesize=20".
        VollyUtil.VollyGet(url+id+"&pageindex="+pageindex+"&pagesize=20",this,0);
    }

    private void initViewList() {
        // BOTH turns on the pull-down and pull-up callbacks registered below.
        rent_situation_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(rent_situation_scroll);
        rentSituationAdapter = new RentSituationAdapter(RentSituationActivity.this,loadingList);
        rent_situation_mList.setAdapter(rentSituationAdapter);
        rent_situation_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing before the request, with the notify that follows, shows an empty list
                // until page 1 returns.
                loadingList.clear();
                pageindex = 1;
                getData();
                // Stops the spinner on a timer rather than when the reply arrives.
                new GetDataTask().execute();
                rentSituationAdapter.notifyDataSetChanged();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The index advances before the request. A failed request moves it back, an empty
                // page does not.
                pageindex++;
                getData();
                new GetDataTask().execute();
                rentSituationAdapter.notifyDataSetChanged();
            }
        });
    }

    // 延时一秒后结束刷新状态
    private class GetDataTask extends
            AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Waits a fixed 1,000 ms. An interrupt only ends the wait early, and onPostExecute
                // still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread and hides the pull indicator.
            rent_situation_scroll.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

}
