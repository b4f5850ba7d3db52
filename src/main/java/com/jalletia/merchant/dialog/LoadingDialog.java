/*
 * Shows the loading layout in a dialog that outside taps cannot close, and skips showing once its
 * activity is finishing.
 */
package com.jalletia.merchant.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.jalletia.merchant.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    /**
     * Kept only so show() can check for a finishing Activity.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        //页面已关闭时不再显示
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }
}
