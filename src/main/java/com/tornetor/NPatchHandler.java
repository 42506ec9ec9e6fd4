package com.tornetor;

import com.unity3d.player.UnityPlayer;

public class NPatchHandler {
	public static void OnUpdate(Status status) {
		// The target name must match the Unity GameObject exactly, or messages are silently
		// dropped.
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnUpdate", status.toString());
	}
	
	public static void OnCheckStart() {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnCheckStart", "");
	}
	
	public static void OnCheckStartResult(int value) {
		// This stores Unity's answer on the current task, not sent back to Unity; callers wait on
		// Task.Result.
		NPatchLauncher.Instance.task.Result = Task.TaskResult.GetType(value);
	}
	
	public static void OnStartDownloadPack(String fileName, int fileCount) {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnStartDownloadPack", Util.MakeSendMesage(fileName, fileCount));
	}
	
	public static void OnEndDownloadPack(String fileName, int fileCount) {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnEndDownloadPack", Util.MakeSendMesage(fileName, fileCount));
	}
	
	public static void OnStartInstallPack(String fileName, int fileCount) {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnStartInstallPack", Util.MakeSendMesage(fileName, fileCount));
	}
	
	public static void OnEndInstallPack(String fileName, int fileCount) {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnEndInstallPack", Util.MakeSendMesage(fileName, fileCount));
	}
	
	public static void OnEndPrepack() {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnEndPrepack", "");
	}
	
	public static void OnFinish(DefineEnum.ERRORLEVEL eLevel, String eString) {
		UnityPlayer.UnitySendMessage("@NPatchLauncherBehaviourForAND", "RecvOnFinish", Util.MakeSendMesage(eLevel.getValue(), eString));
	}
}
