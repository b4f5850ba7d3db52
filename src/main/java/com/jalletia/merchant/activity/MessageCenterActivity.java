/*
 * Shows the user's messages as a paged list that grows by pull-up and restarts by pull-down.
 * getData asks for page pageindex, 20 items at a time, through VollyUtil, and mcHandler parses the
 * reply's result array into MessageCenterInfo items appended to loadingList, the list the adapter
 * displays. pageindex is stepped back whenever a request is not sent or its reply is rejected or
 * cannot be parsed, so the next pull-up asks for the same page again. Tapping a message opens its
 * details, and coming back reloads from page 1.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.adapter.MessageCenterAdapter;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.MessageCenterInfo;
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
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {

	private MessageCenterAdapter messageCenterAdapter;
	/**
	 * Rebuilt for each reply and then appended to loadingList; loadingList is the one list shared
	 * by the adapter, the handler and the item click.
	 */
	private List<MessageCenterInfo> messageCenterInfoList;
	private List<MessageCenterInfo> loadingList = new ArrayList<MessageCenterInfo>();
	private PullToRefreshScrollView message_center_scroll;
	private MyListView message_center_mList;
	private ImageView message_center_img;
	/**
	 * Pages are counted from 1; pull-down resets to 1 and pull-up adds 1.
	 */
	private int pageindex = 1;
	private String url = "api/Users/GetUserMessages";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.message_center);
		
		message_center_scroll = (PullToRefreshScrollView) findViewById(R.id.message_center_scroll);
		message_center_mList = (MyListView) findViewById(R.id.message_center_mList);
		message_center_img = (ImageView) findViewById(R.id.message_center_img);

		initViewList();
		getData();

		message_center_mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes loadingList directly, since that same list was handed to the
				// adapter.
				MessageCenterInfo m = loadingList.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", m.getId());
				intent.setClass(MessageCenterActivity.this,
						MessageForDetailsActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initViewList() {
		// 设置上拉下拉刷新的模式
		message_center_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		Tools tools = new Tools();
		tools.inits(message_center_scroll);
		messageCenterAdapter = new MessageCenterAdapter(MessageCenterActivity.this,loadingList);
		message_center_mList.setAdapter(messageCenterAdapter);
		message_center_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down empties the list and reloads page 1; GetDataTask only ends the refresh
				// spinner after one second, whether or not the reply has arrived.
				loadingList.clear();
				pageindex = 1;
				getData();
				new GetDataTask().execute();
				messageCenterAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// If getData finds no network it takes this increment back, leaving the page
				// unchanged.
				pageindex++;
				getData();
				new GetDataTask().execute();
				messageCenterAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public void getData() {
		if (ActivityUtil.isNetWorkAvailable(MessageCenterActivity.this) == false) {
			WinToast.toast(MessageCenterActivity.this, R.string.network_error_info);
			// For example, a pull-up from page 2 sets 3; with no network this brings it back to 2,
			// so the next pull-up asks for 3 again.
			pageindex--;
			return;
		}
		show();
		new VollyUtil(mcHandler);
		// For page 2 this requests "api/Users/GetUserMessages?pageindex=2&pagesize=20"; the final
		// 0 is the what code handled in mcHandler.
		VollyUtil.VollyGet(url + "?pageindex=" + pageindex + "&pagesize=20",
				MessageCenterActivity.this, 0);
	}

	// 延时一秒后结束刷新状态
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The sleep only delays onPostExecute, which runs on the main thread and closes
				// the refresh state; the null result is not used.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			message_center_scroll.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private Handler mcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				Log.e("===========","=========Message=" + json);
				dismiss();
				try {
					JSONObject jsonobject = new JSONObject(json);
					// A reply whose success is the string "false" shows its msg and steps the page
					// back, so nothing is appended.
					if (jsonobject.getString("success").equals("false")) {
						WinToast.toast(MessageCenterActivity.this,
								jsonobject.getString("msg"));
						pageindex--;
						break;
					}
					JSONArray jsonArray = jsonobject.getJSONArray("result");
					// A non-empty page is appended to what is already shown; an empty later page
					// leaves the list unchanged, while an empty first page swaps the list for the
					// placeholder image.
					if (jsonArray.length() != 0) {
						message_center_img.setVisibility(View.GONE);
						message_center_mList.setVisibility(View.VISIBLE);
						messageCenterInfoList = new ArrayList<MessageCenterInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							MessageCenterInfo messageCenterInfo = new MessageCenterInfo();
							JSONObject jsondata = jsonArray.getJSONObject(i);
							messageCenterInfo.setId(jsondata.getString("id"));
							messageCenterInfo.setType(jsondata.getString("type"));
							messageCenterInfo.setMessage(jsondata
									.getString("message"));
							messageCenterInfo.setIsRead(jsondata
									.getString("isRead"));
							messageCenterInfo.setCreatedDate(jsondata
									.getString("createdDate"));
							messageCenterInfoList.add(messageCenterInfo);
						}
						loadingList.addAll(messageCenterInfoList);
						messageCenterAdapter.notifyDataSetChanged();
					} else {
						if (pageindex == 1) {
							message_center_img.setVisibility(View.VISIBLE);
							message_center_mList.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply also steps the page back, so the same page is asked for
					// next time.
					pageindex--;
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the item click; the whole list is cleared and reloaded from
		// page 1.
		if (requestCode == 0) {
			loadingList.clear();
			pageindex = 1;
			getData();
			messageCenterAdapter.notifyDataSetChanged();
		}
	}
}
