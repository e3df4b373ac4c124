/*
 * Drives the news list screen through Robolectric against the test news server. It opens the 河北
 * channel from the main screen and waits for ten items and their saved pictures. It then checks
 * read marks, a second page loading at the end, pull-to-refresh reloading page one, a toast when
 * the server is down, and logging in, out and back in from the list's tab. Views are laid out by
 * hand at 320x470, so the lists have on-screen rows to click and inspect.
 */
package com.welrilio.yanzhaodaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.util.aboutDialog;

import java.io.File;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends AppTestBase {

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 320x470 window gives the lists real children to find, click and read.
		root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
	}

	/** Taps the 河北 row on the main screen and builds the ChannelList it starts. */
	static ActivityController<ChannelList> openHebei(YanZhaoChannel main) {
		layout(main);
		// The first channel row must start ChannelList for channel 31, 河北, with the server's
		// category URL.
		main.lvChannels.performItemClick(main.lvChannels.getChildAt(0), 0, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelList.class.getName(), i.getComponent().getClassName());
		assertEquals(31, i.getIntExtra("MAP_CHANNEL_ID", 0));
		assertEquals("河北", i.getStringExtra("MAP_CHANNEL_TITLE"));
		assertEquals(server.baseUrl() + "category?id=31", i.getStringExtra("MAP_CHANNEL_URL"));
		return Robolectric.buildActivity(ChannelList.class, i);
	}

	static boolean picturesSaved() {
		for (int n = 1; n <= 10; n++) {
			// Pictures are named the way savePicture names them, from the end of each picture URL:
			// 31-1.png to 31-10.png.
			if (!new File(Util.PATH_FOR_IMAGES + "31-" + n + ".png").isFile()) {
				return false;
			}
		}
		return true;
	}

	/** The on-screen row of news item pos (the adapter gives each row its position as id). */
	static View row(ChannelList c, int pos) {
		for (int i = 0; i < c.lvNews.getChildCount(); i++) {
			// Matches on the view id, which the adapter sets to the item's position, because the
			// header and scrolling shift the child indexes.
			if (c.lvNews.getChildAt(i).getId() == pos) {
				return c.lvNews.getChildAt(i);
			}
		}
		throw new AssertionError("row " + pos + " not on screen");
	}

	/** The visible rows show the pictures saved from the server (64x48), not the 48x48 default. */
	static boolean picturesShown(ChannelList c) {
		layout(c);
		// Starts at 1 to skip the pull-to-refresh header; at least one item row must be on screen.
		for (int i = 1; i < c.lvNews.getChildCount(); i++) {
			Drawable d = ((ImageView) c.lvNews.getChildAt(i).findViewById(R.id.summary_pic)).getDrawable();
			if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 64) {
				return false;
			}
		}
		return c.lvNews.getChildCount() > 1;
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 100; only y matters to the pull logic.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void newsListPicturesReadMarksPagingAndPullToRefresh() {
		// Deletes the names for items 1 to 12, covering both pages, so only pictures saved in this
		// run count.
		for (int n = 1; n <= 12; n++) {
			new File(Util.PATH_FOR_IMAGES + "31-" + n + ".png").delete();
		}
		ActivityController<ChannelList> ctl = openHebei(startMain()).create();
		ChannelList c = ctl.get();
		boolean[] refreshedWithPictures = {false}; // the list was redrawn once all ten pictures were saved (1243)
		// Registered before start, so the observer sees the first redraw after the pictures
		// arrive.
		c.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshedWithPictures[0] |= picturesSaved();
			}
		});
		ctl.start().resume().visible();
		assertEquals("河北", ((TextView) c.findViewById(R.id.title)).getText().toString());
		assertTrue(waitFor(() -> c.adapter.getCount() == 10 && !c.progress.isShowing() && refreshedWithPictures[0] && picturesShown(c)));

		// read marks
		c.lvNews.performItemClick(row(c, 0), 1, 0);
		Intent news = shadowOf(c).getNextStartedActivity();
		assertEquals(NewsShow.class.getName(), news.getComponent().getClassName());
		assertEquals(server.baseUrl() + "article?id=31-1", news.getStringExtra("NEWS_URL"));
		assertEquals("省会地铁三号线全线贯通", news.getStringExtra("NEWS_TITLE"));
		assertEquals("河北", news.getStringExtra("NEWS_CHANNEL"));
		// Pausing and resuming redraws the rows, so they reflect that item 0 was opened.
		ctl.pause().resume();
		layout(c);
		int gray = c.getResources().getColor(R.color.gray);
		assertEquals(gray, ((TextView) row(c, 0).findViewById(R.id.summary_name)).getCurrentTextColor());
		assertEquals(R.drawable.unread_icon, shadowOf(((ImageView) row(c, 0).findViewById(R.id.markicon)).getDrawable()).getCreatedFromResId());
		assertFalse(gray == ((TextView) row(c, 1).findViewById(R.id.summary_name)).getCurrentTextColor());
		assertEquals(R.drawable.read_icon, shadowOf(((ImageView) row(c, 1).findViewById(R.id.markicon)).getDrawable()).getCreatedFromResId());

		// the end of the list loads page two
		c.lvNews.setSelection(c.adapter.getCount());
		layout(c);
		assertTrue(waitFor(() -> c.adapter.getCount() == 12 && !c.progress.isShowing()));

		// pull down at the top reloads page one
		c.lvNews.setSelection(0);
		layout(c);
		TextView label = (TextView) c.lvNews.findViewById(R.id.pull_to_refresh_text);
		touch(c.lvNews, MotionEvent.ACTION_DOWN, 20);
		// The finger moves from 20 to 420 in 60-pixel steps. Half of the 400 pixels becomes
		// header, which must pass its full height to reach the release label.
		for (int y = 80; y <= 420; y += 60) {
			touch(c.lvNews, MotionEvent.ACTION_MOVE, y);
		}
		assertEquals(c.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		// Lifting in RELEASE starts the refresh, which reloads page one to ten items and resets
		// the header label.
		touch(c.lvNews, MotionEvent.ACTION_UP, 420);
		assertEquals(c.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		assertTrue(waitFor(() -> c.adapter.getCount() == 10 && !c.progress.isShowing()));
		assertEquals(c.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());

		c.findViewById(R.id.allgoback).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void serverDownWhenTheListLoadsShowsToast() {
		YanZhaoChannel main = startMain();
		// A server that is started and stopped at once leaves an address nothing answers.
		// Switching to it after the main screen has loaded makes only the list request fail.
		NewsServer down = NewsServer.start(0);
		down.stop();
		System.setProperty("yanzhao.server", down.baseUrl());
		ChannelList c = openHebei(main).setup().get();
		assertTrue(waitFor(() -> "网络中断，请稍后重试！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(c.progress.isShowing());
		assertEquals(0, c.adapter.getCount());
	}

	static void logIn(ChannelList c, YanZhaoChannel main, Dialog d, boolean auto, boolean pass) {
		fill(d, "clt", "pw1", null);
		((CheckBox) d.findViewById(R.id.chkAuto)).setChecked(auto);
		((CheckBox) d.findViewById(R.id.chkPass)).setChecked(pass);
		d.findViewById(R.id.btnLogin).performClick();
		// The main screen's user line must show the server's city and the nick registered for clt.
		assertTrue(waitFor(() -> WebService.isLogin() && "石家庄,ID: 小刘".equals(main.userInfo.getText().toString())));
		// The default is the opposite of auto, so this passes only if the login stored the
		// setting.
		assertEquals(auto, c.getSharedPreferences("YANZHAODAILY", 0).getBoolean("SETTING_AUTOLOGIN", !auto));
	}

	@Test
	public void loginTabAboutMenuAndHomeTab() throws Exception {
		registerOnServer("clt", "小刘", "pw1");
		YanZhaoChannel main = startMain();
		ChannelList c = openHebei(main).setup().get();
		Dialog d = openLogin(c);
		// Pressing login with empty fields must raise the empty-name toast.
		d.findViewById(R.id.btnLogin).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		logIn(c, main, d, true, false);
		c.findViewById(R.id.login_layout).performClick(); // logged in: the tab logs out
		assertFalse(WebService.isLogin());
		logIn(c, main, openLogin(c), false, true);

		// Menu item 4 opens the about dialog.
		shadowOf(c).clickMenuItem(4);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof aboutDialog && about.isShowing());
		// The iwantclose image must dismiss it.
		about.findViewById(R.id.iwantclose).performClick();
		assertFalse(about.isShowing());

		c.findViewById(R.id.home_layout).performClick();
		assertTrue(c.isFinishing());
	}
}
