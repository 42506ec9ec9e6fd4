// Stand-in for Google Play services' signed-in account (plain stand-in of a sign-in service).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String email;

	public GoogleSignInAccount(String id, String email) {
		this.id = id;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}
}
