/*
 * Keeps saved login accounts in the user table. Each account is passed in and out as an
 * UpdateRecord: the name is the user name, url the plaintext password, count the auto-login value
 * and timestamp the last login time. The public methods build ContentValues and encrypt the
 * password with Codec, then hand off to private helpers that pick a database through isLauncher. A
 * value of 0 uses UserDbManager's default database, and any other value uses the SD card database
 * when one is open. The one-argument overloads always pass 1, and removeUser always uses the
 * SD-preferring database.
 */
package cn.uc.gamesdk.d.userdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.UpdateRecord;
import cn.uc.gamesdk.util.crypto.Codec;

import java.util.ArrayList;

/**
 * 数据库操作： <br>
 * 说明：该类可以被继承来重写一些参数，修改后的参数将构成数据库操作的语义。
 */
public class UserDao extends UserDbManager {
	/**
	 * DB操作
	 */
	public UserDao() {
		// All table, schema and location settings come from UserDbConstants, with SD card storage
		// enabled; the base constructor opens or creates the database at once.
		super(UserDbConstants.logTag, UserDbConstants.sdDir, UserDbConstants.dbName,UserDbConstants.version, UserDbConstants.tableName, UserDbConstants.createSql, true, UserDbConstants.dropSql);
	}

	/**
	 * 更新
	 * 
	 * @param whereString
	 *            where条件
	 * @param values
	 *            更新数据
	 * @param isLauncher
	 *            为0时使用本地数据库，否则优先使用SD卡数据库
	 * @return 更新的记录数
	 */
	private int updateRecords(String whereString, ContentValues values, int isLauncher) {
		int recordCount = 0;
		ContentValues cvs = null;
		if (values != null) {
			cvs = new ContentValues(values);
		} else {
			cvs = new ContentValues();
		}
		try {
			SQLiteDatabase db = isLauncher == 0 ? getWritableDatabase() : getWritableDb();
			// whereString is a user name, matched as a bound argument. An empty name updates every
			// row. A null name throws inside the try, so it is logged and 0 is returned.
			if (whereString.length() > 0) {
				recordCount = db.update(tableName, cvs, UserColumns.userName + "=?", new String[]{whereString});
			} else {
				recordCount = db.update(tableName, cvs, null, null);
			}
			UCLogger.logDebug("", "update", "update records @" + whereString + ",records count:" + recordCount);
		} catch (Exception e) {
			UCLogger.logErrorWithException("", "update", "DB operation problem", "更新操作异常,where条件:" + whereString, e);
			e.printStackTrace();
		}
		return recordCount;
	}

