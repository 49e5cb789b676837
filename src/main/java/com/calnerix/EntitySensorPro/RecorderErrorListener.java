/*
 * MediaRecorder error callback with an empty body: recorder errors are received and ignored, and
 * the activity reference goes unused.
 */
package com.calnerix.EntitySensorPro;

import android.media.MediaRecorder;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
	final EntitySensorPro activity;
	public RecorderErrorListener(EntitySensorPro activity) {this.activity = activity;}
	@Override
	public final void onError(MediaRecorder mr, int what, int extra) {}
}
