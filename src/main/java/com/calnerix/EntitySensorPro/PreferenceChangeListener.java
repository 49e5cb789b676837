/*
 * Reloads the activity's settings on every change in the preferences it is registered with; the
 * changed key is not looked at.
 */
package com.calnerix.EntitySensorPro;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final EntitySensorPro activity;
	PreferenceChangeListener(EntitySensorPro activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		        activity.loadSettings();
	}
}
