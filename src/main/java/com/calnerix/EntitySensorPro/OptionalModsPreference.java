/*
 * Preference row that lists five paid add-on modules and shows, for each, whether it is owned or
 * what it costs. Taps on its buttons start a purchase or open an info web page. onCreateView
 * inflates the layout and calls updateOptionalMods, which reads the module list held by
 * MyApplication and sets each row's labels and buy button. onClick passes purchases to the
 * application's BillingManager, reports the outcome in the status label and rebuilds the rows.
 * While any module is still on offer, the status label is also stored in the BillingManager's
 * statusView field.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OptionalModsPreference extends Preference implements View.OnClickListener
{
	private TextView statusLabel;
	private MyApplication app;
	private Context context;
	/**
	 * The inflated row, reused by updateOptionalMods and null until onCreateView runs.
	 */
	private View view;
	public Exception lastError = null;
	
	public OptionalModsPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		// The cast requires the preference to be created with an Activity context, which onClick
		// also uses to launch purchases and web pages.
		this.app = (MyApplication) ((Activity) context).getApplication();
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.optionalmods, parent, false);
		statusLabel = (TextView) view.findViewById(R.id.lblOptStatus);
		// The info buttons are wired every time; buy buttons get a listener only for modules not
		// yet owned.
		view.findViewById(R.id.btnOptInfo1).setOnClickListener(this);
		view.findViewById(R.id.btnOptInfo2).setOnClickListener(this);
		view.findViewById(R.id.btnOptInfo3).setOnClickListener(this);
		view.findViewById(R.id.btnOptInfo4).setOnClickListener(this);
		view.findViewById(R.id.btnOptInfo5).setOnClickListener(this);
		updateOptionalMods();
		return(view);
	}
	
	private void updateOptionalMods() {
		// Counts the modules still offered for sale.
		int optVisible = 0;
		
		// Owned: the description and buy button are hidden and the price label reads Purchased.
		// Otherwise the price is shown and the buy button is wired.
		if(BillingManager.isModuleEnabled(app.getProducts(),Module.TRIGGERMODE)) {
			view.findViewById(R.id.lblOptTriggerDesc).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.lblOptTriggerPrice)).setText("Purchased");
			view.findViewById(R.id.btnPurchaseOpt1).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.lblOptTriggerPrice)).setText("Only "+ Module.TRIGGERMODE.price);
			view.findViewById(R.id.btnPurchaseOpt1).setOnClickListener(this);
			optVisible++;
		}
		// The media module row is evaluated only on API level 8 and above; on older devices it
		// stays as inflated and is not counted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if(BillingManager.isModuleEnabled(app.getProducts(),Module.MEDIAADD)) {
				view.findViewById(R.id.lblOptMediaDesc).setVisibility(View.GONE);
				view.findViewById(R.id.lblOptMediaFL).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblOptMediaPrice)).setText("Purchased");
				view.findViewById(R.id.btnPurchaseOpt2).setVisibility(View.GONE);
			} else {
				((TextView)view.findViewById(R.id.lblOptMediaPrice)).setText("Only "+ Module.MEDIAADD.price);
				view.findViewById(R.id.btnPurchaseOpt2).setOnClickListener(this);
				optVisible++;
			}
		}
		if(BillingManager.isModuleEnabled(app.getProducts(),Module.VIBDETECT)) {
			view.findViewById(R.id.lblOptVibrateDesc).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.lblOptVibratePrice)).setText("Purchased");
			view.findViewById(R.id.btnPurchaseOpt3).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.lblOptVibratePrice)).setText("Only "+ Module.VIBDETECT.price);
			view.findViewById(R.id.btnPurchaseOpt3).setOnClickListener(this);
			optVisible++;
		}
		if(BillingManager.isModuleEnabled(app.getProducts(),Module.GDRIVE)) {
			view.findViewById(R.id.lblOptGDriveDesc).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.lblOptGDrivePrice)).setText("Purchased");
			view.findViewById(R.id.btnPurchaseOpt4).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.lblOptGDrivePrice)).setText("Only "+ Module.GDRIVE.price);
			view.findViewById(R.id.btnPurchaseOpt4).setOnClickListener(this);
			optVisible++;
		}
		if(BillingManager.isModuleEnabled(app.getProducts(),Module.QAMODE)) {
			view.findViewById(R.id.lblOptQADesc).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.lblOptQAPrice)).setText("Purchased");
			view.findViewById(R.id.btnPurchaseOpt5).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.lblOptQAPrice)).setText("Only "+ Module.QAMODE.price);
			view.findViewById(R.id.btnPurchaseOpt5).setOnClickListener(this);
			optVisible++;
		}
		// With nothing left to buy, the explanation text is hidden; either way the status label is
		// cleared.
		if(optVisible == 0) {
			view.findViewById(R.id.lblOptExplain).setVisibility(View.GONE);
			this.statusLabel.setText("");
		} else {
			this.statusLabel.setText("");
			// The label is stored in the billing manager's statusView field only while something
			// can still be bought.
			app.billing.statusView = this.statusLabel;
		}
	}
	
	// Purchase request codes are the module ordinal plus 1000
	@Override
	public void onClick(View view) {
		// Any failure here, such as a null product list, is shown in the status label and kept in
		// lastError.
		try {
			// The parameter shadows the view field. The tapped button's id picks the action, and
			// because the ids differ, at most one branch runs.
			if(view.getId() == R.id.btnPurchaseOpt1) {
				// The product list is indexed by module ordinal, so it must be ordered like the
				// Module enum; a module at ordinal 2 is sent with request code 1002.
				if(!app.billing.purchaseModule(app.getProducts().get(Module.TRIGGERMODE.ordinal()),(Activity)this.context,Module.TRIGGERMODE.ordinal()+1000)) {
					this.statusLabel.setText("Error purchasing:"+Module.TRIGGERMODE.getProductId()+". Error="+app.billing.lastException.toString());
				} else {
					// A true result means the purchase flow was started; the rows are then rebuilt
					// from the current product list.
					this.statusLabel.setText("Purchasing item...");
					updateOptionalMods();
				}
			}
			if(view.getId() == R.id.btnPurchaseOpt2) {
				if(!app.billing.purchaseModule(app.getProducts().get(Module.MEDIAADD.ordinal()),(Activity)this.context,Module.MEDIAADD.ordinal()+1000)) {
					this.statusLabel.setText("Error purchasing:"+Module.MEDIAADD.getProductId()+". Error="+app.billing.lastException.toString());
				} else {
					this.statusLabel.setText("Purchasing item...");
					updateOptionalMods();
				}
			}
			if(view.getId() == R.id.btnPurchaseOpt3) {
				if(!app.billing.purchaseModule(app.getProducts().get(Module.VIBDETECT.ordinal()),(Activity)this.context,Module.VIBDETECT.ordinal()+1000)) {
					this.statusLabel.setText("Error purchasing:"+Module.VIBDETECT.getProductId()+". Error="+app.billing.lastException.toString());
				} else {
					this.statusLabel.setText("Purchasing item...");
					updateOptionalMods();
				}
			}
			if(view.getId() == R.id.btnPurchaseOpt4) {
				if(!app.billing.purchaseModule(app.getProducts().get(Module.GDRIVE.ordinal()),(Activity)this.context,Module.GDRIVE.ordinal()+1000)) {
					this.statusLabel.setText("Error purchasing:"+Module.GDRIVE.getProductId()+". Error="+app.billing.lastException.toString());
				} else {
					this.statusLabel.setText("Purchasing item...");
					updateOptionalMods();
				}
			}
			if(view.getId() == R.id.btnPurchaseOpt5) {
				if(!app.billing.purchaseModule(app.getProducts().get(Module.QAMODE.ordinal()),(Activity)this.context,Module.QAMODE.ordinal()+1000)) {
					this.statusLabel.setText("Error purchasing:"+Module.QAMODE.getProductId()+". Error="+app.billing.lastException.toString());
				} else {
					this.statusLabel.setText("Purchasing item...");
					updateOptionalMods();
				}
			}
			if(view.getId() == R.id.btnOptInfo1) {
				// Each info button opens a web page about its module through a view intent.
				Uri uri = Uri.parse("http://www.vendor.example/esp_opt_trigger.aspx"); 
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			if(view.getId() == R.id.btnOptInfo2) {
				Uri uri = Uri.parse("http://www.vendor.example/esp_opt_media.aspx"); 
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			if(view.getId() == R.id.btnOptInfo3) {
				Uri uri = Uri.parse("http://www.vendor.example/esp_opt_vibrate.aspx"); 
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			if(view.getId() == R.id.btnOptInfo4) {
				Uri uri = Uri.parse("http://www.vendor.example/esp_opt_gdrive.aspx"); 
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			if(view.getId() == R.id.btnOptInfo5) {
				Uri uri = Uri.parse("http://www.vendor.example/esp_opt_qa.aspx"); 
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} catch(Exception ex) {
			this.statusLabel.setText("ERROR! "+ex.toString());
			lastError = ex;
		}
	}
}
