/*
 * Holds the column names of the rex_node table, most of which RexNodeDao reads and writes: each
 * row links a node number to a project id and carries entry, version, validity and last-modified
 * value, next to the _ID name inherited from BaseColumns.
 */
package cn.uc.gamesdk.rexdb;

import android.provider.BaseColumns;

/**
 * Rex工程下的Node表
 */
public final class RexNodeColumns implements BaseColumns
{
    private RexNodeColumns()
    {
    }

    /**
     * 节点有效性
     */
    public static final String IS_VALID = "is_valid";
    /**
     * 节点最后修改时间
     */
    public static final String LAST_MODIFIED = "last_modified";
    /**
     * 本地文件地址
     */
    public static final String DOWN_PATH = "down_path";
    /**
     * 节点对应的工程id
     */
    public static final String PROJ_ID = "rex_proj_id";
    /**
     * 节点编号
     */
    public static final String NODE_NBR = "rex_node_nbr";
    /**
     * 节点Url
     */
    public static final String ENTRY = "entry";
    /**
     * 节点版本号
     */
    public static final String VERSION = "version";

}
