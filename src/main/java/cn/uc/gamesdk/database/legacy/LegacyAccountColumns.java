/*
 * Column names of the old game-account table read by GameUserMigration, plus _ID from BaseColumns.
 */
package cn.uc.gamesdk.database.legacy;

import android.provider.BaseColumns;

public final class LegacyAccountColumns implements BaseColumns {
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_LASTLOGIN = "lastlogin";
    public static final String COLUMN_AUTOLOGIN = "autologin";
    public static final String COLUMN_BINDEDUCID = "bindeducid";
    /**
     * Only version 2 tables have this column and the game id below.
     */
    public static final String COLUMN_UPDATEPWDFLAG = "updatepwdflag";
    public static final String COLUMN_GAMEID = "gameid";

    private LegacyAccountColumns() {}
}
