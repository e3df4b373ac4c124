/* Stand-in for the Sina weibo SDK's Weibo client: no network; it refuses to post (401) until a token is set, and keeps what it posted. */
package weibo4android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	public RequestToken getOAuthRequestToken() {
		String id = UUID.randomUUID().toString();
		return new RequestToken("request-" + id, "request-secret-" + id);
	}

	public void setToken(AccessToken t) {
		if (t == null) {
			setToken(null, null);
		} else {
			setToken(t.getToken(), t.getTokenSecret());
		}
	}

	public synchronized void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Returns nothing here; the Sina SDK's updateStatus returns the posted Status.
	 */
	public void updateStatus(String status) throws WeiboException {
		synchronized (this) {
			if (token == null || token.length() == 0) {
				throw new WeiboException("not authorised: no access token set", 401);
			}
		}
		posted.add(status);
	}
}
