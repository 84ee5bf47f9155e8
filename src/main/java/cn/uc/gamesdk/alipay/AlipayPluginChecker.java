package cn.uc.gamesdk.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Alipay security-pay plugin app is installed.
 */
public class AlipayPluginChecker {
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private final Context context;

	public AlipayPluginChecker(Context context) {
		this.context = context;
	}

	public boolean isPluginInstalled() {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
