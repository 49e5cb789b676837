/*
 * Marks the session name field with an error while its text is not a valid name, and clears the
 * error once it is valid.
 */
package com.calnerix.EntitySensorPro;

import android.text.Editable;
import android.text.TextWatcher;

final class FilenameWatcher implements TextWatcher {
	final FileBrowserDialog fileDialog;
	FilenameWatcher(FileBrowserDialog fileDialog) {
		this.fileDialog = fileDialog;
	}

	@Override
	public final void afterTextChanged(Editable s) {

		// A valid name has one or more characters and contains no path separators or listed
		// punctuation; empty text fails too.
		if(!s.toString().matches("[^\\/?*:;{}()&%$#@!\\[\\]/,<>\\\\\\\"]+")) {
			this.fileDialog.sessionNameInput.setError("Invalid Filename!");
		} else {
			this.fileDialog.sessionNameInput.setError(null);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Nothing to do here
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Nothing to do here
	}

}
