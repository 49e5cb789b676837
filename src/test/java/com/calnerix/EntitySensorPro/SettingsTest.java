/*
 * Starts the app with stored settings and checks that the settings screen shows them, along with
 * the optional modules row and its explanation. Then it changes two settings the way the user
 * would and checks that closing the screen carries them back to the main screen. The main screen's
 * buttons show the effect: the zero button follows zero mode and the mute button follows the alarm
 * threshold.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;

/** The settings screen shows the user's settings and the modules row; changes reach the main screen. */
public class SettingsTest extends UserFlow {

    @Test
    public void settingsOpenWithTheUsersValuesAndChangesReachTheMainScreen() throws Exception {
        // An alarm threshold of 50 shows the mute button, and with zero mode off the zero button
        // stays hidden.
        settings().putBoolean("useTeslas", true).putString("alarmthreshold", "50").commit();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnZero).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMute).getVisibility());

        SettingsPref settings = openSettings();
        assertTrue(((CheckBoxPreference) settings.findPreference("useTeslas")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("zeromode")).isChecked());
        assertEquals("50", ((EditTextPreference) settings.findPreference("alarmthreshold")).getText());
        assertTrue(settings.findPreference("OptionalMods") instanceof OptionalModsPreference);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lblOptExplain).getVisibility());

        // The user ticks "Zero button" and clears the alarm.
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        // Clicking through the screen's item listener runs the preference's own click handling,
        // which flips the checkbox and tells its listeners, as a user's tap would.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference("zeromode")) {
                screen.onItemClick(settings.getListView(), null, i, rows.getItemId(i));
            }
        }
        ((EditTextPreference) settings.findPreference("alarmthreshold")).setText("0");
        assertTrue(((CheckBoxPreference) settings.findPreference("zeromode")).isChecked());

        closeSettings(settings);
        // After the result comes back, zero mode shows the zero button, a threshold of 0 hides
        // mute, and the units are still µT.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnZero).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnMute).getVisibility());
        assertEquals("µT", text(activity, R.id.txtUTDesc));
    }
}
