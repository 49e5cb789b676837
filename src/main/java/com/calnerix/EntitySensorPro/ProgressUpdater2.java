package com.calnerix.EntitySensorPro;

/**
 * Moves the seek bar to the playback position every 500 ms until its callbacks are removed.
 */
final class ProgressUpdater2 implements Runnable {
		final PlayerDialog dialog;

		ProgressUpdater2(PlayerDialog dialog) {
		    this.dialog = dialog;
		}

		@Override
		public final void run() {
			dialog.seekBar.setProgress(dialog.player.getCurrentPosition() );
			dialog.handler.postDelayed(this, (long) 500);
		}
	}
