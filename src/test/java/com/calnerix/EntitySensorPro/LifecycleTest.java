/*
 * Checks what pausing the activity does. The camera is released in every case. Without
 * keepRunningWhenOff, sensing stops and the recorded CSV stays on disk. With the setting on,
 * readings still update after the pause and the new recording's CSV is not yet on disk.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Pausing stops sensing and recording unless keepRunningWhenOff; the camera is released. */
public class LifecycleTest extends AppTest {

    private String magnitude() {
        return text(activity, R.id.txtMagValue);
    }

    @Test
    public void pausingStopsSensingUnlessKeptRunningAndAlwaysReleasesTheCamera() {
        // A fresh process: no camera held over from an earlier test in this sandbox.
        ReflectionHelpers.setStaticField(CameraHelper.class, "opened", false);
        ReflectionHelpers.setStaticField(CameraHelper.class, "reused", false);
        buy(Module.MEDIAADD);
        start();
        click(R.id.btnRecord);
        // MEDIAADD makes the camera button visible while recording.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCamera).getVisibility());
        click(R.id.btnCamera);
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());
        String csv = activity.sessionManager.getCsvPath();
        controller.pause();
        assertTrue(camera.isReleased());
        assertTrue(new File(csv).exists());
        field(30, 40, 0);
        // After the pause, a field of magnitude 50 leaves the display at 0.
        assertEquals("0", magnitude());

        controller.resume();
        settings().putBoolean("keepRunningWhenOff", true).commit();
        click(R.id.btnRecord);
        csv = activity.sessionManager.getCsvPath();
        controller.pause();
        field(30, 40, 0);
        // Kept running, the same field shows 500, ten times its magnitude: the square root of 30²
        // plus 40² is 50.
        assertEquals("500", magnitude());
        // The recording started before this pause has no CSV on disk at this point.
        assertFalse(new File(csv).exists());
    }
}
