/*
 * Uploads local files to Google Drive one at a time through a chain of result callbacks. The
 * constructor connects a GoogleApiClient. enqueue pushes tasks onto a stack, and uploadNext pops
 * the newest one, opens its file and requests new Drive contents. DriveContentsCallback writes and
 * creates the file, then DriveFileCreatedCallback clears uploading and calls uploadNext again
 * until the stack is empty. The callbacks share currentTask, inputStream, uploading and uploadMode
 * through package-private fields, and a mode of -1 marks a failed or suspended connection.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Stack;

public final class DriveUploader implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	private boolean connectionFailed=false;
	
    private DriveFolder rootFolder;
    private DriveId     rootId;
    private final ResultCallback<DriveApi.DriveContentsResult> contentsCallback
    		= new DriveContentsCallback(this);
    final ResultCallback<DriveFolder.DriveFileResult> fileCreatedCallback 
    		= new DriveFileCreatedCallback(this);
    private final ResultCallback<Status> statusCallback 
			= new DriveStatusCallback(this);

    GoogleApiClient client;
    Activity activity;
    /**
     * Set to -1 on connection failure or suspension and to 0 after errors.
     * DriveFileCreatedCallback reads 1 and 3 to decide which local files to delete.
     */
    int uploadMode;
	/**
	 * A stack, so tasks are uploaded last in, first out.
	 */
	Stack<UploadTask> pendingTasks;    
    UploadTask currentTask;
    InputStream inputStream;
    /**
     * True from the moment uploadNext issues a request until a callback finishes or fails; it
     * keeps uploads from overlapping.
     */
    boolean uploading=false;
    
    public DriveUploader(Activity activity, int uploadMode) {
    	try {
    	    this.activity=activity;
    	    this.uploadMode=uploadMode;
    		client = new GoogleApiClient.Builder(activity)
    	    	 .addApi(Drive.API)
    	         .addScope(Drive.SCOPE_FILE)
                 .addConnectionCallbacks(this)
                 .addOnConnectionFailedListener(this)
                 .build();
    		client.connect();
    		pendingTasks = new Stack<UploadTask>();
    	} catch (Exception ex) {
    		// Any failure while building or connecting the client leaves the mode at 0.
    		this.uploadMode=0;
    	}
    }

    public final void enqueue(UploadTask t) {
    	// add on a Stack appends to the top, so the task is the next one popped.
    	pendingTasks.add(t);
    }
    
    public final void uploadNext()
    {
    	// upload next item in stack
    	if (!uploading) {
    	  try {
    		
    		// Returns quietly when not connected; queued tasks wait for a later call.
    		if (!client.isConnected()) 
    			return;
    		
    		// Cleared first, so that an empty stack's error names no earlier file.
    		currentTask=null;
    		// pop throws on an empty stack, which the catch below reports with the exception text.
    		currentTask=pendingTasks.pop();
    		// The stream stays open for DriveContentsCallback, which reads and closes it.
    		inputStream = new FileInputStream(new File(currentTask.path));
    		Drive.DriveApi.newDriveContents(client).setResultCallback(contentsCallback);
    	  } catch (Exception ex) {
    		if (currentTask != null) {
    		  showToast("Error opening file:"+currentTask.path);
    		} else {
    		  showToast("Error opening file. Error="+ex.toString());
    		}
    		return;
    	  }
    	  // Set only after the request was issued. If opening fails, the popped task is not pushed
    	  // back.
    	  uploading=true;
    	}
    }
    
    public final int getMode() {
    	// Once a connection has failed this reports -1, even if uploadMode was later reset.
    	return connectionFailed ? -1 : uploadMode;
    }
    
    void showToast(String msg)
    {
        // Posts the toast to the activity's UI thread, so it can be called from any thread.
        activity.runOnUiThread(new ToastRunnable(this,msg));
    }
    
    public final GoogleApiClient getClient() {
    	return client;
    }
    
	@Override
	public final void onConnected(Bundle bundle) {
		// A mode of -1 at connect time clears the chosen account and reconnects;
		// DriveStatusCallback then resets the preference.
		if (uploadMode == -1) {
		  client.clearDefaultAccountAndReconnect().
		  	setResultCallback(statusCallback);
		}
		rootFolder = Drive.DriveApi.getRootFolder(client);
		rootId     = rootFolder.getDriveId();
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		uploadMode = -1; 
	}

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
    	uploadMode = -1;
    	connectionFailed=true;
    	uploading=false;
        if (!result.hasResolution()) {
            // Without a resolution, the Play services error dialog for the code is shown.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
            return;
        }
        // let the user resolve the connection problem
        try {
            // Request code 1; the activity receives the outcome of the user's resolution.
            result.startResolutionForResult(activity, 1);
        } catch (IntentSender.SendIntentException ex) { 
        }
    }

	public final void requestSync() {
		try {
		  // Exceptions from the sync request are ignored; the result goes to statusCallback.
		  Drive.DriveApi.requestSync(client).setResultCallback(statusCallback);
		} catch (Exception ex) {
		}
	}
}
