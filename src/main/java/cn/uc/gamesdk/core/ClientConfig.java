/*
 * Holds one optional JSONObject of client settings and reads typed values from it. The caller's
 * default is returned when no config has been set, when the key is absent, or when optInt cannot
 * turn the value into an int.
 */
package cn.uc.gamesdk.core;

import org.json.JSONObject;

public class ClientConfig {

	public static final String SAMPLE_KEY = "keySample";

	private static JSONObject config = null;
	
	public static int getInt(String key, int defaultValue){
		if(config != null){
			return config.optInt(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static String getString(String key, String defaultValue){
		if(config != null){
			return config.optString(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static JSONObject getConfig() {
		return config;
	}
	
	public static void setConfig(JSONObject config) {
		if(config == null){
			throw new NullPointerException("sdk client config can't be NULL");
		}
		ClientConfig.config = config;
	}
}
