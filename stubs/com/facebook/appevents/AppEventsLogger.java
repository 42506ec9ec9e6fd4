// Stand-in for the Facebook SDK's app event logger (plain stand-in for ad analytics): it logs the
// activation that the SDK would report.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	/**
	 * Only logs; nothing is reported, unlike the SDK.
	 */
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + context.getPackageName() + " " + applicationId);
	}
}
