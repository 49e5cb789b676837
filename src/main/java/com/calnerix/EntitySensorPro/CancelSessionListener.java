/*
 * Handles Cancel in the session dialog by rebuilding the session spinner and clearing dialogOpen,
 * so showSessionDialog can open the dialog again.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;

final class CancelSessionListener implements DialogInterface.OnClickListener {

	final FileBrowserDialog dialog;
	CancelSessionListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.refreshSessionSpinner("");
		this.dialog.dialogOpen = false;
	}
}
