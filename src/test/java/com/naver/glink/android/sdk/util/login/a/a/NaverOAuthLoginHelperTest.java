package com.naver.glink.android.sdk.util.login.a.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.naver.glink.android.sdk.util.login.a.NaverOAuthLoginHelper;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies a real Activity, SharedPreferences and dialogs, so the helper runs against
 * them without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NaverOAuthLoginHelperTest {
	/**
	 * Holds every boolean the helper hands its callback, in order, so a test can check both how
	 * many answers came and their order.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();
	private Activity activity;
	private NaverOAuthLoginHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new NaverOAuthLoginHelper(activity, results::add);
		// AsyncTask work runs inline on the calling thread, so idling the main looper finishes the
		// whole flow before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Writes straight into OAuthLogin's preferences file, so the helper finds a stored session
	 * without a real sign-in.
	 */
	private void storeTokens(String refreshToken, String accessToken) {
		activity.getSharedPreferences(OAuthLogin.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(OAuthLogin.REFRESH_TOKEN, refreshToken).putString(OAuthLogin.ACCESS_TOKEN, accessToken).commit();
	}

	@Test
	public void withoutTokensTheLoginScreenAnswersNotSignedIn() {
		helper.a();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), results);
	}

	@Test
	public void alertMessageIsShownBeforeTheLoginScreen() {
		helper.c_3 = "Sign in to write posts";
		helper.a();
		shadowOf(Looper.getMainLooper()).idle();
		// While the alert waits for its button, no answer may come.
		assertTrue(results.isEmpty());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sign in to write posts", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), results);
	}

	@Test
	public void storedTokensAreRefreshedAndAFailedRefreshFallsBackToLogin() {
		storeTokens("refresh", "access");
		helper.a();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), results);
		assertTrue(ShadowLog.getLogsForTag("Glink").stream().anyMatch(l -> l.msg.startsWith("signed in")));
		// No dialog may still be showing after a successful refresh.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With only a refresh token left the second attempt answers false, which is appended after
		// the earlier true.
		storeTokens("refresh", null);
		helper.a();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true, false), results);
	}
}
