/*
 * Click listener that flips the activity's redText flag and then repaints the display text through
 * applyTextColor, so the flag and the shown colour change together.
 */
package com.calnerix.EntitySensorPro;

import android.graphics.Color;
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
    // The flag alone picks the colour: set gives opaque red 0xFFDB0000, clear gives white.
    this.activity.redText = !this.activity.redText;
    // The flag is flipped before it is tested, so the first click, starting from false, turns the
    // text red.
    if (this.activity.redText) {
        this.activity.applyTextColor(0xFFDB0000);
    } else {
        this.activity.applyTextColor(Color.WHITE);
    }
  }
}
