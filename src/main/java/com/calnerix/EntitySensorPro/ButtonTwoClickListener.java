package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Forwards clicks to the activity's audio recording toggle.
 */
final class ButtonTwoClickListener implements View.OnClickListener {
	final EntitySensorPro activity;
	ButtonTwoClickListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View _v) {
		activity.toggleAudioRecording();
	}
}
