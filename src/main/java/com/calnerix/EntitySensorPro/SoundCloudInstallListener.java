/*
 * Positive-button listener for a prompt built by the file browser dialog. It starts a view intent
 * for a market: URI through the dialog's context, so the device's store app opens that package's
 * page.
 */
package com.calnerix.EntitySensorPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes of the "SoundCloud not found" prompt: opens the store page of the SoundCloud app.
 */
final class SoundCloudInstallListener implements DialogInterface.OnClickListener {
	final FileBrowserDialog dialog;

	SoundCloudInstallListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface d, int id) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soundcloud.android"));
		dialog.context.startActivity(market);
	}
}
