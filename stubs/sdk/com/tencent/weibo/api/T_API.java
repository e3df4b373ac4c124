/* Stand-in for the Tencent weibo SDK's T_API: no network; it refuses to post unless the OAuth is authorised, and keeps what it posted. */
package com.tencent.weibo.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tencent.weibo.oauth.OAuth;

public class T_API {
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	public T_API() {
	}

	public String add(OAuth oauth, String format, String content, String clientip) throws Exception {
		if (oauth == null || !oauth.isAuthorized()) {
			throw new Exception("not authorised: no access token");
		}
		posted.add(content);
		// Fixed reply; the Tencent SDK returns the server's own response.
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}
}
