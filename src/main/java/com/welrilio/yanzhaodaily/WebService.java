/*
 * Runs every server request on one HandlerThread looper. Screens post MSG_* messages to myHandler,
 * and WebHandler.handle calls the server through fetch or status. It stores results in the public
 * static fields and posts a reply to mainHandler, settingHandler or newsUi. getWebService must be
 * called before any request, because it starts the thread and sets mainHandler and the phone
 * details sent at login. News lists and pictures are fetched on separate plain threads instead,
 * which report to the handler they are given. All state is static, so every screen shares one
 * login and one set of lists.
 */
package com.welrilio.yanzhaodaily;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.oauth.OAuth;
import com.tencent.weibo.oauth.OAuthClient;
import com.welrilio.yanzhaodaily.util.weibo_data;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * The app's link to the paper's server: requests arrive on its own looper thread (myHandler) and
 * the replies go to the screens' handlers. The server address is the system property
 * "yanzhao.server", defaulting to URL_3G_YZDSB.
 */
public class WebService implements Util {
	private static final String TAG = "WebService";
	private static WebService instance;
	private static HandlerThread thread;
	private static Handler mainHandler;
	private static Handler newsUi;
	/**
	 * Name of the logged-in user, set only after a successful login and cleared by Logout. City
	 * and channel requests send it, or an empty value when it is null.
	 */
	static String account;
	static boolean sinaLogin = false;
	static boolean qqLogin = false;

	public static Handler myHandler;
	public static Handler settingHandler;
	public static List<Channel> cnnChannels = new ArrayList<Channel>();
	public static List<ChannelNews> cnnNewlist = new ArrayList<ChannelNews>();
	/**
	 * Holds the last login reply; Logout resets its status and user rather than replacing it.
	 */
	public static WebStatus loginStatus = new WebStatus();
	public static boolean userLogin = false;
	public static String clientip = "127.0.0.1";
	public static Weibo sina_weibo = new Weibo();
	/**
	 * Asks Sina for a request token once, when the class is first loaded; the Sina branch of
	 * handle later trades it, with the PIN, for an access token.
	 */
	public static RequestToken sina_requestToken = sina_weibo.getOAuthRequestToken();
	public static OAuth qq_oauth = new OAuth();
	public static OAuthClient qq_oAuthClient = new OAuthClient();

	int carriers;
	int internet;
	String phone;
	String imsi;

	public static synchronized WebService getWebService(Handler ui, int carriers, int internet, String phone, String imsi) {
		// A new instance, thread and handler are made on first use or once the old looper thread
		// has died, so myHandler points at a live looper after this call.
		if (instance == null || !thread.isAlive()) {
			instance = new WebService();
			thread = new HandlerThread(TAG);
			thread.start();
			myHandler = instance.new WebHandler(thread.getLooper());
		}
		// These and mainHandler are overwritten on every call, so replies go to the screen that
		// called last.
		instance.carriers = carriers;
		instance.internet = internet;
		instance.phone = phone;
		instance.imsi = imsi;
		mainHandler = ui;
		return instance;
	}

	public static WebService getWebService() {
		return instance;
	}

	public static Handler getHandler() {
		return myHandler;
	}

	public static void setNewsUi(Handler h) {
		newsUi = h;
	}

	public static boolean isLogin() {
		return userLogin;
	}

	/**
	 * Needs getWebService(...) to have run first, since it notifies mainHandler.
	 */
	public static void Logout() {
		userLogin = false;
		account = null;
		loginStatus.status = false;
		loginStatus.user = DEFAULT_USER_NAME;
		mainHandler.sendEmptyMessage(MSG_USER_LOGOUT);
	}

	public static boolean getSinaLogin() {
		return sinaLogin;
	}

	public static void setSinaLogin() {
		sinaLogin = true;
	}

	public static boolean getQQLogin() {
		return qqLogin;
	}

