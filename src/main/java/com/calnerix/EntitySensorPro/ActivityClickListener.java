package com.calnerix.EntitySensorPro;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
  final EntitySensorPro activity;

  ActivityClickListener(EntitySensorPro guideStarsActivity) {
    this.activity = guideStarsActivity;
  }

  /**
   * Each click flips sensor monitoring on the activity.
   */
  @Override
  public final void onClick(View view) {
    this.activity.toggleMonitoring( );
  }
}
