package com.tornetor;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {	
	private Task task;
	private String urlPath = "";
	private String destPath = "";
	
	/**
	 * Default is 10 seconds; a nonzero systeminfo.retryTerm, in seconds, overrides it. It is used
	 * as both the connect and the read timeout.
	 */
	private int retryTerm = 10 * 1000; 
	
	private volatile int downloadSize = 0;

	private String errorString = "";
	private DefineEnum.ERRORLEVEL errorLevel = DefineEnum.ERRORLEVEL.SUCCESS;
	
	public FileDownloader(Task _task, String _urlPath, String _destPath) {
		if(NPatchLauncher.Instance != null && NPatchLauncher.Instance.systeminfo.retryTerm != 0)
			retryTerm = NPatchLauncher.Instance.systeminfo.retryTerm * 1000;
		task = _task;
		urlPath = _urlPath;
		destPath = _destPath;	
	}

	@Override
	public void run() {
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(retryTerm);
			conn.setReadTimeout(retryTerm);
			conn.connect();

			int responseCode = conn.getResponseCode();
			// The status check uses a separate connection, which is closed here. The body is then
			// fetched again through a second connection with the same timeouts.
			conn.disconnect();
			
			if(responseCode == HttpURLConnection.HTTP_OK) {
				HttpURLConnection body = (HttpURLConnection) url.openConnection();
				body.setConnectTimeout(retryTerm);
				body.setReadTimeout(retryTerm);
				try (InputStream input = new BufferedInputStream(body.getInputStream());
						OutputStream output = new FileOutputStream(destPath)) {
					// The buffer is 512 KiB. downloadSize grows as each chunk is written, so other
					// threads can read progress while the download runs.
					byte data[] = new byte[524288];
					int readSize = 0;
					
					while (true){
						readSize = input.read(data);
						if(readSize == -1)
							break;
						
						downloadSize += readSize;
						output.write(data, 0,  readSize);
					}
					output.flush();
				}
			}
			else {
				errorLevel = DefineEnum.ERRORLEVEL.ERR_NETWORKEXCEPTION;
				errorString = Integer.toString(responseCode);
			}
		}
		catch(IOException io) {
			errorLevel = DefineEnum.ERRORLEVEL.ERR_IOEXCEPTION;
			errorString = io.getMessage();
		}
		catch (Exception e) {
			errorLevel = DefineEnum.ERRORLEVEL.ERR_ETCERROR;
			errorString = e.getMessage();
		}
		finally {
			// Exactly one callback is sent on every path. Success is judged by the error level,
			// so an exception with a null message still fails the download.
			sendResult();
		}			
	}

	private void sendResult() {
		if(errorLevel == DefineEnum.ERRORLEVEL.SUCCESS) {
			Util.Invoke(task, "OnComplete", null);
		}
		else {
			Util.Invoke(task, "OnFailed", new Object[]{errorString, errorLevel});
		}
	}
	
	public int GetDownloadSize() {
		return downloadSize;
	}
}
