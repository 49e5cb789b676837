/*
 * Preference screen whose content depends on which paid modules are enabled: TRIGGERMODE selects
 * settings_op1 instead of settings, and GDRIVE adds settings_gdrv. When a purchase flow returns,
 * onActivityResult passes the result to the billing helper for the matching module and rebuilds
 * the screen so newly enabled options appear.
 */
package com.calnerix.EntitySensorPro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsPref extends PreferenceActivity {
	private MyApplication app;


    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		app  = (MyApplication)getApplication();
		// Products are loaded before the isModuleEnabled checks below read them.
		app.loadProducts();
		if (BillingManager.isModuleEnabled(app.getProducts(), Module.TRIGGERMODE)){
	        addPreferencesFromResource(R.xml.settings_op1);
		} else {
	        addPreferencesFromResource(R.xml.settings);
		}
		if (BillingManager.isModuleEnabled(app.getProducts(), Module.GDRIVE)){
	        addPreferencesFromResource(R.xml.settings_gdrv);
		}
	
    }
    @SuppressWarnings("deprecation")
	private void reloadPreferences(){
    	// addPreferencesFromResource adds to the current hierarchy, so the screen is cleared
    	// first; otherwise every entry would appear twice after a rebuild.
    	setPreferenceScreen(null);
		if (BillingManager.isModuleEnabled(app.getProducts(), Module.TRIGGERMODE)){
	        addPreferencesFromResource(R.xml.settings_op1);
		} else {
	        addPreferencesFromResource(R.xml.settings);
		}
		if (BillingManager.isModuleEnabled(app.getProducts(), Module.GDRIVE)){
	        addPreferencesFromResource(R.xml.settings_gdrv);
		}
    }

    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A request code is a module's ordinal plus 1000, so the module with ordinal 2 matches
		// code 1002; the product passed on is the one at that same ordinal in the products list.
		if (requestCode == Module.TRIGGERMODE.ordinal()+1000){
			new StringBuilder("TRIGGERMODE onActivityResult:").append(requestCode).append(", res:").append(resultCode);
			app.billing.handlePurchaseResult(app.getProducts().get(Module.TRIGGERMODE.ordinal()), resultCode, intent);
			reloadPreferences();
		}
		if (requestCode == Module.MEDIAADD.ordinal()+1000){
			new StringBuilder("MEDIAADD onActivityResult:").append(requestCode).append(", res:").append(resultCode);
			app.billing.handlePurchaseResult(app.getProducts().get(Module.MEDIAADD.ordinal()), resultCode, intent);
			reloadPreferences();
		}
		if (requestCode == Module.VIBDETECT.ordinal()+1000){
			new StringBuilder("VIBDETECT onActivityResult:").append(requestCode).append(", res:").append(resultCode);
			app.billing.handlePurchaseResult(app.getProducts().get(Module.VIBDETECT.ordinal()), resultCode, intent);
			reloadPreferences();
		}
		if (requestCode == Module.GDRIVE.ordinal()+1000){
			new StringBuilder("GDRIVE onActivityResult:").append(requestCode).append(", res:").append(resultCode);
			app.billing.handlePurchaseResult(app.getProducts().get(Module.GDRIVE.ordinal()), resultCode, intent);
			reloadPreferences();
		}
		if (requestCode == Module.QAMODE.ordinal()+1000){
			new StringBuilder("QAMODE onActivityResult:").append(requestCode).append(", res:").append(resultCode);
			app.billing.handlePurchaseResult(app.getProducts().get(Module.QAMODE.ordinal()), resultCode, intent);
			reloadPreferences();
		}
	}


}
