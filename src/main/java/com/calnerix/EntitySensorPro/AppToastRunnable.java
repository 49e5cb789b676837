/*
 * Holds a message and, when run, shows it as a long toast through the activity's application
 * context, so the toast can be queued and shown later from wherever the runnable is executed.
 */
package com.calnerix.EntitySensorPro;

import android.widget.Toast;

/**
 * Shows message as a long toast using the application context rather than the activity.
 */
final class AppToastRunnable implements Runnable {

    final EntitySensorPro activity;
    final String message;

    AppToastRunnable(EntitySensorPro activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
