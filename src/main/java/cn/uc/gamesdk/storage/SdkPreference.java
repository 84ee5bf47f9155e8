/*
 * Wraps one SharedPreferences file, "cn.uc.gamesdk.pref", which is opened lazily from
 * AppUtils.getContext() the first time an accessor needs it and is then kept in a static field.
 * Each setter opens an editor, writes one key, commits synchronously and discards the commit
 * result. Each getter returns a fixed default when the key is missing or when the file could not
 * be opened because no context was available. PackParamIni uses this class to keep the pack file
 * digest.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.log.UCLogger;

/**
 * SDK首选项封装类。请不要直接使用应用上下文对象获取SharedPreferences，而是使用本类所提供的方法来实现其功能。
 *
 */
public class SdkPreference {
	
	private static final String TAG = "SdkPreference";
	
	private static final String REX_LAST_UPDATE_TIME = "cn.uc.gamesdk.rex.lastupdatetime";
	private static final String REX_IS_DOWNLOADING = "cn.uc.gamesdk.rex.isdownloading";
	
	private static final String PREF_FILE = "cn.uc.gamesdk.pref";
	
	private static final String CMCC_LOGIN_RESULT = "cn.uc.gamesdk.cmcc.pay.loginresult";
	private static final String CMCC_DOWNLOAD_AUTH_TIME = "cn.uc.gamesdk.cmcc.download.authentication.time";
	private static final String SI_KEY = "cn.uc.gamesdk.si";
	
	private static final String APP_CACHE_POLICY = "cn.uc.gamesdk.appcachepolicy";

    private static final String LAST_REX_PROJ_DIR_SIZE = "cn.uc.gamesdk.lastrexprojdirsize";
    private static final String USER_ACCOUNT_TYPE = "cn.uc.gamesdk.useraccounttype";

    private final static String REX_DEFAULT_PACKAGE_LAST_PACK_TIME = "cn.uc.gamesdk.rexDefaultPackageLastPackTime";
    
    private static final String REX_CONFIG_OPTION = "cn.uc.gamesdk.rexconfigoption";

	private static final String ORIENT = "cn.uc.gamesdk.orient";

	private static final String CHANNEL_ID = "cn.uc.gamesdk.channelid";

	private static final String PACK_FILE_MD5 = "cn.uc.gamesdk.setting.packfile.md5";

	/**
	 * Stays null until initPreferences succeeds, and remains null while AppUtils.getContext()
	 * returns null.
	 */
	private static SharedPreferences preferences;
	
	static {
		preferences = null;
	}
	
