package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * Result of a service action as the page receives it:
 * {"status":ordinal of ResultStatus,"message":data,"keepCallback":bool}.
 */
public class ServiceResult {

	public enum ResultStatus {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final ResultStatus status;
	private final Object message;
	private boolean keepCallback = false;

	public ServiceResult(ResultStatus status) {
		this(status, (JSONObject) null);
	}

	public ServiceResult(ResultStatus status, JSONObject message) {
		this.status = status;
		this.message = message;
	}

	ServiceResult(ResultStatus status, String message) {
		this.status = status;
		this.message = message;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public String toJsonString() {
		String messageJson = message == null ? "null"
				: message instanceof JSONObject ? message.toString() : JSONObject.quote(message.toString());
		return "{\"status\":" + status.ordinal() + ",\"message\":" + messageJson + ",\"keepCallback\":"
				+ keepCallback + "}";
	}

	/**
	 * The statement that hands this result to the page's callback with the given id.
	 */
	public String toCallbackString(String callbackId) {
		return "try{bridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + toJsonString()
				+ ");}catch(e){console.log(e);};";
	}
}
