/*
 * Preference that shows two seek bars, one for a trigger-on and one for a trigger-off threshold,
 * and stores both under the preference key with On or Off appended. Values snap to multiples of
 * the shared step and are written to shared preferences as soon as a bar moves. The bars are tied
 * together: moving either one across the other drags the other along, so the off value stays at or
 * below the on value. An updating flag keeps the restore in onCreateView from triggering those
 * writes.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Shared by every instance, so changing it changes the snapping in all of them.
	 */
	public static int step = 10;
	
	private String onSummary;
	private String offSummary;
	private String onPrefix;
	private String offPrefix;
	private SeekBar onSeekBar;
	private SeekBar offSeekBar;
	private TextView onValueLabel;
	private TextView offValueLabel;
	private int onValue = 0;
	private int offValue = 0;
	private Context context;
	/**
	 * Read from android:defaultValue and 700 when absent. With the default max of 100, a value of
	 * 700 shows as a full bar, because SeekBar clamps progress to its max.
	 */
	private int defaultValue;
	private int maxValue;
	/**
	 * True while onCreateView builds and restores the bars, so the callbacks that setProgress
	 * raises are ignored.
	 */
	private boolean updating = false;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs); 
		this.context = context;
		onSummary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summaryOn");
		offSummary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summaryOff");
		onPrefix = "Trigger On Value : ";
		offPrefix = "Trigger Off Value : ";
		defaultValue=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",700);
		maxValue=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","max",100);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		updating = true;
		LinearLayout paddingLayout = new LinearLayout(context);
		paddingLayout.setOrientation(LinearLayout.VERTICAL);
		paddingLayout.setPadding(15, 6, 6, 6);

		onValueLabel = new TextView(context);
		onValueLabel.setPadding(15, 15, 0, 0);
		LinearLayout.LayoutParams labelParam1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(onValueLabel,labelParam1);
		onValueLabel.setTypeface(null,Typeface.BOLD);
		
		onSeekBar = new SeekBar(context);
		onSeekBar.setOnSeekBarChangeListener(this);
		LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(onSeekBar, sParams);
		
		TextView onSummaryText = new TextView(context);
		onSummaryText.setText(onSummary);
		onSummaryText.setPadding(15, 0, 0, 0);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(onSummaryText, lParams);
		
		offValueLabel = new TextView(context);
		offValueLabel.setPadding(15, 15, 0, 0);
		LinearLayout.LayoutParams labelParam2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(offValueLabel,labelParam2);
		offValueLabel.setTypeface(null,Typeface.BOLD);
		
		offSeekBar = new SeekBar(context);
		offSeekBar.setOnSeekBarChangeListener(this);
		LinearLayout.LayoutParams sParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(offSeekBar, sParams2);
		
		TextView offSummaryText = new TextView(context);
		offSummaryText.setText(offSummary);
		offSummaryText.setPadding(15, 0, 0, 0);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paddingLayout.addView(offSummaryText, lParams2);
		
		onSeekBar.setMax(maxValue);
		offSeekBar.setMax(maxValue);
		
		// Saved values that are missing fall back to defaultValue.
		if(shouldPersist()) {
			onValue = getSharedPreferences().getInt(getKey()+"On",defaultValue);
			onSeekBar.setProgress(onValue);
			offValue = getSharedPreferences().getInt(getKey()+"Off",defaultValue);
			offSeekBar.setProgress(offValue);
		}
		
		updating = false;
		return paddingLayout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch) {
		if(!updating) {
			// Snap to the nearest multiple of step
			value = Math.round(((float) value) / step);
			value *= step;
			String unit = String.valueOf(value);
			// Keep the off value from exceeding the on value
			if(seekBar==onSeekBar) {
				onValue = value;
				onValueLabel.setText(onPrefix!=null ? onPrefix.concat(unit) : unit);
				if(shouldPersist()) getEditor().putInt(getKey()+"On",value).commit();
				// This setProgress re-enters onProgressChanged for the off bar, which snaps,
				// labels and saves it before this call goes on. For example, dragging on from 80
				// to 43 with off at 60 saves on=40, then off=40.
				if(offValue > value) offSeekBar.setProgress(value);
			} else {
				offValue = value;
				offValueLabel.setText(offPrefix!=null ? offPrefix.concat(unit) : unit);
				if(shouldPersist()) getEditor().putInt(getKey()+"Off",value).commit();
				// Mirror case: raising off above on pushes the on bar up to the same value.
				if(onValue < value) onSeekBar.setProgress(value);
			}
			// The listener is asked only after the value has been stored, and its result is
			// ignored, so it cannot veto the change.
			callChangeListener(new Integer(value));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
