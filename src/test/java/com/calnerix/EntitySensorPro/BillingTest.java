/*
 * Robolectric tests of the billing object held by MyApplication and the module flags it sets. They
 * cover how the Drive upload setting maps to a mode and how postLog turns the server's reply into
 * a code. They also cover which purchase results enable a module, how restore follows the store,
 * how the LASTONE and NEXT flags switch features off, and when the trigger mode is active. State
 * is reached directly through package-visible fields.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/** The rules the modules, the Drive setting and the error log rest on. */
public class BillingTest extends UserFlow {
    /**
     * volatile because the HTTP server's handler thread reads what the test thread writes.
     */
    private volatile String answer;
    private MyApplication my;

    @Before
    public void theApp() {
        my = (MyApplication) app;
    }

    private SharedPreferences purchases() {
        // Bought modules are stored in a preference file named after the app_name string.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Test
    public void driveUploadModeFollowsTheSetting() {
        // Each setting value is paired by index with the mode it must give; LogOff comes last,
        // gives -1 and clears the account name in memory and in settings.
        String[] settingsValues = {"None", "Photos", "Upload", "Full", "LogOff"};
        int[] modes = {0, 1, 2, 3, -1};
        for (int i = 0; i < modes.length; i++) {
            settings().putString("AccountName", "user@example.org").putString("UploadToGDrive", settingsValues[i]).commit();
            my.billing.loadAccountSettings();
            assertEquals(settingsValues[i], modes[i], my.billing.uploadMode);
        }
        assertNull(my.billing.accountName);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("AccountName", null));
    }

    @Test
    public void postLogReadsTheVendorsAnswer() throws Exception {
        // Port 0 binds a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // postLog reaches this server through the http.proxyPort property; the vendor's port is
        // put back in finally.
        String vendorPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // OK gives 1; a reply starting with NO gives 99 and keeps the rest in logResponse; any
            // other reply gives 0; no server gives -1.
            answer = "OK";
            assertEquals(1, my.billing.postLog("d1", "EntitySensorPro", "Error", "x"));
            answer = "NOdevice blocked";
            assertEquals(99, my.billing.postLog("d1", "EntitySensorPro", "Error", "x"));
            assertEquals("device blocked", my.billing.logResponse);
            answer = "busy";
            assertEquals(0, my.billing.postLog("d1", "EntitySensorPro", "Error", "x"));
            server.stop(0);
            assertEquals(-1, my.billing.postLog("d1", "EntitySensorPro", "Error", "x"));
        } finally {
            System.setProperty("http.proxyPort", vendorPort);
            // Stop is called again here, because an assertion may have failed before the earlier
            // stop.
            server.stop(0);
        }
    }

    @Test
    public void onlyAnAnsweredPurchaseTurnsAModuleOn() throws Exception {
        // A cancelled result only returns a message and leaves the module off.
        String cancelled = my.billing.handlePurchaseResult(Module.GDRIVE, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Purchase was cancelled", cancelled);
        // Unparseable purchase data is caught into lastException rather than thrown, and a reload
        // from storage shows nothing was saved.
        my.billing.handlePurchaseResult(Module.GDRIVE, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{garbled"));
        assertNotNull(my.billing.lastException);
        my.loadProducts();
        assertFalse(Module.GDRIVE.enabled);

        // Once the store lists the purchase, the same call returns OK, and the module stays on
        // after a reload from storage.
        buy(Module.GDRIVE);
        assertEquals("OK", my.billing.handlePurchaseResult(Module.GDRIVE, Activity.RESULT_OK, purchaseAnswer()));
        assertTrue(Module.GDRIVE.enabled);
        my.loadProducts();
        assertTrue(Module.GDRIVE.enabled);
    }

    @Test
    public void restoreFollowsTheStoreAndKeepsStateWhenItCannotBeReached() {
        buy(Module.QAMODE);
        start();
        assertTrue(Module.QAMODE.enabled);

        // With the store's list emptied and the service removed, restore fails, records the
        // exception and leaves QAMODE on.
        IInAppBillingService.Stub.clearPurchases();
        IInAppBillingService store = my.billing.billingService;
        my.billing.billingService = null;
        my.billing.restorePurchases(null);
        assertNotNull(my.billing.lastException);
        assertTrue(Module.QAMODE.enabled);

        // With the service back, restore follows the empty list: the flag, the stored entry and
        // the QA button all go.
        my.billing.billingService = store;
        my.billing.restorePurchases(null);
        assertFalse(Module.QAMODE.enabled);
        assertFalse(purchases().contains("QAMODE"));
        activity.refreshPurchases();
        assertEquals(View.GONE, activity.findViewById(R.id.btnQA).getVisibility());
    }

    @Test
    public void aNextOrLastOneFlagSwitchesEveryModuleOff() {
        buy(Module.QAMODE);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnQA).getVisibility());
        // LASTONE is stored for this device just as a bought module is.
        purchases().edit().putString("LASTONE", purchases().getString("QAMODE", null)).commit();
        // LASTONE being on next to a bought module is enough to hide the QA button on refresh.
        my.loadProducts();
        assertTrue(Module.LASTONE.enabled && Module.QAMODE.enabled);
        activity.refreshPurchases();
        assertEquals(View.GONE, activity.findViewById(R.id.btnQA).getVisibility());

        // NEXT is set directly; pressing Start then shows setup error 99 and hides the record
        // button.
        Module.NEXT.enabled = true;
        monitor();
        assertEquals("Purchase setup error=99. Contact support@company.example", text(activity, R.id.txtMessage));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
    }

    @Test
    public void theTriggerIsActiveOnlyWhenBoughtAndItsValuesDiffer() {
        // Trigger values are stored but the module is not bought, so the trigger stays off and
        // auto-EVP stays on.
        settings().putBoolean("useAutoEVP", true).putInt("triggerOn", 600).putInt("triggerOff", 200).commit();
        start();
        activity.loadSettings();
        assertFalse(activity.triggerActive);
        assertTrue(activity.useAutoEvp);
        // The first activity is torn down before the second start builds a new one.
        controller.pause().stop().destroy();

        buy(Module.TRIGGERMODE);
        // With no stored values, triggerOn comes back as 9999, and useAutoEvp reads false once the
        // trigger is active.
        settings().remove("triggerOn").remove("triggerOff").commit();
        start();
        activity.loadSettings();
        assertTrue(activity.triggerActive);
        assertEquals(9999, activity.triggerOn);
        assertFalse(activity.useAutoEvp);
        // Rows are on, off and expected state: equal values or 1000/0 leave the trigger inactive,
        // while 600/200 activates it.
        int[][] onOffActive = {{500, 500, 0}, {1000, 0, 0}, {600, 200, 1}};
        for (int[] c : onOffActive) {
            settings().putInt("triggerOn", c[0]).putInt("triggerOff", c[1]).commit();
            activity.loadSettings();
            assertEquals(c[0] + "/" + c[1], c[2] == 1, activity.triggerActive);
        }
    }
}
