/*
 * Builds the pack download and install tasks needed to bring local resources up to the final
 * version. It walks a chain of info files, each covering its after to until range, and requests
 * each next file from where the previous one ended. The walk uses the prepack folder first when
 * prepacks are enabled and the prepatched version is behind. It then uses the pack folder at the
 * current patch level, and then walks again from adjust_StartVersion at each lower level. Pack
 * entries fill ordered queues that the AddTask thread drains into Owner.list_Tasks, after which
 * UpdateTask fires NPatchHandler.OnCheckStart once.
 */
package com.tornetor;

import com.tornetor.DefineEnum.ERRORLEVEL;
import com.tornetor.DefineEnum.PackType;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Queue;

public class Task_CheckPackList extends SuperTask_DownloadText
{
		/**
		 * packList, MD5Queue, zipfileSizeQueue and unzipfileSizeQueue get one item per pack, in
		 * file order. divisionQueue, packSizeQueue and unpackSizeQueue get one item per info file,
		 * holding its pack count and size totals. AddTask must poll all of them in this same
		 * order.
		 */
		List<String> packList = new ArrayList<String>();
		Queue<String> MD5Queue = new LinkedList<String>();
		Queue<Integer> divisionQueue = new LinkedList<Integer>();
		Queue<Integer> zipfileSizeQueue = new LinkedList<Integer>();
		Queue<Integer> unzipfileSizeQueue = new LinkedList<Integer>();
		Queue<Integer> packSizeQueue = new LinkedList<Integer>();
		Queue<Integer> unpackSizeQueue = new LinkedList<Integer>();
      
       float local_pv0 = 0.0f;
       float local_pvF = 0.0f;
       /**
        * -1 means no adjust pass is pending.
        */
       float adjust_StartVersion = -1.0f;
       float cur_begin = 0.0f;
       float cur_end = 0.0f;
       float dest_ver = 0.0f;
     
       /**
        * -1 requests info files without the [level] suffix in their names.
        */
       int patchLevel = 0;
        
       boolean prepackMode = false;
       /**
        * endTask is set by the AddTask thread; endCheck makes UpdateTask call OnCheckStart only
        * once.
        */
       boolean endTask = false;
       boolean endCheck = false;

       AddTask addTasker = null;
   
       @Override
       public void StartTask()
       {
    	   // Equal versions leave nothing to fetch, so the task succeeds without any request.
    	   if(Owner.localResourceVersion == Owner.resourceFinalVersion)
    	   {
    		   Logger.WriteLog("Resource is already final Version...!", DefineEnum.ERRORLEVEL.ALREADYFINALVERSION);
    		   Result = TaskResult.SUCCESS;
    	   }
           else
           {
        	   packList.clear();
        	   cur_begin = 0.0f;
        	   if(Owner.systeminfo.usePrepack)
        	   {
        		   float local_PrepackVersion = Owner.ReadLocalPrepatchedVersion();
        		   // The prepack chain is skipped once the prepatched version already equals the
        		   // final one.
        		   if(local_PrepackVersion == Owner.resourceFinalVersion)
        		   {
        			   CheckPatchLevel();
        		   }
        		   else
        		   {
        			   CheckPrepack();
        		   }
        	   }
        	   else
        	   {
        		   CheckPatchLevel();
        	   }
        	   Result = TaskResult.RUNNING;
           }
       }
       
       private void CheckPrepack()
       {
    	   prepackMode = true;
    	   cur_begin = Owner.localPrepatchVersion;
    	   dest_ver = Owner.resourceFinalVersion;
              
           RequestPackInfo(prepackMode);
       }
       
       private void CheckPatchLevel()
       {
    	   prepackMode = false;
           local_pv0 = Owner.ReadLocalResourceVersion(Owner.systeminfo.defaultPatchLevel);
           local_pvF = Owner.ReadLocalResourceVersion(Owner.localPatchLevel);

           // When the default-level and current-level versions agree at the max patch level, the
           // walk starts from localResourceVersion and uses unsuffixed file names.
           if(local_pv0 == local_pvF && Owner.localPatchLevel == Owner.systeminfo.maxPatchLevel)
           {
        	   cur_begin = Owner.localResourceVersion;
               dest_ver = Owner.resourceFinalVersion;
               patchLevel = -1;
           }
           else
           {
        	   cur_begin = Owner.ReadLocalResourceVersion(Owner.localPatchLevel);
               dest_ver = Owner.resourceFinalVersion;
               patchLevel = Owner.localPatchLevel;
           }
           
           // Records where a second pass at lower patch levels should start; CheckAdjustVersion
           // uses it after the first chain reaches dest_ver.
           if(local_pv0 != Owner.resourceFinalVersion && Owner.localPatchLevel > 0)
           {
        	   adjust_StartVersion = local_pv0;
           }
           
           RequestPackInfo(prepackMode);
       }

