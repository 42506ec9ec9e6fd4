/*
 * Downloads one pack file, choosing its server folder from the name and pack type, and reports the
 * start and end to NPatchHandler with a 1-based pack order.
 */
package com.tornetor;

public class Task_DownloadPack extends SuperTask_DownloadFile
{
    public Task_DownloadPack(NPatchLauncher _owner, String packName, int _totalPackCount, int index, String MD5, int _fileSize, int _packSize, DefineEnum.PackType type)
    {
        Owner = _owner;
        fileName = packName;
        totalPackCount = _totalPackCount;
        packOrder = index + 1;
        fileSize = _fileSize;
        packSize = _packSize;
        float endVersion = Util.GetPackEndVersion(fileName);
        // Any name containing "pre" goes to the prepack folder whatever the type. Otherwise
        // RESOURCE uses pack and LANG uses langpack, giving root/folder/endVersion/name, where end
        // version 3.0 gives folder "3".
        if(fileName.contains("pre"))
            url = Util.PathCombine(Owner.url_root, "prepack", Util.VersionToSting(endVersion), fileName);
        else
        {
            if(type.equals(DefineEnum.PackType.RESOURCE))
                url = Util.PathCombine(Owner.url_root, "pack", Util.VersionToSting(endVersion), fileName);
            else if(type.equals(DefineEnum.PackType.LANG))
                url = Util.PathCombine(Owner.url_root, "langpack", Util.VersionToSting(endVersion), fileName);
        }
        destPath = DefinePath.LocalPackFile(fileName);
        urlMD5 = MD5;
    }

    @Override
    public void StartTask()
    {
        // A name with ',' is one part of a split pack, so pack progress is reset only for whole
        // packs and keeps counting across parts.
        if(!fileName.contains(","))
        {
            Owner.status.packDownloadSize = packSize;
            Owner.status.packDownloadProcessedSize = 0;
        }
        Logger.WriteLog("Donwload start : " + fileName);
        NPatchHandler.OnStartDownloadPack(fileName, packOrder);
        super.StartTask();
    }

    @Override
    public void EndTask()
    {
        Logger.WriteLog("Donwload end : " + fileName);
        NPatchHandler.OnEndDownloadPack(fileName, packOrder);
    }

}
