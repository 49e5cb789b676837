/*
 * Sends navigation drawer selections to the matching EntitySensorPro actions (help, settings,
 * files, about), or opens a fixed web page in a browser through an ACTION_VIEW intent.
 */
package com.calnerix.EntitySensorPro;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
	final EntitySensorPro activity;
	NavigationItemListener(EntitySensorPro activity) {this.activity = activity;}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        case R.id.nav_help:
	        	activity.showHelp();
	        	break;
	        case R.id.nav_settings:
	        	activity.openSettings();
	        	break;
	        case R.id.nav_files:
	        	activity.openFileDialog();
	        	break;
	        case R.id.nav_about:
	    		activity.showAbout();
	    		break;
	        case R.id.nav_facebook:
	        	Uri uri = Uri.parse("http://www.facebook.com/groups/EntitySensor/");
	        	activity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
	          break;
	        default: break;
	    }
	    // clear the checked state
	    item.setChecked(false);
	    // For any id, including an unknown one, the item is unchecked, the drawer is closed and
	    // true is returned, so the selection never stays highlighted.
	    activity.drawerLayout.closeDrawers();
	    return true;
	}
}
