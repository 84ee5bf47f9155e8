/*
 * Stores RexTask records in the rex_node_Task table of the PrivateDatabase, keyed by node number
 * and project id. Every reader goes through cursorToNodeTask, which maps columns into RexTask
 * fields with other names: the row id goes into createTime, the project id into size, the node
 * number into name, the operation into path, the new version into md5 and the entry into url. save
 * and delete rebuild the key from name and size, so both must be set before either call. Each
 * method gets its own database handle and closes any cursor it opens.
 */
package cn.uc.gamesdk.rexdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.database.PrivateDatabase;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.rex.model.RexTask;

import java.util.ArrayList;

/**
 * 封装RexTask的数据库访问
 */
public class NodeTaskDao extends PrivateDatabase
{
    public static final String TAG = "NodeTaskDao";

    /*
     * 表定义
     */
    public static final String TABLE = "rex_node_Task";

    /*
     * 表中字段
     */
    public static String[] COLUMNS = {
            NodeTaskColumns._ID,
            NodeTaskColumns.PROJ_ID,
            NodeTaskColumns.OPER,
            NodeTaskColumns.NODE_NBR,
            NodeTaskColumns.NEW_VER,
            NodeTaskColumns.ENTRY,
            NodeTaskColumns.DOWN_PATH,
            NodeTaskColumns.IS_VALID
    };

    /**
     * Key of one task: node number first, project id second, which is the order in which save and
     * delete bind name and size.
     */
    public static String WHERE_NODE_NBR_AND_PROJ = NodeTaskColumns.NODE_NBR + "= ? and"
            + " " + NodeTaskColumns.PROJ_ID + "= ?";

    /**
     * 从数据库游标中获取Rex文件操作任务信息实体
     *
     * @param c 游标，不能为空
     * @return 任务实体
     */
    private RexTask cursorToNodeTask(Cursor c)
    {
        long id = c.getLong(c.getColumnIndex(NodeTaskColumns._ID));
        Long projId = c.getLong(c.getColumnIndex(NodeTaskColumns.PROJ_ID));
        String oper = c.getString(c.getColumnIndex(NodeTaskColumns.OPER));
        String savePath = c.getString(c.getColumnIndex(NodeTaskColumns.DOWN_PATH));
        String newVer = c.getString(c.getColumnIndex(NodeTaskColumns.NEW_VER));
        String nodeNbr = c.getString(c.getColumnIndex(NodeTaskColumns.NODE_NBR));
        String entry = c.getString(c.getColumnIndex(NodeTaskColumns.ENTRY));
        // Only a stored 1 counts as valid; 0 or any other value maps to false.
        boolean isValid = c.getInt(c.getColumnIndex(NodeTaskColumns.IS_VALID)) == 1;

        RexTask info = new RexTask();
        info.setCreateTime(id);
        info.setSize(projId);
        info.setSavePath(savePath);
        info.setMd5(newVer);
        info.setName(nodeNbr);
        info.setPath(oper);
        info.setFinished(isValid);
        info.setUrl(entry);

        return info;
    }


    /**
     * 找到某个工程下的所有任务
     *
     * @param project 工程实体，不能为空
     * @return 任务列表
     */
    public ArrayList<RexTask> findByProj(RexProject project)
    {
        SQLiteDatabase db;
        db = getWritableDatabase();
        String where = NodeTaskColumns.PROJ_ID + " = ? ";
        // Binds the project's row id; project.getId() must not be null, or longValue() throws.
        String[] whereValues = new String[]{String.valueOf(project.getId().longValue())};

        ArrayList<RexTask> nodeTaskList = new ArrayList<RexTask>();

        // No ordering is given, so the list follows the order SQLite returns the rows in.
        Cursor cursor = db.query(TABLE, COLUMNS, where, whereValues, null, null, null);
        while (cursor.moveToNext())
        {
            RexTask nodeTask = cursorToNodeTask(cursor);
            nodeTaskList.add(nodeTask);
        }

        closeCursor(cursor);
        return nodeTaskList;
    }

    /**
     * 保存或更新一个任务
     *
     * @param task Rex文件操作任务信息实体，不能为空
     */
    public boolean save(RexTask task)
    {
        SQLiteDatabase db;
        db = getWritableDatabase();

        String where = WHERE_NODE_NBR_AND_PROJ;
        String[] whereValues = new String[]{String.valueOf(task.getName()), String.valueOf(task.getSize())};

        // Reads only _ID; the row count alone decides between insert and update, and the cursor
        // stays open until the existing id has been read.
        Cursor cursor = db.query(TABLE,
                new String[]{NodeTaskColumns._ID},
                where,
                whereValues,
                null,
                null,
                null);

        // The argument is only an initial capacity; seven values are put.
        ContentValues values = new ContentValues(2 + 9);
        values.put(NodeTaskColumns.PROJ_ID, task.getSize());
        values.put(NodeTaskColumns.NODE_NBR, task.getName());
        values.put(NodeTaskColumns.OPER, task.getPath());
        values.put(NodeTaskColumns.ENTRY, task.getUrl());
        values.put(NodeTaskColumns.NEW_VER, task.getMd5());
        values.put(NodeTaskColumns.IS_VALID, task.isFinished());
        values.put(NodeTaskColumns.DOWN_PATH, task.getSavePath());

        // After an insert this holds the new row id, or -1 if SQLite reports a failure; after an
        // update it holds the id of the row the lookup found.
        Long id = -1L;
        if (cursor.getCount() == 0)
        {
            id = db.insert(TABLE, null, values);
        }
        else
        {
            // The update hits every row with this key; if several exist, the id read back is that
            // of the first row the cursor returns.
            db.update(TABLE, values, where, whereValues);
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(NodeTaskColumns._ID));

        }

        task.setCreateTime(id);

        closeCursor(cursor);
        // Always returns true; a failed insert shows only as createTime -1 on the task.
        return true;
    }

    /**
     * 删除一个任务
     *
     * @param task Rex文件操作任务信息实体，不能为空
     */
    public int delete(RexTask task)
    {
        SQLiteDatabase db;
        db = getWritableDatabase();

        String where = WHERE_NODE_NBR_AND_PROJ;
        String[] whereValues = new String[]{String.valueOf(task.getName()), String.valueOf(task.getSize())};

        // Returns the number of rows removed, 0 when no task with this key exists.
        int ret = db.delete(TABLE, where, whereValues);

        return ret;
    }

    /**
     * Reads the tasks of every project through the same mapper that findByProj uses.
     */
    public ArrayList<RexTask> findAll()
    {
        SQLiteDatabase db;
        db = getReadableDatabase();
        ArrayList<RexTask> taskList = new ArrayList<RexTask>();

        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            RexTask nodeTask = cursorToNodeTask(cursor);
            taskList.add(nodeTask);
        }

        closeCursor(cursor);
        return taskList;
    }

    /**
     * Clears the whole table and returns the number of rows removed.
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
