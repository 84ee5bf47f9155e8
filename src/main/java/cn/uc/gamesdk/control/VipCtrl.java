/*
 * Sends the two VIP requests for the current session and reports their outcome through
 * CallbackDispatcher. requestVipStatus posts ucid.vip.isVip and delivers a boolean, while
 * requestVipInfo posts ucid.vip.info and builds a VipInfo with status, grade, validity dates and a
 * PrivilegeInfo list. Both run asynchronously with GlobalState.sid, report code 0 on success and
 * translate request error codes into callback codes on failure.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.info.PrivilegeInfo;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ResponseCallback;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.GetVipInfoData;
import cn.uc.gamesdk.request2.IsVipData;
import cn.uc.gamesdk.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * VIP接口
 * 
 */
public class VipCtrl {
	public static final String TAG = "VipCtrl";

	/**
	 * VIP检查
	 * 
	 * @param context
	 */
	public static void requestVipStatus(Context context) {
		// Only the session id goes into the request; the context argument is not read.
		IsVipData isVip = new IsVipData();
		isVip.setSid(GlobalState.sid);
		SdkHttpWorker.postAsync("ucid.vip.isVip", isVip, new ResponseCallback() {
			// Runs when the request finishes; a status of exactly 1 means VIP, while any other
			// value, including the fallback 0 passed to JsonUtil.getInt, gives false.
			@Override
			public final void onResponse(SdkResponse sdkResponse) {
				// 请求后数据，回调处
				if (sdkResponse.isSuccess()) {
					// 请求成功 ,获取返回数据
					JSONObject j = (JSONObject) sdkResponse.getData();
					// 获取json数据失败就默认不是vip
					boolean isVip = JsonUtil.getInt(j, "status", 0) == 1 ? true
							: false;

					UCLogger.logDebug(TAG, "isVip",
							"isVip value = :" + isVip);
					CallbackDispatcher.postVipCheckResult(0, isVip);

				} else {
					// 请求失败，将请求错误码转换为回调错误码
					switch (sdkResponse.getCode()) {
					// -4, -3 and 11 become -10, -12 and -11 with a null value; any other code
					// reports -400 with false instead of null.
					case -4:
						CallbackDispatcher.postVipCheckResult(-10, null);
						break;
					case -3:
						CallbackDispatcher.postVipCheckResult(-12, null);
						break;
					case 11:
						CallbackDispatcher.postVipCheckResult(-11, null);
						break;
					default:
						CallbackDispatcher.postVipCheckResult(-400, false);
						break;
					}

					UCLogger.logDebug(TAG, "isVip", "请求接口出错");
				}
			}
		});
	}

	/**
	 * 获取VIP信息及其特权状态
	 * 
	 * @param context
	 */
	public static void requestVipInfo(Context context) {
		GetVipInfoData vipInfo = new GetVipInfoData();

		vipInfo.setSid(GlobalState.sid);

		SdkHttpWorker.postAsync("ucid.vip.info", vipInfo,
				new ResponseCallback() {
					@Override
					public final void onResponse(SdkResponse sdkResponse) {
						// 请求后数据，回调处
						if (sdkResponse.isSuccess()) {
							// 请求成功 ,获取返回数据
							VipInfo vipInfo = new VipInfo();
							ArrayList<PrivilegeInfo> privilegeInfoList = new ArrayList<PrivilegeInfo>();
							JSONObject j = (JSONObject) sdkResponse.getData();
							// status, grade, validFrom and validTo are read with 0 or an empty
							// string as the fallback argument; cmbInfo is looked up with null as
							// its fallback and then handed to those getters as is.
							int status = JsonUtil.getInt(j, "status", 0);
							vipInfo.setStatus(status);

							// cmbInfo
							JSONObject cmbInfoJSON = JsonUtil.optJSONObject(j,
									"cmbInfo", (JSONObject) null);
							int grade = JsonUtil.getInt(cmbInfoJSON, "grade", 0);
							String validFrom = JsonUtil.getString(cmbInfoJSON,
									"validFrom", "");
							String validTo = JsonUtil.getString(cmbInfoJSON,
									"validTo", "");
							vipInfo.setGrade(grade);
							vipInfo.setValidFrom(validFrom);
							vipInfo.setValidTo(validTo);

							// privs
							JSONArray privs = JsonUtil.optJSONArray(j, "privs",
									(JSONArray) null);
							// The privilege list is set on every success, left empty when privs is
							// absent, so the callback receives a list object in that case.
							if (privs != null) {
								for (int i = 0; i < privs.length(); i++) {
									JSONObject privsJSON = null;
									try {
										// An element that is not an object is printed, and the
										// loop goes on with privsJSON left null for that index.
										privsJSON = privs.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String pId = JsonUtil.getString(privsJSON,
											"pId", "");
									int enjoy = JsonUtil.getInt(privsJSON,
											"enjoy", 0);
									PrivilegeInfo privilegeInfo = new PrivilegeInfo();
									privilegeInfo.setpId(pId);
									privilegeInfo.setEnjoy(enjoy);
									privilegeInfoList.add(privilegeInfo);
								}
							}
							vipInfo.setPrivilegeList(privilegeInfoList);

							CallbackDispatcher.postVipInfoResult(0, vipInfo);

						} else {
							// 将请求错误码转换为回调错误码
							switch (sdkResponse.getCode()) {
							// The default here is -401, which keeps info failures apart from the
							// -400 of the status check.
							case -4:
								CallbackDispatcher.postVipInfoResult(-10, null);
								break;
							case -3:
								CallbackDispatcher.postVipInfoResult(-12, null);
								break;
							case 11:
								CallbackDispatcher.postVipInfoResult(-11, null);
								break;
							default:
								CallbackDispatcher.postVipInfoResult(-401, null);
								break;
							}

							UCLogger.logDebug(TAG, "getVipInfo", "请求接口出错");
						}
					}
				});
	}
}
