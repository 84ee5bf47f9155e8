/*
 * Drives SDK start-up. init either reports the result at once when resource setup has already
 * finished, or starts one background InitTask, guarded by LOCK and the initializing flag that
 * notifyInitResult clears. loadSystemConfig and applySi make blocking server calls and copy what
 * they return into ServerUrls, TrustDomain, the upload-log settings, ClientConfig and
 * SdkPreference. applyRexConfigOption and checkOrientationChanged reconcile the debug option and
 * the screen orientation with stored values.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.ClientConfig;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.c.config.RexResourceController;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request.ServerUrls;
import cn.uc.gamesdk.request2.SiApplyRequest;
import cn.uc.gamesdk.request2.SystemConfigData;
import cn.uc.gamesdk.storage.PackParamIni;
import cn.uc.gamesdk.storage.SdkPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责执行初始化接口操作
 */
public class InitCtrl {
    private static final String TAG = "InitCtrl";
    /**
     * Guards initializing. Both the check-and-set in init and the reset in notifyInitResult take
     * this lock, so a second sync thread cannot start while one is pending.
     */
    private static final Object LOCK = new Object();
    /**
     * 正在执行初始化操作的标志
     */
    private static boolean initializing = false;

    /**
     * 初始化接口：资源已就绪时直接回调初始化结果，否则在新线程中执行资源同步
     */
    public static void init() {
        UCLogger.logDebug(TAG, "init", "应用机身存储剩余空间：" + AppUtils.getAvailableStorageMb() + "MB");
        // Once resource sync has completed, a later init only re-reports the result. Settings
        // changed since then, such as debug mode or orientation, are not reapplied, which is what
        // the debug toast warns about.
        if (RexResourceController.initCallback.isDone()) {
            if (GlobalState.debugMode) {
                AppUtils.showToast("开发提示:更换调试模式，横竖屏，选项等请在资源初始化完毕后，再次执行初始化");
            }

            notifyInitResult();
        } else {
            // Before a fresh sync, the stored CMCC download authorization time is reset to -1 and
            // any response listener is removed.
            SdkPreference.setCmccDownloadAuthTime(-1L);

            SdkResponse.setListener(null);
            synchronized (LOCK) {
                // A repeated init while a sync is pending returns without starting a thread; the
                // pending task still delivers its result through notifyInitResult.
                if (initializing) {
                    return;
                }
                initializing = true;
            }
            // InitTask runs on its own thread, so init returns to the caller immediately.
            new Thread(new Runnable() {
                public void run() {
                    UCLogger.logDebug(TAG, "initThread", "准备执行同步资源");
                    new InitTask().run();
                }
            }).start();
        }
    }

    /**
     * 调用system.config接口获取自主控制项相关参数
     */
    public static SdkResponse loadSystemConfig() {
        SystemConfigData requestData = new SystemConfigData();
        requestData.setDebug(GlobalState.debuggable);
        // isChanged is sent with the request, and it is committed by saving the new MD5 only after
        // a successful response. A failed request therefore leaves the change flagged for the next
        // call.
        boolean isChanged = PackParamIni.isPackFileChanged(AppUtils.getContext());
        SdkResponse retVal = SdkHttpWorker.postSyncWithUrlEx(ServerUrls.getHostUrl(), "system.config", requestData, isChanged);
        if (retVal.isSuccess()) {
            if (isChanged) {
                //pack文件发生了变化,保存新的值
                PackParamIni.savePackFileMd5();
            }
            JSONObject obj;
            try {
                // Everything below is one parse pass. An exception at any step, such as a missing
                // host array, skips every later step (trust domains, log, appCache), while retVal
                // is still returned as a success.
                obj = (JSONObject) retVal.getData();
                //如果存在clientConfig参数，相应配置值取clientConfig节点
                JSONObject clientConfig = null;
                // Values come from the clientConfig node when the response has one. Otherwise the
                // top-level object serves as both obj and clientConfig.
                if (obj.has("clientConfig")) {
                    clientConfig = obj.optJSONObject("clientConfig");
                } else {
                    clientConfig = obj;
                }
                ClientConfig.setConfig(clientConfig);
                //解析host
                JSONArray hosts;
                if (clientConfig.has("host")) {
                    hosts = clientConfig.getJSONArray("host");
                } else {
                    // getJSONArray throws when host is absent in both places, which ends parsing
                    // through the outer catch.
                    hosts = obj.getJSONArray("host");
                }
                //add for sdk debug
                if ((true == GlobalState.debuggable) && clientConfig.has("host_debug")) {
                    UCLogger.logDebug(TAG, "systemConfig", "使用hostDebug参数");
                    hosts = clientConfig.getJSONArray("host_debug");
                }
                UCLogger.logDebug(TAG, "systemConfig", "host = " + (hosts != null ? hosts.toString() : ""));

                int nLen = hosts.length();
                // Each entry maps its scope to its url in the ServerUrls overrides. An entry
                // lacking either key throws, which stops the loop and the rest of the parsing.
                for (int i = 0; i < nLen; i++) {
                    JSONObject hostObj = hosts.getJSONObject(i);
                    String key = hostObj.getString("scope");
                    String value = hostObj.getString("url");
                    ServerUrls.putOverride(key, value);
                }
                //解析trustDomain
                JSONArray trustDomains;
                if (clientConfig.has("trustDomain")) {
                    trustDomains = clientConfig.optJSONArray("trustDomain");
                } else {
                    trustDomains = obj.optJSONArray("trustDomain");
                }
                UCLogger.logDebug(TAG, "systemConfig", "trustDomain = " + (trustDomains != null ? trustDomains.toString() : ""));
                // A missing trustDomain array counts as length zero, so the loop is skipped
                // instead of failing.
                int nTrustLen = trustDomains != null ? trustDomains.length() : 0;
                for (int i = 0; i < nTrustLen; i++) {
                    TrustDomain.trustDomainList.add(trustDomains.getString(i));
                }
                //解析log配置信息
                JSONObject logCfg = null;
                if (clientConfig.has("log")) {
                    logCfg = clientConfig.optJSONObject("log");
                } else {
                    logCfg = obj.optJSONObject("log");
                }
                UCLogger.logDebug(TAG, "systemConfig", "logCfg = " + (logCfg != null ? logCfg.toString() : ""));
                if (null != logCfg) {
                    int size = logCfg.optInt("size", 10);
                    int enable = logCfg.optInt("upload", 1);
                    int flags = logCfg.optInt("level", 0);

                    // upload 0 passes 0 as the flags, whatever level says; otherwise level becomes
                    // the flags. Example: {"upload":1,"level":3} sets flags 3, while
                    // {"upload":0,"level":3} sets 0. size defaults to 10.
                    if (enable == 0) {
                        UploadLogCtrl.setEnabledFlags(enable);
                    } else {
                        UploadLogCtrl.setEnabledFlags(flags);
                    }
                    UploadLogCtrl.setUploadLimitKb(size);

                    // Upload is started only when a log node exists.
                    UploadLogCtrl.startUpload();
                }

                //处理appCache,优先从clientConfig取,取不到再从obj取
                if (obj.has("appCache") || clientConfig.has("appCache")) {
                    // Either key present triggers storing, and clientConfig wins. With top-level
                    // appCache 1 and clientConfig appCache 0, the stored policy is 0.
                    int appCachePolicy = obj.optInt("appCache", 0);
                    if (clientConfig.has("appCache")) {
                        appCachePolicy = clientConfig.optInt("appCache", 0);
                    }
                    UCLogger.logDebug(TAG, "systemConfig", "appCache = " + appCachePolicy);

                    SdkPreference.setAppCachePolicy(appCachePolicy);
                    // Policy 1 also clears the WebView cache right away; a failure there is logged
                    // and does not abort the remaining steps.
                    if (appCachePolicy == 1) {
                        try {
                            WebBridge.clearWebviewCache(AppUtils.getContext());
                        } catch (Exception e) {
                            UCLogger.logError(TAG, "systemConfig", "SDK INNER API call error", "清除离线缓存出错");
                        }
                    }
                }
            } catch (Exception e) {
                UCLogger.logErrorWithException(TAG, "systemConfig", "json exception", "数据解析错误", e);
            }

        }

        // The returned response reflects only the HTTP call; parse failures above are logged but
        // not reported to the caller.
        return retVal;
    }

