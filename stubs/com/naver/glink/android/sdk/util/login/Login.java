// Stand-in for the Naver Cafe SDK's login settings (plain stand-in of an SDK): a(Context) is
// where the SDK readies Naver login for the context.
package com.naver.glink.android.sdk.util.login;

import android.content.Context;
import android.util.Log;

public class Login {
	public static void a(Context context) {
		Log.i("Glink", "login ready: " + context.getPackageName());
	}
}
