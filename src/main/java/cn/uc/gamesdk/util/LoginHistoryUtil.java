package cn.uc.gamesdk.util;

import android.content.Context;

import cn.uc.gamesdk.database.legacy.GameUserMigration;
import cn.uc.gamesdk.database.legacy.GameUserSyncer;
import cn.uc.gamesdk.database.legacy.UcidGameidSync;
import cn.uc.gamesdk.database.legacy.UcidMigration;
import cn.uc.gamesdk.database.legacy.UcidSyncer;
import cn.uc.gamesdk.log.UCLogger;

public class LoginHistoryUtil {

	private static final String TAG = "LoginHistoryUtil";

	/**
	 * Moves the login histories of the old databases into the current ones (deleting the old
	 * files once read), then brings the SD card and internal copies in step. A failing step is
	 * logged and the next one still runs.
	 */
	public static void migrate(Context context) {
		try {
			new UcidMigration(context).clearOld(true);
		} catch (Exception e) {
			UCLogger.logErrorWithException(TAG, "migrate", "DB operation problem", "迁移UCID登录历史出错", e);
		}
		try {
			new GameUserMigration(context).clearOld(true);
		} catch (Exception e) {
			UCLogger.logErrorWithException(TAG, "migrate", "DB operation problem", "迁移游戏账号登录历史出错", e);
		}
		try {
			new UcidSyncer(context).sync();
		} catch (Exception e) {
			UCLogger.logErrorWithException(TAG, "migrate", "DB operation problem", "同步1.x登录历史出错", e);
		}
		try {
			new GameUserSyncer(context).sync();
		} catch (Exception e) {
			UCLogger.logErrorWithException(TAG, "migrate", "DB operation problem", "同步UCID登录历史出错", e);
		}
		try {
			new UcidGameidSync().sync();
		} catch (Exception e) {
			UCLogger.logErrorWithException(TAG, "migrate", "DB operation problem", "同步UCID游戏登录历史出错", e);
		}
	}
}
