/*
 * Builds the launcher activity as Robolectric does for a real start, runs the main thread's queued
 * work and prints the main screen's view tree. The vendor server is started once before the test
 * and stopped after it. ACRA's report address is set before the activity is built, so any report
 * made during start goes to that server.
 */
package com.calnerix.EntitySensorPro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.acra.ACRA;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.vendor.VendorServer;

/**
 * The app's start on this host: Robolectric builds the launcher activity from the manifest
 * (MyApplication with it), takes it to resumed and prints the main screen's visible views.
 * Run by the README's start command; left out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Shared by the class-level setup, teardown and the test, so it lives for the whole class.
     */
    private static VendorServer vendor;

    /** The vendor's server is up before Robolectric starts the app, which asks it for prices. */
    @BeforeClass
    public static void startVendor() throws Exception {
        vendor = new VendorServer().start();
    }

    @AfterClass
    public static void stopVendor() {
        vendor.stop();
    }

    @Test
    public void start() {
        // ACRA's HTTP client takes no proxy, so its reports are pointed at the vendor stand-in.
        ACRA.getConfig().setFormUri(vendor.url("errpost.aspx"));
        // setup() takes the activity through create, start and resume.
        EntitySensorPro activity = Robolectric.buildActivity(EntitySensorPro.class).setup().get();
        // Runs the work the start posted to the main looper, so the printed tree shows the screen
        // after it.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.findViewById(R.id.drawer_layout), "");
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. Each line shows the
     * class name, the resource entry name if the view has an id, and quoted text for a TextView,
     * indented two spaces per level.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
