/*
 * Background job that applies any pending resource update through RexProjUpdater and then notifies
 * the callback, whatever the result.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.core.Callback;

final class RexSyncUpdateTask implements Runnable{
	final boolean    force;
	final Callback   resultCallback;
	
	RexSyncUpdateTask(boolean f, Callback cb){
		force = f;
		resultCallback = cb;
	}
	
	@Override
	public final void run(){
		RexProjUpdater.syncCheckUpdate(force);
		resultCallback.callback("");
	}
}
