/*
 * Base class for the Robolectric tests. Before each test it prepares the emulated device, and its
 * helpers start the activity, run the main looper and feed sensor readings. The vendor server
 * starts once per JVM in a static field, ahead of any test. setUpDevice then resets per-test
 * state: server logs, recorded purchases, storage, permissions, package signature and the two
 * sensors. Subclasses must call start() before touching activity; click and field deliver their
 * events so that results can be asserted right after.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import example.vendor.VendorServer;

/**
 * The device's and the user's part for the tests: the vendor server stand-in, mounted storage,
 * granted permissions, a magnetic field sensor and an accelerometer, and the app started from its
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created when the class initialises; a start failure is rethrown as IllegalStateException, so
     * the test class fails to load rather than running without the server.
     */
    static final VendorServer VENDOR = startVendor();

    Application app;
    SensorManager sensors;
    Sensor magnetic;
    Sensor accelerometer;
    /**
     * controller and activity stay null until start() runs; a test that starts the app again after
     * destroying it gets both reassigned.
     */
    ActivityController<EntitySensorPro> controller;
    EntitySensorPro activity;

    private static VendorServer startVendor() {
        try {
            return new VendorServer().start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric starts the app before a test class loads: the vendor's server is up before that. */
    @BeforeClass
    public static void vendorBeforeTheApp() {
        assertNotNull(VENDOR);
    }

    @Before
    public final void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // ACRA's HTTP client takes no proxy, so its reports are pointed at the vendor stand-in.
        ACRA.getConfig().setFormUri(VENDOR.url("errpost.aspx"));
        // Logs and purchases live in static objects that outlast a single test, so they are
        // cleared here for each one.
        VENDOR.logs.clear();
        IInAppBillingService.Stub.clearPurchases();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Puts one fixed signature on the app's package info before the activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Fresh sensors are made for each test; field() sends its events as coming from magnetic.
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(magnetic);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /**
     * Returns a new editor on every call; values reach the activity only if commit runs before
     * start().
     */
    SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /** A module the test bought: the store stand-in lists it from now on. */
    void buy(Module module) {
        IInAppBillingService.Stub.recordPurchase(module.getProductId());
    }

    /** Starts the app with its licence accepted, and lets the store and the module load answer. */
    EntitySensorPro start() {
        // Written to the separate eula preference file, which settings() never touches.
        app.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
        // setup() takes the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(EntitySensorPro.class).setup();
        activity = controller.get();
        // One simulated second lets work posted with a delay during startup run before the test
        // goes on.
        idle(1000);
        return activity;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (bounded, 10 s) for work done off the main thread, running what it posts to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 tries of 10 ms give the 10 s bound; on timeout the loop returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    static String read(File f) throws IOException {
        // Decodes the bytes with the platform default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    void click(int id) {
        // performClick runs the listener at once; idle(0) then runs anything the listener posted.
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** One magnetic field reading in µT, as the sensor delivers it. */
    void field(float x, float y, float z) {
        // Sent straight to the registered listeners, without idling the looper first.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {x, y, z}).build());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    static int image(ImageView view) {
        // Works only for drawables created from a resource id, since that id is what the shadow
        // records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Presses Start (monitoring on) with the given session name stored. */
    void monitor() {
        click(R.id.btnStart);
    }
}
