package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.Callback;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.c.config.RexResourceController;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.LoginHistoryUtil;
import cn.uc.gamesdk.util.net.NetworkUtil;

final class InitTask implements Runnable {

    @Override
    public final void run() {
        InitCtrl.applyRexConfigOption();
        // 检查屏幕方向
        boolean initResult = true;
        if (InitCtrl.checkOrientationChanged()) {
            UCLogger.logDebug("InitCtrl", "init", "屏幕方向发生改变，重置资源");
            RexResourceController.clearRexData(false);
        }

        // 检查网络是否连接，只是检测了是否有网络连接，具体连接是否正常无法判断。
        if (!NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
            AppUtils.showToast("网络未连接，请检查网络");
        }
        if (!SdkPreference.isSiApplied()) {
            initResult = initResult && InitCtrl.applySi().isSuccess();
        }

        SdkResponse response = InitCtrl.loadSystemConfig();

        initResult = initResult && response.isSuccess();
        UCLogger.logDebug("InitCtrl", "init", "请求SdkServer完成");
        GlobalState.initialized = initResult;
        if (!initResult) {
            InitCtrl.notifyInitResult();
        } else {
            // 迁移历史登录信息
            LoginHistoryUtil.migrate(AppUtils.getContext());
            UCLogger.logDebug("InitCtrl", "init", "迁移登录历史结束");

            // 是否开启Rex更新资源，关闭时重置资源并直接通知初始化结果。
            if (!RexResourceController.initEnabled) {
                RexResourceController.resetAllRexData();
                InitCtrl.notifyInitResult();
            } else {
                int resInterval = response.getUpdateFreq();
                boolean rexEnabled = RexResourceController.isRexEnabled();
                RexResourceController.checkInitialized(rexEnabled, resInterval, new Callback() {

                    public void onResult(String result) {
                        InitCtrl.notifyInitResult();
                    }

                    @Override
                    public void callback(Object object) {
                        onResult((String) object);
                    }
                });
            }
        }
    }
}
