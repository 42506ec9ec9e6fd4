package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;

/**
 * Base task. Owner calls StartTask, then UpdateTask repeatedly, reading Result to follow progress.
 */
public class Task 
{
	public NPatchLauncher Owner = null;
	//variables
	public enum TaskResult
	{
        /// <summary>
        /// 아무것도 진행되지 않은 상태
        /// </summary>
        NONE(0),
        /// <summary>
        /// 작업이 진행되고 있는 상태
        /// </summary>
        RUNNING(1),
        /// <summary>
        /// 작업이 중도에 어떠한 이유로 인하여 취소 된 상태
        /// </summary>
        ABORTED(2),
        /// <summary>
        /// 작업이 진행 되고 있는 도 중 이상이 없는 상태
        /// </summary>
        SUCCESS(3),
        /// <summary>
        /// 작업이 진행 되고 있는 도 중 실패한 상태
        /// </summary>
        FAILED(4),
        /// <summary>
        /// 모든 작업이 종료된 상태
        /// </summary>
        DONE(5);
        
        private int value;
         
        private TaskResult(int value)
        {
            this.value = value;
        }
         
        public int getValue() {
            return value;
        }
         
        /**
         * An unknown value maps to NONE and never throws.
         */
        public static TaskResult GetType(int value) 
        {
        	for(TaskResult t : values())
        	{
        		if(t.value == value) return t;
        	}
            return TaskResult.NONE;
        }
	}
	
	public enum TaskType
	{
		NONE(0),
		CHECKFILE(1),
		DOWNLOAD(2),
		INSTALL(3),
		RETRY(4),
		REDOWNLOAD(5);
		
		private int value;
		
        private TaskType(int value)
        {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
	}
	
	public TaskResult Result = TaskResult.NONE;
	public TaskType Type = TaskType.NONE;
	public String ErrorString = "";
	public ERRORLEVEL ErrorLevel = DefineEnum.ERRORLEVEL.SUCCESS;

	//virtual functions
	public void StartTask() // Task Main function
	{

	}

	public void UpdateTask()
	{
	
	}

	public void EndTask()
	{		
	
	}

	/**
	 * Marks the task FAILED and keeps the level and message for the owner to read.
	 */
	public void OccurError(ERRORLEVEL errorLevel, String errorString)
	{		
		Result = TaskResult.FAILED;
		ErrorLevel = errorLevel;
		ErrorString = errorString;
		System.out.println(ErrorString);
		Logger.WriteLog(ErrorString, errorLevel);
	}	
}
