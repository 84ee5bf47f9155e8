/*
 * Forwards a page request to the SDK server. callSdkServer adds the current session sid to the
 * payload and posts it through SdkHttpWorker. When the reply carries a sid, it starts the session
 * refresh timer in LoginController. isSynch returns false for every action.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerService extends BridgeService {

	public static final String CLASS_NAME = "SdkServerService";
	public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

	@Override
	public ServiceResult execute(String action, JSONObject params, String callbackId) {
		ServiceResult serviceResult = null;
		if (action.equals(METHOD_CALL_SDK_SERVER)) {
			serviceResult = callSdkServer(params, callbackId);
		}
		return serviceResult;
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}
	

	public ServiceResult callSdkServer(JSONObject paramObj, String callbackId) {
		try {
			String url = paramObj.optString("url", null);
			String service = paramObj.optString("service");
			JSONObject data = paramObj.optJSONObject("data");
			if(data == null){
				data = new JSONObject();
				UCLogger.logWarn(CLASS_NAME, METHOD_CALL_SDK_SERVER, "paramObj 没有data传递");
			}
			// The current GlobalState.sid overrides any sid the page put in data. A missing data
			// object is replaced by an empty one, so the request still carries sid.
			data.put("sid", GlobalState.sid);
			SdkResponse resp = SdkHttpWorker.postSyncRaw(url, service, data.toString());
			if(resp.isSuccess() && resp.getData() instanceof JSONObject){
				JSONObject jData = (JSONObject)resp.getData();
				String sid = jData.optString("sid");
				int timeOut = jData.optInt("timeout");
				// The timer starts only for a successful reply whose data is a JSONObject with a
				// non-empty sid; a missing timeout is passed as 0. The full response is returned
				// either way.
				if(sid != null && !"".equals(sid)){
					LoginController.startRefreshTimer(sid, timeOut);
				}
			}
			return ServiceResultConverter.toSuccessResult(resp.toJSONObject());
		} catch (JSONException e) {
			UCLogger.logError(CLASS_NAME, METHOD_CALL_SDK_SERVER, "json exception", "json解析异常");
			return ServiceResultConverter.toErrorResult("callSdkServer", e);
		}
	}

}
