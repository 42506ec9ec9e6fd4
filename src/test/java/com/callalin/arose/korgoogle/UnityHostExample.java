package com.callalin.arose.korgoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.tornetor.NPatch;
import com.tornetor.NPatchHandler;
import com.tornetor.PatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The start: does the hosts' part (the patch server, the device, the Unity script) and runs the
 * game's launch and patch as a player's device does, printing every Unity message.
 * Run it with: mvn test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		try (PatchServer server = new PatchServer(new File("stubs/patch-server"))) {
			MainActivity activity = MainActivityTest.launch();
			// the device reports the game as the running task
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(activity, MainActivity.class);
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			MainActivityTest.runStartedServices();
			System.out.println("GetDeviceToken: " + MainActivity.GetDeviceToken());

			File local = Files.createTempDirectory("patch").toFile();
			System.out.println("Patch " + server.url() + " into " + local);
			new NPatch().PatchStart(local.getPath(), server.url(), "Game", false);
			int printed = 0;
			boolean finished = false;
			while (!finished) {
				shadowOf(Looper.getMainLooper()).idle();
				List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
				for (; printed < messages.size(); printed++) {
					String message = messages.get(printed).msg;
					System.out.println("Unity <- " + message);
					if (message.contains(" RecvOnCheckStart")) {
						NPatchHandler.OnCheckStartResult(3);
					}
					finished |= message.contains(" RecvOnFinish ");
				}
				Thread.sleep(50);
			}
			Files.walk(local.toPath()).filter(Files::isRegularFile).forEach(f -> System.out.println("local file: " + f));
		}
	}
}
