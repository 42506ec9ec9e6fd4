// Stand-in for Naver login (plain stand-in of a sign-in service). Tokens live in this app's
// preferences "NaverOAuthLogin" and there are none until something stores them; the login screen
// answers that the user did not sign in.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class OAuthLogin {
	public static final String PREFERENCES = "NaverOAuthLogin";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";

	private static final OAuthLogin INSTANCE = new OAuthLogin();

	public static OAuthLogin getInstance() {
		return INSTANCE;
	}

	public OAuthLoginState getState(Context context) {
		if (getRefreshToken(context) == null) {
			return OAuthLoginState.NEED_LOGIN;
		}
		return tokens(context).getString(ACCESS_TOKEN, null) == null ? OAuthLoginState.NEED_REFRESH_TOKEN : OAuthLoginState.OK;
	}

	public String getRefreshToken(Context context) {
		return tokens(context).getString(REFRESH_TOKEN, null);
	}

	/** The service's answer to a refresh: the access token it holds for this app, null when none. */
	public String refreshAccessToken(Context context) {
		return getRefreshToken(context) == null ? null : tokens(context).getString(ACCESS_TOKEN, null);
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		// Shows no screen and answers false at once, where Naver login opens its login screen.
		handler.run(false);
	}

	private static SharedPreferences tokens(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
