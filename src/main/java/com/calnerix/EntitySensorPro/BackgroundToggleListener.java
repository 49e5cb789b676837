package com.calnerix.EntitySensorPro;

import android.view.View;

final class BackgroundToggleListener implements View.OnClickListener {
  final EntitySensorPro activity;

  BackgroundToggleListener(EntitySensorPro guideStarsActivity) {
    this.activity = guideStarsActivity;
  }

  /**
   * Toggles the display colour between red and white
   */
  @Override
  public final void onClick(View view) {
    // The flag alone picks the colour: set gives opaque red 0xFFDB0000, clear gives -1, which is
    // opaque white 0xFFFFFFFF.
    this.activity.audioRecordingOn = !this.activity.audioRecordingOn;
    if (this.activity.audioRecordingOn) {
        this.activity.applyTextColor(0xFFDB0000);
    } else {
        this.activity.applyTextColor(-1);
    }
  }
}
