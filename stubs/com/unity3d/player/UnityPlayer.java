// Stand-in for the Unity engine's UnityPlayer (plain stand-in: the engine itself is not rebuilt).
// It holds the activity that hosts the game and logs every message sent to a Unity object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Logs the message under the tag "Unity" as "object method text", where the engine would
	 * deliver it to the object's script.
	 */
	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("Unity", gameObject + " " + method + " " + text);
	}
}
