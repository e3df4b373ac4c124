/* Stand-in for the Sina weibo SDK's WeiboException: a failure carrying an HTTP-like status code (401 for refused authorisation). */
package weibo4android;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
