package com.callalin.arose.korgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Transparent activity that shows a push message as a dialog, offering to start the game or
 * cancel.
 */
public class MyAlert extends Activity {

	LinearLayout ly;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ly = new LinearLayout(this);
		ly.setBackgroundColor(Color.TRANSPARENT);

		// 액티비티의 타이틀바를 숨긴다.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		context = this;

		final String Message = getIntent().getStringExtra("Message");
		String title = CommonUtilities._GetString(context, "app_name");
		final String gamestart = CommonUtilities._GetString(context, "game_start");
		String gameCancle = CommonUtilities._GetString(context, "cancel");
		final String appId = context.getPackageName();

		setContentView(ly);
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		Log.i("Log3", "Activity : " + CommonUtilities.NOTICE_MESSAGE);
		alert_confirm
				.setTitle(title)
				.setMessage(Message)
				.setIcon(CommonUtilities.GetDrawable(context, "notification_icon"))
				.setPositiveButton(gamestart,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager nm;
								nm = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// Starting the game clears all of this app's notifications first.
								nm.cancelAll();

								// The package's own launch intent. The flags bring an existing
								// game task forward instead of stacking a new copy.
								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(appId);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK); // 이걸 넣으면 이전
								// 액티비티가 종료되먼서
								// 시작된다.
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(gameCancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				// Back or a tap outside cancels the dialog; the screen goes with it.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

}
