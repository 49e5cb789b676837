/*
 * Links the store's billing service to the activity's app billing state. On connect it wraps the
 * binder, loads modules and restores purchases, then has the activity refresh its purchase flags.
 * On disconnect it clears the stored service reference.
 */
package com.calnerix.EntitySensorPro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection {

    final EntitySensorPro activity;

    BillingServiceConnection(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared here; onServiceConnected sets it again on reconnect.
        activity.app.billing.billingService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
                                         IBinder service) {

        activity.app.billing.billingService = IInAppBillingService.Stub.asInterface(service);
        activity.app.billing.loadModules();
        activity.app.billing.restorePurchases(null);
        // The feature flags follow what the store answered.
        activity.refreshPurchases();
    }
}
