/*
 * When a CSV row is clicked, records it as selectedGroup, enables the Drive button and clears any
 * recording selection, so later actions apply to the whole group.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickHandler implements ExpandableListView.OnGroupClickListener {
	final FileBrowserDialog dialog;
	GroupClickHandler(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		v.setSelected(true);
		dialog.setButtonsEnabled(false);
		dialog.selectedGroup = groupPosition;
		dialog.gDriveButton.setImageResource(R.drawable.google_drive);
		dialog.gDriveButton.setEnabled(true);

		return false;
	}
}
