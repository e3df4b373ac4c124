/*
 * Covers the settings side of the app: Configure opened from the main screen's config tab, the
 * favourites list, the update check, font buttons and the font dialog, the brightness dialog, the
 * about box, ChannelOffer subscriptions and login from Configure. Robolectric only records
 * activity starts, so each step reads the next started intent, checks its class and builds that
 * activity with it. List rows are read after a forced 480 by 4000 px measure and layout, so the
 * rows exist as child views and taps go through performItemClick as a user's would. Stored state
 * is read back from shared preferences and, for subscriptions, from the server's login reply.
 */
package com.welrilio.yanzhaodaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Favourites, subscriptions, settings, the font dialog and night mode; logging in from Configure. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/** The screen the activity asked for, checked by class. */
	static Intent started(Activity a, Class<?> cls) {
		// Idles first so a start posted to the looper is recorded before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens Configure from the main screen's config tab. */
	static Configure configure(YanZhaoChannel main) {
		main.findViewById(R.id.config_layout).performClick();
		return Robolectric.buildActivity(Configure.class, started(main, Configure.class)).setup().get();
	}

	/** Lays the list out and returns row pos as shown. */
	static View row(ListView lv, int pos) {
		// A tall, exact layout makes the rows child views; getChildAt is offset by the first
		// visible position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.ChannelListView);
	}

	/** Taps row pos of the list as a user does. */
	static void tap(ListView lv, int pos) {
		// Passes the laid-out row view and its adapter id, as a real tap would.
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ListView lv, int pos) {
		return ((TextView) row(lv, pos).findViewById(R.id.childname)).getText().toString();
	}

	@Test
	public void favouritesListOpenDeleteSaveOrNoneToast() {
		Configure c = configure(startMain());
		// Row 1 opens FavList; with no favourites it shows a toast and finishes at once.
		tap(list(c), 1);
		FavList none = Robolectric.buildActivity(FavList.class, started(c, FavList.class)).setup().get();
		assertEquals("您没有可以选择的收藏！", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// Three favourites under suffixes 0 to 2, each pointing at article 31-(i+1).
		SharedPreferences.Editor e = prefs().edit().putInt("SETTING_TOTAL", 3);
		for (int i = 0; i < 3; i++) {
			e.putString("SETTING_FAV_TITLE" + i, "收藏" + i).putString("SETTING_FAV_URL" + i, server.baseUrl() + "article?id=31-" + (i + 1));
		}
		e.commit();
		tap(list(c), 1);
		FavList f = Robolectric.buildActivity(FavList.class, started(c, FavList.class)).setup().get();
		ListView lv = list(f);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("收藏2", title(lv, 2));
		// Tapping row 1 opens its article, 31-2.
		tap(lv, 1);
		assertEquals(server.baseUrl() + "article?id=31-2", started(f, NewsShow.class).getStringExtra("NEWS_URL"));

		((FavList.ViewHolder) row(lv, 0).getTag()).cnnBook.performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("收藏1", title(lv, 0));
		f.findViewById(R.id.finishBook).performClick();
		assertEquals(2, prefs().getInt("SETTING_TOTAL", 0));
		assertEquals("收藏1", prefs().getString("SETTING_FAV_TITLE0", ""));
		assertEquals("收藏2", prefs().getString("SETTING_FAV_TITLE1", ""));
		assertEquals(server.baseUrl() + "article?id=31-3", prefs().getString("SETTING_FAV_URL1", ""));
		assertTrue(f.isFinishing());
	}

	static String serverChannels(String user, String pass) throws Exception {
		// Extracts the value of channels="…" from the login reply; (?s) lets .* cross newlines,
		// and if nothing matches, replaceAll returns the reply unchanged.
		return http("login?user=" + user + "&pass=" + pass).replaceAll("(?s).*channels=\"([^\"]*)\".*", "$1");
	}

	@Test
	public void subscriptionsToggleStoreTellServerAndFilterHome() throws Exception {
		registerOnServer("booker8", "订户", "pw8");
		http("book?user=booker8&channels=36,22,");
		YanZhaoChannel a = startMain();
		Dialog d = openLogin(a);
		fill(d, "booker8", "pw8", null);
		d.findViewById(R.id.btnLogin).performClick();
		// Waits for login, a hidden progress dialog and three rows: two booked channels and the
		// booking row.
		assertTrue(waitFor(() -> WebService.isLogin() && !a.progress.isShowing() && a.lvChannels.getAdapter().getCount() == 3));

		assertEquals("【频道预订】", ((TextView) row(a.lvChannels, 2).findViewById(R.id.headline)).getText().toString());
		tap(a.lvChannels, 2);
		// The booking row stores a 15-slot flag string under SHARE_YANZHAO_BOOKED and sends it to
		// ChannelOffer; bookings 36 and 22 set slots 3 and 4.
		String shown = "0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,"; // 微博 and 理财, the user's channels
		assertEquals(shown, prefs().getString("SHARE_YANZHAO_BOOKED", ""));
		IntentForResult ir = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChannelOffer.class.getName(), ir.intent.getComponent().getClassName());
		assertEquals(shown, ir.intent.getStringExtra("SHARE_YANZHAO_BOOKED"));

		ActivityController<ChannelOffer> oc = Robolectric.buildActivity(ChannelOffer.class, ir.intent).setup();
		ListView lv = list(oc.get());
		// Row 0 is unbooked (订阅), and row 3 is booked (已订阅).
		TextView b0 = ((ChannelOffer.ViewHolder) row(lv, 0).getTag()).cnnBook;
		assertEquals("订阅", b0.getText().toString());
		assertEquals("已订阅", ((ChannelOffer.ViewHolder) row(lv, 3).getTag()).cnnBook.getText().toString());
		b0.performClick();
		((ChannelOffer.ViewHolder) row(lv, 3).getTag()).cnnBook.performClick();
		assertEquals("已订阅", ((ChannelOffer.ViewHolder) row(lv, 0).getTag()).cnnBook.getText().toString());
		assertEquals("订阅", ((ChannelOffer.ViewHolder) row(lv, 3).getTag()).cnnBook.getText().toString());
		// Turning slot 0 on and slot 3 off gives this string, saved at once under SETTING_BOOKING.
		String booked = "1,0,0,0,1,0,0,0,0,0,0,0,0,0,0,";
		assertEquals(booked, prefs().getString("SETTING_BOOKING", ""));

		// The back button must set the result before finishing.
		oc.get().findViewById(R.id.allgoback).performClick();
		assertEquals("the result is set before the screen finishes", booked,
				shadowOf(oc.get()).getResultIntent().getStringExtra("SHARE_YANZHAO_BOOKED"));
		// The server is polled until it stores 31,22: slot 0 is 31 and slot 4 stays 22.
		oc.pause().stop().destroy();
		assertTrue(waitFor(() -> {
			try {
				return "31,22,".equals(serverChannels("booker8", "pw8"));
			} catch (Exception ex) {
				return false;
			}
		}));

		// On resume the main screen rebuilds from the new bookings: two channels and the booking
		// row, with 【理财】 (slot 4) second.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		assertEquals(3, a.lvChannels.getAdapter().getCount());
		assertEquals("【河北】", ((TextView) row(a.lvChannels, 0).findViewById(R.id.channel_name)).getText().toString());
		assertEquals("【理财】", ((TextView) row(a.lvChannels, 1).findViewById(R.id.channel_name)).getText().toString());
	}

	@Test
	public void settingsFontButtonsMenuAndAbout() {
		YanZhaoChannel a = startMain();
		// Reading the menu's start first leaves the config tab's start as the next one for
		// configure().
		shadowOf(a).clickMenuItem(3);
		started(a, Configure.class);
		Configure c = configure(a);
		ListView lv = list(c);
		int[] sizes = {10, 16, 22};
		int[] masks = {R.drawable.fontsmallmask, R.drawable.fontmiddlemask, R.drawable.fontbigmask};
		// The buttons are tapped from big to small, so every tap changes the size (22, 16, 10);
		// the row is read again after each tap before its mask drawable is checked.
		for (int k = 2; k >= 0; k--) {
			Configure.ViewHolder h = (Configure.ViewHolder) row(lv, 0).getTag();
			new View[] {h.cnnFont1, h.cnnFont2, h.cnnFont3}[k].performClick();
			assertEquals(sizes[k], prefs().getInt("SETTING_FONT", 0));
			h = (Configure.ViewHolder) row(lv, 0).getTag();
			View chosen = new View[] {h.cnnFont1, h.cnnFont2, h.cnnFont3}[k];
			assertEquals(masks[k], shadowOf(chosen.getBackground()).getCreatedFromResId());
		}

		// Row 3 shows the about dialog.
		tap(lv, 3);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.iwantclose).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void checkUpdateNewerNotNewerAndServerDown() {
		Configure c = configure(startMain());
		// Row 2 asks the server for its version; this server reports a newer one.
		tap(list(c), 2);
		assertTrue(waitFor(() -> "发现新版本，请登录安卓市场下载".equals(ShadowToast.getTextOfLatestToast())));

		// A VersionInfo with ver 100, sent to the handler under what 1281, gives the up-to-date
		// toast without the server.
		VersionInfo vi = new VersionInfo();
		vi.ver = "100";
		c.uiHandler.obtainMessage(1281, vi).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您使用的已经是最新版本", ShadowToast.getTextOfLatestToast());

		// A stopped server on a free port makes the same row report that the server cannot be
		// reached.
		NewsServer down = NewsServer.start(0);
		down.stop();
		System.setProperty("yanzhao.server", down.baseUrl());
		tap(list(c), 2);
		assertTrue(waitFor(() -> "无法连接服务器，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void fontDialogAndNightModeReachNewsShow() {
		YanZhaoChannel a = startMain();
		Configure c = configure(a);
		prefs().edit().putInt("SETTING_FONT", 16).commit();
		tap(list(c), 0);
		Dialog fd = ShadowDialog.getLatestDialog();
		SeekBar sb = fd.findViewById(R.id.seekBar);
		// The stored 16 shows in the seek bar; the value is read back after each dismiss: 30 stays
		// 30, and 0 becomes 4.
		assertEquals(16, sb.getProgress());
		sb.setProgress(30);
		fd.dismiss();
		assertEquals(30, prefs().getInt("SETTING_FONT", 0));
		tap(list(c), 0);
		fd = ShadowDialog.getLatestDialog();
		((SeekBar) fd.findViewById(R.id.seekBar)).setProgress(0);
		fd.dismiss();
		assertEquals("the smallest size is FONT_MIN", 4, prefs().getInt("SETTING_FONT", 0));

		// Row 4's dialog sets brightness: night stores 0.2 and applies it to the window, and day
		// stores 1.0.
		tap(list(c), 4);
		Dialog ld = ShadowDialog.getLatestDialog();
		ld.findViewById(R.id.rbNight).performClick();
		assertEquals(0.2f, prefs().getFloat("SETTING_LIGHT", 1f), 0.001f);
		assertEquals(0.2f, c.getWindow().getAttributes().screenBrightness, 0.001f);
		ld.findViewById(R.id.rbDay).performClick();
		assertEquals(1.0f, prefs().getFloat("SETTING_LIGHT", 0f), 0.001f);
		ld.dismiss();

		((Configure.ViewHolder) row(list(c), 4).getTag()).cnnLight.performClick();
		assertEquals(0.2f, prefs().getFloat("SETTING_LIGHT", 1f), 0.001f);
		assertEquals(0.2f, c.getWindow().getAttributes().screenBrightness, 0.001f);

		Intent i = new Intent(a, NewsShow.class).putExtra("NEWS_URL", server.baseUrl() + "article?id=31-1");
		// A new article reads the stored 0.2 and adds night=1 right after the article URL.
		NewsShow n = Robolectric.buildActivity(NewsShow.class, i).setup().get();
		String url = shadowOf((android.webkit.WebView) n.findViewById(R.id.mainview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "article?id=31-1&night=1&"));
	}

	@Test
	public void configureLoginStoresAutoLoginFromItsBox() throws Exception {
		registerOnServer("auto8", "自动", "pw8");
		YanZhaoChannel a = startMain();
		Configure c = configure(a);
		Dialog d = openLogin(c);
		// Auto login is ticked and remember password cleared; both flags are written when the
		// button is tapped, since they are read without waiting.
		fill(d, "auto8", "pw8", null);
		((CheckBox) d.findViewById(R.id.chkAuto)).setChecked(true);
		((CheckBox) d.findViewById(R.id.chkPass)).setChecked(false);
		d.findViewById(R.id.btnLogin).performClick();
		assertTrue(prefs().getBoolean("SETTING_AUTOLOGIN", false));
		assertFalse(prefs().getBoolean("SETTING_AUTO_PASS", true));
		// The main screen below Configure updates its user line once the login completes.
		assertTrue(waitFor(() -> a.userInfo.getText().toString().endsWith("ID: 自动")));
	}
}
