/*
 * Restarts the activity's camera preview each time the preview surface changes, and starts
 * location updates along with it; surface creation and destruction are ignored.
 */
package com.calnerix.EntitySensorPro;

import android.view.SurfaceHolder;
import android.widget.Toast;

final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    final EntitySensorPro activity;

    PreviewSurfaceCallback(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Do nothing
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (activity.camera != null) {
                // With no surface yet there is nothing to attach the preview to, so the camera is
                // left as it is.
                if (holder.getSurface() == null) {
                    return;
                }

                // The preview is stopped before the display is attached again; a failure here,
                // such as no preview running, is ignored so the restart still goes ahead.
                try {
                    activity.camera.stopPreview();
                } catch (Exception e) {
                    // ignore
                }

                activity.camera.setPreviewDisplay(activity.cameraHolder);
                activity.startCameraPreview();

                // Location updates go on with the preview, so snapped pictures carry the fix.
                activity.startLocationUpdates();
            }
        } catch (Exception e) {
            // Any failure in the restart is shown to the user as a long toast instead of being
            // thrown out of the callback.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Do nothing
    }
}
