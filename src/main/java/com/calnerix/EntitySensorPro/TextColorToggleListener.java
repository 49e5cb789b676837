package com.calnerix.EntitySensorPro;

import android.view.View;

final class TextColorToggleListener implements View.OnClickListener {
  final EntitySensorPro activity;

  TextColorToggleListener(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Toggles the display colour between red and white
   */
  @Override
  public final void onClick(View view) {
    // The flag alone picks the colour: set gives opaque red 0xFFDB0000, clear gives -1, which is
    // opaque white 0xFFFFFFFF.
    this.activity.redText = !this.activity.redText;
    if (this.activity.redText) {
        this.activity.applyTextColor(0xFFDB0000);
    } else {
        this.activity.applyTextColor(-1);
    }
  }
}
