/*
 * Unpacks one downloaded zip pack into the local root on a worker thread, counts extracted bytes
 * as task progress, then records the new version and deletes the pack. StartTask sets the sizes
 * and starts the thread. UpdateTask reports progress until the processed size equals the task size
 * and installEnd is set. The worker reports back by calling OnComplete or OnFailed by name through
 * Util.Invoke, so those run on the worker thread. OnComplete sets installEnd last, after the
 * version files are saved.
 */
package com.tornetor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class Task_InstallPack extends Task
{
    String fileName = "";
    int division = 0;
    int totalPackCount = 0;
    int packOrder = 0;
    int fileInstallSize = 0;
    int packInstallSize = 0;
    String destPath = "";
    /**
     * Written on the worker thread in OnComplete and read in UpdateTask, so it is volatile to make
     * the change visible.
     */
    volatile boolean installEnd = false;

    InstallPack installer = null;
    DefineEnum.PackType packType;

    public Task_InstallPack(NPatchLauncher owner, String packName, int _division, int _totalPackCount, int index, int _fileInstallSize, int _packInstallSize, DefineEnum.PackType _type)
    {
        Owner = owner;
        fileName = packName;
        division = _division;
        totalPackCount = _totalPackCount;
        packOrder
                = index + 1;
        fileInstallSize = _fileInstallSize;
        packInstallSize = _packInstallSize;
        packType = _type;

        destPath = DefinePath.LocalPackFile(fileName);
        Type = TaskType.INSTALL;
    }

    @Override
    public void StartTask()
    {
        Owner.status.SetTaskSize(fileInstallSize, Type);

        // Split-pack parts (names with ',') keep the running pack install progress; only a whole
        // pack resets it.
        if(!fileName.contains(","))
        {
            Owner.status.packInstallSize = packInstallSize;
            Owner.status.packInstallProcessedSize = 0;
        }
        Logger.WriteLog("Install Start : " + fileName);
        NPatchHandler.OnStartInstallPack(fileName, packOrder);

        installer = new InstallPack(this);
        // RUNNING is set before the thread starts, so a quick FAILED from OnFailed on the worker
        // cannot be overwritten by it.
        Result = TaskResult.RUNNING;
        installer.start();
    }

    @Override
    public void UpdateTask()
    {

        // Success needs both conditions: all bytes counted and OnComplete finished, because the
        // byte count can be reached before the version files are written.
        if (Owner.status.taskProcessedSize != Owner.status.taskSize)
            Owner.UpdateTaskStatus(fileName, Type);
        else if (Owner.status.taskProcessedSize == Owner.status.taskSize && installEnd == true)
        {
            Owner.EndTaskProgress(fileName, Type);
            ErrorLevel = DefineEnum.ERRORLEVEL.SUCCESS;
            ErrorString = "";
            Result = TaskResult.SUCCESS;
        }
    }

    @Override
    public void EndTask()
    {
        Logger.WriteLog("Install End : " + fileName);
        NPatchHandler.OnEndInstallPack(fileName, packOrder);
    }

    class InstallPack extends Thread
    {
        Task task = null;

        public InstallPack(Task _task)
        {
            task = _task;
        }

        @Override
        public void run()
        {
            try
            {
                InstallFile(destPath, Owner.local_root);
            }
            catch (Exception e)
            {
                task.OccurError(DefineEnum.ERRORLEVEL.ERR_INSTALLFAILED, e.getMessage());
                return;
            }
            finally
            {
                // The finally block runs even after the return above, so a result is sent on every
                // path out of run.
                sendResult();
            }
        }

        private void sendResult()
        {
            // An empty ErrorString is taken as success; on failure the string and level are packed
            // into the argument array for the reflective call.
            if (task.ErrorString.isEmpty())
                Util.Invoke(task, "OnComplete", null);
            else
                Util.Invoke(task, "OnFailed", new Object[]{task.ErrorString, task.ErrorLevel});
        }

        private void InstallFile(String FilePath, String destDir) throws IOException
        {
            try
            {
                // The base path ends with a separator so the prefix test below compares whole
                // folder names: base /data/game/ does not match /data/game2/a.
                String basePath = new File(destDir, "").getCanonicalPath();
                if (!basePath.endsWith(File.separator))
                    basePath += File.separator;
                InputStream is = new FileInputStream(FilePath);
                byte[] buf = new byte[1024*1024];
                ZipArchiveInputStream zis = new ZipArchiveInputStream(is);
                while (true)
                {
                    ZipArchiveEntry entry = zis.getNextZipEntry();
                    if (entry == null) { break; }
                    String name = entry.getName();
                    File target = new File(destDir, name);
                    // An entry whose canonical path falls outside destDir, such as a name with
                    // ../, stops the whole install with an IOException.
                    if (!target.getCanonicalPath().startsWith(basePath))
                    {
                        zis.close();
                        throw new IOException("Invalid entry path : " + name);
                    }

                    // Directory entries are skipped; folders come from each file's parent instead,
                    // so zips without directory entries still unpack.
                    if (entry.isDirectory()) { continue; }
                    if(target.exists()) { target.delete(); }
                    Util.CreateDirectory(target);

                    FileOutputStream fos = new FileOutputStream(target, false);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buf.length);
                    while (true)
                    {
                        int nWritten = zis.read(buf);
                        if (nWritten < 0) { break; }

                        // Progress is counted in uncompressed bytes read from the entry, the same
                        // count UpdateTask compares with the task size.
                        Owner.status.AddProgressSize(nWritten, Type);
                        bos.write(buf, 0, nWritten);
                    }
                    bos.close();
                }
                zis.close();
            }
            catch (Exception e)
            {
                // Any failure goes to the outer task's OccurError instead of being thrown back to
                // run.
                OccurError(DefineEnum.ERRORLEVEL.ERR_INSTALLFAILED, e.getMessage());
            }
        }
    }

    public void OnComplete()
    {
        float patchVersion = Util.GetPackEndVersion(fileName);

        // Only division 1 saves versions and deletes the pack. For a prepack, reaching
        // resourceFinalVersion while full packs are counted also signals the end of the prepack.
        if(fileName.contains("pre") && division == 1)
        {
            Owner.SavePrepatchedVersion(patchVersion);
            RemovePack();
            if(Owner.status.fullPackCount > 0 && Util.GetPackEndVersion(fileName) == Owner.resourceFinalVersion)
                NPatchHandler.OnEndPrepack();
        }

        else if(division == 1)
        {
            // Resource packs save their version under the level parsed from [n] in the name, and
            // language packs under the code parsed from (n).
            if(packType.equals(DefineEnum.PackType.RESOURCE))
            {
                Owner.SaveResourceVersion(patchVersion, Util.GetPackLevel(fileName));
            }
            else if(packType.equals(DefineEnum.PackType.LANG))
            {
                Owner.SaveLangVersion(patchVersion, Util.GetPackLangCode(fileName));
            }
            RemovePack();
        }
        if(division == 1)
            Owner.SaveLastPatchedDate();

        // Every non-prepack resource pack records its division, whatever its value.
        if(fileName.contains("pre") == false)
        {
            if(packType.equals(DefineEnum.PackType.RESOURCE))
                Owner.SaveDivision(fileName, division);
        }

        // Set last so UpdateTask cannot report success before the saves above.
        installEnd = true;
    }

    public void OnFailed(String eString, DefineEnum.ERRORLEVEL eLevel)
    {
        // Stores the error passed from the worker and marks the task FAILED; installEnd stays
        // false.
        ErrorString = eString;
        ErrorLevel = eLevel;
        Result = TaskResult.FAILED;
    }

    private void RemovePack()
    {
        // For a split name such as res_1_2,3.zip with packOrder 4, this deletes res_1_2.zip, then
        // each of res_1_2,1.zip to res_1_2,3.zip that exists, all under local_root/pack.
        if(fileName.contains(","))
        {
            String preDelete = fileName.substring(0, fileName.lastIndexOf(",")) + ".zip";
            File preDeleteFile = new File(Util.PathCombine(Owner.local_root, "pack", preDelete));
            preDeleteFile.delete();
            String removeToken = fileName.substring(0, fileName.indexOf(",") + 1);
            for(int i=1; i<packOrder; i++)
            {
                File file = new File(Util.PathCombine(Owner.local_root, "pack", removeToken + i + ".zip"));
                if(file.exists())
                    file.delete();
            }
        }
        else
        {
            File file = new File(Util.PathCombine(Owner.local_root, "pack", fileName));
            file.delete();
        }
    }

}
