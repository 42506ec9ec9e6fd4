package com.tornetor.yui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callalin.arose.korgoogle.MainActivity;
import com.google.android.gms.auth.api.Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {

	/**
	 * Keeps the "YUI " messages without their prefix and clears the log, so each call sees only
	 * what came after the previous one.
	 */
	private static List<String> yuiMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("YUI ")) {
				messages.add(item.msg.substring(4));
			}
		}
		ShadowLog.clear();
		return messages;
	}

	/** The host's sign-in screen answers the request that Login started. */
	private static void answerSignIn(MainActivity activity, int resultCode, Intent answer) {
		// Login's request must be the next activity started for a result, carrying the sign-in
		// action and RC_GET_AUTH_CODE.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Auth.SignInApi.ACTION_SIGN_IN, request.intent.getAction());
		assertEquals(GooglePlusManager.RC_GET_AUTH_CODE, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, resultCode, answer);
	}

	@Test
	public void loginLogoutAndFailedSignIns() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears the messages logged while the activity was set up.
		ShadowLog.clear();

		GooglePlusManager.Login();
		assertEquals(List.of("OnAuthResult manager - Login", "OnAuthResult signIn"), yuiMessages());
		answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("id", "1234").putExtra("email", "player@example.com"));
		// The echo gives the request code, then the result code; RESULT_OK is -1.
		assertEquals(List.of("OnAuthResult manager - onActivityResult_Bridge", "OnAuthResult onActivityResult101111/-1",
				"_OnReceiveGooglePlusID 1234", "_OnReceiveGooglePlusEmail player@example.com"), yuiMessages());

		// signed in: the next login is silent
		GooglePlusManager.Login();
		assertEquals(List.of("OnAuthResult manager - Login", "_OnReceiveGooglePlusID 1234", "_OnReceiveGooglePlusEmail player@example.com"), yuiMessages());

		GooglePlusManager.Logout();
		assertEquals(List.of("OnAuthResult manager - Logout"), yuiMessages());
		GooglePlusManager.Login();
		// An OK answer without account data counts as bad_sign_in, and so does a cancel.
		answerSignIn(activity, Activity.RESULT_OK, new Intent());
		assertTrue(yuiMessages().contains("OnAuthError bad_sign_in"));

		GooglePlusManager.Login();
		answerSignIn(activity, Activity.RESULT_CANCELED, null);
		assertTrue(yuiMessages().contains("OnAuthError bad_sign_in"));

		// other request codes are only echoed
		GooglePlusManager.onActivityResult_Bridge(7, Activity.RESULT_OK, null);
		assertEquals(List.of("OnAuthResult manager - onActivityResult_Bridge", "OnAuthResult onActivityResult7/-1"), yuiMessages());
	}
}
