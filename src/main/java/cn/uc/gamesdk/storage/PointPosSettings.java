/*
 * Stores and reads int settings in the private "uc.point.pos.settings" SharedPreferences file,
 * taking the context on each call.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PointPosSettings {


	public static final String PREFS_NAME = "uc.point.pos.settings";

	public static int getSetting(Context context, String key, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static boolean putSetting(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		// commit writes synchronously, and its boolean success result goes back to the caller.
		return editor.commit();
	}
}
