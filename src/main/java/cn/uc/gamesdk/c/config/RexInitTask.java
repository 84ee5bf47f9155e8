/*
 * Background job that synchronously checks and applies a resource update and then reports to the
 * given callback, which must be non-null. When isBackDownload is set it also reports to the
 * controller's shared resultCallback. It then registers the frequency listener.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.core.Callback;

final class RexInitTask implements Runnable{
	final boolean    force;
	final Callback   resultCallback;
	final boolean    isBackDownload;
	
	RexInitTask(boolean f, Callback cb, boolean backdown){
		force = f;
		resultCallback = cb;
		isBackDownload = backdown;
	}
	
	@Override
	public final void run(){
		RexResourceController.syncCheckUpdate(force);
		resultCallback.callback("");
		if (isBackDownload && RexResourceController.resultCallback != null) {
			RexResourceController.resultCallback.callback("");
		}
		
		RexResourceController.registerUpdateFrequencyListener(force);
	}
}
