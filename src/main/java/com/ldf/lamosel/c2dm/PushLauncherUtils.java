/*
 * The tap target is built first with getLaunchIntent and then handed to generateNotification,
 * which posts it as a new notification on each call.
 */
package com.ldf.lamosel.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ldf.lamosel.R;

/**
 * A push message becomes a notification whose tap opens the configured activity (the app's launcher
 * when none is set) with the message's extras, such as "url".
 */
public class PushLauncherUtils {

	private static final String CHANNEL = "push";

	public static Intent getLaunchIntent(Context context, String packageName, String className, Intent pushIntent) {
		// With a class name, a null package name falls back to this app's package; without a class
		// name the package name is ignored.
		Intent launch = className == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(packageName == null ? context.getPackageName() : packageName, className);
		if (pushIntent.getExtras() != null)
			launch.putExtras(pushIntent.getExtras());
		return launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static void generateNotification(Context context, String message, String title, Intent launch) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later need a channel; creating it again on later calls leaves the
			// existing one in place.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The current time serves as both notification id and request code, so each message gets
		// its own notification and pending intent; two within the same millisecond would share
		// them.
		int id = (int) System.currentTimeMillis();
		builder.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
	}
}
