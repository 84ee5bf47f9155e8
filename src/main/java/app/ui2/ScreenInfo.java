/*
 * Holds process-wide screen state in static fields: flags matching the build's brand and device
 * against four models, a density factor derived from them, and the menu, display metrics and page
 * listener. The constructor must run after windowManager is assigned, because it reads the default
 * display's metrics through it, and it stores itself as the instance. Replacing the menu asks any
 * registered listener to add its items again.
 */
package app.ui2;

import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.WindowManager;

import app.core.Controller;
import app.ui3.PageHost;
import app.ui3.Page;

// Brand: generic Device: generic
// Brand: google Device: passion
// Brand: htc_asia_wwe Device: vision
// Brand: samsung Device: GT-I9000
public final class ScreenInfo {
	public static final boolean isGeneric = "generic".equals( android.os.Build.BRAND) && "generic".equals(
			android.os.Build.DEVICE);
	public static final boolean isGoogle =
			"google".equals(android.os.Build.BRAND) && "passion".equals( android.os.Build.DEVICE);
	public static final boolean isHtc =
			"htc_asia_wwe".equals(android.os.Build.BRAND) && "vision".equals(android.os.Build.DEVICE);
	public static final boolean isSamsung =
			"samsung".equals(android.os.Build.BRAND) && "GT-I9000".equals(android.os.Build.DEVICE);
	/**
	 * The four model flags compare distinct brand strings, so at most one holds, and this flag
	 * makes exactly one true.
	 */
	public static final boolean isOther = !isGeneric && !isGoogle && !isHtc && !isSamsung;
	private static ScreenInfo instance;
	public static WindowManager windowManager;
	static {
		// Exactly one flag adds to the base of 1, so density is 2.5 on the Samsung model and 2
		// otherwise.
		float sum = 1;
		sum += isGeneric ? 1 : 0;
		sum += isGoogle ? 1 : 0;
		sum += isHtc ? 1 : 0;
		sum += isSamsung ? 1.5f : 0;
		sum += isOther ? 1 : 0;
		density = sum;
	}

	/**
	 * Density factor derived from the known device models.
	 */

	public static final float density;
	private static Controller controller;
	private static Menu menu;
	private static DisplayMetrics metrics;
	private static Page listener;

	public ScreenInfo(final Controller controller, final Menu menu) {

		super();
		instance = this;

		ScreenInfo.controller = controller;
		ScreenInfo.menu = menu;
		ScreenInfo.metrics = new DisplayMetrics();
		// A null windowManager here throws NullPointerException.
		ScreenInfo.windowManager.getDefaultDisplay().getMetrics(ScreenInfo.metrics);
		width = ScreenInfo.metrics.widthPixels;
		height = ScreenInfo.metrics.heightPixels;
	}

	private Integer width;
	private Integer height;

	public static Menu getMenu() {

		return ScreenInfo.menu;
	}

	public static void setMenu(final Menu menu) {

		ScreenInfo.menu = menu;
		if (ScreenInfo.listener != null) {
			// The listener receives a null host.
			ScreenInfo.listener.addAllMenuItems((PageHost) null);
		}
	}

	public static void setListener(final Page listener) {

		ScreenInfo.listener = listener;
	}

	public static DisplayMetrics getMetrics() {

		return ScreenInfo.metrics;
	}
}
