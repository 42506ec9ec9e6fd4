// Stand-in for the Naver Cafe SDK's base login helper (plain stand-in of an SDK): it keeps the
// activity weakly, the alert message shown before the login screen, and the login listener.
package com.naver.glink.android.sdk.util.login.a.a;

import android.app.Activity;

import com.naver.glink.android.sdk.Glink;

import java.lang.ref.WeakReference;

public abstract class a_2 {
	protected final WeakReference<Activity> a;
	protected String c_3;
	protected final Glink.OnLoggedInListener d;

	public a_2(Activity activity, Glink.OnLoggedInListener listener) {
		a = new WeakReference<Activity>(activity);
		d = listener;
	}

	/** Runs the login. */
	public abstract void a();
}
