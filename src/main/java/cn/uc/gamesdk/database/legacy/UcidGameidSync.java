/*
 * Syncs ucid_game rows between internal storage (where 0) and the SD card (where 1). Two records
 * are the same when username and game id (type) match, and the one with the later time wins.
 */
package cn.uc.gamesdk.database.legacy;

import java.util.ArrayList;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.LoginRecord;

/**
 * 比较SD卡和内部存储中存储的UCID和GAMEID的联合登录历史
 * 以两边中较新的记录插入或更新另一边的联合登录历史
 */
public class UcidGameidSync extends SyncBase{

	private static final String TAG3 = "Sync2xUcidGameid";
	private UcidHistoryDao dao = DaoFactory.createUcidHistoryDao();
	
	@Override
	protected int compare(Object obj1,Object obj2){
		return compareByTime((LoginRecord)obj1, (LoginRecord)obj2);
	}

	@Override
	protected void loadSnapshots() {
		// With the SD card disabled sdRecords is set to null, which makes the inherited diff
		// empty, so only internal rows are read and nothing is written.
		internalRecords = dao.queryAllGames(0);
		if(dao.isSdCardEnabled()){
			sdRecords = dao.queryAllGames(1);
		}else{
			sdRecords = null;
		}
	}

	@Override
	protected void applyDiffs(ArrayList differSet) {
		UCLogger.logDebug("Sync2xUcidGameid", "doSyncJob", "differ set size:"+differSet.size());
		for(int i = 0 ; i < differSet.size() ; i ++){
			ChangeRecord log = (ChangeRecord) differSet.get(i);
			if(log.operation.equals("insert")){
				// Target 0 carries an internal value, so it is written with where 1, the value
				// queryAllGames uses to read the SD side; target 1 is written with where 0.
				if(log.target == 0){
					dao.insertGame((LoginRecord) log.value, 1);
					UCLogger.logDebug("Sync2xUcidGameid", "genDifferSets", "账号："+((LoginRecord) log.value).getUsername()+"从内部存储插入到sd卡");
				}else if(log.target == 1){
					dao.insertGame((LoginRecord) log.value, 0);
					UCLogger.logDebug("Sync2xUcidGameid", "genDifferSets", "账号："+((LoginRecord) log.value).getUsername()+"从sd卡插入到内部存储");
				}
			}else if(log.operation.equals("update")){
				if(log.target == 0){
					dao.updateGame((LoginRecord) log.value, 1);
					UCLogger.logDebug("Sync2xUcidGameid", "genDifferSets", "账号："+((LoginRecord) log.value).getUsername()+"从内部存储更新到sd卡");
				}else if(log.target == 1){
					dao.updateGame((LoginRecord) log.value, 0);
					UCLogger.logDebug("Sync2xUcidGameid", "genDifferSets", "账号："+((LoginRecord) log.value).getUsername()+"从sd卡更新到内部存储");
				}
			}
		}
	}	
	
	protected boolean isSameAccount(LoginRecord first, LoginRecord second){
		// The type field holds game_id as read by queryAllGames, so one account yields one record
		// per game.
		return first.getUsername().equals(second.getUsername())&&first.getType() == second.getType();
	}
	
	protected int compareByTime(LoginRecord first, LoginRecord second){
		// Returns only 1, -1 or 0, so no long difference is cast to int.
		return  first.getTime() > second.getTime()? 1:(first.getTime() < second.getTime()? -1:0);
	}

	@Override
	protected boolean isSameRecord(Object obj1, Object obj2) {
		return isSameAccount((LoginRecord)obj1, (LoginRecord)obj2);
	}

}
