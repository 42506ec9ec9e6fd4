package com.callalin.arose.korgoogle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.tornetor.yui.GooglePlusManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	public static CustomProgressDlg _customProbar = null;
	private static int MEGABYTE = 1024 * 1024;


	public static VideoViewButtonDialog _viewButtonDialog = null;
	public static Toast mToast = null;

	public static VideoViewBridge video = null;

	private static Activity _activityWeb = null;
	private static WebViewBridge _web = null;

	private static String _goName = null;
	private static String _strUrlWeb = null;

	private Activity _Activity;
	private final int MY_PERMISSION_REQUEST_CHECK = 100;
	private final int MY_PERMISSION_REQUEST_ALL_AGREE = 101;

	private final String PERMISSION_AGREE = "AGREE";
	private final String PERMISSION_REJECT = "REJECT";

	/**
	 * Push registration runs first, so a stored registration id is already in CommonUtilities
	 * before any Unity script calls GetDeviceToken.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("log13", "onCreate");
		TokenCheck();

		//팅김 방지
		OtherAppKill();

		//Facebook 처리
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	/**
	 * Runtime permission requests exist only from API 23, so older devices skip the check
	 * entirely.
	 */
	private void CheckPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermisionCheck("android.permission.WRITE_EXTERNAL_STORAGE");
		}
	}

	/**
	 * Runs on the UI thread of the activity Unity currently holds, so it can be called from the
	 * Unity scripting thread. Empty or null permission names and already granted permissions send
	 * no request.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void PermisionCheck(final String strPermission) {

		_Activity = UnityPlayer.currentActivity;

		// Android needs requestPermissions on the UI thread, so the check is posted rather than
		// run inline.
		_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (!TextUtils.isEmpty(strPermission)) {
						if (_Activity.checkSelfPermission(strPermission) != PackageManager.PERMISSION_GRANTED) {
							String pms[] = {strPermission};
							_Activity.requestPermissions(pms, MY_PERMISSION_REQUEST_CHECK);
						}
					}
				}
			}
		});
	}


	/**
	 * Forwards every activity result so Google sign-in flows started elsewhere can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		GooglePlusManager.onActivityResult_Bridge(requestCode, resultCode, data);
	}

	/**
	 * Always answers Unity with exactly one message, "AGREE" or "REJECT", so the Unity side never
	 * waits forever.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		String strResult;
		switch (requestCode) {
			// The all-agree request code is reported as agreed whatever the grant results say.
			case MY_PERMISSION_REQUEST_ALL_AGREE: {
				strResult = PERMISSION_AGREE;
				break;
			}
			case MY_PERMISSION_REQUEST_CHECK: {
				boolean bAgree = true;
				strResult = PERMISSION_AGREE;
				// A denial only counts if a non-empty permission name sits at the same index. A
				// denial with no matching name is skipped, so an empty result array gives "AGREE".
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						if (!(permissions.length > i && permissions[i] != null
								&& permissions[i].length() > 0)) {
							continue;
						}
						bAgree = false;
						break;
					}
				}
				if (!bAgree) {
					strResult = PERMISSION_REJECT;
				}
				break;
			}
			// Unknown request codes are treated as agreed.
			default:
				strResult = PERMISSION_AGREE;
				break;

		}
		UnityPlayer.UnitySendMessage("PermissionCheckManager", "onRequestPermissionsResult", strResult);
	}


	// 실행 시 돌아가고 있는 다른 앱들을 종료한다

	private void OtherAppKill() {
		// Walks the running process list and asks the system to stop every package except this
		// process, Facebook, "nhn" processes and service-importance processes other than "mvagent".
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> list = activityMgr.getRunningAppProcesses();
		for (int i = 0; i < list.size(); i++) {
			int pid = list.get(i).pid;
			int Importance = list.get(i).importance;

			int iMyPid = android.os.Process.myPid();

			if (pid == iMyPid)
				continue;
			// Processes at service importance are kept unless their name contains "mvagent".
			if (Importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && !list.get(i).processName.contains("mvagent"))
				continue;

			if (list.get(i).processName.contains("facebook")) {
				continue;
			}
			if (list.get(i).processName.contains("nhn")) {
				continue;
			}
			// The process name is passed where a package name is expected, so it only matches when
			// the two are equal.
			activityMgr.restartPackage(list.get(i).processName);
		}
	}

	//앱 서명 가져오거나, 해시 가져오는 용도의 함수
	public static String GetAppSignature(Activity activity) {
		// With several signatures only the last one's hash is returned. Any failure returns null.
		String hash = null;

		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature sig : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sig.toByteArray());
				// Base64.DEFAULT ends the output with a newline that callers must trim before comparing.
				hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));

			}
		} catch (Exception e) {

		}
		return hash;
	}

	public static String GetAppHash(Activity activity) {
		// Hashes the installed APK file. Any failure, including an unreadable file, returns null
		// instead of throwing.
		String hash = null;

		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);

			String app_path = packageInfo.applicationInfo.sourceDir;
			FileInputStream fs = new FileInputStream(app_path);

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			byte buffer[] = new byte[2048];
			int numBytes;
			while ((numBytes = fs.read(buffer)) != -1) {
				md.update(buffer, 0, numBytes);
			}
			fs.close();

			byte[] digest = md.digest();

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 and then dropping the first digit left-pads each byte to two hex
				// digits. For example 0x0a gives "10a", and the result is "0a".
				sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
			}

			hash = sb.toString();
		} catch (Exception e) {

		}
		return hash;
	}


	public static String GetAndID(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}


	/**
	 * Any video already playing is dismissed before the new one is created, so only one
	 * VideoViewBridge is ever held in the static field.
	 */
	public static void PlayMovieURL(final Activity activity, final String url, final boolean bTouchClose, final boolean justFirstMovie, final String toastMessage) {

		// 다이얼로그 생성하는 부분은 메인쓰레드에서 처리
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (video != null) {
					video.DismissVideo();
					video = null;
				}

				video = new VideoViewBridge();
				video.CreateDlg(activity, url, bTouchClose, toastMessage, justFirstMovie);
			}
		});
	}

	/**
	 * Reuses the current player when there is one, so the next clip plays without a new dialog.
	 * Only without a player is a dialog created, with skipping off.
	 */
	public static void PlayNextMovieURL(final Activity activity, final String url, final boolean showTextureOnFailed, final String filePath) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (video == null) {
					video = new VideoViewBridge();
					video.CreateDlg(activity, url, showTextureOnFailed, filePath, false);
				} else {
					video.PlayNextVideo(url, showTextureOnFailed, filePath);
				}
			}
		});
	}

	public static void MovieSeekTo(final Activity activity, final int msec) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (video != null) {
					video.MovieSeekTo(msec);
				}
			}
		});
	}

	/**
	 * Runs on the calling thread, unlike the playback methods, which post to the UI thread.
	 */
	public static void DismissVideo() {
		if (video != null) {
			video.DismissVideo();
			video = null;
		}
	}

	/**
	 * Each call replaces the stored button dialog without dismissing the previous one.
	 */
	public static void ShowMovieButton(final Activity activity, final int x, final int y, final int posX, final int posY, final String imagePath) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_viewButtonDialog = new VideoViewButtonDialog(activity, x, y, posX, posY, imagePath);    // 버튼생성
				_viewButtonDialog.show();
			}
		});
	}

	public static void ChangeButtonImage(final Activity activity, final String imagePath) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_viewButtonDialog != null) {
					_viewButtonDialog.ChangeButtonImage(imagePath);    // 이미지 변경
				}
			}
		});
	}

	public static void DismissMovieButton() {
		if (_viewButtonDialog != null) {
			_viewButtonDialog.dismiss();
			_viewButtonDialog = null;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// _________^_o_^ 푸쉬 ^_ㅠ__________________生
	private void TokenCheck() {
		/*************************************************************************************************************************
		 * Push all token issued in the check process. ======================================== 푸쉬
		 * 관련하여 토큰 발행 등 체크 과정을 처리합니다
		 **************************************************************************************************************************/
		Log.i("log13", "TokenCheck");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set - comment out this line
		// while developing the app, then uncomment it when it's ready.
		GCMRegistrar.checkManifest(this);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM Server
			CommonUtilities.REGISTRATION_ID = regId;
		}
		Log.i("log13", "Regid =" + CommonUtilities.REGISTRATION_ID);
	}

	/**
	 * Returns null or a stale id until registration has completed.
	 */
	public static String GetDeviceToken() {
		return CommonUtilities.REGISTRATION_ID;
	}

	/***************************************************************************************************************************
	 * Web Move Bridge ====================================================== 웹 페이지 이동
	 ***************************************************************************************************************************/
	public static void ConnectWebPage(Activity activity, String goName, String url,
									  boolean Visility, boolean bAccessBack,
									  boolean bAppQuit, boolean bShowCloseButton) {
		// The values are kept in static fields that the posted runnable reads later, so a second
		// call made before it runs makes both runs use the latest values.
		_activityWeb = activity;
		_strUrlWeb = url;
		_goName = goName;

		_activityWeb.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// One WebViewBridge is reused across calls and only re-initialised.
				if (_web == null) {
					_web = new WebViewBridge();
				}

				_web.Init(_activityWeb, _goName, _strUrlWeb, Visility, bAccessBack, bAppQuit, bShowCloseButton);
			}
		});
	}


	/***************************************************************************************************************************
	 * Local PUSH Bridge
	 * ====================================================== 로컬 푸쉬
	 ***************************************************************************************************************************/


	//-----------------------------------------------------------------------
	// GCM Local_Push 관련 Start
	//-----------------------------------------------------------------------
	public static void SendLocalPush(Activity activity, int id, long time_ms, String message) {

		// The request code id is what identifies the alarm. Scheduling the same id again replaces
		// the earlier one because of FLAG_UPDATE_CURRENT.
		Intent intent = new Intent(activity, GCMBroadcastReceiver.class);

		intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("msg", message);
		PendingIntent sender = PendingIntent.getBroadcast(activity,
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) activity
				.getSystemService(Activity.ALARM_SERVICE);
		// time_ms is a delay from now, not an absolute time. For example 60000 fires about one
		// minute later, waking the device.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_ms, sender);
		Log.d("GCM", "ADDMessage ID:" + id + " Message:" + message);
	}

	public static void CancelLocalPush(Activity activity, int id) {

		// The intent must match the scheduled one in action, component and id for cancel to find
		// it. The extras are not part of that match.
		Intent intent = new Intent(activity, GCMBroadcastReceiver.class);

		intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) activity
				.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(pendingIntent);

		Log.d("GCM", "Cancel Message ID:" + id);
	}

	/**
	 * Only stores the "PushOn" flag. Alarms already scheduled stay in place.
	 */
	public static void StopLocalPush(Activity activity, boolean bCheck) {
		Log.d("GCM", "StopLocalPush2 : " + bCheck);
		SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("PushOn", bCheck);
		editor.commit();
	}


	//-----------------------------------------------------------------------
	// progreesDlg 초기화
	public static ProgressDialog mSpinner = null;

	public static void ShowProgreesDlg(final Activity activity, final String Msg) {
		// The old spinner is dismissed on the UI thread, in order with the shows and dismisses
		// posted there from Unity's thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSpinner != null) {
					mSpinner.dismiss();
					mSpinner = null;
				}
				mSpinner = ProgressDialog.show(activity, "", Msg,
						true);
			}

		});
	}

	public static void DismissProgreesDlg() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSpinner != null) {
					mSpinner.dismiss();
					mSpinner = null;
				} else Log.e("test", "mSpinner is null");
			}
		});
	}

	//------------------------------------------------------------------------
	// Progress bar
	//------------------------------------------------------------------------
	public static void ShowCircleProgreesDlg(final Activity activity, final boolean showBG) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is created once and kept. Later calls ignore a different showBG
				// value.
				if (_customProbar == null) {
					_customProbar = new CustomProgressDlg(activity, showBG);
				}
				_customProbar.show();
			}
		});
	}

	/**
	 * The dialog is kept after dismiss so it can be shown again.
	 */
	public static void DismissCircleProgreesDlg() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_customProbar != null) {
					_customProbar.dismiss();
				}
			}
		});
	}

	//-----------------------------------------------------------------------
	// WIFI 연결 체크 함수
	//-----------------------------------------------------------------------
	public static boolean IsWifiConnect(Activity activity) {
		ConnectivityManager wifiMgr = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);

		// Throws if the device reports no Wi-Fi network info. IsNetworkConnect guards against that
		// case.
		return wifiMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
	}

	//-----------------------------------------------------------------------
	// 네트워크 체크 함수
	//-----------------------------------------------------------------------
	public static boolean IsNetworkConnect(Activity activity) {
		boolean wifiConnect = false;
		boolean mobileConnect = false;

		ConnectivityManager wifiMgr = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (wifiMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifiConnect = wifiMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting();
		}

		if (wifiMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobileConnect = wifiMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		}

		return wifiConnect || mobileConnect;
	}

	//-----------------------------------------------------------------------
	// Toast Message
	//-----------------------------------------------------------------------
	public static void ShowToastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the latest toast is kept, so DismissToast cancels just that one.
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	public static void DismissToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	//-----------------------------------------------------------------------
	// Show Text
	//-----------------------------------------------------------------------
	public static void ShowText(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (video != null)
					video.ShowText(message);
			}
		});
	}

	public static void DismissText(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (video != null)
					video.DismissText();
			}
		});
	}

	//-----------------------------------------------------------------------
	// ConnectGooglePlay
	//-----------------------------------------------------------------------
	public static void ConnectGooglePlay(final Activity activity, final String marketURL) {
		// Opens the store link and then ends the whole process right away.
		Uri uri = Uri.parse(marketURL);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(i);
		System.exit(0);
	}

	// ----------------------------------------------------------------------------------------------
	// Memory Function Start


	public static long GetAppMemory(Activity activity) {
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);

		// Returns the total PSS in kilobytes.
		return memInfo.getTotalPss();
	}

	public static long GetSDCardCapacity() {
		long sdcardMemory = -1;

		StatFs stat;
		try {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			stat.restat(Environment.getExternalStorageDirectory().getPath());
			// The block count is cast to long before multiplying so large cards do not overflow
			// int. Returns whole megabytes, or -1 on failure.
			sdcardMemory = (long) stat.getAvailableBlocks() * stat.getBlockSize() / MEGABYTE;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sdcardMemory;
	}

	// Memory Function End
	// ----------------------------------------------------------------------------------------------
	public void onTrimMemory(int trimLevel) {
		super.onTrimMemory(trimLevel);
		Log.d("Test", "@@@@@  onTrimMemory @@@@@"); //현재는 trimLevel 구분하지 않고, 정리 안하는 것으로 적용할 것임.
	}
}
