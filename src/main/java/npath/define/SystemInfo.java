/*
 * Holds patch and update settings as public fields; the constructor calls Clear, so new and reset
 * objects start from the same defaults.
 */
package npath.define;

public class SystemInfo 
{
	public int maxPatchLevel;
	public int defaultPatchLevel;
	public float defaultVersion;
	public int timeoutLimitSec;
	
	public int retryTerm;
	public boolean useLangpack;
	public boolean usePrepack;
	public boolean usecheckClientVersion;
	public boolean useFileVerifier;
	
	public SystemInfo()
	{
		Clear();
	}
	
	public void Clear()
	{
		maxPatchLevel = 0;
		defaultPatchLevel = -1;
		defaultVersion = 0;
		timeoutLimitSec = 60;
		
		retryTerm = 10;
		useLangpack = false;
		usePrepack = false;
		usecheckClientVersion = false;
		useFileVerifier = false;
	}
}
