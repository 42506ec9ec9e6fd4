/*
 * Base download task for one pack file. StartTask launches a FileDownloader thread that writes to
 * destPath, and the owner polls UpdateTask to turn the downloader's byte count into progress and
 * to relaunch after a failure. The OnComplete and OnFailed callbacks check the result. A finished
 * file is compared with urlMD5, and a mismatch deletes it and downloads again up to retryCountMax
 * times. Network failures share the launcher-wide reconnect counter in Owner.status.
 */
package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;
import com.tornetor.util.StopWatch;

import java.io.File;

public class SuperTask_DownloadFile extends Task 
{
	//variables
	protected String url = "";
	protected String destPath = "";
	protected String fileName = ""; 
	protected String urlMD5 = ""; 
	
	protected int packOrder = 1;
	protected int totalPackCount = 1;
	
	protected int fileSize = 0;
	protected int packSize = 0;

	private int preSize = 0;
	private int nowSize = 0;
	private int retrySize = 0;

	protected int retryCount = 1;
	protected int retryCountMax = 5;
	
	protected boolean MD5CheckFinish = false;
	
	FileDownloader downloader = null;
	private StopWatch sw_Retry = new StopWatch();

	public SuperTask_DownloadFile()
	{
		Type = TaskType.DOWNLOAD;
	}
	
	@Override
	public void StartTask()
	{
		Owner.status.SetTaskSize(fileSize, Type);
		DownloadFile();
		// Integer division: a 60 second limit with a 10 second retry term allows 5 re-downloads of
		// a broken file.
		retryCountMax = (Owner.systeminfo.timeoutLimitSec / Owner.systeminfo.retryTerm) - 1;
		
		Result = TaskResult.RUNNING;
	}

	/// 파일 다운로드
	private void DownloadFile()
	{
		Util.CreateDirectory(this.destPath);
		
		this.downloader = new FileDownloader(this, this.url, this.destPath);
		this.downloader.start();
	}
	
	private void Retry_DownloadFile()
	{
		File file = new File(destPath);
		file.delete();
	
		DownloadFile();
	}

	@Override
	public void UpdateTask()
	{
		this.nowSize = this.downloader.GetDownloadSize();
		// preSize is never reset on retry, so a restarted download whose count is below the
		// previous peak shows as REDOWNLOAD. It adds no progress until it passes the old peak,
		// which keeps bytes from being counted twice.
		if(this.preSize < this.nowSize)
		{
			Type = TaskType.DOWNLOAD;
			Owner.status.AddProgressSize(nowSize - preSize, Type);
			preSize = nowSize;
			Owner.UpdateTaskStatus(fileName, Type);
		}
		else if(this.preSize == this.nowSize)
		{
			Owner.UpdateTaskStatus(fileName, Type);
		}
		else if(this.nowSize > 0)
		{
			Type = TaskType.REDOWNLOAD;
			retrySize = nowSize;
			Owner.UpdateTaskStatus(fileName, Type, retrySize);
		}

		// The stopwatch runs only after OnFailed; once retryTerm seconds pass, the partial file is
		// deleted and a new downloader is started.
		if(sw_Retry.isStarted() && sw_Retry.getTime() >= (Owner.systeminfo.retryTerm * 1000))
		{
			sw_Retry.stop();
			sw_Retry.reset();
			Retry_DownloadFile();
		}
	}

	public void OnComplete()
	{		
		if(CheckMD5())
		{
			this.ErrorString = "";
			this.ErrorLevel = ERRORLEVEL.SUCCESS;
			Owner.EndTaskProgress(this.fileName, TaskType.DOWNLOAD);
			this.Result = TaskResult.SUCCESS;			
		}
		else
		{
			BrokenFileReDownload();
		}
	}
	
	public void OnFailed(String eString, ERRORLEVEL eLevel)
	{
		if(Owner.status.taskReconnectCount <= Owner.status.taskReconnectCountMax)
		{
			ErrorLevel = eLevel;
			ErrorString = eString;
			
			Type = TaskType.RETRY;
			sw_Retry.reset();
			sw_Retry.start();
			
			// Post-increment: the logged number is the counter value before this attempt is
			// counted.
			Logger.WriteLog("Disconnected to server. retry.... [ " + (Owner.status.taskReconnectCount++) + " / " + Owner.status.taskReconnectCountMax + " ]", eLevel);
			Logger.WriteLog(eString, eLevel);
		}
		else
		{
			OccurError(ERRORLEVEL.ERR_TIMEOUT, "Download file timeout!!");
		}		
	}
	
	private boolean CheckMD5()
	{
		String localMD5 = Util.GetMD5(destPath);
		
		if(this.urlMD5.equals(localMD5)) return true;
		else
		{
			Logger.WriteLog("[MD5] info_file : " + this.urlMD5 + " | local_File : "+ localMD5);
			return false;
		}
	}
	
	private void BrokenFileReDownload()
	{
		File file = new File(this.destPath);
		file.delete();
		if(retryCount <= retryCountMax)
		{
			Logger.WriteLog("[" + packOrder + "/" + totalPackCount + "]" + fileName + " is broken. retry... [ " + (retryCount++) + " / " + retryCountMax +" ]", ERRORLEVEL.ERR_FILEBROKEN);
			Retry_DownloadFile();
		}
		else
		{
			OccurError(ERRORLEVEL.ERR_FILEBROKEN, "[" + packOrder + "/" + totalPackCount + "]" + fileName + " is broken!");
		}
	}
}
