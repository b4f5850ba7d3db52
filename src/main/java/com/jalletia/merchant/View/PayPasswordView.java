/*
 * Wraps an inflated password-entry layout that has cancel and confirm buttons, and forwards the
 * result to an OnPayListener. Callers obtain it through getInstance and place getView in a
 * container of their own. Nothing here closes that container, so the listener decides what happens
 * after either button.
 */
package com.jalletia.merchant.View;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;

/**
 * 支付密码输入框: 确定时把密码交给监听器, 取消时通知取消.
 */
public class PayPasswordView implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private EditText mEtPassword;
    private OnPayListener mListener;

    private PayPasswordView(Context context, OnPayListener listener) {
        mContext = context;
        mListener = listener;
        // Inflated without a parent, so the XML root's layout params apply only once the caller
        // adds the view somewhere.
        mView = LayoutInflater.from(context).inflate(R.layout.view_pay_password, null);
        mEtPassword = (EditText) mView.findViewById(R.id.pay_password_edit);
        mView.findViewById(R.id.pay_password_cancel).setOnClickListener(this);
        mView.findViewById(R.id.pay_password_sure).setOnClickListener(this);
    }

    public static PayPasswordView getInstance(Context context, OnPayListener listener) {
        return new PayPasswordView(context, listener);
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_password_cancel:
                mListener.onCancelPay();
                break;
            case R.id.pay_password_sure:
                String password = mEtPassword.getText().toString();
                // An empty field shows a toast and the listener is not called, so onSurePay only
                // receives a non-empty string.
                if (TextUtils.isEmpty(password)) {
                    WinToast.toast(mContext, "请输入支付密码");
                } else {
                    mListener.onSurePay(password);
                }
                break;
        }
    }

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }
}
