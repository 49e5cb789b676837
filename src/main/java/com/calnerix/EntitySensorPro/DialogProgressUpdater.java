/*
 * Self-rescheduling runnable that reads the dialog's player position and moves its seek bar there,
 * then posts itself again on the dialog's handler.
 */
package com.calnerix.EntitySensorPro;

/**
 * Moves the seek bar to the playback position every 500 ms until its callbacks are removed.
 */
final class DialogProgressUpdater implements Runnable {
		final PlayerDialog dialog;

		DialogProgressUpdater(PlayerDialog dialog) {
		    this.dialog = dialog;
		}

		@Override
		public final void run() {
			dialog.seekBar.setProgress(dialog.player.getCurrentPosition() );
			// Reposting keeps the loop going; it stops only when this runnable's callbacks are
			// removed from the handler.
			dialog.handler.postDelayed(this, 500L);
		}
	}
