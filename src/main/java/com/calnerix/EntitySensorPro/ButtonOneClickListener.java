package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Forwards clicks to the activity's recording toggle.
 */
final class ButtonOneClickListener implements View.OnClickListener {
	final EntitySensorPro activity;
	ButtonOneClickListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View _v) {
		activity.toggleRecording();
	}
}
