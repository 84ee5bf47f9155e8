/*
 * Column names of the ucid_history table, plus the inherited _ID; a status of 'D' marks an account
 * as deleted for the DAO's queries.
 */
package cn.uc.gamesdk.database.legacy;

import android.provider.BaseColumns;

public final class UcidHistoryColumns implements BaseColumns{
	
	public static final String ACCOUNT = "account";
	
	public static final String PASSWORD = "password";
	
	public static final String LAST_LOGIN_TIME = "last_login_time";
	
	public static final String IS_RANDOM_PASSWORD = "is_random_password";
	
	public static final String STATUS = "status";
		
	private UcidHistoryColumns(){
	}
}
