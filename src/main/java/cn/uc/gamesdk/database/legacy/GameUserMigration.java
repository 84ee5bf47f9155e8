/*
 * Copies game accounts from an older account database, at either legacy location, into the current
 * game-account history. For each copied account it also stores a random-password flag for the
 * bound id in the id history. Rows whose username already exists in the current history, compared
 * ignoring case, are skipped. Version 1 files are read only from the secondary location and their
 * passwords are converted to the current stored form; version 2 rows are filtered to the current
 * game id.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.util.crypto.ByteCipher;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.model2.AccountInfo;
import cn.uc.gamesdk.model2.LoginState;

import java.util.ArrayList;

public class GameUserMigration extends LegacyDatabase {

    /**
     * Columns of a version 1 table, which has no password-update flag or game id.
     */
    private static final String[] COLUMNS_V1 = {
            LegacyAccountColumns._ID,
            LegacyAccountColumns.COLUMN_USERNAME,
            LegacyAccountColumns.COLUMN_PASSWORD,
            LegacyAccountColumns.COLUMN_LASTLOGIN,
            LegacyAccountColumns.COLUMN_AUTOLOGIN,
            LegacyAccountColumns.COLUMN_BINDEDUCID,
    };

    /**
     * Version 2 adds the password-update flag and the game id used to filter rows.
     */
    private static final String[] COLUMNS_V2 = {
            LegacyAccountColumns._ID,
            LegacyAccountColumns.COLUMN_USERNAME,
            LegacyAccountColumns.COLUMN_PASSWORD,
            LegacyAccountColumns.COLUMN_LASTLOGIN,
            LegacyAccountColumns.COLUMN_AUTOLOGIN,
            LegacyAccountColumns.COLUMN_BINDEDUCID,
            LegacyAccountColumns.COLUMN_UPDATEPWDFLAG,
            LegacyAccountColumns.COLUMN_GAMEID,
    };
    
    private static final String TABLE_NAME = "ucgamesdkgameaacount";
    
    private static final String TAG = "MigrationGameUser";

    public GameUserMigration(Context context) {
        // Name of the legacy file; the table read inside it is TABLE_NAME.
        super("ucgamesdkgameaccount", context);
    }
    
    /**
     * Returns true only when the old file opened with a supported version and no exception was
     * thrown. A missing file, or one that fails to open, returns false.
     */
    @Override
    public boolean migrate(int targetDb) {
        boolean ret = false;
        if (exists(targetDb)) {
            GameUserHistoryDao gameuserDao = DaoFactory.createGameUserHistoryDao();
            UcidHistoryDao ucidDao = DaoFactory.createUcidHistoryDao();
            // Read once before the loop and not refreshed, so only accounts present before
            // migration are skipped.
            ArrayList gameHistories = gameuserDao.queryAll();
            Cursor cursor = null;
            try {
                final SQLiteDatabase oldDb = openDatabase(targetDb);
                if (oldDb != null) {
                    ret = true;
                    final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables(TABLE_NAME);
                    // Version 1 is accepted only from the secondary location. Version 1 at the
                    // primary location, and any version other than 1 or 2, end in return false.
                    if (oldDb.getVersion() == 1 && targetDb == DB_SECONDARY) {
                        cursor = builder.query(oldDb, COLUMNS_V1, null, null, null,
                            null, null);
                    } else if (oldDb.getVersion() == 2) {
                        // The current game id is concatenated into the selection, so only that
                        // game's rows are read.
                        cursor = builder.query(oldDb, COLUMNS_V2,
                            LegacyAccountColumns.COLUMN_GAMEID + "="
                                    + GlobalState.gameParams.getGameId(), null, null,
                            null, null);
                    } else {
                        return false;
                    }
                    while (cursor.moveToNext()) {
                        String username = cursor
                                .getString(cursor
                                        .getColumnIndex(LegacyAccountColumns.COLUMN_USERNAME));
                        if (!containsUsername(gameHistories, username)) {
                            AccountInfo newHistory = new AccountInfo();
                            newHistory.setAccount(username);
                            String password = cursor
                                    .getString(cursor
                                            .getColumnIndex(LegacyAccountColumns.COLUMN_PASSWORD));
                            if (password == null) {
                                password = "";
                            }
                            // version 1 stored the password in the old format; convert it
                            if (oldDb.getVersion() == 1) {
                                password = ByteCipher.cipher(Codec.encode(Codec.decrypt(password, "")));
                            }
                            // Both versions now hold the password in the current stored form, so
                            // this recovers the plain password; insertHistory stores it encoded
                            // again.
                            newHistory.setPassword(Codec.decode(ByteCipher.cipher(password)));
                            long lastLogin = cursor
                                    .getLong(cursor
                                            .getColumnIndex(LegacyAccountColumns.COLUMN_LASTLOGIN));
                            newHistory.setLastLoginTime(lastLogin);
                            String bindedUcid = cursor
                                    .getString(cursor
                                            .getColumnIndex(LegacyAccountColumns.COLUMN_BINDEDUCID));
                            newHistory.setSessionToken(bindedUcid);
                            gameuserDao.insertHistory(newHistory);

                            // A second record for the bound id, with no password and a last login
                            // of 0, carries only the random-password flag into the id history.
                            LoginState newUcid = new LoginState();
                            newUcid.setAccount(bindedUcid);
                            newUcid.setPassword(null);
                            newUcid.setLastLoginTime(0L);
                            // Version 1 rows always count as random. In version 2, a flag of 1
                            // gives false and a flag of 0 gives true.
                            boolean randomPassword = true;
                            if (oldDb.getVersion() == 2) {
                                int updatePasswordFlag = cursor.getInt(cursor
                                        .getColumnIndex(LegacyAccountColumns.COLUMN_UPDATEPWDFLAG));
                                randomPassword = updatePasswordFlag > 0 ? false
                                        : true;
                            }
                            ucidDao.updateHistoryRandomFlag(newUcid,
                                    randomPassword);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, even partway through the rows, reports false, so clearOld keeps the
                // old file. Rows inserted before the failure stay in the new history.
                ret = false;
                UCLogger.logError(TAG, "DbMigrate", "DB operation problem", 
                        "迁移游戏老账号操作异常");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Matches ignoring case, so an existing "Bob" skips a legacy "bob".
     */
    private boolean containsUsername(ArrayList datas, String username) {
        boolean ret = false;
        for (int i = 0; i < datas.size(); i++) {
            if (((AccountInfo) datas.get(i)).getAccount()
                            .equalsIgnoreCase(username)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


}
