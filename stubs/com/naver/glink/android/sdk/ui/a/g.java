// Stand-in for the Naver Cafe SDK's progress indicator (plain stand-in of an SDK).
package com.naver.glink.android.sdk.ui.a;

import android.app.ProgressDialog;
import android.content.Context;

public class g {
	private static ProgressDialog dialog;

	/** Shows the progress indicator, replacing one already shown. */
	public static void a(Context context, CharSequence message) {
		a();
		dialog = ProgressDialog.show(context, null, message, true);
	}

	/** Hides the progress indicator. */
	public static void a() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
