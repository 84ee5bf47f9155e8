package cn.uc.gamesdk.bridge;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;

/**
 * View client for newer systems: a page may also fetch http(s) resources only from trust domains.
 */
public class BridgeWebViewClient11 extends BridgeWebViewClient {

	public BridgeWebViewClient11(WebBridge ctx) {
		super(ctx);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if ((url.startsWith("http://") || url.startsWith("https://")) && !ctx.isUrlWhiteListed(url)) {
			return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
		}
		return null;
	}
}
