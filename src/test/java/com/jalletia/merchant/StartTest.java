/*
 * Tests, after login(), that every activity in the manifest opens, and that the home screen's tabs
 * and back key work. Each tab click commits a fragment into main_content, and shown() applies
 * pending transactions before reading which fragment is there. A HomeActivity started with the
 * "log" extra set to 0 opens on the order tab, not the default MyFragment. The first back press
 * shows a toast and leaves the activity running; the second finishes it.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.fragment.MyFragment;
import com.jalletia.merchant.fragment.TheOrderFragment;
import com.jalletia.merchant.fragment.VehicleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        login();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares exactly 30 activities, so adding or removing one means changing
        // this count.
        assertEquals(30, activities.length);
        for (ActivityInfo info : activities) {
            // Each activity is built with no intent, so it must get through setup() without
            // extras.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            assertTrue(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        }
    }

    @Test
    public void homeTabsSwitchFragmentsAndBackTwiceExits() {
        HomeActivity home = login();
        assertTrue(shown(home) instanceof MyFragment);
        click(home, R.id.home_the_order);
        assertTrue(shown(home) instanceof TheOrderFragment);
        click(home, R.id.home_vehicle);
        assertTrue(shown(home) instanceof VehicleFragment);
        click(home, R.id.home_my);
        assertTrue(shown(home) instanceof MyFragment);
        assertTrue(shown(Robolectric.buildActivity(HomeActivity.class,
                new Intent(home, HomeActivity.class).putExtra("log", 0)).setup().get()) instanceof TheOrderFragment);

        // The first press only shows the exit toast, which is why isFinishing() is still false
        // until the second press.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    private static Fragment shown(HomeActivity home) {
        // Without this, a replacement committed by the last click may not be applied yet, and the
        // lookup could return the previous fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
