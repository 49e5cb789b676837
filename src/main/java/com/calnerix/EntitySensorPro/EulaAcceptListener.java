/*
 * Accept-button handler for the licence dialog; it records acceptance by setting "eula.accepted"
 * in the preferences it was given, the key EulaHelper reads, and leaves the activity running.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
	final SharedPreferences prefs;
	final Activity activity;
	
    EulaAcceptListener(SharedPreferences prefs, Activity activity) { 
    	this.prefs = prefs; 
    	this.activity = activity;
    }

	@Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        prefs.edit().putBoolean("eula.accepted", true).apply();
    }
}
