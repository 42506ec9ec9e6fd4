/*
 * Downloads a text resource over HTTP on its own thread and reports the outcome back to the owning
 * task. run first checks the status code, then reads the body line by line into sb. Its finally
 * block then passes either the text or the error to Util.Invoke, naming the task's OnComplete or
 * OnFailed.
 */
package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class StringDownloader extends Thread
{
	String urlPath = "";
	/**
	 * Connect and read timeout in milliseconds: 10000 unless the launcher's systeminfo gives a
	 * nonzero retryTerm, which is in seconds, so 7 becomes 7000.
	 */
	int retryTerm = 10000;
	StringBuilder sb = new StringBuilder(1024);
	Task task;
	private String errorString = "";
	private ERRORLEVEL errorLevel = ERRORLEVEL.SUCCESS;	
	
	public StringDownloader(Task _task, String _urlPath)
	{
		if(null != NPatchLauncher.Instance && NPatchLauncher.Instance.systeminfo.retryTerm != 0)
		{
			retryTerm = NPatchLauncher.Instance.systeminfo.retryTerm * 1000;
		}
		task = _task;
		urlPath = _urlPath;		
	}
	
	public void run()
	{
		try
		{
			URL url = new URL(this.urlPath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(this.retryTerm);
			conn.setReadTimeout(this.retryTerm);
			conn.connect();
			int responseCode = conn.getResponseCode();
			// The status probe and the body read use two separate connections; the body is fetched
			// again by a second connection with the same timeouts.
			conn.disconnect();
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				HttpURLConnection body = (HttpURLConnection)url.openConnection();
				body.setConnectTimeout(this.retryTerm);
				body.setReadTimeout(this.retryTerm);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(body.getInputStream())))
				{
					for(;;)
					{
						String line = in.readLine();
						if(line == null) break;
				
						// Every line, the last one included, gets a CRLF ending, so a two-line
						// body comes back with two CRLFs.
						sb.append(line + "\r\n");
					}
				}
			}
			else 
			{
				// For a non-200 status the error text is just the code, such as "404", and sb
				// stays empty.
				this.errorString = Integer.toString(responseCode);
				this.errorLevel = ERRORLEVEL.ERR_NETWORKEXCEPTION; 
			}
		}
		catch(IOException e)
		{
			this.errorString = e.getMessage();
			this.errorLevel = ERRORLEVEL.ERR_NETWORKEXCEPTION;
		}
		catch(Exception e)
		{
			this.errorString = e.getMessage();
			this.errorLevel = ERRORLEVEL.ERR_NETWORKEXCEPTION;
		}
		finally
		{
			this.sendResult();
		}
	}
	
	private void sendResult() 
	{
		if (this.errorLevel == ERRORLEVEL.SUCCESS){
		    Util.Invoke(this.task, "OnComplete", new Object[]{sb.toString()});
		}else{
		    Util.Invoke(this.task, "OnFailed", new Object[]{this.errorString, this.errorLevel});
		}			
	}
}
