/*
 * Checks that the record button writes a session's CSV under the session folder on external
 * storage. The file gets one header row with the first location fix, then one E row per recording
 * interval. A blank session records nothing. LogWriter is driven directly to check how it cuts
 * values and writes a header with no fix. RecordingFiles is used on its own to check file names,
 * audio numbering, cleanup of empty files and the fallback to internal storage.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The record button writes the session's CSV; LogWriter's rows and RecordingFiles' names. */
public class RecordTest extends AppTest {

    /**
     * Matches a time of day with milliseconds, such as 09:05:07.123.
     */
    static final String TIME = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3}";

    static List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(path).toPath());
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void recordWritesTheHeaderWithTheFixAndARowEveryInterval() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "EntitySensorPro/files");
        // Three spaces count as a blank session, and an interval of 5 sets how many readings pass
        // between E rows.
        settings().putString("session", "   ").putString("recordingInterval", "5").commit();
        start();
        click(R.id.btnRecord); // a blank session neither monitors nor records
        assertEquals(MonitorTest.BLANK, text(activity, R.id.txtMessage));
        assertFalse(activity.monitoring || activity.recording);
        assertEquals(0, base.list((dir, name) -> name.endsWith(".csv")).length);

        settings().putString("session", "Attic").commit();
        click(R.id.btnRecord);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(51.5, -0.25));
        idle(0);
        // Only the first fix of a session goes into the header, so this later one must not appear.
        shadowOf(locations).simulateLocation(fix(10, 10)); // one fix a session: this one is not asked for
        idle(0);
        // Twelve readings at an interval of 5 give two E rows, so the file holds the header and
        // those two rows.
        for (int i = 0; i < 12; i++) field(30, 40, 0);
        // The path is taken while recording is still on. The next click stops recording, and the
        // file is then read from this path.
        String csv = activity.sessionManager.getCsvPath();
        click(R.id.btnRecord);

        File file = new File(csv);
        assertEquals(new File(base, "Attic"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("Entity_\\d{12}\\.csv"));
        List<String> rows = lines(csv);
        // The header holds H, the start date and time in 12-hour form, the first fix's latitude
        // and longitude, and three empty fields.
        assertTrue(rows.get(0), rows.get(0).matches("H,\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M,51.5,-0.25,,,"));
        assertEquals(3, rows.size());
        // Each E row holds the magnitude, then x, y and z, all in mG, and an empty last field.
        assertTrue(rows.get(1), rows.get(1).matches("E," + TIME + ",500,300,400,0,"));
        assertTrue(rows.get(2), rows.get(2).matches("E," + TIME + ",500,300,400,0,"));
    }

    @Test
    public void logRowsTruncateTheirValuesAndAHeaderWithoutAFixHasZeros() throws Exception {
        LogWriter log = new LogWriter();
        log.start(app);
        // Values are cut toward zero: 3.9 becomes 3, -2.7 becomes -2 and 1234.5 becomes 1234.
        log.record('E', 3.9f, -2.7f, 0f, 1234.5f, "");
        // The last argument fills the row's last field; an R row carries the audio file's name
        // there.
        log.record('R', 1f, 2f, 3f, 4f, "Entity_1_1.3gp");
        File out = new File(app.getFilesDir(), "log.csv");
        // No location is passed, so the header's latitude and longitude are written as 0.
        log.save(out.getPath(), null);
        List<String> rows = lines(out.getPath());
        assertTrue(rows.get(0), rows.get(0).endsWith(",0,0,,,"));
        assertTrue(rows.get(1), rows.get(1).matches("E," + TIME + ",3,-2,0,1234,"));
        assertTrue(rows.get(2), rows.get(2).matches("R," + TIME + ",1,2,3,4,Entity_1_1.3gp"));
    }

    @Test
    public void fileNamesAreNumberedAndSessionsLiveInTheirFolder() throws Exception {
        RecordingFiles files = new RecordingFiles(app);
        files.setSession("Cellar");
        String first;
        String second;
        int tries = 0;
        // If the clock moves into a new second between the two calls, the second name is a new
        // timestamp of the same length, and the loop tries again, up to five times.
        do { // the two names must come in the same second
            files.createFileNames();
            first = files.getCsvName();
            new File(files.getCsvPath()).createNewFile();
            files.createFileNames();
            second = files.getCsvName();
        } while (second.length() == first.length() && ++tries < 5);
        // A name taken in the same second, while the first file exists, gets a 1 before .csv.
        assertEquals(first.replace(".csv", "1.csv"), second);
        String base = second.replace(".csv", "");
        // Audio names are the CSV name without .csv, then an underscore and a count from 0.
        // nextAudioFile() adds one, and setMp4Enabled changes the extension of the next name.
        assertEquals(base + "_0.3gp", files.getAudioName());
        files.nextAudioFile();
        assertEquals(base + "_1.3gp", files.getAudioName());
        files.setMp4Enabled(true);
        files.nextAudioFile();
        assertEquals(base + "_2.mp4", files.getAudioName());
        File empty = new File(files.getSessionDir(), first);
        // The first file was created empty, so opening the same session again removes it.
        files.setSession("Cellar"); // empty files left in the session go
        assertFalse(empty.exists());

        // With external storage removed, sessions live under the app's internal files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RecordingFiles internal = new RecordingFiles(app);
        internal.setSession("Porch");
        internal.createFileNames();
        assertEquals(app.getFilesDir() + "/Porch/", internal.getSessionDir());
        assertTrue(internal.listSessionDirs().contains("Porch"));
    }
}
