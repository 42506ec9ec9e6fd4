package com.callalin.arose.korgoogle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void clearStatics() {
		CommonUtilities.REGISTRATION_ID = null;
		MainActivity.mToast = null;
		MainActivity.mSpinner = null;
		MainActivity._customProbar = null;
	}

	@Test
	public void launchRegistersForPushAndHandsTheTokenToUnity() {
		Host.launch();
		Host.runStartedServices();
		String token = MainActivity.GetDeviceToken();
		assertTrue(token.matches("[0-9a-f]{64}"));
		assertTrue(Host.unityMessages().contains("MainFramework OnReceivePushToken " + token));

		// A second start finds the stored id and registers no more.
		CommonUtilities.REGISTRATION_ID = null;
		Host.launch();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(token, MainActivity.GetDeviceToken());
	}

	@Test
	public void launchStopsOtherAppsButKeepsItsOwnAndTheSparedOnes() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(process("com.other.game", 1, 100));
		processes.add(process("com.facebook.katana", 2, 100));
		processes.add(process("com.nhn.android.search", 3, 100));
		processes.add(process("com.service.visible", 4, 300));
		processes.add(process("com.callalin.arose.korgoogle", android.os.Process.myPid(), 100));
		shadowOf(am).setProcesses(processes);
		Host.launch();
		assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());

		processes.add(process("com.vendor.mvagent", 5, 300));
		shadowOf(am).setProcesses(processes);
		Host.launch();
		assertEquals("com.vendor.mvagent", shadowOf(am).getBackgroundPackage());
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		info.importance = importance;
		return info;
	}

	@Test
	public void permissionResultsReachPermissionCheckManager() throws Exception {
		MainActivity activity = Host.launch();
		activity.PermisionCheck(permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[]{permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

		String[] asked = {permission.WRITE_EXTERNAL_STORAGE};
		activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		// a denial without a named permission does not count, and the all-agree code always agrees
		activity.onRequestPermissionsResult(100, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
		List<String> answers = Host.unityMessages();
		answers.removeIf(m -> !m.startsWith("PermissionCheckManager onRequestPermissionsResult "));
		assertEquals(Arrays.asList("REJECT", "AGREE", "AGREE", "AGREE"), answers.stream().map(m -> m.substring(m.lastIndexOf(' ') + 1)).toList());

		// The permission bridge Unity calls asks through the same activity.
		com.tornetor.permissioncheck.MainActivity bridge = new com.tornetor.permissioncheck.MainActivity();
		assertFalse(bridge.checkSelfPermission(permission.CAMERA));
		ReflectionHelpers.callInstanceMethod(bridge, "requestPermissions", ReflectionHelpers.ClassParameter.from(String.class, permission.CAMERA));
		assertEquals(permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity).grantPermissions(permission.CAMERA);
		assertTrue(bridge.checkSelfPermission(permission.CAMERA));
	}

	@Test
	public void appIdentityGivesSignatureHashApkHashAndAndroidId() throws Exception {
		MainActivity activity = Host.launch();
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		byte[] cert = {1, 2, 3, 4};
		info.signatures = new Signature[]{new Signature(cert)};
		File apk = File.createTempFile("app", ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write("apk".getBytes("UTF-8"));
		}
		info.applicationInfo.sourceDir = apk.getPath();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.DEFAULT), MainActivity.GetAppSignature(activity));
		assertEquals("44b7d352026ef7177875a6cb619d638f", MainActivity.GetAppHash(activity));
		assertEquals("a1b2c3d4", MainActivity.GetAndID(activity));

		info.applicationInfo.sourceDir = apk.getPath() + ".missing";
		assertNull(MainActivity.GetAppHash(activity));
	}

	@Test
	public void wifiAndNetworkState() {
		MainActivity activity = Host.launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(MainActivity.IsWifiConnect(activity));
		assertTrue(MainActivity.IsNetworkConnect(activity));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(MainActivity.IsNetworkConnect(activity));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MainActivity.IsWifiConnect(activity));
		assertTrue(MainActivity.IsNetworkConnect(activity));
	}

	@Test
	public void toastIsShownAndDismissed() {
		MainActivity activity = Host.launch();
		MainActivity.ShowToastMessage(activity, "hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Toast toast = ShadowToast.getLatestToast();
		MainActivity.DismissToast();
		assertTrue(shadowOf(toast).isCancelled());
		assertNull(MainActivity.mToast);
	}

	@Test
	public void progressDialogsAreShownAndDismissed() throws InterruptedException {
		MainActivity activity = Host.launch();
		MainActivity.ShowProgreesDlg(activity, "loading");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog spinner = MainActivity.mSpinner;
		assertTrue(spinner.isShowing());
		assertEquals("loading", shadowOf((android.app.ProgressDialog) spinner).getMessage());
		MainActivity.DismissProgreesDlg();
		assertFalse(spinner.isShowing());
		// Unity's thread shows the spinner and dismisses it before the UI thread has shown it
		Thread script = new Thread(() -> {
			MainActivity.ShowProgreesDlg(activity, "loading");
			MainActivity.DismissProgreesDlg();
		});
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		MainActivity.ShowCircleProgreesDlg(activity, false);
		shadowOf(Looper.getMainLooper()).idle();
		CustomProgressDlg circle = MainActivity._customProbar;
		assertTrue(circle.isShowing());
		assertFalse(shadowOf(circle).isCancelable());
		assertEquals(0, circle.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		MainActivity.DismissCircleProgreesDlg();
		assertFalse(circle.isShowing());
		// the kept dialog is shown again
		MainActivity.ShowCircleProgreesDlg(activity, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(circle, ShadowDialog.getLatestDialog());
		assertTrue(circle.isShowing());
	}

	@Test
	public void memoryAndSdCardFigures() {
		MainActivity activity = Host.launch();
		assertTrue(MainActivity.GetAppMemory(activity) >= 0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 512);
		assertEquals(512L * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), MainActivity.GetSDCardCapacity());
	}

	@Test
	public void storeLinkOpensTheMarketUrlThenExits() {
		MainActivity activity = Host.launch();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			MainActivity.ConnectGooglePlay(activity, "market://details?id=com.callalin.arose.korgoogle");
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.callalin.arose.korgoogle", market.getDataString());
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
