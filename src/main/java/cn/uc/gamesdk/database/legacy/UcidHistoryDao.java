/*
 * SQLite access for two tables. ucid_history holds one account per row with an encrypted password
 * and a status, and ucid_game holds per-account game logins. Writes turn LoginState or LoginRecord
 * objects into ContentValues through toHistoryValues and toGameValues, and the query methods
 * rebuild those objects from cursors, each locking EMPTY_KEY while it holds a cursor. In the query
 * methods a where of 0 reads internal storage and any other value reads the SD database. Accounts
 * are soft-deleted with status 'D', which the join query and countHistories filter out, and
 * saveCurrentGame records the account and game held in GlobalState.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.database.SdkDatabase;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.crypto.ByteCipher;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.LoginRecord;
import cn.uc.gamesdk.model2.LoginState;

import java.util.ArrayList;

/**
 * ucid_history table
 * |id|account(username)|password(optional)|last_login_time(timestamp)|is_random_password|status|
 *  
 * ucid_game table
 * |id|account(username)|game_id(appId)|game_name(channelId)|last_login_time(timestamp)|
 */
public class UcidHistoryDao extends SdkDatabase {
	
	/**
	 * Alias for ucid_game.last_login_time in selectSql, so the cursor's plain last_login_time
	 * column refers to the history table.
	 */
	private static final String GAME_LAST_LOGIN_ALIAS = "ucgameidlastlogin";
	private static final String LOG_TAG = "UcidHistoryDao";
	private static final String HISTORY_TABLE = "ucid_history";
	private static final String GAME_TABLE = "ucid_game";
	/**
	 * Left join of each history row with its game rows on account, ordered newest account first
	 * and then newest game. queryAccounts replaces {where} with an extra condition or removes it.
	 * Accounts with no games still appear once, with null game columns.
	 */
	private String selectSql = "select " + historyColumn(UcidHistoryColumns.ACCOUNT) + ","
			+ historyColumn(UcidHistoryColumns.PASSWORD) + "," 
			+ historyColumn(UcidHistoryColumns.LAST_LOGIN_TIME) + ","
			+ historyColumn(UcidHistoryColumns.IS_RANDOM_PASSWORD) + "," 
			+ historyColumn(UcidHistoryColumns.STATUS) + ","
			+ gameColumn("game_id") + "," 
			+ gameColumn("game_name") + "," 
			+ gameColumnAs("last_login_time", GAME_LAST_LOGIN_ALIAS)
			+ " from " + HISTORY_TABLE
			+ " left join "
			+ GAME_TABLE
			+ " on "
			+ gameRef(UcidGameColumns.ACCOUNT)
			+ " = "
			+ historyRef(UcidHistoryColumns.ACCOUNT)
			+ " where "
			+ historyRef(UcidHistoryColumns.STATUS)
			+ " <> 'D' {where} order by "
			+ historyRef(UcidHistoryColumns.LAST_LOGIN_TIME)
			+ " desc, "
			+ gameRef(UcidGameColumns.LAST_LOGIN_TIME) + " desc";
	/**
	 * Maps username to account, type to game_id, token to game_name and time to last_login_time,
	 * the inverse of queryAllGames; null input gives null values.
	 */
	private ContentValues toGameValues(LoginRecord data) {
		ContentValues cv = null;
		if(data != null){
			cv = new ContentValues();
			cv.put(UcidGameColumns.ACCOUNT, data.getUsername());
			cv.put(UcidGameColumns.GAME_ID, data.getType());
			cv.put(UcidGameColumns.GAME_NAME, data.getToken());
			cv.put(UcidGameColumns.LAST_LOGIN_TIME, data.getTime());
		}
		return cv;
	}

