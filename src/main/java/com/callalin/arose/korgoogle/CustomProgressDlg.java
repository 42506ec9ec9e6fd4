/*
 * Shows a dialog that cannot be cancelled and has no title, whose only content is a large spinning
 * progress bar on a transparent window. The constructor stores the context and the dimming choice,
 * and onCreate builds the window from them, so both are fixed before the dialog is first shown.
 */
package com.callalin.arose.korgoogle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class CustomProgressDlg extends Dialog {

	private Context _context = null;
	/**
	 * When false, the dim-behind flag is cleared so the screen behind the spinner stays at full
	 * brightness.
	 */
	private boolean _showBG = false;
	public CustomProgressDlg(Context context, boolean showBG) {
		super(context);
		_context = context;
		_showBG = showBG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_SetProgress();
	}

	private void _SetProgress()
	{
		// The no-title feature has to be requested before any content is added, which is why this
		// runs ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		if(false == _showBG) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ProgressBar proBar = new ProgressBar(_context, null, android.R.attr.progressBarStyleLarge);
		addContentView(proBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
