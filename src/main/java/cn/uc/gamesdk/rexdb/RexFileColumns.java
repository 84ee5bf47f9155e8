/*
 * Names the columns of the file table that RexFileDao reads and writes; each row ties a file path
 * to a node id, next to the _ID name inherited from BaseColumns.
 */
package cn.uc.gamesdk.rexdb;

import android.provider.BaseColumns;

/**
 * Rex工程下的File Table
 */
public final class RexFileColumns implements BaseColumns
{
    private RexFileColumns()
    {
    }

    /**
     * 文件关联的Node Id
     */
    public static final String NODE_ID = "rex_node_id";

    /**
     * 文件名称
     */
    public static final String FILE_NAME = "rex_file_name";

    /**
     * 文件路径
     */
    public static final String PATH = "path";

    /**
     * 文件有效性
     */
    public static final String STATE = "state";

    /**
     * 文件最后修改时间
     */
    public static final String LAST_MODIFIED = "last_modified";
}
