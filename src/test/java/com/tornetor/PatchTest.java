package com.tornetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.callalin.arose.korgoogle.Host;
import com.callalin.arose.korgoogle.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PatchTest {
	/**
	 * The launcher's messages carry this prefix. patch() strips it, so each message starts with
	 * the method name.
	 */
	private static final String LAUNCHER = "@NPatchLauncherBehaviourForAND ";

	private MainActivity activity;
	private File local;
	private File serverFiles;

	@Before
	public void setUp() throws Exception {
		activity = Host.launch();
		// Reports the game as the running task. patchLevelNotificationsAndDestroy switches it to
		// the launcher to check the background behaviour.
		Host.runningTask(activity, activity.getPackageName());
		local = Files.createTempDirectory("local").toFile();
		serverFiles = Files.createTempDirectory("server").toFile();
		// The served files are copied into a fresh temp folder for each test, so serve() and
		// pack() can overwrite them freely. The relative path is resolved against the working
		// directory.
		Path from = new File("stubs/patch-server").toPath();
		for (Path file : Files.walk(from).filter(Files::isRegularFile).collect(Collectors.toList())) {
			Path to = serverFiles.toPath().resolve(from.relativize(file));
			Files.createDirectories(to.getParent());
			Files.copy(file, to);
		}
	}

	/** Runs a patch against the server files and gives the launcher's messages, method and text. */
	private List<String> patch() throws Exception {
		List<String> messages = new ArrayList<String>();
		// Each patch gets its own server and port, and the server is closed even when runPatch
		// fails.
		try (PatchServer server = new PatchServer(serverFiles)) {
			PatchServer.runPatch(local, server.url(), m -> {
				if (m.startsWith(LAUNCHER)) messages.add(m.substring(LAUNCHER.length()));
			});
		}
		return messages;
	}

	private static String finish(List<String> messages) {
		// runPatch stops at RecvOnFinish, so the last message is always the finish. An empty list
		// would throw.
		return messages.get(messages.size() - 1);
	}

	private void serve(String path, String text) throws Exception {
		Files.write(new File(serverFiles, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(local, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Serves pack/<folder>/<name> holding the given entries (a name ending in '/' is a folder) and
	 * gives its line for an info file, with the MD5 (null: the pack's own) and sizes.
	 */
	private String pack(String folder, String name, String md5, String... entries) throws Exception {
		File zip = new File(serverFiles, "pack/" + folder + "/" + name);
		zip.getParentFile().mkdirs();
		int unzipped = 0;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/")) {
					out.write(entry.getBytes(StandardCharsets.UTF_8));
					// Each file holds its own name as content, so the unzipped size is the sum of
					// the name lengths; "data/a.txt" adds 10. Folder entries add nothing.
					unzipped += entry.length();
				}
			}
		}
		byte[] bytes = Files.readAllBytes(zip.toPath());
		if (md5 == null) {
			// BigInteger(1, …) reads the digest as positive, and %032x keeps any leading zeros in
			// the 32 hex digits.
			md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		}
		// One tab-separated info line: name, MD5, unzipped size, zip size.
		return name + "\t" + md5 + "\t" + unzipped + "\t" + bytes.length + "\n";
	}

	/** Serves the pack res_0_2.zip with the given entries, listed in the info file 0.txt. */
	private void servePack(String md5, String... entries) throws Exception {
		serve("pack/info/0.txt", "after = 0\nuntil = 2\n" + pack("2", "res_0_2.zip", md5, entries));
	}

	@Test
	public void patchFromZeroToTwoThenTheFinalVersionEndsAtOnce() throws Exception {
		List<String> messages = patch();
		assertEquals(1, messages.stream().filter(m -> m.startsWith("RecvOnCheckStart")).count());
		List<String> steps = messages.stream().filter(m -> !m.startsWith("RecvOnUpdate")).collect(Collectors.toList());
		assertEquals(List.of("RecvOnCheckStart ", "RecvOnStartDownloadPack res_0_2.zip\t1\t", "RecvOnEndDownloadPack res_0_2.zip\t1\t",
				"RecvOnStartInstallPack res_0_2.zip\t1\t", "RecvOnEndInstallPack res_0_2.zip\t1\t", "RecvOnFinish 0\t\t"), steps);
		// the last figures: 319 bytes downloaded, 73 installed, 392 of 392 processed, 100%
		String[] figures = messages.get(messages.size() - 2).substring("RecvOnUpdate ".length()).split("\t");
		// Field 0 is skipped; 319 + 73 = 392.
		assertEquals(List.of("319", "319", "73", "73", "392", "392", "100.0"), List.of(figures).subList(1, 8));

		assertEquals("Version 2 of the game data.\n", read("data/notice.txt"));
		assertTrue(read("data/table/item.txt").startsWith("[Item]"));
		// The downloaded pack is deleted once it is installed.
		assertFalse(new File(local, "pack/res_0_2.zip").exists());
		assertTrue(read("patchedversion.0.txt").contains("PatchedVersion = 2.0"));
		assertTrue(read("patchlevel.ini").contains("PatchLevel = 0"));
		assertTrue(read("installdivision.txt").contains("packTitle = res_0_2\r\nDivision = 1"));

		messages = patch();
		// Already at the final version: only an update and the finish, with no check question.
		assertEquals(List.of("RecvOnUpdate", "RecvOnFinish"), messages.stream().map(m -> m.substring(0, m.indexOf(' '))).collect(Collectors.toList()));
		assertEquals("RecvOnFinish 0\t\t", finish(messages));

		// the server moves on to version 3, with a pack that holds folder entries as zip tools write them
		serve("pack/info/final.version.txt", "PatchVersion = 3\n");
		// A null MD5 makes pack() compute the real one.
		serve("pack/info/2.txt", "after = 2\nuntil = 3\n" + pack("3", "res_2_3.zip", null, "data/", "data/event/", "data/event/raid.txt"));
		assertEquals("RecvOnFinish 0\t\t", finish(patch()));
		assertEquals("data/event/raid.txt", read("data/event/raid.txt"));
		assertTrue(read("patchedversion.0.txt").contains("PatchedVersion = 3.0"));
	}

	@Test
	public void splitPackWhoseInstallStoppedInstallsOnlyItsRemainingPart() throws Exception {
		// The pack is split into parts ",1" and ",2". The first run's second part escapes the
		// folder, so the install stops at level 14 with Division = 2 recorded. The next run may
		// install only part 2.
		String first = pack("2", "res_0_2,1.zip", null, "data/a.txt");
		serve("pack/info/0.txt", "after = 0\nuntil = 2\n" + first + pack("2", "res_0_2,2.zip", null, "../escaped.txt"));
		assertTrue(finish(patch()).startsWith("RecvOnFinish 14\t"));
		assertTrue(read("installdivision.txt").contains("packTitle = res_0_2\r\nDivision = 2"));

		serve("pack/info/0.txt", "after = 0\nuntil = 2\n" + first + pack("2", "res_0_2,2.zip", null, "data/b.txt"));
		List<String> messages = patch();
		assertEquals(List.of("RecvOnStartInstallPack res_0_2,2.zip\t2\t"), messages.stream().filter(m -> m.startsWith("RecvOnStartInstall")).collect(Collectors.toList()));
		assertEquals("RecvOnFinish 0\t\t", finish(messages));
		assertEquals("data/b.txt", read("data/b.txt"));
		assertTrue(read("patchedversion.0.txt").contains("PatchedVersion = 2.0"));
	}

	@Test
	public void unreachableServerIsAnInputError() throws Exception {
		int port;
		// Binding port 0 and then closing the socket gives a port with nothing listening on it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> messages = new ArrayList<String>();
		PatchServer.runPatch(local, "http://127.0.0.1:" + port + "/", messages::add);
		assertTrue(finish(messages).contains("RecvOnFinish 1\tReady Patch Error...! Resource URL is Missing!"));
	}

	@Test
	public void brokenPackIsFetchedAgainUpToTheRetryCountThenFails() throws Exception {
		servePack("00000000000000000000000000000000", "data/a.txt");
		// Level 11 comes after the retries. Below, split with limit -1 counts each occurrence as
		// parts minus one, including a match at the very end.
		assertEquals("RecvOnFinish 11\t[1/1]res_0_2.zip is broken!\t", finish(patch()));
		// 6 s timeout over a 1 s retry term: 5 retries
		assertEquals(5, read("NPatchLog.txt").split("is broken. retry", -1).length - 1);
	}

	@Test
	public void packBodyThatStallsTimesOutThenFails() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		List<String> messages = new ArrayList<String>();
		try (PatchServer server = new PatchServer(serverFiles)) {
			// Only paths under /pack/2/ stall, so the info files still load and only the pack body
			// hangs.
			server.stall("/pack/2/", release);
			PatchServer.runPatch(local, server.url(), messages::add);
		} finally {
			// Releasing in finally frees the stalled handler threads even when runPatch fails.
			release.countDown();
		}
		assertTrue(finish(messages).endsWith("RecvOnFinish 16\tDownload file timeout!!\t"));
		// 6 s timeout over a 1 s retry term: 5 reconnects, then the next failure ends the patch
		assertEquals(5, read("NPatchLog.txt").split("Disconnected to server. retry", -1).length - 1);
	}

	@Test
	public void zipEntryLeavingTheLocalFolderFailsTheInstall() throws Exception {
		servePack(null, "data/a.txt", "../escaped.txt");
		assertTrue(finish(patch()).startsWith("RecvOnFinish 14\tInvalid entry path : ../escaped.txt"));
		// Nothing may be written outside the local folder.
		assertFalse(new File(local.getParentFile(), "escaped.txt").exists());
	}

	@Test
	public void badServerFilesEndWithTheirOwnErrorLevels() throws Exception {
		// Each step breaks a file that is read earlier than the last one, and the earlier broken
		// files stay broken. So each error shows the order of reading: systeminfo.txt, then
		// final.version.txt, then the info file.
		serve("pack/info/0.txt", "after = 0\nuntil = 2\n");
		assertEquals("RecvOnFinish 7\tInfo File Read Error!!\t", finish(patch()));
		serve("pack/info/final.version.txt", "Version = 2\n");
		assertEquals("RecvOnFinish 7\tfinal.version.txt parse error!\t", finish(patch()));
		serve("pack/info/systeminfo.txt", "MaxPatchLevel = 0\n");
		assertEquals("RecvOnFinish 2\tsysteminfo.txt parse error!\t", finish(patch()));
	}

	@Test
	public void localVersionAboveTheFinalOneIsALocalInfoError() throws Exception {
		// Version 5 is above the server's final version 2, which gives level 6.
		Files.write(new File(local, "patchedversion.0.txt").toPath(), "[Local]\r\nPatchedVersion = 5\r\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("RecvOnFinish 6\tRESOURCE >> Local version Error!!(5.0)\t", finish(patch()));
	}

	@Test
	public void patchLevelNotificationsAndDestroy() throws Exception {
		patch();
		new NPatch().SavePatchLevel(3);
		assertTrue(read("patchlevel.ini").startsWith("[Local]\r\nPatchLevel = 3\r\n"));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// the patch's notification went when the patch ended with the game in front
		assertNull(shadowOf(nm).getNotification(1));
		// With the launcher in front, Destroy(true) shows a toast and a notification, and
		// Destroy(false) removes the notification.
		Host.runningTask(activity, "com.android.launcher");
		new NPatch().Destroy(true);
		assertEquals("Game Patch Complete.", ShadowToast.getTextOfLatestToast());
		assertEquals("Game Patch Complete.", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		new NPatch().Destroy(false);
		assertNull(shadowOf(nm).getNotification(1));

		NotificationForUnity.createNotification("Game");
		Notification created = shadowOf(nm).getNotification(1);
		assertEquals("Game Patch Ready...", shadowOf(created).getContentText());
		NotificationForUnity.updateNotification("Patch 50%");
		assertEquals("Patch 50%", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		NotificationForUnity.complete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Game Patch Complete.", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		NotificationForUnity.cancel();
		assertNull(shadowOf(nm).getNotification(1));
		Host.runningTask(activity, activity.getPackageName());
		NotificationForUnity.createNotification("Game");
		NotificationForUnity.complete();
		shadowOf(Looper.getMainLooper()).idle();
		// With the game in front, complete() leaves no notification.
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void packNameAndPathRules() {
		// The end version is the third underscore field without any ",n", "[n]" or "(n)" suffix. A
		// name that does not parse gives 0.
		assertEquals(2f, Util.GetPackEndVersion("res_0_2.zip"), 0);
		assertEquals(2.5f, Util.GetPackEndVersion("res_1_2.5,3.zip"), 0);
		assertEquals(2f, Util.GetPackEndVersion("res_1_2[1].zip"), 0);
		assertEquals(2f, Util.GetPackEndVersion("lang_1_2(3).zip"), 0);
		assertEquals(0f, Util.GetPackEndVersion("broken.zip"), 0);
		// The level comes from "[n]" and the language code from "(n)". Either one is -1 when
		// missing.
		assertEquals(1, Util.GetPackLevel("res_1_2[1],2.zip"));
		assertEquals(-1, Util.GetPackLevel("res_1_2.zip"));
		assertEquals(3, Util.GetPackLangCode("lang_1_2(3).zip"));
		assertEquals(-1, Util.GetPackLangCode("lang_1_2.zip"));
		assertEquals("https://127.0.0.1/pack/info/0.txt", Util.PathCombine("https://127.0.0.1/", "pack", "info", "0.txt"));
	}
}
