/*
 * Receives a single notification when BillingManager.loadModules finishes building its list.
 */
package com.calnerix.EntitySensorPro;

public interface Callback
{
	/**
     * Called when the module list has finished loading.
     */
    public void onComplete();

}
