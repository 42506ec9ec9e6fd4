package com.tornetor;

import com.unity3d.player.UnityPlayer;

public class NotificationForUnity {
	
	/**
	 * createNotification must run first, or the other methods hit a null helper.
	 */
	private static NotificationHelper helper = null;
	
	public static void createNotification(String app_Name){
		helper = new NotificationHelper(UnityPlayer.currentActivity);
		helper.createNotification(app_Name);
	}
	
	public static void updateNotification(String Message){
		helper.progressUpdate(Message);
	}
	
	public static void complete(){
		// Completion is marshalled onto the UI thread, because completed() may show a Toast.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper.completed();	
			}
		});
		
	}
	
	public static void cancel(){
		helper.canceled();
	}
	

}
