/*
 * Robolectric tests of audio recording: the audio button with AudioSplit on, automatic EVP
 * recording driven by field strength, and a recorder whose prepare fails. Each test stops
 * recording, reads the session CSV, and compares its R and S rows with what it expects. The tests
 * also check the MediaRecorder shadow's state, output path and size limit. BusyMic replaces
 * MediaRecorder.prepare for one test only, through @Config.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The audio button, AudioSplit, and auto-EVP. */
public class AudioTest extends AppTest {

    /** The CSV's R and S rows as "type values file", once recording has stopped. */
    private List<String> audioEvents(String csv) throws Exception {
        List<String> events = new ArrayList<>();
        for (String row : RecordTest.lines(csv)) {
            // Keeps the type letter and drops the second column by cutting at the comma after it,
            // so "R,123,500,..." becomes "R,500,..."; whatever the second column holds then cannot
            // affect the comparison.
            if (row.startsWith("R,") || row.startsWith("S,")) events.add(row.charAt(0) + row.substring(row.indexOf(',', 2)));
        }
        return events;
    }

    /** The recorder now in use, after its start steps ran on the main looper. */
    private ShadowMediaRecorder recorder() {
        // Half a second lets the start steps queued on the main looper run before the shadow is
        // read.
        idle(500);
        return shadowOf(activity.mediaRecorder);
    }

    private void answerMicrophone(int result) {
        // Replays the answer to the last permission request under its own request code, as the
        // system would deliver it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {result});
    }

    @Test
    public void audioButtonRecordsTheNextFileAndSplitsAtTheSizeLimit() throws Exception {
        settings().putBoolean("AudioSplit", true).commit();
        // The microphone is denied first so that the first press of the audio button ends in a
        // permission request.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        monitor();
        click(R.id.btnAudioRec); // the microphone refused: monitoring and recording to storage go on
        answerMicrophone(PackageManager.PERMISSION_DENIED);
        assertTrue(activity.monitoring);
        click(R.id.btnRecord);
        assertTrue(activity.recording);
        // 30, 40, 0 µT has a magnitude of 50 µT; times ten, this gives the 500, 300, 400 values
        // that appear in the CSV rows.
        field(30, 40, 0);
        click(R.id.btnAudioRec); // asked again and granted: the audio starts
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerMicrophone(PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.monitoring);
        // Audio files take the CSV's path without .csv, with _1, _2 and so on appended.
        String base = activity.sessionManager.getSessionDir() + activity.sessionManager.getCsvName().replace(".csv", "");
        MediaRecorder firstRecorder = activity.mediaRecorder;
        ShadowMediaRecorder first = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
        assertEquals(base + "_1.3gp", first.getOutputPath());
        // 500 × 1024 = 512000 bytes, the per-file limit set while AudioSplit is on.
        assertEquals(500 * 1024, first.getMaxFileSize());

        // Info code 801 from the first recorder makes the activity release it and start recording
        // _2.3gp.
        first.getInfoListener().onInfo(firstRecorder, 801, 0);
        ShadowMediaRecorder second = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, second.getState());
        assertEquals(base + "_2.3gp", second.getOutputPath());

        click(R.id.btnAudioRec);
        assertNull(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
        click(R.id.btnRecord);
        String name = base.substring(base.lastIndexOf('/') + 1);
        // Expected rows: one R row for the first file, then an S row for each file, all carrying
        // the last reading of 500 mG.
        assertEquals(List.of("R,500,300,400,0," + name + "_1.3gp", "S,500,300,400,0," + name + "_1.3gp",
                "S,500,300,400,0," + name + "_2.3gp"), audioEvents(base + ".csv"));
    }

    @Test
    public void autoEvpStartsAudioOnAHighReadingAndStopsItAfterSampleRateLowOnes() throws Exception {
        settings().putBoolean("useAutoEVP", true).commit();
        start();
        click(R.id.btnRecord);
        String csv = activity.sessionManager.getCsvPath();
        field(10, 10, 10); // 173 mG, under the 700 limit
        assertNull(activity.mediaRecorder);
        // A 1000 mG reading crosses the 700 limit and starts recording.
        field(100, 0, 0);
        ShadowMediaRecorder evp = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, evp.getState());
        // 39 low readings, then one high reading that resets the count; after 39 more lows
        // recording still runs, and the 40th low in a row stops it.
        for (int i = 0; i < 39; i++) field(10, 0, 0);
        field(80, 0, 0); // high again: the count starts over
        for (int i = 0; i < 39; i++) field(10, 0, 0);
        assertNotNull(activity.mediaRecorder);
        field(10, 0, 0);
        assertNull(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, evp.getState());
        click(R.id.btnRecord);
        List<String> events = audioEvents(csv);
        assertEquals(2, events.size());
        // The R row carries the reading that started audio (1000 mG); the S row carries the low
        // reading that stopped it (100 mG).
        assertTrue(events.get(0), events.get(0).startsWith("R,1000,1000,0,0,Entity_"));
        assertTrue(events.get(1), events.get(1).startsWith("S,100,100,0,0,Entity_"));
    }

    /** A device whose microphone cannot be prepared. */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("busy");
        }
    }

    /**
     * The message shows the failed start, yet the second press still stops recording, and the CSV
     * gets both an R row and an S row.
     */
    @Test
    @Config(shadows = BusyMic.class)
    public void aRecorderThatCannotPrepareShowsTheErrorAndStillStops() throws Exception {
        start();
        click(R.id.btnAudioRec);
        String csv = activity.sessionManager.getCsvPath();
        idle(500);
        assertEquals("Error starting recorder. State:99", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
        click(R.id.btnAudioRec);
        assertNull(activity.mediaRecorder);
        click(R.id.btnRecord);
        assertEquals(2, audioEvents(csv).size());
    }
}
