/*
 * Drives the order screens against the test server, whose store the tests read and change
 * directly. It covers the current-orders tab on the home screen, the order details screen, the
 * scan-to-confirm camera flow and the order history screen. Each test logs in, opens a list,
 * clicks rows and buttons, then checks both the rendered text and the stored orders. The helpers
 * run in a fixed order. orders or history opens a list, and details clicks a row and waits for its
 * fields. capture takes the intent that the details screen started, and scan feeds that scanner a
 * synthetic camera frame.
 */
package com.jalletia.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalletia.merchant.View.MyListView;
import com.jalletia.merchant.activity.CaptureActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.OrderHistoryActivity;
import com.jalletia.merchant.activity.TheOrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;

import merchantserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppCase {

    @Test
    public void currentOrdersPageRefreshOpenAndEmpty() {
        HomeActivity home = login();
        MyListView list = orders(home);
        View row = row(list, 0);
        assertEquals("李二骑", text(row, R.id.tv_name));
        assertEquals("13800000002", text(row, R.id.tv_phone));
        assertEquals("公路车 1号", text(row, R.id.the_order_title));
        assertEquals("¥320.00元", text(row, R.id.the_order_d));
        assertEquals("待确认", text(row, R.id.the_order_state));
        assertEquals("进行中", text(row(list, 19), R.id.the_order_state));

        PullToRefreshScrollView scroll = home.findViewById(R.id.the_order_scroll);
        // With the server unreachable the pull fails with a toast. The retry below still reaches
        // 26 rows, so the failed pull does not skip a page.
        unreachable(() -> pull(scroll, false));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        pull(scroll, false);
        waitFor(() -> list.getAdapter().getCount() == 26);
        assertEquals("李七骑", text(row(list, 25), R.id.tv_name));
        pull(scroll, true);
        waitFor(() -> list.getAdapter().getCount() == 20);

        // Loading the second page first gives the check after comeBack meaning: returning from
        // details must reload the 20-row first page rather than keep 26.
        pull(scroll, false);
        row(list, 1).findViewById(R.id.the_order_item).performClick();
        assertEquals("2", next(home, TheOrderDetailsActivity.class).getIntent().getStringExtra("id"));
        comeBack(home);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("李二骑", text(row(list, 0), R.id.tv_name));
        // A reload on resume that fails leaves the list with no rows.
        unreachable(() -> comeBack(home));
        assertEquals(0, list.getCount());

        // With every status "0" and "1" order gone this list has nothing to show, so a refresh
        // must swap it for the empty-state image.
        server.store.orders.removeIf(o -> o.status.equals("0") || o.status.equals("1"));
        pull(scroll, true);
        waitFor(() -> home.findViewById(R.id.the_order_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void orderDetailsWaiveDepositAndDelete() {
        HomeActivity home = login();
        TheOrderDetailsActivity d = details(home, orders(home), 0);
        Store.Order order = server.store.orders.get(0);
        View v = d.getWindow().getDecorView();
        // The end time is empty for this pending order, and the amounts add up as 300 + 15 + 5 =
        // 320.
        assertEquals(Arrays.asList("公路车 1号", "24寸", "黑色", "李二骑", "13800000002", "普通会员", order.startTime,
                        order.planReturnDate, "", "300.00元", "15.00元", "5.00元", "320.00元"),
                Arrays.asList(text(v, R.id.order_details_productName), text(v, R.id.order_details_size),
                        text(v, R.id.order_details_color), text(v, R.id.order_details_trueName),
                        text(v, R.id.order_details_phone), text(v, R.id.order_details_gradeName),
                        text(v, R.id.order_details_startTime), text(v, R.id.order_details_planReturnDate),
                        text(v, R.id.order_details_endTime), text(v, R.id.order_details_deposit),
                        text(v, R.id.order_details_rentPrice), text(v, R.id.order_insurance),
                        text(v, R.id.order_details_amount)));
        // A pending order shows only the order_details_zc view of the three.
        buttons(d, View.VISIBLE, View.GONE, View.GONE);

        assertEquals("免押金", text(v, R.id.tv_myj));
        // Waiving sets isNoInsurance on the stored order and relabels the button. A second click
        // only shows the already-waived toast.
        click(d, R.id.tv_myj);
        assertEquals("免押金成功！", toast());
        waitFor(() -> text(v, R.id.tv_myj).equals("已免"));
        assertTrue(order.isNoInsurance);
        click(d, R.id.tv_myj);
        assertEquals("押金已免!", ShadowToast.getTextOfLatestToast());

        click(home, R.id.home_my);
        // The seed store holds 6 history orders.
        OrderHistoryActivity history = history(home);
        MyListView list = history.findViewById(R.id.order_history_mList);
        waitFor(() -> list.getAdapter().getCount() == 6);
        TheOrderDetailsActivity done = details(history, list, 0);
        // A finished order shows only order_details_sc.
        buttons(done, View.GONE, View.GONE, View.VISIBLE);
        click(done, R.id.order_details_sc);
        assertEquals("删除成功！", toast());
        assertTrue(done.isFinishing());
        assertFalse(server.store.orders.stream().anyMatch(o -> o.id.equals("27")));

        // the next one was removed elsewhere meanwhile
        TheOrderDetailsActivity gone = details(history, list, 1);
        // The screen has already loaded id 28, so this makes the delete fail on the server, and
        // the screen must stay open.
        server.store.orders.removeIf(o -> o.id.equals("28"));
        click(gone, R.id.order_details_sc);
        assertEquals("订单不存在", toast());
        assertFalse(gone.isFinishing());
    }

    @Test
    public void pickUpAndReturnByScanningTheBike() {
        // The camera info entry and the CAMERA grant let CaptureActivity open the shadow camera
        // whose preview callback scan drives.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = login();
        MyListView list = orders(home);
        TheOrderDetailsActivity d = details(home, list, 0);
        click(d, R.id.order_details_zc);
        CaptureActivity capture = capture(d, 0);
        // A device number that does not match the order keeps the scanner open for another try.
        assertEquals("扫描的车辆与订单不符", scan(capture, "JL0002"));
        assertFalse(capture.isFinishing());
        assertEquals("接车成功！", scan(capture, "JL0001"));
        assertTrue(capture.isFinishing());
        Store.Order order = server.store.orders.get(0);
        // Pick-up moves the order from status "0" to "1", and the return below moves it to "3".
        assertEquals("1", order.status);

        // The screen must be reopened because capture asserts that the previous details screen
        // finished when the scanner started.
        d = details(home, list, 0);
        buttons(d, View.GONE, View.VISIBLE, View.GONE);
        click(d, R.id.order_details_hc);
        capture = capture(d, 1);
        assertEquals("还车成功！", scan(capture, "JL0001"));
        assertTrue(capture.isFinishing());
        assertEquals("3", order.status);
    }

    @Test
    public void orderHistoryPages() throws Exception {
        // Copies only the public fields of the order at index 29 (a shallow copy), twenty times,
        // with ids 100 to 119.
        Store.Order done = server.store.orders.get(29);
        for (int i = 0; i < 20; i++) {
            Store.Order o = new Store.Order();
            for (Field f : Store.Order.class.getFields()) {
                f.set(o, f.get(done));
            }
            o.id = "" + (100 + i);
            server.store.orders.add(o);
        }
        // The 6 seed history orders plus the 20 copies make 26. The first page shows 20 and the
        // load-more pull adds the other 6, ending with id 119 at row 25.
        OrderHistoryActivity history = history(login());
        MyListView list = history.findViewById(R.id.order_history_mList);
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("取消", text(row(list, 0), R.id.the_order_state));
        assertEquals("李八骑", text(row(list, 0), R.id.tv_name));
        assertEquals("完成", text(row(list, 3), R.id.the_order_state));
        pull(history.findViewById(R.id.order_history_scroll), false);
        waitFor(() -> list.getAdapter().getCount() == 26);
        assertEquals("完成", text(row(list, 25), R.id.the_order_state));
        row(list, 25).findViewById(R.id.the_order_item).performClick();
        assertEquals("119", next(history, TheOrderDetailsActivity.class).getIntent().getStringExtra("id"));
        comeBack(history);
        // Returning from details reloads the first page, just as on the home screen.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("李八骑", text(row(list, 0), R.id.tv_name));
    }

    /** Pauses and resumes the screen, as when the one it opened is closed; waits for the reload it makes. */
    private static void comeBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Idling runs what resuming posted, so the loading dialog exists before it is fetched.
        // Holding that dialog makes the wait track it and not a later one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private static MyListView orders(HomeActivity home) {
        // Switches to the orders tab, then waits for its list to be inflated and for the first
        // page of 20 rows.
        click(home, R.id.home_the_order);
        waitFor(() -> home.findViewById(R.id.the_order_mList) != null);
        MyListView list = home.findViewById(R.id.the_order_mList);
        waitFor(() -> list.getAdapter().getCount() == 20);
        return list;
    }

    private static OrderHistoryActivity history(HomeActivity home) {
        // Waits until the history entry is inflated before clicking it.
        waitFor(() -> home.findViewById(R.id.my_order_history) != null);
        click(home, R.id.my_order_history);
        return next(home, OrderHistoryActivity.class);
    }

    private static View row(MyListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading a list child, so rows
        // outside the visible area can be checked too.
        return list.getAdapter().getView(i, null, list);
    }

    private static TheOrderDetailsActivity details(Activity from, MyListView list, int i) {
        row(list, i).findViewById(R.id.the_order_item).performClick();
        TheOrderDetailsActivity d = next(from, TheOrderDetailsActivity.class);
        // A non-empty product name is the sign that the details request has finished.
        waitFor(() -> !text(d.getWindow().getDecorView(), R.id.order_details_productName).isEmpty());
        return d;
    }

    /**
     * Checks the visibility of the three action views of the details screen together, so each
     * state pins down all of them.
     */
    private static void buttons(Activity d, int zc, int hc, int sc) {
        assertEquals(zc, d.findViewById(R.id.order_details_zc).getVisibility());
        assertEquals(hc, d.findViewById(R.id.order_details_hc).getVisibility());
        assertEquals(sc, d.findViewById(R.id.order_details_sc).getVisibility());
    }

    private static CaptureActivity capture(Activity details, int logo) {
        // Both callers start from the first current order, so the id must be "1". The -1 default
        // makes a missing logo extra fail the check.
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
        assertEquals(logo, started.getIntExtra("logo", -1));
        assertTrue(details.isFinishing());
        // The scanner is built from the very intent the details screen sent, so it receives the
        // same id and logo.
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    /** Shows the camera a frame with a QR code of text and returns the toast that follows. */
    private static String scan(CaptureActivity capture, String text) {
        // One 640x480 preview frame in YUV 4:2:0 takes 640*480*3/2 = 460800 bytes. Filling it with
        // 255 makes the luma plane white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Only luma bytes are written. The 300x300 code sits centred at x offset
                    // (640-300)/2 = 170 and y offset (480-300)/2 = 90, with dark modules set to 0.
                    frame[(y + 90) * 640 + x + 170] = m.get(x, y) ? 0 : (byte) 255;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The activity's private camera field is read by reflection to reach its shadow and fire
        // the preview callback with the frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        return toast();
    }
}
