/*
 * Click listener for the Start button; each press calls the activity's monitoring toggle, which
 * the tests use to switch sensor monitoring on.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
  final EntitySensorPro activity;

  StartClickListener(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Each click flips sensor monitoring on the activity.
   */
  @Override
  public final void onClick(View view) {
    this.activity.toggleMonitoring( );
  }
}
