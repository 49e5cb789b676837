/*
 * Enumerates the app's modules; each constant carries a mutable enabled flag and price shared
 * app-wide, and lists built in values() order are indexed by ordinal. getProductId maps paid
 * modules to billing SKUs and returns null for the others.
 */
package com.calnerix.EntitySensorPro;

public enum Module
{
	FIRST, TRIGGERMODE, NEXT, MEDIAADD, VIBDETECT, GDRIVE, QAMODE, LASTONE;
	
	public boolean enabled;
	/**
	 * "ERR" marks a price not yet fetched and makes loadModules start a fetch.
	 */
	public String price = "ERR";

	public final String getProductId()
	{
		String id = null;
	    switch (this)
	    {
	      case FIRST: 
	    		break;
	      case MEDIAADD: 
	  		id = "com.calnerix.entitysensorpro.module_media";
	  		break;
	      case VIBDETECT: 
	  		id = "com.calnerix.entitysensorpro.module_vibrate";
	  		break;
	      case QAMODE: 
	  		id = "com.calnerix.entitysensorpro.module_qamode";
	  		break;
	      case TRIGGERMODE: 
	  		id = "com.calnerix.entitysensorpro.module_trigger";
	  		break;
	      case GDRIVE: 
	  		id = "com.calnerix.entitysensorpro.module_gdrive";
	  		break;
	      case NEXT: 
	    	  break;
	      case LASTONE: 
	    	  break;
	    }
	    return id;
	}
}