       private void RequestNextPackInfo()
       {
           cur_begin = cur_end;
           RequestPackInfo(prepackMode);
       }
       
       private void RequestPackInfo(boolean usePrepack)
       {
           String info_Root;
           String request_URL;
           
           // A prepack request joins url_root, prepack, infoFolderName and <v>.txt with
           // Util.PathCombine, and a pack request at level 2 ends in <v>[2].txt. Here <v> is
           // cur_begin formatted by Util.VersionToSting.
           if (usePrepack)
           {
               info_Root = Util.PathCombine(Owner.url_root, "prepack", Owner.infoFolderName);
               request_URL = Util.PathCombine(info_Root, Util.VersionToSting(cur_begin) + ".txt");
           }
           
           else
           {
               info_Root = Util.PathCombine(Owner.url_root, "pack", Owner.infoFolderName);
           
               if (patchLevel == -1)
               {
                   request_URL = Util.PathCombine(info_Root, Util.VersionToSting(cur_begin) + ".txt");
               }
               else
               {
                   request_URL = Util.PathCombine(info_Root, Util.VersionToSting(cur_begin) + "[" + patchLevel + "]" + ".txt");
               }
           }
         
           // The request runs on a downloader thread; the body arrives later in ReadText, which
           // continues the chain.
           DownloadText(request_URL);
       }


       @Override
       public void UpdateTask()
       {
           if (endTask && !endCheck && Owner.IsSendToUnityComplete())
           {
        	   NPatchHandler.OnCheckStart();
        	   endCheck = true;
           }
       }       
       
		@Override
		protected void ReadText(String context)
		{
			try
			{				
				Properties p = new Properties();
				// Only the after and until keys are read from this properties view. Because the
				// text is lowercased first, pack names and MD5 strings also enter the queues in
				// lower case.
				p.load(new StringReader(context.toLowerCase(Locale.US)));
				
				float startVersion = Integer.parseInt(p.getProperty("after"));
				cur_end = Integer.parseInt(p.getProperty("until"));
				
				BufferedReader br = new BufferedReader(new StringReader(context.toLowerCase(Locale.US)));
				
				int division = 0;
				int packSize = 0;
				int unpackSize = 0;
				int packCount = 0;
				
				while(true)
				{
					String lineData = br.readLine();
					if(lineData == null)
					{
						// An info file with no .zip lines is treated as unreadable.
						if(division == 0)
						{
							OccurError(ERRORLEVEL.ERR_URLFILE, "Info File Read Error!!");
							return;
						}
						
						// Only a file starting at systeminfo.defaultVersion sets fullPackCount, to
						// the number of .zip lines it had.
						if(startVersion == Owner.systeminfo.defaultVersion)
						{
							Owner.status.fullPackCount = packCount;
						}
						
						// Group totals are queued only after the whole file is read; two packs
						// with zip sizes 100 and 50 queue a division of 2 and a packSize of 150.
						divisionQueue.add(division);
						packSizeQueue.add(packSize);
						unpackSizeQueue.add(unpackSize);
                        CheckNext();
						return;
					}
					else if(lineData.contains(".zip"))
					{
						packCount++;
						// Columns are name, MD5, unzipped size and zipped size, separated by tabs;
						// extra columns are ignored.
						String[] splitData = lineData.split("\t");
						if(splitData.length < 4)
						{
							OccurError(ERRORLEVEL.ERR_URLFILE, "Info File Split Error!!");
							return;
						}
						else
						{
							packList.add(splitData[0]);
							MD5Queue.add(splitData[1]);
							int unzipSize = Integer.parseInt(splitData[2]);
							unpackSize += unzipSize;
							int zipSize = Integer.parseInt(splitData[3]);
							packSize += zipSize;							
							
							AddPackSize(unzipSize,zipSize);
							
							division++;
						}
					}
				}
			}
			catch(Exception e)
			{
				Logger.WriteLog(e.getMessage());
				OccurError(ERRORLEVEL.ERR_URLFILE, "Info File Parse Error!!");
			}
		}
		
		private void CheckNext()
		{
			// Exact float equality decides when a chain is done, so until must match the final
			// version exactly. A finished prepack chain continues with the patch-level chain.
			if(prepackMode == true)
			{
				if (cur_end == dest_ver)
	            {
	                CheckPatchLevel();
	            }
	            else
	            {
	                RequestNextPackInfo();
	            }
			}
			else
			{
              if (cur_end == dest_ver)
                  {
                      CheckAdjustVersion();
                   }
                   else
                   {
                       RequestNextPackInfo();
                   }
			}
		}
		
		private void CheckAdjustVersion()
		{
			 // Each pass lowers patchLevel by one and walks again from adjust_StartVersion.
			 // Starting at level 2, levels 1 and 0 are walked, then level 0 ends the passes and
			 // the tasks are built.
			 if (adjust_StartVersion != -1.0f && patchLevel > 0)
	         {
	        	 patchLevel -= 1;
	        	 cur_begin = adjust_StartVersion;
	        	 RequestPackInfo(false);
	         }
	         else
	         {
	        	 AddTask();
	         }
		}
		
