/*
 * When an audio row is clicked, marks the row selected, stores its map as the dialog's
 * selectedFile and turns on the play and SoundCloud buttons.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickHandler implements ExpandableListView.OnChildClickListener {
	final FileBrowserDialog dialog;
	ChildClickHandler(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		v.setSelected(true);
		dialog.selectedFile = dialog.fileAdapter.getChildItem(groupPosition, childPosition);
		dialog.setButtonsEnabled(true);
		return false;
	}
}
