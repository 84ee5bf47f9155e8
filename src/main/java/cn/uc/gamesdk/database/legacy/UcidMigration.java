/*
 * Copies user rows from an old user database file into the id history, skipping usernames already
 * listed (compared ignoring case). Each copied password goes through Codec.decrypt before it is
 * stored, and each entry is marked as not having a random password. migrate returns true when the
 * old file was opened and read without exception, which lets clearOld delete it.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.LoginState;

import java.util.ArrayList;

public class UcidMigration extends LegacyDatabase {

    public static final String[] COLUMNS = {
            LegacyUcidColumns._ID,
            LegacyUcidColumns.COLUMN_USERNAME,
            LegacyUcidColumns.COLUMN_PASSWORD,
            LegacyUcidColumns.COLUMN_LASTLOGIN
    };
    
    private static final String TABLE_NAME = "ucgamesdktableuser";
    
    private static final String TAG = "MigrationUcid";
    
    public UcidMigration(Context context) {
        super("ucgamesdkuser", context);
    }
    
    /**
     * A missing file, one that fails to open, or any exception gives false.
     */
    @Override
    public boolean migrate(int targetDb) {
        boolean ret = false;
        if (exists(targetDb)) {
            UcidHistoryDao ucidDao = DaoFactory.createUcidHistoryDao();
            // Read once before the loop, so repeated usernames among the old rows are not caught
            // by this check.
            ArrayList ucidHistories = ucidDao.querySdHistories();
            Cursor cursor = null;
            try {
                SQLiteDatabase oldDb = openDatabase(targetDb);
                if (oldDb != null) {
                    ret = true;
                    final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables(TABLE_NAME);
        
                    cursor = builder.query(oldDb, COLUMNS, null, null, null, null,
                            null);
                    while (cursor.moveToNext()) {
                        String username = cursor
                                .getString(cursor
                                        .getColumnIndex(LegacyUcidColumns.COLUMN_USERNAME));
                        if (!containsUsername(ucidHistories, username)) {
                            LoginState history = new LoginState();
                            history.setAccount(username);
                            String password = cursor
                                    .getString(cursor
                                            .getColumnIndex(LegacyUcidColumns.COLUMN_PASSWORD));
                            // A null password column counts as empty before decrypting.
                            if (password == null) {
                                password = "";
                            }
                            history.setPassword(Codec.decrypt(password, ""));
                            long lastLogin = cursor
                                    .getLong(cursor
                                            .getColumnIndex(LegacyUcidColumns.COLUMN_LASTLOGIN));
                            history.setLastLoginTime(lastLogin);
                            // Every user carried over is flagged as having a non-random password.
                            history.setRandomPassword(false);
                            ucidDao.insertHistory(history);
                        }
                    }
                }
            } catch (Exception e) {
                ret = false;
                UCLogger.logError(TAG, "DbMigrate", "DB operation problem", 
                        "迁移UCID操作异常");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    private boolean containsUsername(ArrayList ucidHistories, String username) {
        boolean ret = false;
        for (int i = 0; i < ucidHistories.size(); i++) {
            if (((LoginState) ucidHistories.get(i)).getAccount().equalsIgnoreCase(username)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
