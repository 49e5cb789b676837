/*
 * Writes a camera JPEG to the session's image path on a background thread, adds it to the
 * MediaStore images table, optionally passes it to saveToDrive, and then shows the outcome in the
 * activity's message line. It shares state with the activity through fields: savePicture sets
 * picturePath, pictureName and, on failure, lastException, and onPostExecute reads them on the UI
 * thread.
 */
package com.calnerix.EntitySensorPro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SavePictureTask extends AsyncTask<byte[], String, Boolean> {
	final EntitySensorPro activity;
	SavePictureTask(EntitySensorPro activity) {
		this.activity = activity;
	}

	/**
	 * Method of AsyncTask that is called to tell this task to perform its computation.
	 */
	@Override
	protected final Boolean doInBackground(final byte[]... _jpegs) {
		// Only the first array is written; any further arrays passed to execute are ignored.
		return savePicture(_jpegs);
	}

	/**
	 * Method of AsyncTask called when the computation is finished.
	 */
	@Override
	protected final void onPostExecute(final Boolean _success) {
	    if (_success) {
	    	activity.messageText.setText("Picture saved to:"+activity.sessionManager.getSessionName()+"/"+activity.pictureName);
	    } else {
	        // The failure text comes from lastException, which savePicture sets on both of its
	        // failure paths.
	        String s = "Error saving image:"+activity.lastException.toString();
	    	activity.messageText.setText(s);
	    }
	}
	
	private Boolean savePicture(final byte[]... _jpegs) {
		// get path to save
		activity.picturePath = activity.sessionManager.getImagePath();
		// A null path means the session manager could not supply one; its lastError becomes the
		// message and nothing is written.
		if (activity.picturePath == null) {
			activity.lastException = activity.sessionManager.lastError;
			return false;
		}
		// delete previous file if it exists
		File f = new File(activity.picturePath);
		activity.pictureName = f.getName();
		// An older file with the same name is deleted before writing.
		if (f.exists()) f.delete();
		
		 // write image
		 try (FileOutputStream fos = new FileOutputStream(f.getPath())) {
			 fos.write(_jpegs[0]);
			 fos.close();
			 // add file to Gallery
	         try {
				      ContentValues values = new ContentValues();
					  values.put(Images.Media.TITLE, "Entity Sensor capture");
					  values.put(Images.Media.DISPLAY_NAME, activity.pictureName);
					  values.put(Images.Media.DESCRIPTION, activity.sessionManager.getSessionName());
					  values.put(Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
					  values.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
					  values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
					  values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
				      if (activity.rotateImage90) {
				         values.put(Images.ImageColumns.ORIENTATION, Integer.valueOf(90));
				      }
				      String parent = f.getParentFile().toString().toLowerCase();
		              String name = f.getParentFile().getName().toLowerCase();
		              // The gallery bucket is keyed by the hash of the lowercased parent directory
		              // path and labelled with that directory's lowercased name.
		              values.put(Images.ImageColumns.BUCKET_ID, parent.hashCode());
		              values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
					  // The size is read after the stream is closed, so it is the full written
					  // length.
					  values.put(MediaStore.MediaColumns.SIZE, f.length());
					  if (activity.lastLocation != null) {
						  values.put(Images.ImageColumns.LATITUDE, Double.valueOf(activity.lastLocation.getLatitude()));
						  values.put(Images.ImageColumns.LONGITUDE, Double.valueOf(activity.lastLocation.getLongitude()));
					  }
					  // DATA holds the absolute path so the entry points at the file just written;
					  // any failure while building or inserting this row is swallowed.
					  values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
					  ContentResolver resolver = activity.appContext.getContentResolver();
					  resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception ex) { }
	         // save to cloud if enabled
	         if (activity.errorLogger.uploadMode>0)
	        	 activity.saveToDrive(activity.picturePath, activity.sessionManager.getSessionTag(), "image", "image/jpeg");
	  		} catch (IOException e) {
	              activity.lastException = e;
				  return false;
			}
	      // true means the bytes reached the file; the gallery entry and the upload, which runs
	      // only when uploadMode is above zero, do not affect the result.
	      return true;
	 }
}
