/*
 * Fetches the final version file for one pack type and stores the advertised version on Owner. It
 * marks success unless the local version is newer than that final version.
 */
package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;
import com.tornetor.DefineEnum.PackType;

import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

public class Task_CheckFinalVersion extends SuperTask_DownloadText
{
	int version = 0;
	PackType packtype;
	
	public Task_CheckFinalVersion(PackType type)
	{
		url = DefinePath.URL_FinalVersion(type);
		packtype = type;
	}
	
	@Override
	protected void ReadText(String context)
	{
		try
		{
			Properties p = new Properties();
			// The text is lowercased, so the key is read as patchversion; a missing key makes
			// parseInt throw and ends in the ERR_URLFILE branch.
			p.load(new StringReader(context.toLowerCase(Locale.US)));
	
			if(packtype.equals(PackType.RESOURCE))
			{
				Owner.resourceFinalVersion = Integer.parseInt(p.getProperty("patchversion"));
				CheckVersion(Owner.localResourceVersion,Owner.resourceFinalVersion);
			}
			else if(packtype.equals(PackType.LANG))
			{
				Owner.langFinalVersion = Integer.parseInt(p.getProperty("patchversion"));	
				CheckVersion(Owner.localLangVersion, Owner.langFinalVersion);
			}	
		}
		catch(Exception e)
		{
			OccurError(ERRORLEVEL.ERR_URLFILE, "final.version.txt parse error!");
		}
	}
	
	private void CheckVersion(float localVersion, float finalVersion)
	{
		// A local 12 against a final 15 succeeds, and equal versions succeed; a local 16 fails.
		if(localVersion > finalVersion) OccurError(ERRORLEVEL.ERR_LOCALFILEINFO, this.packtype.toString() + " >> Local version Error!!" + "(" + localVersion + ")");
		else
		{
			this.ErrorLevel = DefineEnum.ERRORLEVEL.SUCCESS;
			this.ErrorString = "";
			this.Result = TaskResult.SUCCESS;
		}
	}
}
