package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A native service the pages call by name through BridgeManager. The manager sets ctx and webView
 * before the first call.
 */
public abstract class BridgeService {
	protected BridgeHost ctx;
	protected WebView webView;

	/**
	 * Runs one action. A null result means the action is unknown.
	 */
	public abstract ServiceResult execute(String action, JSONObject params, String callbackId);

	/**
	 * True when the action runs on the calling (UI) thread and its result is the prompt's return
	 * value; otherwise it runs on its own thread and answers through the callback.
	 */
	public boolean isSynch(String action) {
		return false;
	}
}
