/*
 * Spinner listener for the file browser. Any real session item becomes the store's current session
 * and the file list is reloaded. The "<New>" branch opens the session dialog, or, if a dialog is
 * already open, refreshes the spinner instead.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;
import android.widget.AdapterView;

/**
 * Chooses a session from the spinner, or opens the new-session dialog for "<New>".
 */
public final class SessionSelectedListener implements AdapterView.OnItemSelectedListener {
	final FileBrowserDialog owner;
	
	public SessionSelectedListener(FileBrowserDialog host) {
		this.owner=host;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String item =parent.getItemAtPosition(pos).toString();
		
		// This is a reference comparison. It matches only when the item is that same String
		// instance.
		if (item != "<New>") {
			// The session is set before the reload so that the reload sees it.
			owner.sessionStore.setSession(item);
			owner.reloadFiles();
		} else {
			// dialogOpen prevents a second session dialog; with one already showing, the spinner
			// is refreshed with an empty string.
			if (!owner.dialogOpen)
				owner.showSessionDialog(true);
			else 
				owner.refreshSessionSpinner("");
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
