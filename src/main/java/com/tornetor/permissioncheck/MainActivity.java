/*
 * Wraps Android runtime permission checks and requests for the current Unity activity. Below
 * Marshmallow every permission counts as granted and no request is made, because permissions there
 * are granted at install time.
 */
package com.tornetor.permissioncheck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MainActivity {

	/**
	 * Request code sent with each request, so the activity's result callback can match the answer
	 * to it.
	 */
	private final int MY_PERMISSION_REQUEST_CHECK = 100;
	
	public boolean checkSelfPermission(String permission)
	{	
		// Starts as true so that older API levels report the permission as granted without asking.
		boolean hasPermission = true;
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
		{
			Activity activity = UnityPlayer.currentActivity;
			int permissionCheck  = activity.checkSelfPermission(permission);
			Log.i("Unity", "### PermissionCheck ### " + "checkSelfPermission : " + permission + " Check : " +  permissionCheck);   
			if(permissionCheck  != PackageManager.PERMISSION_GRANTED) // 사용자 권한 있는확인
				hasPermission = false;
		}

		return hasPermission;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions(String permission)
	{
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
		{
			Activity activity = UnityPlayer.currentActivity;
			
			Log.i("Unity", "### PermissionCheck ### " + "requestPermissions : " + permission);
			activity.requestPermissions(new String[]{permission}, MY_PERMISSION_REQUEST_CHECK);
		}
	}
}
