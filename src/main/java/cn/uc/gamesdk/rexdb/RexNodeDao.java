/*
 * Stores the nodes of Rex projects in the rex_node table, keyed by project id and node number.
 * Nodes travel as RexFileInfo objects whose updateTime field carries the project id, so save,
 * delete and findVersion build their key from getUpdateTime() and getNodeNumber(), and
 * cursorToRexNode puts the stored project id back there. save writes the new or existing row id
 * into nodeId, which RexFileDao uses through getNodeId() as the key of a node's files. Lookups
 * give null or an empty list when nothing matches.
 */
package cn.uc.gamesdk.rexdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.database.PrivateDatabase;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.util.StringUtil;

import java.util.ArrayList;

/**
 * Rex下的节点数据表
 */
public class RexNodeDao extends PrivateDatabase
{
    public static final String TAG = "RexNodeDao";
    /*
     * 表定义
     */
    public static final String TABLE = "rex_node";
    /**
     * 按工程id和节点编号查询的条件
     */
    public static final String WHERE_PROJ_AND_NBR = RexNodeColumns.PROJ_ID + " = ? and "
            + RexNodeColumns.NODE_NBR + " = ?";
    /**
     * Used to size the ContentValues in save.
     */
    public static final int COLUMN_COUNT = 5;

    /*
     * 表中字段
     */
    public static String[] COLUMNS = {
            RexNodeColumns._ID,
            RexNodeColumns.IS_VALID,
            RexNodeColumns.PROJ_ID,
            RexNodeColumns.LAST_MODIFIED,
            RexNodeColumns.NODE_NBR,
            RexNodeColumns.ENTRY,
            RexNodeColumns.VERSION};

    /**
     * 从Cursor中获取RexNode，但不给它的project赋值
     *
     * @param cursor 游标
     * @return RexNode
     */
    private RexFileInfo cursorToRexNode(RexProject project, Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(RexNodeColumns._ID));
        // Only a stored 1 maps to updated = true.
        boolean valid = cursor.getInt(cursor.getColumnIndex(RexNodeColumns.IS_VALID)) == 1;
        // last_modified is carried in fileSize, the field save writes it from.
        long lastModified = cursor.getLong(cursor.getColumnIndex(RexNodeColumns.LAST_MODIFIED));
        // The stored project id goes into updateTime, the field that save, delete and findVersion
        // take the project id from.
        int updateTime = cursor.getInt(cursor.getColumnIndex(RexNodeColumns.PROJ_ID));
        String nodeNbr = cursor.getString(cursor.getColumnIndex(RexNodeColumns.NODE_NBR));
        String entry = cursor.getString(cursor.getColumnIndex(RexNodeColumns.ENTRY));
        String version = cursor.getString(cursor.getColumnIndex(RexNodeColumns.VERSION));

        RexFileInfo info = new RexFileInfo();
        info.setNodeId(id);
        info.setUpdated(valid);
        info.setFileSize(lastModified);
        info.setNodeNumber(nodeNbr);
        info.setEntry(entry);
        info.setVersion(version);
        info.setUpdateTime(updateTime);

