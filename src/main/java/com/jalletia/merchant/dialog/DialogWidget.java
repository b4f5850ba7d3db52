/*
 * Wraps a view the caller built in a styled dialog that is pinned to the bottom of the screen at
 * full width.
 */
package com.jalletia.merchant.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalletia.merchant.R;

/**
 * 从底部弹出、占满宽度的对话框
 */
public class DialogWidget extends Dialog {

    public DialogWidget(Activity activity, View view) {
        super(activity, R.style.dialog);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width fills the screen, and height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
