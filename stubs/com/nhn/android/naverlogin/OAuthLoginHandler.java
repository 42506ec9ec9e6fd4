// Stand-in for Naver login's result handler (plain stand-in of a sign-in service).
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
