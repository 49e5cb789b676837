/*
 * Checks the media features bought with MEDIAADD and their absence without it. JpegCamera replaces
 * the camera shadow so a snap returns fixed bytes and records the parameters in force. snap()
 * drives the camera and snap buttons and returns the saved picture; DriveTest reuses it. The main
 * test records with a location fix, snaps, records MP4 audio and works the main player's buttons.
 * The other test checks that without the purchase UseMP4 is ignored and the camera and player stay
 * hidden.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Camera preview, snapped JPEG, MP4 audio and the main player (MEDIAADD bought). */
@Config(shadows = MediaTest.JpegCamera.class)
public class MediaTest extends AppTest {
    /**
     * Every snapped picture returns these bytes, and the tests compare saved files with them.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};

    /**
     * The device's camera: a picture comes back as JPEG bytes, taken with the parameters last set;
     * getParameters hands out a copy.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so a test can read the last picture's parameters after snap returns; each new
         * picture overwrites it.
         */
        static Camera.Parameters taken;

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            // Camera.Parameters has no public constructor, so one is built by reflection and
            // filled from the flattened string; changes to the copy leave the shadow's own
            // parameters unchanged.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, null));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Captured before the callbacks run, so taken reflects the parameters set when the
            // shutter fired.
            taken = super.getParameters();
            // The jpeg callback is held back from the base shadow and called here with a clone of
            // JPEG, so the app never gets the shared array itself.
            super.takePicture(shutter, raw, null);
            jpeg.onPictureTaken(JPEG.clone(), null);
        }
    }

    /** Polls the main looper until the message line starts with the text (a background task posts it). */
    static void awaitMessage(EntitySensorPro activity, String start) throws InterruptedException {
        TextView message = activity.findViewById(R.id.txtMessage);
        // Polling may give up, and the assertion after it then shows the actual message.
        await(() -> message.getText().toString().startsWith(start));
        assertTrue(message.getText().toString(), message.getText().toString().startsWith(start));
    }

    /** Snaps a picture with the camera button and the snap button; the camera is released again. */
    static File snap(AppTest t) throws Exception {
        EntitySensorPro activity = t.activity;
        t.click(R.id.btnCamera);
        Camera camera = activity.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layCamera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSnap).getVisibility());
        t.click(R.id.btnSnap);
        awaitMessage(activity, "Picture saved to:");
        // A second press on the camera button closes the camera and releases it.
        t.click(R.id.btnCamera);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSnap).getVisibility());
        return new File(activity.picturePath);
    }

    @After
    public void systemTimeZone() {
        // Resets to the system default zone, so the zone set in a test does not carry into other
        // tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void cameraSnapsIntoTheSessionAndMp4AudioPlaysInTheMainPlayer() throws Exception {
        buy(Module.MEDIAADD);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        settings().putBoolean("UseMP4", true).commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCamera).getVisibility());

        click(R.id.btnRecord); // recording asks for the fix that the picture carries
        Location fix = RecordTest.fix(51.5, -0.25);
        // The fix time in milliseconds reaches the picture as gps-timestamp in seconds:
        // 1_600_000_000_000 ms gives 1600000000.
        fix.setTime(1_600_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // idle delivers the simulated location before the snap.
        idle(0);
        File picture = snap(this);
        assertEquals("51.5", JpegCamera.taken.get("gps-latitude"));
        assertEquals("1600000000", JpegCamera.taken.get("gps-timestamp"));
        // Pictures go into the current session folder, and getSessionDir ends with a slash.
        assertEquals(activity.sessionManager.getSessionDir(), picture.getParent() + "/");
        // The name is image_ followed by twelve digits.
        assertTrue(picture.getName().matches("image_\\d{12}\\.jpg"));
        assertArrayEquals(JPEG, Files.readAllBytes(picture.toPath()));

        // The device's recorder writes the file; its player plays any file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(R.id.btnAudioRec);
        idle(1000);
        // With MEDIAADD, UseMP4 selects MPEG_4 with AAC, and the session's first recording ends in
        // _1.mp4.
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadowOf(activity.mediaRecorder).getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, shadowOf(activity.mediaRecorder).getAudioEncoder());
        String audio = activity.sessionManager.getAudioPath();
        assertTrue(audio, audio.endsWith("_1.mp4"));
        assertEquals(audio, shadowOf(activity.mediaRecorder).getOutputPath());
        // 2048 bytes give the file content before recording stops.
        Files.write(new File(audio).toPath(), new byte[2048]);
        click(R.id.btnAudioRec);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layAudioControls).getVisibility());
        // Stopping the recording loads it into the main player and shows its name in quotes.
        assertEquals("'" + new File(audio).getName() + "' loaded.", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
        // The player is read by reflection from the private audioPlayer field.
        MediaPlayer player = ((AudioPlayer) ReflectionHelpers.getField(activity, "audioPlayer")).player;
        click(R.id.btnPlay2);
        assertTrue(player.isPlaying());
        assertFalse(activity.findViewById(R.id.btnPlay2).isEnabled());
        // 1500 ms of looper time move playback to 1500 ms, which shows as 00:01.
        idle(1500);
        click(R.id.btnPause2);
        assertFalse(player.isPlaying());
        assertEquals(1500, player.getCurrentPosition());
        assertTrue(text(activity, R.id.txtAudPosition).startsWith("00:01."));
        click(R.id.btnBack2);
        // Back returns to position 0.
        assertEquals(0, player.getCurrentPosition());
        click(R.id.btnPlay2);
        assertTrue(player.isPlaying());
        click(R.id.btnStop2);
        // Stop leaves the player STOPPED and swaps the enabled buttons back.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertTrue(activity.findViewById(R.id.btnPlay2).isEnabled());
        assertFalse(activity.findViewById(R.id.btnStop2).isEnabled());
    }

    @Test
    public void unpaidUseMp4IsIgnoredAndCameraAndPlayerStayHidden() {
        settings().putBoolean("UseMP4", true).commit();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnCamera).getVisibility());
        click(R.id.btnAudioRec);
        idle(1000);
        // Without MEDIAADD the recorder uses THREE_GPP and a .3gp path, despite UseMP4.
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowOf(activity.mediaRecorder).getOutputFormat());
        assertTrue(activity.sessionManager.getAudioPath().endsWith("_1.3gp"));
        click(R.id.btnAudioRec);
        // The player controls stay hidden after recording stops.
        assertEquals(View.GONE, activity.findViewById(R.id.layAudioControls).getVisibility());
    }
}
