/*
 * Application entry point that starts crash reporting, builds the shared BillingManager and loads
 * the module list that preference screens read through getProducts.
 */
package com.calnerix.EntitySensorPro;

import android.app.Application;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "http://www.vendor.example/errpost.aspx")
public class MyApplication extends Application {
    public BillingManager billing;
    private ArrayList<Module> products;
	
    @Override
    public void onCreate() {
		ACRA.init(this);
        super.onCreate(); 
        billing = new BillingManager("EntitySensorPro",this,this);
        loadProducts();
    }
    
    /**
     * When loading throws, returns false and keeps the previous list, which is null before the
     * first success.
     */
    public final boolean loadProducts() {
    	try {
    		products = billing.loadModules();
    		return true;
    	} catch(Exception ex) {
    		return false;
    	}
    }
    
    public final ArrayList<Module> getProducts() {
    	return products;
    }

}
