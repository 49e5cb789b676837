/*
 * Drives the main screen through monitoring with set field readings. It checks the shown values in
 * mG and in µT, the LED row, the blank-session and calibration messages, and LedsLayout's level
 * rules. leds() turns the row of LED images into a short string, so one assertion covers the whole
 * row.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** Monitoring shows the readings and lights the LEDs; the LED level and calibration rules. */
public class MonitorTest extends AppTest {

    /**
     * Both messages are compared exactly, so any change to the app's wording breaks these tests.
     */
    static final String BLANK = "Invalid Blank Session. Define Session in Files Menu.";
    static final String CALIBRATE = "Calibration required. Press [Menu]/[Help]";

    String text(int id) {
        return text(activity, id);
    }

    /** The LEDs as lit: G, Y, R for a green, yellow or red LED on, '.' for one off. */
    static String leds(LedsLayout layout) {
        // The LEDs are read in child order, from the first LED to the last.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            int res = image((ImageView) layout.getChildAt(i));
            s.append(res == R.drawable.green_on ? 'G' : res == R.drawable.yellow_on ? 'Y' : res == R.drawable.red_on ? 'R' : '.');
        }
        return s.toString();
    }

    @Test
    public void startShowsTheReadingsInTheChosenUnitsAndLightsLeds() {
        // A session name of a single space counts as blank: the readings do not change and the
        // blank message shows.
        settings().putString("session", " ").commit();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnMute).getVisibility());
        monitor();
        assertEquals(BLANK, text(R.id.txtMessage));
        String shown = text(R.id.txtMagValue);
        field(30, 40, 0);
        assertEquals(shown, text(R.id.txtMagValue));

        settings().putString("session", "Hall").commit();
        monitor();
        field(30, 40, 0);
        // Readings of 30, 40 and 0 µT show as 300, 400 and 0 mG at ten mG per µT, and the
        // magnitude is sqrt(300² + 400²) = 500.
        assertEquals("300 400 0 500", text(R.id.txtXval) + " " + text(R.id.txtYval) + " " + text(R.id.txtZval) + " " + text(R.id.txtMagValue));
        assertEquals("mG X  mG", text(R.id.txtUTDesc) + " " + text(R.id.txtValXDesc));
        assertEquals("GGG......", leds(activity.ledsLayout)); // 500 mG / 15 / 10

        monitor();
        // The units change is committed between the two monitor() calls, and the readings that
        // follow already show in µT.
        settings().putBoolean("useTeslas", true).commit();
        monitor();
        field(30, 40, 0);
        assertEquals("30 40 0 50", text(R.id.txtXval) + " " + text(R.id.txtYval) + " " + text(R.id.txtZval) + " " + text(R.id.txtMagValue));
        assertEquals("µT (microTesla) Z  µT", text(R.id.txtUTDesc) + " " + text(R.id.txtUTDesc2) + " " + text(R.id.txtValZDesc));
        assertEquals("GGG......", leds(activity.ledsLayout));

        // Each sample is sqrt(3 × 100²) ≈ 173 µT, so after sixty of them the long average is well
        // above the 150 µT limit.
        for (int i = 0; i < 60; i++) field(100, 100, 100);
        assertEquals(CALIBRATE, text(R.id.txtMessage));
    }

    /** From sample 51 the long average becomes the LED scale; the limit is 1500 in mG (150 in µT). */
    @Test
    public void calibrationStartsAtSample51AndItsLimitFollowsTheUnits() {
        start();
        monitor();
        for (int i = 0; i < 51; i++) field(0, 0, 140);
        assertEquals("GGGYYYYRR", leds(activity.ledsLayout)); // still 1400 mG / 15 / 10
        field(0, 0, 140);
        assertEquals("G........", leds(activity.ledsLayout)); // 1400 / 140 / 10
        assertFalse(text(R.id.txtMessage).equals(CALIBRATE));
        // After ten readings of 2000 mG the average is (52 × 1400 + 10 × 2000) / 62 ≈ 1497, still
        // under 1500, so only the eleventh crosses the limit.
        for (int i = 0; i < 10; i++) field(0, 0, 200);
        assertFalse(text(R.id.txtMessage).equals(CALIBRATE));
        field(0, 0, 200); // average (52 * 1400 + 11 * 2000) / 63 = 1504
        assertEquals(CALIBRATE, text(R.id.txtMessage));
    }

    @Test
    public void ledLevelIsTruncatedAndClampedToNine() {
        LedsLayout layout = new LedsLayout(app);
        // -3 lights nothing, 4.8 is cut to 4 (three green and one yellow), and 12 is clamped to
        // nine, so every LED is lit.
        layout.setLevel(-3f);
        assertEquals(".........", leds(layout));
        layout.setLevel(4.8f);
        assertEquals("GGGY.....", leds(layout));
        layout.setLevel(12f);
        assertEquals("GGGYYYYRR", leds(layout));
    }
}
