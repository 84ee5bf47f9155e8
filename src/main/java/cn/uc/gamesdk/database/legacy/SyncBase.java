/*
 * Two-way merge of login records between internal storage and the SD card. sync() takes a static
 * lock and has the subclass load both snapshots into the shared internalRecords and sdRecords
 * lists. It then builds a list of ChangeRecord operations and hands that list back to the subclass
 * to apply. Subclasses decide record identity (isSameRecord) and recency (compare). Target 1 means
 * the value flows from the SD card to internal storage, and target 0 the reverse.
 */
package cn.uc.gamesdk.database.legacy;

import java.util.ArrayList;

import cn.uc.gamesdk.log.UCLogger;

public abstract class SyncBase {
	public static final String TAG = "SyncBase<T>";
	/**
	 * Static, so sync() runs are serialized across every instance and subclass.
	 */
	private static byte[] LOCK = new byte[0];
	/**
	 * 存放内部存储中的所有记录
	 */
	protected ArrayList internalRecords;//内部存储中的所有记录
	/**
	 * 存放SD卡中的所有记录
	 */
	protected ArrayList sdRecords;//sd卡中的所有记录
	/**
	 * 生成需要对SD卡和内部存储进行的操作列表
	 */
	private ArrayList computeDiff() {
		ArrayList differSet = new ArrayList();//差集
		// Holds indexes into sdRecords (j) that matched some internal record, so the second loop
		// inserts only the SD rows left over.
		ArrayList usedInternalEntities = new ArrayList();
		// Without an SD snapshot the diff is empty and nothing is synced.
		if(sdRecords==null){
			return differSet;
		}
		int i,j;
		for(i = 0; i < internalRecords.size(); i ++){
			ChangeRecord differRecord = new ChangeRecord();//差集对象
			boolean flag = false;
			//从sd卡找到对应数据行，进行联合记录的更新
			for(j = 0; j < sdRecords.size(); j++){
				Object sdRecord = sdRecords.get(j);
				Object internalRecord = internalRecords.get(i);
				if(isSameRecord(sdRecord,internalRecord)){
					differRecord.operation = "update";					
					// Equal times add no record but still mark the pair as matched. Example:
					// internal A(5), B(3) and SD A(7), C(1) give an update of A to internal, an
					// insert of B to SD, and an insert of C to internal.
					if(compare(sdRecord,internalRecord) > 0){
						differRecord.value = sdRecord;
						differRecord.target = 1;
						UCLogger.logDebug("SyncBase<T>", "genDifferSets", "存在账号，该记录从sd卡更新到内部存储");
						differSet.add(differRecord);
					}else if(compare(sdRecord,internalRecord) < 0){
						differRecord.value = internalRecord;
						differRecord.target = 0;
						UCLogger.logDebug("SyncBase<T>", "genDifferSets", "存在账号，该记录从内部存储更新到sd卡");
						differSet.add(differRecord);
					}
					usedInternalEntities.add(j);
					flag = true;
					break;
				}
			}
			if(!flag){
				UCLogger.logDebug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从内部存储插入到sd卡");
				differRecord.value = internalRecords.get(i);
				differRecord.target = 0;
				differRecord.operation = "insert";
				differSet.add(differRecord);//将其添加到差集
			}
		}//一条内部存储记录处理完成
		for(i = 0; i < sdRecords.size();i++){
			if(!usedInternalEntities.contains(i)){
				ChangeRecord differRecord = new ChangeRecord();
				differRecord.target = 1;
				differRecord.value = sdRecords.get(i);
				differRecord.operation = "insert";
				differSet.add(differRecord);
				UCLogger.logDebug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从sd卡更新到内部存储");
			}
		}
		return differSet;

	}
	/**
	 * 比较两者哪个更新
	 */
	protected abstract int compare(Object object, Object object2);
	protected abstract void loadSnapshots();
	protected abstract void applyDiffs(ArrayList differSet);
	public void sync(){
		synchronized(LOCK){
			UCLogger.logDebug("SyncBase<T>", "sync", "初始化获取登录历史");
			loadSnapshots();
			UCLogger.logDebug("SyncBase<T>", "sync", "获取差集");
			ArrayList differSet = computeDiff();
			UCLogger.logDebug("SyncBase<T>", "sync", "执行同步操作");
			applyDiffs(differSet);
		}
	}
	protected abstract boolean isSameRecord(Object obj1,Object obj2);
}
