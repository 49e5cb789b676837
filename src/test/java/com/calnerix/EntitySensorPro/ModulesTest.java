/*
 * Checks that module prices come from the vendor and that the settings screen shows them. It
 * checks that only a purchase the store confirms turns a module on, and that an owned purchase
 * comes back after a restart. The steps must run in order: pressing the buy button alone sends a
 * store request and changes nothing. Then buy() records the purchase and the store's answer is
 * delivered to the settings screen. Last, a recorded purchase is picked up when the app starts
 * again.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Module prices from the vendor; a purchase or a restore turns a module on; unpaid, all stay off. */
public class ModulesTest extends UserFlow {

    /**
     * Despite its name, this compares the QA button and the vibrate icon with the expected flags,
     * where true means visible. It also requires the camera button to stay hidden in every case.
     */
    private void assertModulesOff(boolean qa, boolean vibrate) {
        assertEquals(qa ? View.VISIBLE : View.GONE, activity.findViewById(R.id.btnQA).getVisibility());
        assertEquals(vibrate ? View.VISIBLE : View.GONE, activity.findViewById(R.id.imgVibrateInd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCamera).getVisibility());
    }

    @Test
    public void pricesShowAndOnlyARecordedPurchaseOrRestoreTurnsAModuleOn() throws Exception {
        start();
        waitForPrices();
        assertModulesOff(false, false);
        SettingsPref settings = openSettings();
        assertEquals("Only $1.99", text(settings, R.id.lblOptTriggerPrice));
        assertEquals("Only $0.99", text(settings, R.id.lblOptMediaPrice));
        assertEquals("Only $0.99", text(settings, R.id.lblOptVibratePrice));
        assertEquals("Only $1.49", text(settings, R.id.lblOptGDrivePrice));
        assertEquals("Only $2.99", text(settings, R.id.lblOptQAPrice));

        // Buy QA: the store is asked, but nothing is bought by that alone.
        settings.findViewById(R.id.btnPurchaseOpt5).performClick();
        idle(100);
        // The request code is 1000 plus the module's ordinal, and the test reuses it to send the
        // answer back for the right module.
        ShadowActivity.IntentSenderRequest buy = shadowOf(settings).getLastIntentSenderRequest();
        assertEquals(1000 + Module.QAMODE.ordinal(), buy.requestCode);
        assertEquals("Only $2.99", text(settings, R.id.lblOptQAPrice));
        // Module.enabled is shared state, so it can be read directly to confirm that the click
        // alone turned nothing on.
        assertFalse(Module.QAMODE.enabled);
        closeSettings(settings);
        assertModulesOff(false, false);

        // The test records the purchase; the store's answer comes back to the settings screen.
        settings = openSettings();
        settings.findViewById(R.id.btnPurchaseOpt5).performClick();
        // buy() runs before the answer is built, so purchaseAnswer() has an entry to return.
        // RESULT_OK with QA's request code is what changes the label to Purchased.
        buy(Module.QAMODE);
        shadowOf(settings).callOnActivityResult(1000 + Module.QAMODE.ordinal(), Activity.RESULT_OK, purchaseAnswer());
        idle(100);
        assertEquals("Purchased", text(settings, R.id.lblOptQAPrice));
        closeSettings(settings);
        assertModulesOff(true, false);

        // A purchase the store lists is restored when the app starts again.
        buy(Module.VIBDETECT);
        // On the new start the app asks the store again. VIBDETECT is now listed and is turned on,
        // and QA stays on from before.
        controller.pause().stop().destroy();
        start();
        assertModulesOff(true, true);
        assertTrue(Module.VIBDETECT.enabled);
    }
}
