/*
 * Callback whose onComplete makes the owning activity refresh its purchases; it keeps no other
 * state.
 */
package com.calnerix.EntitySensorPro;

final class ActivityRefreshTask implements Callback {
    final EntitySensorPro activity;

    ActivityRefreshTask(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        this.activity.refreshPurchases();
        return;
    }
}
