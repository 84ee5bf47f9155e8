package cn.uc.gamesdk.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import app.pay.aidl.AlixPayStub;
import app.pay.aidl.IAlixPay;
import app.pay.aidl.PayCallbackStub;

import cn.uc.gamesdk.core.ThreadUtils;
import cn.uc.gamesdk.log.UCLogger;

/**
 * Runs one payment through the Alipay plugin's IAlixPay service: binds it, registers a callback
 * that lets the plugin open its own screens, calls pay(payInfo) and sends the plugin's result
 * string to the handler as message what (obj = result, null on failure).
 */
public class AlipaySecurityHandler {
	private static final String TAG = "AlipaySecurityHandler";
	private static boolean paying = false;

	private Activity activity;
	private Handler handler;
	private int what;
	private String payInfo;

	private final PayCallbackStub callback = new PayCallbackStub() {
		public void startActivity(String packageName, String className, int callingPid, Bundle bundle) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt("CallingPid", callingPid);
			intent.putExtras(bundle);
			intent.setClassName(packageName, className);
			activity.startActivity(intent);
		}

		public boolean isHideLoadingScreen() {
			return false;
		}

		public void payEnd(boolean success, String info) {
			UCLogger.logDebug(TAG, "payEnd", "success=" + success);
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, final IBinder service) {
			ThreadUtils.startThread(new Runnable() {
				public void run() {
					String result = null;
					IAlixPay alixPay = AlixPayStub.asInterface(service);
					try {
						alixPay.registerCallback(callback);
						result = alixPay.pay(payInfo);
						alixPay.unregisterCallback(callback);
					} catch (Exception e) {
						UCLogger.logWarnWithException(TAG, "pay", "支付宝插件调用异常", e);
					}
					finishPay(result);
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Starts the payment; false when another one is still running or the plugin service cannot be
	 * bound (then the handler gets -1, as for a missing plugin).
	 */
	public boolean startSecurityPlugin(String payInfo, Handler handler, int what, Activity activity) {
		synchronized (AlipaySecurityHandler.class) {
			if (paying) {
				return false;
			}
			paying = true;
		}
		this.payInfo = payInfo;
		this.handler = handler;
		this.what = what;
		this.activity = activity;
		Intent intent = new Intent("com.alipay.android.app.IAlixPay");
		intent.setPackage(AlipayPluginChecker.PLUGIN_PACKAGE);
		boolean bound = activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			synchronized (AlipaySecurityHandler.class) {
				paying = false;
			}
			// the plugin's service is not there: the same answer as a missing plugin
			handler.sendEmptyMessage(-1);
		}
		return bound;
	}

	private void finishPay(String result) {
		try {
			activity.getApplicationContext().unbindService(connection);
		} catch (Exception e) {
			UCLogger.logWarnWithException(TAG, "finishPay", "unbind", e);
		}
		synchronized (AlipaySecurityHandler.class) {
			paying = false;
		}
		handler.sendMessage(handler.obtainMessage(what, result));
	}
}
