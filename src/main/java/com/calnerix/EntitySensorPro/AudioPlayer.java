/*
 * Plays one audio file from disk through an Android MediaPlayer, driven by play, rewind, pause and
 * stop buttons, a seek bar and a time label. setViews must run before loadFile. loadFile builds a
 * new player, wires every listener and prepares the source, and onClick then starts, pauses,
 * rewinds or stops playback. The prepared flag is shared by prepareSource, onCompletion and
 * onStopTrackingTouch, so a stopped player is prepared again before the next play. A
 * ProgressUpdater runnable is posted on the handler while playing and is removed on completion, on
 * stop and on release.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private TextView statusText;
	private TextView timeText;
	private ImageButton playButton;
	private ImageButton rewindButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	MediaPlayer player;
	/**
	 * Created on the constructing thread; progressUpdater is posted to it while playback runs.
	 */
	Handler handler=new Handler();
	/**
	 * True once prepare() has succeeded. onCompletion clears it because a stopped MediaPlayer must
	 * be prepared again before it can start.
	 */
	private boolean prepared=false;
	private Context context;
	private String fileName;
	private String filePath;
	private long fileLength;
	private Runnable progressUpdater;
	
    public AudioPlayer(Context context) {
    	progressUpdater=new ProgressUpdater(this);
    	this.context=context;
    }
    
    /**
     * Stores the controls only. loadFile and every callback dereference them, so this must be
     * called first.
     */
    public final void setViews(ImageButton play, 
						    	ImageButton rewind,
						    	ImageButton pause,
						    	ImageButton stop,
						    	TextView status,
						    	TextView timeField,
						    	SeekBar sb)
    {
    	try {
    		playButton=play;
    		rewindButton=rewind;
    		pauseButton=pause;
    		stopButton=stop;
    		statusText=status;
    		timeText=timeField;
    		seekBar=sb;
    	} catch (Exception ex) {
    		statusText.setText("StartUp Err:"+ex.toString());
    	}
    }
    
    public final void loadFile(String path, String fname)
    {
    	try {
    	  fileName=fname;
    	  // The path is concatenated as is, so it must end with a separator, e.g. "/sdcard/rec/" +
    	  // "a.3gp".
    	  filePath=path+fname;
    	  File f=new File(filePath);
    	  fileLength=f.length();
    	  statusText.setText("");
    	  player=new MediaPlayer();
          player.setOnCompletionListener(this);
          player.setOnPreparedListener(this);
          player.setOnErrorListener(this);
          // Play is enabled and pause and stop are disabled until playback actually starts.
          setButtonsEnabled(true);
          playButton.setOnClickListener(this);
          rewindButton.setOnClickListener(this);
          pauseButton.setOnClickListener(this);
          stopButton.setOnClickListener(this);
          seekBar.setOnSeekBarChangeListener(this);
          // reset=true discards any source left from an earlier file before preparing the new one.
          prepareSource(player, true);
    	} catch (Exception ex) {
    		statusText.setText("StartUp Err:"+ex.toString());
    	}
    }

	@Override
	public final void onClick(View v) {
		try {
			if (v.getId()==playButton.getId()) {
				try {
					// Prepares again after a stop. It returns without playing when no file is
					// loaded or preparation failed.
					if (!prepareSource(player, false)) return;
					// The maximum is the duration in milliseconds, so seek bar progress maps
					// directly onto player positions.
					seekBar.setMax(player.getDuration());
					player.start();
					setButtonsEnabled(false);
					// Removing before posting keeps a single pending updater even if play is
					// pressed repeatedly.
					handler.removeCallbacks(progressUpdater);
					handler.postDelayed(progressUpdater,100);
				} catch (Exception ex) {
					statusText.setText("startPlay Err:"+ex.toString());
					ex.printStackTrace();
				}
			}  
			if (v.getId()==rewindButton.getId()) {
				// Prepares first if the player was stopped, since seekTo needs a prepared player.
				prepareSource(player, false);
				player.seekTo(0);
			}
			if (v.getId()==pauseButton.getId()) {
				player.pause();
				rewindButton.setEnabled(true);
				playButton.setEnabled(true);			}
			if (v.getId()==stopButton.getId()) {
				// Stop rewinds to the start, then reuses onCompletion to stop the player, clear
				// prepared and reset the buttons.
				player.seekTo(0);
				onCompletion(player);
				
			}
		} catch (Exception ex) {
			statusText.setText("onClick Err:"+ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false when no file is loaded. Without reset, an already prepared player is left
	 * alone.
	 */
	private boolean prepareSource(MediaPlayer player, boolean reset)
	{
		try {
		  if (filePath==null) return false;
		  // With reset, the file is opened through a descriptor first; if that throws, the player
		  // is reset again and given the path directly.
		  if (reset) {
			  player.reset();
			  try {
				  FileInputStream fis = new FileInputStream(filePath); 
				  player.setDataSource( fis.getFD() );
				  fis.close();
			  } catch (Exception ex) {
				  player.reset();
				  player.setDataSource(filePath);  
			  }
		  } else {
			  if (prepared) return true;
		  }
		  player.prepare();
		  prepared=true;
		  return true;
		} catch (Exception ex) {
			// Any failure here, including a missing file, is reported as a bad format and gives
			// false.
			statusText.setText("Bad file format. Unable to play");
			return false;
		}
	}

	/**
	 * Play and pause/stop are always in opposite states, while rewind stays enabled in both. A
	 * null argument would throw on unboxing.
	 */
	private void setButtonsEnabled(Boolean playEnabled) {
		playButton.setEnabled(playEnabled);
		rewindButton.setEnabled(true);
		pauseButton.setEnabled(!playEnabled);
		stopButton.setEnabled(!playEnabled);
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		seekBar.setMax(player.getDuration());
		seekBar.setProgress(0);
		statusText.setText("'"+fileName+"' loaded.");
		// Formats milliseconds as minutes:seconds.millis. The UTC zone keeps the local offset out,
		// so 75250 ms prints "01:15.250"; minutes wrap at one hour.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = sdf.format(player.getCurrentPosition());
		timeText.setText(time);
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		try {
			// stop() moves the player to a state that needs prepare again, hence prepared=false
			// right after.
			mp.stop();
			prepared=false;
			setButtonsEnabled(true);
			handler.removeCallbacks(progressUpdater);
		} catch (Exception ex) {
			statusText.setText("onCompletion Err:"+ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		statusText.setText("Error:"+what);
		// Returning false makes MediaPlayer call onCompletion next, which resets the buttons and
		// the progress updates.
		return false;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try { 
			// The label shows the player's position rather than the progress argument. Exceptions,
			// such as no player existing yet, are ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String time = sdf.format(player.getCurrentPosition());
			timeText.setText(time);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking happens only when the drag ends and the player is prepared; progress is already
		// in milliseconds.
		int pos=seekBar.getProgress();
		if ((player != null) && (prepared)) 
			player.seekTo(pos);
	}

	public final void release()
	{
	  if (player != null) {
	     // Frees the native player; the null lets onStopTrackingTouch skip seeking afterwards.
	     player.release();
	     player = null;
	  }
	  handler.removeCallbacks(progressUpdater);
	}
}
