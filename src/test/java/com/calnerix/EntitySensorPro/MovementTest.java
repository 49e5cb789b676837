/*
 * With movement detection bought, the test feeds accelerometer readings and checks which image the
 * vibrate icon shows while the phone moves and once it is still again. Taps on the icon cycle it
 * through three states, and the state in use when the app is destroyed comes back on the next
 * start. shake() and tap() each check one step, and the level field carries the last position from
 * one shake to the next.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

/** With movement detection bought, shaking shows on the vibrate icon, which cycles three states. */
public class MovementTest extends UserFlow {
    /**
     * The x and y of the last reading: it starts at 0, and shake() flips it between 0 and 20.
     */
    private float level;

    private void accel(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
    }

    /**
     * Moves the phone to a new position and holds it there; returns the icon shown while it moves, and checks the
     * icon once it is still. ShakeDetector reads the wall clock and takes a sample only every 100 ms, so real
     * time passes between readings.
     */
    private int shake(ImageView icon, int still) throws InterruptedException {
        // 20 - 0 = 20 and 20 - 20 = 0, so every shake moves x and y by 20 from the previous
        // reading.
        level = 20 - level;
        Thread.sleep(150);
        accel(level, level, 9.8f);
        // This is read right after the moving sample, before the still sample that follows it.
        int moving = image(icon);
        Thread.sleep(150);
        accel(level, level, 9.8f);
        assertEquals(still, image(icon));
        return moving;
    }

    private void tap(ImageView icon, int shown) {
        icon.performClick();
        assertEquals(shown, image(icon));
    }

    @Test
    public void shakingShowsAndTappingCyclesTheStateWhichOutlastsARestart() throws Exception {
        buy(Module.VIBDETECT);
        start();
        ImageView icon = activity.findViewById(R.id.imgVibrateInd);
        assertEquals(View.VISIBLE, icon.getVisibility());
        monitor();
        // A first reading at rest gives the detector a position to compare the first shake with.
        accel(level, level, 9.8f);
        // Three taps make one full cycle. In the first state a shake shows nothing. In the second
        // it shows vibrate_on while moving. The third uses the sound images vibrate_on_snd and
        // vibrate_off_snd.
        tap(icon, R.drawable.vibrate_off);
        assertEquals(R.drawable.vibrate_off, shake(icon, R.drawable.vibrate_off));
        tap(icon, R.drawable.vibrate_off);
        assertEquals(R.drawable.vibrate_on, shake(icon, R.drawable.vibrate_off));
        tap(icon, R.drawable.vibrate_off_snd);
        assertEquals(R.drawable.vibrate_on_snd, shake(icon, R.drawable.vibrate_off_snd));
        tap(icon, R.drawable.vibrate_off);
        tap(icon, R.drawable.vibrate_off);
        tap(icon, R.drawable.vibrate_off_snd);

        controller.pause().stop().destroy();
        start();
        icon = activity.findViewById(R.id.imgVibrateInd);
        // The sound state chosen before the restart is shown straight away after it.
        assertEquals(R.drawable.vibrate_off_snd, image(icon));
        monitor();
        // From the stored sound state, one tap wraps round to the first state.
        tap(icon, R.drawable.vibrate_off);
    }
}
