/*
 * Defines the SDK database with three table schemas, version 2 and a fixed directory that, unlike
 * PrivateDatabase's, contains no game id. It calls the six-argument BaseDatabase constructor, so
 * no debug flag is passed.
 */
package cn.uc.gamesdk.database;

import java.util.ArrayList;

/**
 * 游戏SDK - 公共数据库
 */
public class SdkDatabase extends BaseDatabase {

    /** 数据库logcat输出标签 */
    private static final String DB_TAG = "GameSdkDb";

    /** 数据库文件根目录 */
    private static final String DB_DIR = "/ucgamesdk/db";

    /** 数据库文件名 */
    private static final String DB_FILE_NAME = "ucgame_sdk.db";

    /** 数据库版本 */
    private static final int DB_VERSION = 2;

    /**
     * 密码KEY, 这里为空，不使用密码
     */
    public static byte[] EMPTY_KEY = new byte[0];

    private static final ArrayList TABLE_SCHEMAS = new ArrayList();
    static {
        // Uses the seven-argument form ending in a column name, "status", so ALTER_SQL fills the
        // dropSql slot and recreate is false.
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.UcidHistoryTable.CREATE_SQL, DatabaseTables.UcidHistoryTable.ALTER_SQL, DatabaseTables.UcidHistoryTable.FROM_VERSION, DatabaseTables.UcidHistoryTable.TO_VERSION, false, DatabaseTables.UcidHistoryTable.TABLE_NAME, "status"));
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.CmccAuthInfoTable.CREATE_SQL, DatabaseTables.CmccAuthInfoTable.DROP_SQL, DatabaseTables.CmccAuthInfoTable.FROM_VERSION, DatabaseTables.CmccAuthInfoTable.TO_VERSION));
        // Sets addColumnOnly to true with recreate false and names the ucid_game table.
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.UcidGameTable.CREATE_SQL, DatabaseTables.UcidGameTable.DROP_SQL, DatabaseTables.UcidGameTable.FROM_VERSION, DatabaseTables.UcidGameTable.TO_VERSION, false, true, DatabaseTables.UcidGameTable.TABLE_NAME));
    }

    public SdkDatabase() {
        super(DB_TAG, TABLE_SCHEMAS, DB_VERSION, DB_FILE_NAME, DB_DIR, EMPTY_KEY);
    }
}
