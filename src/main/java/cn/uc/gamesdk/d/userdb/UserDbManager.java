/*
 * Decides where the user database lives and hands out connections to it. The constructor stores
 * the settings and calls initDatabase. That method puts the file on external storage when storage
 * is writable, SD use is enabled and the directory exists or can be made; otherwise it uses the
 * default database location. An SD database is opened through DatabaseCache and versioned by hand,
 * while a UserDbHelper for the plain name is kept in both cases. getWritableDb and getReadableDb
 * prefer the SD copy, while getWritableDatabase and getReadableDatabase always use the helper.
 */
package cn.uc.gamesdk.d.userdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.database.DatabaseCache;
import cn.uc.gamesdk.log.UCLogger;

import java.io.File;
import java.util.HashMap;

/**
 * 数据库管理：<br>
 * 说明：该类可以被继承来重写一些参数，修改后的参数将构成数据库操作的语义（使用create table创建表）。
 * 
 */
public class UserDbManager {

	private SQLiteDatabase database;
	private boolean sdCardEnabled;
	private UserDbHelper helper;
	protected Context context;
	protected String logTag;
	int version;
	protected String tableName;
	String createSql;
	private String dbPath;
	private String dbName;
	private boolean onSdCard;
	private String sdDir;
	
	/**
	 * Static and keyed by database name or path, so managers with the same key share one helper.
	 * That helper keeps the createSql, version and tableName of the manager that created it.
	 */
	private final static HashMap helperCache = new HashMap(2);
	
	/**
	 * DB操作，完成数据库的初始化
	 */
	public UserDbManager(String logTag, String sdDir, String dbName, int version, String tableName,String createSql, boolean enableSdCard, String dropSql) {
		this.logTag = logTag;
		this.sdDir = sdDir;
		this.dbName = dbName;
		this.version = version;
		this.tableName = tableName;
		this.createSql = createSql;
		this.context = GlobalState.appContext;
		this.sdCardEnabled = enableSdCard;
		initDatabase();
	}

	private void createTable() {
		database.execSQL(createSql);
		database.setVersion(version);
	}

	private void recreateTable() {
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		createTable();
	}

	private void initDatabase() {
		dbPath = dbName;
		File sdCardRootPath = Environment.getExternalStorageDirectory();
		if (sdCardRootPath != null && sdCardRootPath.canWrite() && this.sdCardEnabled) {
			File uc9Dir = new File(sdCardRootPath.getAbsolutePath() + sdDir);
			boolean dirAvalable = uc9Dir.exists() ? true : uc9Dir.mkdirs();
			if (dirAvalable) {
				dbPath = sdCardRootPath.getAbsolutePath() + sdDir + "/" + dbName;
			} else {
				dbPath = dbName;
			}
		} else {
			dbPath = dbName;
		}
		UCLogger.logDebug("", "checkSDCfg", "DB Path:" + dbPath);

		// dbPath still equals the plain name, for example "ucgamesdkucid", only when the SD branch
		// was not taken; this choice sets onSdCard.
		if (dbPath.equalsIgnoreCase(dbName.toLowerCase())) {
			helper = this.getHelper(this.context, dbPath);
			onSdCard = false;
		} else {
			onSdCard = true;
			// 打开外置SD卡中的数据库文件
			database = DatabaseCache.getWritableDatabase(dbPath);
			// 同时创建默认数据库以备后用
			helper = this.getHelper(this.context, dbName);
			if (database != null) {
				try {
					// Version 0 means the file has no table yet, so the table is created and the
					// version is set. A lower version drops and recreates the table, losing its
					// rows. A null database from DatabaseCache skips both checks.
					if (database.getVersion() == 0) {// 判断时存在文件但无表，则初始化表
						createTable();
					} else if (database.getVersion() < version) {// 检测数据库版本
						recreateTable();
					}
				} catch (Exception e) {
					UCLogger.logErrorWithException("", "checkSDCfg", "DB operation problem", "" + dbPath, e);
					e.printStackTrace();
				}
			}
		}
	}
	
	 public UserDbHelper getHelper(Context context, String helperKey){
		 UserDbHelper h = null;
		 if(helperCache.containsKey(helperKey)){
			 h = (UserDbHelper)helperCache.get(helperKey);
		 } else {
			 h = new UserDbHelper(this, context, helperKey);
			 helperCache.put(helperKey, h);
		 }
		 return h;
	 }

	/**
	 * SDCARD有效
	 */
	// CHECKSTYLE:OFF
	public boolean isSdCardAvailable() {
		// CHECKSTYLE:ON
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite();
	}

	protected SQLiteDatabase getWritableDb() {
		// onSdCard can only be true when sdCardEnabled is, so this picks the SD database exactly
		// when initDatabase chose it.
		return onSdCard && sdCardEnabled ? DatabaseCache.getWritableDatabase(dbPath) : helper.getWritableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}
	protected SQLiteDatabase getReadableDb() {
		return onSdCard && sdCardEnabled ? DatabaseCache.getDatabase(dbPath) : helper.getReadableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return helper.getReadableDatabase();
	}

	public boolean isSdCardEnabled() {
		return sdCardEnabled;
	}
}
