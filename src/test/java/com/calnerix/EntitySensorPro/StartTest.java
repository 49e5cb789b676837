/*
 * Checks the licence dialog on first run: accepting it stores the acceptance and leaves the main
 * screen showing, in mG by default. Refusing it, or cancelling it as with Back, finishes the
 * activity and stores nothing. firstRun() builds a fresh activity each time and returns the newest
 * alert dialog, which is the licence while no acceptance is stored.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence on first run, then the main screen. */
public class StartTest extends AppTest {

    private AlertDialog firstRun() {
        // The controller and activity fields are set here, so the helpers that use them act on
        // this new activity.
        controller = Robolectric.buildActivity(EntitySensorPro.class).setup();
        activity = controller.get();
        idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void acceptStoresTheLicenceAndTheMainScreenShows() {
        AlertDialog eula = firstRun();
        assertTrue(eula.isShowing());
        assertTrue(shadowOf(eula).getMessage().length() > 0);
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Acceptance is kept under eula.accepted in its own preferences file named eula.
        assertTrue(app.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
        assertFalse(activity.isFinishing());
        for (int id : new int[] {R.id.LayoutLedX, R.id.txtMagValue, R.id.txtXval, R.id.txtYval, R.id.txtZval,
                R.id.btnStart, R.id.btnRecord, R.id.btnAudioRec}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With no units setting stored, the main screen shows mG.
        assertEquals("mG", ((TextView) activity.findViewById(R.id.txtUTDesc)).getText().toString());
    }

    @Test
    public void refuseOrBackClosesTheApp() {
        firstRun().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertFalse(app.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));

        // Refusing stored nothing, so the second start shows the licence again, and this time it
        // is cancelled as with Back.
        AlertDialog eula = firstRun();
        eula.cancel();
        idle(0);
        assertFalse(eula.isShowing());
        assertTrue(activity.isFinishing());
    }
}