	/**
	 * Null becomes an empty parameter; for example "a b&c" is sent as "a+b%26c".
	 */
	static String urlEncode(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** Fetches path from the server and returns the attributes of each element named tag. */
	static List<Map<String, String>> fetch(String path, String tag) throws Exception {
		// The base URL is read from the yanzhao.server property on every call, so a change takes
		// effect on the next request. The path is appended as is, so callers encode their own
		// parameters.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yanzhao.server", URL_3G_YZDSB) + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		InputStream in = c.getInputStream();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			// Walks the whole document: every start tag with the given name becomes one map of its
			// attributes, however deeply it is nested. A reply with no such tag yields an empty
			// list.
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && tag.equals(p.getName())) {
					Map<String, String> row = new HashMap<String, String>();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						row.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
					rows.add(row);
				}
			}
		} finally {
			// The stream is closed and the connection dropped even when parsing fails.
			in.close();
			c.disconnect();
		}
		return rows;
	}

	static WebStatus status(String path) {
		WebStatus ws = new WebStatus();
		try {
			// An empty reply makes get(0) throw, which lands in the catch below like a network
			// error, so callers always get a WebStatus back.
			Map<String, String> r = fetch(path, "result").get(0);
			ws.setstatus(r.get("status"));
			ws.setmsg(r.get("msg"));
			// The user is only overwritten when the reply carries one, so WebStatus keeps its own
			// default otherwise; the other fields are set even when null.
			if (r.containsKey("user")) {
				ws.setUser(r.get("user"));
			}
			ws.setCity(r.get("city"));
			ws.setWeather(r.get("weather"));
			ws.setChannels(r.get("channels"));
		} catch (Exception e) {
			Log.e(TAG, path, e);
			ws.failed();
		}
		return ws;
	}

	static ChannelNews news(Map<String, String> r) {
		ChannelNews cn = new ChannelNews();
		cn.setTitle(r.get("title"));
		cn.setDate(r.get("date"));
		cn.setUrl(r.get("url"));
		cn.setPicurl(r.get("picurl"));
		cn.setSummary(r.get("summary"));
		return cn;
	}

	/** Saves the news picture under PATH_FOR_IMAGES by its file name. */
	static void savePicture(ChannelNews cn) throws Exception {
		File dir = new File(PATH_FOR_IMAGES);
		dir.mkdirs();
		HttpURLConnection c = (HttpURLConnection) new URL(cn.picurl).openConnection();
		InputStream in = c.getInputStream();
		// The file is named after the text following the last slash, so ".../img/31-1.png" is
		// saved as 31-1.png, replacing any file of that name.
		OutputStream out = new FileOutputStream(new File(dir, cn.picurl.substring(cn.picurl.lastIndexOf("/") + 1)));
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			c.disconnect();
		}
	}

	/**
	 * Blocks on the network, so it runs on newlistDownloadThread. cnnNewlist is replaced only on
	 * success, so a failed page keeps the previous list.
	 */
	public static void getnewslist(int id, int page, int size, int n, Handler handler) {
		try {
			List<ChannelNews> list = new ArrayList<ChannelNews>();
			for (Map<String, String> r : fetch("newslist?id=" + id + "&page=" + page + "&size=" + size, "news")) {
				list.add(news(r));
			}
			cnnNewlist = list;
			handler.sendEmptyMessage(MSG_USER_NEWSLIST_SUCCESS);
		} catch (Exception e) {
			Log.e(TAG, "getnewslist", e);
			handler.sendEmptyMessage(MSG_USER_NEWSLIST_FAILED);
		}
	}

	public static class newlistDownloadThread extends Thread {
		int id, page, size, n;
		Handler handler;

		public newlistDownloadThread(int id, int page, int size, int n, Handler handler) {
			this.id = id;
			this.page = page;
			this.size = size;
			this.n = n;
			this.handler = handler;
		}

		@Override
		public void run() {
			getnewslist(id, page, size, n, handler);
		}
	}

	public static class newsPictureDownloadThread extends Thread {
		List<ChannelNews> list;
		Handler handler;

		public newsPictureDownloadThread(List<ChannelNews> list, Handler handler) {
			// Copies the list so later changes by the caller cannot shift the indexes reported
			// back.
			this.list = new ArrayList<ChannelNews>(list);
			this.handler = handler;
		}

		@Override
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				try {
					savePicture(list.get(i));
					// arg1 carries the index of the picture just saved. A failed picture is only
					// logged and gets no message, and the loop goes on with the next one.
					handler.sendMessage(handler.obtainMessage(MSG_USER_NEWSLIST_UPDATE_PIC, i, 0));
				} catch (Exception e) {
					Log.e(TAG, "picture " + list.get(i).picurl, e);
				}
			}
		}
	}

	class WebHandler extends Handler {
		WebHandler(Looper looper) {
			super(looper);
		}

		void reply(Handler h, int what, Object obj) {
			h.sendMessage(h.obtainMessage(what, obj));
		}

		@Override
		public void handleMessage(Message msg) {
			// Catches every Exception so one failed request cannot end the looper thread; requests
			// that fail this way get no reply.
			try {
				handle(msg);
			} catch (Exception e) {
				Log.e(TAG, "request " + msg.what, e);
			}
		}

		void handle(Message msg) throws Exception {
			switch (msg.what) {
			case MSG_USER_LOGIN: {
				WebLoginInfo wli = (WebLoginInfo) msg.obj;
				// phone, imsi, carriers and internet are the values from the latest getWebService
				// call.
				WebStatus ws = status("login?user=" + urlEncode(wli.user) + "&pass=" + urlEncode(wli.pass) + "&phone=" + urlEncode(phone)
						+ "&imsi=" + urlEncode(imsi) + "&carrier=" + carriers + "&internet=" + internet);
				loginStatus = ws;
				userLogin = ws.status;
				// account is kept only on success, so later city and channel requests send the
				// confirmed name.
				account = ws.status ? wli.user : null;
				reply(mainHandler, ws.status ? MSG_USER_LOGIN_SUCCESS : MSG_USER_LOGIN_FAILED, ws);
				break;
			}
			case MSG_USER_REG: {
				WebLoginInfo wli = (WebLoginInfo) msg.obj;
				// The email goes to the server as user, and the entered user name goes as nick.
				WebStatus ws = status("register?user=" + urlEncode(wli.email) + "&nick=" + urlEncode(wli.user) + "&pass=" + urlEncode(wli.pass));
				reply(mainHandler, ws.status ? MSG_USER_REG_SUCCESS : MSG_USER_REG_FAILED, ws);
				break;
			}
			case MSG_USER_CHANNELS:
				try {
					List<Map<String, String>> rows = fetch("channels", "channel");
					List<Channel> list = new ArrayList<Channel>();
					// The result follows the order of cnnList_new and keeps only channels the
					// server lists with a matching id. A matching row whose total is missing or
					// not a number fails the whole request.
					for (Channel c : cnnList_new) {
						for (Map<String, String> r : rows) {
							if (String.valueOf(c.id).equals(r.get("id"))) {
								Channel ch = new Channel();
								ch.setId(c.id);
								ch.setTitle(r.get("title"));
								ch.setUrl(r.get("url"));
								ch.setTotal(Integer.parseInt(r.get("total")));
								ch.setDate(r.get("date"));
								ch.setHeadline(r.get("headline"));
								ch.setDigest(r.get("digest"));
								list.add(ch);
							}
						}
					}
					cnnChannels = list;
					reply(mainHandler, MSG_USER_CHANNELS_SUCCESS, list);
				} catch (Exception e) {
					Log.e(TAG, "channels", e);
					reply(mainHandler, MSG_USER_CHANNELS_FAILED, null);
				}
				break;
			case MSG_USER_HEADLINE_ADD:
				for (Map<String, String> r : fetch("headlines", "news")) {
					ChannelNews cn = news(r);
					// Each picture is saved before its item is sent, so the screen can load it
					// from disk. A failure on any item leaves through handleMessage's catch, and
					// MSG_USER_HEADLINE_DONE is then not sent.
					savePicture(cn);
					reply(mainHandler, MSG_USER_HEADLINE_SUCCESS, cn);
				}
				reply(mainHandler, MSG_USER_HEADLINE_DONE, null);
				break;
			case MSG_USER_CHANGE_CITY: {
				WebStatus ws = status("city?user=" + urlEncode(account) + "&city=" + urlEncode((String) msg.obj));
				reply(mainHandler, ws.status ? MSG_USER_CITY_SUCCESS : MSG_USER_CITY_FAILED, ws);
				break;
			}
			case MSG_USER_CHANGE_CHANNEL:
				// The server's answer is not passed on to any screen.
				status("book?user=" + urlEncode(account) + "&channels=" + urlEncode((String) msg.obj));
				break;
			case MSG_GET_LATEST:
				try {
					Map<String, String> r = fetch("version", "version").get(0);
					VersionInfo vi = new VersionInfo();
					vi.ver = r.get("ver");
					vi.url = r.get("url");
					// The version reply goes to settingHandler, which must be set before this
					// request is posted.
					reply(settingHandler, MSG_GET_LATEST_SUCCESS, vi);
				} catch (Exception e) {
					Log.e(TAG, "version", e);
					reply(settingHandler, MSG_GET_LATEST_FAILED, null);
				}
				break;
			case MSG_UPDATE_SINA_WEIBO: {
				weibo_data wd = (weibo_data) msg.obj;
				try {
					// The PIN from the authorisation page buys the access token, and the status is
					// posted only after that token is set. A failure other than WeiboException
					// gets no reply.
					AccessToken at = sina_requestToken.getAccessToken(wd.pin);
					sina_weibo.setToken(at.getToken(), at.getTokenSecret());
					setSinaLogin();
					sina_weibo.updateStatus(wd.msg);
					reply(newsUi, MSG_UPDATE_SINA_WEIBO_SUCCESS, null);
				} catch (WeiboException e) {
					Log.e(TAG, "sina", e);
					reply(newsUi, MSG_UPDATE_SINA_WEIBO_FAILED, null);
				}
				break;
			}
			case MSG_UPDATE_QQ_WEIBO: {
				weibo_data wd = (weibo_data) msg.obj;
				try {
					qq_oauth.setOauth_verifier(wd.pin);
					// accessToken returns the OAuth object that replaces qq_oauth, and clientip is
					// sent along with the post.
					qq_oauth = qq_oAuthClient.accessToken(qq_oauth);
					qqLogin = true;
					new T_API().add(qq_oauth, "json", wd.msg, clientip);
					reply(newsUi, MSG_UPDATE_QQ_WEIBO_SUCCESS, null);
				} catch (Exception e) {
					Log.e(TAG, "qq", e);
					reply(newsUi, MSG_UPDATE_QQ_WEIBO_FAILED, null);
				}
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	}
}
