/*
 * Account balance screen that shows the amount passed in the launching intent. Three rows open
 * income details, bank cards and withdrawal.
 */
package com.jalletia.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The three rows share this activity as their click listener and are told apart by view id in
     * onClick.
     */
    private RelativeLayout balance_income_details,balance_bank_card,balance_withdrawal;
    private TextView account_balance_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title,R.string.account_balance);
        initView();
    }

    private void initView() {
        balance_income_details =(RelativeLayout)findViewById(R.id.balance_income_details);
        balance_income_details.setOnClickListener(this);
        balance_bank_card=(RelativeLayout)findViewById(R.id.balance_bank_card);
        balance_bank_card.setOnClickListener(this);
        balance_withdrawal=(RelativeLayout)findViewById(R.id.balance_withdrawal);
        balance_withdrawal.setOnClickListener(this);
        // The balance is shown exactly as the caller formatted it in the account extra; no parsing
        // or formatting is done here.
        String account=getIntent().getStringExtra("account");
        account_balance_num=(TextView)findViewById(R.id.account_balance_num);
        account_balance_num.setText(account);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen with a plain Intent and no extras. This screen stays on the
        // back stack, so returning to it shows the balance first passed in, without refreshing.
        switch (v.getId()){
            case R.id.balance_income_details:
                startActivity(new Intent(this,IncomeDetailsActivity.class));
                break;
            case R.id.balance_bank_card:
                startActivity(new Intent(this,BankCARDSActivity.class));
                break;
            case R.id.balance_withdrawal:
                startActivity(new Intent(this,WithdrawalActivity.class));
                break;
        }
    }
}
