/*
 * Keeps per-group notification counts for the SDK menu. refresh starts at most one background
 * thread, which asks each service in the lazily parsed service config for its count. The thread
 * stores the results in GlobalState.notificationCounts under the group key and broadcasts the
 * total for "menu". The first refresh that finds a positive interval also schedules a repeating
 * timer that refreshes "menu". All count reads and writes synchronize on the same lock array.
 */
package cn.uc.gamesdk.control;

import android.content.Intent;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.c.config.ServiceConfigParser;
import cn.uc.gamesdk.ui.params.ServiceConfigParams;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.QueryNotificationsData;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 通知消息
 */
public class MenuCtrl {
	
	private static final String KEY_COUNT = "count";
	
	static ServiceConfigParams menuConfig = null;

	/**
	 * Guards every access to GlobalState.notificationCounts in this class; refresh itself uses the
	 * class monitor instead.
	 */
	private static byte[] lock = new byte[1];

	private static Timer timer = null;
	
	private static Thread updateThread = null;
	
	/**
	 * 更新状态标识位, 初始为false，正在更新时为true
	 */
	static volatile boolean updating = false;
	

	/**
	 * 向服务器拉取计数数据
	 */
	public static synchronized void refresh(final String flags,boolean forceUpdate){
		// forceUpdate drops the group's stored counts immediately, even when an update is already
		// running and this call starts none.
		if(forceUpdate){
			clearCounts(flags);
		}
		// Calls made while a fetch thread runs are dropped. updating is cleared in the thread's
		// finally block, so an exception cannot block later refreshes.
		if(!updating){
			updating = true;
			updateThread = new Thread(new Runnable() {
				final String type;
				{
					type = flags;
				}
				
				public final void run() {
					try {
						ensureConfig();
						if(menuConfig != null){
							// Services are queried one after another on this thread, and empty
							// names are skipped.
							final List<String> serviceSet = (List<String>) menuConfig.getServices();
							for (final String counter : serviceSet) {
								if (counter != null && counter.length() > 0) {
									fetchCount(type, counter);
								}
							}
							
							//发送消息广播
							if (GlobalState.appContext != null) {
								UCLogger.logDebug("MenuCtrl", "callUpdateMenuRemote", "send broadcast");
								Intent intent = new Intent("uc.bubble.update.action");
								// The broadcast always carries the "menu" group total, whichever
								// group was refreshed.
								intent.putExtra("number", getTotalCount("menu"));
								GlobalState.appContext.sendBroadcast(intent);
							}
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						updating = false;
					}
				}
			});
			updateThread.start();
			
			//定时器,第一次设置
			if(null == timer && getIntervalMinutes() > 0){
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						refresh("menu",false);
					}
				},
				new Date(System.currentTimeMillis()+60*1000),
				getIntervalMinutes() * 1000);
			}
		}
	}
	
	public static int getCount(String flags,String counter){
		return getStoredCount(flags,counter);
	}
	
	public static int getTotalCount(String flags){
		int result = 0;
		synchronized (lock) {
			// Sums every counter stored under the group; an unknown group gives 0.
			if(GlobalState.notificationCounts.containsKey(flags)){
				HashMap stored = (HashMap) GlobalState.notificationCounts.get(flags);
				Set set = stored.entrySet();
				Iterator iterator = set.iterator();
				while(iterator.hasNext()){
					Map.Entry<String, Integer> e = (Map.Entry<String, Integer>) iterator.next();
					result += e.getValue();
				}
			}
		}
		return result;
	}
	
	
	public static void fetchCount(String flags,String service) {
		int count = 0;
		QueryNotificationsData requestData = new QueryNotificationsData();
		
		// Without a session id nothing is requested, and the stored count keeps its previous
		// value; the same holds when the response fails.
		if(GlobalState.sid != null && GlobalState.sid.length() > 0){
			requestData.setSid(GlobalState.sid);
		}else{
			return;
		}
		SdkResponse response = SdkHttpWorker.postSyncRaw(null, service, requestData.toJsonObject().toString());

		if (response.isSuccess()) {
			JSONObject data = (JSONObject) response.getData();
			// A response without count stores 0.
			count = data.optInt(KEY_COUNT, 0);
			storeCount(flags,service,count);
		} 
	}
	
	static void ensureConfig(){
		// The parsed config is reused. If the parser yields null, parsing is tried again on the
		// next call.
		if(menuConfig == null){
			ServiceConfigParser serivceConfigParser = new ServiceConfigParser();
			menuConfig = serivceConfigParser.getConfig();
		}
	}

	/**
	 * 内部使用,获取定时器执行间隔.根据menuConfig的updateFreq字段判断
	 * @return noConfig - 0
	 * otherwise The Minutes * 60 (s)
	 */
	private static int getIntervalMinutes() {
		ensureConfig();
		if(menuConfig != null){
			return 60*menuConfig.getUpdateFreq();
		}
		
		return 0;
	}
	
	private static void clearCounts(String type) {
		synchronized (lock) {
			if(GlobalState.notificationCounts.containsKey(type)){
				GlobalState.notificationCounts.remove(type);
			}
		}
		
	}
	
	private static void storeCount(String type,String counter,int count) {
		synchronized (lock) {
			// The group's inner map is created on the first store for that group.
			if(!GlobalState.notificationCounts.containsKey(type)){
				GlobalState.notificationCounts.put(type, new HashMap());
			}
			((HashMap) GlobalState.notificationCounts.get(type)).put(counter, count);
		}
		
	}
	private static int getStoredCount(String type,String counter){
		synchronized (lock) {
			if(GlobalState.notificationCounts.containsKey(type)){
				if(((HashMap) GlobalState.notificationCounts.get(type)).containsKey(counter)){
		 			// A missing group or counter reads as 0.
		 			return (Integer) ((HashMap) GlobalState.notificationCounts.get(type)).get(counter);
				}
			}
		}
		return 0;
	}
}
