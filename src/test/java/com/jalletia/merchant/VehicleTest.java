/*
 * Tests the vehicle tab, the query screen, the add-vehicle flow, the vehicle details screen and
 * rent history against server.store. Expected lists come from bikes(), which filters the store's
 * bikes of store "1" in store order. They are compared with the device numbers the ListView shows,
 * read by shown(). open() logs in, switches to the vehicle tab and fills the home and page fields,
 * so the list helpers need it first. Loads happen asynchronously, so each check after a click or
 * pull polls with waitFor.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalletia.merchant.View.ExView.ExpandTabView;
import com.jalletia.merchant.View.WheelView.WheelView;
import com.jalletia.merchant.activity.AddVehicleActivity;
import com.jalletia.merchant.activity.AddVehicleTwoActivity;
import com.jalletia.merchant.activity.CaptureActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.QueryActivity;
import com.jalletia.merchant.activity.RentSituationActivity;
import com.jalletia.merchant.activity.TheVehicleDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import merchantserver.Store.Bike;
import merchantserver.Store.Rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VehicleTest extends AppCase {
    /**
     * Set by open(); null in tests that never call it.
     */
    private HomeActivity home;
    /**
     * The vehicle fragment's root view, set by open(); pick() looks up the filter tabs in it.
     */
    private View page;

    @Test
    public void vehiclesPageAndFilterByTypeAndStatus() {
        ListView list = open();
        Bike first = server.store.bike("1");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.name, text(row, R.id.productName));
        // Bike "1" has device number JL0001 in the seeded store.
        assertEquals("JL0001", text(row, R.id.deviceNo));
        // Power is shown with a percent sign, so a power of 80 would read "80%".
        assertEquals(first.power + "%", text(row, R.id.power));
        // The first page holds 20 rows; this pull loads a second page.
        pull(page.findViewById(R.id.vehicle_scroll), false);
        waitFor(() -> list.getAdapter().getCount() == 40);
        // 40 rows equal to bikes(b -> true) means store "1" holds exactly 40 bikes, listed in
        // store order.
        assertEquals(bikes(b -> true), shown(list));

        ExpandTabView tabs = page.findViewById(R.id.expandTabView);
        // Row 1 of the first tab selects type id "1", and the tab title then shows its name.
        pick(0, 1);
        waitFor(() -> shown(list).equals(bikes(b -> b.typeId.equals("1"))));
        assertEquals("山地车", tabs.getTitle(0));
        // On the status tab, row 3 filters status "2" and row 2 filters status "1". The type
        // filter picked above stays applied while the status changes.
        pick(1, 3);
        waitFor(() -> shown(list).equals(bikes(b -> b.typeId.equals("1") && b.status.equals("2"))));
        assertEquals("待维修", tabs.getTitle(1));
        pick(1, 2);
        waitFor(() -> shown(list).equals(bikes(b -> b.typeId.equals("1") && b.status.equals("1"))));
        assertEquals("租用", tabs.getTitle(1));
    }

    @Test
    public void queryReloadsListWithTypeAndKey() {
        ListView list = open();
        page.findViewById(R.id.tv_top_right).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // A request started from a support Fragment carries the fragment's index in the upper 16
        // bits of the request code, so only the lower 16 bits hold the fragment's own code, 18.
        assertEquals(18, started.requestCode & 0xffff);
        QueryActivity query = Robolectric.buildActivity(QueryActivity.class, started.intent).setup().get();
        View spinner = query.findViewById(R.id.spinner_first_only);
        // A click before the listener is attached would do nothing, so the test waits for it.
        waitFor(spinner::hasOnClickListeners);
        spinner.performClick();
        // Wheel item 1 is the type named 山地车, which is returned as typeId "1".
        choose(1);
        assertEquals("山地车", text(query, R.id.spinner_first_only));
        type(query, R.id.query_key, "JL002");
        click(query, R.id.query_ksss);
        assertEquals(17, shadowOf(query).getResultCode());
        Intent data = shadowOf(query).getResultIntent();
        assertEquals("1", data.getStringExtra("typeId"));
        assertEquals("JL002", data.getStringExtra("key"));
        // Hands the query result back to home as the system would after QueryActivity finishes;
        // the vehicle page then reloads with the type and key.
        shadowOf(home).receiveResult(started.intent, 17, data);
        waitFor(() -> shown(list).equals(bikes(b -> b.typeId.equals("1") && b.deviceNo.startsWith("JL002"))));
    }

    @Test
    public void addScannedVehicleToStore() {
        ListView list = open();
        // A type filter is set first so the test can check, at the end, that the reload after
        // adding keeps it.
        pick(0, 1);
        waitFor(() -> shown(list).equals(bikes(b -> b.typeId.equals("1"))));
        page.findViewById(R.id.tv_top_left).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        AddVehicleTwoActivity add = Robolectric.buildActivity(AddVehicleTwoActivity.class, started.intent).setup().get();
        click(add, R.id.add_vehicle_two_qr);
        // Adding before any lookup is refused on the device, without a request.
        assertEquals("请先获取车辆信息！", ShadowToast.getTextOfLatestToast());
        EditText no = add.findViewById(R.id.add_vehicle_two_content);
        shadowOf(add).setCurrentFocus(no);
        no.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("设备号不能为空！", ShadowToast.getTextOfLatestToast());
        no.setText("XX9999");
        no.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The server refuses unknown device numbers with this message, and the screen shows it as
        // a toast.
        assertEquals("未找到该设备号的车辆", toast());

        click(add, R.id.add_vehicle_two_scanning);
        IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(2, scan.intent.getIntExtra("logo", 0));
        assertEquals(20, scan.requestCode);
        // Result code 21 with a deviceNo extra is what the scanner returns; the activity then
        // looks the number up and shows the details block.
        shadowOf(add).receiveResult(scan.intent, 21, new Intent().putExtra("deviceNo", "NEW0001"));
        waitFor(() -> add.findViewById(R.id.add_vehicle_two_xx).getVisibility() == View.VISIBLE);
        // Bike "41" is the seeded bike NEW0001; its storeId stays null until it is added, as
        // checked below.
        Bike bike = server.store.bike("41");
        assertEquals("NEW0001", no.getText().toString());
        assertEquals("山地车", text(add, R.id.add_vehicle_two_typeName));
        assertEquals(bike.deposit, text(add, R.id.add_vehicle_two_deposit));
        // A failed lookup after a successful one drops the held bike, so the add tap that follows
        // is refused again and the bike stays outside any store.
        no.setText("XX9999");
        no.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("未找到该设备号的车辆", toast());
        click(add, R.id.add_vehicle_two_qr);
        assertEquals("请先获取车辆信息！", ShadowToast.getTextOfLatestToast());
        assertNull(bike.storeId);
        no.setText("NEW0001");
        no.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> add.findViewById(R.id.add_vehicle_two_xx).getVisibility() == View.VISIBLE);
        // The add succeeds only after the lookup is repeated, and it sets storeId to "1", the
        // logged-in merchant's store.
        click(add, R.id.add_vehicle_two_qr);
        assertEquals("添加成功！", toast());
        assertEquals(19, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertEquals("1", bike.storeId);
        // Result 19 makes home reload the list. Bike 41 is of type "1", so the filtered list now
        // also includes NEW0001.
        shadowOf(home).receiveResult(started.intent, 19, shadowOf(add).getResultIntent());
        waitFor(() -> shown(list).contains("NEW0001"));
        assertEquals(bikes(b -> b.typeId.equals("1")), shown(list));
    }

    @Test
    public void addVehicleEntryOpensLookupAndScanner() {
        // Needs no login: only the started activities are checked.
        AddVehicleActivity entry = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
        click(entry, R.id.add_vehicle_two);
        next(entry, AddVehicleTwoActivity.class);
        click(entry, R.id.add_vehicle_scanning);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vehicleDetailsChangeBatteryAndStatus() {
        TheVehicleDetailsActivity details = details();
        Bike bike = server.store.bike("1");
        assertEquals("JL0001", text(details, R.id.vehicle_deviceNo));
        assertEquals(bike.price + "元", text(details, R.id.vehicle_price));
        // Bike "1" starts in the state shown as 正常; after choose(1) below it reads 待维修 and has
        // status "2".
        assertEquals("正常", text(details, R.id.vehicle_state));
        assertEquals("" + bike.power, text(details, R.id.vehicle_battery));
        ImageView image = details.findViewById(R.id.vehicle_image);
        // The image loads asynchronously, so the test waits until the drawable holds a bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

        click(details, R.id.change_battery);
        // The confirm dialog's OK button reuses the id face_photo_album.
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.face_photo_album);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertEquals("更换成功！", toast());
        assertEquals("100", text(details, R.id.vehicle_battery));
        // The server sets power to 100 on any battery change, and the screen shows the same value
        // without a reload.
        assertEquals(100, bike.power);

        click(details, R.id.vehicle_state);
        choose(1);
        assertEquals("修改成功！", toast());
        assertEquals("待维修", text(details, R.id.vehicle_state));
        assertEquals("2", bike.status);
    }

    @Test
    public void rentHistoryPages() {
        TheVehicleDetailsActivity details = details();
        click(details, R.id.rent_situation);
        RentSituationActivity rents = next(details, RentSituationActivity.class);
        // The details screen passes the bike id, "1" for the first row, to the history screen.
        assertEquals("1", rents.getIntent().getStringExtra("id"));
        ListView list = rents.findViewById(R.id.rent_situation_mList);
        // The first page shows 20 rent rows; the history holds 25, so the next page adds 5.
        waitFor(() -> list.getAdapter().getCount() == 20);
        Rent first = server.store.rents.get(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.trueName, text(row, R.id.situatiom_trueName));
        // Durations under a day show hours and minutes, as in "2小时7分". Row 6 spans more than a day
        // and shows days and hours only.
        assertEquals("2小时7分", text(row, R.id.situatiom_time));
        assertEquals("¥" + first.amount + "元", text(row, R.id.situatiom_amount));
        assertTrue(text(list.getAdapter().getView(6, null, list), R.id.situatiom_time).matches("1天\\d小时"));
        // A pull made while unreachable(...) runs fails with a toast and leaves the list as it
        // was. The pull after it loads the second page normally.
        unreachable(() -> pull(rents.findViewById(R.id.rent_situation_scroll), false));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        pull(rents.findViewById(R.id.rent_situation_scroll), false);
        waitFor(() -> list.getAdapter().getCount() == 25);
        // Row 24 is the last of the 25, so it holds the 25th renter.
        assertEquals("租客25", text(list.getAdapter().getView(24, null, list), R.id.situatiom_trueName));
    }

    /**
     * Logs in, opens the vehicle tab and waits until the first page of 20 rows has loaded. Later
     * tests read the rows and the filter tabs from here.
     */
    private ListView open() {
        home = login();
        click(home, R.id.home_vehicle);
        // The tab click only commits a transaction; the fragment and its view exist only after it
        // is executed.
        home.getSupportFragmentManager().executePendingTransactions();
        page = home.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        ListView list = page.findViewById(R.id.vehicle_mList);
        waitFor(() -> list.getAdapter().getCount() == 20);
        return list;
    }

    private TheVehicleDetailsActivity details() {
        ListView list = open();
        // The adapter's row view handles the tap itself, so clicking a freshly built row starts
        // the details screen.
        list.getAdapter().getView(0, null, list).performClick();
        TheVehicleDetailsActivity details = next(home, TheVehicleDetailsActivity.class);
        // The name arrives from the server after start, so the test waits until it matches bike
        // "1".
        waitFor(() -> text(details, R.id.vehicle_name).equals(server.store.bike("1").name));
        return details;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Builds every row afresh with getView and reads its device number, giving the list's contents
     * in adapter order.
     */
    private static List<String> shown(ListView list) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            nos.add(text(list.getAdapter().getView(i, null, list), R.id.deviceNo));
        }
        return nos;
    }

    /**
     * Keeps store order, which is the order the server's QueryBike returns, so the lists can be
     * compared with equals.
     */
    private List<String> bikes(Predicate<Bike> filter) {
        return server.store.bikes.stream().filter(b -> "1".equals(b.storeId) && filter.test(b))
                .map(b -> b.deviceNo).collect(Collectors.toList());
    }

    /**
     * Both the filter-tab rows and the wheel picker open as popup windows, so the latest one is
     * the one just opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a row of a tab of the list. */
    private void pick(int tab, int row) {
        ((ViewGroup) page.findViewById(R.id.expandTabView)).getChildAt(tab).performClick();
        ListView rows = popup().getContentView().findViewById(R.id.view_screening_list);
        // The rows fill asynchronously, so the test waits until the wanted row exists.
        waitFor(() -> rows.getAdapter().getCount() > row);
        // No row view is passed; the position doubles as the item id.
        rows.performItemClick(null, row, row);
    }

    /**
     * Moves the wheel of the picker that opened last to the given item and confirms it with the
     * submit button.
     */
    private static void choose(int item) {
        View picker = popup().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_option1)).setCurrentItem(item);
        picker.findViewById(R.id.btnSubmit).performClick();
    }
}
