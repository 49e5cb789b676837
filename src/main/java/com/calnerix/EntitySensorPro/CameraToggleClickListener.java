/*
 * Click listener that ignores the clicked view and calls the activity's camera toggle on every
 * press of its button.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Forwards clicks to the activity's camera toggle.
 */
final class CameraToggleClickListener implements View.OnClickListener {
	final EntitySensorPro activity;
	CameraToggleClickListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View _v) {
		activity.toggleCamera();
	}
}
