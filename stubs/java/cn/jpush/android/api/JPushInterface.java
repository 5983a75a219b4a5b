// Stand-in for the JPush SDK's JPushInterface and its push service: the constants and calls the app uses, and pushes delivered as the broadcasts JpushReceiver is registered for.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String REGISTRATION_ID = Long.toHexString(new Random().nextLong());
	private static boolean debug;
	private static Context context;
	private static int lastId;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Registers the device with the push service, which answers its registration id. */
	public static void init(Context c) {
		context = c.getApplicationContext();
		Intent i = new Intent(ACTION_REGISTRATION_ID);
		i.putExtra(EXTRA_REGISTRATION_ID, REGISTRATION_ID);
		send(i);
	}

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}

	/**
	 * The push service delivers a notice to the device with this registration id: the custom message carrying the
	 * extras (JSON), then the notification showing the alert, whose tap sends the opened broadcast. Answers the message
	 * id, or null when the notice is addressed to another device.
	 */
	public static synchronized String push(String registrationId, String alert, String extras) {
		if (context == null || !REGISTRATION_ID.equals(registrationId)) {
			return null;
		}
		final int id = ++lastId;
		String msgId = REGISTRATION_ID + "-" + id;
		Intent message = new Intent(ACTION_MESSAGE_RECEIVED);
		message.putExtra(EXTRA_MSG_ID, msgId);
		message.putExtra(EXTRA_MESSAGE, alert);
		message.putExtra(EXTRA_EXTRA, extras);
		send(message);
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.putExtra(EXTRA_MSG_ID, msgId);
		final Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentText(alert).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE)).build();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
			}
		});
		Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(EXTRA_MSG_ID, msgId);
		received.putExtra(EXTRA_NOTIFICATION_ID, id);
		send(received);
		return msgId;
	}

	// the service's broadcasts reach the app on its main thread
	private static void send(final Intent i) {
		final Context c = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				c.sendBroadcast(i);
			}
		});
	}
}
