/*
 * Requests one page of the current user's friends from the server and delivers the result through
 * CallbackDispatcher.postFriendListResult. fetchFriends fills a UCZoneFriendData with page, count,
 * type and the session id from GlobalState, then posts it asynchronously. The callback either
 * turns the response into a UCFriendList with code 0 or maps the request error code to a callback
 * code with a null list.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.info.UCFriendInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ResponseCallback;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.UCZoneFriendData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsFriendCtrl {
	public static final String TAG = "SnsCtrl";

	public static void fetchFriends(Context context, int startPage,
			int pageSize, int type) {
		UCZoneFriendData uCZoneFriendData = new UCZoneFriendData();
		uCZoneFriendData.setPage(startPage);
		uCZoneFriendData.setCount(pageSize);
		uCZoneFriendData.setType(type);
		uCZoneFriendData.setSid(GlobalState.sid);
		SdkHttpWorker.postAsync("ucid.sns.getFriends", uCZoneFriendData,
				new ResponseCallback() {
					@Override
					public final void onResponse(SdkResponse sdkResponse) {
						if (sdkResponse.isSuccess()) {
							JSONObject jsonObj = (JSONObject) sdkResponse
									.getData();
							try {
								// The response also carries a renewed session id and timeout,
								// which restart the login refresh timer before the list is built.
								// If any key read here is missing, the JSONException skips the
								// rest, so no callback is posted at all, only an error log.
								LoginController.startRefreshTimer(
										jsonObj.getString("sid"),
										jsonObj.getInt("timeout"));
								ArrayList arrayList = new ArrayList();
								JSONArray jsonArray = jsonObj
										.getJSONArray("ucid");
								int length = jsonArray.length();
								// Each element of the ucid array is an integer id wrapped in its
								// own UCFriendInfo, so [101, 205] yields two entries in that
								// order.
								for (int i = 0; i < length; ++i) {
									int ucid = jsonArray.getInt(i);
									UCFriendInfo uCFriendInfo = new UCFriendInfo();
									uCFriendInfo.setUcid(ucid);
									arrayList.add(uCFriendInfo);
								}
								// totalCount is read as its own field and is not derived from the
								// length of the ucid array.
								int totalCount = jsonObj.getInt("totalCount");
								UCFriendList uCFriendList = new UCFriendList();
								uCFriendList.setEntityList(arrayList);
								uCFriendList.setTotalCount(totalCount);
								uCFriendList.setStatus(0);
								CallbackDispatcher.postFriendListResult(0,
										uCFriendList);
							} catch (JSONException e1) {
								e1.printStackTrace();
								UCLogger.logError(SnsFriendCtrl.TAG,
										"getUCZoneFriendList", "json exception",
										"Json数据解析失败");
							}
						} else {
							// 将请求错误码转换为回调错误码
							switch (sdkResponse.getCode()) {
							// Request codes -4, -3 and 11 map to -10, -12 and -11; every other
							// failure code reports -300, and all failures pass a null list.
							case -4:
								CallbackDispatcher.postFriendListResult(-10,
										null);
								break;
							case -3:
								CallbackDispatcher.postFriendListResult(-12,
										null);
								break;
							case 11:
								CallbackDispatcher.postFriendListResult(-11,
										null);
								break;
							default:
								CallbackDispatcher.postFriendListResult(-300,
										null);
								break;
							}
						}
					}
				});
	}
}
