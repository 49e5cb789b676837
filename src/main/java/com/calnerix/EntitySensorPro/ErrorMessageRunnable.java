/*
 * Sets the file browser's message text; uploadFile posts it with runOnUiThread because uploadFile
 * runs on a background upload thread.
 */
package com.calnerix.EntitySensorPro;

final class ErrorMessageRunnable implements Runnable {
	final FileBrowserDialog dialog;
	final String message;
	ErrorMessageRunnable(FileBrowserDialog dialog, String message) {
		this.dialog = dialog;
		this.message = message;
	}

	@Override
	public final void run() {
		this.dialog.messageView.setText(message);
	}
}
