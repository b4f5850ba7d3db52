/*
 * Exercises the settings screens reached from the home screen: changing the login password, and
 * changing the phone number with an SMS code and its resend countdown. It also covers setting or
 * changing the payment password, and the phone number check. Each flow logs in afresh and goes
 * through SetUpActivity via open. It then types into fields, compares the single toast each action
 * raises through toastOf, and checks the stored user on the server. Verification codes are read
 * from the server store by phone number.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.jalletia.merchant.activity.ChangePasswordActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.LoginActivity;
import com.jalletia.merchant.activity.ModifyPaymentPasswordActivity;
import com.jalletia.merchant.activity.ReplacePhoneActivity;
import com.jalletia.merchant.activity.SetPaymentPasswordActivity;
import com.jalletia.merchant.activity.SetUpActivity;
import com.jalletia.merchant.utils.CheckPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppCase {

    @Test
    public void settingsOpenEachScreenAndPaymentByServer() {
        SetUpActivity setUp = settings();
        click(setUp, R.id.set_up_change_password);
        next(setUp, ChangePasswordActivity.class);
        click(setUp, R.id.set_up_changephone);
        next(setUp, ReplacePhoneActivity.class);
        click(setUp, R.id.my_payment_password);
        next(setUp, ModifyPaymentPasswordActivity.class);
        // With no payment password stored, the same row opens the set screen instead of the modify
        // screen, decided from server data at click time.
        server.store.user("1").payPassword = null;
        click(setUp, R.id.my_payment_password);
        next(setUp, SetPaymentPasswordActivity.class);
    }

    @Test
    public void changeLoginPassword() {
        ChangePasswordActivity change = open(R.id.set_up_change_password, ChangePasswordActivity.class);
        type(change, R.id.change_pw_old, "123456");
        type(change, R.id.change_pw_new, "abc111");
        type(change, R.id.change_pw_two, "abc222");
        // A mismatch between the two new-password fields is reported first. A wrong old password
        // then gets the server's error and leaves the screen open.
        assertEquals("两次输入密码不一致，请重新输入!", toastOf(() -> click(change, R.id.change_pw_submit)));
        type(change, R.id.change_pw_old, "000000");
        type(change, R.id.change_pw_two, "abc111");
        assertEquals("原密码错误", toastOf(() -> click(change, R.id.change_pw_submit)));
        assertFalse(change.isFinishing());
        type(change, R.id.change_pw_old, "123456");
        assertEquals("修改成功!", toastOf(() -> click(change, R.id.change_pw_submit)));
        assertTrue(change.isFinishing());
        assertEquals("abc111", server.store.user("1").password);
        // Logging in with the new password must reach the home screen.
        assertNotNull(logIn("13800000001", "abc111"));
    }

    @Test
    public void replacePhoneWithCodeAndCountdown() {
        ReplacePhoneActivity replace = open(R.id.set_up_changephone, ReplacePhoneActivity.class);
        // Validation runs as the number is typed. 12345678901 fails the format check, and a number
        // already taken gets the in-use toast.
        assertEquals("该号码不是手机号，请重新输入!", toastOf(() -> type(replace, R.id.phone, "12345678901")));
        assertEquals("该手机号已被使用", toastOf(() -> type(replace, R.id.phone, "13800000002")));
        type(replace, R.id.phone, "13912345678");
        assertEquals("消息已发送！请注意查收", toastOf(() -> click(replace, R.id.toCode)));
        String code = server.store.codes.get("13912345678");
        TextView toCode = replace.findViewById(R.id.toCode);
        assertNotNull(code);
        // 60 s: 60 twice, then the whole seconds left +1 (this clock ticks on whole seconds)
        assertEquals("60可重新发送", toCode.getText().toString());
        assertFalse(toCode.isClickable());
        String[] shown = {"60", "51", "39", "38", "37", "2"};
        // Cumulative times are 1, 10, 22, 23, 24 and 59 s. At 10 s the label shows 60 - 10 + 1 =
        // 51, and at 59 s it shows 2.
        int[] after = {1, 9, 12, 1, 1, 35};
        for (int i = 0; i < after.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(after[i]));
            assertEquals(shown[i] + "可重新发送", toCode.getText().toString());
        }
        // At 60 s the countdown ends, the label resets and the view becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取", toCode.getText().toString());
        assertTrue(toCode.isClickable());

        type(replace, R.id.password, "123456");
        type(replace, R.id.code, "12345");
        // A wrong code is rejected without changing the stored phone.
        assertEquals("验证码错误", toastOf(() -> click(replace, R.id.replace_phone_qr)));
        type(replace, R.id.code, code);
        assertEquals("修改成功!", toastOf(() -> click(replace, R.id.replace_phone_qr)));
        // A successful change sends the user back to the login screen.
        next(replace, LoginActivity.class);
        assertEquals("13912345678", server.store.user("1").phone);
    }

    @Test
    public void setPaymentPassword() {
        server.store.user("1").payPassword = null;
        SetPaymentPasswordActivity set = open(R.id.my_payment_password, SetPaymentPasswordActivity.class);
        type(set, R.id.ed_password, "111111");
        type(set, R.id.ed_two_password, "222222");
        assertEquals("两次输入密码不一致，请重新输入!", toastOf(() -> click(set, R.id.btn_ok)));
        type(set, R.id.ed_two_password, "111111");
        assertEquals("设置支付密码成功...", toastOf(() -> click(set, R.id.btn_ok)));
        assertTrue(set.isFinishing());
        assertEquals("111111", server.store.user("1").payPassword);
    }

    @Test
    public void modifyPaymentPasswordWithCode() {
        ModifyPaymentPasswordActivity modify = open(R.id.my_payment_password, ModifyPaymentPasswordActivity.class);
        assertEquals("消息已发送！请注意查收", toastOf(() -> click(modify, R.id.tv_verification_code)));
        String code = server.store.codes.get("13800000001");
        assertNotNull(code);
        assertEquals("60可重新发送", ((TextView) modify.findViewById(R.id.tv_verification_code)).getText().toString());
        type(modify, R.id.ed_verification_code, "12345");
        type(modify, R.id.ed_password, "654321");
        type(modify, R.id.ed_two_password, "654321");
        assertEquals("验证码错误", toastOf(() -> click(modify, R.id.btn_ok)));
        // The wrong code leaves the stored payment password untouched.
        assertEquals("123456", server.store.user("1").payPassword);
        type(modify, R.id.ed_verification_code, code);
        assertEquals("修改支付密码成功...", toastOf(() -> click(modify, R.id.btn_ok)));
        assertTrue(modify.isFinishing());
        assertEquals("654321", server.store.user("1").payPassword);
    }

    @Test
    public void checkPhoneTakesMainlandMobilesOnly() {
        CheckPhone check = new CheckPhone();
        // Eleven digits starting 13 or 19 pass. Twelve digits, a 12 prefix and a non-digit
        // character all fail.
        assertTrue(check.checkPhone("13912345678"));
        assertTrue(check.checkPhone("19912345678"));
        assertFalse(check.checkPhone("139123456789"));
        assertFalse(check.checkPhone("12912345678"));
        assertFalse(check.checkPhone("1391234567a"));
    }

    private static SetUpActivity settings() {
        HomeActivity home = login();
        click(home, R.id.my_set_up_the);
        return next(home, SetUpActivity.class);
    }

    /**
     * Each call logs in again and opens the row's screen from a fresh settings screen.
     */
    private static <T extends Activity> T open(int row, Class<T> type) {
        SetUpActivity setUp = settings();
        click(setUp, row);
        return next(setUp, type);
    }

    /** Runs the action, waits for its toast and checks that it was the only one. */
    private static String toastOf(Runnable action) {
        // Resetting first keeps earlier toasts out of the count.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Idling after the first toast lets any further queued toast appear, so the count check
        // catches a second one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static HomeActivity logIn(String phone, String password) {
        // A separate LoginActivity is built so a login with given credentials can be tried after
        // they change.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_user, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_theLogin);
        return next(login, HomeActivity.class);
    }
}
