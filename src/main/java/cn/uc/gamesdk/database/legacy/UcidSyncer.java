/*
 * Runs the same sync scheme as GameUserSyncer over UpdateRecord entries of the user store. Both
 * copies are loaded through queryByLastLogin, with 0 for internal and 1 for the SD card. Records
 * match by name and are ordered by timestamp, and each change is written to the opposite copy
 * through insertUser or updateUser.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.Context;

import cn.uc.gamesdk.d.userdb.UserDao;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.UpdateRecord;

import java.util.ArrayList;

public class UcidSyncer extends SyncBase {
	
    private UserDao settingsStore;
	
    public UcidSyncer(Context context) {
		settingsStore = DaoFactory.createAccountDao();
	}

	@Override
    protected int compare(Object record1, Object record2) {
    	return compareTimestamp((UpdateRecord)record1, (UpdateRecord)record2);
    }

	@Override
    protected void loadSnapshots() {
        // The SD side is null whenever the card is disabled.
        internalRecords = settingsStore.queryByLastLogin(0);
		if (settingsStore.isSdCardEnabled()) {
			sdRecords = settingsStore.queryByLastLogin(1);
		}
        else {
        	sdRecords = null;
        }
    }

	/**
	 * Target 0 is written to copy 1 and target 1 to copy 0. Any other operation or target is
	 * ignored.
	 */
	@Override
    protected void applyDiffs(ArrayList diffSets) {
		UCLogger.logDebug("SyncBase<T>", "doSyncJob", "1.x differsets:" + diffSets.size());
    	for (int i = 0; i < diffSets.size(); i++) {
    		ChangeRecord record = (ChangeRecord)diffSets.get(i);
            // a change found in one store is written to the other one
            if (record.operation.equals(ChangeRecord.OPERATION_INSERT)) {
        		if (record.target == 0) {
        			settingsStore.insertUser((UpdateRecord)record.value, 1);
            		UCLogger.logDebug("SyncBase<T>", "genDifferSets", 
            				"" + ((UpdateRecord)record.value).getName() + "");
        		}
        		else if (record.target == 1) {
        			settingsStore.insertUser((UpdateRecord)record.value, 0);
            		UCLogger.logDebug("SyncBase<T>", "genDifferSets", 
            				"" + ((UpdateRecord)record.value).getName() + "");
        		}
            }
            else if (record.operation.equals(ChangeRecord.OPERATION_UPDATE)) {
        		if (record.target == 0) {
        			settingsStore.updateUser((UpdateRecord)record.value, 1);
            		UCLogger.logDebug("SyncBase<T>", "genDifferSets", 
            				"" + ((UpdateRecord)record.value).getName() + "");
        		}
        		else if (record.target == 1) {
        			settingsStore.updateUser((UpdateRecord)record.value, 0);
            		UCLogger.logDebug("SyncBase<T>", "genDifferSets", 
            				"" + ((UpdateRecord)record.value).getName() + "");
        		}
            }
    	}
    }

	@Override
    protected boolean isSameRecord(Object object1, Object object2) {
    	return sameKey((UpdateRecord)object1,(UpdateRecord)object2);
    }

	/**
	 * Compares names case-sensitively.
	 */
	protected boolean sameKey(UpdateRecord record1, UpdateRecord record2) {
        return record1.getName().equals(record2.getName());   
    }

	/**
	 * Timestamps 10 and 7 give 1, 7 and 10 give -1, and equal timestamps give 0.
	 */
	protected int compareTimestamp(UpdateRecord record1, UpdateRecord record2) {
        if (record1.getTimestamp() > record2.getTimestamp()) {
            return 1;
        }
        else if (record1.getTimestamp() < record2.getTimestamp()) {
            return -1;
        }
        else {
            return 0;
        }
    }

}
