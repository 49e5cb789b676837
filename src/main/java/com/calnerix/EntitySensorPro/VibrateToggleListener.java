/*
 * Click handler that advances activity.vibrateMuteState and shows the matching off icon: the sound
 * variant for state 2, the plain one otherwise.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

final class VibrateToggleListener implements View.OnClickListener {
  final EntitySensorPro activity;

  VibrateToggleListener(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Vibrate toggle. Cycles through the alert states, resetting after state 2.
   */
  @Override
  public final void onClick(View view) {
    this.activity.vibrateMuteState = (1 + this.activity.vibrateMuteState);
    if (this.activity.vibrateMuteState > 2) {
        this.activity.resetVibrateState( );
    }
    // The icon is picked after resetVibrateState, so it follows whatever state that call leaves.
    if (this.activity.vibrateMuteState == 2) {
        this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_off_snd);
    } else {
        this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_off);
    }
  }
}
