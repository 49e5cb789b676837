/*
 * Handles status results from requestSync and from clearing the default account. Only when the
 * mode is -1 does it store "None" as the UploadToGDrive preference and set the mode to 0;
 * otherwise the result is ignored.
 */
package com.calnerix.EntitySensorPro;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class DriveStatusCallback implements ResultCallback<Status> {
	final DriveUploader uploader;
	
    DriveStatusCallback(DriveUploader host) {
		uploader=host;
	}

	@Override
	public final void onResult(Status status) {
        if (uploader.uploadMode == -1) {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(uploader.activity);
	      SharedPreferences.Editor editor = prefs.edit();
	      editor.putString("UploadToGDrive", "None");
	      // commit writes the preference synchronously before the mode is reset.
	      editor.commit();
	      uploader.uploadMode = 0;
        }		
	}
}
