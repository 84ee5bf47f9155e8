/*
 * Keeps the internal and SD card copies of the id history in step through the SyncBase hooks.
 * loadSnapshots reads both copies from one store, passing 0 for internal and 1 for the SD card,
 * and sets the SD side to null when the card is disabled. Records match by account and are ordered
 * by last login time. applyDiffs writes each change to the copy opposite its source.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.Context;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.LoginState;

import java.util.ArrayList;

public class GameUserSyncer extends SyncBase {

    /**
     * One DAO serves both copies; the integer passed to its calls picks internal (0) or SD card
     * (1).
     */
    private UcidHistoryDao userStore;

    public GameUserSyncer(Context context) {
        userStore = DaoFactory.createUcidHistoryDao();
    }

    @Override
    protected int compare(Object record1, Object record2) {
        return compareTimestamp((LoginState) record1, (LoginState) record2);
    }

    @Override
    protected void loadSnapshots() {
        internalRecords = userStore
                .queryAllHistories(0);
        if (userStore.isSdCardEnabled()) {
            sdRecords = userStore
                    .queryAllHistories(1);
        }
        else {
            sdRecords = null;
        }
    }

    /**
     * Target 0 is written to copy 1 and target 1 to copy 0, through insertHistory or
     * updateHistory. Any other operation or target is ignored.
     */
    @Override
    protected void applyDiffs(ArrayList diffSets) {
        UCLogger.logDebug("SyncBase<T>", "doSyncJob",
                "differ set size:" + diffSets.size());
        for (int i = 0; i < diffSets.size(); i++) {
            ChangeRecord record = (ChangeRecord) diffSets.get(i);
            // a change found in one store is written to the other one
            if (record.operation.equals(ChangeRecord.OPERATION_INSERT)) {
                if (record.target == 0) {
                    userStore
                            .insertHistory((LoginState) record.value, 1);
                    UCLogger.logDebug("SyncBase<T>", "genDifferSets", ""
                            + ((LoginState) record.value).getAccount() + "");
                }
                else if (record.target == 1) {
                    userStore
                            .insertHistory((LoginState) record.value, 0);
                    UCLogger.logDebug("SyncBase<T>", "genDifferSets", ""
                            + ((LoginState) record.value).getAccount() + "");
                }
            }
            else if (record.operation.equals(ChangeRecord.OPERATION_UPDATE)) {
                if (record.target == 0) {
                    userStore
                            .updateHistory((LoginState) record.value, 1);
                    UCLogger.logDebug("SyncBase<T>", "genDifferSets", ""
                            + ((LoginState) record.value).getAccount() + "");
                }
                else if (record.target == 1) {
                    userStore
                            .updateHistory((LoginState) record.value, 0);
                    UCLogger.logDebug("SyncBase<T>", "genDifferSets", ""
                            + ((LoginState) record.value).getAccount() + "");
                }
            }
        }
    }

    @Override
    protected boolean isSameRecord(Object object1, Object object2) {
        return sameKey((LoginState) object1, (LoginState) object2);
    }

    /**
     * Compares accounts case-sensitively, unlike the migrations' duplicate checks.
     */
    protected boolean sameKey(LoginState record1, LoginState record2) {
        return record1.getAccount().equals(record2.getAccount());
    }

    /**
     * Orders by last login time: 200 against 150 gives 1, 150 against 200 gives -1, and equal
     * times give 0.
     */
    protected int compareTimestamp(LoginState record1, LoginState record2) {
        if (record1.getLastLoginTime() > record2.getLastLoginTime()) {
            return 1;
        }
        else if (record1.getLastLoginTime() < record2.getLastLoginTime()) {
            return -1;
        }
        else {
            return 0;
        }
    }

}
