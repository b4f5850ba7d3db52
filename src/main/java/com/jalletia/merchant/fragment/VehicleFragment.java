/*
 * Lists the merchant's vehicles 20 per page in a pull-to-refresh scroll view, with two drop-down
 * filters for vehicle type and status and top-bar buttons that open an add screen or a keyword
 * query. The filter values typeId, status and key and the page number sit in fields, and getData
 * posts them as a form; vHandler case 0 parses the answer and appends it to loadingList, the
 * adapter's list. A second request, handled in case 1, loads the vehicle types into itemsLeft for
 * the type filter. Every filter change, every pull-down and the two activity results clear the
 * list and reload from page 1.
 */
package com.jalletia.merchant.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.ExView.ExpandTabView;
import com.jalletia.merchant.View.ExView.ViewScreening;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.activity.AddVehicleTwoActivity;
import com.jalletia.merchant.activity.QueryActivity;
import com.jalletia.merchant.adapter.VehicleAdapter;
import com.jalletia.merchant.dialog.LoadingDialog;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.VehicleInfo;
import com.jalletia.merchant.info.ViewScreeningInfo;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.Tools;
import com.jalletia.merchant.utils.VollyUtil;
import com.jalletia.merchant.utils.VollyUtilNormal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFragment extends Fragment implements View.OnClickListener {
    private LinearLayout ll_top_left;
    private TextView tv_top_title;
    private TextView tv_top_left, tv_top_right;
    private PullToRefreshScrollView vehicle_scroll;
    private ImageView vehicle_img;
    private MyListView vehicle_mList;
    private LoadingDialog loadingDialog;
    private VehicleAdapter vehicleAdapter;

    private ExpandTabView mExpandTabView;
    private ViewScreening viewLeft;
    private ViewScreening viewRight;
    /**
     * itemsLeft is filled by vHandler case 1 after the types arrive, and itemsRight is built with
     * fixed entries in initEx. In both lists the entry with id "0" comes first and means no
     * filter.
     */
    private List<ViewScreeningInfo> itemsLeft = new ArrayList<ViewScreeningInfo>();
    private List<ViewScreeningInfo> itemsRight = new ArrayList<ViewScreeningInfo>();
    /**
     * The two filter views in tab order, type at index 0 and status at index 1. getPosition
     * searches this list to find a tab's index.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    private List<VehicleInfo> vehicleInfoList;
    private List<VehicleInfo> loadingList = new ArrayList<VehicleInfo>();

    /**
     * An empty string means that filter is not applied. status holds the server code 0 to 2, not
     * the option id 1 to 3.
     */
    private String typeId = "", status = "", key = "";
    /**
     * One-based page number, decremented whenever a request is not sent or its answer fails, so
     * the same page is asked for again.
     */
    private int pageIndex = 1;

    private String url = "api/Bike/QueryBike";
    private String bikeUrl = "api/Bike/GetBikeType";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
        loadingDialog = new LoadingDialog(getActivity());

        ll_top_left = (LinearLayout) view.findViewById(R.id.ll_top_left);
        ll_top_left.setVisibility(View.GONE);
        tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.vehicle);
        tv_top_left = (TextView) view.findViewById(R.id.tv_top_left);
        tv_top_left.setVisibility(View.VISIBLE);
        tv_top_left.setText(R.string.add);
        tv_top_left.setOnClickListener(this);
        tv_top_right = (TextView) view.findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText(R.string.query);
        tv_top_right.setOnClickListener(this);
        vehicle_scroll = (PullToRefreshScrollView) view.findViewById(R.id.vehicle_scroll);
        vehicle_img = (ImageView) view.findViewById(R.id.vehicle_img);
        mExpandTabView = (ExpandTabView) view.findViewById(R.id.expandTabView);
        vehicle_mList = (MyListView) view.findViewById(R.id.vehicle_mList);

        // The request goes out before the adapter is built. Its answer is delivered through the
        // main-thread handler, so it cannot be handled until onCreateView returns and initViewList
        // has run. Rows kept from an earlier view are dropped first.
        loadingList.clear();
        pageIndex = 1;
        getData();
        initViewList();
        initEx();

        return view;
    }

    /**
     * The filters are built only when the network is available; otherwise the tab view never
     * receives its values. The type request is tagged 1 so vHandler can tell it apart from list
     * data.
     */
    private void initEx() {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
        } else {
            new VollyUtilNormal(vHandler);
            VollyUtilNormal.VollyGet(bikeUrl, getActivity(), 1);

            ViewScreeningInfo items0 = new ViewScreeningInfo();
            items0.setTypeName("全部");
            items0.setId("0");
            // The status options use fixed ids 0 to 3, where id 0 means no filter. They are built
            // anew every time this method runs.
            itemsRight.clear();
            itemsRight.add(items0);

            ViewScreeningInfo items1 = new ViewScreeningInfo();
            items1.setTypeName("正常");
            items1.setId("1");
            itemsRight.add(items1);

            ViewScreeningInfo items2 = new ViewScreeningInfo();
            items2.setTypeName("租用");
            items2.setId("2");
            itemsRight.add(items2);

            ViewScreeningInfo items3 = new ViewScreeningInfo();
            items3.setTypeName("待维修");
            items3.setId("3");
            itemsRight.add(items3);

            // Cleared so that a repeat call does not add the filter views a second time.
            mViewArray.clear();

            // viewLeft receives itemsLeft while it may still be empty, and vHandler case 1 later
            // fills that same list object.
            viewLeft = new ViewScreening(getActivity(), itemsLeft);
            viewRight = new ViewScreening(getActivity(), itemsRight);
            mViewArray.add(viewLeft);
            mViewArray.add(viewRight);

            // The tab titles must follow the order of mViewArray, because setTitle and getPosition
            // both use these indexes.
            final ArrayList<String> mTextArray = new ArrayList<String>();
            mTextArray.add("车型");
            mTextArray.add("状态");
            mExpandTabView.setValue(mTextArray, mViewArray);
            mExpandTabView.setTitle(mTextArray.get(0), 0);
            mExpandTabView.setTitle(mTextArray.get(1), 1);
            viewLeft.setOnSelectListener(new ViewScreening.OnSelectListener() {
                @Override
                public void getValue(String showText, String tyId) {
                    // onRefresh closes the drop-down and copies the chosen text into this tab's
                    // title.
                    onRefresh(viewLeft, showText);
                    loadingList.clear();
                    pageIndex = 1;
                    // The first entry has id "0" and clears the type filter, and any other id is
                    // sent to the server as it is.
                    if (tyId.equals("0")) {
                        typeId = "";
                    } else {
                        typeId = tyId;
                    }
                    Log.e("============", "==========typeId=" + typeId);
                    getData();
                    // The list is shown empty at once, before the filtered page arrives.
                    vehicleAdapter.notifyDataSetChanged();
                }
            });

            viewRight.setOnSelectListener(new ViewScreening.OnSelectListener() {
                @Override
                public void getValue(String showText, String tyId) {
                    onRefresh(viewRight, showText);
                    loadingList.clear();
                    pageIndex = 1;
                    // Option ids map to server codes: 1 to "0", 2 to "1", 3 to "2". For example,
                    // picking option 3 sends status "2". An id outside 0 to 3 keeps the previous
                    // status.
                    if (tyId.equals("0")) {
                        status = "";
                    } else if (tyId.equals("1")) {
                        status = "0";
                    } else if (tyId.equals("2")) {
                        status = "1";
                    } else if (tyId.equals("3")) {
                        status = "2";
                    }
                    Log.e("============", "==========status=" + status);
                    getData();
                    vehicleAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initViewList() {
        vehicle_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(vehicle_scroll);
        vehicleAdapter = new VehicleAdapter(getActivity(), loadingList);
        vehicle_mList.setAdapter(vehicleAdapter);

        vehicle_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadingList.clear();
                pageIndex = 1;
                // Pull-down clears the type and keyword filters but keeps status, and the tab
                // titles are not changed here.
                typeId = "";
                key = "";
                getData();
                new GetDataTask().execute();
                vehicleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the next page with the current filters, and the failure paths
                // move the index back again.
                pageIndex++;
                getData();
                // Only closes the refresh indicator after one second and does not wait for the
                // request.
                new GetDataTask().execute();
                vehicleAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left:
                // Both screens use request code 18, and onActivityResult tells them apart by
                // result code 19 or 17.
                startActivityForResult(new Intent(getActivity(), AddVehicleTwoActivity.class), 18);
                break;

            case R.id.tv_top_right:
                startActivityForResult(new Intent(getActivity(), QueryActivity.class), 18);
                break;
        }
    }

    /**
     * Waits one second in the background, then ends the pull-to-refresh animation on the main
     * thread.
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
            vehicle_scroll.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * With no network it shows a toast and undoes the page step. Otherwise it posts the filters
     * and paging as a form tagged 0.
     */
    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            pageIndex--;
        } else {
            // Hashtable throws on a null value, so typeId, key and status must never be null. They
            // start as empty strings, and every assignment uses a non-null value.
            Map<String, String> map = new Hashtable<String, String>();
            map.put("typeId", typeId);
            map.put("key", key);
            map.put("status", status);
            map.put("pageIndex", "" + pageIndex);
            map.put("pageSize", "20");
            loadingDialog.show();
            // The constructor receives vHandler just before the static VollyPost call it serves.
            new VollyUtil(vHandler);
            VollyUtil.VollyPost(url, getActivity(), 0, map);
        }
    }


    /**
     * Created with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the fragment. Case 0 is the vehicle page and case 1 the type list.
     */
    private Handler vHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String vData, data;
            switch (msg.what) {
                case 0:
                    vData = (String) msg.obj;
                    // Dismissed before parsing, so the dialog closes even when the JSON is bad.
                    loadingDialog.dismiss();
                    Log.e("===========", "========vData=" + vData);
                    try {
                        JSONObject jsonObject = new JSONObject(vData);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                            pageIndex--;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty answer shows the placeholder only on page 1. Later empty
                            // pages leave the list as it is and keep the page index.
                            if (jsonArray.length() == 0) {
                                if (pageIndex == 1) {
                                    vehicle_img.setVisibility(View.VISIBLE);
                                    vehicle_mList.setVisibility(View.GONE);
                                }
                            } else {
                                vehicle_img.setVisibility(View.GONE);
                                vehicle_mList.setVisibility(View.VISIBLE);

                                // Holds this page's rows only, and they are appended after the
                                // earlier pages.
                                vehicleInfoList = new ArrayList<VehicleInfo>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    VehicleInfo vehicleInfo = new VehicleInfo();
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    vehicleInfo.setId(jsonData.getString("id"));
                                    vehicleInfo.setProductName(jsonData.getString("productName"));
                                    vehicleInfo.setDeviceNo(jsonData.getString("deviceNo"));
                                    vehicleInfo.setPower(jsonData.getString("power"));
                                    vehicleInfo.setStatus(jsonData.getString("status"));

                                    vehicleInfoList.add(vehicleInfo);
                                }
                                loadingList.addAll(vehicleInfoList);
                                vehicleAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageIndex--;
                        // A parse failure also shows a data-error toast, and nothing from the page
                        // is appended.
                        WinToast.toast(getActivity(), R.string.data_error_info);
                    }
                    break;

                // The type list is never shown with the loading dialog, so nothing is dismissed
                // here.
                case 1:
                    data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty answer leaves itemsLeft as it was, which is still empty on
                            // first load.
                            if (jsonArray.length() != 0) {
                                // The no-filter entry goes in first so that it stays at position 0
                                // with id "0", the value the type listener turns into an empty
                                // typeId.
                                itemsLeft.clear();
                                ViewScreeningInfo items = new ViewScreeningInfo();
                                items.setId("0");
                                items.setTypeName("全部");
                                itemsLeft.add(items);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ViewScreeningInfo items0 = new ViewScreeningInfo();
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    items0.setId(jsonData.getString("id"));
                                    items0.setTypeName(jsonData.getString("typeName"));

                                    itemsLeft.add(items0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Closes the open drop-down, then sets the tab title only if the view is one of the tabs and
     * its title differs.
     */
    private void onRefresh(View view, String showText) {
        mExpandTabView.onPressBack();
        int position = getPosition(view);
        if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
            mExpandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by reference and returns -1 for a view that is not a tab.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 19 reloads from page 1 with the current filters unchanged.
        if (requestCode == 18 && resultCode == 19) {
            loadingList.clear();
            pageIndex = 1;
            getData();
            vehicleAdapter.notifyDataSetChanged();
        }
        // Both extras must be present with result code 17. An empty value clears that filter, and
        // status is kept.
        if (requestCode == 18 && resultCode == 17) {
            loadingList.clear();
            pageIndex = 1;
            if (data.getStringExtra("typeId").isEmpty()) {
                typeId = "";
            } else {
                typeId = data.getStringExtra("typeId");
            }
            if (data.getStringExtra("key").isEmpty()) {
                key = "";
            } else {
                key = data.getStringExtra("key");
            }
            getData();
            vehicleAdapter.notifyDataSetChanged();
        }
    }
}
