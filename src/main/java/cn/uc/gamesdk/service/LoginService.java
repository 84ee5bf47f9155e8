/*
 * Serves login-related actions coming from the JS bridge. execute matches the action string to one
 * private handler. Each handler reads its parameters from a JSONObject, works through
 * LoginController, the history DAOs or the shared GlobalState fields, and wraps the outcome with
 * ServiceResultConverter. The session lives in GlobalState.sid and GlobalState.loggedIn, which
 * loginNotifyCp, logout and logoutNotifyCp set or clear; results for the game go out through
 * CallbackDispatcher. The static historyLoaded flag is shared by every instance and limits the
 * remote UCID history sync.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.bridge.api.BridgeService;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.control.MenuCtrl;
import cn.uc.gamesdk.model.FlagStateBean;
import cn.uc.gamesdk.model.StringRecord5;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.database.legacy.GameUserHistoryDao;
import cn.uc.gamesdk.database.legacy.UcidHistoryDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.AccountInfo;
import cn.uc.gamesdk.model2.LoginState;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BridgeService {
	private static final String TAG = "LoginService";
	private static final String ACTION_GET_LOGIN_CONFIG = "getLoginConfig";
	private static final String ACTION_GET_LOGIN_HISTORY_WITH_GAME = "getLoginHistoryWithGame";
	private static final String ACTION_GET_LOGIN_HISTORY_WITH_GAME_SYNC = "getLoginHistoryWithGameSync";
	private static final String ACTION_DELETE_LOGIN_HISTORY = "deleteLoginHistory";
	private static final String ACTION_LOGIN = "login";
	private static final String ACTION_REGISTER = "register";
	private static final String ACTION_DO_LOGIN_FOR_REGISTER = "doLoginForRegister";
	private static final String ACTION_EXIT_SDK = "exitSdk";
	private static final String ACTION_LOGIN_NOTIFY_CP = "loginNotifyCp";
	private static final String ACTION_LOGOUT = "logout";
	private static final String ACTION_CHANGE_PASSWORD = "changePassword";
	private static final String ACTION_LOGOUT_NOTIFY_CP = "logoutNotifyCp";
	private static final String ACTION_GET_UCID_LOGIN_HISTORY_COUNT = "getUCIDLoginHistoryCount";

	/**
	 * Public name of an extra action that execute routes to getLoginHistorySync rather than
	 * getLoginHistory, so it never triggers the remote sync; isSynch returns false for it.
	 */
	public static final String METHOD_GET_LOGIN_HISTORY = "getLoginHistory";

	/**
	 * Assigned the return value of LoginController.syncUcidHistoryRemote. While it is false, every
	 * getLoginHistory call that finds no local UCID history tries the sync again. Once true, it is
	 * never reassigned, so the sync is skipped from then on.
	 */
	private static boolean historyLoaded = false;

	/**
	 * 获取登录配置信息
	 * 
	 */
	private ServiceResult getLoginConfig() {
		JSONObject retObj = new JSONObject();
        // 上次登录的账号类型
		try {
			retObj.put("lastAccountType", SdkPreference.getUserAccountType());
			retObj.put("allowGameLogin", CallbackDispatcher.getUserLogin() != null);
			retObj.put("gameAccountTitle", GlobalState.nickName);
		} catch (JSONException e) {
			UCLogger.logErrorWithException(TAG, "getLoginConfig"
					, "json exception", "json解析异常", e);
			// The partly filled object is dropped and an error result naming getLoginConfig is
			// returned instead.
			return ServiceResultConverter.toErrorResult("getLoginConfig", e);
		}
		return ServiceResultConverter.toWrapSuccessResult(retObj);
	}

	/**
	 * 以游戏为纬度获取登录历史
	 * 
	 */
	private ServiceResult getLoginHistoryWithGame(JSONObject paramObj) {
		return getLoginHistory(paramObj);
	}

	/**
	 * 以游戏为纬度同步获取登录历史
	 * 
	 */
	private ServiceResult getLoginHistoryWithGameSync(JSONObject paramObj) {
		return getLoginHistorySync(paramObj);
	}

	/**
	 * 获取登录历史，根据paramObj中的accountType获取对应的账户历史
	 * 
	 */
	private ServiceResult getLoginHistory(JSONObject paramObj) {
		UCLogger.logCost("LoginService", "getLoginHistory", "enter", "");
		// A missing accountType defaults to 0, so a caller that omits it gets the UCID history.
		int accountType = paramObj.optInt("accountType", 0);
		JSONArray retArray = new JSONArray();
		switch (accountType) {
		case 0: {
			UcidHistoryDao ucidHistoryDao = DaoFactory.createUcidHistoryDao();
			ArrayList<LoginState> histories = ucidHistoryDao.querySdHistories();
			// The remote sync runs only when the local UCID history is empty and no earlier sync
			// has succeeded. The second query returns whatever rows the sync wrote; if the sync
			// reports failure, historyLoaded stays false and the next empty read retries.
			if (histories.size() == 0 && !historyLoaded) {
				historyLoaded = LoginController.syncUcidHistoryRemote(AppUtils.getContext());
				histories = ucidHistoryDao.querySdHistories();
			}
			// Each LoginState becomes one JSON object, kept in the order the DAO query returned
			// them.
			for (int i = 0, size = histories.size(); i < size; i++) {
				retArray.put(histories.get(i).toJson());
			}
			UCLogger.logCost("LoginService", "getLoginHistory", "cost", "获取UC账号历史");
			return ServiceResultConverter.toWrapSuccessResult(retArray);
		}
		case 1: {//获取游戏历史
			// Game-account history has no remote fallback; an empty table gives an empty array.
			GameUserHistoryDao gameUserHisDao = DaoFactory.createGameUserHistoryDao();
			ArrayList<AccountInfo> histories = gameUserHisDao.queryAll();
			for (int i = 0, size = histories.size(); i < size; i++) {
				AccountInfo accountInfo = histories.get(i);
				retArray.put(accountInfo.toJson());
			}
			UCLogger.logCost("LoginService", "getLoginHistory", "cost", "获取游戏账号历史");
			return ServiceResultConverter.toWrapSuccessResult(retArray);
		}
		// Any other accountType, for example 2, yields an error result rather than an empty array.
		default:
			UCLogger.logCost("LoginService", "getLoginHistory", "cost", "accountType参数错误");
			return ServiceResultConverter.toErrorResult("accountType参数有误");
		}
	}
	
	/**
	 * 获取登录历史，根据paramObj中的accountType获取对应的账户历史
	 * 
	 */
	private ServiceResult getLoginHistorySync(JSONObject paramObj) {
		// Same as getLoginHistory except that case 0 reads only the local UCID history and never
		// calls the remote sync, so an empty database gives an empty array.
		UCLogger.logCost("LoginService", "getLoginHistorySync", "enter", "");
		int accountType = paramObj.optInt("accountType", 0);
		JSONArray retArray = new JSONArray();
		switch (accountType) {
		case 0: {
			UcidHistoryDao ucidHistoryDao = DaoFactory.createUcidHistoryDao();
			ArrayList<LoginState> histories = ucidHistoryDao.querySdHistories();
			for (int i = 0, size = histories.size(); i < size; i++) {
				retArray.put(histories.get(i).toJson());
			}
			UCLogger.logCost("LoginService", "getLoginHistorySync", "cost", "获取UC账号历史");
			return ServiceResultConverter.toWrapSuccessResult(retArray);
		}
		case 1: {//获取游戏历史
			GameUserHistoryDao gameUserHisDao = DaoFactory.createGameUserHistoryDao();
			ArrayList<AccountInfo> histories = gameUserHisDao.queryAll();
			for (int i = 0, size = histories.size(); i < size; i++) {
				AccountInfo accountInfo = histories.get(i);
				retArray.put(accountInfo.toJson());
			}
			UCLogger.logCost("LoginService", "getLoginHistorySync", "cost", "获取游戏账号历史");
			return ServiceResultConverter.toWrapSuccessResult(retArray);
		}
		default:
			UCLogger.logCost("LoginService", "getLoginHistorySync", "cost", "accountType参数错误");
			return ServiceResultConverter.toErrorResult("accountType参数有误");
		}
	}
	
	
	/**
	 * 获取登录历史总个数
	 * */
	private ServiceResult getLoginHistoryTotal(JSONObject paramObj) {
		UcidHistoryDao ucidHistoryDao = DaoFactory.createUcidHistoryDao();
		int count = ucidHistoryDao.countHistories();
		JSONObject retObj = new JSONObject();
		// A negative count is taken as a DAO failure: no count field is added, and the has check
		// below turns that into an error result. A JSONException has the same effect. Zero is a
		// valid count.
		if(count >= 0){
			try {
				retObj.put("count", count);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (retObj.has("count")) {
			// 以有无这个字段来断定是否遇到错误
			return ServiceResultConverter.toWrapSuccessResult(retObj);
		} else {
			return ServiceResultConverter.toErrorResult("获取UC账号登录历史出错");
		}
	}
	
	
	/**
	 * 根据paramObj中的信息删除历史
	 * 
	 */
	private ServiceResult deleteLoginHistory(JSONObject paramObj) {
		// optInt without a default returns 0 when accountType is missing, so such a request
		// deletes from the UCID history; optString gives an empty name for a missing account.
		int accountType = paramObj.optInt("accountType");
		String name = paramObj.optString("account");
		switch (accountType) {
		case 0: {
			// 从数据库中标记删除对应的登录信息
			UcidHistoryDao accountDao = DaoFactory.createUcidHistoryDao();
			LoginState ucidHistory = new LoginState();
			ucidHistory.setAccount(name);
			// UCID entries are only marked deleted in the history table, and the same name is also
			// removed from the account DAO.
			accountDao.markDeleted(ucidHistory);
			DaoFactory.createAccountDao().removeUser(name);
			return ServiceResultConverter.toWrapSuccessResult(null);
		}
		case 1: {//从游戏历史的记录中找出该条记录，然后删除
			GameUserHistoryDao accountDao = DaoFactory.createGameUserHistoryDao();
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccount(name);
			// The probe AccountInfo has only its account set, so that is the only value
			// deleteHistory receives to identify the row.
			accountDao.deleteHistory(accountInfo);
			return ServiceResultConverter.toWrapSuccessResult(null);
		}
		default:
			return ServiceResultConverter.toErrorResult("accountType参数有误");
		}
	}
    /**
     *  注册后进行登录
     */
    private ServiceResult doLoginForRegister(JSONObject paramObj){
        // Success is returned whatever loginWithCachedUcid does; this handler reports no login
        // outcome of its own.
        LoginController.loginWithCachedUcid(ctx.getContext());

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult exitSdk() {
		ctx.finish();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private ServiceResult loginNotifyCp(JSONObject paramObj) {
		int code = paramObj.optInt("code");
		String msg = paramObj.optString("msg");
		// Only code 1 counts as success: loggedIn becomes true and 0 is posted. Any other code,
		// including a missing one that optInt reads as 0, sets loggedIn false and posts -200. msg
		// is passed through in both cases.
		if(code == 1) {
			GlobalState.loggedIn = true;
			CallbackDispatcher.postLoginResult(0, msg);
		}else {
			GlobalState.loggedIn = false;
			CallbackDispatcher.postLoginResult(-200, msg);
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private ServiceResult login(JSONObject paramObj) {
		UCLogger.logCost("LoginService", "login", "enter", "");
		try {
			String loginName = paramObj.optString("account");
			String password = paramObj.optString("password");
            int accountType = paramObj.optInt("accountType");
			// getBoolean throws JSONException if rememberPassword is missing or not a boolean, and
			// the catch below turns that into an error result. The other fields fall back to
			// defaults.
			boolean keepPassword = paramObj.getBoolean("rememberPassword");
			boolean isAutoLongin = paramObj.optBoolean("isAutoLogin", false);
			// The FlagStateBean carries the request: name holds the account, code the accountType,
			// message the password, cancelled the remember-password flag and success the
			// auto-login flag.
			FlagStateBean flagStateBean = new FlagStateBean();
			flagStateBean.setName(loginName);
			flagStateBean.setCode(accountType);
			flagStateBean.setMessage(password);
			flagStateBean.setCancelled(keepPassword);
			flagStateBean.setSuccess(isAutoLongin);
			SdkResponse resp = LoginController.login(flagStateBean);
			UCLogger.logCost("LoginService", "login", "cost", "");
			// The menu is refreshed after every login attempt, whether or not resp reports
			// success. resp is always wrapped as a success result, so the page reads the login
			// status from its body.
			MenuCtrl.refresh("menu", true);
			return ServiceResultConverter.toSuccessResult(resp.toJSONObject());
		} catch (JSONException e) {
			UCLogger.logError("LoginService", "login",
					"json exception", "json解析异常");
			UCLogger.logCost("LoginService", "login", "cost", "出现异常");
			return ServiceResultConverter.toErrorResult("login", e);
		}
	}

	private ServiceResult register(JSONObject paramObj) {
		UCLogger.logCost("LoginService", "register", "enter", "");
		String userName = paramObj.optString("nickName");
		String password = paramObj.optString("password");
		String email = paramObj.optString("email");
		String ucid = paramObj.optString("name");
		String mobile = paramObj.optString("mobile");
		// The StringRecord5 fields hold: label the nickName, extra the email, remark the mobile,
		// detail the name parameter and content the password.
		StringRecord5 usrRegInfo = new StringRecord5();
		usrRegInfo.setLabel(userName);
		usrRegInfo.setExtra(email);
		usrRegInfo.setRemark(mobile);
		usrRegInfo.setDetail(ucid);
		usrRegInfo.setContent(password);
		SdkResponse resp = LoginController.register(ctx.getContext(),
				usrRegInfo);
		UCLogger.logCost("LoginService", "register", "cost", "");
		return ServiceResultConverter.toSuccessResult(resp.toJSONObject());
	}

	private ServiceResult logout(JSONObject paramObj) {
		// Clears only the local session state; unlike logoutNotifyCp, it posts no result to the
		// game.
		GlobalState.sid = "";
		GlobalState.loggedIn = false;
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	@Override
	public boolean isSynch(String action) {
		// Returns true for nine actions. getLoginHistoryWithGame, login, register, changePassword,
		// getLoginHistory and any unknown action return false.
		return ACTION_DELETE_LOGIN_HISTORY.equals(action) || ACTION_GET_LOGIN_CONFIG.equals(action) || ACTION_EXIT_SDK.equals(action)
				|| ACTION_DO_LOGIN_FOR_REGISTER.equals(action) || ACTION_LOGIN_NOTIFY_CP.equals(action) || ACTION_LOGOUT.equals(action)
				|| ACTION_GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(action) || ACTION_LOGOUT_NOTIFY_CP.equals(action) || ACTION_GET_UCID_LOGIN_HISTORY_COUNT.equals(action);
	}

	private ServiceResult changePassword(JSONObject paramObj) {
		UCLogger.logCost("LoginService", "changePassword", "enter", "");
		String oldPwd = paramObj.optString("oldPassword");
		String newPwd = paramObj.optString("password");
		// Missing passwords are passed as empty strings, and the controller's response is returned
		// whole as a success result.
		SdkResponse resp = LoginController.changePassword(ctx.getContext(),
				oldPwd, newPwd);
		UCLogger.logCost("LoginService", "changePassword", "cost", "");
		return ServiceResultConverter.toSuccessResult(resp.toJSONObject());
	}

	private ServiceResult logoutNotifyCp(JSONObject paramObj) {
		int code = paramObj.optInt("code");
		String msg = paramObj.optString("msg");
		// On code 1 the session is cleared and 0 is posted. Otherwise -2 is posted and sid and
		// loggedIn keep their values.
		if(code == 1) {
			GlobalState.sid = "";
			GlobalState.loggedIn = false;
			CallbackDispatcher.postExitResult(0, msg);
		}else {
			CallbackDispatcher.postExitResult(-2, msg);
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
		// The checks are separate ifs, but each compares against a distinct constant, so at most
		// one handler runs. An unmatched action leaves serviceResult null, which is logged and
		// returned.
		ServiceResult serviceResult = null;
		if (ACTION_GET_LOGIN_CONFIG.equals(action)) {
			serviceResult = getLoginConfig();
		}
		if (ACTION_GET_LOGIN_HISTORY_WITH_GAME.equals(action)) {
			serviceResult = getLoginHistoryWithGame(paramObj);
		}
		if (ACTION_GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(action)) {
			serviceResult = getLoginHistoryWithGameSync(paramObj);
		}
		if (ACTION_DELETE_LOGIN_HISTORY.equals(action)) {
			serviceResult = deleteLoginHistory(paramObj);
		}
		if (ACTION_LOGIN.equals(action)) {
			serviceResult = login(paramObj);
		}
		if (ACTION_REGISTER.equals(action)) {
			serviceResult = register(paramObj);
		}
        if (ACTION_DO_LOGIN_FOR_REGISTER.equals(action)) {
            serviceResult = doLoginForRegister(paramObj);
        }
		if (ACTION_EXIT_SDK.equals(action)) {
			serviceResult = exitSdk();
		}
		if (ACTION_LOGIN_NOTIFY_CP.equals(action)) {
			serviceResult = loginNotifyCp(paramObj);
		}
		if (ACTION_LOGOUT.equals(action)) {
			serviceResult = logout(paramObj);
		}
		if (ACTION_LOGOUT_NOTIFY_CP.equals(action)) {
			serviceResult = logoutNotifyCp(paramObj);
		}
		if (ACTION_CHANGE_PASSWORD.equals(action)) {
			serviceResult = changePassword(paramObj);
		}
		if (METHOD_GET_LOGIN_HISTORY.equals(action)) {
			serviceResult = getLoginHistorySync(paramObj);
		}
		if (ACTION_GET_UCID_LOGIN_HISTORY_COUNT.equals(action)) {
			serviceResult = getLoginHistoryTotal(paramObj);
		}
		
		String resultText = "";
		if (serviceResult == null) {
			resultText = "action not result or action not found";
		} else {
			resultText = serviceResult.toJsonString();
			// 日志中隐藏密码
			if (resultText.contains("\"password\":\"")) {
				resultText = resultText.replaceAll("\"password\":\".*?\"",
						"\"password\":\"*\"");
			}
		}
		UCLogger.logDebug("LoginService", action, resultText);
		return serviceResult;
	}

}