		private void AddPackSize(int unzipSize,int zipSize)
        {
			zipfileSizeQueue.add(zipSize);
            Owner.status.AddZipSize(zipSize);
            unzipfileSizeQueue.add(unzipSize);
            Owner.status.AddUnzipSize(unzipSize);

            // Two tasks are counted per pack: one download and one install.
            Owner.status.totalTaskCount += 2;
        }
		
		private void AddTask()
        {
            addTasker = new AddTask();
            addTasker.start();
        }
		
		/**
		 * Runs off the polling thread and splits packList into groups of division packs each. For
		 * each complete group it queues downloads for missing or MD5-mismatched packs and counts
		 * matching ones as done. It then queues installs for packs not yet installed.
		 */
		class AddTask extends Thread
		{
			@Override
			public void run()
			{                
	            if(divisionQueue.size() != 0)
	            {
	            	Owner.status.totalPackCount = divisionQueue.size();                
	            	List<String> sameVersionPack = new ArrayList<String>();
	            	int division = divisionQueue.poll();
	            	
	            	for(String pack : packList)
                	{
	            		sameVersionPack.add(pack);
	            		// With divisions [2,3] over packs a to e, a counts 2 down to 1 and b
	            		// closes group [a,b]. Division then becomes 3 for c, d and e.
	            		if(division > 1)
	            		{
	            			division--;
	            		}
	            		else
	            		{
	            			int index = 0;
	            			// The group's total zip size, given to each of its download tasks.
	            			int packSize = packSizeQueue.poll();
                		
	            			for(String packName : sameVersionPack)
	            			{
	            				String packLocalPath = DefinePath.LocalPackFile(packName);
	            				File file = new File(packLocalPath);
	            				String urlMD5 = MD5Queue.poll();
	                            int zipfileSize = zipfileSizeQueue.poll();
                            
	            				if(file.exists())
	            				{
	            					String localMD5 = Util.GetMD5(packLocalPath);
                                    if(localMD5.equals(urlMD5))
                                    {
                                        Logger.WriteLog(packName + " is already exist!");
                                        Owner.status.AddExistZipSize(zipfileSize);
                                        Owner.UpdateTotalStatus(TaskType.DOWNLOAD);
                                        // index also advances for skipped packs, so each queued
                                        // task keeps its position within the group.
                                        index++;
                                    }
                                    else
                                    {
                                        Logger.WriteLog(packName + " is broken. Delete and redownload.");
                                        file.delete();
                                        Owner.list_Tasks.addLast(new Task_DownloadPack(Owner, packName, sameVersionPack.size(), index++, urlMD5, zipfileSize, packSize, PackType.RESOURCE));
                                    }	
	            				}
	            				else
	            				{
	            					Owner.list_Tasks.addLast(new Task_DownloadPack(Owner, packName, sameVersionPack.size(), index++, urlMD5, zipfileSize, packSize, PackType.RESOURCE));
	            				}
	            			}
	                    
	            			int index2 = 0;
	            			// packDivision counts down from the group size, such as 3, 2, 1, and
	            			// is passed both to the installed check and to Task_InstallPack.
	            			int packDivision = sameVersionPack.size();
	            			int packInstallSize = unpackSizeQueue.poll();
	            			for(String packName : sameVersionPack)
	            			{
	            				int fileInstallSize = unzipfileSizeQueue.poll();
	            				if(!Owner.IsAlreadyInstallVersion(packName, packDivision))
	            				{
	            					Owner.list_Tasks.addLast(new Task_InstallPack(Owner, packName,packDivision-- ,sameVersionPack.size(), index2++, fileInstallSize, packInstallSize, PackType.RESOURCE));	 	            				
	            				}
	            				else
	            				{
	            					Logger.WriteLog(packName + " is already installed.");
	            					Owner.status.AddAlreadyInstalledSize(fileInstallSize);	                            	
	            					Owner.UpdateTotalStatus(TaskType.INSTALL);                            
	            					index2++;
	            					packDivision--;
	            				}
	            			}
	            			
	            			// Loads the next group's pack count and empties the group list before
	            			// the loop moves to the next pack.
	            			if(divisionQueue.size() != 0)
 			    	        {
	            				division = divisionQueue.poll();
 			    	            sameVersionPack.clear();
 			    	        }	                	    
	            			continue;
	            		}	                	   
	            	}	                
	            }            
	            // endTask lets UpdateTask fire OnCheckStart once the owner reports
	            // IsSendToUnityComplete.
	            Owner.UpdateTotalStatus(TaskType.CHECKFILE);
	            endTask = true;	
			}			
		}
     
}
