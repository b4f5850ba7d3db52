/*
 * Shows the merchant's orders as a list that loads 20 rows per page inside a pull-to-refresh
 * scroll view. onCreateView binds the views and runs initViewList, which attaches the adapter to
 * loadingList and wires pull-down and pull-up. getData then sends a GET request, and toHandler
 * receives the answer on the main thread. The handler parses the result array into TheOrderInfo
 * rows and appends them to loadingList, so pageindex and loadingList are the state that every path
 * must keep in step.
 */
package com.jalletia.merchant.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.adapter.TheOrderAdapter;
import com.jalletia.merchant.dialog.LoadingDialog;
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

public class TheOrderFragment extends Fragment {
    private LinearLayout ll_top_left;
    private TextView tv_top_title;
    private ImageView the_order_img;
    private PullToRefreshScrollView the_order_scroll;
    private MyListView the_order_mList;
    private LoadingDialog loadingDialog;
    private TheOrderAdapter theOrderAdapter;

    /**
     * Holds only the rows of the latest page and is rebuilt for each answer, while loadingList
     * gathers all pages.
     */
    private List<TheOrderInfo> theOrderInfoList;
    /**
     * The adapter's own backing list, so it is cleared and appended in place and never reassigned.
     */
    private List<TheOrderInfo> loadingList = new ArrayList<TheOrderInfo>();

    /**
     * One-based page number. It is decremented on every failure so the next pull-up asks for the
     * same page again. With no network at first load it drops from 1 to 0, and the next pull-up
     * then raises it back to 1.
     */
    private int pageindex = 1;

    /**
     * Relative path that getData extends with the paging query, for example
     * "?pageindex=3&pagesize=20" for page 3.
     */
    private String url = "api/Orders/GetMechantOrders";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_the_order, container, false);
        // Built before any request, because getData shows this dialog and toHandler dismisses it.
        loadingDialog = new LoadingDialog(getActivity());

        ll_top_left = (LinearLayout) view.findViewById(R.id.ll_top_left);
        tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        the_order_img = (ImageView) view.findViewById(R.id.the_order_img);

        ll_top_left.setVisibility(View.GONE);
        tv_top_title.setText(R.string.the_order);

        the_order_scroll = (PullToRefreshScrollView) view.findViewById(R.id.the_order_scroll);
        the_order_mList = (MyListView) view.findViewById(R.id.the_order_mList);

        // The adapter is set up before the first request is sent, so the handler always has an
        // adapter to notify.
        initViewList();
        getData();
        return view;
    }

    /**
     * With no network it shows a toast and undoes the page step without sending anything.
     * Otherwise it shows the loading dialog and issues the GET request tagged 0, the only case
     * that toHandler handles.
     */
    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            pageindex--;
        } else {
            loadingDialog.show();
            // The constructor receives toHandler just before the static VollyGet call that it
            // serves.
            new VollyUtil(toHandler);
            VollyUtil.VollyGet(url + "?pageindex=" + pageindex + "&pagesize=20", getActivity(), 0);
        }
    }

    private void initViewList() {
        // BOTH turns on pull-down, which reloads, and pull-up, which pages.
        the_order_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(the_order_scroll);
        // The adapter shares loadingList, so notifying it after loadingList changes is enough to
        // redraw.
        theOrderAdapter = new TheOrderAdapter(getActivity(), loadingList);
        the_order_mList.setAdapter(theOrderAdapter);

        the_order_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down drops all rows and starts again from page 1, and the notify below
                // shows the emptied list until the reply appends rows.
                loadingList.clear();
                pageindex = 1;
                getData();
                // This task does not wait for the request. It only closes the refresh indicator
                // after a fixed one-second delay.
                new GetDataTask().execute();
                theOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the next 20 rows. The index keeps climbing when a page comes
                // back empty; a failed request moves it back.
                pageindex++;
                getData();
                new GetDataTask().execute();
                theOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sleeps for one second off the main thread, then ends the pull-to-refresh animation on the
     * main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            the_order_scroll.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there.
     */
    private Handler toHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data;
            switch (msg.what) {
                case 0:
                    data = (String) msg.obj;
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // throws.
                    loadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getString also turns a JSON boolean false into the text "false", so both
                        // a string and a boolean value are matched.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                            pageindex--;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty page shows the placeholder image only on page 1. On later
                            // pages the rows already loaded stay visible.
                            if (jsonArray.length() == 0) {
                                if (pageindex == 1) {
                                    the_order_img.setVisibility(View.VISIBLE);
                                    the_order_mList.setVisibility(View.GONE);
                                }
                            } else {
                                the_order_img.setVisibility(View.GONE);
                                the_order_mList.setVisibility(View.VISIBLE);

                                theOrderInfoList = new ArrayList<TheOrderInfo>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    TheOrderInfo theOrderInfo = new TheOrderInfo();
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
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
                                // The new rows go after the earlier pages in the order the server
                                // sent them.
                                loadingList.addAll(theOrderInfoList);
                                theOrderAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing field makes getString throw, so the whole page is dropped
                        // and nothing is appended; the next pull-up asks for it again.
                        e.printStackTrace();
                        pageindex--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The first load starts in onCreateView, and its answer arrives only after onResume, so on
        // first display the list is still empty and this does not reload. Later resumes refetch
        // from page 1 into a cleared list.
        if (loadingList.size() != 0) {
            loadingList.clear();
            pageindex = 1;
            getData();
            // The cleared list is shown at once, and rows return when the handler appends the page
            // 1 answer.
            theOrderAdapter.notifyDataSetChanged();
        }
    }
}
