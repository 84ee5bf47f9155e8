/*
 * Keeps Rex project records in the rex_proj table, keyed by project number plus the using_sd flag,
 * so one number can have one row per storage location. RexProject carries using_sd in its valid
 * field and is_valid in its enabled field, both when read and when written. Before writing an
 * enabled project, save clears is_valid on every enabled project of the same storage location, and
 * findCurValid reads that enabled project back. takeAllByUsingSd reads and then deletes all
 * projects of one storage location.
 */
package cn.uc.gamesdk.rexdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.database.PrivateDatabase;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.rex.model.RexProject;

import java.util.ArrayList;

/**
 * REX工程操作
 */
public class RexProjDao extends PrivateDatabase
{
    public static final String TAG = "RexProjDao";
    /*
     * 表定义
     */
    public static final String TABLE = "rex_proj";
    /**
     * cursorToRexProj looks columns up by name, so the order of this array does not affect the
     * mapping.
     */
    public static String[] COLUMNS = {RexProjColumns._ID, RexProjColumns.PROJ_NBR, RexProjColumns.USING_SD, RexProjColumns.STATE, RexProjColumns.IS_VALID, RexProjColumns.LAST_MODIFIED};
    /**
     * Binds the project number first, then "1" or "0" from isValid().
     */
    public static final String WHERE_NBR_AND_SD = RexProjColumns.PROJ_NBR + " = ? and " + RexProjColumns.USING_SD + " = ?";


    /**
     * 从数据库游标中获取Rex工程实体
     *
     * @param c 游标，不能为空
     * @return 工程实体
     */
    private RexProject cursorToRexProj(Cursor c)
    {
        long id = c.getLong(c.getColumnIndex(RexProjColumns._ID));
        String projNbr = c.getString(c.getColumnIndex(RexProjColumns.PROJ_NBR));
        // is_valid is read into enabled and using_sd into valid, matching how save writes them.
        boolean isValid = c.getInt(c.getColumnIndex(RexProjColumns.IS_VALID)) == 1;
        boolean sdValid = c.getInt(c.getColumnIndex(RexProjColumns.USING_SD)) == 1;
        long lastModified = c.getLong(c.getColumnIndex(RexProjColumns.LAST_MODIFIED));
        int state = c.getInt(c.getColumnIndex(RexProjColumns.STATE));

        RexProject proj = new RexProject();
        proj.setTimestamp(lastModified);
        proj.setValid(sdValid);
        proj.setState(state);
        proj.setEnabled(isValid);
        proj.setProjectNumber(projNbr);
        proj.setId(id);
        return proj;
    }

    /**
     * <p>
     * 将同一存储位置上所有处于使用状态的资源项目重置为非使用状态
     * </p>
     * <p>
     * Sql示例表达：update rex_proj set is_valid=0 where is_valid=1 and using_sd=? ;
     * </p>
     *
     * @param rexProj REX项目
     * @return 更新了几条
     */
    private int disableOthers(RexProject rexProj)
    {
        SQLiteDatabase db = null;

        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RexProjColumns.IS_VALID, 0);
        // Binds "1" for the current is_valid and the storage flag from rexProj.isValid(), so rows
        // on the other storage location stay untouched; the row being saved is cleared too if it
        // was enabled, and save then sets it again.
        int ret = db.update(TABLE, values, RexProjColumns.IS_VALID + " = ? and " + RexProjColumns.USING_SD + " = ? ",
                new String[]{"1", rexProj.isValid() ? "1" : "0"});

