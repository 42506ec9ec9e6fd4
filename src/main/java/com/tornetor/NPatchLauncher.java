/*
 * Runs one patch session on a single shared instance. PatchStart resets all state, normalises the
 * local and remote roots, validates them, takes wake and Wi-Fi locks, queues the first three tasks
 * and starts the Update AsyncTask. Update's background loop takes tasks from list_Tasks one at a
 * time and drives each by its Result through StartTask, UpdateTask and EndTask. Whenever
 * nowProcessCount has moved past preProcessCount, the loop publishes progress to the notification
 * and to NPatchHandler. The public status helpers update the shared Status and the counters, and
 * the Save/Read pairs keep versions, patch level, install division and dates in small "[Local]"
 * key files. PatchEnd releases the locks and reports ErrorLevel and ErrorString, either straight
 * after a failed root check or from onPostExecute.
 */
package com.tornetor;

import android.content.Context;
import android.os.AsyncTask;

import com.tornetor.DefineEnum.ERRORLEVEL;
import com.tornetor.DefineEnum.PackType;
import com.tornetor.Task.TaskResult;
import com.tornetor.Task.TaskType;
import com.tornetor.util.WakeLock;
import com.tornetor.util.WifiLock;

import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import npath.define.SystemInfo;

/**
 * Every field is public and mutable, and DataClear resets them all at the start of each
 * PatchStart, so values never carry over between sessions.
 */
public class NPatchLauncher {

	/**
	 * The background loop assigns this object to each task's Owner, so tasks and callers share one
	 * set of fields.
	 */
	static public NPatchLauncher Instance = new NPatchLauncher();
	
	private Context m_Context = null;	

	private NotificationHelper mNotificationHelper = null;
	
	/**
	 * The loop removes pending tasks from the front. task holds the one being driven and is null
	 * between tasks and after the run ends.
	 */
	public LinkedList<Task> list_Tasks = new LinkedList<Task>();
	public Task task		=	null;
	public Status status	= new Status();

	public SystemInfo systeminfo = new SystemInfo();
	
	/**
	 * Initialize guarantees local_root and url_root end with '/'. pack_root starts equal to
	 * url_root.
	 */
	public String local_root 	= "";
    public String url_root		="";
    public String pack_root		= "";
    public String infoFolderName = "";

	/**
	 * These are the cached values for the Read/Save methods. A Read that fails returns -1 and
	 * leaves its field unchanged.
	 */
	public float localPrepatchVersion 	= 0.0f;
	public int localPatchLevel 			= 0;
	public float localResourceVersion 	= 0.0f;
	public float resourceFinalVersion 	= 0.0f;
	public float localLangVersion 		= 0.0f;
	public float langFinalVersion 		= 0.0f;
	public String lastInstallPackName 	= "";
	public int lastInstallDivision 		= 0;
	
	/**
	 * PatchEnd decides success only by whether ErrorString is empty. The Read methods overwrite
	 * both fields on failure, and each successful task resets them.
	 */
	public String	ErrorString 		= "";
	public ERRORLEVEL ErrorLevel 		= ERRORLEVEL.SUCCESS;

	private String notiTitle = "";
	/**
	 * Each status update increments nowProcessCount. When it differs from preProcessCount, the
	 * loop publishes progress and copies it over, so the two are equal once every update has been
	 * sent.
	 */
	private long preProcessCount = 0;
	private long nowProcessCount = 0;
	/**
	 * When set, the published percent is download bytes over total download bytes instead of the
	 * overall processed percent.
	 */
	private boolean notiOnlyDownloadSize = false;



