/*
 * Drives the YanZhaoChannel main screen under Robolectric against a local news server, checking
 * the channel list, the rotating headline, city choice, login, registration, logout, the menu, the
 * web and exit tabs and the boot-time notification. Small helpers read list rows, press dialog
 * buttons and click views, then idle the main looper so posted UI work runs before the next
 * assertion. Results that may arrive later are polled with waitFor before they are asserted. One
 * test reverses the server's own headline list and reverses it back in a finally block. Another
 * points the yanzhao.server property at a stopped server.
 */
package com.welrilio.yanzhaodaily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, YanZhaoChannel: start, refresh, city, login, register, logout, menu, web tab, exit and the boot service. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
	/**
	 * The five headlines in the order the server serves them; after the server's list is reversed,
	 * the fifth caption shown must equal element 0.
	 */
	static final List<String> HEADLINES = Arrays.asList("省会地铁三号线全线贯通", "河北队主场两球取胜",
			"雄安新区新建三所学校", "省会新房成交量环比上升", "太行山赏花线路推荐");

	/**
	 * Asks the adapter for row i with no view to recycle and no layout pass, then reads the text
	 * of that row's child with the given id.
	 */
	static String row(YanZhaoChannel a, int i, int id) {
		return ((TextView) a.lvChannels.getAdapter().getView(i, null, a.lvChannels).findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the newest toast has this text, then asserts it, so a timeout fails showing both
	 * the expected and the actual text.
	 */
	static void assertToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks a button of the newest alert dialog, for example DialogInterface.BUTTON_POSITIVE,
	 * then idles the main looper so the click's handler has run.
	 */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns waitFor's result for an exact match of the user line, so callers wrap it in
	 * assertTrue.
	 */
	static boolean lineIs(YanZhaoChannel a, String text) {
		return waitFor(() -> text.equals(a.userInfo.getText().toString()));
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The expected line is "石家庄,ID: " plus the nickname, so this helper only fits a user who has
	 * not chosen another city.
	 */
	static void login(YanZhaoChannel a, String account, String pass, String nick) {
		Dialog d = openLogin(a);
		fill(d, account, pass, null);
		click(d, R.id.btnLogin);
		assertTrue(lineIs(a, "石家庄,ID: " + nick));
	}

	/**
	 * Builds a right-to-left swipe from x=300 to x=100 over 50 ms; onTouch gets the down event
	 * first, then onFling gets both events with velocity -2000, and the idle lets the new headline
	 * show.
	 */
	void fling(YanZhaoChannel a) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0);
		a.onTouch(a.imgHead, down);
		a.onFling(down, up, -2000, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Flings until the fifth headline shows, which it does once all five are in. */
	void flingToFifth(YanZhaoChannel a) {
		// Each poll of waitFor flings once more, so the number of flings is not fixed; polling
		// stops as soon as the image's id is 5.
		assertTrue(waitFor(() -> {
			fling(a);
			return a.imgHead.getId() == 5;
		}));
	}

	@Test
	public void startShowsChannelsAndRotatesHeadlines() {
		YanZhaoChannel a = startMain();
		assertFalse(a.progress.isShowing());
		// A guest sees 16 rows: the channel rows, then the booking row at index 15.
		assertEquals(16, a.lvChannels.getAdapter().getCount());
		assertEquals("【河北】", row(a, 0, R.id.channel_name));
		assertEquals("省会地铁三号线全线贯通", row(a, 0, R.id.headline));
		assertEquals("2024-05-12 地铁三号线今日实现全线贯通，预计年底通车运营。", row(a, 0, R.id.digest));
		assertEquals("【频道预订】", row(a, 15, R.id.headline));

		// The first fling must replace the initial bitmap and show one of the five captions; a
		// second fling must show a different one.
		fling(a);
		String first = a.headInfo.getText().toString();
		assertTrue(first, HEADLINES.contains(first));
		assertNotSame(a.bmInit, ((BitmapDrawable) a.imgHead.getDrawable()).getBitmap());
		fling(a);
		String second = a.headInfo.getText().toString();
		assertTrue(second, HEADLINES.contains(second));
		assertNotEquals(first, second);
	}

	@Test
	public void refreshTabShowsTheServersNewHeadlines() throws Exception {
		YanZhaoChannel a = startMain();
		flingToFifth(a);
		// Reads the server's private headlines field by reflection and reverses the list in place,
		// changing the served order without restarting the server.
		Field f = NewsServer.class.getDeclaredField("headlines");
		f.setAccessible(true);
		List<?> served = (List<?>) f.get(server);
		Collections.reverse(served); // the server's headlines change: the first one now comes last
		try {
			// After the refresh tab, the fifth caption is the old first headline, which shows the
			// list was fetched again rather than kept.
			a.findViewById(R.id.refresh_layout).performClick();
			flingToFifth(a);
			assertEquals(HEADLINES.get(0), a.headInfo.getText().toString());
			a.headInfo.performClick();
			// Tapping the caption starts the article screen; the NEWS_URL extra carries that
			// headline's server id, h1.
			Intent news = shadowOf(a).getNextStartedActivity();
			assertEquals(HEADLINES.get(0), news.getStringExtra("NEWS_TITLE"));
			assertEquals(server.baseUrl() + "article?id=h1", news.getStringExtra("NEWS_URL"));
		} finally {
			Collections.reverse(served);
		}
	}

	@Test
	public void serverDownShowsNoNetworkAndCloses() {
		// Port 0 takes a free port; stopping the server at once leaves a base URL on which nothing
		// listens.
		NewsServer down = NewsServer.start(0);
		down.stop();
		System.setProperty("yanzhao.server", down.baseUrl());
		YanZhaoChannel a = Robolectric.buildActivity(YanZhaoChannel.class).setup().get();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("无网络，请检查后重新启动！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the no-network dialog finishes the activity.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cityIsShownAndStoredForTheLoggedInUserOnly() throws Exception {
		registerOnServer("mover", "搬家", "pw");
		YanZhaoChannel a = startMain();
		login(a, "mover", "pw", "搬家");
		a.userInfo.performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// The city dialog lists 11 entries; item 2 is 秦皇岛.
		assertEquals(11, cities.getListView().getAdapter().getCount());
		shadowOf(cities).clickOnItem(2);
		assertToast("已更新");
		// After a city change the line has a space before the comma, unlike the line right after
		// login.
		assertEquals("秦皇岛 ,ID:搬家", a.userInfo.getText().toString());
		// The server's login reply now carries the city, so the choice was stored on the server.
		assertTrue(http("login?user=mover&pass=pw").contains("city=\"秦皇岛\""));

		// With a user logged in, the login tab logs out.
		a.findViewById(R.id.login_layout).performClick();
		assertToast("用户已退出登录");
		a.userInfo.performClick();
		// As a guest, picking a city gives the user-not-found toast, and the server's stored city
		// stays 秦皇岛.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertToast("用户不存在");
		assertTrue(http("login?user=mover&pass=pw").contains("city=\"秦皇岛\""));
	}

	@Test
	public void loginChecksFieldsStoresChoicesAndShowsBookedChannels() throws Exception {
		registerOnServer("booker", "阿书", "pw");
		http("book?user=booker&channels=31,20,");
		YanZhaoChannel a = startMain();
		Dialog d = openLogin(a);
		// Empty fields are checked in order, user name then password, and their toasts are read
		// without waiting; the wrong password needs a server reply, hence assertToast.
		click(d, R.id.btnLogin);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		fill(d, "booker", null, null);
		click(d, R.id.btnLogin);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(d, null, "wrong", null);
		click(d, R.id.btnLogin);
		assertToast("用户名或密码错误");
		// After a failed login the guest line keeps its space and has no comma.
		assertEquals("石家庄 ID:游客", a.userInfo.getText().toString());

		// Both boxes ticked: remember password (SETTING_AUTO_PASS) and auto login
		// (SETTING_AUTOLOGIN); both must be stored as true once the login succeeds.
		click(d, R.id.chkPass);
		click(d, R.id.chkAuto);
		fill(d, null, "pw", null);
		click(d, R.id.btnLogin);
		assertTrue(lineIs(a, "石家庄,ID: 阿书"));
		assertFalse(d.isShowing());
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("SETTING_AUTO_PASS", false));
		assertTrue(p.getBoolean("SETTING_AUTOLOGIN", false));
		assertEquals("booker", p.getString("SETTING_USER_NAME", null));
		assertEquals("pw", p.getString("SETTING_USER_PASS", null));
		// Bookings 31 and 20 give three rows: the two booked channels, then the booking row.
		assertEquals(3, a.lvChannels.getAdapter().getCount());
		assertEquals("【河北】", row(a, 0, R.id.channel_name));
		assertEquals("【精读】", row(a, 1, R.id.channel_name));
		assertEquals("【频道预订】", row(a, 2, R.id.headline));
	}

	@Test
	public void autoLoginAtStart() throws Exception {
		registerOnServer("auto", "自动", "pw");
		// With both flags and the credentials stored, startup logs in and no dialog is opened.
		prefs().edit().putBoolean("SETTING_AUTOLOGIN", true).putBoolean("SETTING_AUTO_PASS", true)
				.putString("SETTING_USER_NAME", "auto").putString("SETTING_USER_PASS", "pw").commit();
		YanZhaoChannel a = startMain();
		assertTrue(lineIs(a, "石家庄,ID: 自动"));
		assertTrue(WebService.isLogin());
	}

	@Test
	public void registerFromLoginDialog() {
		YanZhaoChannel a = startMain();
		// The login dialog's register button opens a second dialog, held in a.regdg.
		click(openLogin(a), R.id.btnReg);
		Dialog r = a.regdg;
		// Fields are checked in order: user name, password, nickname.
		click(r, R.id.btnReg);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		fill(r, "newbie", null, null);
		click(r, R.id.btnReg);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(r, null, "pw1", null);
		click(r, R.id.btnReg);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		fill(r, null, null, "新人");
		click(r, R.id.btnReg);
		assertToast("注册成功");
		assertFalse(r.isShowing());

		// Registering the same user name again is refused by the server; the dialog is then
		// dismissed by hand before logging in with the first password.
		click(openLogin(a), R.id.btnReg);
		fill(a.regdg, "newbie", "other", "别人");
		click(a.regdg, R.id.btnReg);
		assertToast("用户名已存在");
		a.regdg.dismiss();
		login(a, "newbie", "pw1", "新人");
	}

	@Test
	public void logoutShowsTheGuest() throws Exception {
		registerOnServer("leaver", "走人", "pw");
		YanZhaoChannel a = startMain();
		login(a, "leaver", "pw", "走人");
		a.findViewById(R.id.login_layout).performClick();
		assertToast("用户已退出登录");
		// After logout the guest line has a comma and no space, unlike the line shown before any
		// login.
		assertEquals("石家庄,ID:游客", a.userInfo.getText().toString());
		assertFalse(WebService.isLogin());
	}

	@Test
	public void menuWebTabAndExit() {
		YanZhaoChannel a = startMain();
		// Menu item 3 starts Configure, item 4 shows the about dialog and item 5 finishes the
		// activity.
		shadowOf(a).clickMenuItem(3);
		assertEquals(Configure.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(4);
		assertTrue(a.aboutbg.isShowing());
		click(a.aboutbg, R.id.iwantclose);
		assertFalse(a.aboutbg.isShowing());

		a.findViewById(R.id.web_layout).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.citypaper.example/", web.getDataString());

		// Exit asks first: the negative button keeps the activity and the positive one finishes
		// it.
		a.findViewById(R.id.exit_layout).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.exit_layout).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// A fresh activity, because a is already finishing.
		YanZhaoChannel b = startMain();
		shadowOf(b).clickMenuItem(5);
		assertTrue(b.isFinishing());
	}

	@Test
	public void bootStartsServiceWhoseNotificationOpensMainWhichClearsIt() {
		// The boot broadcast only records a service start; the test therefore creates BootService
		// itself with that intent.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BootService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BootService.class, started).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id R.string.app_name, and its content intent opens
		// the main screen.
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(n);
		assertEquals(YanZhaoChannel.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Starting the main screen cancels that notification.
		startMain();
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
	}
}
