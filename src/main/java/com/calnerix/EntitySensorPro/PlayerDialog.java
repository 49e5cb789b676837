/*
 * Dialog that plays one audio file with play, back, pause and stop buttons and a seek bar. open
 * builds the views, creates the MediaPlayer and prepares the file. Button clicks and player
 * callbacks then move between a stopped layout, where only play is enabled, and a playing layout
 * that enables the other three. The prepared flag is shared by prepareSource, onCompletion and
 * onStopTrackingTouch, so a stopped player is prepared again before the next play. Progress
 * display runs off the handler's progressTask while playing, and onStop releases the player.
 */
package com.calnerix.EntitySensorPro;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class PlayerDialog extends Dialog
			implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
			View.OnClickListener, SeekBar.OnSeekBarChangeListener {
		private String fileName, filePath;
		MediaPlayer player;
		SeekBar seekBar;
		Handler handler = new Handler();
		/**
		 * True after a successful prepare(); onCompletion clears it because a stopped MediaPlayer
		 * must be prepared again before it can start.
		 */
		private boolean prepared = false;
		private ImageButton playButton, backButton, pauseButton, stopButton;
		private TextView statusText, positionText;
		private long fileLength;
		private Runnable progressTask = new DialogProgressUpdater(this);
		private Context context;

		public PlayerDialog(Context context) {
		    super(context);
		    this.context = context;
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		/**
		 * Must run before any other use: filePath is dirPath + fileName with no separator added,
		 * so dirPath needs its trailing '/'. Exceptions here are shown in statusText rather than
		 * thrown.
		 */
		public final void open(String dirPath, String fileName) {
			try {
				this.fileName = fileName;

				filePath =  dirPath + this.fileName ;

				setContentView(R.layout.evpplayermini);

				File fileInfo = new File(filePath);
				fileLength = fileInfo.length();
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

				playButton = (ImageButton)this.findViewById(R.id.btnPlay);
				backButton = (ImageButton)this.findViewById(R.id.btnBack);
				pauseButton = (ImageButton)this.findViewById(R.id.btnPause);
				stopButton = (ImageButton)this.findViewById(R.id.btnStop);

				statusText = (TextView)this.findViewById(R.id.txtStatus);
				positionText= (TextView)this.findViewById(R.id.txtPosition);

				seekBar = (SeekBar) this.findViewById(R.id.SeekBar01 );

				statusText.setText("");

				// Set up player
				player=new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setOnPreparedListener(this);
				player.setOnErrorListener(this);
				// Starts in the stopped layout: play enabled, back, pause and stop disabled.
				setControlsEnabled(true);

				playButton.setOnClickListener(this);
				backButton.setOnClickListener(this);
				pauseButton.setOnClickListener(this);
				stopButton.setOnClickListener(this);
				
				seekBar.setOnSeekBarChangeListener(this);
				
				// Loads and prepares the file at once, so the first play press finds prepared true
				// and skips prepare.
				prepareSource(player, true );
			}	catch (Exception ex) {
				this.statusText.setText("StartUp Err:"+  ex.toString() );
			}
		}

		@Override
		public final void onClick(View view) {
			try {
				if (view.getId() == R.id.btnPlay) {
					try {
						// Stops here when no file is set or preparation fails; in the second case
						// statusText already shows the format error.
						if (!prepareSource(player, false )) return;
						// Seek bar range is the duration in milliseconds, so bar progress and
						// seekTo use the same units.
						seekBar.setMax(player.getDuration()  );
						player.start( );
						setControlsEnabled(false);
						// Removing before posting keeps a single progress task queued even after
						// repeated play presses.
						handler.removeCallbacks(progressTask);
						handler.postDelayed(progressTask, 100);
					} catch (Exception ex) {
						this.statusText.setText("startPlay Err:"+  ex.toString() );
						ex.printStackTrace();
					}
				}
				if (view.getId() == R.id.btnBack) {
					// Re-prepares first if the player was stopped, since seekTo needs a prepared
					// player.
					prepareSource(player, false );
					player.seekTo(0);
				}

				if (view.getId() == R.id.btnPause) {
					player.pause();
					backButton.setEnabled(true);
					playButton.setEnabled(true);
				}

				if ( view.getId() == R.id.btnStop ) {
					// Rewinds, then reuses onCompletion to stop the player, clear prepared and
					// restore the stopped layout.
					player.seekTo(0);
					onCompletion(player );
				}
			} catch (Exception ex) {
				this.statusText.setText("onClick Err:"+  ex.toString() );
				ex.printStackTrace();
			}
		}

		/**
		 * With reset true the player is reset, given the file and always prepared; with reset
		 * false an already prepared player returns true at once and an unprepared one is prepared
		 * with its current source. Returns false when filePath is null or any step throws.
		 */
		private boolean prepareSource( MediaPlayer player, boolean reset ) {
			try {
				if (this.filePath == null)
					return false;

				if ( reset ) {
					player.reset();
					try {
						FileInputStream fis = new FileInputStream(this.filePath );
						// Tries the file descriptor first; the stream is closed right after
						// setDataSource, and any failure resets and falls back to the path.
						player.setDataSource(fis.getFD());
						fis.close();
					} catch (Exception ex) {
						// fall back to opening the file by path
						player.reset();
						player.setDataSource(this.filePath );
					}
				} else {
					if (this.prepared)
						return true;
				}
				player.prepare();
				prepared = true;
				return true;
			} catch (Exception e) {
				this.statusText.setText("Bad file format. Unable to play" );
				return false;
			}
		}

		/**
		 * true gives the stopped layout (play only); false gives the playing layout (back, pause
		 * and stop).
		 */
		private void setControlsEnabled(Boolean enabled) {
			this.playButton.setEnabled(enabled.booleanValue());
			this.backButton.setEnabled(!enabled.booleanValue());
			this.pauseButton.setEnabled(!enabled.booleanValue());
			this.stopButton.setEnabled(!enabled.booleanValue());
		}

		@Override
		public final void onPrepared(MediaPlayer mediaPlayer ) {
			this.statusText.setText( "'" + this.fileName  + "' loaded.");
		}

		@Override
		public final void onCompletion(MediaPlayer mediaPlayer ) {
			try {
				this.player.stop( );
				this.prepared = false;
				setControlsEnabled(true);
				handler.removeCallbacks(progressTask);
			} catch (Exception ex) {
				this.statusText.setText("onCompletion Err:"+  ex.toString() );
				ex.printStackTrace();
			}
		}

		@Override
		public final boolean onError(MediaPlayer mediaPlayer, int what, int extra ) {
			this.statusText.setText("Error:"+ what );
			// Returning false makes MediaPlayer call onCompletion next, which stops the player,
			// clears prepared and restores the controls.
			return false;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser ) {
			try {
				// Shows the player's current position, not the progress argument; UTC keeps
				// milliseconds from zero free of the local offset, e.g. 83456 ms shows as
				// 01:23.456.
				SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		        String stringLength = dateFormat.format(player.getCurrentPosition());
				this.positionText.setText( stringLength );
			} catch (Exception ex) {
				this.statusText.setText("Err:" + ex.toString() );
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
			try {
				// Seeks only a prepared player; dragging while stopped just moves the bar.
				if (player != null && prepared) {
					player.seekTo(seekBar.getProgress());
				}  
			}	catch (Exception ex) {
				this.statusText.setText("Err:" + ex.toString() );
			}
		}

		@Override
		protected final void onStop() {
			super.onStop();
			// Releases the native player; player is null afterwards, so open must run again before
			// anything plays.
			if (player != null) {
				player.release();
				player = null;
			}
			handler.removeCallbacks(progressTask);
		}
	}
