/*
 * Exposes one bridge action, smsSendMessage, which sends a text message through the platform
 * SmsManager; isSynch returns true for every action.
 */
package cn.uc.gamesdk.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.util.StringUtil;

import org.json.JSONObject;

public class PhoneService extends BridgeService {

	public static final String CLASS_NAME = "PhoneService";
	public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

	@Override
	public boolean isSynch(String action) {
		return true;
	}

	public ServiceResult smsSendMessage(JSONObject paramObj) {
		String number = paramObj.optString("dstAddr");
		String text = paramObj.optString("text");
		// Nothing is sent unless both dstAddr and text are non-empty, yet success is returned in
		// both cases. The broadcast PendingIntent wraps an empty Intent, so nothing in this class
		// acts on the send status.
		if (StringUtil.isNotEmpty(number) && StringUtil.isNotEmpty(text)) {
			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent sentIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			smsManager.sendTextMessage(number, null, text, sentIntent, null);
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	@Override
	public ServiceResult execute(String action, JSONObject params, String callbackId) {
		ServiceResult serviceResult = null;
		if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
			serviceResult = smsSendMessage(params);
		}
		return serviceResult;
	}

}
