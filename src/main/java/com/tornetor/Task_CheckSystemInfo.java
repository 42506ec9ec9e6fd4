/*
 * Downloads the server's system settings, stores them on the shared owner, then makes sure the
 * local version files exist and are no older than the server's default. ReadText parses the text
 * as key=value properties and fills Owner.systeminfo. It goes on to CheckLocalInfo only if every
 * required setting parses. CheckLocalInfo writes the patch level, the prepatched version and one
 * patched version per level. Any write failure reports an error and returns at once, so Result is
 * set to SUCCESS only after every step has passed.
 */
package com.tornetor;

import java.io.File;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

public class Task_CheckSystemInfo extends SuperTask_DownloadText
{
    public Task_CheckSystemInfo()
    {
        this.url = DefinePath.URL_SystemInfo();
    }

    @Override
    protected void ReadText(String context)
    {
        try
        {
            Properties p = new Properties();
            // The whole text is lower-cased before loading, so keys match in lower case whatever
            // case the server used, and string values also arrive lower-cased.
            p.load(new StringReader(context.toLowerCase(Locale.US)));
            // A missing key gives null, and Integer.parseInt then throws into the catch below, so
            // every integer setting here is required.
            Owner.systeminfo.maxPatchLevel = Integer.parseInt(p.getProperty("maxpatchlevel"));
            Owner.systeminfo.defaultPatchLevel = Integer.parseInt(p.getProperty("defaultpatchlevel"));
            Owner.systeminfo.timeoutLimitSec = Integer.parseInt(p.getProperty("timeoutlimitsec"));
            Owner.systeminfo.retryTerm = Integer.parseInt(p.getProperty("retryterm"));
            // This is the number of retry terms that fit in the timeout, minus one:
            // timeoutlimitsec=30 and retryterm=5 give 30/5-1 = 5. A retryterm of 0 throws
            // ArithmeticException and is reported as a parse error.
            Owner.status.taskReconnectCountMax = Owner.systeminfo.timeoutLimitSec / Owner.systeminfo.retryTerm - 1;

            // When fullversion is present it wins, and the default version becomes one below it,
            // so fullversion=12 gives 11. Otherwise defaultversion is required, because a missing
            // one makes parseFloat throw.
            if(p.containsKey("fullversion"))
                Owner.systeminfo.defaultVersion = Float.parseFloat(p.getProperty("fullversion")) - 1;
            else
                Owner.systeminfo.defaultVersion = Float.parseFloat(p.getProperty("defaultversion"));

            // Boolean.parseBoolean returns false for a missing key instead of throwing, so these
            // flags are optional and default to off.
            Owner.systeminfo.useLangpack = Boolean.parseBoolean(p.getProperty("uselangpack"));
            Owner.systeminfo.usePrepack = Boolean.parseBoolean(p.getProperty("useprepack"));
            Owner.systeminfo.usecheckClientVersion = Boolean.parseBoolean(p.getProperty("usecheckclientversion"));
            Owner.systeminfo.useFileVerifier = Boolean.parseBoolean(p.getProperty("usefileverifier"));
        } catch (Exception e)
        {
            OccurError(DefineEnum.ERRORLEVEL.ERR_LOADSYSTEMINFO, "systeminfo.txt parse error!");
            return;
        }
        // Runs only after all settings have parsed, because the local checks rely on
        // defaultPatchLevel, maxPatchLevel and defaultVersion.
        CheckLocalInfo();
    }

    private void CheckLocalInfo()
    {
        boolean isSaved;
        float localPrepatchedVersion;

        String patchLevelFile = DefinePath.PatchLevel();
        File patchLevelFile_t = new File(patchLevelFile);
        // On a first run there is no patch level file, so it is seeded with the server default and
        // saved; an existing file is read and never overwritten here.
        if (!patchLevelFile_t.exists())
        {
            Owner.localPatchLevel = Owner.systeminfo.defaultPatchLevel;
            isSaved = Owner.SavePatchLevel();
            if (!isSaved)
            {
                OccurError(DefineEnum.ERRORLEVEL.ERR_CHECKLOCALINFO, "CheckLocalInfo : PatchLevel Write Failed!");
                return;
            }

        } else
        {
            Owner.ReadLocalPatchLevel();
        }

        //Check prepatchedVersionFile
        if(Owner.systeminfo.usePrepack)
        {
            String prepatchedVersionFile = DefinePath.PrepatchedVersion();
            File prepatchedVersionFile_t = new File(prepatchedVersionFile);

            // The version is raised to defaultVersion when the file is absent or holds a lower
            // value, and left alone when equal or higher, so newer local state is kept.
            if (!prepatchedVersionFile_t.exists())
            {
                isSaved = Owner.SavePrepatchedVersion(Owner.systeminfo.defaultVersion);
                if (!isSaved)
                {
                    OccurError(DefineEnum.ERRORLEVEL.ERR_CHECKLOCALINFO, "CheckLocalInfo : PrepatchedVersion Write Failed!");
                    return;
                }
            } else
            {
                localPrepatchedVersion = Owner.ReadLocalPrepatchedVersion();
                if (localPrepatchedVersion < Owner.systeminfo.defaultVersion)
                {
                    isSaved = Owner.SavePrepatchedVersion(Owner.systeminfo.defaultVersion);
                    if (!isSaved)
                    {
                        OccurError(DefineEnum.ERRORLEVEL.ERR_CHECKLOCALINFO, "CheckLocalInfo : PrepatchedVersion Write Failed!");
                        return;
                    }
                }
            }
        }

        //Check PatchedVersionFile
        for(int i=Owner.systeminfo.maxPatchLevel; i>=0; i--)
        {
            // Levels run from maxPatchLevel down to 0, so maxPatchLevel=2 checks three files (2,
            // 1, 0), each with the same raise-only rule.
            String PatchedVersionFile = DefinePath.PatchedVersion(i);
            File PatchedVersionFile_t = new File(PatchedVersionFile);
            if (!PatchedVersionFile_t.exists())
            {
                isSaved = Owner.SaveResourceVersion(Owner.systeminfo.defaultVersion, i);
                if (!isSaved)
                {
                    OccurError(DefineEnum.ERRORLEVEL.ERR_CHECKLOCALINFO, "CheckLocalInfo : PatchedVersion Write Failed!");
                    return;
                }
            } else
            {
                localPrepatchedVersion = Owner.ReadLocalResourceVersion(i);
                if (localPrepatchedVersion < Owner.systeminfo.defaultVersion)
                {
                    isSaved = Owner.SaveResourceVersion(Owner.systeminfo.defaultVersion, i);
                    if (!isSaved)
                    {
                        OccurError(DefineEnum.ERRORLEVEL.ERR_CHECKLOCALINFO, "CheckLocalInfo : PrepatchedVersion Write Failed!");
                        return;
                    }
                }
            }
        }

        //Check install division
        String division = DefinePath.InstallDivision();
        if(new File(division).exists())
            Owner.ReadInstallDivision();

        Result = TaskResult.SUCCESS;
    }

}
