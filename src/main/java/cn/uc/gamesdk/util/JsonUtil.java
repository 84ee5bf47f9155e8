package cn.uc.gamesdk.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json readers that answer the default for a null object, a missing key or a wrong type.
 */
public class JsonUtil {

	public static String getString(JSONObject obj, String key, String defaultValue) {
		return obj == null ? defaultValue : obj.optString(key, defaultValue);
	}

	public static int getInt(JSONObject obj, String key, int defaultValue) {
		return obj == null ? defaultValue : obj.optInt(key, defaultValue);
	}

	public static JSONObject optJSONObject(JSONObject obj, String key, JSONObject defaultValue) {
		JSONObject value = obj == null ? null : obj.optJSONObject(key);
		return value == null ? defaultValue : value;
	}

	public static JSONArray optJSONArray(JSONObject obj, String key, JSONArray defaultValue) {
		JSONArray value = obj == null ? null : obj.optJSONArray(key);
		return value == null ? defaultValue : value;
	}

	public static String toJsonString(Map map) {
		return new JSONObject(map).toString();
	}
}
