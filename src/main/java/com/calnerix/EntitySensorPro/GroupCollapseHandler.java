/*
 * When a group collapses, clears the recording selection and disables play and SoundCloud, since
 * the group's child rows are now hidden.
 */
package com.calnerix.EntitySensorPro;

import android.widget.ExpandableListView;

final class GroupCollapseHandler implements ExpandableListView.OnGroupCollapseListener {
	
	final FileBrowserDialog dialog;
	
	GroupCollapseHandler(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onGroupCollapse(int groupPosition) {
		dialog.setButtonsEnabled(false);
	}
}
