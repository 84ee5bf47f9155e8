package cn.uc.gamesdk.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network state; every method answers "no network" when the state cannot be read.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = activeNetwork(context);
		return ni != null && ni.isConnected();
	}

	/**
	 * "wifi", or the mobile network's subtype (e.g. "LTE"); null without a network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo ni = activeNetwork(context);
		if (ni == null) {
			return null;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : ni.getSubtypeName();
	}

	/**
	 * Type, subtype and APN of the active network for logs, e.g. "MOBILE:LTE:cmnet".
	 */
	public static String getNetworkInfo(Context context) {
		NetworkInfo ni = activeNetwork(context);
		if (ni == null) {
			return null;
		}
		return ni.getTypeName() + ":" + ni.getSubtypeName() + ":" + (ni.getExtraInfo() == null ? "" : ni.getExtraInfo());
	}

	/**
	 * "wifi", the lower-case APN of a mobile network, or "" without a network.
	 */
	public static String getApnType(Context context) {
		NetworkInfo ni = activeNetwork(context);
		if (ni == null) {
			return "";
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return ni.getExtraInfo() == null ? "" : ni.getExtraInfo().toLowerCase();
	}
}
