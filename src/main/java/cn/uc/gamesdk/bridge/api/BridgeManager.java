package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import cn.uc.gamesdk.core.ThreadUtils;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry of the native services by the names the pages call, and the entry that runs a page's
 * call: sync actions answer at once, the others run on their own thread and answer through the
 * host's sendJavascript.
 */
public class BridgeManager {
	private static final String TAG = "BridgeManager";

	private final WebView webView;
	private final BridgeHost ctx;
	private final HashMap<String, BridgeService> services = new HashMap<String, BridgeService>();
	private volatile boolean destroyed = false;

	public BridgeManager(WebView webView, BridgeHost ctx) {
		this.webView = webView;
		this.ctx = ctx;
	}

	public void init() {
		synchronized (services) {
			services.clear();
			addService("CommonService", new CommonService());
			addService("LoginService", new LoginService());
			addService("PayService", new PayService());
			addService("PhoneService", new PhoneService());
			addService("SdkServerService", new SdkServerService());
		}
		destroyed = false;
	}

	private void addService(String name, BridgeService service) {
		service.ctx = ctx;
		service.webView = webView;
		services.put(name, service);
	}

	/**
	 * Runs service.action with the JSON object text args. Returns the result JSON for a sync
	 * action; for an async one returns a NO_RESULT that keeps the callback, and the result follows
	 * as a callback statement unless the service answers later itself (NO_RESULT + keepCallback).
	 */
	public String exec(final String service, final String action, final String callbackId,
			final String args, boolean async) {
		final BridgeService target;
		synchronized (services) {
			target = services.get(service);
		}
		if (target == null) {
			UCLogger.logWarn(TAG, "exec", "service not found: " + service);
			return new ServiceResult(ServiceResult.ResultStatus.CLASS_NOT_FOUND_EXCEPTION, "Service=" + service
					+ " not found").toJsonString();
		}
		if (async && !target.isSynch(action)) {
			ThreadUtils.startThread(new Runnable() {
				public void run() {
					ServiceResult result = runService(target, service, action, callbackId, args);
					if (destroyed || (result.getStatus() == ServiceResult.ResultStatus.NO_RESULT && result.getKeepCallback())) {
						return;
					}
					ctx.sendJavascript(result.toCallbackString(callbackId));
				}
			});
			ServiceResult pending = new ServiceResult(ServiceResult.ResultStatus.NO_RESULT);
			pending.setKeepCallback(true);
			return pending.toJsonString();
		}
		return runService(target, service, action, callbackId, args).toJsonString();
	}

	private ServiceResult runService(BridgeService target, String service, String action, String callbackId, String args) {
		try {
			JSONObject params = (args == null || args.length() == 0) ? new JSONObject() : new JSONObject(args);
			ServiceResult result = target.execute(action, params, callbackId);
			if (result == null) {
				return new ServiceResult(ServiceResult.ResultStatus.INVALID_ACTION, "Service=" + service + ",Action="
						+ action + " not found");
			}
			return result;
		} catch (JSONException e) {
			return new ServiceResult(ServiceResult.ResultStatus.JSON_EXCEPTION, String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			UCLogger.logErrorWithException(TAG, "exec", "SDK INNER API call error", service + "." + action, e);
			return new ServiceResult(ServiceResult.ResultStatus.ERROR, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Tells the page that its screen is back in front.
	 */
	public void onResume(boolean multitasking) {
		if (!destroyed && webView != null) {
			webView.loadUrl("javascript:try{bridge.fireDocumentEvent('resume', { multitasking : " + multitasking
					+ " });}catch(e){console.log(e);};");
		}
	}

	/**
	 * Drops the services; results of calls still running are no longer sent.
	 */
	public void onDestroy() {
		destroyed = true;
		synchronized (services) {
			services.clear();
		}
	}
}
