/*
 * Drives the login, registration and password-reset screens under Robolectric against the
 * in-process server AppCase starts, then checks toasts, started screens, saved preferences and the
 * server's store. Steps that send a request read their toast through toast(), which waits for the
 * answer. Input refused on the device is checked by reading the latest toast directly, with no
 * wait. newLogin, logIn and shown build a fresh login screen, fill and submit it, and read a
 * field's text.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.content.SharedPreferences;

import com.jalletia.merchant.activity.ForgotPasswordActivity;
import com.jalletia.merchant.activity.ForgotPasswordTwoActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.LoginActivity;
import com.jalletia.merchant.activity.RegisteredActivity;
import com.jalletia.merchant.utils.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import merchantserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppCase {

    @Test
    public void logInSavesTheAccountAndOpensHome() {
        LoginActivity login = newLogin();
        // A fresh screen shows no user name, so the one shown on the second login screen below
        // must come from what this login saved.
        assertEquals("", shown(login, R.id.login_user));
        logIn(login, "13800000001", "123456");
        assertEquals("登录成功", toast());
        next(login, HomeActivity.class);
        assertTrue(login.isFinishing());

        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences();
        // The saved access token maps to user "1" in the server's token table, so preferences hold
        // the token the server issued.
        assertEquals("1", server.store.tokens.get(prefs.getString("access_token", "")));
        assertEquals("1", prefs.getString("USERID", ""));
        assertEquals("1", prefs.getString("STOREID", ""));
        assertEquals("车行老板", prefs.getString("USER_NICKNAME", ""));
        assertEquals("13800000001", prefs.getString(LoginActivity.INTENT_USERNAME, ""));
        assertFalse(prefs.contains(LoginActivity.INTENT_PASSWORD));

        LoginActivity again = newLogin();
        assertEquals("13800000001", shown(again, R.id.login_user));
        assertEquals("", shown(again, R.id.login_password));
    }

    @Test
    public void logInRefusesEmptyWrongAndNonMerchantAccounts() {
        LoginActivity login = newLogin();
        // Cleared so the check below sees only a toast raised by the click itself; an empty
        // password is refused before any request.
        ShadowToast.reset();
        logIn(login, "13800000001", "");
        assertEquals(login.getString(R.string.login_erro_is_null), ShadowToast.getTextOfLatestToast());

        logIn(login, "13800000001", "654321");
        assertEquals("用户名或密码错误", toast());

        // With the server unreachable the request fails without a body, so the generic text from
        // VollyUtil's fallback JSON is shown; the loading dialog must be closed afterwards.
        unreachable(() -> {
            logIn(login, "13800000001", "123456");
            assertEquals("网络请求失败", toast());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The password is right but the account is not a merchant's, so login is refused: ISLOGIN
        // becomes "false", no screen starts and the login screen stays open.
        logIn(login, "13800000002", "123456");
        assertEquals("你不是商户", toast());
        assertEquals("false", AppContext.getInstance().getSharedPreferences().getString("ISLOGIN", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerAnAccountThatLogsIn() {
        LoginActivity login = newLogin();
        click(login, R.id.login_registered);
        RegisteredActivity reg = next(login, RegisteredActivity.class);
        String phone = "13912345678";
        type(reg, R.id.registered_phone, phone);
        click(reg, R.id.registered_get_code);
        assertEquals("消息已发送！请注意查收", toast());
        assertFalse(reg.findViewById(R.id.registered_get_code).isClickable());
        // Read from what the server recorded for this phone, as the user would read it from the
        // message sent.
        String code = server.store.codes.get(phone);

        type(reg, R.id.registered_code, code);
        type(reg, R.id.registered_nickname, "新车行");
        type(reg, R.id.registered_password, "abc123");
        type(reg, R.id.registered_two_password, "abc124");
        ShadowToast.reset();
        click(reg, R.id.registered_submit);
        // Mismatched passwords are caught on the device: the toast is there at once and no user is
        // created.
        assertEquals("两次输入密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.userByPhone(phone));

        type(reg, R.id.registered_two_password, "abc123");
        click(reg, R.id.registered_submit);
        assertEquals("注册成功!", toast());
        assertTrue(reg.isFinishing());
        Store.User user = server.store.userByPhone(phone);
        assertEquals("新车行", user.nickName);
        assertEquals("abc123", user.password);
        assertTrue(user.merchant);
        // The code is spent on success and removed from the server's store.
        assertFalse(server.store.codes.containsKey(phone));

        // The first login screen is still open and logs the new account in; its server-side ids
        // become the saved USERID and STOREID.
        logIn(login, phone, "abc123");
        next(login, HomeActivity.class);
        assertEquals(user.id, AppContext.getInstance().getSharedPreferences().getString("USERID", ""));
        assertEquals(user.storeId, AppContext.getInstance().getSharedPreferences().getString("STOREID", ""));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = newLogin();
        click(login, R.id.login_forgot);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_pw_phone, "13800000001");
        click(forgot, R.id.forgot_pw_next);
        assertEquals("消息已发送！请注意查收", toast());
        ForgotPasswordTwoActivity two = next(forgot, ForgotPasswordTwoActivity.class);
        assertTrue(forgot.isFinishing());
        assertEquals("13800000001", shown(two, R.id.forgot_pwTwo_phone));
        String code = server.store.codes.get("13800000001");

        // A leading extra digit makes the code differ from the real one whatever it is, so the
        // password must stay unchanged.
        type(two, R.id.forgot_pwTwo_code, "9" + code);
        type(two, R.id.forgot_pwTwo_newpsw, "654321");
        click(two, R.id.forgot_pwTwo_submit);
        assertEquals("验证码错误", toast());
        assertFalse(two.isFinishing());
        assertEquals("123456", server.store.user("1").password);

        type(two, R.id.forgot_pwTwo_code, code);
        click(two, R.id.forgot_pwTwo_submit);
        assertEquals("密码修改成功!", toast());
        assertTrue(two.isFinishing());
        assertEquals("654321", server.store.user("1").password);

        logIn(login, "13800000001", "654321");
        next(login, HomeActivity.class);
    }

    private static LoginActivity newLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.login_user, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_theLogin);
    }

    private static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
