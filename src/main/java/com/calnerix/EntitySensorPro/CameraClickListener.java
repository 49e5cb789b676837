package com.calnerix.EntitySensorPro;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
  final EntitySensorPro activity;

  CameraClickListener(EntitySensorPro guideStarsActivity) {
    this.activity = guideStarsActivity;
  }

  /**
   * Snap a picture
   */
  @Override
  public final void onClick(View view) {
    // Clicks do nothing while the activity has no camera object.
    if (activity.camera != null) {
        activity.snapPicture( );
    }
  }
}
