/*
 * Receives update frequencies through SdkResponse and starts a download check with each one. The
 * check is skipped while a download is running or when a finished update project is already
 * waiting.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ResultListener;

final class UpdateFrequencyListener implements ResultListener{
    final boolean isDelayCommit;
    
    UpdateFrequencyListener(boolean delay){
        isDelayCommit = delay;
    }
    
    @Override
    public final void onUpdateFreq(int updateFrequency) {
        if(UpdateDownloader.running || RexResourceController.hasCachedProject(isDelayCommit)){
            UCLogger.logUpdate(RexResourceController.TAG, "handle", "更新频率监听－资源已在下载或者已有更新，对此更新频率不做任何操作");
            return;
        }
        
        RexResourceController.checkDownload(updateFrequency, isDelayCommit);
    }
}
