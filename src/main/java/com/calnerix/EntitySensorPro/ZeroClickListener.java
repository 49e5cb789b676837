/*
 * Click listener that asks the activity to zero its current reading; it keeps only the activity
 * reference and holds no state between clicks.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Hands every click to the activity; the clicked view is ignored.
 */
final class ZeroClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    ZeroClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.zeroReading();
    }
}
