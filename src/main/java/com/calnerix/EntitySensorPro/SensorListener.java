/*
 * Handles magnetometer readings while the activity is monitoring: each reading is converted to the
 * display unit and its magnitude drives everything else. A reading updates the LED level and alarm
 * state, writes CSV rows at the recording interval, starts or stops recording at the on and off
 * trigger levels with audio capture, runs the useAutoEvp audio timer, and refreshes either the
 * X/Y/Z/magnitude readouts or the QA indicators. Nearly all state lives on the activity; only
 * previousX, the X reference for QA differences, is kept here. Exceptions are reported through
 * ACRA and shown in the message text.
 */
package com.calnerix.EntitySensorPro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import org.acra.ACRA;

/**
 * Entity Sensor Pro sensor event handling class.
 * 
 */
final class SensorListener implements SensorEventListener {
    final EntitySensorPro activity;
    /**
     * X value captured while trackingPrevious is set; the QA view shows the change of X from it.
     */
    float previousX;

    SensorListener(EntitySensorPro activity) {
        this.activity = activity;
        this.previousX = 0.0F;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            boolean handled = false;
            float displayScale = 1.0F;
            float triggerLevel = 0.0F;

            // Only magnetic-field events during monitoring count; anything else leaves handled
            // false and skips all work below.
            if (activity.monitoring) {
                switch (event.sensor.getType()) {

                case Sensor.TYPE_MAGNETIC_FIELD: {
                    // Cloned because the framework pools and reuses SensorEvent objects.
                    activity.sensorValues = event.values.clone();
                    handled = true;
                    break;
                }
                default:
                    break;
                }
            }

            if (handled) {
                activity.sampleX = activity.sensorValues[0];
                activity.sampleY = activity.sensorValues[1];
                activity.sampleZ = activity.sensorValues[2];
                // Sensor units are µT; times 10 gives mG, and displayScale keeps that factor for
                // the trigger level and calibration limit.
                if (!activity.useTeslas) {
                    activity.sampleX *= 10.0F;
                    activity.sampleY *= 10.0F;
                    activity.sampleZ *= 10.0F;
                    displayScale = 10.0F;
                }

                // Euclidean magnitude, e.g. 3, 4, 12 µT gives 13 µT, or 130 mG after scaling.
                activity.sampleMagnitude = (float) Math.sqrt(
                        activity.sampleX * activity.sampleX 
                        + activity.sampleY * activity.sampleY
                        + activity.sampleZ	* activity.sampleZ
                 );

                activity.lastMagnitude = activity.sampleMagnitude;

                // While trackingPrevious is set, each reading dims the QA indicators, clears their
                // values and becomes the new reference X.
                if (activity.trackingPrevious) {
                    activity.dimQaIndicators( );
                    activity.clearQaValues( );
                    this.previousX = activity.sampleX;
                }

                // In zeroMode the level is the rise over baseline in raw sensor units, e.g. 600 mG
                // with baseline 500 gives 10; otherwise it is magnitude over thresholdValue per
                // scale unit, e.g. 500 mG, threshold 5, scale 10 gives 10.
                if (activity.zeroMode) {
                    triggerLevel = (activity.sampleMagnitude - activity.baseline) / displayScale;
                } else {
                    triggerLevel = (activity.sampleMagnitude / this.activity.thresholdValue)  / displayScale;
                }

                // An alarmThreshold of 0 or below disables the alarm; setTriggerState runs only
                // when the LED trigger state has to change, so once per crossing.
                if (activity.alarmThreshold > 0)
                    if (activity.sampleMagnitude > activity.alarmThreshold) {
                        if (!this.activity.ledsLayout.isTriggered()) {
                            this.activity.setTriggerState(true);
                        }
                    } else if (this.activity.ledsLayout.isTriggered()) {
                        this.activity.setTriggerState(false);
                    }

                if (this.activity.recording) {
                    // Counts readings toward the next CSV row; a row tagged 'E' with the scaled
                    // values is written once the count reaches recordingInterval.
                    activity.sampleIndex++;
                    if (activity.sampleIndex >= activity.recordingInterval) {
                        this.activity.csvRecorder.record('E', this.activity.sampleMagnitude, activity.sampleX, activity.sampleY, activity.sampleZ, "");
                        activity.flushSample( );
                    }
                    // Works with the branch below as hysteresis: recording starts above triggerOn
                    // and, once armed, stops when magnitude falls under triggerOff.
                    if ( activity.triggerActive && activity.triggerArmed && (activity.sampleMagnitude < activity.triggerOff)) {
                            if ( activity.recording ) {
                                this.activity.toggleRecording();
                            }
                            activity.triggerArmed = false;
                    }

                    // alarmCounter 0 means no timed capture is running: a reading over
                    // triggerSampleLimit tries startAudioRecording(false), then (true), and raises
                    // the alarm on success. Otherwise readings over the limit raise the alarm
                    // again, and quieter ones count up until more than sampleRate of them stop the
                    // audio.
                    if (( activity.useAutoEvp ) && ( ! this.activity.audioRunning)) {
                            if (activity.alarmCounter == 0) {
                                if (this.activity.sampleMagnitude > activity.triggerSampleLimit) {
                                    boolean shouldStart = activity.startAudioRecording(false);
                                    if (!shouldStart) {
                                        shouldStart = this.activity.startAudioRecording(true);
                                    }
                                    if (shouldStart) {
                                        this.activity.triggerAlarm( );
                                    }
                                }
                            } else if (this.activity.sampleMagnitude > activity.triggerSampleLimit) {
                                this.activity.triggerAlarm( );
                            } else {
                                activity.alarmCounter++;
                                if (activity.alarmCounter > activity.sampleRate) {
                                    this.activity.stopAudioRecording( );
                                }
                            }
                    }
                } else if ((this.activity.triggerActive) && (this.activity.sampleMagnitude > activity.triggerOn)) {
                    if (!this.activity.recording) {
                        this.activity.toggleRecording();
                        boolean shouldStart = this.activity.startAudioRecording(false);
                        if (!shouldStart)
                            shouldStart = this.activity.startAudioRecording(true);
                        if (shouldStart) {
                            this.activity.audioRunning = true;
                        }
                    } 
                    this.activity.triggerArmed = true;
                }

                // Runs for every handled reading; while ledsLayout.lastError is non-null it is
                // reported and shown on each reading.
                this.activity.ledsLayout.setLevel(triggerLevel);

                if (activity.ledsLayout.lastError != null) {
                    ACRA.getErrorReporter().handleException(activity.ledsLayout.lastError);
                    this.activity.messageText.setText(activity.ledsLayout.lastError.toString());
                }

                // The normal view shows values truncated to int; the QA view shows the change in X
                // from previousX instead.
                if (!this.activity.qaPanelShown) {
                    activity.xValueText.setText(""+ (int)activity.sampleX);
                    activity.yValueText.setText(""+ (int)activity.sampleY);
                    activity.zValueText.setText("" + (int)activity.sampleZ);
                    activity.magValueText.setText(""+(int)activity.sampleMagnitude);
                } else {
                    int posInt = 0;
                    // A drop in X lights the yes indicator and a rise or no change the no
                    // indicator, with alpha equal to the size of the change, e.g. X 120 after 150
                    // gives -30, so yes gets alpha 30 and text "30".
                    int negInt = (int)(activity.sampleX - this.previousX);
                    if (negInt < 0) {
                        posInt = Math.abs(negInt);
                        negInt = 0;
                        activity.noIndicator.setAlpha(activity.qaDimAlpha);
                        activity.yesIndicator.setAlpha(posInt);
                        activity.qaYesValueText.setText(String.valueOf(posInt));
                        activity.qaNoValueText.setText("");
                    } else {
                        activity.noIndicator.setAlpha(negInt);
                        activity.yesIndicator.setAlpha(activity.qaDimAlpha);
                        activity.qaNoValueText.setText(String.valueOf(negInt));
                        activity.qaYesValueText.setText("");
                    }
                }

                // Over the first 9999 samples magnitudeSum adds them up as long. From sample
                // 51, a long average above 150 × scale (150 µT, 1500 mG) asks for calibration;
                // 80000 over 400 gives 200.
                if (activity.sensorCounter < 9999) {
                    activity.sensorCounter++;
                    // Each addition is cast to long, so the fraction of every reading is dropped.
                    activity.magnitudeSum = (long)(activity.magnitudeSum + activity.sampleMagnitude);
                    if (activity.sensorCounter > 50) {
                        if ((float)(activity.magnitudeSum / activity.sensorCounter) > (displayScale * 150.0F)) {
                            activity.messageText.setText("Calibration required. Press [Menu]/[Help]");
                        }
                        // Runs on every counted reading after the 50th, whether or not the warning
                        // was set.
                        activity.updateCalibration();
                    }
                }
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            activity.messageText.setText("ERROR:" + ex.toString());
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
