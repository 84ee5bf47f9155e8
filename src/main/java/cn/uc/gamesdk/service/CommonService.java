/*
 * Handles named actions arriving through the bridge: execute matches the action string against the
 * constants and dispatches to one private handler, each returning a ServiceResult built by
 * ServiceResultConverter. Read handlers gather SDK, game, user, phone, network, feature-switch and
 * client-config data into JSONObjects from GlobalState, SdkPreference and device utilities. Page
 * parameters live in a static map shared by every instance, so setPageParams, getPageParams and
 * clearPageParams see the same entries across pages until cleared. Other handlers show toasts, log
 * statistics, sign or verify data through SignCtrl, navigate, and change the UI style or the
 * WebView user agent.
 */
package cn.uc.gamesdk.service;

import android.os.Build;

import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.ClientConfig;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.core.SdkConstants;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.control.SignCtrl;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.NetworkUtil;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ClientParams;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.view.SdkWebActivity;
import cn.uc.gamesdk.view.ViewNavigator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService extends BridgeService {

    /**
     * Tag passed to UCLogger and to the action-not-found result.
     */
    private static final String logTag = "CommonService";
    
    /**
     * Action names are matched exactly and case-sensitively in execute, so changing a value
     * changes the name callers must send.
     */
    private static final String GET_SDK_INFO = "getSdkInfo";
    private static final String GET_GAME_INFO = "getGameInfo";
    private static final String GET_CURR_USER = "getCurrUser";
    private static final String GET_PHONE_INFO = "getPhoneInfo";
    private static final String GET_NETWORK_INFO = "getNetworkInfo";
    private static final String SET_PAGE_PARAMS = "setPageParams";
    private static final String GET_PAGE_PARAMS = "getPageParams";
    private static final String CLEAR_PAGE_PARAMS = "clearPageParams";
    private static final String TOAST = "toast";
    private static final String STAT = "stat";
    private static final String SIGN = "sign";
    private static final String VERIFY_SIGN = "verifySign";
    private static final String SET_NATIVE_UI_STYLE = "setNativeUIStyle";
    private static final String GET_NATIVE_SOURCE_PAGE_INFO = "getNativeSourcePageInfo";
    private static final String JUMP_TO_NATIVE_PAGE = "jumpToNativePage";
    private static final String JUMP_TO_SDK_PAGE = "jumpToSdkPage";
    private static final String SET_WEB_VIEW = "setWebView";
    private static final String GET_CLIENT_CONFIG = "getClientConfig";
    private static final String GET_FEATURE_SWITCH = "getFeatureSwitch";
    
    /**
     * Static, so it is shared by every CommonService instance for the life of the process; keys
     * are strings from setPageParams, and values are whatever JSON value came with them.
     */
    public static HashMap pageParamsMap = new HashMap();
    /**
     * Null until assigned elsewhere; getNativeSourcePageInfo returns whatever it holds at call
     * time.
     */
    public static JSONObject currentNativeSourcePageInfo = null;
    
    private ServiceResult clearPageParams() {
        // Removes every stored page parameter for all pages at once.
        pageParamsMap.clear();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult getClientConfig() {
        return ServiceResultConverter.toWrapSuccessResult(ClientConfig.getConfig());
    }

    /**
     * Each field is read from GlobalState as it stands at call time; a JSONException yields an
     * error result tagged with the action name instead of a partial object.
     */
    private ServiceResult getCurrUser() {
        JSONObject user = new JSONObject();
        try {
            user.put("sid", GlobalState.sid);
            user.put("ucid", GlobalState.ucid);
            user.put("gameName", GlobalState.channelId);
            user.put("isDebug", GlobalState.debuggable);
            user.put("nickname", GlobalState.userNickname);
            user.put("isRandomPassword", GlobalState.isRandomPassword);
            user.put("randomPassword", GlobalState.randomPassword);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(GET_CURR_USER, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(user);
    }
    
    /**
     * Both flags come from the feature switch held by GlobalState.gameParams; with a default
     * switch both are true.
     */
    private ServiceResult getFeatureSwitch() {
        JSONObject user = new JSONObject();
        try {
            user.put("enablePayHistory", GlobalState.gameParams.getFeatureSwitch().isEnablePayHistory());
            user.put("enableUserChange", GlobalState.gameParams.getFeatureSwitch().isEnableUserChange());
        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult(GET_FEATURE_SWITCH, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(user);        
    }

    private ServiceResult getGameInfo() {
        JSONObject game = new JSONObject();
        try {
            game.put("gameId", GlobalState.gameParams.getGameId());
            game.put("cpId", GlobalState.gameParams.getCpId());
            game.put("serverId", GlobalState.gameParams.getServerId());
            game.put("serverName", GlobalState.gameParams.getServerName());
            // The channel id is read from SdkPreference, not from GlobalState.gameParams.
            game.put("channelId", SdkPreference.getChannelId());
            game.put("gameAccountTitle", GlobalState.nickName);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(GET_GAME_INFO, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(game);
    }

    private ServiceResult getNativeSourcePageInfo() {
        return ServiceResultConverter.toWrapSuccessResult(currentNativeSourcePageInfo);
    }

    private ServiceResult getNetworkInfo() {
        JSONObject network = new JSONObject();
        try {
            // Uses the bridge context's Context, while getPhoneInfo and getSdkInfo use
            // AppUtils.getContext().
            network.put("apnType", NetworkUtil.getApnType(ctx.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult(GET_NETWORK_INFO, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(network);
    }

    private ServiceResult getPageParams(JSONObject params) {
        // Only a missing key is rejected; an unknown key returns a success wrapping null, the same
        // as a key stored with no value.
        String key = params.optString("key", null);
        if (key == null) {
            return ServiceResultConverter.toErrorResult("key值不能为空");
        }
        return ServiceResultConverter.toWrapSuccessResult(pageParamsMap.get(key));
    }

    private ServiceResult getPhoneInfo() {
        JSONObject phoneInfo = new JSONObject();
        // Values are read before the JSON is built, so the try block guards only the puts.
        String mobile = DeviceInfo.getPhoneNumber(AppUtils.getContext());
        String imsi = DeviceInfo.getImsi(AppUtils.getContext());
        String imei = DeviceInfo.getImei(AppUtils.getContext());
        
        try {
            phoneInfo.put("mobileNumber", mobile);
            phoneInfo.put("imei", imei);
            phoneInfo.put("imsi", imsi);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(GET_PHONE_INFO, e);
        }
        
        return ServiceResultConverter.toWrapSuccessResult(phoneInfo);
    }

    private ServiceResult getSdkInfo() {
        JSONObject sdk = new JSONObject();
        try {
            // Compares ordinals: only SIMPLE is reported as simple, and every other style is
            // reported as standard.
            if (GlobalState.uiStyle.ordinal() == UCUIStyle.SIMPLE.ordinal()) {
                sdk.put("uiStyle", "simple");
            } else {
                sdk.put("uiStyle", "standard");
            }
            sdk.put("ve", "2.2.1.1");
            sdk.put("os", "android");
            sdk.put("fr", SdkConstants.SYSTEM_DESCRIPTION);
            sdk.put("ex", ClientParams.buildExParams(false));
            sdk.put("si", SdkPreference.getSi());
            sdk.put("androidSdkVer", Build.VERSION.SDK);
            sdk.put("model", Build.MODEL);
            // Width and height are each written under two key spellings, res-x/resX and
            // res-y/resY, so pages reading either form get the same numbers.
            sdk.put("res-x", DeviceInfo.getScreenWidth(AppUtils.getContext()));
            sdk.put("res-y", DeviceInfo.getScreenHeight(AppUtils.getContext()));
            sdk.put("resX", DeviceInfo.getScreenWidth(AppUtils.getContext()));
            sdk.put("resY", DeviceInfo.getScreenHeight(AppUtils.getContext()));
        } catch (Exception e) {
            return ServiceResultConverter.toErrorResult(GET_SDK_INFO, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(sdk);
    }

    private ServiceResult jumpToNativePage(JSONObject params) {
        // Logs the current page as closed before navigation starts.
        UCLogger.logPageClose();
        // optInt yields 0 when pageId is missing or not a number.
        int pageId = params.optInt("pageId");//页面编号
        String business = params.optString("uiBusiness", null);//统计业务
        ViewNavigator.openNativePage(pageId, business);
        
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult jumpToSdkPage(JSONObject params) {
        UCLogger.logPageClose();
        String business = params.optString("uiBusiness", null);//uiBusiness 统计业务名称
        ViewNavigator.openSdkPage(business);//没有pageId参数，传入业务字段
        
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult setNativeUIStyle(JSONObject params) {
        // Precondition: the bridge context must be an SdkWebActivity, otherwise this cast throws
        // ClassCastException.
        SdkWebActivity activity = (SdkWebActivity) ctx;
        activity.setUIConfig(params);

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult setPageParams(JSONObject params) {
        String key = params.optString("key", null);
        // An absent value makes opt return null, which is then stored under the key.
        Object value = params.opt("value");
        // Only a missing key stops the write, so a repeated key overwrites: setting a to 1 and
        // then to 2 makes getPageParams for a return 2.
        if (key == null) {
            return ServiceResultConverter.toErrorResult("key值不能为空");
        }
        pageParamsMap.put(key, value);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult setWebView(JSONObject params) {
        // Without a ua field nothing changes and the call still succeeds.
        if (params.has("ua")) {
            String ua = params.optString("ua");
            webView.getSettings().setUserAgentString(ua);
            UCLogger.logDebug(logTag, "setWebView", "ua = " + ua);
        }
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult sign(JSONObject params) {
        String data = params.optString("data", null);
        String encryptVer = params.optString("mode", null);
        String signVer = params.optString("ver", null);
        String domain = params.optString("business", null);
        // When StringUtil reports the business value empty, signing falls back to the domain of
        // the current page context.
        if(StringUtil.isEmpty(domain)){
            domain = ctx.getCurrentDomain();
        }
        // Uses toSuccessResult with SignCtrl's own JSON rather than the wrapped form used by most
        // handlers; SignCtrl.sign takes data, domain, signVer, encryptVer in that order.
        return ServiceResultConverter.toSuccessResult(SignCtrl.sign(data, domain, signVer, encryptVer).toJSONObject());
    }

    private ServiceResult stat(JSONObject params) {

        String business = params.optString("business", null);
        String step = params.optString("step", null);
        String param = params.optString("content", null);

        // content is optional, but business and step are both required.
        if (business == null || step == null) {
            return ServiceResultConverter.toErrorResult("business step 参数不能为空");
        }
        UCLogger.logTimed(business, step, param);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }
    
    private ServiceResult toast(JSONObject params) {
        // optString without a fallback returns an empty string when msg is absent, so an empty
        // toast is requested.
        String msg = params.optString("msg");
        
        AppUtils.showToast(msg);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult verifySign(JSONObject params) {
        String data = params.optString("data", null);
        String encryptVer = params.optString("mode", null);
        String signVer = params.optString("ver", null);
        String signStaffId = params.optString("sign", null);
        // Unlike sign, no business override is read, so the current domain is always used.
        String domain = ctx.getCurrentDomain();
        
        UCLogger.logDebug(logTag, "verifySign", "");
        
        // The argument order differs from SignCtrl.sign: the received signature is second and the
        // domain fourth.
        return ServiceResultConverter.toSuccessResult(SignCtrl.verify(data, signStaffId, encryptVer, domain, signVer).toJSONObject());
    }

    @Override
    public ServiceResult execute(String action, JSONObject params, String callbackId){
        // Actions are tested in order with equals on the constant, so a null action matches none
        // and falls through to the not-found result.
        if (GET_SDK_INFO.equals(action)) {
            return getSdkInfo();
        } else if (GET_GAME_INFO.equals(action)) {
            return getGameInfo();
        } else if (GET_CURR_USER.equals(action)) {
            return getCurrUser();
        } else if (GET_NETWORK_INFO.equals(action)) {
            return getNetworkInfo();
        } else if (GET_FEATURE_SWITCH.equals(action)) {
            return getFeatureSwitch();
        } else if (SET_PAGE_PARAMS.equals(action)) {
            return setPageParams(params);
        } else if (GET_PAGE_PARAMS.equals(action)) {
            return getPageParams(params);
        } else if (CLEAR_PAGE_PARAMS.equals(action)) {
            return clearPageParams();
        } else if (STAT.equals(action)) {
            return stat(params);
        } else if (TOAST.equals(action)) {
            return toast(params);
        } else if (GET_PHONE_INFO.equals(action)) {
            return getPhoneInfo();
        } else if (SIGN.equals(action)) {
            return sign(params);
        } else if (VERIFY_SIGN.equals(action)) {
            return verifySign(params);
        } else if (GET_NATIVE_SOURCE_PAGE_INFO.equals(action)) {
            return getNativeSourcePageInfo();
        } else if (SET_NATIVE_UI_STYLE.equals(action)) {
            return setNativeUIStyle(params);
        } else if (JUMP_TO_NATIVE_PAGE.equals(action)) {
            return jumpToNativePage(params);
        } else if (JUMP_TO_SDK_PAGE.equals(action)) {
            return jumpToSdkPage(params);
        } else if (SET_WEB_VIEW.equals(action)) {
            return setWebView(params);
        } else if (GET_CLIENT_CONFIG.equals(action)) {
            return getClientConfig();
        } 
        // Reached for any action not listed above, including null.
        return ServiceResultConverter.toActionNotFoundResult(logTag, action);
    }

    @Override
    public boolean isSynch(String action) {
        // Only the two signing actions report false; every other action, including unrecognised
        // ones, reports true.
        if (SIGN.equals(action) || VERIFY_SIGN.equals(action)) {
            return false;
        }
        return true;
    }

}