    /**
     * The title and flag are set before Initialize because DataClear does not reset them. If the
     * root check fails, PatchEnd reports the error at once and no tasks are queued.
     */
    public void PatchStart(Context context, String _local_root, String _url_root, String title, boolean _notiOnlyDownloadSize, boolean isMaster)
    {
		notiTitle = title;
		notiOnlyDownloadSize = _notiOnlyDownloadSize;
        Initialize(context, _local_root, _url_root, isMaster);
        if (!CheckRootLocate())
        {
            PatchEnd();
            return;
        }

        // The locks are held for the whole background run and released in PatchEnd.
        WakeLock.AcquireWakeLock(context);
        WifiLock.AcquireWifiLock(context);

        AddTask();
    }
    /**
     * maxver is not used. This behaves exactly like the overload without it.
     */
    public void PatchStart(Context context, String _local_root, String _url_root, String title, boolean _notiOnlyDownloadSize, int maxver, boolean isMaster)
    {
    	PatchStart(context, _local_root, _url_root, title, _notiOnlyDownloadSize, isMaster);
    }
    

    private void Initialize(Context context, String _local_root, String _url_root, boolean _isMaster)
    {
        // DataClear runs first, so it nulls m_Context and cancels any notification left from an
        // earlier run before the new context is stored.
        DataClear();
        m_Context = context;

        // Backslashes become slashes and a trailing slash is added, so "C:\data\game" becomes
        // "C:/data/game/". Paths built from the root can then be joined without separators.
        local_root = _local_root.replace('\\', '/');
        
        if (!local_root.endsWith("/"))
        {
        	local_root = local_root.concat("/");
        }
        
        url_root = _url_root.replace('\\', '/');
        
        if (!url_root.endsWith("/"))
        {
        	url_root = url_root.concat("/");
        }
        
        pack_root = url_root;
        
        // The log path is set only after local_root is normalised, so logs go under the cleaned
        // directory.
        Logger.SetLogPath(local_root);
        
        // isMaster only selects the info folder name: "infoqa" when true, "info" otherwise.
        if (_isMaster)
        {
        	infoFolderName = "infoqa";
        }
        else
        {
        	infoFolderName = "info";
        }
    }


    private boolean CheckRootLocate()
    {
    	boolean result = false;

    	// The URL is checked before the local directory, so only the first failing check is
    	// recorded in ErrorString and ErrorLevel.
    	if (!Util.IsVaildURL(DefinePath.URL_FinalVersion(DefineEnum.PackType.RESOURCE)))
    	{
            ErrorString = "Ready Patch Error...! Resource URL is Missing! (url : " + url_root + ")";
            ErrorLevel = ERRORLEVEL.ERR_INPUTERROR;

            Logger.WriteLog(ErrorString, ErrorLevel);
    	}
    	else if (!Util.CreateDirectory(local_root))
        {
            ErrorString = "Ready Patch Error...! Local Directory is Missing! (local : " + local_root + ")";
            ErrorLevel = ERRORLEVEL.ERR_INPUTERROR;

            Logger.WriteLog(ErrorString, ErrorLevel);
        }
        else
        {
        	result = true;
        }

    	return result;
    }


    private void AddTask()
    {
    	// Clearing first means the queue always starts with these three tasks in this order:
    	// system info, final resource version, pack list.
    	list_Tasks.clear();
        
        list_Tasks.addLast(new Task_CheckSystemInfo());
        list_Tasks.addLast(new Task_CheckFinalVersion(PackType.RESOURCE));        
        list_Tasks.addLast(new Task_CheckPackList());

    	// The Update constructor creates the NotificationHelper that onPreExecute and
    	// onProgressUpdate rely on, so it must be built before execute.
    	Update update = new Update(m_Context);
		update.execute();
    }

    
    private void PatchEnd()
    {
        // An empty ErrorString means success, whatever ErrorLevel holds.
        if (ErrorString.isEmpty())
        {
            System.out.println("Patch OK!");
        }
        else
        {
        	System.out.println("Patch Failed...");
        	System.out.println(ErrorString);
        }

        WakeLock.ReleaseWakeLock();
        WifiLock.ReleaseWifiLock();
        
        NPatchHandler.OnFinish(ErrorLevel, ErrorString);
    }
	
    
    private void DataClear()
    {
    	m_Context = null;
    	// Any notification still shown is cancelled before the helper reference is dropped.
    	if(mNotificationHelper != null) {
			mNotificationHelper.canceled();
		}
		mNotificationHelper = null;
        list_Tasks.clear();
        task = null;
        status.Clear();
        systeminfo.Clear();
        local_root 	= "";
        url_root	= "";
        pack_root	= "";
        infoFolderName = "";
        localPrepatchVersion 	= 0.0f;
        localPatchLevel 		= 0;
        localResourceVersion	= 0.0f;
        resourceFinalVersion 	= 0.0f;
        localLangVersion 		= 0.0f;
        langFinalVersion 		= 0.0f;
        lastInstallPackName 	= "";
        lastInstallDivision		=0;
        
        ErrorString = "";
        ErrorLevel = ERRORLEVEL.SUCCESS;

        preProcessCount = 0;
        nowProcessCount = 0;
    }


