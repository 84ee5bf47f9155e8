/*
 * Opens the default, non-SD user database for UserDbManager, creating the table from the manager's
 * createSql at the manager's version; an upgrade drops the table and recreates it, losing all
 * saved accounts.
 */
package cn.uc.gamesdk.d.userdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// 数据库操作类，用来帮助创建和升级数据库
class UserDbHelper extends SQLiteOpenHelper {
	
	final UserDbManager manager;
	/**
	 * The version comes from the manager; SQLiteOpenHelper compares it with the stored version to
	 * decide whether onUpgrade runs.
	 */
	UserDbHelper(UserDbManager manager, Context applicationContext, String dbName) {
		super(applicationContext, dbName, null, manager.version);
		this.manager = manager;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(manager.createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(manager.logTag, "Upgrading database from version " + oldVersion + "" + newVersion + ", which will destroy all old data");
		// 删除旧表，然后重建
		db.execSQL("DROP TABLE IF EXISTS "+ manager.tableName);
		onCreate(db);
	}
}
