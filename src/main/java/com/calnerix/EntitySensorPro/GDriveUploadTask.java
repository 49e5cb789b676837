/*
 * Runs on its own thread and uploads every group whose CHECK entry is "true", together with all
 * its recordings, through the dialog's Drive client.
 */
package com.calnerix.EntitySensorPro;

import java.util.Map;

final class GDriveUploadTask implements Runnable {
	final FileBrowserDialog dialog;
	GDriveUploadTask(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try {

			int groupCount = dialog.fileAdapter.getGroupCount();
			for (int i=0; i < groupCount; i++) {
				String csvCheck = dialog.fileAdapter.getGroupItem(i).get("CHECK");
				if (csvCheck != null && Boolean.parseBoolean(csvCheck)) {
					dialog.uploadFile(dialog.sessionDir + dialog.fileAdapter.getGroupItem(i).get("NAME"));
					int len = dialog.fileAdapter.getChildrenCount(i);
					for (int j=0; j < len; j++) {
						Map<String,String> child = dialog.fileAdapter.getChildItem(i, j);
						if (child != null) { 									
							dialog.uploadFile(dialog.sessionDir + child.get("NAME"));

						} 
					}
					// uploadFile only queues files, so uploadNext is called once per checked
					// group, after that group's files are queued.
					dialog.gDriveClient.uploadNext();
				}

			}
		}catch (Exception e) {
		}
	}
}
