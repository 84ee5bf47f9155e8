package cn.uc.gamesdk.d.userdb;

import android.provider.BaseColumns;

public final class UserColumns implements BaseColumns {
	/**
	 * 用户名
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
  public static final String userName 						= "username";

	/**
	 * 用户的加密密码
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String password                      = "password";

	/**
	 * 最后登录时间
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String lastLogin                        = "lastlogin";
	
	/**
	 * 访问令牌
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String accessToken                      = "accesstoken";
	
	/**
	 * 刷新令牌
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String refreshToken                     = "refreshtoken";
	/**
	 * 自动登录
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String autoLogin                        = "autologin";
	
	/**
	 * token过期时间
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String tokenExpiredTimeInSecs                        = "tokenexpiredtimeinsecs";
}
