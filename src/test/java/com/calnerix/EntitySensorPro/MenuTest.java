/*
 * Checks that each of the five choices gives the same result whether the user takes it from the
 * options menu or from the navigation drawer. expect() holds the one check per choice and clears
 * away what the choice opened, so the same check runs twice for every choice: once after choose()
 * picks the menu item and once after the drawer row is clicked. The drawer is opened by clicking
 * the LED layout, and it must be hidden again after every row click.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Files, Settings, Facebook, Help and About, from the options menu and from the drawer. */
public class MenuTest extends UserFlow {
    /**
     * The menu must have exactly this many items, and both loops take the choices in this order.
     */
    private static final String[] CHOICES = {"Files", "Settings", "Facebook", "Help", "About"};

    /** What the user gets from each choice. */
    private void expect(String choice) {
        switch (choice) {
            case "Files":
                // The newest dialog is taken, which is only this choice's dialog because every
                // earlier dialog was dismissed in its own check.
                Dialog files = ShadowDialog.getLatestDialog();
                assertTrue(files instanceof FileBrowserDialog && files.isShowing());
                // Dismissed so that the next choice starts from the main screen with no dialog
                // left open.
                files.dismiss();
                break;
            case "Settings":
                // getNextStartedActivity hands back and removes the oldest started intent, so each
                // check sees only the intent its own choice started.
                assertEquals(SettingsPref.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                break;
            case "Facebook":
                Intent view = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.parse("http://www.facebook.com/groups/EntitySensor/"), view.getData());
                break;
            default:
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                // The Help dialog is titled with the choice itself, while the About dialog carries
                // the app's full name.
                String title = choice.equals("Help") ? "Help" : "About Entity Sensor Pro";
                assertEquals(title, shadowOf(dialog).getTitle().toString());
                dialog.dismiss();
        }
        idle(0);
    }

    @Test
    public void eachChoiceFromTheMenuAndFromTheDrawer() {
        start();
        Menu menu = optionsMenu();
        assertEquals(CHOICES.length, menu.size());
        for (String choice : CHOICES) {
            choose(choice);
            expect(choice);
        }

        View drawer = activity.findViewById(R.id.nav_view);
        assertEquals(View.GONE, drawer.getVisibility());
        for (String choice : CHOICES) {
            // The drawer has to be reopened for every choice because each row click hides it
            // again.
            click(R.id.LayoutLedX);
            assertEquals(View.VISIBLE, drawer.getVisibility());
            View row = null;
            // Every drawer child is read as a TextView, and the row whose text equals the choice
            // is kept, the last one if several match.
            for (int i = 0; i < ((ViewGroup) drawer).getChildCount(); i++) {
                View v = ((ViewGroup) drawer).getChildAt(i);
                if (choice.contentEquals(((TextView) v).getText())) {
                    row = v;
                }
            }
            row.performClick();
            idle(0);
            assertEquals(View.GONE, drawer.getVisibility());
            expect(choice);
        }
    }
}
