// Stand-in for the Naver Cafe SDK's alert-message dialog (plain stand-in of an SDK): the message
// in a dialog whose button calls the callback; cancelling it tells the login listener no.
package com.naver.glink.android.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.naver.glink.android.sdk.Glink;

public class a_2 extends DialogFragment {
	private String message;
	private a callback;

	public static void a(FragmentManager fragmentManager, String message, a callback) {
		a_2 dialog = new a_2();
		dialog.message = message;
		dialog.callback = callback;
		dialog.show(fragmentManager, "alert");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						callback.a(dialog, whichButton);
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (callback.listener != null) {
			callback.listener.onLoggedIn(false);
		}
	}

	public abstract static class a {
		final Glink.OnLoggedInListener listener;

		public a(Glink.OnLoggedInListener listener) {
			this.listener = listener;
		}

		public abstract void a(DialogInterface dialog, int whichButton);
	}
}
