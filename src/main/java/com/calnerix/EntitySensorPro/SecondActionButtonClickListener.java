package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Hands every click to the activity; the clicked view is not used.
 */
final class SecondActionButtonClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    SecondActionButtonClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleMute();
    }
}
