/*
 * Shows income records for one year and month, fetched twenty at a time from the GetIncome
 * endpoint. Month tabs and a year picker set years and month; each change, and each pull-down,
 * clears loadingList, resets page to 1 and calls initData, while a pull-up raises page and
 * appends. initData builds the GET query, and mHandler parses the JSON reply into
 * IncomeDetailsInfo rows added to loadingList, the list the adapter reads. page is shared between
 * the request side and the handler, which lowers it again when a request fails.
 */
package com.jalletia.merchant.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.View.WheelView.OptionsPopupWindow;
import com.jalletia.merchant.adapter.IncomeDetailsAdapter;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.IncomeDetailsInfo;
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

public class IncomeDetailsActivity extends BaseActivity {
    /**
     * 类的用途：收入明细
     **/
    //获取当前年月的Time
    private Time time;
    //当前年数
    private String years;
    //当前月份  默认为1
    private int month = 1;
    //存放年月的日期集合
    private ArrayList<String> popuplist = new ArrayList<>();
    //收入明细的Adapter数据集合
    private List<IncomeDetailsInfo> loadingList = new ArrayList<>();
    //收入明细界面的收入明细的list集合
    private List<IncomeDetailsInfo> incomeDetailsInfoList;
    //收入明细的适配器
    private IncomeDetailsAdapter incomeDetailsAdapter;
    //加载日期控件
    private OptionsPopupWindow opWindow;
    //收入明细日期的TabLayout的月份
    private TabLayout mTabLayout;
    //收入明细日期的TabLayout月份存放集合
    private List<String> titles;
    //收入明细下拉刷新的ScrollView
    private PullToRefreshScrollView income_details_scroll;
    //收入详情接口
    private String url = "api/Users/GetIncome?year=";
    //当前几页
    private int page = 1;
    //收入明细界面接口默认值信号
    private int single = 1;
    //收入明细的列表
    private MyListView income_details_mLv;
    //收入明细界面的年度信息
    private Button income_year;
    //收入明细没有数据的时候的图片
    private ImageView listf_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_details);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.Income_details);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // The Time is set to the GMT+8 zone before setToNow, so the default year and month are
        // those of that zone; time.month is zero-based, 0 to 11.
        time=new Time("GMT+8");
        time.setToNow();
        //拿到当前年份
        years = String.valueOf(time.year);
        //为存放月份的集合赋值
        titles = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            titles.add(i + "月");
        }
        //把集合里面的月份赋值到TabLayout控件里面，并选中当前月份
        for (int i = 0; i < titles.size(); i++) {
            // The second argument selects the tab whose index equals the zero-based current month,
            // so month index 2 selects the tab labelled 3月. The tab listener is attached later in
            // initPopup, so this selection loads nothing by itself.
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)), i == time.month);
        }
        initPopup();
        initViewList();
    }
    /**
     * 日期选择器
     */
    private void initPopup() {
        // Ten fixed years from 2016 through 2025; the picker's first index maps straight into this
        // list, so index 3 gives 2019年.
        for (int i = 2016; i < 2026; i++) {
            popuplist.add(i + "年");
        }
        income_details_scroll = (PullToRefreshScrollView) findViewById(R.id.income_details_scroll);
        income_details_mLv = (MyListView) findViewById(R.id.income_details_mLv);
        listf_img = (ImageView) findViewById(R.id.listf_img);

        income_year = (Button) findViewById(R.id.income_year);
        //把为当前年份赋值给日期控件
        income_year.setText(years + "年");
        opWindow = new OptionsPopupWindow(this);
        income_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opWindow.setPicker(popuplist);
                opWindow.showAtLocation(income_year, Gravity.BOTTOM, 0, 0);
            }
        });
        //加载年数选择日期控件
        opWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                //拿到选中的日期
                String s = popuplist.get(options1);
                //去掉选中日期的“年”字
                years=s.replace("年","");
                //赋值到日期中
                income_year.setText(popuplist.get(options1));
                //清空存放数据的集合
                loadingList.clear();
                // The list is cleared just above and page reset here, so the reply's rows are
                // appended to an empty list and replace the previous year's rows; the stored year
                // keeps only the number, so 2019年 becomes 2019.
                page = 1;
                initData();
                incomeDetailsAdapter.notifyDataSetChanged();
            }
        });
        //收入详情界面的当前月份的tabLayout监听事件处理
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //选中事件的监听器
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //获取该月份的值
                month = tab.getPosition() + 1;
                // Tab positions are zero-based, hence the +1 above: position 0 is month 1 and
                // position 11 is month 12; clearing and resetting page makes the new month start
                // from its first page.
                loadingList.clear();
                page = 1;
                initData();
                incomeDetailsAdapter.notifyDataSetChanged();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // First load; because single is still 1, initData replaces month with the current one
        // before building the query.
        initData();
    }
    /**
     * 使用Volley加载listview
     */
    private void initViewList() {
        //开启下拉刷新和上拉加载
        income_details_scroll.setMode(PullToRefreshBase.Mode.BOTH);

        //加载Adapter
        Tools tl = new Tools();
        tl.inits(income_details_scroll);
        // The adapter is given loadingList, which the handler and listeners clear and fill before
        // calling notifyDataSetChanged.
        incomeDetailsAdapter = new IncomeDetailsAdapter(this, loadingList);
        income_details_mLv.setAdapter(incomeDetailsAdapter);

        //下拉刷新控制事件
        income_details_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadingList.clear();
                page = 1;
                initData();
                // GetDataTask ends the pull animation after about one second, independent of when
                // the server answers.
                new GetDataTask().execute();
                // Called right after clear, this empties the shown list until the reply adds the
                // new rows.
                incomeDetailsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is raised before the request, and its rows are appended to the
                // existing ones. A failed request lowers it again.
                page++;
                initData();
                new GetDataTask().execute();
                incomeDetailsAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 回调接口类
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    JSONObject jsonObject;
                    JSONObject jsonData;
                    JSONArray jsonArray;
                    // The progress dialog opened by show() in initData is hidden next, before
                    // parsing, so it closes even when the reply fails or cannot be parsed.
                    Log.e("===========", "=============data=" + data);
                    //缓存进度的对话框隐藏
                    dismiss();
                    try {
                        jsonObject = new JSONObject(data);
                        //接口返回失败的时候提示后台返回的信息
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(IncomeDetailsActivity.this, jsonObject.getString("msg"));
                            // Undoes the raise made by a pull-up, so the next pull-up asks for the
                            // same page again.
                            page--;
                        } else {
                            jsonArray = jsonObject.getJSONArray("result");
                            // An empty result on page 1 swaps the list for the empty image; an
                            // empty later page leaves the screen and the raised page number as
                            // they are.
                            if (jsonArray.length() == 0){
                                if (page==1){
                                    listf_img.setVisibility(View.VISIBLE);
                                    income_details_mLv.setVisibility(View.GONE);
                                }
                            }else{
                                //有数据的时候
                                listf_img.setVisibility(View.GONE);
                                income_details_mLv.setVisibility(View.VISIBLE);
                                //把实体类放到listview里面
                                incomeDetailsInfoList = new ArrayList<>();
                                // Rows of this reply are parsed into a fresh list and appended in
                                // one step, so a JSONException midway adds none of them.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonData = jsonArray.getJSONObject(i);
                                    IncomeDetailsInfo incomeDetailsInfo = new IncomeDetailsInfo();
                                    incomeDetailsInfo.setId(jsonData.getString("id"));
                                    incomeDetailsInfo.setType(jsonData.getString("type"));
                                    incomeDetailsInfo.setAmount(jsonData.getString("amount"));
                                    incomeDetailsInfo.setOrderNo(jsonData.getString("orderNo"));
                                    incomeDetailsInfo.setDescription(jsonData.getString("description"));
                                    incomeDetailsInfo.setCreatedDate(jsonData.getString("createdDate"));
                                    incomeDetailsInfoList.add(incomeDetailsInfo);
                                }
                                //把获得的数据赋值到Adapter存放集合里面
                                loadingList.addAll(incomeDetailsInfoList);
                                incomeDetailsAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed is treated like a failure and lowers page
                        // as well.
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 收入明细接口
     */
    private void initData() {
        // Without a network no request is sent and no progress dialog is shown; page is lowered
        // the same way as after a failed reply.
        if (!ActivityUtil.isNetWorkAvailable(IncomeDetailsActivity.this)) {
            WinToast.toast(IncomeDetailsActivity.this, R.string.network_error_info);
            page--;
        } else {
            show();
            // single makes this run on the first request that gets past the network check,
            // replacing the default month 1 with the current month and scrolling the tab indicator
            // to it; after that, month comes from the tab listener.
            if (single == 1) {
                month = time.month + 1;
                mTabLayout.setScrollPosition(time.month, 0, true);
                single++;
            }
            VollyUtil vu = new VollyUtil(mHandler);
            // With month 3 and page 2 the query ends in &month=3&pageindex=2&pagesize=20, after
            // year= and the selected year.
            vu.VollyGet(url +  years + "&month="+month+ "&pageindex=" + page + "&pagesize=20", IncomeDetailsActivity.this,0);
        }
    }

    // 下拉刷新数据的准备工作
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        protected String[] doInBackground(Void... params) {
            //等待一秒后结束刷新
            try {
                // The sleep only delays onPostExecute; it does not wait for the request, and an
                // interruption just ends the delay early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            // Runs on the main thread and stops the refresh indicator of the scroll view.
            income_details_scroll.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
