package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.storage.SdkPreference;

import org.json.JSONObject;

/**
 * The SDK page view: script and DOM storage on, local page files readable, cache as the server's
 * appCache policy says (1 = off, 2 = cache first, else default).
 */
public class BridgeWebView extends WebView {

	public BridgeWebView(Context context, WebChromeClient chromeClient, WebViewClient viewClient) {
		super(context);
		setWebChromeClient(chromeClient);
		setWebViewClient(viewClient);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setFocusable(true);
		setFocusableInTouchMode(true);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		switch (SdkPreference.getAppCachePolicy()) {
		case 1:
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			break;
		case 2:
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			break;
		default:
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}

	/**
	 * Applies the "webview" part of a page's UI config: backgroundColor ("#rrggbb") and ua.
	 */
	public void setConfig(JSONObject config) {
		if (config == null) {
			return;
		}
		if (config.has("backgroundColor")) {
			setBackgroundColor(Color.parseColor(config.optString("backgroundColor")));
		}
		if (config.has("ua")) {
			getSettings().setUserAgentString(config.optString("ua"));
		}
	}
}
