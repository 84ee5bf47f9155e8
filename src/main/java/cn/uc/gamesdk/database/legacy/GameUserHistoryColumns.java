/*
 * Column names of the game-account history table that GameUserHistoryDao reads and writes, on top
 * of the _ID column from BaseColumns.
 */
package cn.uc.gamesdk.database.legacy;

import android.provider.BaseColumns;

public final class GameUserHistoryColumns implements BaseColumns {
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_BINDED_UCID = "binded_ucid";
    public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

    private GameUserHistoryColumns() {}
}
