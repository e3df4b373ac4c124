/*
 * Exercises the NewsShow article screen and its sharing paths under Robolectric, plus ShareDialog
 * used from the main screen with WeiboShow. An article is opened by tapping the main screen's
 * headline caption, and the test then builds NewsShow with the intent that tap recorded. Helpers
 * find the right WebView in an activity or dialog, pick a row of the share list and press the
 * forward button. Weibo authorisation is simulated by handing the web view client a callback URL
 * with an oauth_verifier pin and then idling the main looper. Posts are checked through the static
 * posted lists on WebService.sina_weibo and T_API, so tests compare against a size taken before
 * they post.
 */
package com.welrilio.yanzhaodaily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.weibo.api.T_API;
import com.welrilio.yanzhaodaily.util.ShareDialog;
import com.welrilio.yanzhaodaily.util.SinaDialog;
import com.welrilio.yanzhaodaily.util.WebViewActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The article screen, sharing from it, and ShareDialog used alone with WeiboShow. */
@RunWith(RobolectricTestRunner.class)
public class NewsShowTest extends AppTestBase {
	/** Taps the headline caption once the timer has shown a headline, and builds the NewsShow it starts. */
	static NewsShow openHeadline(YanZhaoChannel a) {
		// Waits until the timer has tagged the caption with a headline id from 1 to 5.
		assertTrue(waitFor(() -> a.headInfo.getId() >= 1 && a.headInfo.getId() <= 5));
		a.headInfo.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(a.headInfo.getText().toString(), i.getStringExtra("NEWS_TITLE"));
		// Uses the very intent the tap started, so the extras match what the main screen sent.
		return Robolectric.buildActivity(NewsShow.class, i).setup().get();
	}

	/**
	 * NewsShow keeps its page in R.id.mainview, while dialogs and other activities such as
	 * WebViewActivity use R.id.web.
	 */
	static WebView web(Object screen) {
		return (WebView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(R.id.web)
				: ((Activity) screen).findViewById(screen instanceof NewsShow ? R.id.mainview : R.id.web));
	}

