/*
 * Base task that fetches a text file with a StringDownloader and passes the body to ReadText,
 * which subclasses override to parse it. On failure OnFailed starts sw_Retry, and UpdateTask,
 * polled by the owner, requests the same url again after retryTerm seconds. This repeats until the
 * shared reconnect counter in Owner.status exceeds its maximum.
 */
package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;
import com.tornetor.util.StopWatch;

public class SuperTask_DownloadText extends Task 
{
	String url = "";
	StringDownloader downloader = null;
	private StopWatch sw_Retry = new StopWatch();
	
	public SuperTask_DownloadText()
	{
		Type = TaskType.CHECKFILE;
	}
	
	@Override
	public void StartTask()
	{
		Result = TaskResult.RUNNING;
		DownloadText();
	}
	
	@Override
	public void UpdateTask()
	{
		if(sw_Retry.isStarted() && sw_Retry.getTime() >= (Owner.systeminfo.retryTerm * 1000))
		{
			sw_Retry.stop();
			sw_Retry.reset();
			DownloadText();
		}
	}
	
	/**
	 * Subclasses call this to chain further requests; url is stored so that a retry fetches the
	 * same file again.
	 */
	protected void DownloadText(String _url)
	{
		url = _url;
		DownloadText();
	}	
	
	private void DownloadText()
	{
		downloader = new StringDownloader(this, url);
		downloader.start();
	}
	
	public void OnComplete(String str)
	{
		this.ErrorString = "";
		this.ErrorLevel = ERRORLEVEL.SUCCESS;
		ReadText(str);
	}
	
	public void OnFailed(String eString, ERRORLEVEL eLevel)
	{		
		if(Owner.status.taskReconnectCount <= Owner.status.taskReconnectCountMax)
		{
			ErrorLevel = eLevel;
			ErrorString = eString;
				
			sw_Retry.reset();
			sw_Retry.start();
				
			Logger.WriteLog("Disconnected to server. retry.... [ " + (Owner.status.taskReconnectCount++) + " / " + Owner.status.taskReconnectCountMax + " ]", eLevel);
			Logger.WriteLog(eString, eLevel);
		}
		else
		{
			OccurError(ERRORLEVEL.ERR_TIMEOUT, "Download Text timeout!!");
		}		
	}
	
	protected void ReadText(String context)
	{
		
	}
}
