/*
 * Builds ServiceResult objects whose payload is a JSONObject carrying success, data and msg
 * fields. Every public entry point funnels into toServiceResult or wraps a caller's JSON directly,
 * and all results carry ResultStatus.OK, so failure is signalled only by success=false inside the
 * JSON. Results with success=true and no data or message share one static JSONObject built once in
 * the static block instead of getting a fresh object each time.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述: ServiceResult辅助类
 *
 */
public class ServiceResultConverter {

	public static final String CLASS_NAME = "ServiceResultConverter";

	/**
	 * json数据中数据字段的Key
	 */
	private static final String DATA_KEY = "data";
	
	/**
	 * json数据中是否成功的Key
	 */
	private static final String SUCCESS_KEY = "success";
	
	/**
	 * json数据中消息字段的Key
	 */
	private static final String MSG_KEY = "msg";
	
	/**
	 * json数据中代码字段的Key
	 */
	private static final String CODE_KEY = "code";
	
	// 设置默认构造ServiceResult实例所需JSON
	private static final JSONObject DEFAULT_RESULT;
	static{
		DEFAULT_RESULT = new JSONObject();
		try {
			DEFAULT_RESULT.put(DATA_KEY, null);
			DEFAULT_RESULT.put(SUCCESS_KEY, true);
			DEFAULT_RESULT.put(MSG_KEY, null);
			DEFAULT_RESULT.put(CODE_KEY, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据传入的参数构造ActionNotfound的ServiceResult
	 *
	 * @param service
	 * @param action
	 */
	public static ServiceResult toActionNotFoundResult(String service, String action){
		// For example, service "user" and action "login" give the message
		// "Service=user,Action=login not found".
		return toErrorResult("Service="+service+",Action="+action+" not found");
	}
	
	/**
	 * 根据错误信息构造失败的ServiceResult
	 *
	 * @param msg
	 */
	public static ServiceResult toErrorResult(String msg){
		return toServiceResult(false, null, msg);
	}

	/**
	 * 根据方法名和异常构造失败的ServiceResult
	 *
	 * @param service
	 * @param ex
	 */
	public static ServiceResult toErrorResult(String service, Exception ex){
		// If the exception has no message, string concatenation yields "Error=null"; a null ex
		// throws a NullPointerException here.
		return toErrorResult("Method="+service+",Error="+ex.getMessage());
	}
	
	/**
	 * 返回传入参数构造的ServiceResult的字符串形式
	 *
	 * @param service
	 * @param ex
	 */
	public static String toErrorResultStr(String service, Exception ex){
		return toErrorResult("Method="+service+",Error="+ex.getMessage()).toString();
	}
	
	/**
	 * 根据传入的参数构造ServiceResult
	 *
	 * @param success
	 * @param data
	 * @param msg
	 */
	private static ServiceResult toServiceResult(boolean success, Object data, String msg){
		JSONObject result;
		// 若success=true、data为空且msg为空，则直接使用默认返回值
		if(success && data==null && StringUtil.isEmpty(msg)){
			result = DEFAULT_RESULT;
		}else{
			result=new JSONObject();
			try {
				// With data null, org.json drops the data key rather than storing a JSON null, so
				// error results carry only success and msg.
				result.put(DATA_KEY, data);
				result.put(SUCCESS_KEY, success);
				result.put(MSG_KEY, msg);
			} catch (JSONException e) {
				UCLogger.logError(CLASS_NAME, "toServiceResult", "SDK INNER API call error", "json解析异常");
			}
		}
		return new ServiceResult(ServiceResult.ResultStatus.OK, result);
	}

	/**
	 * 直接用传入的JSON构造成功的ServiceResult
	 *
	 * @param result
	 */
	public static ServiceResult toSuccessResult(JSONObject result){
		return new ServiceResult(ServiceResult.ResultStatus.OK, result);
	}
	
	/**
	 * 直接将success设置为true, msg置空，data保存传入的对象，再调用toServiceResult
	 *
	 * @param data
	 */
	public static ServiceResult toWrapSuccessResult(Object data){
		// Passes an empty message rather than null, so whether a null data argument reaches the
		// shared default depends on how StringUtil.isEmpty treats "".
		return toServiceResult(true, data,"");
	}
	
}
