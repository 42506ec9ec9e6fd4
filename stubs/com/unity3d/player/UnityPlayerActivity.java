// Stand-in for the Unity engine's UnityPlayerActivity (plain stand-in: the engine itself is not
// rebuilt). Like the engine's, it makes itself the current activity when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
