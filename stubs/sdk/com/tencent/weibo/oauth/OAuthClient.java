/* Stand-in for the Tencent weibo SDK's OAuthClient: no network, no real OAuth; hands out fresh request tokens and exchanges one for an access token only given a non-empty verifier. */
package com.tencent.weibo.oauth;

import java.util.UUID;

public class OAuthClient {

	public OAuth requestToken(OAuth oauth) throws Exception {
		if (oauth == null) {
			throw new Exception("no OAuth given");
		}
		String id = UUID.randomUUID().toString();
		oauth.setOauth_token("request-" + id);
		oauth.setOauth_token_secret("request-secret-" + id);
		oauth.setOauth_verifier(null);
		oauth.authorized = false;
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		if (oauth == null) {
			throw new Exception("no OAuth given");
		}
		String verifier = oauth.getOauth_verifier();
		if (verifier == null || verifier.trim().length() == 0) {
			throw new Exception("no verifier: cannot get an access token");
		}
		String v = verifier.trim();
		oauth.setOauth_token("access-" + oauth.getOauth_token() + "-" + v);
		oauth.setOauth_token_secret("access-" + oauth.getOauth_token_secret() + "-" + v);
		oauth.authorized = true;
		return oauth;
	}
}
