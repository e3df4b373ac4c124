package com.welrilio.yanzhaodaily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in news server and points WebService at it, as the start does. */
public abstract class AppTestBase {
	static NewsServer server;

	@BeforeClass
	public static void startServer() {
		server = NewsServer.start(0);
		System.setProperty("yanzhao.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds, for at most ten seconds. */
	static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Starts the first screen and waits for the channel rows and the headlines. */
	static YanZhaoChannel startMain() {
		ActivityController<YanZhaoChannel> c = Robolectric.buildActivity(YanZhaoChannel.class).setup();
		YanZhaoChannel a = c.get();
		if (!waitFor(() -> a.server_enabled && a.cnnMgr.size() > 1 && !a.progress.isShowing())) {
			throw new AssertionError("the main screen did not load");
		}
		return a;
	}

	static ListView channels(YanZhaoChannel a) {
		return a.lvChannels;
	}
}
