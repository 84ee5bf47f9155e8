/*
 * Serves payment actions coming from the JS bridge. execute maps the action string to a handler
 * that does one of three things: reads the shared GlobalState.paymentInfo, forwards an order
 * result to PayCtrl, or drives a CMCC controller or the Alipay plugin. isSynch returns false for
 * cmccPay, cmccGamePay and alixPay and true otherwise. alixPay answers later: it returns NO_RESULT
 * with the callback kept, then pushes the real result to the page through ctx.sendJavascript once
 * the plugin replies.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.json.JsonParser;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.bridge.api.ServiceResult.ResultStatus;
import cn.uc.gamesdk.control.CmccGamePayController;
import cn.uc.gamesdk.control.CmccPayController;
import cn.uc.gamesdk.control.PayCtrl;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;
import cn.uc.gamesdk.request.SdkResponse;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends BridgeService {
	private static final String TAG = "PayService";

	private static final String ACTION_GET_PAYMENT_INFO = "getPaymentInfo";
	private static final String ACTION_PAY_NOTIFY_CP = "payNotifyCp";
	private static final String ACTION_CMCC_PAY = "cmccPay";
	private static final String ACTION_EXIT_SDK = "exitSdk";
	private static final String ACTION_ALIX_PAY = "alixPay";
	private static final String ACTION_CMCC_GAME_PAY = "cmccGamePay";

	public ServiceResult cmccGamePay(JSONObject paramObj) {
		String cpName = paramObj.optString("token");
		int orderType = paramObj.optInt("type");
		String downLink = paramObj.optString("downUrl");
		String referUrl = paramObj.optString("referUrl");
		// Any &amp; entity in loginUrl is turned back into & before the URL is stored.
		String loginUrl = paramObj.optString("loginUrl").replace("&amp;", "&");
		// 下载游戏后等待跳转登录的延时时间
		int delayDown = paramObj.optInt("delayDown");
		// 进入登陆页至跳转回订单页的行为延时
		int delayLogin = paramObj.optInt("delayLogin");
		String ua = paramObj.optString("ua");
		// 秘钥
		String payKey = paramObj.optString("payKey");
		
		String payUrl = paramObj.optString("payUrl");
		String submitVer = paramObj.optString("ver");
		
		String submitAppId = paramObj.optString("tradeId");
		int submitPaymentAmount = paramObj.optInt("orderAmount");
		
		// GameInfo serves as a carrier: pageIndex holds delayDown, pageSize delayLogin, iconUrl
		// loginUrl, subtitle downUrl, author referUrl, imageUrl ua and url payKey.
		GameInfo gameInfo = new GameInfo();
		gameInfo.setPageIndex(delayDown);
		gameInfo.setPageSize(delayLogin);
		gameInfo.setIconUrl(loginUrl);
		gameInfo.setSubtitle(downLink);
		gameInfo.setAuthor(referUrl);
		gameInfo.setImageUrl(ua);
		gameInfo.setUrl(payKey);
		
		Context context = ctx.getContext();
		String androidID = DeviceInfo.getAndroidId(context);
		if (StringUtil.isInvalidId(androidID)) {// androidID无效时使用类型1
			orderType = 1;
		}
		// pay请求对应的host，本地页面时取payUrl的host
		String host = ctx.getCurrentDomain();
		// If payUrl cannot be parsed, the exception is only printed and host stays localhost.
		if (host.equalsIgnoreCase("localhost")) {
			try {
				host = StringUtil.getHost(payUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The controller receives the token as cpName and tradeId as the app id, and its
		// getPayResult response is returned as a success result.
		CmccGamePayController cmccGamePayCtrl = new CmccGamePayController(
				gameInfo, cpName, payUrl, submitVer, orderType, submitPaymentAmount, submitAppId, host);
		return ServiceResultConverter.toSuccessResult(cmccGamePayCtrl
				.getPayResult().toJSONObject());
	}

	public ServiceResult cmccPay(JSONObject paramObj) {
		// The payAmount parameter is passed as the order type. Role and amount details come from
		// GlobalState.paymentInfo, not from the request.
		int orderType = paramObj.optInt("payAmount");
		CmccPayController cmccPayCtrl = new CmccPayController(
				GlobalState.appContext, orderType, GlobalState.paymentInfo,
				GlobalState.channelId);
		return ServiceResultConverter.toSuccessResult(cmccPayCtrl.pay()
				.toJSONObject());
	}

	private ServiceResult exitSdk() {
		ctx.finish();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	@Override
	public ServiceResult execute(final String action, final JSONObject params, final String callbackId) {
		// Unknown actions return null; the action constants are distinct, so at most one branch
		// assigns.
		ServiceResult serviceResult = null;
		if (ACTION_GET_PAYMENT_INFO.equals(action)) {
			serviceResult = getPaymentInfo();
		}
		if (ACTION_PAY_NOTIFY_CP.equals(action)) {
			serviceResult = payNotifyCp(params);
		}
		if (ACTION_EXIT_SDK.equals(action)) {
			serviceResult = exitSdk();
		}
		if (ACTION_CMCC_GAME_PAY.equals(action)) {
			serviceResult = cmccGamePay(params);
		}
		if (ACTION_CMCC_PAY.equals(action)) {
			serviceResult = cmccPay(params);
		}
		if (ACTION_ALIX_PAY.equals(action)) {
            serviceResult = alixPay(params, callbackId);
		}
		return serviceResult;
	}

	public ServiceResult getPaymentInfo() {
		PaymentInfo payInfo = GlobalState.paymentInfo;
		// Without a stored PaymentInfo, a fresh default instance is serialised instead of failing.
		if (payInfo == null) {
			payInfo = new PaymentInfo();
		}
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("roleId", payInfo.getRoleId());
			retObj.put("roleName", payInfo.getRoleName());
			retObj.put("grade", payInfo.getGrade());
			retObj.put("callbackInfo", payInfo.getCustomInfo());
			// callbackUrl is always sent as an empty string.
			retObj.put("callbackUrl", "");
			retObj.put("allowContinuousPay", payInfo.isAllowContinuousPay());
			// Rounds the amount to two decimals through text: 9.999 formats as 10.00 and parses
			// back to 10.0. DecimalFormat follows the default locale, so where the separator is a
			// comma, parseDouble throws the NumberFormatException caught below.
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			double dobAmount=Double.parseDouble(decimalFormat.format(payInfo.getAmount()));
			retObj.put("amount", dobAmount);
		} catch (JSONException e) {
			UCLogger.logErrorWithException(TAG, "getPaymentInfo",
					"json exception", "", e);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		} catch (NumberFormatException f) {
			UCLogger.logWarnWithException(TAG, "getPaymentInfo", "转换double类型报错", f);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", f);
		}
		return ServiceResultConverter.toWrapSuccessResult(retObj);
	}

	@Override
	public boolean isSynch(String action) {
		if (ACTION_CMCC_PAY.equals(action) || ACTION_CMCC_GAME_PAY.equals(action) || ACTION_ALIX_PAY.equals(action)) {
			return false;
		}
		return true;
	}

	public ServiceResult payNotifyCp(JSONObject paramObj) {
		OrderInfo info = new OrderInfo();
		info.setOrderId(paramObj.optString("orderId"));
		info.setOrderAmount((float) paramObj.optDouble("orderAmount"));
		info.setPayWay(paramObj.optInt("payWay"));
		info.setPayWayName(paramObj.optString("payWayName"));
		// code defaults to 1 when absent. orderAmount is NaN when absent, since optDouble returns
		// NaN, and it stays NaN after the float cast.
		int code = paramObj.optInt("code", 1);
		PayCtrl.notifyPayResult(info, code);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

    /**
     * 支付宝安全支付 返回结果
     */
    private ServiceResult alixPay(JSONObject paramObj, final String callbackId){
		// payInfo is null, not empty, when the parameter is missing.
		final String payInfo = paramObj.optString("payInfo", null);
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main thread's
                // Looper. It is handed to PayCtrl.startAlipaySecurity, and its handleMessage sends
                // the result to the page under callbackId.
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
						try {
							String rawResult = (String) msg.obj;
							UCLogger.logDebug("PayService", "alixPay", "in callbackHandler 支付宝插件回调结果=" + rawResult);

                            switch (msg.what) {
                                case 1:
                                    // what 1 carries the plugin's raw string, which is parsed by
                                    // JsonParser.parse with ';' as separator. The untouched string
                                    // is added as rawResult unless the parsed object already has
                                    // that key. A null string sends nothing.
                                    if (rawResult != null) {
                                        try {
                                            JSONObject buildInResult = JsonParser.parse(rawResult, ";");
                                            if (buildInResult != null && !buildInResult.has("rawResult")){
                                                // 加入原始返回结果
                                                buildInResult.put("rawResult", rawResult);
                                            }
                                            ctx.sendJavascript(
                                                    ServiceResultConverter.toWrapSuccessResult(buildInResult).toCallbackString(callbackId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case -1:
                                    // what -1 answers with a failure response carrying code -9,
                                    // wrapped as a success result so the page reads the code
                                    // itself; it then falls into default, which only breaks.
                                    SdkResponse errorResponse = SdkResponse.createFailure(-9, "支付宝插件需要安装");
                                    ctx.sendJavascript(
                                            ServiceResultConverter.toSuccessResult(
                                                    errorResponse.toJSONObject())
                                                    .toCallbackString(callbackId));
                                default:
                                    break;
                            }
                            super.handleMessage(msg);
						} catch (Exception e2) {
							UCLogger.logError("PayService", "alixPay",
									"SDK INNER API call error", "支付宝插件异常");
						}
                    }
                };
                PayCtrl.startAlipaySecurity(ctx.getContext(), payInfo, handler);
            }
        });
        // keepCallback is set so that callbackId is still usable when the handler later calls
        // sendJavascript.
        ServiceResult serviceResult = new ServiceResult(ResultStatus.NO_RESULT);
        serviceResult.setKeepCallback(true);
        return serviceResult;
    }
}
