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
     * Axis-0 reading kept from the last tracked sample; the base for the change display.
     */
    float previousX;

    SensorListener(EntitySensorPro guideStarsActivity) {
        this.activity = guideStarsActivity;
        this.previousX = 0.0F;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            boolean handled = false;
            float l_displayScale = 1.0F;
            float triggerLevel = 0.0F;

            // Only magnetic field events while monitoring are handled; others change nothing.
            if (activity.monitoring) {
                switch (event.sensor.getType()) {

                case Sensor.TYPE_MAGNETIC_FIELD: {
                    // Copied because the framework may reuse the event's values array.
                    activity.sensorValues = (float[]) event.values.clone();
                    handled = true;
                    break;
                }
                default:
                    break;
                }
            }

            if (handled) {
                // Axes 0, 1 and 2 go to sampleY, sampleZ and sampleMagnitude; sampleX holds the
                // field magnitude.
                activity.sampleY = activity.sensorValues[0];
                activity.sampleZ = activity.sensorValues[1];
                activity.sampleMagnitude = activity.sensorValues[2];
                // Sensor units are µT; times 10 gives mG, and l_displayScale keeps that factor for
                // the trigger level and calibration limit.
                if (!activity.useTeslas) {
                    activity.sampleY *= 10.0F;
                    activity.sampleZ *= 10.0F;
                    activity.sampleMagnitude *= 10.0F;
                    l_displayScale = 10.0F;
                }

                // E.g. axes 30, 40, 0 µT give 50 µT, or 500 mG.
                activity.sampleX = (float) Math.sqrt(
                        activity.sampleY * activity.sampleY 
                        + activity.sampleZ * activity.sampleZ
                        + activity.sampleMagnitude	* activity.sampleMagnitude
                 );

                activity.lastSensorSum = activity.sampleX;

                if (activity.trackingPrevious) {
                    activity.logSample( );
                    activity.updateSensorDisplay( );
                    this.previousX = activity.sampleY;
                }

                // E.g. 500 mG against threshold 50 at scale 10 gives a level of 1.0.
                if (activity.zeroMode) {
                    triggerLevel = (activity.sampleX - activity.baseline) / l_displayScale;
                } else {
                    triggerLevel = (activity.sampleX / this.activity.thresholdValue)  / l_displayScale;
                }

                // Zero or less disables the alarm; setTriggerState runs only when the state
                // changes.
                if (activity.alarmThreshold > 0)
                    if (activity.sampleX > activity.alarmThreshold) {
                        if (!this.activity.ledsLayout.isTriggered()) {
                            this.activity.setTriggerState(true);
                        }
                    } else if (this.activity.ledsLayout.isTriggered()) {
                        this.activity.setTriggerState(false);
                    }

                if (this.activity.recording) {
                    activity.sampleIndex++;
                    if (activity.sampleIndex >= activity.recordingInterval) {
                        // Record order: tag 'E', magnitude, then axes 0, 1, 2.
                        this.activity.csvRecorder.record('E', this.activity.sampleX, activity.sampleY, activity.sampleZ, activity.sampleMagnitude, "");
                        activity.flushSample( );
                    }
                    // Hysteresis: recording starts above triggerOn, arming this check, and stops
                    // below triggerOff.
                    if ( activity.triggerActive && activity.triggerArmed && (activity.sampleX < activity.triggerOff)) {
                            if ( activity.recording ) {
                                this.activity.toggleRecording();
                            }
                            activity.triggerArmed = false;
                    }

                    // The first high sample starts the alarm if either check passes; later high
                    // samples retrigger it, and low ones count until sampleRate is exceeded,
                    // stopping audio.
                    if (( activity.useAutoEvp ) && ( ! this.activity.audioRunning)) {
                            if (activity.alarmCounter == 0) {
                                if (this.activity.sampleX > activity.triggerSampleLimit) {
                                    boolean shouldStart = false;
                                    boolean isLull = false;
                                    shouldStart = activity.writeSample(isLull);
                                    if (!shouldStart) {
                                        shouldStart = this.activity.writeSample(true);
                                    }
                                    if (shouldStart) {
                                        this.activity.triggerAlarm( );
                                    }
                                }
                            } else if (this.activity.sampleX > activity.triggerSampleLimit) {
                                this.activity.triggerAlarm( );
                            } else {
                                activity.alarmCounter++;
                                if (activity.alarmCounter > activity.sampleRate) {
                                    this.activity.stopAudioRecording( );
                                }
                            }
                    }
                } else if ((this.activity.triggerActive) && (this.activity.sampleX > activity.triggerOn)) {
                    if (!this.activity.recording) {
                        this.activity.toggleRecording();
                        boolean shouldStart = this.activity.writeSample(false);
                        if (!shouldStart)
                            shouldStart = this.activity.writeSample(true);
                        if (shouldStart) {
                            this.activity.audioRunning = true;
                        }
                    } 
                    this.activity.triggerArmed = true;
                }

                this.activity.ledsLayout.setLevel(triggerLevel);

                // The layout's error is not cleared here, so it is reported on every sample while
                // set.
                if (activity.ledsLayout.lastError != null) {
                    ACRA.getErrorReporter().handleException(activity.ledsLayout.lastError);
                    this.activity.messageText.setText(activity.ledsLayout.lastError.toString());
                }

                if (!this.activity.recordingStopped) {
                    activity.xValueText.setText(""+ (int)activity.sampleY);
                    activity.yValueText.setText(""+ (int)activity.sampleZ);
                    activity.zValueText.setText("" + (int)activity.sampleMagnitude);
                    activity.magValueText.setText(""+(int)activity.sampleX);
                } else {
                    // Previous 120, now 100: a drop of 20 shows on the yes side; now 135: 15 on
                    // the no side.
                    int posInt = 0;
                    int negInt = (int)(activity.sampleY - this.previousX);
                    if (negInt < 0) {
                        posInt = Math.abs(negInt);
                        negInt = 0;
                        activity.noIndicator.setAlpha(activity.previewBrightness);
                        activity.yesIndicator.setAlpha(posInt);
                        activity.qaYesValueText.setText(String.valueOf(posInt));
                        activity.qaNoValueText.setText("");
                    } else {
                        activity.noIndicator.setAlpha(negInt);
                        activity.yesIndicator.setAlpha(activity.previewBrightness);
                        activity.qaNoValueText.setText(String.valueOf(negInt));
                        activity.qaYesValueText.setText("");
                    }
                }

                // Over the first 9999 samples lastSampleTime sums magnitudes as long. From sample
                // 51, a long average above 150 × scale (150 µT, 1500 mG) asks for calibration;
                // 80000 over 400 gives 200.
                if (activity.sensorCounter < 9999) {
                    activity.sensorCounter++;
                    activity.lastSampleTime = (long)(activity.lastSampleTime + activity.sampleX);
                    if (activity.sensorCounter > 50) {
                        if ((float)(activity.lastSampleTime / activity.sensorCounter) > (l_displayScale * 150.0F)) {
                            activity.messageText.setText("Calibration required. Press [Menu]/[Help]");
                        }
                        activity.updateCalibration();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure drops the rest of this sample and shows the error.
            ACRA.getErrorReporter().handleException(ex);
            activity.messageText.setText("ERROR:" + ex.toString());
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
