/*
 * Second step of a Drive upload: once new Drive file contents exist, it copies the uploader's open
 * input stream into them and asks the root folder to create a file titled and typed from the
 * current task. Each failure shows a toast and clears the uploading flag, so uploadNext can start
 * again. Success hands off to the uploader's file-created callback.
 */
package com.calnerix.EntitySensorPro;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.IOException;
import java.io.OutputStream;

final class DriveContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	final DriveUploader uploader;
	
	DriveContentsCallback(DriveUploader host) {
		uploader = host;
	}
	
	@Override
	public final void onResult(DriveApi.DriveContentsResult result) {
        try {
	        if (!result.getStatus().isSuccess()) {
	            uploader.showToast("Error while trying to create new file contents");
	            uploader.uploading=false;
	            return;
	        }
	
	        // The title joins the task's title and kind, e.g. title "rec1" and kind "Audio" give
	        // "rec1 Audio file".
	        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
	            .setTitle(uploader.currentTask.title+" "+uploader.currentTask.kind+" file")
	            .setMimeType(uploader.currentTask.mimeType).build();
	      
	        // Copy the file into a stream.
	        byte[] buffer = new byte[1024];
	        int bytesRead;
	
	        try {
	        	OutputStream outputStream = result.getDriveContents().getOutputStream();
	            // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
	            while ((bytesRead = uploader.inputStream.read(buffer)) != -1) {
	              outputStream.write(buffer, 0, bytesRead);
	            }
	            uploader.inputStream.close();
	         } catch (IOException ex) {
	        	  uploader.showToast("Error while reading input file:"+ex.toString());
	        	  uploader.uploading=false;
	        	  return;
	         }
	         // The creation result goes to fileCreatedCallback, which finishes this task and moves
	         // on.
	         Drive.DriveApi.getRootFolder(uploader.client)
	           .createFile(uploader.getClient(), changeSet, result.getDriveContents()).
	           setResultCallback(uploader.fileCreatedCallback);
        } catch (Exception ex) {
      	    uploader.showToast("Google Drive Error! "+ex.toString());
      	    // Any other exception also drops the upload mode to 0.
      	    uploader.uploadMode =0;
      	    uploader.uploading=false;
        }
    }
}
