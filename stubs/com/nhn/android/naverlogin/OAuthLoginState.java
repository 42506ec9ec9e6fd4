// Stand-in for Naver login's login state (plain stand-in of a sign-in service).
package com.nhn.android.naverlogin;

public enum OAuthLoginState {
	OK,
	NEED_REFRESH_TOKEN,
	NEED_LOGIN
}
