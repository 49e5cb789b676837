/*
 * When its dialog is dismissed, stores the session manager's current session name under "session"
 * in the default preferences, then rebuilds the file names, refreshes the file label and clears
 * the message line.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferencesDismissListener implements DialogInterface.OnDismissListener {
	final EntitySensorPro activity;
	
	public PreferencesDismissListener(EntitySensorPro activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onDismiss(DialogInterface _d) {
	  SharedPreferences preferences =
	      PreferenceManager.getDefaultSharedPreferences(activity);
	  SharedPreferences.Editor editor = preferences.edit();
	  editor.putString("session", activity.sessionManager.getSessionName());
	  // commit() writes synchronously, so the value is saved before the file names are rebuilt.
	  editor.commit();
	  activity.sessionManager.createFileNames();
	  activity.updateFileLabel();
	  activity.messageText.setText("");
    }
}
