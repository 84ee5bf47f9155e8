package cn.uc.gamesdk.json;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a result string of "key=value" or "key={value}" parts joined by a separator.
 */
public class JsonParser {

	public static JSONObject parse(String raw, String separator) throws JSONException {
		JSONObject result = new JSONObject();
		for (String part : raw.split(Pattern.quote(separator))) {
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = part.substring(eq + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			result.put(part.substring(0, eq).trim(), value);
		}
		return result;
	}
}
