/*
 * When the recorder reports that it reached its maximum file size, and recording is active with a
 * CSV recorder present, starts a new audio file by stopping and preparing the recorder again.
 */
package com.calnerix.EntitySensorPro;

import android.media.MediaRecorder;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
	final EntitySensorPro activity;
	public RecorderInfoListener(EntitySensorPro activity) {this.activity = activity;}
	@Override
	public final void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
			if (activity.recording && activity.csvRecorder!=null ){
				// audioRunning and the trigger limit are saved first and written back afterwards,
				// so the stop and prepare calls cannot leave them changed.
				boolean state = activity.audioRunning;
				int triggerCount = activity.triggerSampleLimit;
				activity.stopAudioRecording();
				activity.prepareAudioRecorder();
				// continue triggering
				activity.triggerSampleLimit = triggerCount;
				activity.audioRunning = state;
			}
		}
	}
}
