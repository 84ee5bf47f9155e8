/*
 * Stores game-account history rows in the gameuser_history table and reads them back as
 * AccountInfo objects. Writes go through toContentValues, which leaves out empty fields and stores
 * the password encoded and then ciphered. Reads in queryHistory undo that in reverse order.
 * Updates and deletes match rows by account name, and a call with an empty account returns 0
 * without touching the table.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.database.BaseDatabase;
import cn.uc.gamesdk.database.PrivateDatabase;
import cn.uc.gamesdk.util.crypto.ByteCipher;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.AccountInfo;

import java.util.ArrayList;

public class GameUserHistoryDao extends PrivateDatabase {

    /**
     * Projection used by queryAll; queryHistory looks each of these four columns up by name.
     */
    private static String[] COLUMNS = {
        GameUserHistoryColumns.COLUMN_ACCOUNT,
        GameUserHistoryColumns.COLUMN_PASSWORD,
        GameUserHistoryColumns.COLUMN_LAST_LOGIN_TIME,
        GameUserHistoryColumns.COLUMN_BINDED_UCID
    };
    
    private static final String TAG = "GameUserHistoryDao";

    private static final String TABLE_NAME = "gameuser_history";

    public boolean insertHistory(final AccountInfo history) {
        return insert(toContentValues(history), TABLE_NAME);
    }

    /**
     * The row is chosen by matching the escaped account string. Fields that toContentValues leaves
     * out keep their stored values, but the password column is always rewritten.
     */
    public int updateHistory(final AccountInfo history) {
        final String id = history.getAccount();
        if (id == null || id.length() == 0) {
            return 0;
        }
        return update(
                toContentValues(history),
                GameUserHistoryColumns.COLUMN_ACCOUNT
                        + "='" + BaseDatabase.escape(history.getAccount()) + "'",
                TABLE_NAME);
    }

    /**
     * Returns the row count from deleteRecords, or 0 at once for a null or empty account.
     */
    public int deleteHistory(final AccountInfo history) {
        int affectedRows = 0;
        final String id = history.getAccount();
        if (id == null || id.length() == 0) {
            return affectedRows;
        }
        return deleteRecords(GameUserHistoryColumns.COLUMN_ACCOUNT + "='"
                + BaseDatabase.escape(history.getAccount()) + "'", TABLE_NAME);
    }

    /**
     * Newest last login first.
     */
    public ArrayList queryAll() {
        return queryHistory(COLUMNS,
                GameUserHistoryColumns.COLUMN_LAST_LOGIN_TIME + " DESC");
    }

    /**
     * A field is put only when it holds a value, so an update keeps the stored account, last login
     * and session token when the AccountInfo lacks them. The password is the exception: a null or
     * empty one is written as an empty string, which clears a stored password on update.
     */
    private ContentValues toContentValues(final AccountInfo history) {
        final ContentValues values = new ContentValues();

        if (history.getAccount() != null && history.getAccount().length() > 0) {
            values.put(GameUserHistoryColumns.COLUMN_ACCOUNT,
                    history.getAccount());
        }

        if (history.getPassword() != null && history.getPassword().length() > 0) {
            // the password is stored encoded and ciphered
            values.put(
                    GameUserHistoryColumns.COLUMN_PASSWORD,
                    ByteCipher.cipher(Codec.encode(history
                            .getPassword())));
        } else {
            values.put(GameUserHistoryColumns.COLUMN_PASSWORD, "");
        }

        // A time of 0 or below is left out rather than stored.
        if (history.getLastLoginTime() > 0) {
            values.put(GameUserHistoryColumns.COLUMN_LAST_LOGIN_TIME,
                    history.getLastLoginTime());
        }

        if (history.getSessionToken() != null && history.getSessionToken().length() > 0) {
            values.put(GameUserHistoryColumns.COLUMN_BINDED_UCID,
                    history.getSessionToken());
        }
        return values;
    }

    /**
     * Maps every row, in sortOrder, to an AccountInfo. Any exception is logged, the rows collected
     * before it are still returned, and the cursor is closed in every case.
     */
    private ArrayList queryHistory(final String[] projection,
            final String sortOrder) {
        final ArrayList histories = new ArrayList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getWritableDatabase();
            final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(TABLE_NAME);
            cursor = builder.query(db, projection, null, null, null, null,
                    sortOrder);
            while (cursor.moveToNext()) {
                final AccountInfo history = new AccountInfo();
                history.setAccount(cursor
                        .getString(cursor
                                .getColumnIndex(GameUserHistoryColumns.COLUMN_ACCOUNT)));
                String tmpPass = cursor.getString(cursor
                        .getColumnIndex(GameUserHistoryColumns.COLUMN_PASSWORD));
                // Applies ByteCipher.cipher and then Codec.decode, the reverse of the write order
                // in toContentValues; an empty column gives an empty password.
                if (tmpPass != null && tmpPass.length() > 0) {
                    history.setPassword(Codec.decode(ByteCipher
                            .cipher(tmpPass)));
                } else {
                    history.setPassword("");
                }
                history.setLastLoginTime(cursor.getLong(cursor
                        .getColumnIndex(GameUserHistoryColumns.COLUMN_LAST_LOGIN_TIME)));
                history.setSessionToken(cursor.getString(cursor
                        .getColumnIndex(GameUserHistoryColumns.COLUMN_BINDED_UCID)));
                histories.add(history);
                UCLogger.logDebug(TAG, "query", ""
                        + history.getAccount() + ":" + history.getLastLoginTime());
            }
        } catch (Exception e) {
            UCLogger.logErrorWithException(TAG, "query", "DB operation problem", 
                    "查询操作异常", e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }
}
