package com.tornetor;

import com.unity3d.player.UnityPlayer;

public class NPatch {	
	
	/**
	 * The Unity current activity is passed in. The last argument is always false from this entry
	 * point.
	 */
	public void PatchStart(String local_root, String url_root, String title, boolean notiOnlyDownloadSize) {
		NPatchLauncher.Instance.PatchStart(UnityPlayer.currentActivity, local_root, url_root, title, notiOnlyDownloadSize, false);
	}
	
	public void Destroy(boolean isDownfromGamestart) {
		NPatchLauncher.Instance.RemoveNoti(isDownfromGamestart);
	}
	
	public void SavePatchLevel(int level) {
		NPatchLauncher.Instance.SavePatchLevel(level);
	}
	
}
