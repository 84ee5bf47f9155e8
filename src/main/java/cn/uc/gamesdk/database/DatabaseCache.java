/*
 * Keeps one open SQLiteDatabase per file path, in two separate maps for read-only and read-write
 * handles, so the same path can be held open twice, once in each mode. On a miss, a getter opens
 * the file and stores the handle. If that open fails, it runs DatabaseRecovery.recover on the path
 * and retries once. closeAll closes and forgets every cached handle.
 */
package cn.uc.gamesdk.database;

import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.util.DatabaseRecovery;

import java.util.HashMap;
import java.util.Iterator;

/**
 * SQLiteDatabase缓存类
 * 
 * 用于打开后的SQLiteDatabase对象和数据库路径的映射
 */
public class DatabaseCache {

    /**
     * Maps a path to its read-only handle, with String keys and SQLiteDatabase values in a raw
     * map. It is only touched inside the synchronized methods.
     */
    private static final HashMap readOnlyCache = new HashMap(2);

    private static final HashMap writableCache = new HashMap(2);

    public static synchronized SQLiteDatabase getDatabase(String dbPath) {
        SQLiteDatabase result = null;
        if (readOnlyCache.containsKey(dbPath)) {
            result = (SQLiteDatabase) readOnlyCache.get(dbPath);
        } else {
            try {
                // The flags are OR-ed together; NO_LOCALIZED_COLLATORS opens the database without
                // localized collator support.
                result = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READONLY);
                readOnlyCache.put(dbPath, result);
            } catch (Exception e) {
                // 出错则尝试做恢复
                DatabaseRecovery.recover(dbPath);
                // The retry sits outside any try. If the file still cannot be opened after
                // recovery, the exception reaches the caller and nothing is cached for that path.
                result = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READONLY);
                readOnlyCache.put(dbPath, result);
            }
        }
        return result;
    }

    /**
     * Same cache-and-retry rules as getDatabase, using writableCache and its own open flags.
     */
    public static synchronized SQLiteDatabase getWritableDatabase(String dbPath) {
        SQLiteDatabase result = null;
        if (writableCache.containsKey(dbPath)) {
            result = (SQLiteDatabase) writableCache.get(dbPath);
        } else {
            try {
                result = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
                writableCache.put(dbPath, result);
            } catch (Exception e) {
                // 出错则尝试做恢复
                DatabaseRecovery.recover(dbPath);
                result = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
                writableCache.put(dbPath, result);
            }
        }
        return result;
    }

    public static synchronized void closeAll() {
        closeAll(readOnlyCache);
        closeAll(writableCache);

    }

    /**
     * Closes a single handle without touching either cache and without synchronizing; null or
     * already-closed handles are ignored.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Closes every non-null value in the map, then empties it so later getters reopen the file;
     * any exception is printed rather than thrown.
     */
    private static void closeAll(HashMap map) {
        if (map != null) {
            try {
                for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                    Object key = it.next();
                    SQLiteDatabase sqlDb = ((SQLiteDatabase) map.get(key));
                    if (sqlDb != null) {
                        sqlDb.close();
                    }
                }
                map.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
