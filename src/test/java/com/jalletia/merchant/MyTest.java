/*
 * Checks the home screen's My tab, the screens its rows open, the personal center's nickname and
 * avatar changes, and the balance screen with income details by month and year, all after a real
 * login against the server's store. myTab() waits until the tab shows the merchant, and balance()
 * opens the balance screen from there. opens() taps a row and checks the screen it starts at once.
 * pixel() samples an image view's bitmap so the avatar can be told apart by colour.
 */
package com.jalletia.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalletia.merchant.View.WheelView.WheelView;
import com.jalletia.merchant.activity.AboutUsActivity;
import com.jalletia.merchant.activity.AccountBalanceActivity;
import com.jalletia.merchant.activity.AdviceFeedbackActivity;
import com.jalletia.merchant.activity.BankCARDSActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.IncomeDetailsActivity;
import com.jalletia.merchant.activity.MessageCenterActivity;
import com.jalletia.merchant.activity.OrderHistoryActivity;
import com.jalletia.merchant.activity.PersonalCenterActivity;
import com.jalletia.merchant.activity.PersonalGridActivity;
import com.jalletia.merchant.activity.SetUpActivity;
import com.jalletia.merchant.activity.WithdrawalActivity;
import com.jalletia.merchant.fragment.TheOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTest extends AppCase {

    @Test
    public void myTabShowsMerchantAndOpensMenuRows() {
        HomeActivity home = myTab();
        View my = home.getWindow().getDecorView();
        assertEquals("1000.00", text(my, R.id.my_account));
        // 26 orders and 2 unread messages come from the server's seeded data; the two unread are
        // the dotted rows the message center shows.
        assertEquals("26", text(my, R.id.my_orderCount));
        assertEquals("2", text(my, R.id.my_messageCount));
        // the served face_1.png is orange, the bundled default avatar grey
        waitFor(() -> Color.red(pixel(home, R.id.my_face)) > 200 && Color.blue(pixel(home, R.id.my_face)) < 60);
        Object[][] rows = {{R.id.my_information, PersonalCenterActivity.class},
                {R.id.my_the_balance_of, AccountBalanceActivity.class}, {R.id.my_the_message, MessageCenterActivity.class},
                {R.id.my_order_history, OrderHistoryActivity.class}, {R.id.my_advice_feedback, AdviceFeedbackActivity.class},
                {R.id.my_set_up_the, SetUpActivity.class}, {R.id.my_about_us, AboutUsActivity.class}};
        // opens() reads the started intent without waiting, so each of these rows must start its
        // screen straight from the click.
        for (Object[] row : rows) {
            Intent started = opens(home, (Integer) row[0], (Class<?>) row[1]);
            if (row[1] == PersonalCenterActivity.class) {
                assertTrue(started.getStringExtra("face").endsWith("/upload/face_1.png"));
                // Only the low 16 bits are compared because a start made through a fragment packs
                // the fragment's index into the high bits.
                assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode & 0xffff);
            } else if (row[1] == AccountBalanceActivity.class) {
                assertEquals("1000.00", started.getStringExtra("account"));
            }
        }
        click(home, R.id.my_in_the_order);
        // Fragment transactions commit asynchronously; running them now makes the new fragment
        // findable.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TheOrderFragment);
    }

    @Test
    public void personalCenterChangesNicknameAndAvatar() {
        HomeActivity home = myTab();
        click(home, R.id.my_information);
        PersonalCenterActivity pc = next(home, PersonalCenterActivity.class);
        // next() took the plain start record; the for-result record is read separately so the
        // result can be delivered back to home below.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("车行老板", text(pc.getWindow().getDecorView(), R.id.personal_nickname));
        type(pc, R.id.personal_nickname, "");
        click(pc, R.id.personal_save);
        assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
        type(pc, R.id.personal_nickname, "城东车行");
        click(pc, R.id.personal_save);
        assertEquals("修改成功!", toast());
        // Result code 2 tells home the profile changed; delivering it makes home reload and show
        // the new nickname.
        assertEquals(2, shadowOf(pc).getResultCode());
        assertEquals("城东车行", server.store.user("1").nickName);
        shadowOf(home).receiveResult(started, 2, null);
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.my_nickName).equals("城东车行"));

        // Granted up front so the click goes straight to the camera intent with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(pc, R.id.personal_face);
        ShadowDialog.getLatestDialog().findViewById(R.id.face_taking_pictures).performClick();
        Intent camera = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo returns as a Bitmap in the "data" extra; the app uploads it and shows it.
        shadowOf(pc).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("修改成功!", toast());
        assertEquals(Color.BLUE, pixel(pc, R.id.personal_face));
        String face = server.store.user("1").face;
        assertTrue(face, face.matches("\\.\\./upload/face_\\d+\\.jpg"));
        // substring(10) drops the ten-character "../upload/" prefix, leaving the file name the
        // server stored.
        assertTrue(server.store.files.containsKey(face.substring(10)));
    }

    @Test
    public void accountBalanceShowsBalanceAndOpensItsScreens() {
        AccountBalanceActivity balance = balance();
        assertEquals("1000.00", text(balance.getWindow().getDecorView(), R.id.account_balance_num));
        opens(balance, R.id.balance_income_details, IncomeDetailsActivity.class);
        opens(balance, R.id.balance_bank_card, BankCARDSActivity.class);
        opens(balance, R.id.balance_withdrawal, WithdrawalActivity.class);
    }

    @Test
    public void incomeDetailsByMonthAndYear() {
        // Robolectric's clock starts in 1970: move it to the server's wall time as read in the app's zone (GMT+8)
        LocalDateTime now = LocalDateTime.now();
        // One reading of now feeds both the clock and the expected month, so they cannot drift
        // apart.
        SystemClock.setCurrentTimeMillis(now.atZone(ZoneId.of("GMT+8")).toInstant().toEpochMilli());
        AccountBalanceActivity balance = balance();
        click(balance, R.id.balance_income_details);
        IncomeDetailsActivity income = next(balance, IncomeDetailsActivity.class);
        ListView list = (ListView) income.findViewById(R.id.income_details_mLv);
        waitFor(() -> list.getAdapter().getCount() == 20);
        int month = now.getMonthValue();
        TabLayout tabs = (TabLayout) income.findViewById(R.id.tabs);
        // Tabs run from January at 0, so the current month's tab is month − 1.
        assertEquals(month - 1, tabs.getSelectedTabPosition());
        for (int i = 0; i < 20; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String type = text(row, R.id.income_details_type);
            // In each of the 20 rows, withdrawals and deposit refunds show a minus and every other
            // type a plus, with two decimals.
            boolean out = type.equals("提现") || type.equals("押金退还");
            assertTrue(type, text(row, R.id.income_details_amount).matches(out ? "-\\d+\\.00" : "\\+\\d+\\.00"));
        }
        pull(income.findViewById(R.id.income_details_scroll), false);
        assertEquals(24, list.getAdapter().getCount());
        // Selects the previous month's tab; in January month − 2 would be −1, so tab 1 is used
        // instead.
        tabs.getTabAt(month > 1 ? month - 2 : 1).select();
        waitFor(() -> list.getAdapter().getCount() == 6);

        click(income, R.id.income_year);
        // Position 0 is the first year the wheel offers; it has no records, so the empty-state
        // image shows and the year label changes.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) p.getContentView().findViewById(R.id.wv_option1)).setCurrentItem(0);
        p.getContentView().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> income.findViewById(R.id.listf_img).getVisibility() == View.VISIBLE);
        assertEquals("2016年", text(income.getWindow().getDecorView(), R.id.income_year));
    }

    @Test
    public void personalGridShowsItsTitle() {
        PersonalGridActivity grid = Robolectric.buildActivity(PersonalGridActivity.class).setup().get();
        assertEquals("收入明细", text(grid.getWindow().getDecorView(), R.id.tv_top_title));
    }

    /** Logs in and waits for the My tab to show the merchant. */
    private static HomeActivity myTab() {
        HomeActivity home = login();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.my_nickName).equals("车行老板"));
        return home;
    }

    private static AccountBalanceActivity balance() {
        HomeActivity home = myTab();
        click(home, R.id.my_the_balance_of);
        return next(home, AccountBalanceActivity.class);
    }

    /**
     * Reads the started intent right after the click with no wait, so the screen must start
     * without a network round trip.
     */
    private static Intent opens(Activity from, int id, Class<?> type) {
        click(from, id);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The centre pixel of the bitmap an image view shows, 0 if it shows none. */
    private static int pixel(Activity activity, int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
