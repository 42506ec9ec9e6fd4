// Stand-in for Google Play services' Auth entry point (plain stand-in of a sign-in service). The
// account that signs in through the host's sign-in screen is kept until signOut.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
	public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {
		/** Action of the sign-in screen; its answer carries these two extras. */
		public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
		public static final String EXTRA_ID = "id";
		public static final String EXTRA_EMAIL = "email";

		private GoogleSignInAccount signedIn;

		/** Done at once: successful with the account that signed in last, failed when none has. */
		public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
			return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(signedIn));
		}

		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent(ACTION_SIGN_IN);
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			GoogleSignInAccount account = null;
			if (data != null && data.getStringExtra(EXTRA_ID) != null && data.getStringExtra(EXTRA_EMAIL) != null) {
				account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL));
				signedIn = account;
			}
			return new GoogleSignInResult(account);
		}

		public void signOut(GoogleApiClient client) {
			// Play services returns a pending result for signOut; this clears the account at once
			// and returns nothing.
			signedIn = null;
		}
	}
}
