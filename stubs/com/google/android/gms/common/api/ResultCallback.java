// Stand-in for Google Play services' result callback (plain stand-in of a sign-in service).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
