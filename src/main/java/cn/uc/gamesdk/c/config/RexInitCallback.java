/*
 * Background runner for the first resource initialization. runTask unboxes the Boolean
 * delay-commit flag and runs initLogic, then shows a debug toast in debug mode. It then registers
 * the update-frequency listener with the same flag.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.AsyncTaskRunner;
import cn.uc.gamesdk.core.GlobalState;

final class RexInitCallback extends AsyncTaskRunner {
	
    public final void onInitFinished(Boolean argument){
    	boolean isDelayCommit = argument.booleanValue();
        RexResourceController.initLogic(isDelayCommit);
        
        if(GlobalState.debugMode){
            AppUtils.showToast("开发提示：资源初始化执行完毕");
        }
        
        RexResourceController.registerUpdateFrequencyListener(isDelayCommit);
    }
    
    @Override
    public final void runTask(Object argument) {
        onInitFinished((Boolean)argument);
    }
}
