// Small working replacement for the GCM client library's GCMRegistrar (the library is not served)
// that also stands in for the push server's registration answer.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Push needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** The app must declare its C2D_MESSAGE permission and a receiver for each GCM action. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + e.getMessage());
		}
		for (String action : new String[]{ACTION_REGISTRATION, ACTION_RECEIVE}) {
			if (pm.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0).isEmpty()) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	/** Gives the stored registration id, or "" when this app has none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Answers as the push server does: a REGISTRATION broadcast to this app carrying an id made
	 * from the sender id, this device's id and the package.
	 */
	public static void register(Context context, String senderId) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		// Unlike the library, which asks the GCM service and gets the id back later, this
		// broadcasts at once an id made here; the same sender, device and package always give the
		// same id.
		intent.putExtra(EXTRA_REGISTRATION_ID, digest(senderId + ":" + androidId + ":" + context.getPackageName()));
		context.sendBroadcast(intent);
	}

	private static String digest(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
