/*
 * Shows a long toast with a fixed message in the uploader's activity; DriveUploader.showToast
 * posts it to the UI thread.
 */
package com.calnerix.EntitySensorPro;

import android.widget.Toast;

final class ToastRunnable implements Runnable { 
	final DriveUploader uploader;
	final String message;
	
	ToastRunnable(DriveUploader host, String msg) {
		uploader=host;
		message=msg;
	}
	
	@Override
	public final void run() {
		Toast.makeText(uploader.activity, 
				message, 
				Toast.LENGTH_LONG).show();
	}
}
