/*
 * Defines the per-game private SQLite database. It registers five table schemas from
 * DatabaseTables and hands them to the BaseDatabase constructor. Along with them it passes version
 * 2, a file name and a directory derived from the current game id.
 */
package cn.uc.gamesdk.database;

import cn.uc.gamesdk.core.GlobalState;

import java.io.File;
import java.util.ArrayList;

/**
 * SDK自有数据库
 */
public class PrivateDatabase extends BaseDatabase {

    /** 数据库logcat输出标签 */
    private static final String DB_TAG = "GamePrivateDb";

    /** 数据库文件根目录 */
    private static final String DB_DIR = "/ucgamesdk/db/";

    /** 数据库文件名 */
    private static final String DB_FILE_NAME = "ucgame_private.db";

    /** 数据库版本 */
    private static final int DB_VERSION = 2;

    /**
     * 密码KEY, 这里为空，不使用密码
     */
    public static byte[] EMPTY_KEY = new byte[0];

    /** debug开关(强制关闭) */
    private static final boolean DEBUG_ENABLED = false;
    
    /**
     * Filled once in the static block; list order is the order in which the schemas reach
     * BaseDatabase.
     */
    private static final ArrayList TABLE_SCHEMAS = new ArrayList();
    static {
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.RexNodeTaskTable.CREATE_SQL, DatabaseTables.RexNodeTaskTable.DROP_SQL, DatabaseTables.RexNodeTaskTable.FROM_VERSION, DatabaseTables.RexNodeTaskTable.TO_VERSION));
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.RexFileTable.CREATE_SQL, DatabaseTables.RexFileTable.DROP_SQL, DatabaseTables.RexFileTable.FROM_VERSION, DatabaseTables.RexFileTable.TO_VERSION));
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.RexNodeTable.CREATE_SQL, DatabaseTables.RexNodeTable.DROP_SQL, DatabaseTables.RexNodeTable.FROM_VERSION, DatabaseTables.RexNodeTable.TO_VERSION));
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.RexProjTable.CREATE_SQL, DatabaseTables.RexProjTable.DROP_SQL, DatabaseTables.RexProjTable.FROM_VERSION, DatabaseTables.RexProjTable.TO_VERSION));
        TABLE_SCHEMAS.add(new TableSchema(DatabaseTables.GameUserHistoryTable.CREATE_SQL, DatabaseTables.GameUserHistoryTable.DROP_SQL, DatabaseTables.GameUserHistoryTable.FROM_VERSION, DatabaseTables.GameUserHistoryTable.TO_VERSION));
    }

    public PrivateDatabase() {
        // The game id is read here, so GlobalState.gameParams must already be set when the object
        // is created. The directory becomes DB_DIR + id + separator, so game id 123 gives
        // "/ucgamesdk/db/123/" where the separator is "/".
        super(DB_TAG, TABLE_SCHEMAS, DB_VERSION, DB_FILE_NAME, DB_DIR + GlobalState.gameParams.getGameId() + File.separator, EMPTY_KEY,
                DEBUG_ENABLED);
    }
}
