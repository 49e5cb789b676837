/*
 * Runs BillingManager.loadModules when posted and stores the returned list in modules.
 */
package com.calnerix.EntitySensorPro;

final class DelayedModuleLoad implements Runnable {
	final BillingManager owner;

	DelayedModuleLoad(BillingManager bm) {
		owner = bm;
	}

	@Override
	public final void run() {
		owner.modules = owner.loadModules();
	}
}
