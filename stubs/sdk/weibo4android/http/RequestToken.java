/* Stand-in for the Sina weibo SDK's RequestToken: no network, no real OAuth; a non-empty PIN yields an access token derived from this token, no PIN is refused with 401. */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Placeholder host here; the Sina SDK builds this from its own authorise endpoint.
	 */
	public String getAuthorizationURL() {
		return "http://weibo.example/oauth/authorize?oauth_token=" + token;
	}

	public AccessToken getAccessToken(String pin) throws WeiboException {
		if (pin == null || pin.trim().length() == 0) {
			throw new WeiboException("no PIN given for request token " + token, 401);
		}
		String p = pin.trim();
		return new AccessToken("access-" + token + "-" + p, "access-" + tokenSecret + "-" + p);
	}
}
