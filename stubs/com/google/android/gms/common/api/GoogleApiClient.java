// Stand-in for Google Play services' API client (plain stand-in of a sign-in service): connect()
// succeeds and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = callbacks;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		// Callbacks run inside connect() before it returns, whereas Play services calls them
		// later, asynchronously.
		for (ConnectionCallbacks callback : callbacks) {
			callback.onConnected(null);
		}
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(String api, GoogleSignInOptions options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}
}