	public void RemoveNoti(boolean isComplete)
	{
		// Nothing happens when no Update has been created yet.
		if(mNotificationHelper != null)
		{
			if(isComplete)
				mNotificationHelper.completed();
			else
				mNotificationHelper.canceled();
		}
	}

	public boolean IsSendToUnityComplete()
	{
		// True once every counted status update has been published by the background loop.
		if(preProcessCount == nowProcessCount)
			return true;
		return false;
	}

    /**
     * Writes an INI-style text with CRLF line ends. ReadLocalPatchLevel lower-cases the text
     * before parsing, so the key's case does not matter.
     */
    public boolean SavePatchLevel()
    {
        boolean result = false;
        try
        {
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
            
            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("PatchLevel = " + localPatchLevel + "\r\n");
            sb.append("Modified = " + nowTime + "\r\n");

            // FileWriter replaces any existing file at this path.
            FileWriter fw = new FileWriter(DefinePath.PatchLevel());
            
            fw.write(sb.toString());
            fw.close();
            
            Logger.WriteLog("PatchLevel : " + localPatchLevel + " write success");
            result = true;
        }
        catch (Exception e)
        {
        	// Failure is only logged and returns false. ErrorString and ErrorLevel are left
        	// untouched.
        	Logger.WriteLog("PatchLevel write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }
        
        return result;
    }
    
    
    public boolean SavePatchLevel(int patchLevel)
    {
    	localPatchLevel = patchLevel;
    	return SavePatchLevel();
    }    
    
    
    /**
     * Returns -1 on any failure: an unreadable file, a missing key (parseInt(null) throws
     * NumberFormatException) or a non-numeric value. It also sets ErrorString and ErrorLevel.
     */
    public int ReadLocalPatchLevel()
    {
    	try
    	{
    		String filePath = DefinePath.PatchLevel();
    	
            String context = Util.GetFileString(filePath);
            
            Properties p = new Properties();
            
            // Properties trims the spaces around '=', so the written line "PatchLevel = 3" becomes
            // key "patchlevel" with value "3". The "[local]" header line is parsed as a key with
            // an empty value and ignored.
            p.load(new StringReader(context.toLowerCase(Locale.US)));
            
            localPatchLevel = Integer.parseInt(p.getProperty("patchlevel"));
    	}
    	catch (Exception e)
    	{
            ErrorString = e.getMessage();
            ErrorLevel = ERRORLEVEL.ERR_LOCALFILEINFO;
            return -1;
    	}
    	
    	return localPatchLevel;
    }
    
    public boolean SaveResourceVersion(float newPatchedVersion, int patchLevel)
    {
        boolean result = false;

        try
        {
            // The field is updated before any write, so it holds the new value even if writing
            // then fails.
            localResourceVersion = newPatchedVersion;
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("PatchedVersion = " + newPatchedVersion + "\r\n");
            sb.append("Modified = " + nowTime + "\r\n");
            
            // -1 writes the version for every patch level from the current one down to 0
            if (patchLevel == -1)
            {
                // For example, with localPatchLevel 2 the same text is written to the files for
                // levels 2, 1 and 0. A negative localPatchLevel writes nothing but still returns
                // true.
                for (int i = localPatchLevel; i >= 0 ; i-- )
                {
                    FileWriter fw = new FileWriter(DefinePath.PatchedVersion(i));
                    fw.write(sb.toString());
                    fw.close();

                    Logger.WriteLog("PatchedVersion : " + newPatchedVersion + "(PatchLevel : " + patchLevel + ") write success");
                }
            }
            else
            {
                // Any value other than -1 writes only that one level's file.
                FileWriter fw = new FileWriter(DefinePath.PatchedVersion(patchLevel));
                fw.write(sb.toString());
                fw.close();

                Logger.WriteLog("PatchedVersion : " + newPatchedVersion + "(PatchLevel : " + patchLevel + ") write success");
            }

            result = true;
        }
        catch (Exception e)
        {
            Logger.WriteLog("PatchedVersion write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }

        return result;
    }
    
    
	/**
	 * Returns -1.0f on failure. A missing key throws, because Float.parseFloat(null) raises
	 * NullPointerException, and the catch records the error.
	 */
	public float ReadLocalResourceVersion(int patchLevel)
    {
    	try
    	{
    		String filePath = DefinePath.PatchedVersion(patchLevel);
    		
            String context = Util.GetFileString(filePath);

            Properties p = new Properties();

            p.load(new StringReader(context.toLowerCase(Locale.US)));

            localResourceVersion = Float.parseFloat(p.getProperty("patchedversion"));
    	}
    	catch (Exception e)
    	{
            ErrorString = e.getMessage();
            ErrorLevel = ERRORLEVEL.ERR_LOCALFILEINFO;
            return -1.0f;
    	}
    	
    	return localResourceVersion;
    }    
    
	
    /**
     * Unlike SaveResourceVersion, this does not update localPrepatchVersion.
     */
    public boolean SavePrepatchedVersion(float newPrepatchedVersion)
    {
        boolean result = false;

        try
        {
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("PrePatchedVersion = " + newPrepatchedVersion + "\r\n");
            sb.append("Modified = " + nowTime + "\r\n");

            FileWriter fw = new FileWriter(DefinePath.PrepatchedVersion());
            fw.write(sb.toString());
            fw.close();
            
            Logger.WriteLog("PrepatchedVersion : " + newPrepatchedVersion + " write success");
            result = true;
        }
        catch (Exception e)
        {
            Logger.WriteLog("PrepatchedVersion write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }
        return result;
    }
    
    
    public float ReadLocalPrepatchedVersion()
    {
    	try
    	{
    		String filePath = DefinePath.PrepatchedVersion();
    		
            String context = Util.GetFileString(filePath);

            Properties p = new Properties();

            p.load(new StringReader(context.toLowerCase(Locale.US)));

            localPrepatchVersion = Float.parseFloat(p.getProperty("prepatchedversion"));
    	}
    	catch (Exception e)
    	{
    		// This is the only Read that also logs the exception message.
    		Logger.WriteLog(e.getMessage());
            ErrorString = e.getMessage();
            ErrorLevel = ERRORLEVEL.ERR_LOCALFILEINFO;
            return -1.0f;
    	}
    	
        return localPrepatchVersion;
    }
    
    
    /**
     * code selects which language version file is written. localLangVersion is not updated.
     */
    public boolean SaveLangVersion(float newLangVersion, int code)
    {
        boolean result = false;
        
        try
        {
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("LangVersion = " + newLangVersion + "\r\n");
            sb.append("Modified = " + nowTime + "\r\n");

            FileWriter fw = new FileWriter(DefinePath.LangPatchedVersion(code));
            fw.write(sb.toString());
            fw.close();
            
            Logger.WriteLog("patchedLangVersion : " + newLangVersion + " write success");
            result = true;
        }
        catch (Exception e)
        {
            Logger.WriteLog("patchedLangVersion write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }
        
        return result;
    }
    
    
    public boolean SaveDivision(String fileName, int Division)
    {
        boolean result = false;
        // The title is normalised for matching. "Pack_A,3.zip" becomes "pack_a,3.zip", then
        // "pack_a,3", and the part after the last comma is cut to leave "pack_a". Every ".zip"
        // occurrence is removed, not just a suffix.
        String packTitle = fileName.toLowerCase(Locale.US).replace(".zip", "");
        if (packTitle.contains(","))
        {
            packTitle = packTitle.substring(0, packTitle.lastIndexOf(","));
        }

        try
        {
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("packTitle = " + packTitle + "\r\n");
            sb.append("Division = " + Division + "\r\n");
            sb.append("Modified = " + nowTime + "\r\n");

            FileWriter fw = new FileWriter(DefinePath.InstallDivision());
            fw.write(sb.toString());
            fw.close();
            
            Logger.WriteLog("installDivision : " + packTitle + "(" + Division + ") write success");
            result = true;
        }
        catch (Exception e)
        {
            Logger.WriteLog("installDivision write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }

        return result;
    }    
    
    
    /**
     * Both values come from lower-cased text. If parsing the division throws, lastInstallPackName
     * is not assigned and both fields keep their previous values.
     */
    public void ReadInstallDivision()
    {
    	try
    	{
    		String filePath = DefinePath.InstallDivision();
    		
            String context = Util.GetFileString(filePath);

            Properties p = new Properties();

            p.load(new StringReader(context.toLowerCase(Locale.US)));
            
            lastInstallDivision = Integer.parseInt(p.getProperty("division"));
            lastInstallPackName = p.getProperty("packtitle");
    	}
    	catch (Exception e)
    	{
            ErrorString = e.getMessage();
            ErrorLevel = ERRORLEVEL.ERR_LOCALFILEINFO;
    	}
    }
    
    
    /**
     * Substring match on the stored lower-cased pack title. If nothing was read,
     * lastInstallPackName is "" and matches no pack.
     */
    public boolean IsAlreadyInstallVersion(String fileName, int nowDivision)
    {
        // With a stored "pack_a" at division 2, the name "pack_a,3.zip" at division 3 returns
        // true. fileName is not lower-cased here, so an upper-case name such as "Pack_A,3.zip"
        // does not match.
        if (!lastInstallPackName.isEmpty() && fileName.contains(lastInstallPackName) && lastInstallDivision <= nowDivision)
        {
        	return true;
        }
        else
        {
        	return false;
        }
    }
    
    
    public boolean SaveLastPatchedDate()
    {
        boolean result = false;
        
        try
        {
            String nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

            StringBuilder sb = new StringBuilder(512);
            
            sb.append("[Local]\r\n");
            sb.append("Last patch date = " + nowTime + "\r\n");

            FileWriter fw = new FileWriter(DefinePath.LastPatchedDate());
            fw.write(sb.toString());
            fw.close();
            
            Logger.WriteLog("LastPatchedDate : " + nowTime + " write success");
            result = true;
        }
        catch (Exception e)
        {
            Logger.WriteLog("LastPatchedDate write failed! >> " + e.getMessage(), ERRORLEVEL.ERR_CHECKLOCALINFO);
        }

        return result;
    }

    
    /**
     * Task types other than the four listed leave totalStatus unchanged but still count as an
     * update.
     */
    public void UpdateTotalStatus(Task.TaskType type)
    {
        switch (type)
        {
            case DOWNLOAD:
            case INSTALL:
                status.totalStatus = "Patch " + status.totalProcessedPercent + "% Complete...";
                break;
            case RETRY:
                status.totalStatus = "Disconnected to Server. Retry... [ " + status.taskReconnectCount + " / " + status.taskReconnectCountMax + " ]";
                break;
            case REDOWNLOAD:
            	status.totalStatus = "Redownload Start...";
            	break;
        }

		// This increment is what makes the background loop publish on its next pass.
		nowProcessCount++;
    }
    public void UpdateTaskStatus(String title, Task.TaskType type)
    {
    	UpdateTaskStatus(title, type, 0);
    }
    
    public void UpdateTaskStatus(String title, Task.TaskType type, int collectSize)
    {
        // Nothing is updated once the task is fully processed. Otherwise UpdateTotalStatus is
        // called first, so an active call raises nowProcessCount by two.
        if (status.taskSize != status.taskProcessedSize)
        {
        	UpdateTotalStatus(type);
        	
        	double percent = 0;
        	// percent is collectSize relative to the processed size, so 50 over 200 gives 25.0. It
        	// stays 0 when nothing has been processed, which avoids division by zero, and only the
        	// REDOWNLOAD text uses it.
        	if (status.taskProcessedSize != 0)
        	{
        		percent = Util.Round(((double)collectSize / (double)status.taskProcessedSize) * 100, 1);
        	}
        	
            switch (type)
            {
                case DOWNLOAD:
                	status.taskStatus = title + " File Download...(" + status.taskProcessedPercent + "%)";
                	break;
                case INSTALL:
                	status.taskStatus = title + " File Install...(" + status.taskProcessedPercent + "%)";
                	break;
                case RETRY:
                	status.taskStatus = "Disconnected to server. Retry... [ " + status.taskReconnectCount + " / " + status.taskReconnectCountMax + " ]";
                	break;
                case REDOWNLOAD:
                	status.taskStatus = title + " File redownload start...(" + percent + "%)";
                	break;
            }
        }

		nowProcessCount++;
    }
    

    public void EndTaskProgress(String title, Task.TaskType type)
    {
        // Adds only the part of the task not yet counted. With taskSize 1000 and taskProcessedSize
        // 700, 300 is added to the totals and to the download or install sub-totals.
        status.totalProcessedSize += (status.taskSize - status.taskProcessedSize);
        
        if (type.equals(Task.TaskType.DOWNLOAD))
        {
        	status.totalDownloadProcessedSize += (status.taskSize - status.taskProcessedSize);
        	status.packDownloadProcessedSize += (status.taskSize - status.taskProcessedSize);
        }
        else if (type.equals(Task.TaskType.INSTALL))
        {
        	status.totalInstallProcessedSize += (status.taskSize - status.taskProcessedSize);
        	status.packInstallProcessedSize += (status.taskSize - status.taskProcessedSize);
        }
        
        status.totalProcessedPercent = Util.Round(((double)status.totalProcessedSize / (double)status.totalSize) * 100, 1);

        // Marking the task fully processed makes later UpdateTaskStatus calls for it do nothing
        // until taskSize or taskProcessedSize change.
        status.taskProcessedSize = status.taskSize;
        status.taskReconnectCount = 0;

        UpdateTotalStatus(type);
        status.totalTaskProcessedCount++;
    }
    

    /**
     * The constructor runs on the calling thread and replaces mNotificationHelper before
     * onPreExecute uses it.
     */
    class Update extends AsyncTask<String, String, Void>
    {
    	public Update(Context context)
    	{
			mNotificationHelper = new NotificationHelper(context);
		}

    	protected void onPreExecute()
    	{
    		mNotificationHelper.createNotification(notiTitle);
    	}

    	/**
    	 * Each pass sleeps 100 ms, then drives the current task one step. The loop ends when no
    	 * task is left, when a task fails, when a task reports DONE, or on an exception.
    	 */
    	protected Void doInBackground(String... args)
	    {    	        	
			try
			{
                do
                {
                	//Task가 없으면 시스템에서 할당해라
                	Thread.sleep(100);
                	if (task == null)
                	{
                		if (list_Tasks.size() != 0)
                		{
                			// The queue is checked again on every pass, so tasks appended to
                			// list_Tasks during the run are still picked up.
                			task = list_Tasks.pollFirst();
                		}
                		else
                		{
                			task = null;
                		}
                	}
                	
                    // An empty queue with no current task ends the run normally, which leads to
                    // onPostExecute and PatchEnd.
                    if (task == null)
                    {
                    	return null;
                    }
                	
                    //Task가 있으면 Instance 할당
                    task.Owner = Instance;

                    // Result is checked again right after StartTask or UpdateTask, so a task that
                    // finishes within the call is ended on the same pass.
                    if (task.Result == TaskResult.NONE)
                    {
                    	task.StartTask();
            		}
                    else if (task.Result == TaskResult.RUNNING)
                    {
                    	task.UpdateTask();
            		}
                    
                    if (task.Result == TaskResult.SUCCESS)
                    {
                    	task.EndTask();
                 
                    	//Task 성공했으니 성공 처리
                        ErrorString = "";
                        ErrorLevel = ERRORLEVEL.SUCCESS;

                		// With more tasks left, the next one becomes current at once, with its
                		// Result still to be driven on the next pass.
                		if (list_Tasks.size() != 0)
                        {
                			task = list_Tasks.pop();
                        }
                		else
                        {
                			// With only download size shown, the percent is download processed
                			// over download total to two decimals, so 30 of 120 gives 25.0.
                			if(notiOnlyDownloadSize)
								publishProgress(task.Type.toString(), status.taskStatus, Double.toString(Util.Round((double)status.totalDownloadProcessedSize / (double)status.totalDownloadSize * 100, 2)));
							else
								publishProgress(task.Type.toString(), status.taskStatus, Double.toString(status.totalProcessedPercent));
                			NPatchHandler.OnUpdate(status);
							// The last progress is always published before task is set to null, so
							// the final state reaches the notification and the handler even
							// without a pending count change.
							preProcessCount = nowProcessCount;
                			task = null;
                        }
                    }
                    else if (task.Result == TaskResult.FAILED)
                    {
                    	// The task's error is copied so that PatchEnd, reached through
                    	// onPostExecute, reports it.
                    	task.EndTask();     
                    	ErrorString = task.ErrorString;
                    	ErrorLevel = task.ErrorLevel;
                    	task = null;
						return null;
                    }

                    if(task != null)
					{
						// Progress is published only when some status update has happened since
						// the last publish.
						if(nowProcessCount != preProcessCount)
						{
							if(notiOnlyDownloadSize)
								publishProgress(task.Type.toString(), status.taskStatus, Double.toString(Util.Round((double)status.totalDownloadProcessedSize / (double)status.totalDownloadSize * 100, 2)));
							else
								publishProgress(task.Type.toString(), status.taskStatus, Double.toString(status.totalProcessedPercent));
							NPatchHandler.OnUpdate(status);
							preProcessCount = nowProcessCount;
						}
					}

				} while (task == null || task.Result != TaskResult.DONE);
			}
		    catch (Exception e)
		    {
                // The exception is only logged. ErrorString and ErrorLevel keep their current
                // values for PatchEnd.
                Logger.WriteLog("Exception in NPatchLauncher.Update() >> " + e.getMessage(), ERRORLEVEL.ERR_ETCERROR);
            }
	    	
			return null;
		}
    	
    	protected void onProgressUpdate(String... param)
    	{
    		// param[0] is the type name from task.Type.toString(), param[1] the task status text
    		// and param[2] the percent string.
    		TaskType _taskType = TaskType.valueOf(param[0]);
    		
    		switch (_taskType)
    		{
    		case NONE:
    		case CHECKFILE:
    			mNotificationHelper.progressUpdate("Check File...");
    			break;
    			
    		case DOWNLOAD:
    		case INSTALL:
    			mNotificationHelper.progressUpdate("Patch " + Double.parseDouble(param[2]) + "% complete...\n");
    			break;
    			
    		case RETRY:
    			mNotificationHelper.progressUpdate(param[1]);
    			break;
    			
    		case REDOWNLOAD:
    			mNotificationHelper.progressUpdate(param[1]);
    			break;
    		}
    	}
    	
    	protected void onPostExecute(Void param)
    	{
    		// This runs on the UI thread however the loop ended, so PatchEnd is always reached
    		// once the task has started.
    		mNotificationHelper.completed();
    		PatchEnd();
    	}
    }
}