	/**
	 * Setters call preferences.edit() without a null check, so AppUtils.getContext() must be
	 * non-null by the time any setter runs.
	 */
	public static synchronized void setUserAccountType(int accountType) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(USER_ACCOUNT_TYPE, accountType);
		editor.commit();
	}
	
	public static synchronized void setRexLastUpdateTime(long lastUpdateTime) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(REX_LAST_UPDATE_TIME, lastUpdateTime);
		editor.commit();
	}

	
	public static synchronized void setRexDefaultPackageLastPackTime(String lastPackTime){
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(REX_DEFAULT_PACKAGE_LAST_PACK_TIME, lastPackTime);
		editor.commit();
	}
	
	public static synchronized void setRexIsDownloading(boolean isDownloading) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(REX_IS_DOWNLOADING, isDownloading);
		editor.commit();
	}
	
	public static boolean isRexDownloading() {
		if (null == preferences) {
			initPreferences();
		}
		// Getters fall back to their default both when the key is absent and when the preferences
		// could not be opened.
		return (null != preferences) ? preferences.getBoolean(REX_IS_DOWNLOADING, false) : false;
	}
	
	public static String getRexDefaultPackageLastPackTime() {
		if (null == preferences) {
			initPreferences();
		}
		// An absent key gives "", but unavailable preferences give null, so callers must handle
		// both values.
		return (null != preferences) ? preferences.getString(REX_DEFAULT_PACKAGE_LAST_PACK_TIME, "") : null;
	}
	
	
	public static void setAppCachePolicy(int policy) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(APP_CACHE_POLICY, policy);
		editor.commit();
	}
	
	/**
	 * 记录下移动MM REX资源认证时间
	 */
	public synchronized static void setCmccDownloadAuthTime(long time) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(CMCC_DOWNLOAD_AUTH_TIME, time);
		editor.commit();
	}
	
	public static synchronized void setCmccLoginResult(String loginResult) {
		if (null == preferences) {
			initPreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CMCC_LOGIN_RESULT, loginResult);
		editor.commit();
	}
	
	public static long getRexLastUpdateTime() {
		if (null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getLong(REX_LAST_UPDATE_TIME, 0) : 0;
	}

    public static void setLastRexProjDirSize(long size) {
        if (null == preferences) {
            initPreferences();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_REX_PROJ_DIR_SIZE, size);
        editor.commit();
    }
	
	public synchronized static void setSi(String si) {
		if (null == preferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SI_KEY, si);
		editor.commit();
	}
	
	/**
	 * Does not call initPreferences: it returns null until some other accessor has opened the
	 * file, so callers must check for null and commit the editor themselves.
	 */
	public static SharedPreferences.Editor edit() {
		if (null == preferences) {
			return null;
		}
		return preferences.edit();
	}

	public synchronized static void setChannelId(String id) {
		if (null == preferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHANNEL_ID , id);
		editor.commit();
	}

	
	/**
	 * 获取上次记录下移动MM REX资源认证时间
	 */
	public static long getCmccDownloadAuthTime() {
		if (null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getLong(CMCC_DOWNLOAD_AUTH_TIME, 0) : 0;
	}
	
	public synchronized static void setRexConfigOption(String rexConfigOption) {
		if (null == preferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(REX_CONFIG_OPTION,rexConfigOption);
		editor.commit();
	}

	public static String getCmccLoginResult() {
		if (null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getString(CMCC_LOGIN_RESULT, null) : null;
	}

	public static void setOrient(String orient) {
		if (null == preferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ORIENT, orient);
		editor.commit();
	}

	public static synchronized void setPackFileMd5(String cipherText){
		if (null == preferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PACK_FILE_MD5, cipherText);
		editor.commit();
	}
	
	public static boolean isSiApplied() {
		String si = getSi();
		UCLogger.logDebug(TAG, "isSiApplied", "si=" + si);
		// True for any stored value, including an empty string; only an absent key or unavailable
		// preferences give false.
		return (si != null);
	}
	
	public static String getSi() {
		if (null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getString(SI_KEY, null) : null;
	}

    public static int getUserAccountType() {
        if(null == preferences) {
            initPreferences();
        }
        return (null != preferences) ? preferences.getInt(USER_ACCOUNT_TYPE, 0) : 0;
    }
	
	public static int getAppCachePolicy() {
		if(null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getInt(APP_CACHE_POLICY, 0) : 0;
	}
	
    public static long getLastRexProjDirSize() {
        if (null == preferences) {
            initPreferences();
        }
        return (null != preferences) ? preferences.getLong(LAST_REX_PROJ_DIR_SIZE, 0) : 0;
    }

    public static boolean hasLastRexProjDirSize() {
        boolean ret = false;

        if (null == preferences) {
            initPreferences();
        }

        if (null != preferences) {
            // contains tells a stored 0 apart from no value, which getLastRexProjDirSize cannot do
            // because it returns 0 in both cases.
            ret = preferences.contains(LAST_REX_PROJ_DIR_SIZE);
        }

        return ret;
    }

	public static String getChannelId() {
		if (null == preferences) {
			initPreferences();
		}
		// An absent key gives null, while unavailable preferences give "".
		return (null != preferences) ? preferences.getString(CHANNEL_ID, null) : "";
	}
	
	public static String getRexConfigOption() {
		if (null == preferences) {
			initPreferences();
		}
		// Same split as getChannelId: null for an absent key, "" when the preferences are
		// unavailable.
		return (null != preferences) ? preferences.getString(REX_CONFIG_OPTION , null) : "";
	}

	public static boolean hasOrient() {
		boolean ret = false;
		if (null == preferences) {
			initPreferences();
		}

		if (null != preferences) {
			// Lets callers tell an explicitly stored orientation apart from the "P" default that
			// getOrient returns.
			ret = preferences.contains(ORIENT);
		}

		return ret;
	}

	public static String getOrient() {
		if (null == preferences) {
			initPreferences();
		}
		return (null != preferences) ? preferences.getString(ORIENT, "P") : "P";

	}

	public static String getPackFileMd5(){
		if (null == preferences) {
			initPreferences();
		}
		// Null when no digest has been saved, which makes PackParamIni.isPackFileChanged report a
		// change.
		return (null != preferences) ? preferences.getString(PACK_FILE_MD5, null) : null;
	}
	
	private synchronized static void initPreferences() {
		// The method is synchronized and rechecks for null, so concurrent first calls open the
		// file only once. If no context exists yet, it does nothing and the next accessor tries
		// again.
		if (null == preferences && null != AppUtils.getContext()) {
			preferences = AppUtils.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		}
	}
		
}