        return info;
    }

    /**
     * 从Cursor中获取RexNode，不指定工程
     *
     * @param cursor 游标
     * @return RexNode
     */
    private RexFileInfo cursorToRexNodeNoProj(Cursor cursor)
    {
        return cursorToRexNode(null, cursor);
    }

    /**
     * 根据工程id列表删除
     *
     * @param projIds 工程id列表
     * @return 删除的条数
     */
    public int deleteByProjIds(ArrayList<Long> projIds)
    {
        int result = 0;
        SQLiteDatabase db;
        db = getWritableDatabase();
        // The project ids enter the SQL text through StringUtil.join with a comma separator, not
        // as bound arguments, so no whereArgs are passed.
        String where = " in (" + StringUtil.join(projIds, ",") + ")";
        result = db.delete(TABLE, RexNodeColumns.PROJ_ID + where, null);
        return result;
    }

    /**
     * 根据节点编号Number和所在工程的id来查找一个节点实体
     *
     * @param projId 工程id
     * @param nbr    节点编号
     * @return 节点实体类
     */
    public RexFileInfo findByProjIdAndNbr(long projId, String nbr)
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        // Returns the first matching node, or null when none matches.
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                WHERE_PROJ_AND_NBR,
                new String[]{String.valueOf(projId), nbr},
                null,
                null,
                null);

        RexFileInfo node = null;
        if (cursor.moveToNext())
        {
            node = cursorToRexNodeNoProj(cursor);
        }

        closeCursor(cursor);
        return node;
    }


    /**
     * 根据节点键数据来找出该节点的版本
     *
     * @param rexKey 节点
     * @return 节点版本，找不到时为"null"
     */
    public String findVersion(RexFileInfo rexKey)
    {
        SQLiteDatabase db;
        db = getWritableDatabase();
        // The project id is taken from rexKey.getUpdateTime(), the field save also reads it from.
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                WHERE_PROJ_AND_NBR,
                new String[]{String.valueOf(rexKey.getUpdateTime()), rexKey
                        .getNodeNumber()},
                null,
                null,
                null);

        // When no row matches, the result is the four-letter string "null", not a null reference;
        // a version stored as NULL comes back as a real null.
        String version = "null";
        if (cursor.moveToNext())
        {
            RexFileInfo node = cursorToRexNodeNoProj(cursor);
            if (node != null)
            {
                version = node.getVersion();
                closeCursor(cursor);
                return version;
            }
        }
        closeCursor(cursor);
        return version;
    }

    /**
     * 找到某个工程中的可用节点
     *
     * @param project 工程
     * @return 节点列表
     */
    public ArrayList<RexFileInfo> findValidByProj(RexProject project)
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        // Only rows whose is_valid is 1 are returned; project.getId() must not be null, or
        // toString() throws.
        String where = RexNodeColumns.IS_VALID + " = 1 and " + RexNodeColumns.PROJ_ID + " = ?";
        Cursor cursor = db.query(TABLE, COLUMNS, where,
                new String[]{project.getId().toString()}, null, null, null);
        ArrayList<RexFileInfo> nodeList = new ArrayList<RexFileInfo>();
        while (cursor.moveToNext())
        {
            RexFileInfo node = cursorToRexNode(project, cursor);
            nodeList.add(node);
        }
        closeCursor(cursor);
        return nodeList;
    }

    /**
     * 保存节点
     *
     * @param node 节点实体
     * @return 节点id
     */
    public Long save(RexFileInfo node)
    {
        SQLiteDatabase db;
        db = getWritableDatabase();
        // The project id is read from updateTime; for a node with updateTime 5 and number "a" the
        // lookup binds "5" and "a" against WHERE_PROJ_AND_NBR.
        long projId = node.getUpdateTime();
        Cursor cursor = db.query(TABLE,
                new String[]{RexNodeColumns._ID},
                WHERE_PROJ_AND_NBR,
                new String[]{String.valueOf(projId), node.getNodeNumber()},
                null,
                null,
                null);

        // The argument is only an initial capacity; six values are put.
        ContentValues values = new ContentValues(COLUMN_COUNT + 6);
        // isUpdated() is stored in is_valid, the column findValidByProj filters on.
        values.put(RexNodeColumns.IS_VALID, node.isUpdated());
        values.put(RexNodeColumns.LAST_MODIFIED, node.getFileSize());
        values.put(RexNodeColumns.PROJ_ID, projId);
        values.put(RexNodeColumns.NODE_NBR, node.getNodeNumber());
        values.put(RexNodeColumns.ENTRY, node.getEntry());
        values.put(RexNodeColumns.VERSION, node.getVersion());

        // Holds the new row id after an insert, or -1 if SQLite reports a failure.
        Long id = -1L;
        if (cursor.getCount() == 0)
        {
            id = db.insert(TABLE, null, values);
        }
        else
        {
            // Updates every row with this key; the id returned is that of the first row the lookup
            // found.
            db.update(TABLE, values,
                    WHERE_PROJ_AND_NBR,
                    new String[]{String.valueOf(projId), node.getNodeNumber()});
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(RexNodeColumns._ID));
        }
        // The id is written back so callers can key the node's file rows on it through
        // getNodeId().
        node.setNodeId(id);

        closeCursor(cursor);
        return id;
    }

    /**
     * 找到某个工程中的所有节点
     *
     * @param project 工程
     * @return 节点列表
     */
    public ArrayList<RexFileInfo> findByProj(RexProject project)
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        // All nodes of the project, valid or not, unlike findValidByProj.
        String where = RexNodeColumns.PROJ_ID + " = ?";
        Cursor cursor = db.query(TABLE, COLUMNS, where,
                new String[]{project.getId().toString()}, null, null, null);
        ArrayList<RexFileInfo> nodeList = new ArrayList<RexFileInfo>();
        while (cursor.moveToNext())
        {
            RexFileInfo node = cursorToRexNode(project, cursor);
            nodeList.add(node);
        }
        closeCursor(cursor);
        return nodeList;
    }

    /**
     * 删除节点
     *
     * @param node 节点实体
     * @return 删除的条数
     */
    public int delete(RexFileInfo node)
    {
        SQLiteDatabase db;
        int result = 0;
        db = getWritableDatabase();
        // Same key as WHERE_PROJ_AND_NBR, with the project id again taken from updateTime.
        String where = RexNodeColumns.PROJ_ID + " = ? and " + RexNodeColumns.NODE_NBR + " = ?";
        result = db.delete(TABLE, where, new String[]{String.valueOf(node.getUpdateTime()), node
                .getNodeNumber()});
        return result;
    }

    /**
     * Reads the nodes of every project.
     */
    public ArrayList<RexFileInfo> findAll()
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        ArrayList<RexFileInfo> nodeList = new ArrayList<RexFileInfo>();
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            RexFileInfo node = cursorToRexNodeNoProj(cursor);
            nodeList.add(node);
        }
        closeCursor(cursor);
        return nodeList;
    }

    /**
     * Empties rex_node and returns the number of rows removed.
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
