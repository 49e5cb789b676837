/*
 * Helpers for reaching the options menu and the settings screen as the user does, plus the module
 * checks: waiting for prices and building the store's purchase answer. openSettings() keeps the
 * intent it started, and closeSettings() hands it back with the result, so every close must follow
 * an open. choose() builds the menu afresh on each call, so it always reflects the app's current
 * state.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** The user's ways into the options menu and the settings screen, shared by the menu and module tests. */
public abstract class UserFlow extends AppTest {
    /**
     * Set only by openSettings(); closeSettings() needs it to send the result for the same intent.
     */
    Intent settingsIntent;

    /** The options menu as the app builds it when the user presses Menu. */
    Menu optionsMenu() {
        // Each call builds a new RoboMenu, so items from an earlier call are never reused.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    /** Chooses the options menu item with this title. */
    void choose(String title) {
        Menu menu = optionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first item whose title matches is chosen. With no match the helper fails with an
            // AssertionError instead of doing nothing.
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Settings from the options menu: the screen the app starts. */
    SettingsPref openSettings() {
        choose("Settings");
        settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPref.class.getName(), settingsIntent.getComponent().getClassName());
        // The settings activity is built from the intent the app started, so it sees whatever
        // extras the app put in it.
        SettingsPref settings = Robolectric.buildActivity(SettingsPref.class, settingsIntent).setup().get();
        idle(100);
        return settings;
    }

    /** Back from the settings screen to the main screen. */
    void closeSettings(SettingsPref settings) {
        settings.finish();
        // The main screen gets RESULT_CANCELED for the settings intent, as Back would return it,
        // and the later checks show it then applies the changed settings.
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        idle(100);
    }

    /** Waits (bounded) until the vendor's module prices, fetched in the background at start, have arrived. */
    static void waitForPrices() throws InterruptedException {
        await(UserFlow::pricesIn);
        // await may return when its bound runs out, so this assertion is what fails if the prices
        // never arrived.
        assertTrue(pricesIn());
    }

    private static boolean pricesIn() {
        for (Module m : new Module[] {Module.TRIGGERMODE, Module.MEDIAADD, Module.VIBDETECT, Module.GDRIVE, Module.QAMODE}) {
            // A module still priced ERR means the prices are not all in.
            if ("ERR".equals(m.price)) {
                return false;
            }
        }
        return true;
    }

    /** The store's answer to a purchase of a product the test has bought, as it comes back to the app. */
    Intent purchaseAnswer() throws Exception {
        // Takes the first purchase that getPurchases with API version 3 lists for this package, so
        // buy() must have run first. RESPONSE_CODE 0 is the billing OK code.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                IInAppBillingService.Stub.asInterface(null).getPurchases(3, app.getPackageName(), "inapp", null)
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
    }
}
