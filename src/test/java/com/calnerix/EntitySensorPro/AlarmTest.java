/*
 * Robolectric test of the magnetic alarm. With a stored threshold of 600, it checks that a reading
 * above the threshold triggers the LED layout, shows the alarm message and plays the high beep,
 * and that a lower reading clears them. It also checks that mute stops the beep but not the
 * trigger. The sound pool is taken from a private field of the LED layout by reflection, so the
 * test can see which resources were played.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The alarm threshold, its alarm and the mute button. */
public class AlarmTest extends AppTest {

    private String message() {
        return text(activity, R.id.txtMessage);
    }

    private int muteIcon() {
        return image(activity.findViewById(R.id.btnMute));
    }

    @Test
    public void crossingTheThresholdTurnsTheAlarmOnAndOffAndMuteTogglesItsBeep() {
        settings().putString("alarmthreshold", "600").commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMute).getVisibility());
        monitor();
        ShadowSoundPool beeps = shadowOf((SoundPool) ReflectionHelpers.getField(activity.ledsLayout, "soundPool"));
        assertEquals(R.drawable.mute_off, muteIcon()); // a threshold turns the sound on

        field(100, 0, 0); // 1000 mG
        assertTrue(activity.ledsLayout.isTriggered());
        assertEquals("ALARM! Over 600", message());
        assertTrue(beeps.wasResourcePlayed(R.raw.beep_h));
        // 50 µT is 500 mG, which is under 600, so the trigger and the message clear.
        field(50, 0, 0);
        assertFalse(activity.ledsLayout.isTriggered());
        assertEquals("", message());

        click(R.id.btnMute);
        assertEquals(R.drawable.mute_on, muteIcon());
        // Clearing the played list first is what lets the later assertFalse show that a muted
        // crossing plays no beep.
        beeps.clearPlayed();
        field(100, 0, 0);
        assertTrue(activity.ledsLayout.isTriggered());
        assertFalse(beeps.wasResourcePlayed(R.raw.beep_h));

        click(R.id.btnMute);
        assertEquals(R.drawable.mute_off, muteIcon());
        // The low reading resets the trigger, so the high reading after it is a fresh crossing
        // that must beep again now that mute is off.
        field(50, 0, 0);
        field(100, 0, 0);
        assertTrue(beeps.wasResourcePlayed(R.raw.beep_h));
    }
}
