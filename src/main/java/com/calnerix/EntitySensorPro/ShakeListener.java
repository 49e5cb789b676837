/*
 * Callbacks from ShakeDetector: one when a shake is detected, one when shaking stops or the
 * detector is unregistered.
 */
package com.calnerix.EntitySensorPro;

public interface ShakeListener
{
  public void onShake();  
  public void onShakeEnd();
}
