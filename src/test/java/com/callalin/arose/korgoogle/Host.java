package com.callalin.arose.korgoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The hosts' part for the tests and the start: the device, the launcher and Unity's messages. */
public class Host {

	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Starts the game as the launcher does. */
	public static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs each service that the app started to the end of its work. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
			shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The device has the given package's screen in front. As Android 5.0 and later do, the running
	 * tasks name the game's own task whatever is in front; only the game's process tells.
	 */
	public static void runningTask(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, MainActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
		game.importance = packageName.equals(context.getPackageName()) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf(am).setProcesses(Collections.singletonList(game));
	}
}
