package cn.uc.gamesdk.util;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

	// ANDROID_ID shared by many devices of one early Android release, so it identifies nothing
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Formats the current time. "fff" stands for milliseconds, as SimpleDateFormat's "SSS".
	 */
	public static String formatCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern.replace("fff", "SSS"), Locale.US).format(new Date());
	}

	public static String formatAmount(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * An ANDROID_ID is unusable when missing or shared by many devices.
	 */
	public static boolean isInvalidId(String androidId) {
		return isBlank(androidId) || SHARED_ANDROID_ID.equalsIgnoreCase(androidId);
	}

	public static String getHost(String url) throws Exception {
		return new URL(url).getHost();
	}

	/**
	 * An action is put inside a quoted JavaScript string, so only word characters, dots and dashes
	 * are allowed.
	 */
	public static boolean isValidAction(String action) {
		return isNotEmpty(action) && action.matches("[\\w.\\-]+");
	}

	public static String join(Collection items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = items.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}
}
