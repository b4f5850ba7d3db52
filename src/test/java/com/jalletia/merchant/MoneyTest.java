/*
 * Exercises the balance, bank-card and withdrawal screens after a real login against the server's
 * store, and the card-number check and formatting on their own. Screens filled by a request are
 * awaited before use. balance() waits for the home screen to show the balance before opening it,
 * and loaded() waits for the card screen to fill in from the server. payDialog() waits for the
 * pay-password dialog a withdrawal click brings up.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalletia.merchant.View.WheelView.WheelView;
import com.jalletia.merchant.activity.AccountBalanceActivity;
import com.jalletia.merchant.activity.BankCARDSActivity;
import com.jalletia.merchant.activity.BankCardActivity;
import com.jalletia.merchant.activity.SetPaymentPasswordActivity;
import com.jalletia.merchant.activity.WithdrawalActivity;
import com.jalletia.merchant.activity.WithdrawalSuccessActivity;
import com.jalletia.merchant.dialog.DialogWidget;
import com.jalletia.merchant.utils.CheckBankCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import merchantserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppCase {

    @Test
    public void bindsAndChangesTheBankCard() {
        AccountBalanceActivity balance = balance();
        click(balance, R.id.balance_bank_card);
        BankCARDSActivity cards = loaded(next(balance, BankCARDSActivity.class));
        assertEquals("中国工商银行", text(cards, R.id.tv_bank));
        // The stored number is shown in groups of four digits separated by spaces.
        assertEquals("6222 0202 0011 2233 446", text(cards, R.id.ed_bank_card_number));
        assertEquals("王老板", text(cards, R.id.ed_cardholder_name));
        assertEquals("修改绑定", text(cards, R.id.bank_cards_bt));

        // One digit off the bound number fails the card check on the device, so the toast is there
        // with no request.
        type(cards, R.id.ed_bank_card_number, "6222020200112233447");
        click(cards, R.id.bank_cards_bt);
        assertEquals("输入的卡号不正确，请重新输入!", ShadowToast.getTextOfLatestToast());

        // This number passes the check; it reaches the server without the display spaces, with
        // bank code "2" for the bank already selected.
        type(cards, R.id.ed_bank_card_number, "4111111111111111");
        type(cards, R.id.ed_address, "杭州西湖支行");
        click(cards, R.id.bank_cards_bt);
        assertEquals("绑定成功!", toast());
        assertTrue(cards.isFinishing());
        Store.User boss = server.store.user("1");
        assertEquals("2", boss.bankName);
        assertEquals("4111111111111111", boss.bankCardNumber);
        assertEquals("杭州西湖支行", boss.bankAddress);

        BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        click(card, R.id.bank_card_bt);
        cards = loaded(next(card, BankCARDSActivity.class));
        assertEquals("4111 1111 1111 1111", text(cards, R.id.ed_bank_card_number));
        // Wheel position 4 is saved as bank code "5", not as the position itself, and the
        // cardholder name loaded earlier is sent back unchanged.
        click(cards, R.id.ll_choice_bank);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) p.getContentView().findViewById(R.id.wv_option1)).setCurrentItem(4);
        p.getContentView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("中国农业银行", text(cards, R.id.tv_bank));
        click(cards, R.id.bank_cards_bt);
        assertEquals("绑定成功!", toast());
        assertEquals("5", boss.bankName);
        assertEquals("王老板", boss.bankCardUserName);
    }

    @Test
    public void withdrawsWithThePayPassword() {
        AccountBalanceActivity balance = balance();
        assertEquals("1000.00", text(balance, R.id.account_balance_num));
        click(balance, R.id.balance_withdrawal);
        WithdrawalActivity w = next(balance, WithdrawalActivity.class);
        type(w, R.id.ed_price, "200.50");

        // With no pay password on the server the withdrawal click opens the screen for setting one
        // instead of the pay dialog; the password is restored for the rest of the test.
        Store.User boss = server.store.user("1");
        boss.payPassword = null;
        click(w, R.id.immediate_withdrawal_bt);
        next(w, SetPaymentPasswordActivity.class);
        boss.payPassword = "123456";

        // Cancelling is handled on the device, so its toast is there at once.
        payDialog(w).findViewById(R.id.pay_password_cancel).performClick();
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());

        Dialog d = payDialog(w);
        ((EditText) d.findViewById(R.id.pay_password_edit)).setText("654321");
        d.findViewById(R.id.pay_password_sure).performClick();
        // A wrong password is refused by the server, and the dialog is closed after the answer.
        assertEquals("支付密码错误", toast());
        assertFalse(d.isShowing());

        d = payDialog(w);
        ((EditText) d.findViewById(R.id.pay_password_edit)).setText("123456");
        d.findViewById(R.id.pay_password_sure).performClick();
        assertEquals("申请成功!", toast());
        assertTrue(w.isFinishing());
        WithdrawalSuccessActivity ok = next(w, WithdrawalSuccessActivity.class);
        click(ok, R.id.withdrawal_success_ok);
        assertTrue(ok.isFinishing());
        // 1000.00 − 200.50 = 799.50; the withdrawal is also logged as an income record of type "3"
        // with a negative amount, bringing the store to 31 records.
        assertEquals("799.50", boss.balance.toPlainString());
        Store.Income last = server.store.incomes.get(server.store.incomes.size() - 1);
        assertEquals("3", last.type);
        assertEquals("-200.50", last.amount);
        assertEquals(31, server.store.incomes.size());
    }

    @Test
    public void luhnCheckAndCardNumberGroupedByFours() {
        CheckBankCard check = new CheckBankCard();
        // The valid number passes; changing one digit breaks the Luhn sum; a letter is refused.
        assertTrue(check.checkBankCard("6222020200112233446"));
        assertFalse(check.checkBankCard("6222020200112243446"));
        assertFalse(check.checkBankCard("62220202001122334a6"));
        // 79927398713 sums to 70 under Luhn, a multiple of ten, yet is refused, so checkBankCard
        // rests on more than that sum.
        assertFalse(check.checkBankCard("79927398713"));

        login();
        // Waiting for the loaded card keeps the server's number from arriving later and
        // overwriting the digits typed below.
        BankCARDSActivity cards = loaded(Robolectric.buildActivity(BankCARDSActivity.class).setup().get());
        EditText number = cards.findViewById(R.id.ed_bank_card_number);
        number.setText("");
        String typed = "1234567890123";
        String[] seen = new String[typed.length()];
        // Each appended digit runs the formatter, which puts a space before the 5th, 9th and 13th
        // digit, so 13 digits become 16 characters with the cursor after the last.
        for (int i = 0; i < typed.length(); i++) {
            number.append(typed.substring(i, i + 1));
            seen[i] = number.getText().toString();
        }
        assertEquals("1234", seen[3]);
        assertEquals("1234 5", seen[4]);
        assertEquals("1234 5678 9", seen[8]);
        assertEquals("1234 5678 9012 3", seen[12]);
        assertEquals(16, number.getSelectionEnd());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private AccountBalanceActivity balance() {
        Activity home = login();
        // The balance row hands the shown balance to the next screen, so wait until the home
        // screen has loaded it.
        waitFor(() -> text(home, R.id.my_account).equals("1000.00"));
        click(home, R.id.my_the_balance_of);
        return next(home, AccountBalanceActivity.class);
    }

    private static BankCARDSActivity loaded(BankCARDSActivity cards) {
        waitFor(() -> text(cards, R.id.bank_cards_bt).equals("修改绑定"));
        return cards;
    }

    private static Dialog payDialog(WithdrawalActivity w) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(w, R.id.immediate_withdrawal_bt);
        // A loading dialog shows too, so wait for a DialogWidget that differs from the dialog
        // before the click, which also skips a pay dialog left from an earlier call.
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof DialogWidget);
        return ShadowDialog.getLatestDialog();
    }
}
