/*
 * Click listener that ignores the clicked view and calls the activity's audio recording toggle, so
 * one button both starts and stops audio.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Forwards clicks to the activity's audio recording toggle.
 */
final class AudioRecordClickListener implements View.OnClickListener {
	final EntitySensorPro activity;
	AudioRecordClickListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View _v) {
		activity.toggleAudioRecording();
	}
}
