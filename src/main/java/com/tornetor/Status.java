package com.tornetor;

public class Status {
	public String totalStatus;						//현재 처리 상태
	public long totalDownloadSize;					//다운로드 용량
	public long totalDownloadProcessedSize;			//누적 다운로드 된 용량
	public long totalInstallSize;					//설치 용량
	public long totalInstallProcessedSize;			//누적 설치 된 용량
	/**
	 * totalSize is download bytes plus install bytes, so 100% means both phases are done.
	 */
	public long totalSize;							//전체 용량(다운로드 용량 + 설치 용량)
	public long totalProcessedSize;					//누적된 용량
	public double totalProcessedPercent;			//퍼센트
	public String taskStatus;						//현재 수행중인 작업의 상태
	public long taskSize;							//현재 수행중인 작업의 전체 용량
	public long taskProcessedSize;					//현재까지 처리된 용량
	public double taskProcessedPercent;				//현재 작업의 퍼센트
	public int taskReconnectCount;					//현재 작업의 접속 횟수
	public int taskReconnectCountMax;				//현재 작업의 최대 접속 횟수
	public Task.TaskType taskType;					//현재 작업의 종류
	
	public int totalTaskCount;						//전체 작업의 갯수
	public int totalTaskProcessedCount;				//현재 작업의 전체 작업 갯수 중 몇번 째
	
	public int totalPackCount;						//전체 사용할 패키지의 갯수
	public int totalProcessedPackCount;				//현재 패키지가 전체 사용할 패키지의 갯수 중 몇번 째
	public long packDownloadSize;					//패키지 다운로드 용량
	public long packDownloadProcessedSize;			//패키지 누적 다운로드 용량
	public long packInstallSize;					//패키지 설치 용량
	public long packInstallProcessedSize;			//패키지 누적 설치 용량
	
	public int fullPackCount;						//full pack 여부

	public void AddZipSize(int fileSize) {
		totalDownloadSize += fileSize;
		totalSize += fileSize;
	}

	public void AddUnzipSize(int fileSize) {
		totalInstallSize += fileSize;
		totalSize += fileSize;
	}

	/**
	 * A zip already on disk counts as processed. It is removed from the pending download totals,
	 * so totalSize stays the same while the percentage rises.
	 */
	public void AddExistZipSize(int fileSize) {
		totalProcessedSize += fileSize;
		totalDownloadSize -= fileSize;
		totalTaskProcessedCount++;
		// This is rounded to one decimal place. If totalSize is 0, the division gives NaN or
		// Infinity.
		totalProcessedPercent = Util.Round((double)totalProcessedSize / totalSize * 100, 1);

		packDownloadSize -= fileSize;
	}

	public void AddAlreadyInstalledSize(int fileSize) {
		totalProcessedSize += fileSize;
		totalInstallSize -= fileSize;
		totalTaskProcessedCount++;
		totalProcessedPercent = Util.Round((double)totalProcessedSize / totalSize * 100, 1);

		packInstallSize -= fileSize;
	}
	
	
	public void SetTaskSize(int _taskSize, Task.TaskType _type) {
		taskSize = _taskSize;
		taskProcessedSize = 0;
		taskType = _type;
		taskReconnectCount = 1;
	}
	
	public void AddProgressSize(int addSize, Task.TaskType _type) {
		// Counters move only for positive sizes, but the per-type totals below also take zero or
		// negative values.
		if(addSize > 0) {
			taskProcessedSize += addSize;
			totalProcessedSize += addSize;
		}
		
		if(_type.equals(Task.TaskType.DOWNLOAD)) {
			totalDownloadProcessedSize += addSize;
			packDownloadProcessedSize += addSize;
		}
		else if(_type.equals(Task.TaskType.INSTALL)) {
			totalInstallProcessedSize += addSize;
			packInstallProcessedSize += addSize;
		}
		
		// For example, 512 of 2048 bytes gives 25.0. A zero taskSize gives NaN.
		taskProcessedPercent = Util.Round((double)taskProcessedSize / taskSize * 100, 1);
		totalProcessedPercent = Util.Round((double)totalProcessedSize / totalSize * 100, 1);
		
	}	

	public void Clear() {	
		totalStatus = "";
		totalDownloadSize = 0;
		totalDownloadProcessedSize = 0;
		totalInstallSize = 0;	
		totalInstallProcessedSize = 0;	
		totalSize = 0;
		totalProcessedSize = 0;
		totalProcessedPercent = 0;
		
		taskStatus = "";
		taskSize = 0;									
		taskProcessedSize = 0;
		taskProcessedPercent = 0;
		// After Clear, the connection count starts at 1 with a maximum of 5 tries.
		taskReconnectCount = 1;
		taskReconnectCountMax = 5;
		taskType = Task.TaskType.NONE;
		
		totalTaskCount = 0;	
		totalTaskProcessedCount = 0;

		totalPackCount = 0;
		totalProcessedPackCount = 0;
		
		packDownloadSize = 0;
		packDownloadProcessedSize = 0;
		packInstallSize = 0;
		packInstallProcessedSize = 0;

		fullPackCount = 0;
	}
	
	@Override
	public String toString () {
		// The field order here is the wire format Unity parses, so reorder it only together with
		// the receiver.
		return Util.MakeSendMesage(totalStatus, totalDownloadSize, totalDownloadProcessedSize, 
				totalInstallSize, totalInstallProcessedSize, totalSize, totalProcessedSize, 
				totalProcessedPercent, taskStatus, taskSize, taskProcessedSize, 
				taskProcessedPercent, taskReconnectCount, taskReconnectCountMax, 
				taskType.getValue(), totalTaskCount, totalTaskProcessedCount, 
				totalPackCount, totalProcessedPackCount, packDownloadSize, 
				packDownloadProcessedSize, packInstallSize, packInstallProcessedSize,
				fullPackCount);
	}
}
