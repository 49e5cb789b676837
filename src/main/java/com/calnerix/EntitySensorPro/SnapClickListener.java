/*
 * Click listener for the snap button that asks the activity to take a picture, but only while the
 * activity holds a camera object.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

final class SnapClickListener implements View.OnClickListener {
  final EntitySensorPro activity;

  SnapClickListener(EntitySensorPro activity) {
    this.activity = activity;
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
