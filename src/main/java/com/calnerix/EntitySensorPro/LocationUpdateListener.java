/*
 * Location listener that passes every new fix to the activity's updateLocation and does nothing on
 * status, enable or disable callbacks, so provider changes have no effect here.
 */
package com.calnerix.EntitySensorPro;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each location fix to the activity.
 */
final class LocationUpdateListener implements LocationListener {
	final EntitySensorPro activity;
	LocationUpdateListener(EntitySensorPro activity) {
		this.activity = activity;
	}

	@Override
	public final void onLocationChanged(Location location) {
		activity.updateLocation(location);
	}

	/**
	 * These callbacks are required by the interface and are deliberately left empty.
	 */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
