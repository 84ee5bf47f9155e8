package cn.uc.gamesdk.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes page events to the screen. Links to file:// or trust-domain pages open in the view; any
 * other link (http, tel:, sms:, ...) goes to the system.
 */
public class BridgeWebViewClient extends WebViewClient {
	protected final WebBridge ctx;

	public BridgeWebViewClient(WebBridge ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file://") || ctx.isUrlWhiteListed(url)) {
			return false;
		}
		ctx.showWebPage(url, true, false, null);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		ctx.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.loadUrl("javascript:try{bridge.require('bridge/channel').onNativeReady.fire();}catch(e){_nativeReady = true;};");
		ctx.onPageFinished(url);
		ctx.onUpdateWebviewHistory();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ctx.onReceivedError(errorCode, description, failingUrl);
	}
}
