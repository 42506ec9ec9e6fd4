package com.tornetor;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	private static String logPath = "";
	private static String fileName = "NPatchLog.txt";
	private static String fullPath = "";
	
	public static void SetLogPath(String _logPath) {
		logPath = _logPath;
		fullPath = Util.PathCombine(logPath, fileName);
		CheckSize();
	}

	private static void CheckSize() {
		File file = new File(fullPath);
		long len = file.length();
		
		// Once the log reaches 5 MiB it is renamed with a timestamp prefix, for example
		// "(~20240101_120000)NPatchLog.txt", and a new file is started. This is checked only when
		// the path is set.
		if(len >= (5 * 1024 * 1024)) {
			String nowTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
			String newPath = Util.PathCombine(logPath, "(~" + nowTime + ")" + fileName) ;
			file.renameTo(new File(newPath));
		}
	}

	public static void WriteLog(String log, DefineEnum.ERRORLEVEL errorLevel) {
		__write_log(log, errorLevel.toString());
	}
	
	public static void WriteLog(String log) {
		__write_log(log, "INFO");
	}
	
	/**
	 * Each line is appended as time, tab, level, tab, message, then CRLF. Write failures are
	 * silently ignored.
	 */
	private static void __write_log(String log, String errorInfo) {
		try{
			String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
			File file = new File(fullPath);
			
			FileWriter fw = new FileWriter(file, true);
			fw.write(nowTime + "\t" + errorInfo + "\t" + log + "\r\n");
			fw.flush();
			fw.close();
		}
		catch(Exception e) {
		}
	}


}
