package com.welrilio.yanzhaodaily.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilio.yanzhaodaily.R;

/**
 * Shows Tencent's authorisation page for the request token in the "accessToken" extra. The first
 * URL carrying an oauth_verifier ends the activity with result code 1 and the value in the
 * "verifier" extra.
 */
public class WebViewActivity extends Activity {
	private static final String URL_QQ_AUTHORIZE = "http://weibo-qq.example/oauth/authorize?oauth_token=";

	private boolean verifierHandled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		String token = getIntent().getStringExtra("accessToken");
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkVerifier(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				checkVerifier(view, url);
			}
		});
		web.loadUrl(URL_QQ_AUTHORIZE + token);
	}

	/**
	 * Returns true when the URL carried the verifier, so the WebView need not load it.
	 */
	private boolean checkVerifier(WebView view, String url) {
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier == null) {
			return false;
		}
		if (!verifierHandled) {
			verifierHandled = true;
			view.stopLoading();
			Intent data = new Intent();
			data.putExtra("verifier", verifier);
			setResult(1, data);
			finish();
		}
		return true;
	}
}
