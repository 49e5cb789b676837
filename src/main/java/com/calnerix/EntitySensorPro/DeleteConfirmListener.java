/*
 * Carries out a confirmed delete from the file browser and then cleans up in stages. It deletes
 * one recording or a whole group, removes the CSV once it has no recordings left, and removes the
 * session's notes file and directory once no CSV files remain. Each stage reloads the file list
 * before the next count is read.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;

import java.io.File;
import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FileBrowserDialog dialog;
	DeleteConfirmListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			try {
				// With a recording selected, only that file goes; otherwise every child of
				// selectedGroup is deleted, and failures are ignored.
				if (this.dialog.selectedFile != null) {
					File toDelete = new File(this.dialog.sessionDir + this.dialog.selectedFile.get("NAME"));
					toDelete.delete();
				}else {
					int len = this.dialog.fileAdapter.getChildrenCount(this.dialog.selectedGroup);
					for (int i=0; i < len; i++) {
						Map<String,String> child = this.dialog.fileAdapter.getChildItem(this.dialog.selectedGroup, i);
						if (child != null) { 
							File toDelete = new File(this.dialog.sessionDir + child.get("NAME"));
							toDelete.delete();
						} 
					}
				}
			}catch (Exception e) {

			}
			this.dialog.reloadFiles();
			// The count comes from the reloaded adapter, so the CSV is removed only when no
			// non-empty recording for it remains.
			if (this.dialog.fileAdapter.getChildrenCount(this.dialog.selectedGroup) == 0) {
				Map<String,String> group = this.dialog.fileAdapter.getGroupItem(this.dialog.selectedGroup);
				if (group != null) {
					File toDelete = new File(this.dialog.sessionDir + group.get("NAME"));
					toDelete.delete();
				}
				this.dialog.reloadFiles();
			}
			if (this.dialog.fileAdapter.getGroupCount() == 0) { 
				File toDelete = new File(this.dialog.sessionStore.getNotesPath());
				toDelete.delete();
				toDelete = new File(this.dialog.sessionDir);
				toDelete.delete();
				this.dialog.sessionStore.setSession("");
				this.dialog.refreshSessionSpinner("");
			}

			break;

		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			break;
		}
	}
}
