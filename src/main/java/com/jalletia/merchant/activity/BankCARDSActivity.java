/*
 * Shows and edits the user's bank card binding: bank, branch address, card number and holder name.
 * On start initData sends a GET for the user profile (code 1); mHandler fills the fields from it
 * and sets the button label to bind or change. A bank chosen in the popup wheel, or the stored
 * value from the profile, sets bankId, which the bind button later sends. The bind button checks
 * the fields in order and posts them with code 0; mHandler closes the screen on success. MyWatcher
 * regroups the card number into blocks of four while keeping the cursor in place.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.View.WheelView.OptionsPopupWindow;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.info.UserDetail;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.AppContext;
import com.jalletia.merchant.utils.CheckBankCard;
import com.jalletia.merchant.utils.FastJsonUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡绑定界面
 */
public class BankCARDSActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLlChoiceBank; //选择银行
    private Button mBankCards; //绑定按钮
    private TextView mTvBank;     //银行选择
    private EditText mEdBankCardNumber; //卡号
    private EditText mEdCardholderName; //持卡人
    private OptionsPopupWindow opWindowOrganization;
    private ArrayList<String> mList; // 银行列表数据
    private VollyUtil vollyUtil; //请求框架
    private EditText mEdAddress; //地址
    /**
     * Holds 0 until a bank is picked in the popup or read from the profile; both paths write it,
     * and the last write is what gets sent.
     */
    private int bankId; //银行ID

    /**
     * The order of this array fixes the ids: entry i is sent as id i + 1, so reordering or
     * inserting names changes which bank a stored id means.
     */
    private String[] bankNames = {"中国人民银行", "中国工商银行", "中国建设银行", "中国银行", "中国农业银行", "中国交通银行", "中国招商银行", "中国邮政储蓄银行", "中信银行", "光大银行", "民生银行"};
    private String url = "/api/Users/BindBandCar"; //绑定银行接口
    private String userUrl = "/api/Users/GetUserInfo/"; // 获取用户信息的接口
    private UserDetail userDetail; //用户详细信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.the_binding_of_bank_cards);
        initView();      //控件初始化
        initData();      //数据初始化
        initListener();  //监听
    }

    private void initView() {
        mLlChoiceBank = (LinearLayout) findViewById(R.id.ll_choice_bank);
        mTvBank = (TextView) findViewById(R.id.tv_bank);
        mEdBankCardNumber = (EditText) findViewById(R.id.ed_bank_card_number);
        mEdCardholderName = (EditText) findViewById(R.id.ed_cardholder_name);
        mEdAddress = (EditText) findViewById(R.id.ed_address);
        MyWatcher myWatcher = new MyWatcher();
        mEdBankCardNumber.addTextChangedListener(myWatcher);
        mBankCards = (Button) findViewById(R.id.bank_cards_bt);
        mBankCards.setOnClickListener(this);
    }
    private void initData(){
        if (!ActivityUtil.isNetWorkAvailable(this)){
            WinToast.toast(this,R.string.network_error_info);
        } else {
            show();
            vollyUtil = new VollyUtil(mHandler);
            // The stored user id is appended to the profile path; request code 1 routes the reply
            // to mHandler's case 1.
            VollyUtil.VollyGet(userUrl + AppContext.getInstance().getSharedPreferences().getString("USERID", ""), this, 1);
        }
    }

    private void initListener() {
        mLlChoiceBank.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choice_bank:
                // The popup and its list are rebuilt from bankNames on every tap, so each opening
                // starts from a fresh copy.
                opWindowOrganization = new OptionsPopupWindow(BankCARDSActivity.this);
                mList = new ArrayList<>();
                for (int i = 0; i < bankNames.length; i++) {
                    mList.add(bankNames[i]);
                }
                //添加控件的数据
                opWindowOrganization.setPicker(mList);
                //PopupWindow弹出的位置
                opWindowOrganization.showAtLocation(mLlChoiceBank, Gravity.BOTTOM, 0, 0);
                //选择之后的回调
                opWindowOrganization.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        if (mList.size() != 0) {
                            // options1 is the zero-based row of the first wheel, so picking the
                            // third row gives options1 = 2 and bankId = 3; the other two wheel
                            // indices are ignored.
                            bankId = options1+1;
                            mTvBank.setText(mList.get(options1));
                        }
                    }
                });
                break;
            case R.id.bank_cards_bt: //绑定
                // Checks run in a fixed order (bank, address, card number, card format, holder
                // name), and only the first failing one is reported.
                if (TextUtils.isEmpty(mTvBank.getText().toString())) {
                    WinToast.toast(BankCARDSActivity.this, "请选择发户行!");
                } else if (TextUtils.isEmpty(mEdAddress.getText().toString())) {
                    WinToast.toast(BankCARDSActivity.this, "请输入开户行地址!");
                } else if (TextUtils.isEmpty(mEdBankCardNumber.getText().toString())) {
                    WinToast.toast(BankCARDSActivity.this, "请输入卡号!");
                } else {
                    CheckBankCard checkBankCard = new CheckBankCard();
                    // Spaces inserted by MyWatcher are removed before validation, so "6222 0212"
                    // is checked as "62220212".
                    if (!checkBankCard.checkBankCard(mEdBankCardNumber.getText().toString().replaceAll(" ", ""))) {
                        WinToast.toast(BankCARDSActivity.this, "输入的卡号不正确，请重新输入!");
                    } else if (TextUtils.isEmpty(mEdCardholderName.getText().toString())) {
                        WinToast.toast(BankCARDSActivity.this, "请输入持卡人姓名!");
                    } else {
                        show();
                        vollyUtil = new VollyUtil(mHandler);
                        Map<String, String> map = new HashMap<>();
                        // The bank id goes out as a decimal string under the key "bankName", e.g.
                        // bankId 3 becomes "3".
                        map.put("bankName", bankId + ""); //银行ID
                        map.put("bankAddress", mEdAddress.getText().toString()); //银行地址
                        // The card number is sent as the field shows it, so it includes
                        // MyWatcher's grouping spaces.
                        map.put("bankCardNumber", mEdBankCardNumber.getText().toString()); //银行卡号
                        map.put("bankCardUserName", mEdCardholderName.getText().toString()); //开户人姓名
                        VollyUtil.VollyPost(url, this, 0, map);
                    }
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                        // Unlike the feedback screen, "success" is read here as a JSON boolean.
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(BankCARDSActivity.this,"绑定成功!");
                            BankCARDSActivity.this.finish();
                        } else {
                            WinToast.toast(BankCARDSActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismiss runs after the try/catch, so the indicator closes whether or not
                    // parsing succeeded.
                    dismiss();
                    break;
                case 1: //  获取银行卡信息
                    String json1 = (String) msg.obj;
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = new JSONObject(json1);
                        if (jsonObject1.getBoolean("success")) {
                            userDetail = FastJsonUtil.getFastJson(json1, UserDetail.class);
                            // A stored bank value of "0" means no card is bound yet: the fields
                            // stay empty and the button offers a first binding.
                            if (userDetail.result.bankName.equals("0")) {
                                mBankCards.setText("立即绑定");
                            } else {
                                // A non-numeric value makes parseInt throw NumberFormatException,
                                // which the JSONException catch does not handle.
                                bankId = Integer.parseInt(userDetail.result.bankName);
                                // bankId keeps the stored 1-based id, so saving again without
                                // picking a bank sends the same bank; bankNames is indexed with
                                // bankId - 1, e.g. "3" shows bankNames[2]. The stored id must lie in
                                // 1..bankNames.length.
                                mTvBank.setText(bankNames[bankId - 1]);
                                mEdAddress.setText(userDetail.result.bankAddress);
                                // Setting the loaded number fires MyWatcher, which regroups it
                                // into blocks of four.
                                mEdBankCardNumber.setText(userDetail.result.bankCardNumber);
                                mEdCardholderName.setText(userDetail.result.bankCardUserName);
                                mBankCards.setText("修改绑定");
                            }
                        } else {
                            WinToast.toast(BankCARDSActivity.this, jsonObject1.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Reformats the card number field whenever it changes. beforeTextChanged records the old
     * length and counts its spaces; onTextChanged copies the new text into buffer and decides
     * whether to reformat; afterTextChanged does the regrouping and moves the cursor.
     */
    class MyWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        /**
         * Set by onTextChanged when a reformat is due. Because afterTextChanged calls setText, the
         * watcher runs again inside itself; on that inner pass onTextChanged sees the flag still
         * true, clears it and returns, so no second reformat happens.
         */
        boolean isChanged = false;
        int location = 0;// 记录光标的位置
        private StringBuffer buffer = new StringBuffer();
        /**
         * Number of spaces in the text before the edit, compared with the number of spaces after
         * regrouping to shift the cursor.
         */
        int konggeNumberB = 0;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Reformatting is skipped when the length did not change or the text is 3 characters
            // or fewer, since a block of four cannot be complete yet.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = mEdBankCardNumber.getSelectionEnd();
                int index = 0;
                // All spaces are stripped first, so the grouping below always starts from bare
                // digits, whatever the user typed or deleted.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // A space goes in wherever (index + 1) is a multiple of 5. For "123456789": a
                    // space is inserted at index 4, giving "1234 56789"; the loop then continues
                    // past it, and the next check at index 9 ends the loop because the length is
                    // now 10, so no trailing space is added.
                    if ((index + 1) % 5 == 0) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // The cursor moves right by the number of spaces gained, so typing the fifth digit
                // puts it after the new space; when spaces are lost, the cursor does not move.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                String str = buffer.toString();
                // The position is clamped to the text bounds before setSelection, which would
                // otherwise get an index outside the new text.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                mEdBankCardNumber.setText(str);
                Editable etable = mEdBankCardNumber.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }

    }
}
