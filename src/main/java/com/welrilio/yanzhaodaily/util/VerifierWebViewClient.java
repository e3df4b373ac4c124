/*
 * Both entry points funnel into checkVerifier, which reads the oauth_verifier query parameter. One
 * per-instance flag makes the value reach onVerifier a single time, whichever callback sees it
 * first.
 */
package com.welrilio.yanzhaodaily.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches an authorisation page for the first URL that carries an oauth_verifier: it stops the
 * load, hands the value to onVerifier once, and keeps the WebView from loading that URL.
 */
abstract class VerifierWebViewClient extends WebViewClient {
	private boolean verifierHandled = false;

	abstract void onVerifier(String verifier);

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView not to load the link.
		return checkVerifier(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Also checked here because a page opened through loadUrl does not pass through
		// shouldOverrideUrlLoading.
		checkVerifier(view, url);
	}

	/**
	 * Returns true when the URL carried the verifier, so the WebView need not load it.
	 */
	private boolean checkVerifier(WebView view, String url) {
		// For "...?oauth_token=t&oauth_verifier=123456" this yields "123456"; a URL without the
		// parameter gives null.
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier == null) {
			return false;
		}
		if (!verifierHandled) {
			verifierHandled = true;
			view.stopLoading();
			onVerifier(verifier);
		}
		// Still true after the first time, so a later verifier URL is blocked but not reported
		// again.
		return true;
	}
}
