// Stand-in for the Facebook SDK (plain stand-in for ad analytics; Maven Central has the SDK only
// as an AAR whose support libraries no reachable registry serves).
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
		// Only logs; the SDK itself initializes.
		Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
