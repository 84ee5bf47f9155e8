/*
 * Names the columns of the cmccauthinfo table that CmccAuthDao reads and writes; each constant is
 * the literal column name used in its projection, where clauses and ContentValues, and _ID comes
 * from BaseColumns.
 */
package cn.uc.gamesdk.d.cmccauth;

import android.provider.BaseColumns;

/**
 * @see cn.uc.gamesdk.d.cmccauth.CmccAuthDao
 * @see cn.uc.gamesdk.model2.GameInfo
 * 移动免密相关参数表。
 */
public final class CmccAuthColumns implements BaseColumns {
	/**
	 * The constructor is private, so only the static column names are used from outside.
	 */
	private CmccAuthColumns(CmccAuthDao dao){
		this.dao = dao;
	}
	/**
	 * 记录更新时间
	 */
	public static final String lastUpdate      = "lastupdate";
	
	/**
	 * 绑定的移动手机号码
	 */
	public static final String mobileNum       = "mobilenum";
	
  public static final String kValue     = "kvalue";
  
  public static final String uValue	 		= "uvalue";
  
  public static final String lValue	 		= "lvalue";
  
	/**
	 * 本机IMSI串号
	 */
	public static final String imsi 					= "imsi";
	public static final String downUrl 					= "downurl";
	public static final String referUrl 				= "referurl";
	public static final String delayDown 				= "delaydown";
	public static final String delayLogin 				= "delaylogin";
	final CmccAuthDao dao;
}
