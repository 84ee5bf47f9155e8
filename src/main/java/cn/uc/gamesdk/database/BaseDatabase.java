package cn.uc.gamesdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An SQLite database kept as a file in the app's files directory and as a copy on the SD card
 * (same relative path), the card copy being the main one while the card can be written. Tables
 * come from TableSchema rows. A "where" argument picks the copy: 0 the internal one, any other
 * value the main one.
 */
public class BaseDatabase {

    private static final Pattern TABLE_NAME = Pattern.compile("(?i)create\\s+table\\s+(\\w+)");

    /** database files whose tables are already checked in this process */
    private static final HashSet preparedPaths = new HashSet();

    private final String tag;
    private final ArrayList schemas;
    private final int version;
    private final String internalPath;
    private final String sdPath;
    private final boolean debug;

    /**
     * key is not used: the files are not encrypted.
     */
    public BaseDatabase(String tag, ArrayList schemas, int version, String fileName, String dir, byte[] key, boolean debug) {
        this.tag = tag;
        this.schemas = schemas;
        this.version = version;
        this.debug = debug;
        this.internalPath = new File(GlobalState.appContext.getFilesDir().getAbsolutePath() + dir, fileName).getAbsolutePath();
        File sdRoot = Environment.getExternalStorageDirectory();
        this.sdPath = sdRoot == null ? null : new File(sdRoot.getAbsolutePath() + dir, fileName).getAbsolutePath();
    }

    public BaseDatabase(String tag, ArrayList schemas, int version, String fileName, String dir, byte[] key) {
        this(tag, schemas, version, fileName, dir, key, false);
    }

    /**
     * Doubles single quotes so the value can stand inside a quoted SQL literal.
     */
    public static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    public boolean isSdCardEnabled() {
        return sdPath != null && ImageLoader.isSdcardAvailable();
    }

    protected SQLiteDatabase getInternalDatabase() {
        return open(internalPath);
    }

    /**
     * The SD card copy, or the internal one while the card cannot be written.
     */
    protected SQLiteDatabase getSdDatabase() {
        return isSdCardEnabled() ? open(sdPath) : open(internalPath);
    }

    protected SQLiteDatabase getWritableDatabase() {
        return getSdDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return getSdDatabase();
    }

    private SQLiteDatabase database(int where) {
        return where == 0 ? getInternalDatabase() : getSdDatabase();
    }

    private SQLiteDatabase open(String path) {
        new File(path).getParentFile().mkdirs();
        SQLiteDatabase db = DatabaseCache.getWritableDatabase(path);
        synchronized (preparedPaths) {
            if (!preparedPaths.contains(path)) {
                if (debug) {
                    UCLogger.logDebug(tag, "open", "DB Path:" + path);
                }
                prepareTables(db);
                preparedPaths.add(path);
            }
        }
        return db;
    }

    /**
     * Brings the file to this version: creates each table of the version that is missing
     * (fromVersion <= version, and toVersion -1 or not passed), and runs a schema's dropSql when
     * its table lacks the schema's column (the column-adding ALTER).
     */
    private void prepareTables(SQLiteDatabase db) {
        if (db.getVersion() == version) {
            return;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < schemas.size(); i++) {
                TableSchema schema = (TableSchema) schemas.get(i);
                boolean addsColumn = schema.getColumnName().length() > 0;
                if (schema.getFromVersion() > version
                        || (schema.getToVersion() != -1 && schema.getToVersion() < version && !addsColumn)) {
                    continue;
                }
                String table = tableOf(schema);
                if (!hasTable(db, table)) {
                    db.execSQL(schema.getCreateSql());
                } else if (addsColumn && !hasColumn(db, table, schema.getColumnName())) {
                    db.execSQL(schema.getDropSql());
                }
            }
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String tableOf(TableSchema schema) {
        if (schema.getTableName().length() > 0) {
            return schema.getTableName();
        }
        Matcher m = TABLE_NAME.matcher(schema.getCreateSql());
        return m.find() ? m.group(1) : "";
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ? collate nocase",
                new String[] { table });
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
        try {
            return c.getColumnIndex(column) >= 0;
        } finally {
            c.close();
        }
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public boolean insert(ContentValues values, String table) {
        return insert(values, table, 1);
    }

    public boolean insert(ContentValues values, String table, int where) {
        try {
            return database(where).insert(table, null, values) != -1;
        } catch (Exception e) {
            UCLogger.logErrorWithException(tag, "insert", "DB operation problem", "插入操作异常@" + table, e);
            return false;
        }
    }

    public int update(ContentValues values, String whereClause, String table) {
        return update(values, whereClause, table, 1);
    }

    public int update(ContentValues values, String whereClause, String table, int where) {
        try {
            return database(where).update(table, values, whereClause, null);
        } catch (Exception e) {
            UCLogger.logErrorWithException(tag, "update", "DB operation problem", "更新操作异常@" + table, e);
            return 0;
        }
    }

    public int deleteRecords(String whereClause, String table) {
        try {
            return getWritableDatabase().delete(table, whereClause, null);
        } catch (Exception e) {
            UCLogger.logErrorWithException(tag, "delete", "DB operation problem", "删除操作异常@" + table, e);
            return 0;
        }
    }
}
