/*
 * Keeps per-node file records in the rex_file table, one row per node id and path pair. Writes
 * follow a lookup-then-write pattern: find _ID through WHERE_NODE_AND_PATH, then update that row
 * or insert a new one. save does this with its own handle and writes the id back into the RexNode,
 * while saveAll runs upsert for a whole list inside one transaction. Readers map rows through
 * cursorToRexFile, where the path column fills fileKey and last_modified fills length; deletes
 * work per file, per node, per list of nodes or on the whole table.
 */
package cn.uc.gamesdk.rexdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.database.PrivateDatabase;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexNode;
import cn.uc.gamesdk.util.StringUtil;

import java.util.ArrayList;

/**
 * Rex下的文件数据表
 */
public class RexFileDao extends PrivateDatabase
{
    public static final String TAG = "RexFileDao";
    /*
     * 表定义
     */
    public static final String TABLE = "rex_file";
    /**
     * 按节点id和文件路径查询的条件
     */
    public static final String WHERE_NODE_AND_PATH = RexFileColumns.NODE_ID + " = ? and " + RexFileColumns.PATH + " = ?";
    /*
     * 表中字段
     */
    public static String[] COLUMNS = {
            RexFileColumns._ID,
            RexFileColumns.NODE_ID,
            RexFileColumns.FILE_NAME,
            RexFileColumns.PATH,
            RexFileColumns.STATE,
            RexFileColumns.LAST_MODIFIED,
    };

    /**
     * 从Cursor游标中获取Rex文件
     *
     * @param cursor 游标
     * @return Rex文件
     */
    private RexNode cursorToRexFile(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
        Long nodeId = cursor.getLong(cursor.getColumnIndex(RexFileColumns.NODE_ID));
        String fileName = cursor.getString(cursor.getColumnIndex(RexFileColumns.FILE_NAME));
        String path = cursor.getString(cursor.getColumnIndex(RexFileColumns.PATH));
        // Only a stored 1 counts as valid; 0 or any other value maps to false.
        boolean valid = cursor.getInt(cursor.getColumnIndex(RexFileColumns.STATE)) == 1;
        // last_modified holds what the writers put from getLength(), so it is read back into
        // length.
        long length = cursor.getLong(cursor.getColumnIndex(RexFileColumns.LAST_MODIFIED));
        RexNode rexFile = new RexNode();
        rexFile.setId(id);
        rexFile.setFileName(fileName);
        rexFile.setFileKey(path);
        rexFile.setValid(valid);
        rexFile.setLength(length);
        rexFile.setNodeId(nodeId);
        return rexFile;
    }

    /**
     * 删除某节点下所有的文件
     *
     * @param nodeId 节点Id
     */
    public int deleteByNodeId(long nodeId)
    {
        // Removes all files of one node and returns how many rows went; 0 if the node had none.
        SQLiteDatabase db = getWritableDatabase();
        int result = db.delete(TABLE, RexFileColumns.NODE_ID + "= ?",
                new String[]{String.valueOf(nodeId)});

        return result;
    }

    /**
     * 对一个文件进行2种操作：
     * 1、当数据库中存在时，进行更新
     * 2、如果没有，就插入
     *
     * @param db   数据库
     * @param file 要操作的文件
     * @return 返回文件的id
     */
    public long upsert(SQLiteDatabase db, RexNode file)
    {
        // The database comes from the caller so that saveAll can run many upserts inside one
        // transaction; the caller owns the handle and the transaction.
        long nodeId = file.getNodeId();
        // Reads only _ID; the row count alone decides between insert and update.
        Cursor cursor = db.query(TABLE,
                new String[]{RexFileColumns._ID},
                WHERE_NODE_AND_PATH,
                new String[]{String.valueOf(nodeId), file.getFileKey()},
                null,
                null,
                null);

        ContentValues values = new ContentValues(5);
        values.put(RexFileColumns.NODE_ID, nodeId);
        values.put(RexFileColumns.FILE_NAME, file.getFileName());
        values.put(RexFileColumns.PATH, file.getFileKey());
        values.put(RexFileColumns.STATE, file.isValid());
        values.put(RexFileColumns.LAST_MODIFIED, file.getLength());

        // Holds the new row id after an insert, or -1 if SQLite reports a failure; after an
        // update, the id of the first matching row.
        Long id = -1L;
        if (cursor.getCount() == 0)
        {
            id = db.insert(TABLE, null, values);
        }
        else
        {
            // If several rows share this node and path, all are overwritten and the id of the
            // first one the cursor returns is used.
            db.update(TABLE, values, WHERE_NODE_AND_PATH, new String[]{String.valueOf(nodeId),
                    file.getFileKey()});
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
        }

        closeCursor(cursor);
        // Unlike save, this leaves the id field of file unchanged; only the return value carries
        // the id.
        return id;
    }

    /**
     * 根据nodeId和path查找文件
     *
     * @param nodeId 节点Id
     * @param path   文件路径
     * @return 返回找到的文件数据类
     */
    public RexNode findByNodeIdAndPath(long nodeId, String path)
    {
        // Returns null when no row matches; with several matches only the first is mapped.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                WHERE_NODE_AND_PATH,
                new String[]{String.valueOf(nodeId), path},
                null,
                null,
                null);

