/*
 * Registers every subclass instance with JalletiaApp from onCreate to onDestroy, and gives it a
 * loading dialog plus helpers for wiring a back button and setting a title. show and dismiss work
 * only after onCreate has run, since the dialog is created there.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalletia.merchant.JalletiaApp;
import com.jalletia.merchant.dialog.LoadingDialog;

/**
 * 所有Activity的基类：返回键、标题和加载框
 */
public class BaseActivity extends FragmentActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JalletiaApp.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        JalletiaApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    //点击返回关闭当前页面
    protected void btnBack(int id) {
        // id must exist in the content view, so subclasses call this after setContentView.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void topTitle(int id, int stringId) {
        ((TextView) findViewById(id)).setText(stringId);
    }

    public void show() {
        loadingDialog.show();
    }

    public void dismiss() {
        loadingDialog.dismiss();
    }
}
