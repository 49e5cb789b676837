/*
 * Shows the licence dialog until the user accepts it, using the private "eula" preferences file as
 * the only record of acceptance. showEulaIfNeeded reads the flag and, if it is unset, builds a
 * dialog whose text comes from the EULA asset and whose accept, refuse and cancel actions go to
 * the three listener classes. Accepting stores the flag; refusing or cancelling finishes the
 * activity.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

final class EulaHelper {

	    /**
	     * Set to true while the dialog is up and to false when no dialog was needed; nothing here
	     * resets it after the user answers.
	     */
	    public static boolean dialogShowing = false;
	    
	    static boolean showEulaIfNeeded(final Activity activity) {
	        final SharedPreferences prefs =
	            activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
	        boolean accepted = prefs.getBoolean("eula.accepted", false);
	        if (!accepted){
	        	dialogShowing = true;
	            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setTitle(R.string.eula_title);
	            builder.setCancelable(true);
	            builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(prefs, activity));
	            builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
	            builder.setOnCancelListener(new EulaCancelListener(activity));
	            builder.setMessage(readEulaText(activity));
	            builder.create().show();
	        } else {
	        	dialogShowing = false;
	        }
	        // Returns the value read before any dialog, so the caller gets false while the dialog
	        // is showing, even if the user then accepts.
	        return accepted;
	    }

	    private static CharSequence readEulaText(Activity activity) {
	        BufferedReader in = null;
	        StringBuilder buffer = new StringBuilder();
	        try {
	            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
	            String line;
	            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
	        } catch (IOException e) {
	            // A missing or unreadable asset gives an empty message, not an error.
	            return "";
	        } finally {
	            closeQuietly(in);
	        }
	        return buffer;
	    }

	    private static void closeQuietly(Closeable closeable) {
	        try {
	            if (closeable != null) closeable.close();
	        } catch (IOException ignored) {
	        }
	    }

}