    /**
     * 调用si.apply接口获取设备唯一标识si
     */
    public static SdkResponse applySi() {
        SiApplyRequest requestData = new SiApplyRequest();
        // On success the si value is saved to SdkPreference. If si is missing, the error is
        // logged, the stored value is left as it was, and the success response is still returned.
        SdkResponse retVal = SdkHttpWorker.postSyncWithUrl(ServerUrls.getSiUrl(), "si.apply", requestData);
        if (retVal.isSuccess()) {
            JSONObject obj;
            obj = (JSONObject) retVal.getData();
            try {
                String si = obj.getString("si");
                SdkPreference.setSi(obj.getString("si"));
                UCLogger.logDebug(TAG, "siApply", "si:" + si + " 保存成功");
            } catch (JSONException e) {
                UCLogger.logError(TAG, "siApply", "json exception", "数据解析错误");
            }
        }

        return retVal;
    }

    /**
     * 根据调试模式设置GlobalState.rexConfigOption
     */
    static void applyRexConfigOption() {
        // Debuggable builds default an empty option to "beta" but keep any option already set;
        // other builds always clear it. The result is then pushed to RexResourceController.
        if (GlobalState.debuggable) {
            if (RexResourceController.isEmptyOption(GlobalState.rexConfigOption)) {
                GlobalState.rexConfigOption = "beta";
            }
        } else {
            GlobalState.rexConfigOption = "";
        }

        RexResourceController.setRexConfigOption(GlobalState.rexConfigOption);
    }

    /**
     * 检查横竖屏设置是否改变过
     */
    static boolean checkOrientationChanged() {
        boolean retVal = false;
        // Orientation is reduced to "L" for landscape and "P" for anything else before it is
        // compared with the stored code.
        String orient = "P";
        if (UCOrientation.LANDSCAPE.ordinal() == GlobalState.orientation.ordinal()) {
            orient = "L";
        }

        String sorient = SdkPreference.getOrient();
        // A change is reported only when an earlier value was stored and differs, so the very
        // first call returns false. The current code is stored every time, so a second call with
        // the same orientation also returns false.
        if (SdkPreference.hasOrient()) {
            if (!orient.equals(sorient)) {
                retVal = true;
            }
        }
        SdkPreference.setOrient(orient);

        return retVal;
    }

    /**
     * 初始化回调结果
     */
    static void notifyInitResult() {
        // Clearing the flag before reporting lets a later init start a new sync.
        synchronized (LOCK) {
            initializing = false;
        }

        // The callback code is 0 when GlobalState.initialized is set and -100 otherwise.
        if (GlobalState.initialized) {
            CallbackDispatcher.postInitResult(0, "初始化成功");
        } else {
            CallbackDispatcher.postInitResult(-100, "初始化失败");

        }

        UCLogger.logDebug(TAG, "init", "回调初始化接口执行完毕");
    }
}
