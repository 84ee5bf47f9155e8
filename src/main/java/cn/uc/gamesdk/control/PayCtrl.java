/*
 * Handles fixed-amount payments and the Alipay security plugin. createFixedAmountOrder posts an
 * order carrying session and role data and builds an OrderInfo on success. It reports every
 * outcome through notifyPayResult, which maps server codes to callback codes. startAlipaySecurity
 * launches the plugin, or signals the handler when the plugin is absent.
 */
package cn.uc.gamesdk.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.uc.gamesdk.alipay.AlipayPluginChecker;
import cn.uc.gamesdk.alipay.AlipaySecurityHandler;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.RoundedChargeData;

import org.json.JSONObject;

/**
 * 支付相关控制类
 */
public class PayCtrl {
	public static final String PAY_WAY_FIXED_NAME = "固定金额支付";
	public static final int PAY_WAY_FIXED = 0;

	
	/**
	 * 内部调用:
	 * 生成固定金额订单
	 * @param amount- 固定金额
	 * @return "pay.page.wap.create" SdkResponse
	 */
	public static SdkResponse createFixedAmountOrder(float amount) {
		OrderInfo retObj = null;
		
		RoundedChargeData obj = new RoundedChargeData();
		obj.setPayAmount(amount);// 充值金额
		obj.setPayWay(PAY_WAY_FIXED);// 支付方式
		obj.setSid(GlobalState.sid);
        
        // paymentInfo为空时使用默认值
        PaymentInfo payInfo = GlobalState.paymentInfo;
        // Without stored payment info, a fresh PaymentInfo supplies its default grade, role and
        // custom info.
        if(null == payInfo){
        	payInfo = new PaymentInfo();
        }
		obj.setGrade(payInfo.getGrade());
		obj.setRoleId(payInfo.getRoleId());
		obj.setRoleName(payInfo.getRoleName());
		obj.setCallbackInfo(payInfo.getCustomInfo());

		SdkResponse retVal = SdkHttpWorker.postSync("pay.page.wap.create", obj);
		int code = retVal.getCode();
		if (retVal.isSuccess()) {
			JSONObject data = (JSONObject) retVal.getData();
			retObj = new OrderInfo();
			retObj.setOrderAmount(amount);
			retObj.setOrderId(data.optString("orderId"));
			retObj.setPayWay(PAY_WAY_FIXED);
			retObj.setPayWayName(PAY_WAY_FIXED_NAME);
		}
		
		// The result is reported whether or not the request succeeded; on failure retObj is still
		// null here.
		notifyPayResult(retObj, code);// 返回支付结果

		return retVal;
	}
	
	
	/** 请求支付宝安全插件 */
	public static void startAlipaySecurity(Context context, String partner,
			Handler handler) {
		
		AlipayPluginChecker aliCheck = new AlipayPluginChecker(context);
		if(!aliCheck.isPluginInstalled()){
			// When the plugin is not installed, the handler receives message -1 and nothing is
			// launched.
			handler.sendEmptyMessage(-1);
			return;
		}
		
		AlipaySecurityHandler aliSecuredHandler = new AlipaySecurityHandler();
		try {
			// context must be an Activity: a failed cast or a plugin exception is caught and shows
			// a toast. The opening toast and the stat event happen only when the start call
			// returns true.
			if(aliSecuredHandler.startSecurityPlugin(partner, handler, 1, (Activity) context)){
				AppUtils.showToast("正在打开支付宝安全插件");
				
				UCLogger.logStatEvent("aliCallPlugin", "S", "");
			}
		} catch (Exception e) {
			AppUtils.showToast("支付宝安全插件异常");
		}
	}
	
	
	/**
	 * 回调给CP支付结果,并不主动验证支付结果
	 */
	public static void notifyPayResult(OrderInfo orderInfo, int code){
		int returnCode = -2;
		// Mapping: 1 becomes 0 and copies payWay into the payType fields, 11 becomes -11, -4
		// becomes -10, and any other code becomes -2. Code 1 dereferences orderInfo, so it must be
		// non-null in that case.
		switch (code) {
		case 1:
			returnCode = 0;
			orderInfo.setPayType(orderInfo.getPayWay());
			orderInfo.setPayTypeName(orderInfo.getPayWayName());
			break;
		case 11:
			returnCode = -11;
			break;
		case -4:
			returnCode = -10;
			break;
		}
		CallbackDispatcher.postPayResult(returnCode, orderInfo);
	}


}
