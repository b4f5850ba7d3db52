package com.jalletia.merchant;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.LoginActivity;
import com.jalletia.merchant.utils.JalletiaHttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import merchantserver.MerchantServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected MerchantServer server;

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.start(0);
        JalletiaHttpUtil.HTTP_URL = "http://127.0.0.1:" + server.port() + "/";
        JalletiaHttpUtil.HTTP_IMAGE_URL = JalletiaHttpUtil.HTTP_URL;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: answers arrive from Volley's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step with the backend unreachable, so the requests it sends fail. */
    protected static void unreachable(Runnable step) {
        String url = JalletiaHttpUtil.HTTP_URL;
        JalletiaHttpUtil.HTTP_URL = "http://127.0.0.1:1/";
        step.run();
        JalletiaHttpUtil.HTTP_URL = url;
    }

    /** Waits for the next toast and returns its text. */
    protected static String toast() {
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts another one, then builds and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Scrolls to the end it pulls from and drags past it: the page request goes out (its loading dialog shows);
     * then waits for the answer and the end of the refresh.
     */
    protected static void pull(View view, boolean down) {
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) view;
        scroll.getRefreshableView().scrollTo(0, down ? 0 : Integer.MAX_VALUE);
        int[] ys = down ? new int[]{100, 160, 300, 300} : new int[]{300, 240, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
        View label = scroll.getChildAt(down ? 0 : 2);
        assertEquals(View.VISIBLE, label.getVisibility());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing() && label.getVisibility() == View.GONE);
    }

    /** Logs the merchant in through the login screen and returns the home screen it opens. */
    protected static HomeActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_user, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_theLogin);
        HomeActivity home = next(login, HomeActivity.class);
        assertNotNull(home);
        return home;
    }
}
