/*
 * Handles OK in the session dialog. An invalid trimmed name cancels the dialog without saving. A
 * valid one becomes the current session, its notes are written, and the spinner and file list are
 * refreshed.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class SessionSaveListener implements DialogInterface.OnClickListener {
	final FileBrowserDialog fileDialog;
	final View sessionDialogView;
	SessionSaveListener(FileBrowserDialog fileDialog, View sessionDialogView) {
		this.fileDialog = fileDialog;
		this.sessionDialogView = sessionDialogView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		EditText et = (EditText)this.sessionDialogView.findViewById(R.id.txtSessDlgName);
		String sn = et.getText().toString().trim();

		if(!sn.matches("[^\\/?*:;{}()&%$#@!\\[\\]/,<>\\\\\\\"]+")) {
			fileDialog.refreshSessionSpinner("");
			// dialogOpen is cleared on both paths so the dialog can be opened again.
			fileDialog.dialogOpen = false;
			dialog.cancel();
			return;
		}

		fileDialog.sessionStore.setSession(sn);
		fileDialog.sessionStore.createFileNames();
		et = (EditText)this.sessionDialogView.findViewById(R.id.txtSessDlgNotes);
		// The notes file is overwritten with the dialog's notes text.
		FileBrowserDialog.writeNotes(fileDialog.sessionStore.getNotesPath(), et.getText());
		fileDialog.refreshSessionSpinner(sn);
		fileDialog.reloadFiles();
		fileDialog.dialogOpen=false;
	}
}
