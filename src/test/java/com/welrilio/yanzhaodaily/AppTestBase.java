/*
 * Gives every Robolectric test class one news server, and before each test points WebService at it
 * and resets the static state the screens share. The Sina SDK objects are swapped for versions
 * that throw when called on the main looper, so a test fails if such a call leaves WebService's
 * own thread. Helpers drive the main looper until a condition holds, start the first screen, reach
 * the server directly, and open and fill the login dialog.
 */
package com.welrilio.yanzhaodaily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.tencent.weibo.oauth.OAuth;

import newsserver.NewsServer;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stand-in news server and points WebService at it, as the start does. */
public abstract class AppTestBase {
	static NewsServer server;

	@BeforeClass
	public static void startServer() {
		server = NewsServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app's static state outlives a test in Robolectric's sandbox: start each test as a fresh process would. */
	@Before
	public void freshProcess() {
		// Set before each test because a test may point it elsewhere, and WebService reads it on
		// every request.
		System.setProperty("yanzhao.server", server.baseUrl());
		WebService.userLogin = false;
		WebService.account = null;
		WebService.loginStatus = new WebStatus();
		YanZhaoChannel.webStatus = new WebStatus();
		ChannelList.history.clear();
		WebService.sinaLogin = false;
		WebService.qqLogin = false;
		// The SDK's calls go over the network, which Android refuses on the main thread.
		WebService.sina_weibo = new Weibo() {
			@Override
			public void updateStatus(String status) throws WeiboException {
				offMainThread();
				super.updateStatus(status);
			}
		};
		// Replaces the token fetched when WebService was loaded with fixed values, so every test
		// trades the same known request token.
		WebService.sina_requestToken = new RequestToken("request-test", "request-secret-test") {
			@Override
			public AccessToken getAccessToken(String pin) throws WeiboException {
				offMainThread();
				return super.getAccessToken(pin);
			}
		};
		// A fresh OAuth, so no verifier or token from an earlier test carries over.
		WebService.qq_oauth = new OAuth();
	}

	static void offMainThread() {
		if (Looper.getMainLooper().isCurrentThread()) {
			// Thrown on the main looper, this fails the test the way a device refuses the call.
			throw new NetworkOnMainThreadException();
		}
	}

	/** Runs the main looper until cond holds, for at most twenty seconds. */
	static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the replies WebService has posted to the main looper from its own
			// thread, which is what cond usually waits for.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// A short pause lets the background threads make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	/** Starts the first screen and waits for the channel rows and the headlines. */
	static YanZhaoChannel startMain() {
		YanZhaoChannel a = Robolectric.buildActivity(YanZhaoChannel.class).setup().get();
		// Waits until the server is marked enabled, cnnMgr holds more than one row and the
		// progress dialog is gone.
		if (!waitFor(() -> a.server_enabled && a.cnnMgr.size() > 1 && !a.progress.isShowing())) {
			throw new AssertionError("the main screen did not load");
		}
		return a;
	}

	/** Asks the stand-in server directly, as another phone would. */
	static String http(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			// Reads the whole reply as UTF-8; try-with-resources closes the stream.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void registerOnServer(String account, String nick, String pass) throws Exception {
		// Sends the same request the register dialog sends, so the account exists before the app
		// logs in; the reply is ignored.
		http("register?user=" + URLEncoder.encode(account, "UTF-8") + "&nick=" + URLEncoder.encode(nick, "UTF-8")
				+ "&pass=" + URLEncoder.encode(pass, "UTF-8"));
	}

	static SharedPreferences prefs() {
		// The same preference file that ChannelListTest reads SETTING_AUTOLOGIN from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
	}

	/** Taps the screen's login tab and returns the login dialog it opens. */
	static Dialog openLogin(Activity a) {
		a.findViewById(R.id.login_layout).performClick();
		// Runs the work the click posted, so the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the login or register dialog's fields; null leaves a field as it is. */
	static void fill(Dialog d, String account, String pass, String nick) {
		if (account != null) {
			((EditText) d.findViewById(R.id.AccountEditText)).setText(account);
		}
		if (pass != null) {
			((EditText) d.findViewById(R.id.PasswordEidtText)).setText(pass);
		}
		if (nick != null) {
			((EditText) d.findViewById(R.id.NikenameEidtText)).setText(nick);
		}
	}
}
