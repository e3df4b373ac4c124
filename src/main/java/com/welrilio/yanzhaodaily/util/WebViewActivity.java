/*
 * Started for a result with the request token in its extra. The page address is built by appending
 * that token to URL_QQ_AUTHORIZE, and VerifierWebViewClient catches the verifier from the
 * redirect.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.welrilio.yanzhaodaily.R;

/**
 * Shows Tencent's authorisation page for the request token in the "accessToken" extra. The first
 * URL carrying an oauth_verifier ends the activity with result code 1 and the value in the
 * "verifier" extra.
 */
public class WebViewActivity extends Activity {
	private static final String URL_QQ_AUTHORIZE = "http://weibo-qq.example/oauth/authorize?oauth_token=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		// A missing extra is appended as the text "null" by the string concatenation below.
		String token = getIntent().getStringExtra("accessToken");
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new VerifierWebViewClient() {
			@Override
			void onVerifier(String verifier) {
				Intent data = new Intent();
				data.putExtra("verifier", verifier);
				// The result code is 1, not RESULT_OK (-1), so the caller must compare against 1.
				// Leaving with the back key gives RESULT_CANCELED and no verifier.
				setResult(1, data);
				finish();
			}
		});
		web.loadUrl(URL_QQ_AUTHORIZE + token);
	}
}
