/*
 * Names the columns of the rex_proj table used by RexProjDao, where a project is keyed by its
 * number together with the storage flag using_sd.
 */
package cn.uc.gamesdk.rexdb;

import android.provider.BaseColumns;

/**
 * Rex数据表
 */
public final class RexProjColumns implements BaseColumns {
    private RexProjColumns()
    {}

	/*
	 * 列
	 */
	/**
	 * 工程号
	 */
	public static final String PROJ_NBR = "rex_proj_nbr";
	/**
	 * 是否使用SD卡
	 */
	public static final String USING_SD = "using_sd";
	/**
	 * 工程是否使用
	 */
	public static final String IS_VALID = "is_valid";
	/**
	 * 工程状态
	 */
	public static final String STATE = "state";
	/**
	 * 工程最后修改时间
	 */
	public static final String LAST_MODIFIED = "last_modified";
}