	private static String[] ALL_COLUMNS = { UcidHistoryColumns.ACCOUNT, UcidHistoryColumns.PASSWORD,
			UcidHistoryColumns.LAST_LOGIN_TIME, UcidHistoryColumns.IS_RANDOM_PASSWORD,
			UcidGameColumns.GAME_ID, UcidGameColumns.GAME_NAME };
	private static String[] GAME_COLUMNS = { UcidGameColumns.ACCOUNT, UcidGameColumns.GAME_ID, UcidGameColumns.GAME_NAME,
			UcidGameColumns.LAST_LOGIN_TIME };
	private static String[] STATUS_COLUMNS = { UcidHistoryColumns.ACCOUNT, UcidHistoryColumns.PASSWORD,
			UcidHistoryColumns.LAST_LOGIN_TIME, UcidHistoryColumns.IS_RANDOM_PASSWORD,
			UcidHistoryColumns.STATUS };
	
	/**
	 * Builds a qualified column with an alias. For example, historyColumn("account") gives
	 * "ucid_history.account account", so cursor lookups can use the plain column name.
	 */
	private static String historyColumnAs(String columnName, String alias){
		return HISTORY_TABLE+"."+columnName+" "+alias;
	}
	private static String historyColumn(String columnName){
		return historyColumnAs(columnName, columnName);
	}
	
	private static String gameColumnAs(String columnName, String alias){
		return GAME_TABLE+"."+columnName+" "+alias;
	}
	
	private static String gameColumn(String columnName){
		return gameColumnAs(columnName, columnName);
	}
	
	private static String historyRef(String column){
		return HISTORY_TABLE + "." + column;
	}
	private static String gameRef(String column){
		return GAME_TABLE + "." + column;
	}

	/**
	 * Reads every non-deleted account with its games from the database chosen by where.
	 */
	private ArrayList queryHistory(String[] columns, String orderBy, int where) {
		return queryAccounts(columns, null, orderBy, where, "");
	}