	/**
	 * A down and an up at the same point 50 ms apart, dispatched through the view's own touch
	 * handling as one tap.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** The share button, then the share list's row at pos; returns the dialog that opened last. */
	static AlertDialog share(NewsShow n, int pos) {
		n.findViewById(R.id.newsShare).performClick();
		// Rows as the tests use them: 0 Sina, 1 Tencent, 2 SMS, 3 favourites.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shareListView);
		lv.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps 转发 in the weibo dialog, optionally with other text. */
	static void forward(AlertDialog d, String text) {
		// Null keeps the prefilled share text.
		if (text != null) {
			((EditText) d.findViewById(R.id.weibo_content)).setText(text);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Mimics the authorisation page redirecting to its callback; an empty pin makes the post fail,
	 * as the Sina test shows.
	 */
	static void verify(Object screen, String pin) {
		WebView w = web(screen);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://weibo.example/callback?oauth_verifier=" + pin);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The share text is title, URL and the paper's name joined by spaces; the SMS body, the Sina
	 * prefill and the ShareDialog message all match it.
	 */
	static String text(NewsShow n) {
		return n.newsTitle + " " + n.newsUrl + " 燕赵都市报";
	}

	@Test
	public void articleLoadsWithSettingsAndUser_tapTogglesBars_refreshAndBack() throws Exception {
		// Font 22 and brightness 0.3 are stored before the screen starts; at 0.3 the URL gets
		// night=1, and after brightness is set to 1.0 the later URL has no night parameter.
		prefs().edit().putInt("SETTING_FONT", 22).putFloat("SETTING_LIGHT", 0.3f).commit();
		YanZhaoChannel a = startMain();
		NewsShow n = openHeadline(a);
		WebView w = web(n);
		// The loaded URL is the article URL plus night, phone and the user name; the guest appears
		// as 游客.
		assertEquals(n.newsUrl + "&night=1&phone=Android&username=游客", shadowOf(w).getLastLoadedUrl());
		assertEquals(22, w.getSettings().getDefaultFontSize());

		View zoom = n.findViewById(R.id.zoomcontrols), bar = n.findViewById(R.id.news_detail_button_bar);
		// The first tap shows the zoom controls and the button bar, and the second sets both to
		// INVISIBLE, not GONE.
		tap(w);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(w);
		assertEquals(View.INVISIBLE, zoom.getVisibility());
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// Loading about:blank first makes the refresh visible as a new last-loaded URL.
		w.loadUrl("about:blank");
		n.findViewById(R.id.refresh_layout).performClick();
		assertEquals(n.newsUrl + "&night=1&phone=Android&username=游客", shadowOf(w).getLastLoadedUrl());
		// A false return lets the WebView itself load links inside the article.
		assertFalse("a link in the article opens in the page", shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, server.baseUrl() + "article?id=31-2"));

		registerOnServer("reader7", "老读者", "pw7");
		prefs().edit().putFloat("SETTING_LIGHT", 1.0f).commit();
		// Only auto login is ticked, so SETTING_AUTOLOGIN becomes true and SETTING_AUTO_PASS
		// false.
		Dialog d = openLogin(n);
		fill(d, "reader7", "pw7", null);
		((CheckBox) d.findViewById(R.id.chkAuto)).setChecked(true);
		d.findViewById(R.id.btnLogin).performClick();
		assertTrue(prefs().getBoolean("SETTING_AUTOLOGIN", false));
		assertFalse(prefs().getBoolean("SETTING_AUTO_PASS", true));
		assertTrue(waitFor(() -> WebService.userLogin));
		n.findViewById(R.id.newsHome).performClick();
		assertTrue(n.isFinishing());
		// Destroying the screen must cancel its timer; a cancelled java.util.Timer throws
		// IllegalStateException on schedule, which is what the assertion detects.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(n);
		Timer timer = n.timer;
		assertThrows("the status bar timer stops with the screen", IllegalStateException.class,
				() -> timer.schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 1000));
		// The second article's URL carries the logged-in nickname and has no night=1, because
		// brightness is now 1.0.
		n = openHeadline(a);
		assertEquals(n.newsUrl + "&phone=Android&username=老读者", shadowOf(web(n)).getLastLoadedUrl());
	}

	@Test
	public void shareBySmsAndToFavourites_refusedAtFifty() {
		NewsShow n = openHeadline(startMain());
		// Row 2 starts an ACTION_SENDTO intent with an smsto URI and the share text as sms_body.
		share(n, 2);
		Intent sms = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals(text(n), sms.getStringExtra("sms_body"));

		// A favourite is saved under the index SETTING_TOTAL, then the total is raised: the first
		// save writes suffix 0 and a total of 1.
		share(n, 3);
		assertEquals("成功添加到收藏夹！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("SETTING_TOTAL", 0));
		assertEquals(n.newsUrl, prefs().getString("SETTING_FAV_URL0", null));
		assertEquals(n.newsTitle, prefs().getString("SETTING_FAV_TITLE0", null));

		// With the total forced to 50 the save is refused: the total stays 50 and no key with
		// suffix 50 is written.
		prefs().edit().putInt("SETTING_TOTAL", 50).commit();
		share(n, 3);
		assertEquals("您已经达到最大收藏数，请清理收藏夹后再操作!", ShadowToast.getTextOfLatestToast());
		assertEquals(50, prefs().getInt("SETTING_TOTAL", 0));
		assertFalse(prefs().contains("SETTING_FAV_URL50"));
	}

	/** Sina's login is static and has no reset: the failed, first and repeated posts share one test. */
	@Test
	public void sinaAuthorisesInSinaDialogThenPosts_emptyPinFails() {
		NewsShow n = openHeadline(startMain());
		TextView status = n.findViewById(R.id.weibostatus);
		// The size before posting is the baseline for every later check.
		List<String> posted = WebService.sina_weibo.posted;
		int before = posted.size();

		AlertDialog d = share(n, 0);
		assertEquals(text(n), ((EditText) d.findViewById(R.id.weibo_content)).getText().toString());
		forward(d, null);
		// The first forward needs authorisation and opens a SinaDialog; with an empty pin the
		// status shows failure and nothing is posted.
		verify((SinaDialog) ShadowDialog.getLatestDialog(), "");
		assertTrue(waitFor(() -> "发布失败".equals(status.getText().toString())));
		assertEquals(before, posted.size());

		forward(share(n, 0), null);
		SinaDialog sd = (SinaDialog) ShadowDialog.getLatestDialog();
		// The dialog loads the request token's authorisation URL, then pin 1234 posts the text,
		// closes the dialog and shows the success alert.
		assertEquals(WebService.sina_requestToken.getAuthorizationURL(), shadowOf(web(sd)).getLastLoadedUrl());
		verify(sd, "1234");
		assertTrue(waitFor(() -> "发布成功".equals(status.getText().toString())));
		assertEquals(text(n), posted.get(posted.size() - 1));
		assertEquals("微博转发成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(sd.isShowing());

		// Now authorised, a third forward posts the edited text directly and opens no SinaDialog.
		forward(share(n, 0), "再转一次");
		assertTrue(waitFor(() -> posted.contains("再转一次")));
		assertFalse(ShadowDialog.getLatestDialog() instanceof SinaDialog);
	}

	@Test
	public void tencentAuthorisesInWebViewActivityThenPosts() {
		NewsShow n = openHeadline(startMain());
		forward(share(n, 1), "腾讯转发测试");
		// The headline's own start is also on record, with request code -1, so wait for code 1.
		assertTrue(waitFor(() -> shadowOf(n).peekNextStartedActivityForResult().requestCode == 1));
		IntentForResult started = shadowOf(n).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The token and secret from qq_oauth travel to WebViewActivity as extras.
		assertEquals(WebService.qq_oauth.getOauth_token(), started.intent.getStringExtra("accessToken"));
		assertEquals(WebService.qq_oauth.getOauth_token_secret(), started.intent.getStringExtra("accessTokenSecret"));

		WebViewActivity auth = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		// The pin makes WebViewActivity finish with result code 1 and the verifier as an extra.
		verify(auth, "5678");
		assertTrue(auth.isFinishing());
		assertEquals(1, shadowOf(auth).getResultCode());
		Intent result = shadowOf(auth).getResultIntent();
		assertEquals("5678", result.getStringExtra("verifier"));

		// Handing that result back to NewsShow lets it finish the post, and the status then shows
		// success.
		shadowOf(n).receiveResult(started.intent, 1, result);
		TextView status = n.findViewById(R.id.weibostatus);
		assertTrue(waitFor(() -> "发布成功".equals(status.getText().toString())));
		assertTrue(T_API.posted.contains("腾讯转发测试"));
	}

	@Test
	public void shareDialogAlone_smsFavouriteAndWeiboShowPostsToSina() {
		YanZhaoChannel a = startMain();
		// A ShareDialog built by hand on the main screen has the same rows, but row 0 starts
		// WeiboShow in share mode instead of posting from the dialog.
		String url = server.baseUrl() + "article?id=31-1", title = "省会地铁三号线全线贯通";
		String msg = title + " " + url + " 燕赵都市报";
		ShareDialog sd = new ShareDialog(a, url, title);
		sd.show();
		ListView lv = sd.findViewById(R.id.shareListView);

		lv.performItemClick(null, 2, 2);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(msg, sms.getStringExtra("sms_body"));
		lv.performItemClick(null, 3, 3);
		assertEquals(1, prefs().getInt("SETTING_TOTAL", 0));
		assertEquals(url, prefs().getString("SETTING_FAV_URL0", null));
		assertEquals(title, prefs().getString("SETTING_FAV_TITLE0", null));

		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboShow.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("SHARE_WEIBO_MODE", false));
		WeiboShow ws = Robolectric.buildActivity(WeiboShow.class, i).setup().get();
		assertEquals(msg, ((EditText) ws.findViewById(R.id.mainShare)).getText().toString());
		assertEquals("新浪微博", ((TextView) ws.findViewById(R.id.title)).getText().toString());

		List<String> posted = WebService.sina_weibo.posted;
		int before = posted.size();
		ws.findViewById(R.id.newsShare).performClick();
		verify((SinaDialog) ShadowDialog.getLatestDialog(), "4321");
		// Waits for both the new post and its toast; only the start of the post is pinned down
		// afterwards.
		assertTrue(waitFor(() -> posted.size() == before + 1 && "成功发布内容到新浪微博".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(posted.get(before).startsWith(msg));
		// No WeiboShow log line may contain the token text.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("WeiboShow")) {
			assertFalse("the access token stays out of the log", l.msg.contains("access-request-test"));
		}
		// Already authorised, a second share posts at once, bringing the count to before + 2.
		ws.findViewById(R.id.newsShare).performClick();
		assertTrue(waitFor(() -> posted.size() == before + 2));
	}
}
