// Stand-in for the Naver Cafe SDK's entry class (plain stand-in of an SDK): only the login
// listener that the SDK's login helpers answer.
package com.naver.glink.android.sdk;

public final class Glink {
	public interface OnLoggedInListener {
		void onLoggedIn(boolean success);
	}
}
