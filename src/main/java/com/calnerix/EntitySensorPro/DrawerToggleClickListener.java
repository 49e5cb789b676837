/*
 * Click listener for the action icon that opens or closes the activity's drawer layout through its
 * toggle call, whatever view was clicked.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

/**
 * Holds no state of its own; every click goes straight to the drawer layout's toggle.
 */
final class DrawerToggleClickListener implements View.OnClickListener {
  final EntitySensorPro activity;

  DrawerToggleClickListener(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * On action icon click, toggle the drawer
   */
  @Override
  public final void onClick(View view) {
    this.activity.drawerLayout.toggle();
  }
}
