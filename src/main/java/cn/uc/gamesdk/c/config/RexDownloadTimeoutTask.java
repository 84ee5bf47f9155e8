/*
 * Waits one minute, then, holding UpdateDownloader.callbackLock, answers any callback still
 * registered with false, clears it and marks the downloader as not running.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.log.UCLogger;

final class RexDownloadTimeoutTask implements Runnable {
	@Override
	public final void run() {
		// 60s后超时
	    try {
	        Thread.sleep(1 * 60 * 1000);
	    } catch (InterruptedException ie) {
	        // An interrupt only ends the wait early; the cleanup below still runs.
	        ie.printStackTrace();
	    }
	    synchronized(UpdateDownloader.callbackLock){
	        boolean hasCallback = UpdateDownloader.callback != null;
	                
	        if(hasCallback){
	            UCLogger.logDebug(RexResourceController.TAG, "setRexDownloadListener", "下载回调超时");
	            UpdateDownloader.callback.callback(false);
	        }
	        UpdateDownloader.callback = null;
	        UpdateDownloader.running = false;
	    }
	}
	
}
