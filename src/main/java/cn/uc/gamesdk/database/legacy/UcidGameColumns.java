/*
 * Column names of the ucid_game table, with _ID inherited from BaseColumns; the class cannot be
 * instantiated.
 */
package cn.uc.gamesdk.database.legacy;

import android.provider.BaseColumns;

public final class UcidGameColumns implements BaseColumns{
	
	public static final String ACCOUNT = "account";
	
	public static final String GAME_ID = "game_id";
	
	public static final String GAME_NAME = "game_name";
	
	public static final String LAST_LOGIN_TIME = "last_login_time";
	
	private UcidGameColumns(){
	}
}
