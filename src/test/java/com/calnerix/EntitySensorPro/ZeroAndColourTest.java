/*
 * Checks under Robolectric that, with the zeromode setting on, the zero button is shown and turns
 * the current field reading into the baseline the LED row counts from. It also checks that tapping
 * the magnitude value switches the screen between its white and red looks.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The zero button and the display colour. */
public class ZeroAndColourTest extends AppTest {

    @Test
    public void zeroTakesTheCurrentReadingAsTheBaseline() {
        // Committed before start(), so the setting is already stored when the activity starts.
        settings().putBoolean("zeromode", true).commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnZero).getVisibility());
        monitor();
        field(30, 40, 0); // 500 mG over a zero baseline
        assertEquals("GGGYYYYRR", MonitorTest.leds(activity.ledsLayout));
        click(R.id.btnZero);
        field(30, 40, 0);
        // The same reading now equals the baseline, so no LED is lit.
        assertEquals(".........", MonitorTest.leds(activity.ledsLayout));
        field(33, 44, 0); // (550 - 500) / 10
        assertEquals("GGGYY....", MonitorTest.leds(activity.ledsLayout));
    }

    private int background(int id) {
        // Compares drawables by the resource id Robolectric records they were made from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappingTheMagnitudeSwitchesBetweenWhiteAndRed() {
        start();
        TextView magnitude = activity.findViewById(R.id.txtMagValue);
        assertEquals(0xFFFFFFFF, magnitude.getCurrentTextColor());
        click(R.id.txtMagValue);
        // 0xFFDB0000 is opaque red, 0xFFFFFFFF opaque white.
        assertEquals(0xFFDB0000, magnitude.getCurrentTextColor());
        assertEquals(0xFFDB0000, ((TextView) activity.findViewById(R.id.txtUTDesc)).getCurrentTextColor());
        assertEquals(R.drawable.textfield_default_red, background(R.id.txtXval));
        assertEquals(R.drawable.btn_default_red, background(R.id.btnStart));
        click(R.id.txtMagValue);
        assertEquals(0xFFFFFFFF, magnitude.getCurrentTextColor());
        assertEquals(R.drawable.textfield_default, background(R.id.txtXval));
        assertEquals(R.drawable.btn_default, background(R.id.btnStart));
    }
}
