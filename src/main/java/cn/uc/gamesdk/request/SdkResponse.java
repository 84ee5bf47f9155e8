/*
 * Holds the parsed result of one SDK server call, or a failure built locally. The string
 * constructor reads the state object (code, msg, updateFreq), the id and the data from the reply;
 * a null reply or unparsable JSON becomes a failure whose code reflects network availability and
 * SDK initialization. Code 11 opens the login view on the main handler except for a fixed set of
 * services, and any registered static listener is given the update frequency on a new thread. The
 * other constructor and the static factories build responses without touching the network.
 */
package cn.uc.gamesdk.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.net.NetworkUtil;
import cn.uc.gamesdk.view.ViewNavigator;

public class SdkResponse {
    public static final int CODE_ERROR_10 = -10;
    public static final int CODE_ERROR_101 = 101;
    public static final int CODE_ERROR_6 = -6;
    public static final int CODE_ERROR_7 = -7;
    public static final int CODE_ERROR_8 = -8;
    public static final int CODE_ERROR_9 = -9;
    public static final int CODE_FAILED = -1;
    public static final int CODE_NEED_LOGIN = 11;
    public static final int CODE_NOT_INITIALIZED = -4;
    public static final int CODE_NO_NETWORK = -3;
    public static final int CODE_NO_RESPONSE = -5;
    public static final int CODE_SUCCESS = 1;
    private static final String TAG = "SdkResponse";
    /**
     * Static, so one listener receives the update frequency from every parsed response.
     */
    private static ResultListener listener = null;
    private int code;
    private Object data;
    private long id;
    private String message;
    private String requestName;
    private boolean success;
    private JSONObject state;
    /**
     * Zero when the reply has no updateFreq, since optInt defaults to 0.
     */
    int updateFreq;

    public SdkResponse(String request, String respStr) {
        this.requestName = request;
        // createFromRequest passes null here, which is how every transport failure in
        // SdkHttpWorker is reported.
        if (respStr == null) {
            this.message = "网络没有响应，请稍后再试";
            this.code = computeFailCode();
            this.success = false;
            this.data = null;
        } else {
            try {
                JSONObject resp = new JSONObject(respStr);
                // getJSONObject, getInt, getString, getLong and get throw when a key is missing or
                // has the wrong type, so a reply lacking state, code, msg, id or data falls into
                // the JSON failure branch.
                this.state = resp.getJSONObject("state");
                this.code = this.state.getInt("code");
                this.updateFreq = this.state.optInt("updateFreq");
                if (this.code == 11) {
                    // Services named here may return 11 without forcing the login view, for
                    // example si.apply or system.config.
                    if (!"ucid.bind.verify".equals(request) && !"ucid.user.refreshLogin".equals(request) && !"ucid.vip.info".equals(request) && !"ucid.sns.getFriends".equals(request) && !"ucid.vip.isVip".equals(request) && !"system.sdklog".equals(request) && !"system.config".equals(request) && !"si.apply".equals(request) && !"ucid.game.gameData".equals(request)) {
                        GlobalState.mainHandler.post(new Runnable() {
                            public void run() {
                                ViewNavigator.open("login");
                            }
                        });
                    }
                }
                // Copied to a local so the thread uses the listener registered at parse time. It
                // starts before msg, id and data are read, so it fires for any failure code as
                // well and even when those later reads fail.
                final ResultListener l = listener;
                if (l != null) {
                    new Thread(new Runnable() {
                        public void run() {
                            l.onUpdateFreq(SdkResponse.this.updateFreq);
                        }
                    }).start();
                }
                // Only code 1 counts as success, while isOk is looser and accepts any positive
                // code, such as 11 or 101.
                if (this.code == 1) {
                    this.success = true;
                } else {
                    this.success = false;
                }
                this.message = this.state.getString("msg");
                this.id = resp.getLong("id");
                this.data = resp.get("data");
            } catch (JSONException e) {
                this.data = null;
                this.message = "Json数据解析失败";
                this.code = computeFailCode();
                this.success = false;
            }
        }
        if (!this.success) {
            logFailCode(this.code);
        }
    }

