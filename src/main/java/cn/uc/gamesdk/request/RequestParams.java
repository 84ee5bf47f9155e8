/*
 * Builds the JSON body for one SDK server call, with id, service, data, game and client sections.
 * The client and game sections come from static instances shared by all requests; they are created
 * lazily in the constructors and refreshed when toString serializes the request.
 */
package cn.uc.gamesdk.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class RequestParams {
    private static final String TAG = "RequestParams";
    /**
     * Shared across requests and replaced during construction whenever it has no session id, so an
     * id stored after the last replacement gets picked up.
     */
    private static ClientParams clientParams = null;
    private static GameParams gameParams = null;
    private JSONObject data;
    private boolean includeExParams;
    private long requestId;
    private String service;

    public RequestParams(String service2) {
        this.includeExParams = false;
        // A ClientParams without a session id is rebuilt so it re-reads the stored id; one that
        // has an id is kept as it is.
        if (clientParams == null) {
            clientParams = new ClientParams();
        } else if (!clientParams.hasSessionId()) {
            clientParams = new ClientParams();
        }
        if (gameParams == null) {
            gameParams = new GameParams();
        }
        this.service = service2;
    }

    /**
     * includeExParams decides whether ex_ pack params are appended to the client extension string.
     */
    public RequestParams(String service2, boolean includeExParams2) {
        this.includeExParams = includeExParams2;
        if (clientParams == null) {
            clientParams = new ClientParams();
        } else if (!clientParams.hasSessionId()) {
            clientParams = new ClientParams();
        }
        if (gameParams == null) {
            gameParams = new GameParams();
        }
        this.service = service2;
    }

    public String getService() {
        return this.service;
    }

    /**
     * A null package leaves any earlier data in place.
     */
    public void setData(DataPackage dataPackage) {
        if (dataPackage != null) {
            this.data = dataPackage.toJsonObject();
        }
    }

    /**
     * Invalid JSON is logged and leaves data unchanged, so the request goes out with the earlier
     * data or an empty string.
     */
    public void setDataJson(String dataPackage) {
        try {
            this.data = new JSONObject(dataPackage);
        } catch (JSONException e) {
            UCLogger.logError(TAG, "setDataJsonStr", "json exception", "解析json数据失败");
        }
    }

    public String toString() {
        JSONObject postParasJson = new JSONObject();
        try {
            // The id is the current time in milliseconds and is reset on each call, so serializing
            // the same request twice gives two different ids.
            this.requestId = System.currentTimeMillis();
            postParasJson.put("id", this.requestId);
            postParasJson.put("service", this.service);
            if (this.data != null) {
                postParasJson.put("data", this.data);
            } else {
                postParasJson.put("data", "");
            }
            if (gameParams != null) {
                postParasJson.put("game", gameParams.toJsonObject());
            } else {
                postParasJson.put("game", "");
            }
            if (clientParams != null) {
                // Extension params are rebuilt here so network type and orientation are current at
                // send time.
                clientParams.refreshExParams(this.includeExParams);
                postParasJson.put("client", clientParams.toJsonObject());
            } else {
                postParasJson.put("client", "");
            }
        } catch (Exception e) {
            UCLogger.logErrorWithException(TAG, "toString", "SDK INNER API call error", "生成请求字符串操作出错", e);
        }
        return postParasJson.toString();
    }
}
