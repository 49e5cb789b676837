/*
 * With trigger mode bought, the test sets on and off values on the settings screen's trigger
 * preference. It then feeds readings that rise above the on value and fall below the off value.
 * Recording starts at the first and stops at the second, and a reading between the two changes
 * nothing. The file label and the CSV's rows confirm what happened.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;

/** With trigger mode bought, recording starts above the on value and stops below the off value. */
public class TriggerTest extends UserFlow {

    @Test
    public void recordingFollowsTheTriggerValuesSetInSettings() throws Exception {
        buy(Module.TRIGGERMODE);
        start();
        SettingsPref settings = openSettings();
        // The trigger preference's view holds the on bar at child 1 and the off bar at child 4,
        // and the file label later shows them as On:500 and Off:300.
        ViewGroup trigger = (ViewGroup) settings.findPreference("trigger").getView(null, settings.getListView());
        ((SeekBar) trigger.getChildAt(1)).setProgress(500);
        ((SeekBar) trigger.getChildAt(4)).setProgress(300);
        closeSettings(settings);

        monitor();
        ImageView record = activity.findViewById(R.id.btnRecord);
        // 450 mG is under the on value of 500, so recording stays off. 600 mG is over it and
        // starts recording.
        field(45, 0, 0);
        assertEquals(R.drawable.record_off, image(record));
        field(60, 0, 0);
        assertEquals(R.drawable.record_on, image(record));
        String label = text(activity, R.id.txtFileName);
        assertTrue(label, label.startsWith("Session/Entity_") && label.endsWith(".csv - Trigger On:500, Off:300"));
        idle(500);
        // 400 mG lies between off 300 and on 500, so recording goes on. 250 mG is under 300 and
        // stops it.
        field(40, 0, 0);
        assertEquals(R.drawable.record_on, image(record));
        field(25, 0, 0);
        assertEquals(R.drawable.record_off, image(record));
        String csv = read(new File(activity.sessionManager.getCsvPath()));
        // The file must start with a header and contain at least one R row and one S row, each
        // starting on its own line.
        assertTrue(csv, csv.startsWith("H,") && csv.contains("\nR,") && csv.contains("\nS,"));
    }
}
