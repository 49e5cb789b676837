/*
 * Manages the app's paid add-on modules and its diagnostics. loadModules decides which Module
 * constants are unlocked by comparing each stored preference value with a per-device key.
 * restorePurchases and handlePurchaseResult write or clear those values from in-app billing data,
 * and prices that are still missing are fetched in the background. Module is an enum, so the
 * enabled and price fields changed here are shared by every list that holds those constants.
 * startModuleLoad resets the list and schedules loadModules, which then notifies a single
 * registered Callback.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class BillingManager
{
	/**
	 * Must be bound before restorePurchases or purchaseModule run; a null value surfaces as an
	 * exception that is caught and stored in lastException.
	 */
	public IInAppBillingService billingService;
	/**
	 * Guard for sendErrorReport; while it is true, further reports are skipped.
	 */
	public boolean reportingError = false;
	/**
	 * Raw server reply from the last postLog call, with a leading "NO" stripped off.
	 */
	public String logResponse = null;
	public Exception lastException = null;
	/**
	 * Module list indexed by ordinal; null until startModuleLoad or loadModules runs, and null
	 * again if loadModules fails before it allocates its list.
	 */
	ArrayList<Module> modules = null;
	public boolean loaded = false;
	/**
	 * Notified once when loadModules finishes, then cleared.
	 */
	protected Callback listener;
	/**
	 * Set by loadAccountSettings: -1 logged off, 0 None, 1 Photos, 2 Upload, 3 Full.
	 */
	public int uploadMode = 0;
	/**
	 * Set when restorePurchases finishes its last page or when handlePurchaseResult stores a
	 * purchase.
	 */
	public boolean purchasesUpdated = false;
	public String accountName;
	private String appName;
	private Context context;
	private MyApplication application;
	
	public BillingManager(String appName, Context context, MyApplication application) 
	{
		
		this.appName = appName;
		this.context = context;
		this.application = application;
		
	}

	public final void setContext(Context value)
	{
		context = value;
	}
	
	/**
	 * Builds a plain-text report from the title, the exception string, the version name, a "Stack
	 * :" header and the full stack trace. If the package lookup fails, the version stays "NONE?".
	 * Any error while building falls back to a one-line message.
	 */
	public final String buildErrorMessage(Exception ex, String title)
	{
		String message;
		try {
	        PackageInfo pInfo = null;
	        String version = "NONE?"; 
	        
	        try
	        {
	        	pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	        
	        if (pInfo != null)
	        {
	        	version = pInfo.versionName;
	        }
	        
	        message = title + "\n" + ex.toString();
	        StringWriter st = new StringWriter();
	        PrintWriter pw = new PrintWriter(st);
	        
	        ex.printStackTrace(pw);
	        message = message + "\nVersion:" + version + "\n";
	        message = message + "\n";
	        message = message + "Stack : \n";
	        message = message + "======= \n";
	        message = message + st;
		} catch (Exception ex1){
			message = "Error building ErrorMessage!. Error=" + ex.toString();
		}
		
		return message;
	
	}
	
	/**
	 * Posts the report to the log server, then opens an email chooser prefilled with the report
	 * and the device id. Returns null when the chooser was started and an exception string
	 * otherwise. Once reportingError is set, later calls return null at once for as long as it
	 * stays true.
	 */
	public final String sendErrorReport(String deviceId, String title, Context context, Exception ex)
	{
		
		if (this.reportingError)
		{
			return null;
		} 
		
		String failure;
		try
		{
			this.reportingError = true;
			String body = buildErrorMessage(ex, title);
			
			postLog(deviceId, "EntitySensorPro", "Error", body);
			
			Intent send = new Intent(Intent.ACTION_SEND);
			
			String m = "\nPlease enter a short description above this of what you were just doing, then press [Send] so this Entity Sensor PRO Error Report can help vendor.example find this problem.\nThank You\n\n\n";
			m = m + body + "\n d_id:" + deviceId + "\n\n";
			
				  
			String[] recipients = new String[]{ "support@vendor.example" };
			send.putExtra(Intent.EXTRA_EMAIL, recipients);  
			send.putExtra(Intent.EXTRA_TEXT, m);  
			send.putExtra(Intent.EXTRA_SUBJECT, "Entity Sensor PRO Error Report");
		    
			send.setType("message/rfc822"); 
			context.startActivity(Intent.createChooser(send, "Title:"));
			failure = null;
		}
		catch (Exception e)
		{
			failure = ex.toString();
		}
		
		return failure;
		
	}
		
	/**
	 * Sends one log entry as form fields and maps the reply to a status. A reply starting "OK"
	 * gives 1. A reply starting "NO" gives 99 and has the prefix removed from logResponse, so
	 * "NObanned" leaves "banned". Any other reply gives 0, and any exception, including a null
	 * reply, gives -1. A null deviceId falls back to ANDROID_ID.
	 */
	public final int postLog(String deviceId, String logType, String message, String misc)
	{
		int status;
		try {
	        if (deviceId == null)
	        {
	        	deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
		    
		    PackageInfo pInfo;
	        
	    	pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
	        String version = pInfo.versionName;
	        
	        Signature[] signatures = pInfo.signatures;
	        String sig;
	        if (signatures.length > 0) {
	        	// Summarizes the signing certificates as the hex hash of the first one plus their
	        	// count, e.g. "1f3a9c, 1"; misc, when present, is then wrapped as
	        	// "<sig>,==<misc>==".
	        	sig = Integer.toHexString(signatures[0].hashCode()) + ", " + signatures.length;
	        } else {
	        	sig = "none, 0";
	        }
	        
	        String t;
	        if (misc != null) {
	          t = sig + ",==" + misc + "==";
	        } else {
	        	t = sig;
	        }
	        
		    HashMap<String, String> postArgs = new HashMap<String, String>(7);
		    
		    postArgs.put("LogType", logType + "-" + version);
		    postArgs.put("Message", message);
		    postArgs.put("Device", Build.DEVICE);
		    postArgs.put("Model", Build.MODEL);
		    postArgs.put("Release", Build.VERSION.RELEASE);
		    postArgs.put("User", deviceId);
		    postArgs.put("Misc", t);
		    
		    HttpPoster mp = new HttpPoster();
		    this.logResponse = mp.post("http://www.vendor.example/logpost.aspx", postArgs);
		    
	          if (this.logResponse.startsWith("OK"))
	          {
	        	  status = 1;
	          }
	          else if (this.logResponse.startsWith("NO"))
	          {
	        	  this.logResponse = this.logResponse.substring(2);
	              status = 99;
	          }
	          else
	          {
	        	  status = 0;
	          }
		} catch (Exception ex) {
			status = -1;
		}
		
		return status;
		
	}
	
	  /**
	   * Reads a text asset line by line, adding '\n' after each line, so non-empty results end
	   * with a newline; an IOException yields "". The finally block closes the reader even on the
	   * early return.
	   */
	  public static CharSequence readAsset(Activity activity, String name)
	  {
	    BufferedReader reader = null;
	    CharSequence result;
	    try
	    {
	      reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(name)));
	      StringBuilder buffer = new StringBuilder();
	      result = buffer;
	      for (;;)
	      {
	        String line = reader.readLine();
	        if (line == null) {
	          return result;
	        }
	        buffer.append(line).append('\n');
	      }
	    }
	    catch (IOException e)
	    {
	      result = "";
	    }
	    finally
	    {
	      closeQuietly(reader);
	    }
	    return result;
	  }
	  
	  /**
	   * Closes only a non-null stream and ignores IOException, so cleanup cannot replace the
	   * caller's result.
	   */
	  private static void closeQuietly(Closeable closeable)
	  {
	    try
	    {
	      if (closeable != null) {
	        closeable.close();
	      }
	      return;
	    }
	    catch (IOException e) {}
	  }
	  
	  public final String getAndroidId()
	  {
	        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);

	  }
	  
		/**
		 * Returns false when the "DontUseFlash4Graph" preference is set. Otherwise it returns true
		 * only if the named player package resolves both as an application and as a package.
		 */
		public final boolean isFlashInstalled()
		{
			boolean flashInstalled = true;
		
	      	final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	      	
			if (sharedPref.getBoolean("DontUseFlash4Graph", false) == true)
			{
				flashInstalled = false;
			} else {
			
			    PackageManager pm = context.getPackageManager();
			    try {
			    	pm.getApplicationInfo("com.adobe.flashplayer", 0 );
			        pm.getPackageInfo( "com.adobe.flashplayer", 0 );
			    } catch(PackageManager.NameNotFoundException e) {
			    	// Flash is not installed on device
			        flashInstalled = false;
			    }
			
			}
			
			return flashInstalled;
		
		}
	  
	/**
	 * True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, so callers can
	 * test before calling startActivity.
	 */
	public final boolean canHandleIntent(Intent intent)
	{
	    PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    boolean chooserActivity = false;
	    if (resolved.size() > 0)
	    {
	    	chooserActivity = true;
	    }
	    return chooserActivity;
	 }
	
    /**
     * Shared runnable that calls loadModules and stores its result in modules.
     */
    private Runnable loadTask = new DelayedModuleLoad(this);
    private boolean started = false;
    public TextView statusView = null;
	/**
	 * Rebuilds modules with every constant disabled, so isModuleEnabled answers false until
	 * loading finishes. It then schedules loadTask one second later on a Handler tied to the
	 * calling thread's Looper, so that thread must have a Looper.
	 */
	public final void startModuleLoad()
	{
		modules = new ArrayList<Module>();
		// Adding in values() order keeps each list index equal to the ordinal, which every
		// get(module.ordinal()) lookup relies on.
		for (final Module m : Module.values())
		{
			m.enabled = false;
			modules.add(m);
		}
		Handler handler = new Handler();
		handler.postDelayed(loadTask, 1000);
	}

	public boolean paused = false;
	
	/**
	 * Posts the product id as field "p" and returns the reply with newlines removed, or "error" if
	 * the request throws; ModulePriceTask calls it from doInBackground.
	 */
	public static String fetchModulePrice(String productId)
	{
		final String price;
		HttpPoster p = new HttpPoster();
		try {
			// Construct the post parameters.
			HashMap<String, String> map = new HashMap<String, String>();
	
			map.put("p", productId);
	
			price = p.post("http://www.vendor.example/moduleprice.prc", map).replace("\n", "");
			return price;
		} catch (Exception e) {
			return "error";
		}
	}
	
	/**
	 * Rebuilds the module list: FIRST is always on, NEXT is always off, and each paid module is on
	 * only when its preference entry, keyed by the constant's name, exactly equals this device's
	 * key. For a locked module, a price other than "ERR" is kept; otherwise a ModulePriceTask is
	 * started. At the end it sets loaded, replaces modules and fires the listener once. An
	 * exception is kept in lastException, and whatever was built, possibly null, is still
	 * published.
	 */
	public final ArrayList<Module> loadModules()
	{
		ArrayList<Module> loadedModules = null;
		try
		{
			// The device key is the stored file id joined to ANDROID_ID with a dot, e.g.
			// "<uuid>.<androidId>". restorePurchases and handlePurchaseResult write the same
			// format, so stored values must match it character for character.
			String did = getDeviceId(context) + "." + getAndroidId(); 
	
			loadedModules = new ArrayList<Module>();
				
		    for (Module p : Module.values())
		    {
		    	// These are enum constants, so this resets the shared flags that every other list
		    	// holding them also sees.
		    	p.enabled = false;
		    	loadedModules.add(p);
		    }
		    
		    loadedModules.get(Module.FIRST.ordinal()).enabled = true;
		    
	        String prefKey;
	      	// Preferences file named by the app_name string resource, opened in private mode;
	      	// restorePurchases and handlePurchaseResult use the same file.
	      	final SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
	            	
	    	prefKey = Module.TRIGGERMODE.toString();
		    String value = "";
		    value = sharedPref.getString(prefKey, value);

		    // An absent entry reads as "", which never equals the key because the key always
		    // contains a dot, so the module stays locked.
		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.TRIGGERMODE.ordinal()).enabled = true;
		    }
		    else
		    {
			    // modules holds the same constants as loadedModules, so a price already fetched
			    // stays in place and only "ERR" starts a new background fetch.
			    if (this.modules != null && this.modules.get(Module.TRIGGERMODE.ordinal()).price.compareTo("ERR") != 0)
			    {
			    	loadedModules.get(Module.TRIGGERMODE.ordinal()).price = modules.get(Module.TRIGGERMODE.ordinal()).price;
			    }
			    else
			    {
				    new ModulePriceTask(this).execute(Module.TRIGGERMODE);
			    }
		    }
	    	
	    	prefKey = Module.MEDIAADD.toString();
		    value = "";
		    value = sharedPref.getString(prefKey, value);

		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.MEDIAADD.ordinal()).enabled = true;
		    }
		    else
		    {
			    if (this.modules != null && this.modules.get(Module.MEDIAADD.ordinal()).price.compareTo("ERR") != 0)
			    {
			    	loadedModules.get(Module.MEDIAADD.ordinal()).price = modules.get(Module.MEDIAADD.ordinal()).price;
			    }
			    else
			    {
				    new ModulePriceTask(this).execute(Module.MEDIAADD);
			    }
		    }
	    	
		    loadedModules.get(Module.NEXT.ordinal()).enabled = false;
		    
	    	prefKey = Module.VIBDETECT.toString();
		    value = "";
		    value = sharedPref.getString(prefKey, value);

		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.VIBDETECT.ordinal()).enabled = true;
		    }
		    else
		    {
			    if (this.modules != null && this.modules.get(Module.VIBDETECT.ordinal()).price.compareTo("ERR") != 0)
			    {
			    	loadedModules.get(Module.VIBDETECT.ordinal()).price = modules.get(Module.VIBDETECT.ordinal()).price;
			    }
			    else
			    {
				    new ModulePriceTask(this).execute(Module.VIBDETECT);
			    }
		    }
		    
	    	prefKey = Module.GDRIVE.toString();
		    value = "";
		    value = sharedPref.getString(prefKey, value);

		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.GDRIVE.ordinal()).enabled = true;
		    }
		    else
		    {
			    if (this.modules != null && this.modules.get(Module.GDRIVE.ordinal()).price.compareTo("ERR") != 0)
			    {
			    	loadedModules.get(Module.GDRIVE.ordinal()).price = modules.get(Module.GDRIVE.ordinal()).price;
			    }
			    else
			    {
				    new ModulePriceTask(this).execute(Module.GDRIVE);
			    }
		    }
		    
	    	prefKey = Module.QAMODE.toString();
		    value = "";
		    value = sharedPref.getString(prefKey, value);

		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.QAMODE.ordinal()).enabled = true;
		    }
		    else
		    {
			    if (this.modules != null && this.modules.get(Module.QAMODE.ordinal()).price.compareTo("ERR") != 0)
			    {
			    	loadedModules.get(Module.QAMODE.ordinal()).price = modules.get(Module.QAMODE.ordinal()).price;
			    }
			    else
			    {
				    new ModulePriceTask(this).execute(Module.QAMODE);
			    }
		    }
		    
	    	// LASTONE has no product id, so it unlocks only through a stored key and never fetches
	    	// a price.
	    	prefKey = Module.LASTONE.toString();
		    value = "";
		    value = sharedPref.getString(prefKey, value);

		    if (value.compareTo(did) == 0)
		    {
				loadedModules.get(Module.LASTONE.ordinal()).enabled = true;
		    }
		
		} catch (Exception ex) {
			this.lastException = ex;
		} 
		
		this.loaded = true;
		this.modules = loadedModules;
		
		// The listener is cleared after one call, so setListener must be called again for each
		// load that should be reported.
		if (this.listener != null)
		{
			this.listener.onComplete();
			listener = null;
		}
		
		return loadedModules;
		
	}
	
	/**
	 * Indexes by ordinal, so the list must be in Module.values() order and hold every constant.
	 */
	public static boolean isModuleEnabled(ArrayList<Module> modules, Module module)
	{
		return modules.get(module.ordinal()).enabled;
	}
	
	/**
	 * Pages through owned in-app items with billing API version 3, starting from conToken (null
	 * for the first page). On response code 0 it first clears every stored unlock and enabled flag
	 * for the products, then reapplies each owned SKU that matches a product id. States 0 and 2
	 * store the device key and enable the module; state 1 removes both. A non-null continuation
	 * token recurses for the next page, and only the final page sets purchasesUpdated.
	 */
	public final ArrayList<Module> restorePurchases(String conToken)
	{
		ArrayList<Module> p;
		
		try
		{
	        String did = getDeviceId(context) + "." + getAndroidId(); 
	        
			String continuationToken = null;
			Bundle ownedItems = this.billingService.getPurchases(3, context.getPackageName(), "inapp", conToken);
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        
	        if (response == 0) 
	        {
	          	final SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
	            	
			    // update all in-app modules to not bought
		    	for (Module module : application.getProducts())
		    	{
		    		final String prodId = module.getProductId();
		        	sharedPref.edit().remove(module.toString()).commit();
		        	application.getProducts().get(module.ordinal()).enabled = false;
		    	}
		    	
	            // The item and data lists come back in parallel, so index i in both refers to the
	            // same purchase.
	            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	              
	            for (int i = 0; i < purchaseDataList.size(); ++i) 
	            {
	                String purchaseData = purchaseDataList.get(i);
	                String itemId = ownedSkus.get(i);
	              	
	              	JSONObject o = new JSONObject(purchaseData);
	              	Integer purchaseState = o.optInt("purchaseState");
	              	String orderId = o.optString("orderId");
	              	long purchaseTime = o.optLong("purchaseTime");
	          
	              	// Products with no id are skipped; the first product whose id equals the SKU
	              	// is updated, then the loop breaks.
	              	for (Module product : application.getProducts())
	              	{
	      		    	String pid = product.getProductId();
		      	    	if (pid == null) continue;
		      	    	if (pid.compareTo(itemId) != 0) continue;
		      	    	
                        String state = "updatePurchase: itemId" + pid + " - " + purchaseState.toString();
		      	    	if (purchaseState == 0) 
		      	    	{
				        	sharedPref.edit().putString(product.toString(), did).commit();
			    			application.getProducts().get(product.ordinal()).enabled = true;
		      	        }
		      	        if (purchaseState == 1)
		      	        {
				        	sharedPref.edit().remove(product.toString()).commit();
			    			application.getProducts().get(product.ordinal()).enabled = false;
		      	        }
		      	        if (purchaseState == 2)
		      	        {
				        	sharedPref.edit().putString(product.toString(), did).commit();
			    			application.getProducts().get(product.ordinal()).enabled = true;
		      	        }
		      	        break;

	              	}
	            }
	        }
	        
	        
	        if (continuationToken != null) {
	            // if continuationToken != null, call getPurchases again and pass in the token to retrieve more items
	        	p = this.restorePurchases(continuationToken);
	        } else {
	        	this.purchasesUpdated = true;
	        	p = application.getProducts();
	        }
			
		} catch (Exception ex) {
			// Any failure, including an unbound billingService, is kept in lastException, and the
			// product list is returned with whatever changes were already written.
			this.lastException = ex;
			p = application.getProducts();
		}
		
		return p;
	}
	
	/**
	 * Requests a buy intent for the product's id. On response code 0 it launches the returned
	 * PendingIntent, so the result reaches currentActivity under requestCode, and returns true.
	 * Any other code returns false, and so does an exception, which is also stored in
	 * lastException.
	 */
	public final boolean purchaseModule(Module product, Activity currentActivity, int requestCode)
	{
		boolean purchaseModule;
		
		try
		{
			Bundle buyIntentBundle = this.billingService.getBuyIntent(3, context.getPackageName(), product.getProductId(), "inapp", null);
		    int response = buyIntentBundle.getInt("RESPONSE_CODE");
			
		    if (response == 0) 
		    {
		    	// response is good
		    	
		        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        	// The three zeros are flagsMask, flagsValues and extraFlags, so the intent's flags
	        	// are left as they are.
	        	currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
	        	purchaseModule = true;
		    } else {
		    	purchaseModule = false;
		    }
		    
		    
		} catch (Exception ex) {
			this.lastException = ex;
			purchaseModule = false;
		}
	    
	    return purchaseModule;
	}

	/**
	 * Turns the billing activity result into a message: RESULT_CANCELED (0) gives "Purchase was
	 * cancelled". Otherwise the purchase JSON must hold purchaseState, orderId and purchaseTime,
	 * and the product is stored under the device key and enabled. data is read before the try, so
	 * it must not be null. A parse failure is stored in lastException, and the method still
	 * returns "OK".
	 */
	public final String handlePurchaseResult(Module product, int resultCode, Intent data)
	{
		String handlePurchaseResult;
        String did = getDeviceId(context) + "." + getAndroidId(); 
        
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

      	
		if (resultCode == 0)
		{
			handlePurchaseResult = "Purchase was cancelled";
		}
		else
		{
      	
		    try {
		      	
		      	JSONObject o = new JSONObject(purchaseData);
		      	Integer purchaseState = o.getInt("purchaseState");
		      	String orderId = o.getString("orderId");
		      	long purchaseTime = o.getLong("purchaseTime");

	        	final SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
	        	sharedPref.edit().putString(product.toString(), did).commit();
    			application.getProducts().get(product.ordinal()).enabled = true;
      	        this.purchasesUpdated = true;
		      	  
		      	handlePurchaseResult = "OK";
		      	
		    } catch (Exception ex) {
		      	this.lastException = ex;
				handlePurchaseResult = "OK";
		    } 
		
		}
		
		return handlePurchaseResult;
	}
	
	/**
	 * Process-wide cache for getDeviceId, filled on the first call.
	 */
	private static String deviceId = null;
	
	/**
	 * Returns a random UUID kept in the "registroid" file in app storage. The file is created on
	 * first use and then read back whole, so the id stays the same across restarts until app data
	 * is cleared. synchronized stops two first callers from each creating the file. IO failures
	 * become a RuntimeException.
	 */
	private static synchronized String getDeviceId(Context context)
	{
		if (deviceId != null)
		{
			return deviceId;
		}
		
		File f = new File(context.getFilesDir(), "registroid");
		try  
		{
			if (!f.exists())  
			{
				FileOutputStream fos = new FileOutputStream(f);
				String uniqueID = UUID.randomUUID().toString();
				fos.write(uniqueID.getBytes());
				fos.close();
			}
			
			RandomAccessFile file = new RandomAccessFile(f, "r");
			byte[] bytes = new byte[(int)file.length()];
			file.readFully(bytes);
			file.close();
			String s = new String(bytes);
			deviceId = s;
			return s;
		}
		catch (Exception ex) 
	    {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Only one listener is kept; a new call replaces any pending one.
	 */
	public final void setListener(Callback listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Reads the account name and the "UploadToGDrive" choice from the default preferences into
	 * uploadMode. "LogOff" also clears the stored and in-memory account and sets -1. An
	 * unrecognized value leaves uploadMode unchanged, and exceptions are ignored.
	 */
	public final void loadAccountSettings()
	{
		
      	final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
      	
		try
		{
			this.accountName = sharedPref.getString("AccountName", null);
			String pref = sharedPref.getString("UploadToGDrive", "None");
			
			if (pref.equals("LogOff"))
			{
				// log off
				this.accountName = null;
				SharedPreferences.Editor edit = sharedPref.edit();
				// Putting null removes the key from the preferences file.
				edit.putString("AccountName", null);
				edit.commit();
				this.uploadMode = -1;
			}
			else
			{
				if (pref.equals("None"))
				{
					this.uploadMode = 0;
				}
				if (pref.equals("Photos"))
				{
					this.uploadMode = 1;
				}
				if (pref.equals("Upload"))
				{
					this.uploadMode = 2;
				}
				if (pref.equals("Full"))
				{
					this.uploadMode = 3;
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}
}
