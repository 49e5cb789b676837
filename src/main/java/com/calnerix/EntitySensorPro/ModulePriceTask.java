/*
 * Fetches one module's price from the server in the background, then writes it into that shared
 * Module constant on the main thread.
 */
package com.calnerix.EntitySensorPro;

import android.os.AsyncTask;

final class ModulePriceTask extends AsyncTask<Module, Integer, String> {
	final BillingManager owner;
	private Module module;

	ModulePriceTask(BillingManager bm) {
		owner = bm;
	}

	@Override
	protected final String doInBackground(Module[] modules) {
		module = modules[0];
		String price = BillingManager.fetchModulePrice(module.getProductId());
		return price;
	}

	@Override
	protected final void onPostExecute(String price) {
		module.price = price;
	}
}
