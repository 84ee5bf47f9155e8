package cn.uc.gamesdk.bridge;

import android.webkit.ConsoleMessage;

import cn.uc.gamesdk.log.UCLogger;

/**
 * Chrome client for newer systems: also writes the page's console messages to the SDK log.
 */
public class BridgeChromeClient7 extends BridgeChromeClient {

	public BridgeChromeClient7(WebBridge ctx) {
		super(ctx);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		UCLogger.logDebug("WebConsole", consoleMessage.sourceId() + ":" + consoleMessage.lineNumber(),
				consoleMessage.message());
		return true;
	}
}
