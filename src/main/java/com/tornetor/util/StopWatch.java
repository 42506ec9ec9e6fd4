/*
 * Measures elapsed wall-clock milliseconds since the last call to start.
 */
package com.tornetor.util;

public class StopWatch
{
	private boolean isRun = false;
	private long startTime = 0;
	private long endTime = 0;
	
	public boolean isStarted()
	{
		return isRun;
	}
	
	/**
	 * Reads the current time on every call, so the count keeps growing after stop. A clock set
	 * backwards gives 0 instead of a negative value.
	 */
	public int getTime()
	{
		endTime = System.currentTimeMillis();
		if (endTime  < startTime )
			return 0;
			
		return (int)(endTime - startTime);
	}
	
	public void stop()
	{
		endTime = System.currentTimeMillis();
		isRun = false;
	}
	
	public void reset()
	{
		isRun = false;
		startTime = 0;
		endTime = 0;
	}
	
	public void start()
	{
		startTime = System.currentTimeMillis();
		isRun = true;
	}
}
