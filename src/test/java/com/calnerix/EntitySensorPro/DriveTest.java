/*
 * Checks which files the app copies into a drive folder under its files directory for each
 * UploadToGDrive setting, and which originals it then deletes. mode() stores the setting, restarts
 * monitoring and empties the folder. record() records a session with readings and one audio file,
 * and leaves csv and audio pointing at what was written so the tests can compare bytes with the
 * copies. Copies are named by session tag or file base name, followed by a kind such as EMF data
 * file.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Uploads into the Drive stand-in by UploadToGDrive mode (GDRIVE and MEDIAADD bought). */
@Config(shadows = MediaTest.JpegCamera.class)
public class DriveTest extends AppTest {
    /**
     * Set by record() and read by the tests after each recording for byte comparisons and
     * existence checks.
     */
    private File csv;
    private File audio;

    /**
     * Uploaded copies are found by title under drive/ in the app's files directory; drive("") is
     * the folder itself, which mode() clears and the tests list.
     */
    private File drive(String title) {
        return new File(app.getFilesDir(), "drive/" + title);
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** A setting the user changed takes effect when monitoring starts again. */
    private void mode(String upload) {
        settings().putString("UploadToGDrive", upload).commit();
        // Pressing Start while monitoring stops it, so the next press restarts with the new mode;
        // when monitoring is off, one press starts it.
        if (activity.monitoring) click(R.id.btnStart);
        click(R.id.btnStart);
        // Emptying the folder means later checks and counts see only this mode's uploads; the
        // folder must already exist here, because listFiles returns null for a missing folder.
        for (File f : drive("").listFiles()) f.delete();
    }

    /** Records readings with one audio recording (written by the device's recorder); returns the session tag. */
    private String record() throws Exception {
        click(R.id.btnRecord);
        // Twelve readings are fed while recording, so the CSV is non-empty when the test checks
        // it.
        for (int i = 0; i < 12; i++) field(10, 20, 30);
        click(R.id.btnAudioRec);
        idle(1000);
        audio = new File(activity.sessionManager.getAudioPath());
        // Five known bytes in the audio path let the uploaded copy be compared byte for byte.
        Files.write(audio.toPath(), new byte[] {1, 2, 3, 4, 5});
        click(R.id.btnAudioRec);
        click(R.id.btnRecord);
        // The CSV path and tag are read after recording stops, while the session manager still
        // reports this session.
        csv = new File(activity.sessionManager.getCsvPath());
        return activity.sessionManager.getSessionTag();
    }

    @Test
    public void uploadsByModeAndDeletesWhatTheModeSays() throws Exception {
        buy(Module.GDRIVE);
        buy(Module.MEDIAADD);
        // Every media source reports a 1000 ms duration and no preparation delay, so any player
        // opened on the audio can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        settings().putString("UploadToGDrive", "Photos").commit();
        start();
        // The stored mode counts from the start, before Start is pressed.
        File picture = MediaTest.snap(this);
        // In Photos mode the local picture is gone once it has been uploaded.
        assertFalse(picture.exists());
        assertTrue(drive(activity.sessionManager.getSessionTag() + " image file").exists());

        mode("Upload");
        String tag = record();
        assertTrue(csv.length() > 0);
        assertArrayEquals(bytes(csv), bytes(drive(tag + " EMF data file")));
        assertArrayEquals(bytes(audio), bytes(drive(tag + " EMF audio file")));
        picture = MediaTest.snap(this);
        assertArrayEquals(MediaTest.JPEG, bytes(drive(activity.sessionManager.getSessionTag() + " image file")));
        // Upload mode keeps every original.
        assertTrue(csv.exists() && audio.exists() && picture.exists());

        // The file browser's Drive button uploads the chosen CSV with its recordings.
        FileBrowserDialog files = FileBrowserTest.openFiles(activity);
        FileBrowserTest.tap(files, csv.getName(), -1);
        files.findViewById(R.id.btnFDGDrive).performClick();
        // Browser uploads are titled by the CSV's base name, so Entity_1.csv would be titled
        // Entity_1 EMF data file.
        String base = csv.getName().replace(".csv", "");
        File csvCopy = drive(base + " EMF data file");
        // The browser upload is polled for rather than checked at once.
        await(csvCopy::exists);
        assertArrayEquals(bytes(csv), bytes(csvCopy));
        // Either audio extension is stripped, so a file ending _1.3gp is titled with its base
        // followed by EMF audio file.
        assertArrayEquals(bytes(audio), bytes(drive(audio.getName().replace(".mp4", "").replace(".3gp", "") + " EMF audio file")));
        files.dismiss();
        // Runs whatever dismissing the dialog posted before the mode changes again.
        idle(0);

        // Full deletes what it uploaded.
        mode("Full");
        tag = record();
        assertTrue(drive(tag + " EMF data file").exists() && drive(tag + " EMF audio file").exists());
        assertFalse(csv.exists() || audio.exists());

        // Photos uploads and deletes pictures only.
        mode("Photos");
        picture = MediaTest.snap(this);
        assertFalse(picture.exists());
        assertTrue(drive(activity.sessionManager.getSessionTag() + " image file").exists());
        record();
        assertTrue(csv.exists());
        // The single entry is the picture; the recording made in Photos mode uploaded nothing.
        assertEquals(1, drive("").list().length);
    }

    @Test
    public void unpaidNothingUploadsAndTheBrowserHidesDrive() throws Exception {
        settings().putString("UploadToGDrive", "Full").commit();
        start();
        record();
        assertTrue(csv.exists() && audio.exists());
        // Even in Full mode, no drive folder exists when GDRIVE was not bought.
        assertFalse(drive("").exists());
        assertEquals(View.GONE, FileBrowserTest.openFiles(activity).findViewById(R.id.btnFDGDrive).getVisibility());
    }

    @Test
    public void browserUploadsTakeMimeKindAndTitleFromTheFileName() {
        buy(Module.GDRIVE);
        start();
        FileBrowserDialog files = FileBrowserTest.openFiles(activity);
        // Each row gives the path, expected title, mime type and kind. The title drops everything
        // from the first dot, so a.b.mp4 gives a. A name that starts with a dot keeps its whole
        // name, gets audio/mpeg and kind Data file. Extensions match in any case, as JPG shows.
        String[][] cases = {{"/s/Entity_1.csv", "Entity_1", "text/csv", "EMF data"},
            {"/s/Entity_1_2.3gp", "Entity_1_2", "audio/mpeg", "EMF audio"}, {"/s/a.b.mp4", "a", "audio/mpeg", "EMF audio"},
            {"/s/image_1.JPG", "image_1", "image/jpeg", "image"}, {"/s/.notes.txt", ".notes.txt", "audio/mpeg", "Data file"}};
        for (String[] c : cases) {
            files.uploadFile(c[0]);
            // Each case pops the task it just queued, so the queue is empty again before the next
            // case.
            UploadTask task = files.gDriveClient.pendingTasks.pop();
            assertEquals(Arrays.asList(c), Arrays.asList(task.path, task.title, task.mimeType, task.kind));
        }
    }
}