        RexNode file = null;
        if (cursor.moveToNext())
        {
            file = cursorToRexFile(cursor);
        }

        closeCursor(cursor);
        return file;
    }

    /**
     * 保存单个文件数据Rex文件数据
     *
     * @param file 文件数据类
     */
    public Long save(RexNode file)
    {
        // Same lookup-then-write as upsert, but on its own handle outside any transaction, and the
        // resulting id is stored into file as well as returned.
        SQLiteDatabase db = getWritableDatabase();
        long nodeId = file.getNodeId();
        Cursor cursor = db.query(TABLE,
                new String[]{RexFileColumns._ID},
                WHERE_NODE_AND_PATH,
                new String[]{String.valueOf(nodeId), file.getFileKey()},
                null,
                null,
                null);

        ContentValues values = new ContentValues(5);
        values.put(RexFileColumns.NODE_ID, nodeId);
        values.put(RexFileColumns.FILE_NAME, file.getFileName());
        values.put(RexFileColumns.PATH, file.getFileKey());
        values.put(RexFileColumns.STATE, file.isValid());
        values.put(RexFileColumns.LAST_MODIFIED, file.getLength());

        Long id = -1L;
        if (cursor.getCount() == 0)
        {
            id = db.insert(TABLE, null, values);
        }
        else
        {
            db.update(TABLE, values, WHERE_NODE_AND_PATH, new String[]{String.valueOf(nodeId),
                    file.getFileKey()});
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(RexFileColumns._ID));
        }
        // file gets -1 as its id if the insert failed.
        file.setId(id);
        closeCursor(cursor);
        return id;
    }

    /**
     * 找出节点下的所有文件
     *
     * @param rexKey 节点
     * @return 文件列表
     */
    public ArrayList<RexNode> findByNode(RexFileInfo rexKey)
    {
        SQLiteDatabase db = getReadableDatabase();
        // Matches on rexKey.getNodeId(), the row id that RexNodeDao.save writes back into the
        // node.
        Cursor cursor = db.query(TABLE, COLUMNS, RexFileColumns.NODE_ID + " = ?",
                new String[]{String.valueOf(rexKey.getNodeId())}, null, null, null);
        ArrayList<RexNode> fileList = new ArrayList<>();
        while (cursor.moveToNext())
        {
            RexNode file = cursorToRexFile(cursor);
            fileList.add(file);
        }

        closeCursor(cursor);
        return fileList;
    }

    /**
     * 保存文件数据列表
     *
     * @param fileList 文件数据列表
     */
    public void saveAll(ArrayList<RexNode> fileList)
    {
        SQLiteDatabase db = getWritableDatabase();
        // If any upsert throws, endTransaction in the finally block runs without
        // setTransactionSuccessful and SQLite rolls back the whole batch, so either all files are
        // written or none; an empty list commits an empty transaction.
        db.beginTransaction();
        try
        {
            for (RexNode file : fileList)
            {
                upsert(db, file);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 删除某节点下的指定文件
     *
     * @param file 文件数据类
     * @return 删除的条数
     */
    public int delete(RexNode file)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Same key as WHERE_NODE_AND_PATH, written out inline; returns 0 when nothing matches.
        int result = db.delete(TABLE,
                RexFileColumns.NODE_ID + " = ? and " + RexFileColumns.PATH + " = ?",
                new String[]{String.valueOf(file.getNodeId()), file.getFileKey()});

        return result;
    }

    public int deleteByNodeIds(ArrayList<Long> nodeIds)
    {
        SQLiteDatabase db = getWritableDatabase();
        // The ids enter the SQL text through StringUtil.join with a comma separator, not as bound
        // arguments, so no whereArgs are passed to delete.
        String where = " in (" + StringUtil.join(nodeIds, ",") + ")";
        int result = db.delete(TABLE, RexFileColumns.NODE_ID + where, null);
        return result;
    }

    public ArrayList<RexNode> findFinishedByNode(RexFileInfo rexKey)
    {
        SQLiteDatabase db = getReadableDatabase();
        // state = 1 is the value cursorToRexFile reads as valid, so every file returned has valid
        // set to true.
        String where = RexFileColumns.NODE_ID + " = ? and " + RexFileColumns.STATE + " = 1 ";
        Cursor cursor = db.query(TABLE, COLUMNS, where, new String[]{String.valueOf(rexKey
                .getNodeId())}, null, null, null);
        ArrayList<RexNode> fileList = new ArrayList<RexNode>();
        while (cursor.moveToNext())
        {
            RexNode file = cursorToRexFile(cursor);
            fileList.add(file);
        }

        closeCursor(cursor);
        return fileList;
    }

    /**
     * Reads the files of every node through the same mapper as findByNode.
     */
    public ArrayList<RexNode> findAll()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<RexNode> fileList = new ArrayList<RexNode>();
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            RexNode file = cursorToRexFile(cursor);
            fileList.add(file);
        }

        closeCursor(cursor);
        return fileList;
    }

    /**
     * Empties the table and returns the number of rows removed.
     */
    public int deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        int result = db.delete(TABLE, null, null);

        return result;
    }
}
