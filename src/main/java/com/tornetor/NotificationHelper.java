package com.tornetor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotificationHelper {
	private int icon;
	private NotificationManager mNotificationManager;
	private int NOTIFICATION_ID = 1;
	private PendingIntent mContentIntent;
	private Notification mNotification;
	private Context mContext;
	private String appName;
	
	public NotificationHelper(Context context) {
		this.mContext = context;
	}
	
	@SuppressWarnings("deprecation")
	public void createNotification(String _appName) {
		appName = _appName;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon is found by name at runtime; if no drawable is called app_icon, this returns 0.
		icon = mContext.getResources().getIdentifier("app_icon", "drawable", mContext.getPackageName());
		CharSequence tickerText = appName;
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		CharSequence notiText = appName + " Patch Ready...";
		// Tapping the notification brings the existing activity to the front instead of stacking a
		// new one.
		Intent notificationIntent = new Intent(mContext, mContext.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mContext, appName, notiText, mContentIntent);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// All updates reuse ID 1, so each one replaces the single patch notification.
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void progressUpdate(String Message) {
		CharSequence contentText = Message;
		mNotification.setLatestEventInfo(mContext, appName, contentText, mContentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	@SuppressWarnings("deprecation")
	public void completed() {
		boolean isRunning = Util.AppRunCheck(mContext, mContext.getPackageName());
		// While the game is in the foreground the notification is just removed. Otherwise a toast
		// plus sound and vibration announce completion.
		if (isRunning) {
			// 현재 게임 실행중일 때
			mNotificationManager.cancel(NOTIFICATION_ID);
		} else {
			Toast toast = Toast.makeText(mContext, appName + " Patch Complete.", Toast.LENGTH_SHORT);
			toast.show();
			mNotification.defaults = Notification.DEFAULT_ALL;
			mNotification.setLatestEventInfo(mContext, appName, appName + " Patch Complete.", mContentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	public void canceled() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
