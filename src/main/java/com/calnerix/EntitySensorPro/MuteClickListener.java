/*
 * Click listener that calls the activity's mute toggle; in AlarmTest each press flips the mute
 * icon and whether the alarm beep plays.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Hands every click to the activity; the clicked view is not used.
 */
final class MuteClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    MuteClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleMute();
    }
}