	/**
	 * 查询记录
	 * 
	 * @param orderBy
	 *            排序
	 * @param isLauncher
	 *            为0时使用本地数据库，否则优先使用SD卡数据库
	 */
	private ArrayList queryRecords(String[] cols, String orderBy, int isLauncher) {
		ArrayList returnList = new ArrayList();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = isLauncher == 0 ? getReadableDatabase() : getReadableDb();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(tableName);
			cursor = queryBuilder.query(db, cols, null, null, null, null, orderBy);
			UpdateRecord updateRecord = null;
			while (cursor.moveToNext()) {
				updateRecord = new UpdateRecord();
				updateRecord.setCount(cursor.getInt(cursor.getColumnIndex(UserColumns.autoLogin)));
				updateRecord.setTimestamp(cursor.getInt(cursor.getColumnIndex(UserColumns.lastLogin)));
				
				
				String password =cursor.getString(cursor.getColumnIndex(UserColumns.password)); 
				// A null stored password is turned into an empty string first, so decrypt is never
				// handed null.
				if(null==password){
				  password="";
				}
				updateRecord.setUrl(Codec.decrypt(password,""));
				// The row _ID is returned in the record's version field.
				updateRecord.setVersion(cursor.getInt(cursor.getColumnIndex(UserColumns._ID)));
				updateRecord.setName(cursor.getString(cursor.getColumnIndex(UserColumns.userName)));
				// This getLong read overwrites the getInt value set above, so the record holds the
				// full long timestamp.
				updateRecord.setTimestamp(cursor.getLong(cursor.getColumnIndex(UserColumns.lastLogin)));
				returnList.add(updateRecord);
			}
		} catch (Exception e) {
			UCLogger.logErrorWithException("","query","DB operation problem","查询操作异常",e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return returnList;
	}

	/**
	 * 向数据库表插入新纪录
	 * 
	 * @param initialValues
	 *            初始数据
	 * @param isLauncher
	 *            为0时使用本地数据库，否则优先使用SD卡数据库
	 */

	private boolean insertRecord(ContentValues initialValues, int isLauncher) {
		boolean returnValue = false;
		ContentValues cvs = null;
		if (initialValues != null) {
			cvs = new ContentValues(initialValues);
		} else {
			cvs = new ContentValues();
		}
		// This check sits outside the try, so a missing userName key throws
		// IllegalArgumentException to the caller instead of being logged. insertUser always sets
		// the key, even when the name is null.
		if (!cvs.containsKey(UserColumns.userName)) {
			throw new IllegalArgumentException("null contents to insert exception :" + initialValues);
		}
		try {
			SQLiteDatabase db = isLauncher == 0 ? getWritableDatabase() : getWritableDb();
			long rowid = db.insert(tableName, null, cvs);
			// true means only that no exception was thrown; the row id returned by insert is
			// logged but not checked.
			returnValue = true;
			UCLogger.logDebug("", "insert", "insert tables @" + rowid + ",new records");
		} catch (Exception e) {
			UCLogger.logErrorWithException("","insert","DB operation problem","插入操作异常",e);
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 根据where条件删除数据
	 * 
	 * @param whereString
	 *            where条件
	 */
	private int deleteRecord(String whereString) {
		int recordCount = 0;
		try {
			SQLiteDatabase db = getWritableDb();
			// String.valueOf turns a null name into the text "null", which then only matches a
			// user stored under that name.
			recordCount = db.delete(tableName, UserColumns.userName + "=?", new String[]{String.valueOf(whereString)});
			UCLogger.logDebug("", "delete", "delete records @" + whereString + ",records count:" + recordCount);
		} catch (Exception e) {
			UCLogger.logErrorWithException("","delete","DB operation problem" ,"删除操作异常",e);
			e.printStackTrace();
		}
		return recordCount;
	}
	
	/**
	 * 根据最后一次登录时间倒序排序
	 * 
	 * @param isLauncher
	 *            为0时使用本地数据库，否则优先使用SD卡数据库
	 */
	public ArrayList queryByLastLogin(int isLauncher){
		// Newest login comes first, so index 0 of the result is the most recently used account.
		ArrayList result = queryRecords(UserDbConstants. columns, UserColumns.lastLogin + " DESC", isLauncher);
		return result;
	}
	/**
	 * 根据name新增一条记录，isLauncher为1
	 */
	public boolean insertUser(UpdateRecord record) {
		return insertUser(record, 1);
	}

	/**
	 * 根据name新增一条记录
	 */
	public boolean insertUser(UpdateRecord record, int isLauncher) {
		ContentValues cv = new ContentValues();
		cv.put(UserColumns.userName, record.getName());
		// getUrl must not be null here, since length is called on it directly. An empty password
		// is stored as an empty string without encrypting.
		if(record.getUrl().length() > 0){
			cv.put(UserColumns.password, Codec.encrypt(record.getUrl(),""));
		}else{
			cv.put(UserColumns.password, "");
		}
		cv.put(UserColumns.autoLogin, record.getCount());
		cv.put(UserColumns.lastLogin, record.getTimestamp());
		return insertRecord(cv, isLauncher);
	}

	/**
	 * 根据name删除一个记录
	 */
	public boolean removeUser(String name) {
		int returnValue = deleteRecord(name);
		return returnValue > 0;
	}
	/**
	 * 根据name更新记录，isLauncher为1
	 */
	public boolean updateUser(UpdateRecord record) {
		return updateUser(record, 1);
	}

	/**
	 * 根据name更新记录
	 */
	public boolean updateUser(UpdateRecord record, int isLauncher) {
		int returnValue = 0;
		ContentValues cv = new ContentValues();
		cv.put(UserColumns.lastLogin, record.getTimestamp());
		// Unlike insertUser, a null or empty password leaves the stored one untouched, because the
		// column is left out of the update.
		if (!(record.getUrl() == null) && !(record.getUrl().length() <= 0)) {
			cv.put(UserColumns.password, Codec.encrypt(record.getUrl(),""));
		}
		cv.put(UserColumns.autoLogin, record.getCount());
		// Rows are matched by the record name; the method returns true when at least one row
		// changed.
		returnValue = this.updateRecords(record.getName(), cv, isLauncher);
		return returnValue > 0;
	}
	
	/**
	 * 按最后登录时间倒序查询所有记录，isLauncher为1
	 */
	public ArrayList queryUsers() {
	  return queryByLastLogin(1);
	}
}
