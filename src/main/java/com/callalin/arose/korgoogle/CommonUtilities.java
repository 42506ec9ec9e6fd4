package com.callalin.arose.korgoogle;

import android.content.Context;

/**
 * Push state shared by the activity, the GCM service and the alert screen, and resource look-ups
 * by name.
 */
public final class CommonUtilities {
	// null until the push registration id is known
	public static String REGISTRATION_ID = null;
	// the text of the last push message
	public static String NOTICE_MESSAGE = null;

	public static String _GetString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/**
	 * Gives 0 when no drawable has that name.
	 */
	public static int GetDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
