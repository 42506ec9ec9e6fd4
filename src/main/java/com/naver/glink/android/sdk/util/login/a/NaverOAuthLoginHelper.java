package com.naver.glink.android.sdk.util.login.a;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.ui.a.g;
import com.naver.glink.android.sdk.util.login.Login;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * Naver OAuth를 이용하는 {@link com.naver.glink.android.sdk.util.login.a.a.a_2}의 구현체
 */
public class NaverOAuthLoginHelper extends com.naver.glink.android.sdk.util.login.a.a.a_2 {

    private static final String TAG = NaverOAuthLoginHelper.class.getSimpleName();
    private final OAuthLoginHandler loginHandler;

    public NaverOAuthLoginHelper(final Activity activity, final Glink.OnLoggedInListener listener) {
        super(activity, listener);
        loginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // The activity is held weakly, so a result arriving after it is gone reaches
                // neither the listener nor the success follow-up.
                Activity activity = NaverOAuthLoginHelper.this.a.get();
                if (activity != null) {
                    if (listener != null) {
                        listener.onLoggedIn(success);
                    }

                    // The follow-up call runs only on success and only after the listener has been
                    // told.
                    if (success) {
                        com.naver.glink.android.sdk.c.e(activity);
                    }
            }

            }
        };
    }

    @Override
    public void a() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "login execute");
            Log.d(TAG, "alertMessage: " + c_3);
            Log.d(TAG, "handler: " + loginHandler);
        }

        final Activity activity = this.a.get();
        if (activity != null) {
            Login.a(activity);

            final OAuthLogin oAuthLogin = OAuthLogin.getInstance();
            // OK and NEED_REFRESH_TOKEN both try a token refresh first; only NEED_LOGIN goes
            // straight to the login screen. Any other state does nothing, and the listener is
            // never called.
            switch (oAuthLogin.getState(activity)) {
                case OK:
                case NEED_REFRESH_TOKEN:
                    String refreshToken = oAuthLogin.getRefreshToken(activity);
                    // With no stored refresh token, refreshing cannot work, so the full login flow
                    // starts.
                    if (!TextUtils.isEmpty(refreshToken)) {
                        new RefreshTokenTask(activity, new RefreshTokenTask.OnTokenRefreshed() {
                            @Override
                            public void onRefreshed(String accessToken) {
                                // An empty access token means the refresh failed, so the code
                                // falls back to interactive login instead of reporting failure.
                                if (TextUtils.isEmpty(accessToken)) {
                                    startOauthLogin(activity);
                                } else {
                                    handleResult(true);
                                }
                            }
                        }).execute();
                    } else {
                        startOauthLogin(activity);
                    }
                    break;

            case NEED_LOGIN:
                startOauthLogin(activity);
                    break;

        }
            }
    }

    private void handleResult(boolean result) {
        // Exceptions from the listener or follow-up are caught and only logged, so a refresh
        // success path never crashes the caller.
        try {
            loginHandler.run(result);
            } catch (Exception e) {
            Log.d("Glink", e.toString());
        }
    }

    private void startOauthLogin(final Activity activity) {
        // Without an alert message the login screen opens at once. Otherwise the user sees the
        // message first, and only the dialog's button callback starts login.
        if (TextUtils.isEmpty(c_3)) {
            OAuthLogin.getInstance().startOauthLoginActivity(
                    activity, loginHandler);
        } else {
            com.naver.glink.android.sdk.ui.a_2.a(activity.getFragmentManager(), c_3,
                    new com.naver.glink.android.sdk.ui.a_2.a(d) {
                @Override
                public void a(DialogInterface dialog, int whichButton) {
                    OAuthLogin.getInstance().startOauthLoginActivity(
                            activity, loginHandler);
                }

            });
        }
    }

    /**
     * Static, so the task holds no hidden reference to the helper. It does keep the context until
     * it finishes.
     */
    private static class RefreshTokenTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private OnTokenRefreshed listener;

        RefreshTokenTask(Context context, OnTokenRefreshed listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // The progress UI shown here is closed in onTokenRefreshed, after the listener runs.
            g.a(context, null);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return refreshToken(voids);
        }

        protected String refreshToken(Void... voids) {
            // This runs on the background thread because it blocks on a network call.
            return OAuthLogin.getInstance().refreshAccessToken(context);
        }

        @Override
        protected void onPostExecute(String accessToken) {
            onTokenRefreshed(accessToken);
        }

        protected void onTokenRefreshed(String accessToken) {
            if (listener != null) {
                listener.onRefreshed(accessToken);
            }
            g.a();
        }

        interface OnTokenRefreshed {
            void onRefreshed(String accessToken);
        }
    }

}
