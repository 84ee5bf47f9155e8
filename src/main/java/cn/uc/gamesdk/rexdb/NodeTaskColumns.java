/*
 * Holds the column names of the node task table as string constants, next to the _ID name
 * inherited from BaseColumns; NodeTaskDao builds its queries and row mapping from them.
 */
package cn.uc.gamesdk.rexdb;

import android.provider.BaseColumns;

/**
 * rex_node_task的列定义
 */
public final class NodeTaskColumns implements BaseColumns {
	/**
	 * The private constructor keeps the class from being instantiated, so only its constants are
	 * used.
	 */
	private NodeTaskColumns()
	{}
	/**
	 * 节点有效性
	 */
	public static final String IS_VALID = "is_valid";
	/**
	 * 本地文件地址
	 */
	public static final String DOWN_PATH = "down_path";
	/**
	 * 节点对应的工程id
	 */
	public static final String PROJ_ID = "rex_proj_id";
	/**
	 * 节点Url
	 */
	public static final String ENTRY = "entry";
	/**
	 * 节点新版本号
	 */
	public static final String NEW_VER = "new_ver";
	/**
	 * 节点编号
	 */
	public static final String NODE_NBR = "rex_node_nbr";
	/**
	 * 操作类型
	 */
	public static final String OPER = "oper";
}
