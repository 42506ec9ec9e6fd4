/*
 * Signs the player into a Google account and reports the account id and email to the Unity object
 * YUI. initAuth checks that Play services are available, builds one static GoogleApiClient and
 * connects it. onConnected then tries a silent sign-in, either at once from cached credentials or
 * through a callback, and falls back to the interactive sign-in activity. That activity is started
 * on UnityPlayer.currentActivity, so its result reaches onActivityResult here only when the host
 * activity forwards it. Errors and progress go to YUI as OnAuthError and OnAuthResult strings.
 */
package com.tornetor.yui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.unity3d.player.UnityPlayer;

public class GooglePlus extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Static, so every GooglePlus instance shares one client. It is built once and keeps the first
	 * instance as its callback target.
	 */
	private static GoogleApiClient apiClient = null;
	
	void initAuth() 
	{
	    GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
	    int code = gaa.isGooglePlayServicesAvailable( UnityPlayer.currentActivity.getApplicationContext() );
		// Any result other than SUCCESS stops here, so no client is built and no sign-in starts.
		if( code != ConnectionResult.SUCCESS )
		{
			UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "PlayService not Available" );			
		}
		else
		{		
			GoogleSignInOptions gso = new GoogleSignInOptions
					.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.build();
		
			if( apiClient == null )
			{
				apiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
			}
			
			startAuthCodeGetting();
		}
	}

	public void startAuthCodeGetting() {
		// A client that is already connected goes straight to the silent sign-in; otherwise
		// connect leads later to onConnected or onConnectionFailed.
		if(apiClient.isConnected()){
			onConnected(null);
		}else{
			apiClient.connect();
		}

	}	

	@Override
	public void onConnected(Bundle bundle) 	{
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the OptionalPendingResult will be "done"
			// and the GoogleSignInResult will be available instantly.
			GoogleSignInResult result = opr.get();
		    // A failed cached result means there are no usable credentials, so the interactive
		    // flow starts.
		    if( result.isSuccess() )
		    {
				GoogleSignInAccount acct = result.getSignInAccount();
				String userId = acct.getId();
				String userEmail = acct.getEmail();

				UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
				UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);
				
		    }
		    else
		    {
				signIn();
			}
		} else {
			// If the user has not previously signed in on this device or the sign-in has expired,
			// this asynchronous branch will attempt to sign in the user silently.
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {

					if( googleSignInResult.isSuccess() )
					{
						GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
						String userId = acct.getId();
						String userEmail = acct.getEmail();

						UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
						UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);

					}
					else
					{
						signIn();
					}
				}
			});

		}
	}
	
	/**
	 * Request code for the interactive sign-in; onActivityResult handles sign-in only for results
	 * that carry this code.
	 */
	static final int RC_GET_AUTH_CODE = 101111;

	public void signIn() {
		UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "signIn");
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		UnityPlayer.currentActivity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
	}
	
	public void signOut(){
	    // Does nothing until a connected client exists, so a logout before any login sends
	    // nothing.
	    if (apiClient != null && apiClient.isConnected())	    
			Auth.GoogleSignInApi.signOut(apiClient);
	}

	@Override
	public void onConnectionSuspended(int cause) {}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "onConnectionFailed " + connectionResult.getErrorMessage() );
	}

    @Override
    public void onStart() {
       super.onStart();
       // Once a host starts this fragment, authentication begins automatically.
       initAuth();
    }	

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);

		// Every result is echoed to YUI before it is filtered. For example, a cancelled sign-in
		// reports onActivityResult101111/0 and then bad_sign_in.
		UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "onActivityResult" + requestCode + "/" + resultCode);

        if(requestCode == RC_GET_AUTH_CODE) {
            if(resultCode == Activity.RESULT_OK) {
        		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        		// A null result is treated the same as a failed one.
        		if( null != result && result.isSuccess() )
					{
						GoogleSignInAccount acct = result.getSignInAccount();
						String userId = acct.getId();
						String userEmail = acct.getEmail();

						UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
						UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);
					}
					else
					{
						UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "bad_sign_in");
					}
			}
			else {
				UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "bad_sign_in");
			}
			
		}
    }
}
