/*
 * Shared SDK constants: version and platform labels, the "L" and "P" orientation codes
 * (isLandscape compares "L" with the stored value), preference and action keys, a blank page URL,
 * and a device description. SYSTEM_DESCRIPTION and DEVICE_MODEL are read from android.os.Build
 * once, when the class loads.
 */
package cn.uc.gamesdk.core;

import android.os.Build;

public final class SdkConstants {

	public static final String SDK_VERSION = "2.2.1.1";

	public static final String PLATFORM = "android";

	public static final int STATE_IDLE = 0;

	public static final int STATE_RUNNING = 1;

	public static final int STATE_DONE = 2;
	
	public static final String ORIENTATION_LANDSCAPE_CODE = "L";
	
	public static final String ORIENTATION_PORTRAIT_CODE = "P";
	
	public static final String ORIENT_KEY = "orient";
	
	public static final String BLANK_PAGE_URL = "about:blank";
	
	public static final String NOTIFY_ZONE_KEY = "notifyZone";
	
	public static final String UPDATE_ACTION = "uc.bubble.update.action";

	/**
	 * Joins the API level string, manufacturer and release, in the form "API Level-<sdk> -
	 * <manufacturer>-<release>".
	 */
	public static final String SYSTEM_DESCRIPTION = "API Level-" + Build.VERSION.SDK+ " - "
			+ Build.MANUFACTURER + "-" + Build.VERSION.RELEASE;
	
	public static final String DEVICE_MODEL = Build.MODEL;

}
