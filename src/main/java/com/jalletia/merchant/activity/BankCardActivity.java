/*
 * Shows a single button that opens the bank card binding screen and then finishes itself.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalletia.merchant.R;

/**
 * 银行卡界面
 */
public class BankCardActivity extends BaseActivity {
    private Button bank_card_bt; //跳转到银行卡设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.bank_card);
        initView();
    }

    private void initView(){
        bank_card_bt = (Button)findViewById(R.id.bank_card_bt);
        bank_card_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardActivity.this.startActivity(new Intent(BankCardActivity.this,BankCARDSActivity.class));
                // Finishing here removes this screen from the back stack, so pressing back on the
                // binding screen skips it.
                BankCardActivity.this.finish();
            }
        });
    }
}
