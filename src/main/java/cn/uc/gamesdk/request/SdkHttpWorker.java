/*
 * Synchronous HTTP transport for SDK server calls. Each public entry wraps the payload in
 * RequestParams, serializes it, and passes the text to syncPostInternal, which resolves the URL,
 * encodes the body with Codec, posts it, validates and decodes the reply, and wraps it in
 * SdkResponse. syncPostInternal never returns null: every failure becomes a failed SdkResponse
 * from createFromRequest, whose code depends on network and init state. postAsync runs the same
 * work through SdkPostTask off the calling thread.
 */
package cn.uc.gamesdk.request;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.codec.Codec;
import cn.uc.gamesdk.util.codec.ResponseChecker;
import cn.uc.gamesdk.util.http.HttpClientWrapper;

public class SdkHttpWorker {
    private static final String TAG = "SdkHttpWorker";

    /**
     * A null URL makes syncPostInternal derive it from the service name.
     */
    public static SdkResponse postSync(String service, DataPackage params) {
        RequestParams params2 = new RequestParams(service);
        params2.setData(params);
        return syncPostInternal(null, params2.toString(), service);
    }

    public static SdkResponse postSyncWithUrl(String url, String service, DataPackage params) {
        RequestParams params2 = new RequestParams(service);
        params2.setData(params);
        return syncPostInternal(url, params2.toString(), service);
    }

    public static SdkResponse postSyncWithUrlEx(String url, String service, DataPackage params, boolean includeExParams) {
        RequestParams params2 = new RequestParams(service, includeExParams);
        params2.setData(params);
        return syncPostInternal(url, params2.toString(), service);
    }

    /**
     * postParas must be JSON object text; if it fails to parse, the request is sent with an empty
     * data field.
     */
    public static SdkResponse postSyncRaw(String url, String service, String postParas) {
        RequestParams params = new RequestParams(service);
        params.setDataJson(postParas);
        return syncPostInternal(url, params.toString(), service);
    }

    /**
     * Passes a null URL, so the task also resolves the URL from the service name; the callback
     * runs on the main thread when the task finishes.
     */
    public static void postAsync(String service, DataPackage params, ResponseCallback callback) {
        new SdkPostTask(callback, null, service, params).execute(null, null);
    }

    private static SdkResponse syncPostInternal(final String url, String postParas, final String service) {
        SdkResponse pack;
        UCLogger.logCost(TAG, "syncPostInternal", "enter", "");
        HttpClientWrapper client = new HttpClientWrapper();
        String url_ = url;
        // An explicit URL wins; otherwise the lookup uses the service prefix, so
        // ucid.user.refreshLogin resolves by ucid.
        if (StringUtil.isEmpty(url_)) {
            url_ = ServerUrls.resolveUrlForService(service);
        }
        String errorMessage = " url=" + url_ + ",service=" + service;
        String errorLogPrefix = String.valueOf(errorMessage) + ",errorMsg=";
        // When no URL can be found, nothing is sent and a failed response is returned.
        if (StringUtil.isEmpty(url_)) {
            UCLogger.logError(TAG, "syncPostInternal", "specific interface network problem", "error:" + errorLogPrefix + ",请求sdkserver的url为空!!! ");
            UCLogger.logCost(TAG, "syncPostInternal", "cost", "Service:" + service + ",请求sdkserver的url为空!");
            pack = SdkResponse.createFromRequest(service);
        } else {
            // Password values are masked only in the debug log, and the body actually sent is
            // unchanged. The lazy .*? stops at the first closing quote, so "password":"abc" is
            // logged as "password":"*".
            if (postParas.contains("\"password\":\"")) {
                UCLogger.logDebug(TAG, "syncPostInternal", "request:" + errorMessage + ",content=" + postParas.replaceAll("\"password\":\".*?\"", "\"password\":\"*\""));
            } else {
                UCLogger.logDebug(TAG, "syncPostInternal", "request:" + errorMessage + ",content=" + postParas);
            }
            byte[] content = Codec.encode(postParas);
            try {
                byte[] response = client.post(url_, content);
                // Only a reply accepted by ResponseChecker is decoded; anything else yields a
                // failed response.
                if (ResponseChecker.isValid(response)) {
                    String respStr = Codec.decode(response);
                    if (respStr.contains("\"password\":\"")) {
                        UCLogger.logDebug(TAG, "syncPostInternal", "response:" + errorMessage + ",content=" + respStr.replaceAll("\"password\":\".*?\"", "\"password\":\"*\""));
                    } else {
                        UCLogger.logDebug(TAG, "syncPostInternal", "response:" + errorMessage + ",content=" + respStr);
                    }
                    pack = new SdkResponse(service, respStr);
                } else {
                    // Client error code -1 is logged at debug level as no network; any other code
                    // is logged as a decode failure.
                    switch (client.getErrorCode()) {
                        case -1:
                            UCLogger.logDebug(TAG, "syncPostInternal", String.valueOf(errorLogPrefix) + "client not network" + ",content=" + (response != null ? new String(response) : null));
                            break;
                        default:
                            UCLogger.logError(TAG, "syncPostInternal", "parse json or int problem", String.valueOf(errorLogPrefix) + "response m9decode failed" + ",content=" + (response != null ? new String(response) : null));
                            break;
                    }
                    pack = SdkResponse.createFromRequest(service);
                }
            } catch (ConnectTimeoutException e) {
                pack = null;
                UCLogger.logDebug(TAG, "syncPostInternal", String.valueOf(errorLogPrefix) + e.getMessage());
            } catch (ClientProtocolException e2) {
                pack = null;
                UCLogger.logDebug(TAG, "syncPostInternal", String.valueOf(errorLogPrefix) + e2.getMessage());
            } catch (IOException e3) {
                pack = null;
                UCLogger.logDebug(TAG, "syncPostInternal", String.valueOf(errorLogPrefix) + e3.getMessage());
            } catch (IllegalStateException e4) {
                pack = null;
                UCLogger.logErrorWithException(TAG, "syncPostInternal", "specific interface network problem", String.valueOf(errorLogPrefix) + e4.getMessage(), e4);
            } catch (Exception e5) {
                pack = null;
                UCLogger.logErrorWithException(TAG, "syncPostInternal", "specific interface network problem", String.valueOf(errorLogPrefix) + e5.getMessage(), e5);
            }
            if (pack == null) {
                pack = SdkResponse.createFromRequest(service);
            }
            UCLogger.logCost(TAG, "syncPostInternal", "cost", "Service:" + service);
        }
        return pack;
    }
}