	private ArrayList queryAccounts(String[] columns, String compareColumn,
			String orderBy, int where, String selectionArgs) {
		Cursor c = null;
		ArrayList accountSet = new ArrayList();
		synchronized (EMPTY_KEY) {
			try {
				SQLiteDatabase db = (where == 0) ? getInternalDatabase() : getSdDatabase();
				SQLiteQueryBuilder q = new SQLiteQueryBuilder();
				q.setTables(HISTORY_TABLE);
				String sql = selectSql;
				// compareColumn must contain one ? placeholder, which is bound to selectionArgs;
				// otherwise the placeholder is dropped and no arguments are bound.
				if(compareColumn != null){
					sql = sql.replace("{where}",compareColumn);
					c = db.rawQuery(sql,new String[] { String.valueOf(selectionArgs) });
				}else{
					sql = sql.replace("{where}","");
					c = db.rawQuery(sql, null);
				}
				while (c.moveToNext()) {
					String encodedPassword;
					LoginState l = new LoginState();
					l.setAccount(c.getString(c.getColumnIndex(UcidHistoryColumns.ACCOUNT)));
					encodedPassword = c.getString(c.getColumnIndex(UcidHistoryColumns.PASSWORD));
					// Stored passwords are Codec-encrypted and then ByteCipher-encoded, so reading
					// reverses both steps; an empty or null column yields an empty password.
					if (encodedPassword != null && encodedPassword.length() > 0) {
						l.setPassword(Codec.decrypt(ByteCipher.decode(encodedPassword)));
					} else {
						l.setPassword("");
					}
					l.setLastLoginTime(c.getLong(c.getColumnIndex(UcidHistoryColumns.LAST_LOGIN_TIME)));
					l.setRandomPassword(c.getInt(c.getColumnIndex(UcidHistoryColumns.IS_RANDOM_PASSWORD)) == 1);
					l.setGameId(c.getInt(c.getColumnIndex(UcidGameColumns.GAME_ID)));
					// Accounts with no game row come back from the left join with a null
					// game_name, which is normalized to an empty string.
					String gameName = c.getString(c.getColumnIndex(UcidGameColumns.GAME_NAME));
					if(gameName == null){
						gameName = "";
					}
					l.setGameName(gameName);
					// The status column is carried in the LoginState channel field, matching what
					// toHistoryValues writes back.
					l.setChannel(c.getString(c.getColumnIndex(UcidHistoryColumns.STATUS)));

					// Rows that LoginState.equals treats as duplicates are kept only once, in
					// first-seen order.
					if (!accountSet.contains(l)) {
						accountSet.add(l);
					}
				}
			} catch (Exception e) {
				// Errors are logged, and whatever rows were read so far are returned.
				UCLogger.logErrorWithException(LOG_TAG, "query",
						"DB operation problem", "查询操作异常@" + LOG_TAG, e);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return accountSet;
	}

	/**
	 * Builds history columns. An empty account is left out so updates keyed by account do not
	 * overwrite it, a missing password is stored as an empty string, and a non-positive time is
	 * stored as 0.
	 */
	private ContentValues toHistoryValues(LoginState login) {
		ContentValues cv = new ContentValues();
		if (login.getAccount() != null
				&& login.getAccount().length() > 0) {
			cv.put(UcidHistoryColumns.ACCOUNT, login.getAccount());
		}
		if(login.getPassword() != null && login.getPassword().length() > 0){
			cv.put(UcidHistoryColumns.PASSWORD, ByteCipher.encode(Codec.encrypt(login.getPassword())));
		}else{
			cv.put(UcidHistoryColumns.PASSWORD, "");
		}
		if(login.getLastLoginTime() > 0){
			cv.put(UcidHistoryColumns.LAST_LOGIN_TIME, login.getLastLoginTime());
		}else{
			cv.put(UcidHistoryColumns.LAST_LOGIN_TIME, 0);
		}
		cv.put(UcidHistoryColumns.IS_RANDOM_PASSWORD, login.isRandomPassword() ? 1 : 0);
		cv.put(UcidHistoryColumns.STATUS, login.getChannel());
		return cv;
	}
	
	/**
	 * The login account, last login name, game id and channel id must all be set before a game row
	 * is written.
	 */
	private boolean isGameInfoReady(){
		return !StringUtil.isEmpty(GlobalState.loginAccount)
				&& GlobalState.lastLogin.getName().length() != 0
				&& GlobalState.gameParams != null
				&& GlobalState.gameParams.getGameId() != 0
				&& GlobalState.channelId != null
				&& GlobalState.channelId.length() != 0;
	}
	
	private ContentValues buildGameValues() {
		ContentValues cv = null;
		if(isGameInfoReady()){
			cv = new ContentValues();
			cv.put(UcidGameColumns.ACCOUNT, GlobalState.loginAccount);
			cv.put(UcidGameColumns.GAME_ID, GlobalState.gameParams.getGameId());
			cv.put(UcidGameColumns.GAME_NAME, GlobalState.channelId);
			// The row's time is the moment of saving, not a time taken from GlobalState.
			cv.put(UcidGameColumns.LAST_LOGIN_TIME, System.currentTimeMillis());
		}
		return cv;
	}
	
	/**
	 * Rewrites the whole history row for the account with the given random-password flag,
	 * overriding the flag already in login. Returns the number of rows changed, or 0 without any
	 * query when the account is empty.
	 */
	public int updateHistoryRandomFlag(LoginState login, boolean isRandomPwd) {
		int rs = 0;
		String account = login.getAccount();
		if (account != null
				&& account.length() != 0) {
			ContentValues cv = toHistoryValues(login);
			if (isRandomPwd) {
				cv.put(UcidHistoryColumns.IS_RANDOM_PASSWORD, 1);
			} else {
				cv.put(UcidHistoryColumns.IS_RANDOM_PASSWORD, 0);
			}
			rs = update(cv, UcidHistoryColumns.ACCOUNT + "='" + escape(login.getAccount())+"'", HISTORY_TABLE);
		}
		return rs;
	}

	public ArrayList queryHistories(int where) {
		return queryHistory(ALL_COLUMNS, UcidHistoryColumns.LAST_LOGIN_TIME + " DESC", where);
	}

	public int countHistories() {
		Cursor c = null;
		int ucidCount = 0;
		synchronized (EMPTY_KEY) {
			try {
				// Unlike the other queries, the database here is chosen by SD card availability
				// rather than by a where argument.
				SQLiteDatabase db = !ImageLoader.isSdcardAvailable() ? getInternalDatabase() : getSdDatabase();
				String sql = "select count(*) from  " + HISTORY_TABLE + " where "
						+ UcidHistoryColumns.STATUS + " <> 'D'";
				c = db.rawQuery(sql, null);
				// Returns -1 when no cursor is obtained, 0 on an exception, and otherwise the
				// count of accounts not marked 'D'.
				if (c == null) {
					return -1;
				}
				if (c.moveToFirst()) {
					ucidCount = c.getInt(0);
				}
			} catch (Exception e) {
				UCLogger.logErrorWithException(LOG_TAG, "getUcidLoginHistoryCount",
						"DB operation problem", "查询操作异常@" + LOG_TAG, e);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return ucidCount;
	}

	/**
	 * Defaults to where 1, the SD side.
	 */
	public boolean insertHistory(LoginState login) {
		return insertHistory(login, 1);
	}

	public boolean insertGame(LoginRecord login, int where) {
		return insert(toGameValues(login), GAME_TABLE, where);
	}
	
	public boolean insertHistory(LoginState login, int where) {
		return insert(toHistoryValues(login), HISTORY_TABLE, where);
	}
	
	public int updateGame(LoginRecord login, int where) {
		String account = login.getUsername();
		int gameId = login.getType();
		int rs = 0;
		if (account != null
				&& account.length() != 0) {
			// Matches on both account and game id, so only that one game row is changed; the
			// account is passed through escape before being quoted into the clause.
			rs = update(toGameValues(login), UcidGameColumns.ACCOUNT
					+ "='" + escape(account) + "'"+" and "+UcidGameColumns.GAME_ID+"="+gameId, GAME_TABLE, where);
		}
		return rs;
	}

	public int updateHistory(LoginState login, int where) {
		String account = login.getAccount();
		int rs = 0;
		if (account != null
				&& account.length() != 0) {
			rs = update(toHistoryValues(login), UcidHistoryColumns.ACCOUNT
					+ "='" + escape(login.getAccount())+"'", HISTORY_TABLE, where);
		}
		return rs;
	}

	public LoginState queryHistoryByAccount(String account) {
		// Adds an account filter bound as a query parameter and searches the SD database. The
		// first entry returned follows selectSql's ordering, so it is the account's most recent
		// game row.
		String compareColumn = " and "+historyRef(UcidHistoryColumns.ACCOUNT) + "=?";
		ArrayList<Object> list = queryAccounts(ALL_COLUMNS, compareColumn,
				null, 1, account);
		if (list.size() > 0) {
			return (LoginState) list.get(0);
		} else {
			return null;
		}

	}

	/**
	 * Unlike queryHistories, this reads plain history rows without the game join, without
	 * filtering status 'D' and without removing duplicates, so rows marked deleted are returned
	 * too.
	 */
	public ArrayList queryAllHistories(int where) {
		Cursor c = null;
		ArrayList accountSet = new ArrayList();
		synchronized (EMPTY_KEY) {
			try {
				SQLiteDatabase db = (where == 0) ? getInternalDatabase() : getSdDatabase();
				SQLiteQueryBuilder q = new SQLiteQueryBuilder();
				q.setTables(HISTORY_TABLE);
				c = q.query(db, STATUS_COLUMNS, null, null,
						null, null, null);
				while (c.moveToNext()) {
					String encodedPassword;
					LoginState l = new LoginState();
					l.setAccount(c.getString(c.getColumnIndex(UcidHistoryColumns.ACCOUNT)));
					encodedPassword = c.getString(c.getColumnIndex(UcidHistoryColumns.PASSWORD));
					if (encodedPassword != null && encodedPassword.length() > 0) {
						l.setPassword(Codec.decrypt(ByteCipher.decode(encodedPassword)));
					} else {
						l.setPassword("");
					}
					l.setLastLoginTime(c.getLong(c.getColumnIndex(UcidHistoryColumns.LAST_LOGIN_TIME)));
					l.setRandomPassword(c.getInt(c.getColumnIndex(UcidHistoryColumns.IS_RANDOM_PASSWORD)) == 1);
					l.setChannel(c.getString(c.getColumnIndex(UcidHistoryColumns.STATUS)));

					accountSet.add(l);
				}
			} catch (Exception e) {
				UCLogger.logErrorWithException(LOG_TAG, "query",
						"DB operation problem", "查询操作异常@" + LOG_TAG, e);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return accountSet;
	}

	public void replaceHistory(LoginState login) {
		ContentValues cv = toHistoryValues(login);
		// Inserts rather than updates, through the insert overload that takes no where argument.
		if (login.isRandomPassword()) {
			cv.put(UcidHistoryColumns.IS_RANDOM_PASSWORD, 1);
		} else {
			cv.put(UcidHistoryColumns.IS_RANDOM_PASSWORD, 0);
		}
		insert(cv, HISTORY_TABLE);
	}

	public int updateHistory(LoginState login) {
		return updateHistory(login, 1);
	}

	/**
	 * Reads every ucid_game row into a LoginRecord, with type holding game_id and token holding
	 * game_name; this is the snapshot UcidGameidSync compares.
	 */
	public ArrayList queryAllGames(int where) {
		Cursor c = null;
		ArrayList gameSet = new ArrayList();
		synchronized (EMPTY_KEY) {
			try {
				SQLiteDatabase db = (where == 0) ? getInternalDatabase() : getSdDatabase();
				SQLiteQueryBuilder q = new SQLiteQueryBuilder();
				q.setTables(GAME_TABLE);
				c = q.query(db, GAME_COLUMNS, null, null,
						null, null, null);
				while (c.moveToNext()) {
					LoginRecord l = new LoginRecord();
					l.setUsername(c.getString(c.getColumnIndex(UcidGameColumns.ACCOUNT)));
					l.setType(c.getInt(c.getColumnIndex(UcidGameColumns.GAME_ID)));
					l.setToken(c.getString(c.getColumnIndex(UcidGameColumns.GAME_NAME)));
					l.setTime(c.getLong(c.getColumnIndex(UcidGameColumns.LAST_LOGIN_TIME)));
					gameSet.add(l);
				}
			} catch (Exception e) {
				UCLogger.logErrorWithException(LOG_TAG, "getUcidGameidHistories",
						"DB operation problem", "查询操作异常@" + LOG_TAG, e);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return gameSet;
	}

	/**
	 * 标记删除账号
	 */
	public int markDeleted(LoginState account) {
		int rs = 0;
		if (account.getAccount() != null
				&& account.getAccount().length() != 0) {
			String action = UcidHistoryColumns.ACCOUNT+"='" + escape(account.getAccount())+"'";
			ContentValues cv = new ContentValues();
			// Soft delete: the row stays but gets status 'D' and a fresh time, so the join query
			// and countHistories skip it while queryAllHistories still returns it.
			cv.put(UcidHistoryColumns.STATUS, "D");
			cv.put(UcidHistoryColumns.LAST_LOGIN_TIME, System.currentTimeMillis());
			rs = update(cv, action, HISTORY_TABLE);
		}
		return rs;
	}

	public ArrayList querySdHistories() {
		return queryHistories(1);
	}
	
	/**
	 * Upserts the current game. An update keyed by account and game id runs first, and an insert
	 * follows only when it changed no row, as on the first login to a game. Returns false without
	 * touching the database when isGameInfoReady fails.
	 */
	public boolean saveCurrentGame(){
		ContentValues cv = buildGameValues();
		if(cv != null){
			int count = 0;
			String whereClause = "account='"+escape(GlobalState.loginAccount)
					+"' and "+"game_id="+String.valueOf(GlobalState.gameParams.getGameId());
			count = update(cv, whereClause, GAME_TABLE);
			if(count == 0){
				return insert(cv, GAME_TABLE);
			}
			return true;
		}
		return false;
	}
}
