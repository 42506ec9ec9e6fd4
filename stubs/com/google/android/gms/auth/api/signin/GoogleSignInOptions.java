// Stand-in for Google Play services' sign-in options (plain stand-in of a sign-in service): the
// stand-in's accounts always carry their email, so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static final class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		/**
		 * Unlike the library, this asks for no email scope.
		 */
		public Builder requestEmail() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
