/*
 * Builds the personal-center screen: a header with the merchant's nickname, account, order and
 * message counts and avatar, above menu rows that open other screens. getData checks for a network
 * connection, shows a loading dialog and starts a GET to the merchant-info endpoint. The reply
 * arrives in mHandler, which dismisses the dialog, parses the JSON, fills the header, and stores
 * account and face for the menu rows that pass them on. The data is fetched after the view is
 * built, on every resume, and when the personal-info screen returns result code 2.
 */
package com.jalletia.merchant.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.CircularImage;
import com.jalletia.merchant.activity.AboutUsActivity;
import com.jalletia.merchant.activity.AccountBalanceActivity;
import com.jalletia.merchant.activity.AdviceFeedbackActivity;
import com.jalletia.merchant.activity.MessageCenterActivity;
import com.jalletia.merchant.activity.OrderHistoryActivity;
import com.jalletia.merchant.activity.PersonalCenterActivity;
import com.jalletia.merchant.activity.SetUpActivity;
import com.jalletia.merchant.dialog.LoadingDialog;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.JalletiaHttpUtil;
import com.jalletia.merchant.utils.VollyUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    private LinearLayout ll_top_left;//标题栏左侧按钮
    private TextView tv_top_title;//标题栏中间字体
    private LinearLayout my_information;//个人信息
    private LinearLayout my_the_balance_of;//账户余额
    private LinearLayout my_in_the_order;//执行中订单
    private LinearLayout my_the_message;//消息中心
    private LinearLayout my_order_history;//历史订单
    private LinearLayout my_advice_feedback;//建议反馈
    private LinearLayout my_set_up_the;//设置
    private LinearLayout my_about_us;//关于我们
    private RadioButton home_the_order;//首页单选按钮

    private TextView my_nickName;
    private TextView my_account;
    private TextView my_orderCount;
    private TextView my_messageCount;
    private CircularImage my_face;

    /**
     * Endpoint path handed to VollyUtil.VollyGet as it stands.
     */
    private String url = "api/Users/GetMerchantInfo";
    /**
     * account and face stay null until a successful reply sets them, so tapping the balance or
     * personal-info row before then passes a null extra.
     */
    private String account;
    private String face;
    /**
     * Shown when a request starts and dismissed when the handler gets the reply. It is created in
     * onCreateView, so getData must not run before that.
     */
    public LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my, container, false);

        loadingDialog = new LoadingDialog(getActivity());

        ll_top_left = (LinearLayout) view.findViewById(R.id.ll_top_left);
        tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        ll_top_left.setVisibility(View.GONE);
        tv_top_title.setText(R.string.personal_center);


        my_information = (LinearLayout) view.findViewById(R.id.my_information);
        my_information.setOnClickListener(this);
        my_the_balance_of = (LinearLayout) view.findViewById(R.id.my_the_balance_of);
        my_the_balance_of.setOnClickListener(this);
        my_in_the_order = (LinearLayout) view.findViewById(R.id.my_in_the_order);
        my_in_the_order.setOnClickListener(this);
        my_the_message = (LinearLayout) view.findViewById(R.id.my_the_message);
        my_the_message.setOnClickListener(this);
        my_order_history = (LinearLayout) view.findViewById(R.id.my_order_history);
        my_order_history.setOnClickListener(this);
        my_advice_feedback = (LinearLayout) view.findViewById(R.id.my_advice_feedback);
        my_advice_feedback.setOnClickListener(this);
        my_set_up_the = (LinearLayout) view.findViewById(R.id.my_set_up_the);
        my_set_up_the.setOnClickListener(this);
        my_about_us = (LinearLayout) view.findViewById(R.id.my_about_us);
        my_about_us.setOnClickListener(this);

        my_nickName = (TextView) view.findViewById(R.id.my_nickName);
        my_account = (TextView) view.findViewById(R.id.my_account);
        my_orderCount = (TextView) view.findViewById(R.id.my_orderCount);
        my_messageCount = (TextView) view.findViewById(R.id.my_messageCount);
        my_face = (CircularImage) view.findViewById(R.id.my_face);

        // onResume also calls getData once the fragment resumes after this.
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_information:
                Intent intent_0 = new Intent(getActivity(), PersonalCenterActivity.class);
                intent_0.putExtra("face", face);
                // Request code 1 is matched in onActivityResult. The face URL passed here is null
                // until a reply with an avatar has loaded.
                startActivityForResult(intent_0,1);
                break;
            case R.id.my_the_balance_of:
                Intent intent_1 = new Intent(getActivity(), AccountBalanceActivity.class);
                intent_1.putExtra("account", account);
                startActivity(intent_1);
                break;
            case R.id.my_in_the_order:
                // Switches the host activity to its home-order tab by checking that radio button
                // instead of opening a new screen. This works only if the host layout contains
                // R.id.home_the_order.
                home_the_order = (RadioButton) getActivity().findViewById(R.id.home_the_order);
                home_the_order.setChecked(true);
                break;
            case R.id.my_the_message:
                Intent intent_2 = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent_2);
                break;
            case R.id.my_order_history:
                Intent intent_3 = new Intent(getActivity(), OrderHistoryActivity.class);
                startActivity(intent_3);
                break;
            case R.id.my_advice_feedback:
                Intent intent_4 = new Intent(getActivity(), AdviceFeedbackActivity.class);
                startActivity(intent_4);
                break;
            case R.id.my_set_up_the:
                Intent intent_5 = new Intent(getActivity(), SetUpActivity.class);
                startActivity(intent_5);
                break;
            case R.id.my_about_us:
                Intent intent_6 = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent_6);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the personal-info screen (request 1) with result code 2 triggers a
        // reload to refresh the header.
        if(requestCode==1){
            if(resultCode==2){
                getData();
            }
        }
    }


    private void getData() {
        // Without a network only a toast appears and the loading dialog is never opened, so
        // nothing is left waiting for a dismiss.
        if (ActivityUtil.isNetWorkAvailable(getActivity())) {
            loadingDialog.show();
            // VollyUtil is constructed with mHandler before the static VollyGet call. The 0 passed
            // here matches the only case that mHandler handles.
            new VollyUtil(mHandler);
            VollyUtil.VollyGet(url, getActivity(), 0);
        } else {
            WinToast.toast(getActivity(), R.string.network_error_info);
        }
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 matches the what value given to VollyGet; messages with any other what
                // value fall through the switch untouched.
                case 0:
                    String data = (String) msg.obj;
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    loadingDialog.dismiss();
                    Log.e("==========", "=====data=" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A "false" success is treated as failure, and the server's "msg" is
                        // toasted. Any other value is parsed as a result.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        } else {
                            JSONObject jsonData = jsonObject.getJSONObject("result");
                            my_nickName.setText(jsonData.getString("nickName"));
                            account = jsonData.getString("account");
                            my_account.setText(account);
                            my_orderCount.setText(jsonData.getString("orderCount"));
                            my_messageCount.setText(jsonData.getString("messageCount"));

                            // An empty or "null" face falls back to the bundled avatar and leaves
                            // the face field unchanged.
                            if (jsonData.getString("face").equals("") || jsonData.getString("face").equals("null")) {
                                my_face.setImageResource(R.mipmap.user_me_leftmenu_headerimg);
                            } else {
                                // Values starting with "http" are used as they are. Any other path
                                // has its first three characters dropped and is appended to
                                // JalletiaHttpUtil.HTTP_IMAGE_URL; for example, "../img/a.png"
                                // becomes HTTP_IMAGE_URL followed by "img/a.png".
                                if (jsonData.getString("face").substring(0, 4).equals("http")) {
                                    face = jsonData.getString("face");
                                } else {
                                    face = JalletiaHttpUtil.HTTP_IMAGE_URL + jsonData.getString("face").substring(3);
                                }
                                Log.e("===========", "=====face=" + face);
                                // Images are cached in memory and on disk, and decoded as RGB_565,
                                // which takes two bytes per pixel instead of the four of ARGB_8888
                                // but drops transparency.
                                DisplayImageOptions options = new DisplayImageOptions.Builder().
                                        cacheInMemory(true).
                                        cacheOnDisk(true).
                                        bitmapConfig(Bitmap.Config.RGB_565).
                                        build();
                                // loadImage only fetches the bitmap; the listener puts it into
                                // my_face once loading completes.
                                ImageLoader.getInstance().loadImage(face, options, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        my_face.setImageBitmap(loadedImage);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or an unparsable reply lands here and shows a generic
                        // data-error toast; header fields not yet set keep what they showed
                        // before.
                        e.printStackTrace();
                        WinToast.toast(getActivity(), R.string.data_error_info);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // Refetches each time the fragment resumes, so the counts update after returning from any
        // screen launched by the menu rows.
        super.onResume();
        getData();
    }
}
