// Stand-in for Google Play services' optional pending result (plain stand-in of a sign-in
// service): the stand-in's results are always ready at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
	private final R result;

	public OptionalPendingResult(R result) {
		this.result = result;
	}

	public boolean isDone() {
		return true;
	}

	public R get() {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
