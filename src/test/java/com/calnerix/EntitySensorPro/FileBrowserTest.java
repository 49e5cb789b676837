/*
 * Drives the file browser dialog as a user would: it opens the dialog from the options menu, taps
 * rows of its expandable list, presses its buttons and answers the dialogs they raise. Sessions
 * are folders under EntitySensorPro/files in external storage. Each CSV is a group and its audio
 * recordings are its children. The helpers are static so that other tests can open the browser and
 * tap files. Each press or answer is followed by idle, so posted work runs before the assertions.
 * A second test checks which files AudioFileFilter counts as a CSV's recordings.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser opened from the options menu. */
public class FileBrowserTest extends AppTest {

    /** Spinners select as on a device: a selection of -1 selects nothing. */
    @Before
    public void realSpinner() {
        // Set before each test and cleared after it, so the property applies only to this class.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void legacySpinner() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Creates the folder if needed and writes size zero bytes; a size of 0 gives an empty file.
     */
    static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    static FileBrowserDialog openFiles(EntitySensorPro activity) {
        // Options menu item 2 opens the browser, and the latest dialog after idle is taken as the
        // browser, so no other dialog may open in between.
        shadowOf(activity).clickMenuItem(2);
        idle(0);
        return (FileBrowserDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the row of a group (child -1) or of a child, as the user taps it in the list. */
    static void tap(FileBrowserDialog d, String group, int child) {
        ExpandableListView list = d.findViewById(R.id.lvFDFiles);
        // Finds the group index by its NAME entry; callers must pass a name that is listed.
        int g = 0;
        while (!d.fileAdapter.getGroupItem(g).get("NAME").equals(group)) g++;
        // The flat position counts group rows and expanded child rows together, so it depends on
        // which groups are open.
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(g)
                : ExpandableListView.getPackedPositionForChild(g, child));
        // getChildAt takes an index among the rows on screen, hence the subtraction of the first
        // visible position; the row must be on screen.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        idle(0);
    }

    /** The list row showing a CSV or a recording. */
    private static View row(FileBrowserDialog d, String name) {
        ExpandableListView list = d.findViewById(R.id.lvFDFiles);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows carry txtFDFileRow and child rows carry txtAudFileName.
            TextView t = list.getChildAt(i).findViewById(R.id.txtFDFileRow);
            if (t == null) t = list.getChildAt(i).findViewById(R.id.txtAudFileName);
            if (t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        // Only rows laid out now are searched, so a recording's group must be expanded for its row
        // to be found.
        throw new AssertionError(name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns a child's index within its group by NAME, for use with tap.
     */
    static int child(FileBrowserDialog d, String group, String name) {
        int g = 0;
        while (!d.fileAdapter.getGroupItem(g).get("NAME").equals(group)) g++;
        for (int c = 0; c < d.fileAdapter.getChildrenCount(g); c++) {
            if (d.fileAdapter.getChildItem(g, c).get("NAME").equals(name)) return c;
        }
        throw new AssertionError(name);
    }

    private void button(FileBrowserDialog d, int id) {
        d.findViewById(id).performClick();
        idle(0);
    }

    private void sessionDialog(String name, String notes) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A null name leaves the name field untouched, as the Notes dialog needs since its name
        // field is disabled.
        if (name != null) ((EditText) dialog.findViewById(R.id.txtSessDlgName)).setText(name);
        ((EditText) dialog.findViewById(R.id.txtSessDlgNotes)).setText(notes);
        yes();
    }

    /**
     * Confirms the alert dialog that opened last and runs what the click posted.
     */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void selectSession(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selecting a position makes the browser react to the chosen session; idle(100) then
            // lets that work run.
            if (spinner.getItemAtPosition(i).equals(name)) spinner.setSelection(i);
        }
        idle(100);
    }

    @Test
    public void browserListsCreatesEditsDeletesSendsAndPlays() throws Exception {
        // The Session and Earlier folders exist before start, so the browser lists both.
        File base = new File(Environment.getExternalStorageDirectory(), "EntitySensorPro/files");
        File dir = new File(base, "Session");
        File csv = file(dir, "Entity_1.csv", 1500);
        // A fixed modification time makes the row's date text predictable.
        csv.setLastModified(1_600_000_000_000L);
        File evp = file(dir, "Entity_1_1.3gp", 3000);
        File mp4 = file(dir, "Entity_1_2.mp4", 100);
        File other = file(dir, "Entity_2.csv", 10);
        File otherEvp = file(dir, "Entity_2_1.3gp", 10);
        File earlier = file(new File(base, "Earlier"), "Entity_3.csv", 10);
        start();
        FileBrowserDialog d = openFiles(activity);
        assertTrue(d.isShowing());

        Spinner spinner = d.findViewById(R.id.spinSessions);
        assertEquals("Session", spinner.getSelectedItem());
        // The two session folders come first and <New> is last, at position 2.
        assertEquals(3, spinner.getCount());
        assertEquals("<New>", spinner.getItemAtPosition(2));
        // Entity_1.csv and Entity_2.csv form the two groups; Entity_3.csv belongs to the other
        // session.
        assertEquals(2, d.fileAdapter.getGroupCount());
        button(d, R.id.btnFDOpen);
        // Pressing Open with nothing selected only shows a toast.
        assertEquals("Select an EMF file first!", ShadowToast.getTextOfLatestToast());
        tap(d, "Entity_1.csv", -1);
        View row = row(d, "Entity_1.csv");
        assertTrue(((CheckedTextView) row.findViewById(R.id.txtFDFileRow)).isChecked());
        // Sizes show in kilobytes: 1500 bytes show as 2 kb, 3000 as 3 kb and even 100 bytes as 1
        // kb.
        assertEquals("2 kb", text(row, R.id.txtFDSizeRow));
        // The group row's third text holds the CSV's modification time formatted as MM/dd/yy
        // hh:mm.
        assertEquals(DateFormat.format("MM/dd/yy hh:mm", 1_600_000_000_000L).toString(), text(row, R.id.txtFDAudioRow));
        assertEquals("3 kb", text(row(d, "Entity_1_1.3gp"), R.id.txtAudSize));
        assertEquals("1 kb", text(row(d, "Entity_1_2.mp4"), R.id.txtAudSize));
        // The .3gp and .mp4 are children of Entity_1.csv, while Entity_2_1.3gp belongs to
        // Entity_2.csv.
        assertEquals(2, d.fileAdapter.getChildrenCount(d.selectedGroup));

        // New session: an invalid name is refused, a valid one is created with its notes; Notes edits them.
        selectSession(spinner, "<New>");
        // A slash in the name is refused, so no folder named bad is created.
        sessionDialog("bad/name", "x");
        assertFalse(new File(base, "bad").exists());
        selectSession(spinner, "<New>");
        sessionDialog("Haunt 1", "cold spot");
        // The notes go into notes.txt in the new folder, ending in a newline, and the spinner
        // moves to the new session.
        assertEquals("cold spot\n", read(new File(base, "Haunt 1/notes.txt")));
        assertEquals("Haunt 1", spinner.getSelectedItem());
        button(d, R.id.btnFDNotes);
        AlertDialog notes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Notes reuses the session dialog with the name field disabled; the notes field is
        // prefilled without the trailing newline.
        assertFalse(notes.findViewById(R.id.txtSessDlgName).isEnabled());
        assertEquals("cold spot", ((EditText) notes.findViewById(R.id.txtSessDlgNotes)).getText().toString());
        yes(); // unchanged notes are saved unchanged
        assertEquals("cold spot\n", read(new File(base, "Haunt 1/notes.txt")));
        button(d, R.id.btnFDNotes);
        sessionDialog(null, "warm");
        assertEquals("warm\n", read(new File(base, "Haunt 1/notes.txt")));

        // Delete one recording, then a whole CSV group.
        selectSession(spinner, "Session");
        tap(d, "Entity_1.csv", -1);
        // The first tap expands the group, which must happen before one of its children can be
        // tapped.
        tap(d, "Entity_1.csv", child(d, "Entity_1.csv", "Entity_1_2.mp4"));
        button(d, R.id.btnFDDelete);
        yes();
        assertFalse(mp4.exists());
        // Deleting a child removes only that recording.
        assertTrue(evp.exists() && csv.exists());
        tap(d, "Entity_2.csv", -1);
        button(d, R.id.btnFDDelete);
        yes();
        // Deleting a group removes its CSV together with its recordings.
        assertFalse(other.exists() || otherEvp.exists());
        assertEquals(1, d.fileAdapter.getGroupCount());

        // Send shares the group's CSV with its recordings, under the session chosen now.
        selectSession(spinner, "Earlier");
        tap(d, "Entity_3.csv", -1);
        button(d, R.id.btnFDSend);
        // Earlier's CSV has no recordings, so the stream list holds only the CSV.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Entity Sensor Files :Earlier", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList(Uri.fromFile(earlier)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        selectSession(spinner, "Session");
        tap(d, "Entity_1.csv", -1);
        button(d, R.id.btnFDSend);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Entity Sensor Files :Session", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the .3gp is left after the delete above, so the streams are the CSV followed by its
        // recording.
        assertEquals(Arrays.asList(Uri.fromFile(csv), Uri.fromFile(evp)), streams);

        // Play: the built-in player without RingDroid; SoundCloud missing offers the store.
        tap(d, "Entity_1.csv", 0);
        button(d, R.id.btnFDPlay);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayerDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        button(d, R.id.btnFDSoundCloud);
        yes();
        // When the sharing app is not installed, confirming the prompt opens its store page.
        assertEquals(Uri.parse("market://details?id=com.soundcloud.android"), shadowOf(activity).getNextStartedActivity().getData());

        // With RingDroid and SoundCloud installed, Play and SoundCloud hand the recording to them.
        d.dismiss();
        ComponentName ringDroidEditor = new ComponentName("com.ringdroid", "com.ringdroid.RingdroidEditActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ringDroidEditor);
        // The editor is registered for ACTION_EDIT in the default category; Play then hands it the
        // recording's path as data.
        IntentFilter edit = new IntentFilter(Intent.ACTION_EDIT);
        edit.addCategory(Intent.CATEGORY_DEFAULT);
        edit.addDataScheme("");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(ringDroidEditor, edit);
        PackageInfo soundCloud = new PackageInfo();
        soundCloud.packageName = "com.soundcloud.android";
        soundCloud.versionCode = 22;
        shadowOf(app.getPackageManager()).installPackage(soundCloud);
        // A new browser is opened after the packages are registered.
        d = openFiles(activity);
        tap(d, "Entity_1.csv", -1);
        tap(d, "Entity_1.csv", 0);
        button(d, R.id.btnFDPlay);
        Intent ringDroid = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, ringDroid.getAction());
        assertEquals("com.ringdroid", ringDroid.getComponent().getPackageName());
        assertEquals(evp.getPath(), ringDroid.getData().getPath());
        button(d, R.id.btnFDSoundCloud);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.soundcloud.android.SHARE", share.getAction());
        assertEquals(Uri.fromFile(evp), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The title joins the session name and the file name with a dash.
        assertEquals("Session-Entity_1_1.3gp", share.getStringExtra("com.soundcloud.android.extra.title"));
    }

    @Test
    public void recordingsOfACsvAreItsNonEmptyAudioFilesNamedAfterIt() throws Exception {
        File dir = app.getFilesDir();
        // The filter is built from a CSV name: its recordings are named base_N and end in .3gp or
        // .mp4 in any case.
        AudioFileFilter filter = new AudioFileFilter(null, "Entity_5.csv");
        for (String name : new String[] {"Entity_5_1.3gp", "Entity_5_2.MP4"}) {
            assertTrue(name, filter.accept(file(dir, name, 1)));
        }
        // A .wav file, another CSV's recording, the CSV itself and a name missing the underscore
        // after the base are all refused.
        for (String name : new String[] {"Entity_5.csv", "Entity_5_3.wav", "Entity_6_1.3gp", "Entity_51.3gp"}) {
            assertFalse(name, filter.accept(file(dir, name, 1)));
        }
        // A file with a matching name is still refused when it is empty.
        assertFalse(filter.accept(file(dir, "Entity_5_4.3gp", 0)));
    }
}
