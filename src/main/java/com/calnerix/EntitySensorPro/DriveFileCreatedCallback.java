/*
 * Final step of a Drive upload. It reports the created file and deletes the local copy when the
 * upload mode asks for it. It then clears the uploading flag and either starts the next pending
 * task or, when none remain, requests a Drive sync.
 */
package com.calnerix.EntitySensorPro;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

import java.io.File;

final class DriveFileCreatedCallback implements ResultCallback<DriveFolder.DriveFileResult> {
	final DriveUploader uploader;
	
	DriveFileCreatedCallback(DriveUploader host) {
		uploader = host;
	}
	
	@Override
	public final void onResult(DriveFolder.DriveFileResult result) {
        try {
	        if (!result.getStatus().isSuccess()) {
	            uploader.showToast("Error while trying to create the file:"+result.getStatus().getStatusMessage());
	            uploader.uploading=false;
	            return;
	        }	 
	        
	        uploader.showToast(uploader.currentTask.kind+" file: "+uploader.currentTask.title+" sent to your Google Drive*");
      	  	try {
	      	  // Mode 1 deletes only uploaded JPEG files; mode 3 deletes every uploaded file.
	      	  // Deletion errors are ignored.
	      	  if ((uploader.uploadMode == 1) && uploader.currentTask.mimeType.equals("image/jpeg")) {
	      		  File f = new File(uploader.currentTask.path);
	      		  f.delete();
	      	  }
	          if (uploader.uploadMode == 3) {
	      		  File f = new File(uploader.currentTask.path);
	      		  f.delete();
	      	  }		  
      	  } catch (Exception ex) {
      	  }
      	  // Cleared before uploadNext, which does nothing while uploading is still true.
      	  uploader.uploading=false;
      	  if (uploader.pendingTasks.size() > 0) {
	        uploader.uploadNext();
      	  } else { 
	        uploader.requestSync();
      	  }
        } catch (Exception ex) {
        	uploader.showToast("Google Drive Error! "+ex.toString());
        	uploader.uploadMode =0;
        	uploader.uploading=false;
        }		
	}
}
