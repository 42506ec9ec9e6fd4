package com.callalin.arose.korgoogle;



import com.tornetor.PatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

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
			MainActivity activity = Host.launch();
			Host.runningTask(activity, activity.getPackageName());
			Host.runStartedServices();
			System.out.println("GetDeviceToken: " + MainActivity.GetDeviceToken());
			ShadowLog.getLogsForTag("Unity").forEach(message -> System.out.println("Unity <- " + message.msg));

			File local = Files.createTempDirectory("patch").toFile();
			System.out.println("Patch " + server.url() + " into " + local);
			PatchServer.runPatch(local, server.url(), message -> System.out.println("Unity <- " + message));
			Files.walk(local.toPath()).filter(Files::isRegularFile).forEach(f -> System.out.println("local file: " + f));
		}
	}
}
