package cn.uc.gamesdk.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONArray;

/**
 * The page's way into native code. A page calls a service with
 * prompt(JSON.stringify(params), "bridge_exec:" + JSON.stringify([service, action, callbackId, async]))
 * and gets the sync result (or a NO_RESULT for async calls) as the prompt's value; it collects the
 * queued callback statements with prompt("", "bridge_poll:") and runs them. Only file:// pages and
 * pages of a trust domain may call.
 */
public class BridgeChromeClient extends WebChromeClient {
	private static final String TAG = "BridgeChromeClient";
	public static final String EXEC_PREFIX = "bridge_exec:";
	public static final String POLL_PREFIX = "bridge_poll:";

	protected final WebBridge ctx;

	public BridgeChromeClient(WebBridge ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (defaultValue == null || !(defaultValue.startsWith(EXEC_PREFIX) || defaultValue.startsWith(POLL_PREFIX))) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		if (url == null || !(url.startsWith("file://") || ctx.isUrlWhiteListed(url))) {
			UCLogger.logWarn(TAG, "onJsPrompt", "bridge call refused from " + url);
			result.cancel();
			return true;
		}
		String answer = null;
		if (defaultValue.startsWith(POLL_PREFIX)) {
			if (ctx.callbackServer != null) {
				answer = ctx.callbackServer.getJavascript();
			}
		} else if (ctx.bridgeHandler != null) {
			try {
				JSONArray call = new JSONArray(defaultValue.substring(EXEC_PREFIX.length()));
				answer = ctx.bridgeHandler.exec(call.getString(0), call.getString(1), call.optString(2),
						message, call.optBoolean(3, true));
			} catch (Exception e) {
				UCLogger.logWarnWithException(TAG, "onJsPrompt", "bridge call error: " + defaultValue, e);
			}
		}
		result.confirm(answer == null ? "" : answer);
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Message.obtain(ctx.mHandler, WebBridge.PROGRESS_UPDATE, Integer.valueOf(newProgress)).sendToTarget();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		return showDialog(message, result, false);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		return showDialog(message, result, true);
	}

	private boolean showDialog(String message, final JsResult result, boolean withCancel) {
		if (ctx.isFinishing()) {
			result.cancel();
			return true;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				result.confirm();
			}
		});
		if (withCancel) {
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					result.cancel();
				}
			});
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				result.cancel();
			}
		});
		dialog.show();
		return true;
	}
}
