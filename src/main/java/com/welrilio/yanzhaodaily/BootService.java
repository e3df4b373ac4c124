/*
 * Posts one auto-cancelling notification each time the service is created; tapping it opens
 * YanZhaoChannel. Binding is refused, and destroying the service ends the whole process.
 */
package com.welrilio.yanzhaodaily;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Started-only service that posts a reminder notification when created.
 */
public class BootService extends Service {

	public static final String TAG = "BootService";
	private static final String YZDSB_SERVICE = "YZDSB_SERVICE";

	private Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate().");

		super.onCreate();
		listenToNetwork();
	}

	/**
	 * Only builds and posts the notification; no network listener is registered here.
	 */
	private void listenToNetwork() {

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(
				this, YanZhaoChannel.class), 0);
		Notification notification = new Notification(R.drawable.icon,
				"燕赵都市报提醒您：今日有您关注的新闻发布",
				System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(this, "燕赵都市报",
				"燕赵都市报提醒您：今日有您关注的新闻发布", intent);
		// The app-name resource serves as the notification id, so a later call replaces the
		// earlier notification instead of adding another.
		notificationManager.notify(R.string.app_name, notification);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy().");

		super.onDestroy();
		// Ends the hosting process together with the service, taking down any other components
		// running in it.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
