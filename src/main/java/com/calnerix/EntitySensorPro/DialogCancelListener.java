/*
 * Closes the clicked dialog itself, which is the parameter that shadows the field, by cancelling
 * it; the file browser is not touched.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final FileBrowserDialog dialog;

	DialogCancelListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
