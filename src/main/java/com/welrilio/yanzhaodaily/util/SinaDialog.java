/*
 * Builds its WebView client from VerifierWebViewClient, so the verifier check runs on both link
 * loads and page starts. The SinaDialogListener callbacks are layered over it, and the URL given
 * by the caller is loaded once the dialog is created.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;

/**
 * Sina authorisation page in a dialog with no title bar. Page events go to the listener; the first
 * page whose URL carries an oauth_verifier hands that PIN to refreshActivity once and
 * closes the dialog.
 */
public class SinaDialog extends Dialog implements Util{
	Context context;
	private String mUrl;
	private SinaDialogListener mListener;

	public SinaDialog(Context context, String url, SinaDialogListener listener) {
		super(context);
        this.context = context;
        mUrl = url;
        mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Must come before setContentView, since Android refuses window features once content is
		 // set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sinaweb);
        
        WebView web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new VerifierWebViewClient() {
			@Override
			void onVerifier(String pin) {
				// refreshActivity gets the PIN first, then the dialog closes; the base class lets
				// this run at most once per dialog.
				mListener.refreshActivity(pin);
				SinaDialog.this.dismiss();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The listener hears of the start before super checks the URL, so on the verifier
				// page onPageBegin and onPageStart arrive before refreshActivity.
				mListener.onPageBegin(url);
				mListener.onPageStart(url);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mListener.onPageFinished(url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mListener.onReceivedError(errorCode, description, failingUrl);
			}
		});
        web.loadUrl(mUrl);
	}
	
}
