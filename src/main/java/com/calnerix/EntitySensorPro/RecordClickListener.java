/*
 * Click listener that calls the activity's recording toggle; in the tests one press starts logging
 * to the session CSV and the next press stops it.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Forwards clicks to the activity's recording toggle.
 */
final class RecordClickListener implements View.OnClickListener {
	final EntitySensorPro activity;
	RecordClickListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View _v) {
		activity.toggleRecording();
	}
}
