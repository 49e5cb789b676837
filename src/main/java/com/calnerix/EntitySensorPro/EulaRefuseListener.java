/*
 * Finishes the activity when the licence dialog's refuse button is pressed; the flag stays unset,
 * so the dialog appears again next time.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {
	final Activity activity;
	
    EulaRefuseListener(Activity activity) { this.activity = activity;}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
