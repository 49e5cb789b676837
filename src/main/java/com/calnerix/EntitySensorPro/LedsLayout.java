/*
 * Draws a horizontal row of nine LED images that acts as a bar meter, and can beep through a
 * SoundPool as the level rises. Construction sizes the LEDs by screen density and adds them.
 * loadSounds must run before sound is enabled, because it creates the pool and the three beep ids.
 * Each setLevel call advances a shared tick counter that paces the beeps. Failures in setup,
 * loading and level updates are kept in lastError rather than thrown.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LedsLayout extends LinearLayout
{
	private SoundPool soundPool;
	/**
	 * initView fills only indices 0 to 8, and the loops in setLevel never go past index 8.
	 */
	private ImageView[] ledViews = new ImageView[] {null,null,null,null,null,null,null,null,null,null};
	private boolean soundEnabled = false;
	private boolean triggered = false;
	/**
	 * Counts setLevel calls; its remainder by 30, 15 and 6 decides when the low, mid and high
	 * beeps fire.
	 */
	private int tickCounter = 0;
	/**
	 * Sample ids in the order low, mid, high, filled by loadSounds; they stay 0 until it runs.
	 */
	private int[] soundIds = new int[3];
	/**
	 * Holds whatever the most recent play call returned.
	 */
	private int streamId = -1;
	/**
	 * Last exception caught by initView, loadSounds or setLevel; nothing here clears it.
	 */
	public Exception lastError = null;
	
	public LedsLayout(Context context) {
		super(context);
        initView(context);
	}
	
    public LedsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public final void setSoundEnabled(boolean enabled) {
    	soundEnabled = enabled;
    }
    
    public final boolean getSoundEnabled() {
    	return soundEnabled;
    }
    
    public final boolean isTriggered() {
    	return triggered;
    }
    
    /**
     * Keeps the alarm state; turning it on sounds the high beep once unless the sound is muted.
     */
    public final void setTriggered(boolean state) {
    	triggered = state;
    	// Needs loadSounds to have created the pool; without it the beep is skipped but the state
    	// still changes.
    	if(state && soundEnabled && soundPool != null) {
    		streamId = soundPool.play(soundIds[2], 1, 1, 1, 0, 1);
    	}
    }
    
    @Override
    public void finalize() {
        if(soundPool != null) {
       	 	// Nulling the pool after release makes setTriggered skip playing afterwards.
       	 	soundPool.release();
       	 	soundPool = null;
        }
    }

    private void initView(Context context) {
    	// A null context leaves the layout empty, with no LEDs.
    	if(context==null) return;
    	try {
	    	this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    	this.setOrientation(HORIZONTAL);
	    	this.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
	    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        int size = 0;
	        display.getMetrics(metrics);
	        // LED size in pixels depends on the screen density
	        if(metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
	        	// Example: a 320 dpi screen gets 96 px LEDs, 240 dpi gets 46 and 160 dpi gets 30.
	        	if(metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
	        		size = 96;
	        	} else {
	        		size = 46;
	        	}
	        } else {
	        	size = 30;
	        }
	        // The nine LEDs start with no image; setLevel assigns an on or off drawable to each.
	        for(int i=0; i<9; i++) {
	        	ledViews[i] = new ImageView(context);
	        	ledViews[i].setLayoutParams(new LayoutParams(size, size));
	        	this.addView(ledViews[i]);
	        }
    	} catch (Exception ex) {
    		this.lastError = ex;
    	}
    }
    
    public final void loadSounds(Context context) {
    	try {
	        // The pool plays one stream at a time on the music stream; each load returns the id
	        // that play needs later.
	        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	        soundIds[0] = soundPool.load(context, R.raw.beep_l, 1);
	        soundIds[1] = soundPool.load(context, R.raw.beep_m, 1);
	        soundIds[2] = soundPool.load(context, R.raw.beep_h, 1);
    	} catch(Exception ex) {
    		this.lastError = ex;
    	}
    }
    
    public final void setLevel(float fLevel) {
    	// The cast truncates toward zero, so 4.9 lights four LEDs and -0.5 lights none; the result
    	// is then clamped to 0..9.
    	int level = (int) fLevel;
    	if(level > 9) level = 9;
    	try {
	    	if(level < 0) level = 0;
	    	// Counted on every call, even when no LED is lit or sound is off, so the beep rhythm
	    	// follows the call rate.
	    	tickCounter++;
	    	// Lit LEDs; higher levels beep more often
	        for(int i=0; i<level; i++) {
	        	if(i >= 0 && i <= 2) {
	        		ledViews[i].setImageResource(R.drawable.green_on);
	        		// The check sits inside the loop, so at a matching tick each lit LED in the
	        		// band plays once. At tick 30 with level 5, the three green LEDs each play the
	        		// low beep and the two yellow ones each play the mid beep.
	        		if(soundEnabled && (tickCounter % 30) == 0) {
	        			streamId = soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
	        		}
	        	}
	        	if(i >= 3 && i <= 6) {
	        		ledViews[i].setImageResource(R.drawable.yellow_on);
	        		if(soundEnabled && (tickCounter % 15) == 0) {
	        			streamId = soundPool.play(soundIds[1], 1, 1, 1, 0, 1);
	        		}
	        	}
	        	if(i >= 7 && i <= 9) {
	        		ledViews[i].setImageResource(R.drawable.red_on);
	        		// Red beeps come fastest: with level 8, tick 6 plays only high beeps, while
	        		// tick 30 plays all three tones.
	        		if(soundEnabled && (tickCounter % 6) == 0) {
	        			streamId = soundPool.play(soundIds[2], 1, 1, 1, 0, 1);
	        		}
	        	}	        		
	        }
	        // Turns off every LED from index level up to 8, so lowering the level clears LEDs lit
	        // by an earlier call.
	        for(int i=level; i<9; i++) {
	        	if(i >= 0 && i <= 2) {
	        		ledViews[i].setImageResource(R.drawable.green_off);
	        	}
	        	if(i >= 3 && i <= 6) {
	        		ledViews[i].setImageResource(R.drawable.yellow_off);
	        	}
	        	if(i >= 7 && i <= 9) {
	        		ledViews[i].setImageResource(R.drawable.red_off);
	        	}	        		
	        }
    	} catch(Exception ex) {
    		this.lastError = ex;
    	}
    }
}
