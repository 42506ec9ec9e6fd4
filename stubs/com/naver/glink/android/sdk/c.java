// Stand-in for the Naver Cafe SDK's internal class c (plain stand-in of an SDK): e(Activity) is
// where the SDK takes up its screens again once the user has signed in.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class c {
	public static void e(Activity activity) {
		Log.i("Glink", "signed in: " + activity.getClass().getName());
	}
}
