/*
 * Moves the audio seek bar to the player's current position, then reschedules itself every 500 ms.
 */
package com.calnerix.EntitySensorPro;

final class ProgressUpdater implements Runnable {
	final AudioPlayer panel;

	ProgressUpdater(AudioPlayer audioPlayer) {
		panel = audioPlayer;
	}

	@Override
	public final void run() {
		panel.seekBar.setProgress(panel.player.getCurrentPosition());
		panel.handler.postDelayed(this, 500L);
	}
}