    /**
     * Sets fields directly without logging or triggering login; requestName, id, state and
     * updateFreq stay at their defaults.
     */
    public SdkResponse(boolean success2, int code2, String message2, JSONObject data2) {
        this.success = success2;
        this.code = code2;
        this.message = message2;
        this.data = data2;
    }

    public static SdkResponse createFailure(int code2, String message2) {
        return new SdkResponse(false, code2, message2, null);
    }

    public static SdkResponse createFromRequest(String request) {
        return new SdkResponse(request, null);
    }

    public static SdkResponse createSuccess(JSONObject data2, String message2) {
        return new SdkResponse(true, 1, message2, data2);
    }

    public static void setListener(ResultListener listener2) {
        listener = listener2;
    }

    /**
     * Marks success with any code, so isSuccess can be true while getCode is not 1.
     */
    public static SdkResponse createSuccessCode(int code2, String message2) {
        return new SdkResponse(true, code2, message2, null);
    }

    public static SdkResponse createError(String message2) {
        return new SdkResponse(false, -1, message2, null);
    }

    public static ResultListener getListener() {
        return listener;
    }

    public static SdkResponse createUnknownError(String message2) {
        return new SdkResponse(false, -1, message2, null);
    }

    /**
     * Returns -3 when no network is available, else -1; unlike computeFailCode, it ignores
     * initialization state.
     */
    public static int getNetworkErrorCode() {
        if (!NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
            return CODE_NO_NETWORK;
        }
        return CODE_FAILED;
    }

    private static boolean isAllowedWithoutLogin(String request) {
        if ("system.config".startsWith(request) || "si.apply".startsWith(request)) {
            return true;
        }
        return false;
    }

    /**
     * The checks run in order: no network gives -3; otherwise -5 when the SDK is initialized or
     * isAllowedWithoutLogin accepts the request name; otherwise -4.
     */
    private int computeFailCode() {
        if (!NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
            return CODE_NO_NETWORK;
        }
        if (isAllowedWithoutLogin(this.requestName) || GlobalState.initialized) {
            return CODE_NO_RESPONSE;
        }
        return CODE_NOT_INITIALIZED;
    }

    public void setUpdateFreq(int updateFreq2) {
        this.updateFreq = updateFreq2;
    }

    public void setData(JSONObject data2) {
        this.data = data2;
    }

    public boolean isOk() {
        return this.code > 0;
    }

    public int getUpdateFreq() {
        return this.updateFreq;
    }

    public int getCode() {
        return this.code;
    }

    public long getId() {
        return this.id;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public Object getData() {
        return this.data;
    }

    /**
     * Throws ClassCastException when data is a JSONArray or another non-object value, and returns
     * null when data is null.
     */
    public JSONObject getDataJson() {
        return (JSONObject) this.data;
    }

    public String getRequestName() {
        return this.requestName;
    }

    /**
     * Code 11 logs the server's own message; the other codes log fixed text.
     */
    public void logFailCode(int code2) {
        switch (code2) {
            case CODE_NO_NETWORK /*-3*/:
                UCLogger.logDebug(TAG, "logFailCode", "没有网络");
                return;
            case CODE_NOT_INITIALIZED /*-4*/:
                UCLogger.logDebug(TAG, "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
                return;
            case CODE_NO_RESPONSE /*-5*/:
                UCLogger.logDebug(TAG, "logFailCode", "没有响应");
                return;
            case 11:
                UCLogger.logDebug(TAG, "logFailCode", this.message);
                return;
            default:
                UCLogger.logDebug(TAG, "logFailCode", "失败的SdkServer响应, 错误码=" + code2);
                return;
        }
    }

    /**
     * A null data or message leaves that key out, because put with a null value removes the
     * mapping; state is present only for responses parsed from a server reply.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("success", this.success);
            jo.put("data", this.data);
            jo.put("msg", this.message);
            jo.put("code", this.code);
            if (this.state != null) {
                jo.put("state", this.state);
            }
        } catch (JSONException e) {
            UCLogger.logError(TAG, "toJSONObject", "json exception", e.toString());
        }
        return jo;
    }

    public String toJsonString() {
        return toJSONObject().toString();
    }
}
