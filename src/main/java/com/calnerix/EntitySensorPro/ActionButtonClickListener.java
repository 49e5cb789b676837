package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Hands every click to the activity; the clicked view is ignored.
 */
final class ActionButtonClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    ActionButtonClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.zeroReading();
    }
}
