package cn.uc.gamesdk.util;

import java.util.Map;
import java.util.TreeMap;

public class SignParams {

	/**
	 * The string a request is signed over: "key=value" pairs sorted by key and joined with "&",
	 * a null value written as "".
	 */
	public static String toSignString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}
}
