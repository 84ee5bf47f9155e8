package cn.uc.gamesdk.bridge.api;

import android.content.Context;

/**
 * The screen that hosts the bridge; services reach the activity only through this.
 */
public interface BridgeHost {

	Context getContext();

	Context getApplicationContext();

	/**
	 * Host of the page now shown, "localhost" for local pages.
	 */
	String getCurrentDomain();

	void finish();

	void runOnUiThread(Runnable action);

	/**
	 * Queues a statement for the page to run.
	 */
	void sendJavascript(String statement);
}