        return ret;
    }

    /**
     * <p>
     * 从数据库中找到指定存储位置上当前正在使用的资源项目
     * </p>
     * <p>
     * Sql示例表达：select * from rex_proj where using_sd = ? and is_valid = 1;
     * </p>
     *
     * @return RexProj 返回实体类
     */
    public RexProject findCurValid(boolean usingSD)
    {
        // usingSD is bound as "1" or "0", the same encoding save uses for the key.
        String where = RexProjColumns.USING_SD + " =? and " + RexProjColumns.IS_VALID + " = 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, // FROM
                COLUMNS,
                where,
                new String[]{usingSD ? "1" : "0"},
                null,
                null,
                null);
        int count = cursor.getCount();
        // More than one enabled project on one storage location is logged as an error, and the
        // first row is still returned.
        if (count > 1)
        {
            UCLogger.logError(TAG, "findCurValidRexProj", "DB operation problem",
                    "\u5b58\u5728\u591a\u4e2a\u6709\u6548\u7684\u8d44\u6e90\u9879\u76ee");
        }

        RexProject rexProj = null;
        // cursorToRexProj always returns a new object, so the loop stops after the first row; with
        // no rows the result stays null.
        while (cursor.moveToNext())
        {
            rexProj = cursorToRexProj(cursor);
            if (rexProj != null)
            {
                break;
            }
        }
        closeCursor(cursor);
        return rexProj;
    }

    /**
     * 保存或更新一个资源项目
     *
     * @param rexProj 资源项目实体类
     */
    public Long save(RexProject rexProj)
    {
        SQLiteDatabase db = getWritableDatabase();
        // The key ignores is_valid, so this lookup finds the same row whether or not disableOthers
        // has already run.
        Cursor cursor = db.query(TABLE,
                new String[]{RexProjColumns._ID},
                WHERE_NBR_AND_SD,
                new String[]{rexProj.getProjectNumber(),
                        rexProj.isValid() ? "1" : "0"},
                null,
                null,
                null);
        // disableOthers must run before the write: run afterwards, it would also clear is_valid on
        // the row just saved.
        if (rexProj.isEnabled())
        {
            disableOthers(rexProj);
        }

        // The argument is only an initial capacity; five values are put, and the readers treat
        // only a stored 1 as true for the boolean columns.
        ContentValues values = new ContentValues(4);
        values.put(RexProjColumns.PROJ_NBR, rexProj.getProjectNumber());
        values.put(RexProjColumns.USING_SD, rexProj.isValid());
        values.put(RexProjColumns.STATE, rexProj.getState());
        values.put(RexProjColumns.IS_VALID, rexProj.isEnabled());
        values.put(RexProjColumns.LAST_MODIFIED, rexProj.getTimestamp());

        // Holds the new row id after an insert, or -1 if SQLite reports a failure.
        long id = -1;
        if (cursor.getCount() == 0)
        {
            id = db.insert(TABLE, null, values);
        }
        else
        {
            // Overwrites every row with this number and storage flag; the id returned is that of
            // the first row the lookup found.
            db.update(TABLE, values,
                    WHERE_NBR_AND_SD,
                    new String[]{rexProj.getProjectNumber(),
                            rexProj.isValid() ? "1" : "0"});
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(RexProjColumns._ID));
        }
        rexProj.setId(id);
        closeCursor(cursor);
        // Called after every save, insert or update alike; delete does not call it.
        WebBridge.toClearWebviewRAMCacheOnce();
        return id;
    }

    /**
     * 从数据库中移除一个游戏资源项目实体类
     *
     * @param rexProj 资源项目实体类，不能为null
     * @return 影响数据库的条数
     */
    public int delete(RexProject rexProj)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes by number and storage flag only, whatever is_valid holds, and returns the number
        // of rows removed.
        int result = db.delete(TABLE,
                WHERE_NBR_AND_SD,
                new String[]{rexProj.getProjectNumber(),
                        rexProj.isValid() ? "1" : "0"});
        return result;
    }

    /**
     * 获取指定存储位置上的所有工程，并将它们从表中移除
     *
     * @return 该存储位置上的所有工程列表
     */
    public ArrayList<RexProject> takeAllByUsingSd(boolean isSd)
    {
        SQLiteDatabase db = getWritableDatabase();
        String where = RexProjColumns.USING_SD + "= ?";
        String[] args = new String[]{isSd ? "1" : "0"};
        ArrayList<RexProject> result;
        Cursor cursor = db.query(TABLE, COLUMNS, where, args, null, null, null);
        // The list is filled from the cursor before any row is deleted, so it holds every project
        // that the delete below removes.
        result = new ArrayList<RexProject>(cursor.getCount());
        while (cursor.moveToNext())
        {
            RexProject proj = cursorToRexProj(cursor);
            result.add(proj);
        }

        // Uses the same where clause and arguments as the query, so exactly the rows just read are
        // removed, barring writes in between.
        db.delete(TABLE, where, args);
        closeCursor(cursor);
        return result;
    }

    /**
     * 找到数据库中所有的资源项目
     *
     * @return 资源项目列表
     */
    public ArrayList<RexProject> findAll()
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        ArrayList<RexProject> projList = new ArrayList<RexProject>();
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            RexProject proj = cursorToRexProj(cursor);
            projList.add(proj);
        }

        closeCursor(cursor);
        return projList;
    }

    /**
     * 找到数据库中状态为2的资源项目
     *
     * @return 找到的第一个资源项目，没有时为null
     */
    public RexProject findFinished()
    {
        final SQLiteDatabase db;
        db = getReadableDatabase();
        final String where = RexProjColumns.STATE + " = ? ";
        // Matches state 2 as given; returns the first such project, or null when there is none.
        final String[] whereValues = new String[]{String.valueOf(2)};

        final Cursor cursor = db.query(TABLE, COLUMNS, where, whereValues, null, null, null);

        RexProject rexProj = null;
        while (cursor.moveToNext())
        {
            rexProj = cursorToRexProj(cursor);
            if (rexProj != null)
            {
                break;
            }
        }

        closeCursor(cursor);
        return rexProj;
    }

    /**
     * Empties rex_proj and returns the number of rows removed.
     */
    public int deleteAll()
    {
        SQLiteDatabase db;
        int result = 0;
        db = getWritableDatabase();
        result = db.delete(TABLE, null, null);
        return result;
    }
}
