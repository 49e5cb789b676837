/*
 * Runnable that refreshes the file label and then sets the unit captions to µT or mG according to
 * activity.useTeslas, the same flag SensorListener uses to scale readings.
 */
package com.calnerix.EntitySensorPro;

import android.widget.TextView;

final class UnitLabelUpdater implements Runnable {
  final EntitySensorPro activity;

  UnitLabelUpdater(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Make sure labels are updated
   */
  @Override
  public final void run( ) {
    this.activity.updateFileLabel( );
    // true shows the raw sensor units; false shows milligauss, which SensorListener reaches by
    // multiplying readings by 10.
    if (this.activity.useTeslas) {
      ((TextView)this.activity.findViewById(R.id.txtUTDesc)).setText("µT");
      ((TextView)this.activity.findViewById(R.id.txtUTDesc2)).setText("(microTesla)");
      ((TextView)this.activity.findViewById(R.id.txtValXDesc)).setText("X  µT");
      ((TextView)this.activity.findViewById(R.id.txtValYDesc)).setText("Y  µT");
      ((TextView)this.activity.findViewById(R.id.txtValZDesc)).setText("Z  µT");
    } else {
      ((TextView)this.activity.findViewById(R.id.txtUTDesc)).setText("mG");
      ((TextView)this.activity.findViewById(R.id.txtUTDesc2)).setText("(milliGauss)");
      ((TextView)this.activity.findViewById(R.id.txtValXDesc)).setText("X  mG");
      ((TextView)this.activity.findViewById(R.id.txtValYDesc)).setText("Y  mG");
      ((TextView)this.activity.findViewById(R.id.txtValZDesc)).setText("Z  mG");
    }

  }
}
