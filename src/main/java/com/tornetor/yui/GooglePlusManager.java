/*
 * Gives Unity static entry points that lazily create one GooglePlus object and call its login and
 * logout directly, without attaching it as a fragment. Sign-in results reach it only if the host
 * activity passes them to onActivityResult_Bridge.
 */
package com.tornetor.yui;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class GooglePlusManager {	
	
	private static GooglePlus gp;
	/**
	 * The singleton returned by getInstance; the static methods here never use it.
	 */
	private static GooglePlusManager gpm;
	
	public static GooglePlusManager getInstance(){
        if(gpm == null) {
        	gpm = new GooglePlusManager();
        }
        return gpm;
    }
       
	public static void Login() {
		if( gp == null ) {
			gp = new GooglePlus();
		}
		
		UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - Login");
		gp.initAuth();
	}

	public static void Logout() {
		if( gp == null ) {
			gp = new GooglePlus();
		}

		UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - Logout");
		gp.signOut();
	}
	
	/**
	 * The code sign-in results are checked against.
	 */
	public static final int RC_GET_AUTH_CODE = GooglePlus.RC_GET_AUTH_CODE;



	static public void onActivityResult_Bridge(int requestCode , int resultCode , Intent data) {
	  	 
		UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - onActivityResult_Bridge");

        // Results that arrive before Login or Logout has ever run are dropped.
        if( gp!=null) {
			gp.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
}
