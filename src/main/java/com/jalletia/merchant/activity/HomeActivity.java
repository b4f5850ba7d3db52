/*
 * Main screen that swaps one of three fragments into main_content according to the checked radio
 * button, and turns the back key into a press-twice-to-exit gesture. The int extra log picks the
 * first fragment: 0 shows the order list with its button checked, and any other value, including a
 * missing extra (default 1), shows the MyFragment page.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalletia.merchant.JalletiaApp;
import com.jalletia.merchant.R;
import com.jalletia.merchant.fragment.MyFragment;
import com.jalletia.merchant.fragment.TheOrderFragment;
import com.jalletia.merchant.fragment.VehicleFragment;
import com.jalletia.merchant.utils.AppContext;

public class HomeActivity extends BaseActivity {
    //首页的RadioGroup
    private RadioGroup home_radio;
    //首页的当前订单的fragment
    private TheOrderFragment theOrderFragment;
    //首页的我的fragment
    private MyFragment myFragment;
    //首页运输工具的fragment
    private VehicleFragment vehicleFragment;
    //首页的当前订单的RadioButton
    private RadioButton home_the_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //跳转过之后拿到存在配置里面的TOKEN
        String token = AppContext.getInstance().getSharedPreferences().getString("access_token", "");
        Log.i("",""+token);
        int fragmentType = getIntent().getIntExtra("log",1);
        if (fragmentType==0){
            home_the_order= (RadioButton) findViewById(R.id.home_the_order);
            // This runs before setTheControls attaches the listener, so the order fragment is
            // added here.
            home_the_order.setChecked(true);
            theOrderFragment = new TheOrderFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, theOrderFragment).commit();
        }else{
            myFragment = new MyFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, myFragment).commit();
        }
        initView();
    }

    /**
     *
    加载布局
     */
    private void initView() {
        //首页的RadioGroup
        home_radio = (RadioGroup) findViewById(R.id.home_radio);
        setTheControls();
    }

    private void setTheControls() {
        //首页RadioGroup的选中改变的监听器
        home_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The order and vehicle cases build a fresh fragment on each selection, while the
                // my case reuses the instance from onCreate when there is one.
                switch(checkedId){
                    case R.id.home_the_order://首页的当前订单RadioButton的值为选中状态时
                        theOrderFragment = new TheOrderFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, theOrderFragment).commit();
                        break;
                    case R.id.home_vehicle://首页运输工具的RadioButton的值为选中状态时
                        vehicleFragment = new VehicleFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, vehicleFragment).commit();
                        break;
                    case R.id.home_my://首页我的RadioButton的值为选中状态时
                        // Non-null when the activity opened with a log value other than 0, so that
                        // instance is shown again instead of a new one.
                        if (myFragment == null) {
                            myFragment = new MyFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, myFragment).commit();
                        break;
                }
            }
        });
    }
    private long mExitTime ;//定义一个退出时间
    //监听主页的后退键以来控制提示时间来控制关闭所有的activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the prompt. Example: a press
            // at 10000 ms stores 10000; a second press at 11500 ms differs by 1500, not over 2000,
            // and exits, while one at 12500 ms would prompt again and restart the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                JalletiaApp.getInstance().exit();
            }
            // Returning true consumes the back key, so the activity is not finished by the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
