/*
 * Shows the merchant's past orders, 20 per page, in a list inside a pull-to-refresh scroll view.
 * getData requests page pageindex, and orderHandler parses the reply into TheOrderInfo items
 * appended to loadingList, the list the adapter was built on, then notifies the adapter. Pulling
 * down clears the list and reloads page 1, and pulling up advances pageindex. When a request
 * cannot be sent or fails, pageindex is stepped back so the next pull asks for that page again. A
 * separate GetDataTask ends the refresh animation after about a second, independent of when the
 * reply arrives.
 */
package com.jalletia.merchant.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.adapter.TheOrderAdapter;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.TheOrderInfo;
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

/**
 * 历史订单
 *
 */
public class OrderHistoryActivity extends BaseActivity{
	private PullToRefreshScrollView order_history_scroll;
	private MyListView  order_history_mList;
	private TheOrderAdapter theOrderAdapter;
	private List<TheOrderInfo> theOrderInfoList;
	/**
	 * Backing list given to theOrderAdapter; pages accumulate here and are cleared only on
	 * pull-down or on a later resume.
	 */
	private List<TheOrderInfo> loadingList=new ArrayList<TheOrderInfo>();
	private String url="api/Orders/GetMechantHistoryOrders";
	/**
	 * Page number starting at 1; callers change it before calling getData, and failures undo that
	 * change.
	 */
	private int pageindex=1;
	private ImageView order_history_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.order_history);
		order_history_scroll=(PullToRefreshScrollView)findViewById(R.id.order_history_scroll);
		order_history_mList=(MyListView)findViewById(R.id.order_history_mList);
		order_history_img=(ImageView)findViewById(R.id.order_history_img);

		initViewList();
		getData();
	}
	private void getData(){
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(this, R.string.network_error_info);
			// Undoes the caller's increment: a pull-up from page 2 to 3 with no network leaves
			// pageindex at 2.
			pageindex--;
		} else {
			show();
			new VollyUtil(orderHandler);
			VollyUtil.VollyGet(url+"?pageindex="+pageindex+"%20&pagesize=20%20", this, 0);
		}
	}
	
	/** 获取历史订单  */
	private Handler orderHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String data=(String) msg.obj;
				dismiss();
				try {
					JSONObject jsonObject=new JSONObject(data);
					if(jsonObject.getString("success").equals("false")){
						WinToast.toast(OrderHistoryActivity.this,jsonObject.getString("msg"));
						pageindex--;
					}else{
						JSONArray jsonArray=jsonObject.getJSONArray("result");
						// An empty page 1 swaps the list for the empty-state image; an empty later
						// page leaves the rows already shown untouched.
						if(jsonArray.length()==0){
							if(pageindex==1){
								order_history_img.setVisibility(View.VISIBLE);
								order_history_mList.setVisibility(View.GONE);
							}
						}else{
							order_history_img.setVisibility(View.GONE);
							order_history_mList.setVisibility(View.VISIBLE);
							// Built fresh for each reply; only loadingList keeps items across
							// pages.
							theOrderInfoList=new ArrayList<TheOrderInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								TheOrderInfo theOrderInfo=new TheOrderInfo();
								JSONObject jsonData=jsonArray.getJSONObject(i);
								theOrderInfo.setId(jsonData.getString("id"));
								theOrderInfo.setOrderNo(jsonData.getString("orderNo"));
								theOrderInfo.setUserId(jsonData.getString("userId"));
								theOrderInfo.setUserName(jsonData.getString("userName"));
								theOrderInfo.setTrueName(jsonData.getString("trueName"));
								theOrderInfo.setProductId(jsonData.getString("productId"));
								theOrderInfo.setProductName(jsonData.getString("productName"));
								theOrderInfo.setRentPrice(jsonData.getString("rentPrice"));
								theOrderInfo.setDeposit(jsonData.getString("deposit"));
								theOrderInfo.setAmount(jsonData.getString("amount"));
								theOrderInfo.setStartTime(jsonData.getString("startTime"));
								theOrderInfo.setEndTime(jsonData.getString("endTime"));
								theOrderInfo.setStatus(jsonData.getString("status"));

								theOrderInfoList.add(theOrderInfo);
							}
							loadingList.addAll(theOrderInfoList);
							Log.e("=============","============loadingList="+loadingList.size());
							// The adapter was built on loadingList, so notifying it shows the rows
							// just appended.
							theOrderAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply also steps the page back so the same page is requested
					// again.
					pageindex--;
				}
				break;

			default:
				break;
			}
		};
	};

	private void initViewList(){
		// BOTH enables pull-down and pull-up, which map to the two callbacks below.
		order_history_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		Tools tools = new Tools();
		tools.inits(order_history_scroll);
		theOrderAdapter=new TheOrderAdapter(this,loadingList);
		order_history_mList.setAdapter(theOrderAdapter);
		order_history_scroll
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing first makes page 1's reply replace the rows shown instead of adding to
				// them.
				loadingList.clear();
				pageindex=1;
				getData();
				new GetDataTask().execute();
				// This runs before any reply arrives, so it only redraws the cleared or unchanged
				// list; new rows appear when orderHandler notifies again.
				theOrderAdapter.notifyDataSetChanged();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageindex++;
				getData();
				new GetDataTask().execute();
				theOrderAdapter.notifyDataSetChanged();
			}
		});
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after the one-second sleep and closes the pull indicator,
			// whichever pull started it.
			order_history_scroll.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list is still empty on the first resume after onCreate, so this does not repeat the
		// first request. Later resumes refetch from page 1.
		if (loadingList.size()!=0) {
			loadingList.clear();
			pageindex=1;
			getData();
			theOrderAdapter.notifyDataSetChanged();
		}
	}
}
