/*
 * Finishes the given activity when the licence dialog is cancelled, for example with the back key,
 * since the dialog is cancelable.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	
    EulaCancelListener(Activity activity) { this.activity = activity;}

    @Override
    public final void onCancel(DialogInterface dialog) { 
    	activity.finish();
    }
}
