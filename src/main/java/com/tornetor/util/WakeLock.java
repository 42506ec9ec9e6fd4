/*
 * Holds one process-wide partial wake lock, which keeps the CPU running while the screen may turn
 * off. Acquiring while a lock is already held does nothing, and releasing drops the reference so
 * the next acquire creates a fresh lock.
 */
package com.tornetor.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLock
{
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * wakeLock 얻음
	 * 
	 * @param context
	 */
	public static void AcquireWakeLock(Context context)
	{
		Log.e("WakeLock", "Acquiring wakeLock");
		
		if( wakeLock == null )
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
	        wakeLock.acquire(); 
		}
	}
	
	/**
	 * wakeLock 해제
	 */
	public static void ReleaseWakeLock()
	{
        Log.e("WakeLock", "Releasing wakeLock");
		
		if( wakeLock != null )
		{
			wakeLock.release();
			wakeLock = null;
		}
	}
}
