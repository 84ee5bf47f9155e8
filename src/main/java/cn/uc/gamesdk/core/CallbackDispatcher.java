/*
 * A static hub that holds one listener per SDK operation plus a map of listeners registered by
 * key, and delivers results to them. Each post method wraps the call in a Runnable posted to
 * GlobalState.mainHandler, so listeners run on the main thread whatever thread posts. A listener
 * that is null when the Runnable runs is skipped. Most posts write a timed log entry, "S" for
 * status 0 and "A" otherwise. Login success (0) and cancel (-600) are not posted at once: they
 * wait in a map until flushPendingCallbacks is called.
 */
package cn.uc.gamesdk.core;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.UCLogger;

import java.util.HashMap;

/**
 * 回调分发器
 * 
 */
public class CallbackDispatcher {

	private static IGameUserLogin userLogin;
	/**
	 * Only setReady and isReady touch this flag; no post method in this class checks it.
	 */
	private static boolean ready;

	static UCCallbackListener initCallback;
	static UCCallbackListener loginCallback;

	static UCCallbackListener userCenterCallback;
	static UCCallbackListener payCallback;
	
	// 延迟调用队列
	private static HashMap pendingRunnables = new HashMap();
	
	static UCCallbackListener exitCallback;
	static UCCallbackListener friendListCallback;
	static UCCallbackListener defaultCallback;
	static UCCallbackListener vipInfoCallback;
	static UCCallbackListener vipCheckCallback;
	
	// 按key注册的回调
	private static HashMap callbacksByKey = new HashMap();

	/**
	 * Returns null when nothing is registered under key.
	 */
	public static UCCallbackListener getCallbackByKey(String key) {
		return (UCCallbackListener)callbacksByKey.get(key);
	}

	/**
	 * 调用之前存储的回调
	 */
	public static void flushPendingCallbacks() {
		// Keys are Integer status codes. postLoginResult stores only 0 and -600, so only those two
		// are looked up. If both are pending, success is posted first and reaches the listener
		// before cancel.
		Runnable loginSucRunnable = (Runnable) pendingRunnables
				.get(Integer.valueOf(0));
		if (loginSucRunnable != null) {
			GlobalState.mainHandler.post(loginSucRunnable);
		}
		Runnable loginCancelRunnable = (Runnable) pendingRunnables
				.get(Integer.valueOf(-600));
		if (loginCancelRunnable != null) {
			GlobalState.mainHandler.post(loginCancelRunnable);
		}
		// Clearing after posting delivers each parked result at most once. A later postLoginResult
		// parks a new one.
		pendingRunnables.clear();
	}
	
