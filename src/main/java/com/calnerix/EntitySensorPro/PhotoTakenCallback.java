/*
 * Picture callback that hands the captured bytes to SavePictureTask, restarts the camera preview
 * and re-enables the snap button; when data is null it does nothing.
 */
package com.calnerix.EntitySensorPro;

import android.hardware.Camera;

final class PhotoTakenCallback implements Camera.PictureCallback {
  final EntitySensorPro activity;

  PhotoTakenCallback(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Photo taken callback
   */
  @Override
  public final void onPictureTaken(byte[] data, Camera camera) {
    if (data != null) {
      new SavePictureTask(this.activity).execute(new byte[][]{data});
      // Preview stops after a picture is taken, so it is restarted here when the activity still
      // holds a camera.
      if (this.activity.camera != null) {
          this.activity.camera.startPreview();
      }
      this.activity.snapButton.setEnabled(true);
    }
  }
}
