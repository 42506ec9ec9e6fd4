package com.callalin.arose.korgoogle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
		CommonUtilities.NOTICE_MESSAGE = null;
	}

	/** Fires the next scheduled alarm and does the host's part for the service it starts. */
	private static void fireAlarm(Context context) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Host.runStartedServices();
	}

	/** Puts the local hour at the given one by choosing the default time zone. */
	private static void localHour(int hour) {
		int utcHour = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void localPushBecomesANotificationAndAToast() throws Exception {
		MainActivity activity = Host.launch();
		Host.runningTask(activity, "com.android.launcher");
		long before = System.currentTimeMillis();
		MainActivity.SendLocalPush(activity, 7, 60000, "Your energy is full");
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		fireAlarm(activity);

		Notification notification = shadowOf(notifications(activity)).getNotification(0);
		assertEquals("Game", shadowOf(notification).getContentTitle());
		assertEquals("Your energy is full", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("Your energy is full", open.getStringExtra("Message"));
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Your energy is full", ((TextView) toast.getView().findViewById(activity.getResources().getIdentifier("toast_text", "id", activity.getPackageName()))).getText());
		assertEquals(Gravity.CENTER, toast.getGravity());
	}

	@Test
	public void noPushWhileTheGameIsInFrontAndCancelledAlarmsAreGone() throws Exception {
		MainActivity activity = Host.launch();
		Host.runningTask(activity, activity.getPackageName());
		MainActivity.SendLocalPush(activity, 7, 1000, "Hello");
		fireAlarm(activity);
		assertTrue(shadowOf(notifications(activity)).getAllNotifications().isEmpty());
		assertEquals("Hello", CommonUtilities.NOTICE_MESSAGE);
		assertNull(shadowOf(activity).getNextStartedActivity());

		MainActivity.SendLocalPush(activity, 8, 1000, "Later");
		MainActivity.CancelLocalPush(activity, 8);
		assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void withPushOffOnlyDaytimeMessagesAreShown() throws Exception {
		MainActivity activity = Host.launch();
		Host.runningTask(activity, "com.android.launcher");
		MainActivity.StopLocalPush(activity, false);
		localHour(23);
		MainActivity.SendLocalPush(activity, 7, 1000, "Night");
		fireAlarm(activity);
		assertTrue(shadowOf(notifications(activity)).getAllNotifications().isEmpty());

		localHour(12);
		MainActivity.SendLocalPush(activity, 7, 1000, "Noon");
		fireAlarm(activity);
		assertEquals("Noon", shadowOf(shadowOf(notifications(activity)).getNotification(0)).getContentText());
	}

	/** A push arrives while another app is in front; the alert screen that it starts. */
	private static MyAlert alert(String message) throws Exception {
		MainActivity game = Host.launch();
		Host.runningTask(game, "com.android.launcher");
		MainActivity.SendLocalPush(game, 7, 1000, message);
		fireAlarm(game);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(MyAlert.class.getName(), started.getComponent().getClassName());
		assertEquals(message, started.getStringExtra("Message"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(MyAlert.class, started).setup().get();
	}

	@Test
	public void pushAlertStartsTheGameOrCancels() throws Exception {
		MyAlert activity = alert("Raid starts now");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game", shadowOf(dialog).getTitle());
		assertEquals("Raid starts now", shadowOf(dialog).getMessage());
		assertEquals("게임 시작", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("취소", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		NotificationManager nm = notifications(activity);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(activity.isFinishing());

		activity = alert("Raid starts now");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// back closes the alert and its screen
		activity = alert("Raid starts now");
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
