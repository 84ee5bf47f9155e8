package cn.uc.gamesdk.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UrlMatcher {

	/**
	 * True when the regular expression matches the whole url; an invalid pattern matches nothing.
	 */
	public static boolean matches(String url, String pattern) {
		try {
			return Pattern.compile(pattern).matcher(url).matches();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
}
