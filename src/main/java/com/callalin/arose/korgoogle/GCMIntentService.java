/*
 * Receives push events from the GCM library and routes them to the game or to the system tray.
 * Registration stores the token in CommonUtilities and hands it to the Unity object MainFramework.
 * An incoming message is dropped during quiet hours when the PushOn preference is off, and ignored
 * while the game runs in front. Otherwise it is shown three ways: a status-bar notification, a
 * MyAlert activity and a centred custom toast posted on the handler. The text passes between these
 * steps through the shared CommonUtilities.NOTICE_MESSAGE field.
 */
package com.callalin.arose.korgoogle;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.tornetor.Util;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {
    // GCM sender id
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private Context mContext;
    
    public GCMIntentService()
    {
        super(SENDER_ID);
    }

    private static final String TAG = "GCMIntentService";

    /**
     * Bound to the looper of the thread that constructs the service, so the posted toast runs
     * there rather than on the thread calling onMessage.
     */
    private  Handler mHandler = new Handler();
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // The token is kept in a static field and also forwarded to Unity through
        // OnReceivePushToken.
        CommonUtilities.REGISTRATION_ID = registrationId;

		UnityPlayer.UnitySendMessage( "MainFramework", "OnReceivePushToken", registrationId );
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
       
    	// Push On/Off 체크
		Log.d("GCM", "Taeyun Check Push Before : " ); 

		// PushOn defaults to true, so a missing preference never suppresses a message. When it is
		// false, messages arriving from 21:00 through 08:59 are discarded: hour 8 returns early,
		// while hour 9 continues. Outside that window a message goes through even with PushOn off.
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
		if(mPref != null) {
			boolean bPushOn = mPref.getBoolean("PushOn", true);
			Log.d("GCM", "bPushOn=" + bPushOn ); 
			if(!bPushOn) {
				Calendar calendar = Calendar.getInstance();
				int hours = calendar.get(Calendar.HOUR_OF_DAY);
				Log.d("GCM", "hours=" + hours ); 
				
				if(hours >= 21 || hours <= 8) {
					return;
				}

			}
		}
		
    	Log.d("GCM", "onMessage 00" ); 
        // The msg extra feeds the notification, the alert and the toast below, all through this
        // shared static field.
        CommonUtilities.NOTICE_MESSAGE = intent.getExtras().getString("msg"); 
        
        // The game's own process tells whether the game itself is on screen.
        boolean gameInFront = Util.AppRunCheck(context, getPackageName());

		Log.d("GCM", "onMessage 01" ); 
		Log.d("GCM", "onMessage  gameInFront=" + gameInFront + " AppID =" + getPackageName() ); 

        // With the game in front, no notification, alert or toast is produced, and the message
        // stays only in NOTICE_MESSAGE.
        if (gameInFront) {
			Log.d("GCM", "onReceive()-> Activity is running, received message will be ignored\nReceive Message ="+ CommonUtilities.NOTICE_MESSAGE); 
            return;
        }
        
        generateNotification(context, CommonUtilities.NOTICE_MESSAGE);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, which has
        // no task of its own.
        context.startActivity(new Intent(context, MyAlert.class).putExtra("Message", CommonUtilities.NOTICE_MESSAGE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        
        
        Log.i(TAG, "Received message : "+ CommonUtilities.NOTICE_MESSAGE); 
    	Log.d("GCM", "onMessage 11" ); 
    	
		// The context is kept in a field so the anonymous Runnable can reach it after onMessage
		// has returned.
		mContext = context;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext ,CommonUtilities.NOTICE_MESSAGE , Toast.LENGTH_LONG);
                // The layout and the text view are looked up by name at run time, so the
                // custom_toast layout must exist and must contain a toast_text view.
                int id = mContext.getResources().getIdentifier("custom_toast", "layout", mContext.getPackageName());
                View _Layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);

                int _ToastTextID = mContext.getResources().getIdentifier("toast_text", "id", mContext.getPackageName());
                TextView text = (TextView) _Layout.findViewById(_ToastTextID);
                text.setText(CommonUtilities.NOTICE_MESSAGE);
                toast.setView(_Layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        
        Log.d("GCM", "onMessage 22" ); 
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The decision on whether to retry is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds a notification whose tap opens the app's launch activity with the text in the Message
     * extra. Notification id 0 and request code 0 are fixed, so each new message replaces the
     * previous notification, and FLAG_UPDATE_CURRENT refreshes the extras of the pending intent.
     */
    @SuppressLint("NewApi")
	private static void generateNotification(Context context, String message) 
    {
        long when = System.currentTimeMillis();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String title = CommonUtilities._GetString(context, "app_name");
        
        String appId = context.getPackageName();
        
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(appId);
       
        notificationIntent.putExtra("Message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
        		.setContentIntent(intent)
        		.setSmallIcon(CommonUtilities.GetDrawable(context,"notification_icon"))
        		.setTicker(title + "\n" + message)
    		    .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setAutoCancel(true);
        
        // The expanded big-text style exists only from Jelly Bean onward; older devices show just
        // the single-line content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.BigTextStyle bigtext = new Notification.BigTextStyle();
            bigtext.setBigContentTitle(title);
            bigtext.bigText(message);
            builder.setStyle(bigtext);
        }
        
        notificationManager.notify(0, builder.build());
    }
    
}
