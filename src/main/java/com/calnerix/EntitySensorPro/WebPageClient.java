/*
 * Keeps every link inside the same WebView: each URL is loaded there, and returning true marks the
 * navigation as handled.
 */
package com.calnerix.EntitySensorPro;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {
	final WebPage page;

	WebPageClient(WebPage webPage) {
		page = webPage;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		view.loadUrl(url);
		return true;
	}
}
