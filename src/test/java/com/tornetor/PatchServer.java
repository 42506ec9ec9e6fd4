package com.tornetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The patch server's part for the start example and the tests: static files from one folder over
 * HTTP on 127.0.0.1, at a free port. runPatch does the Unity script's part of a patch.
 */
public class PatchServer implements AutoCloseable {
	private final HttpServer server;

	public PatchServer(File root) throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 sends no body at all, so a missing file answers 404 with no body, and
			// so does an empty file, with 200.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// A thread pool lets a stalled handler hold its own thread without blocking the other
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Answers each request under the path with its headers, then holds its body back until released. */
	public void stall(String path, CountDownLatch release) {
		server.createContext(path, exchange -> {
			// One body byte is promised and never written, so the client waits until the latch is
			// released or 90 s pass, and then the connection is closed.
			exchange.sendResponseHeaders(200, 1);
			try {
				release.await(90, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Starts a patch as the game's script does, answers RecvOnCheckStart with 3 after a moment
	 * (the player's answer), and hands on each Unity message from the start on until RecvOnFinish.
	 */
	public static void runPatch(File local, String url, Consumer<String> messages) throws InterruptedException {
		// Starts after the messages already logged, so earlier patches in the same test are not
		// handed on again.
		int seen = ShadowLog.getLogsForTag("Unity").size();
		new NPatch().PatchStart(local.getPath(), url, "Game", false);
		long answerAt = Long.MAX_VALUE;
		long deadline = System.currentTimeMillis() + 60000;
		for (boolean finished = false; !finished; Thread.sleep(20)) {
			assertTrue("no RecvOnFinish", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			for (; seen < logs.size(); seen++) {
				String message = logs.get(seen).msg;
				messages.accept(message);
				if (message.contains(" RecvOnCheckStart")) {
					// The answer is sent about 300 ms after the question and only once, because
					// answerAt is reset to MAX_VALUE below.
					answerAt = System.currentTimeMillis() + 300;
				}
				// The rest of the batch is still handed on before the loop ends.
				finished |= message.contains(" RecvOnFinish ");
			}
			if (System.currentTimeMillis() >= answerAt) {
				answerAt = Long.MAX_VALUE;
				NPatchHandler.OnCheckStartResult(3);
			}
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
