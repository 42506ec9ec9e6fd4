/*
 * Keeps a single static Wi-Fi lock so the radio stays on. Acquiring while a lock is held does
 * nothing, so one release undoes any number of earlier acquires.
 */
package com.tornetor.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiLock
{
	private static WifiManager.WifiLock wifiLock = null;
	
	public static void AcquireWifiLock(Context context)
	{
		Log.e("WifiLock", "Acquiring wifiLock");
		
		if (wifiLock == null)
		{
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    wifiLock = manager.createWifiLock("wifilock");
		    // The lock is acquired only once before it is released and set to null, so its count
		    // never goes above one.
		    wifiLock.setReferenceCounted(true);
		    wifiLock.acquire();
		}
	}
	
	public static void ReleaseWifiLock()
	{
        Log.e("WifiLock", "Releasing wifiLock");
		
		if (wifiLock != null)
		{
			wifiLock.release();
			wifiLock = null;
		}
	}
}