	/**
	 * 调用支付结果回调
	 * 
	 * @param statusCode
	 * @param orderInfo
	 */
	public static void postPayResult(final int statusCode, final OrderInfo orderInfo) {
		// payCallback is read when the Runnable runs, not when it is posted, so a listener set in
		// between still receives this result.
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (payCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("pay", "S", "");
					}else{
						UCLogger.logTimed("pay", "A", "");
					}
					payCallback.callback(statusCode, orderInfo);
				}
			}
		});
	}

	/**
	 * 调用游戏平台好友列表回调
	 * 
	 * @param statusCode
	 * @param ucFriendList
	 */
	public static void postFriendListResult(final int statusCode, final UCFriendList ucFriendList) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (friendListCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("getUCZoneFriendList", "S", "");
					}else{
						UCLogger.logTimed("getUCZoneFriendList", "A", "");
					}
					friendListCallback.callback(statusCode, ucFriendList);
				}
			}
		});
	}

	/**
	 * 调用VIP详细信息查询结果回调
	 * 
	 * @param statusCode
	 * @param vipInfo
	 */
	public static void postVipInfoResult(final int statusCode, final VipInfo vipInfo) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (vipInfoCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("getUCVipInfo", "S", "");
					}else{
						UCLogger.logTimed("getUCVipInfo", "A", "");
					}
					vipInfoCallback.callback(statusCode, vipInfo);
				}
			}
		});
	}

	/**
	 * 调用VIP用户查询结果回调
	 * 
	 * @param statusCode
	 * @param isVip
	 */
	public static void postVipCheckResult(final int statusCode, final Boolean isVip) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (vipCheckCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("isUCVip", "S", "");
					}else{
						UCLogger.logTimed("isUCVip", "A", "");
					}
					vipCheckCallback.callback(statusCode, isVip);
				}
			}
		});
	}

	/**
	 * 调用初始化结果回调
	 */
	public static void postInitResult(final int statusCode, final String errorMsg) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (initCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("init", "S", "");
					}else{
						UCLogger.logTimed("init", "A", "");
					}
					initCallback.callback(statusCode, errorMsg);
				}
			}
		});
	}
	/**
	 * 调用按key注册的回调函数
	 * @param key
	 * @param statusCode
	 * @param data
	 */
	public static void postCallbackByKey(final String key, final int statusCode, final String data) {
		final UCCallbackListener callback = getCallbackByKey(key);
		// Unlike the other post methods, the listener is looked up at post time, and the log
		// always records "S" whatever statusCode is.
		if (callback != null) {
			GlobalState.mainHandler.post(new Runnable() {
				public void run() {
					UCLogger.logTimed(key, "S", "");
					callback.callback(statusCode, data);
				}
			});
		}
	}
	/**
	 * 注册回调接口
	 * @param key
	 * @param listener
	 */
	public synchronized static void registerCallback(String key, UCCallbackListener listener) {
		// Synchronized on the class. Registering a second listener under the same key replaces the
		// first.
		callbacksByKey.put(key, listener);
	}
	/**
	 * 设置初始化回调接口
	 * 
	 * @param listener
	 */
	public static void setInitCallback(UCCallbackListener listener) {
		initCallback = listener;
	}

	/**
	 * 设置用户登录的实现
	 * 
	 * @param runnable
	 */
	public static void setUserLogin(IGameUserLogin runnable) {
		userLogin = runnable;
	}

	public static void setReady(boolean ready) {
		CallbackDispatcher.ready = ready;
	}

	public static IGameUserLogin getUserLogin() {
		return userLogin;
	}
	/**
	 * 调用登录结果回调函数，成功和取消的结果延迟到flushPendingCallbacks时调用
	 * 
	 * @param statusCode
	 * @param data
	 */
	public static void postLoginResult(final int statusCode, final String data) {
		// Only these two codes are deferred. A second post of the same code before a flush
		// overwrites the first, so two successes keep only the later data.
		if (statusCode == 0
				|| statusCode == -600) {
			pendingRunnables.put(Integer.valueOf(statusCode), new Runnable() {
				public void run() {
					if (loginCallback != null) {
						if(statusCode == 0){
							UCLogger.logTimed("login", "S", "");
						}else if(statusCode == -600){
							UCLogger.logTimed("login", "C", "");
						}
						loginCallback.callback(statusCode, data);
					}
				}
			});
		} else {
			// Every other code, such as an error, is posted at once and logged as "A".
			GlobalState.mainHandler.post(new Runnable() {
				public void run() {
					if (loginCallback != null) {
						UCLogger.logTimed("login", "A", "");
						loginCallback.callback(statusCode, data);
					}
				}
			});
		}
	}

	/**
	 * 设置登录回调
	 * 
	 * @param listener
	 */
	public static void setLoginCallback(UCCallbackListener listener) {
		loginCallback = listener;
	}

	/**
	 * 调用用户中心结果的回调函数
	 * 
	 * @param statusCode
	 * @param data
	 */
	public static void postUserCenterResult(final int statusCode, final String data) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (userCenterCallback != null) {
					if(statusCode == 0){
						UCLogger.logTimed("userCenter", "S", "");
					}else{
						UCLogger.logTimed("userCenter", "A", "");
					}
					userCenterCallback.callback(statusCode, data);
				}
			}
		});
	}

	/**
	 * 设置支付回调
	 * 
	 * @param listener
	 */
	public static void setPayCallback(UCCallbackListener listener) {
		payCallback = listener;
	}

	public static boolean isReady() {
		return CallbackDispatcher.ready;
	}

	/**
	 * 调用退出结果的回调函数
	 * 
	 * @param statusCode
	 * @param data
	 */
	public static void postExitResult(final int statusCode, final String data) {
		// Exit results, like default results, are delivered without a timed log entry.
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (exitCallback != null) {
					exitCallback.callback(statusCode, data);
				}
			}
		});
	}

	/**
	 * 设置退出回调
	 * 
	 * @param listener
	 */
	public static void setExitCallback(UCCallbackListener listener) {
		exitCallback = listener;
	}

	/**
	 * 设置用户中心调用结果回调
	 * 
	 * @param listener
	 */
	public static void setUserCenterCallback(UCCallbackListener listener) {
		userCenterCallback = listener;
	}

	/**
	 * 设置游戏平台好友列表回调
	 * 
	 * @param listener
	 */
	public static void setFriendListCallback(
			UCCallbackListener listener) {
		friendListCallback = listener;
	}

	/**
	 * 设置VIP详细信息查询结果回调
	 * 
	 * @param listener
	 */
	public static void setVipInfoCallback(
			UCCallbackListener listener) {
		vipInfoCallback = listener;
	}

	/**
	 * 设置VIP用户查询结果回调
	 * 
	 * @param listener
	 */
	public static void setVipCheckCallback(
			UCCallbackListener listener) {
		vipCheckCallback = listener;
	}

	/**
	 * 调用默认回调函数
	 * 
	 * @param statusCode
	 * @param data
	 */
	public static void postDefaultResult(final int statusCode, final String data) {
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				if (defaultCallback != null) {
					defaultCallback.callback(statusCode, data);
				}
			}
		});
	}

	/**
	 * 设置默认回调函数，只在尚未设置时生效
	 * 
	 * @param listener
	 */
	public static void setDefaultCallback(UCCallbackListener listener) {
		// The first non-null listener wins and later calls are ignored. Passing null while none is
		// set leaves it unset.
		if (defaultCallback == null)
			defaultCallback = listener;
	}

}
