/*
 * Runs user sign-in for a game SDK: account login, login through the game's own account callback,
 * registration, password change and cached login, all by synchronous posts to the SDK server. Each
 * successful path puts the server's sid and ucid into GlobalState and calls startRefreshTimer,
 * which starts a one-minute Timer that renews the sid through refreshLogin before it expires.
 * Login history is written to local DAOs so that later logins can see whether a saved random
 * password still applies. register only caches its results in static fields, so
 * loginWithCachedUcid must run after a successful register.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.model.FlagStateBean;
import cn.uc.gamesdk.model.StringRecord5;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.database.legacy.GameUserHistoryDao;
import cn.uc.gamesdk.database.legacy.UcidHistoryDao;
import cn.uc.gamesdk.d.userdb.UserDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.AccountInfo;
import cn.uc.gamesdk.model2.LoginState;
import cn.uc.gamesdk.model2.UpdateRecord;
import cn.uc.gamesdk.request.OptionHolder;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.ChangePasswordData;
import cn.uc.gamesdk.request2.LoginData;
import cn.uc.gamesdk.request2.RefreshLoginData;
import cn.uc.gamesdk.request2.RegisterData;
import cn.uc.gamesdk.request2.UcidHistoryRequest;
import cn.uc.gamesdk.request2.UcidVerifyData;
import cn.uc.gamesdk.request2.VerifyCodeData;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

	public static final String LOG_TAG = "LoginCtrl";

	/**
	 * Set only by register and read by loginWithCachedUcid; until register succeeds they keep
	 * their defaults (null, 0 or false).
	 */
	private static String gameName;
	private static String sid;
	private static int ucid;
	private static int timeout;
	private static int isAlpha;
	private static String password;
	/** 保存上次刷新sid的时间记录 */
	static long lastRefreshTime = 0;
	/**
	 * Set to true after the first refresh failure that is not a server protocol response; nothing
	 * here resets it, so only that first failure is logged.
	 */
	private static boolean refreshFailureReported = false;

	/**
	 * At most one timer runs: each start cancels the previous one before making a new one.
	 */
	private static Timer refreshTimer = null;

	/**
	 * timeout is in seconds (needRefreshLogin multiplies it by 1000). An empty or null sid returns
	 * before anything changes, so the old timer keeps running. The first check runs 60 s after the
	 * call and then every 60 s. refreshLogin calls back into this method from the timer thread;
	 * Timer.cancel lets the task already running finish, and the new timer takes over.
	 */
	public static synchronized void startRefreshTimer(String sid, int timeout) {
		if (sid == null || sid.length() <= 0) {
			return;
		}
		GlobalState.sid = sid;
		lastRefreshTime = System.currentTimeMillis();

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshTimer = new Timer();
		final int timeoutMs = timeout;
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// lastRefreshTime is set both here and inside startRefreshTimer; both set the
				// current time.
				if (needRefreshLogin(timeoutMs)) {
					if (refreshLogin()) {
						lastRefreshTime = System.currentTimeMillis();
					}

				}
			}
		}, new Date(System.currentTimeMillis() + 60000), 60000);
	}

	/**
	 * Reuses the sid, ucid, channel and password that register cached. If register has not
	 * succeeded, sid is null, so no timer starts, but loggedIn is still set and ucid 0 is
	 * recorded.
	 */
	public static boolean loginWithCachedUcid(Context con) {
		GlobalState.ucid = ucid;
		GlobalState.channelId = gameName;

		startRefreshTimer(sid, timeout);
		GlobalState.loggedIn = true;

		LoginState state = new LoginState();
		state.setAccount(String.valueOf(ucid));
		state.setPassword(password);
		state.setRandomPassword(false);
		state.setLastLoginTime(System.currentTimeMillis());

		// The success callback is posted before the history write, so the caller learns of the
		// login even if saving fails.
		CallbackDispatcher.postLoginResult(0, "登录成功");
		return saveUcidRecord(state);
	}

	/**
	 * Tries an update with channel "U" first and falls back to an insert with channel "A" only
	 * when no row was updated. So true means an existing row was updated or the insert succeeded.
	 * It also marks the account type as 0, where saveGameUserRecord uses 1.
	 */
	private static boolean saveUcidRecord(LoginState state) {
		SdkPreference.setUserAccountType(0);

		UCLogger.logDebug(LOG_TAG, "saveUcidRecord", "更新ucid登录历史");
		UcidHistoryDao dao = DaoFactory.createUcidHistoryDao();
		dao.saveCurrentGame();
		boolean rc = true;
		state.setChannel("U");
		int updateResult = dao.updateHistory(state);
		if (!(updateResult > 0)) {
			state.setChannel("A");
			rc = dao.insertHistory(state);
		}
		return rc;
	}

	/**
	 * Sends the code with the current GlobalState sid, so it needs a prior login; returns only the
	 * server's success flag.
	 */
	public static boolean verifyAlpha(String code) {
		VerifyCodeData data = new VerifyCodeData();
		data.setSid(GlobalState.sid);
		data.setAlphaCode(code);

		SdkResponse result = SdkHttpWorker.postSync("ucid.user.verifyAlpha",
				data);
		return result.isSuccess();
	}

	/**
	 * 修改密码
	 */
	public static SdkResponse changePassword(Context context,
			String oldPassword, String newPassword) {
		// 封装请求
		ChangePasswordData data = new ChangePasswordData();
		data.setSid(GlobalState.sid);
		data.setPassword(oldPassword);
		data.setNewPassword(newPassword);

		// 发送请求
		SdkResponse change = SdkHttpWorker.postSync("ucid.user.changePassword",
				data);

		// 根据执行结果决定是否需要处理sid
		if (change.isSuccess()) {
			// Only restarts the refresh timer if the response carries a non-empty sid and a
			// positive timeout; otherwise the old sid stays in use.
			saveSidFromResponse(change);
			GlobalState.loggedIn = true;
			// ------------------保存至数据库-----------------
			LoginState history = new LoginState();
			// The history key is the typed account name when one was recorded by ucLogin, else the
			// numeric ucid, so the row updated matches the one that login created.
			if (StringUtil.isNotEmpty(GlobalState.loginAccount)) {
				history.setAccount(GlobalState.loginAccount);
			} else {
				history.setAccount(String.valueOf(GlobalState.ucid));
			}

			history.setPassword(newPassword);
			history.setRandomPassword(false);
			history.setLastLoginTime(System.currentTimeMillis());

			saveUcidRecord(history);
			// ------------------重置全局变量-----------------
			GlobalState.isRandomPassword = false;
			GlobalState.randomPassword = "";

		}

		return change;
	}

	/**
	 * 登录
	 */
	public static SdkResponse login(FlagStateBean data) {
		UCLogger.logDebug(LOG_TAG, "login", "开始登录");

		SdkResponse rc = null;

		// Code 0 is an account login to the SDK server and code 1 is a login through the game's
		// own callback. Any other code returns null, which callers must handle.
		if (data.getCode() == 0) {
			rc = ucLogin(data);
		} else if (data.getCode() == 1) {
			rc = gameLogin(data);
		} else {
			UCLogger.logDebug(LOG_TAG, "login", "结束登录");
		}
		return rc;
	}

	/**
	 * Whatever is passed as nickName is stored as the password when savePassword is true;
	 * gameLogin passes the server-returned random password there. The ucid row is matched
	 * case-insensitively through findRecord. The game-account row is matched case-sensitively
	 * through containsAccountRecord.
	 */
	private static void saveGameUserRecord(FlagStateBean data, int ucid,
			String nickName, boolean savePassword) {
		UCLogger.logDebug(LOG_TAG, "saveGameUserRecord",
				"保存绑定游戏账号的ucid登录历史记录");
		UcidHistoryDao dao = DaoFactory.createUcidHistoryDao();
		LoginState state = findRecord(String.valueOf(ucid),
				dao.querySdHistories());
		if (state != null) {
			state.setAccount(String.valueOf(ucid));
			state.setLastLoginTime(System.currentTimeMillis());
			if (savePassword) {
				state.setPassword(nickName);
				state.setRandomPassword(savePassword);
			} else {
				// A login without a fresh random password clears the flag, so the old random
				// password is no longer offered as current.
				if (state.isRandomPassword()) {
					state.setRandomPassword(false);
				}
			}
			state.setChannel("U");
			dao.updateHistory(state);
		} else {
			LoginState _state = new LoginState();
			_state.setAccount(String.valueOf(ucid));
			_state.setRandomPassword(savePassword);
			if (savePassword) {
				_state.setPassword(nickName);
			}
			_state.setLastLoginTime(System.currentTimeMillis());
			_state.setChannel("A");
			dao.replaceHistory(_state);
		}

		dao.saveCurrentGame();

		// game related record
		UCLogger.logDebug(LOG_TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");
		GameUserHistoryDao gdao = DaoFactory.createGameUserHistoryDao();
		AccountInfo info = new AccountInfo();
		info.setAccount(data.getName());
		// The password entered is kept only when isCancelled is true; otherwise an empty string is
		// stored.
		if (data.isCancelled()) {
			info.setPassword(data.getMessage());
		} else {
			info.setPassword("");
		}
		info.setSessionToken(String.valueOf(ucid));
		info.setLastLoginTime(System.currentTimeMillis());

		ArrayList<AccountInfo> rs = gdao.queryAll();
		if (containsAccountRecord(data.getName(), rs)) {
			gdao.updateHistory(info);
		} else {
			gdao.insertHistory(info);
		}

		SdkPreference.setUserAccountType(1);
	}

	/**
	 * Uses exact, case-sensitive equals, unlike containsUcidRecord and findRecord; user must not
	 * be null.
	 */
	private static boolean containsAccountRecord(String user,
			ArrayList<AccountInfo> collection) {
		boolean rc = false;
		for (int i = 0; i < collection.size(); i++) {
			if (user.equals(collection.get(i).getAccount())) {
				rc = true;
				break;
			}
		}
		return rc;
	}

	public static void saveSidFromResponse(SdkResponse response) {
		if (response != null && response.isSuccess()) {
			JSONObject data = (JSONObject) response.getData();
			String sessionId = JsonUtil.getString(data, "sid", "");
			int timeout = JsonUtil.getInt(data, "timeout", 0);
			// Both checks are needed: getString defaults to "" and getInt to 0, so a missing key
			// leaves the timer unchanged.
			if (sessionId != null && sessionId.length() > 0 && timeout > 0) {
				LoginController.startRefreshTimer(sessionId, timeout);
			}
		}
	}

	/**
	 * The result means a renewed sid on success, or the result of a full re-login when the server
	 * rejected the sid.
	 */
	static boolean refreshLogin() {
		boolean rc = false;
		RefreshLoginData data = new RefreshLoginData();
		data.setSid(GlobalState.sid);
		SdkResponse response = SdkHttpWorker.postSync(
				"ucid.user.refreshLogin", data);

		rc = response.isSuccess();
		// A new sid and timeout restart the timer. Its next check comes 60 s later, measured from
		// the new lastRefreshTime.
		if (rc) {
			JSONObject _data = (JSONObject) response.getData();
			try {
				LoginController.startRefreshTimer(_data.getString("sid"),
						_data.getInt("timeout"));
			} catch (JSONException e) {
				UCLogger
						.logError(LOG_TAG, "refreshLogin",
								"SDK INNER API call error", "Json解析失败");
			}

		} else {
			// isOk marks a well-formed server reply that said no. Only then is the cached account
			// login (code 0) replayed, and its response replaces the refresh response that is
			// returned. Game-account logins are not replayed.
			if (response.isOk()) {
				UCLogger.logError(LOG_TAG, "refreshLogin",
						"SDK INNER API call error", "sid刷新失败，服务器返回sid失效");

				if (GlobalState.lastLogin != null
						&& GlobalState.lastLogin.getCode() == 0) {
					// 注册的老ucid登录，如果服务器返回session无效，重新进行登录
					UCLogger.logDebug(LOG_TAG, "refreshLogin",
							"sid已失效，内存中有登录信息缓存。将登录信息");
					response = login(GlobalState.lastLogin);
				}
			} else {
				if (refreshFailureReported == false) {
					UCLogger.logError(LOG_TAG, "refreshLogin",
							"SDK INNER API call error", "sid刷新失败，不是SDK Server协议响应");
					refreshFailureReported = true;
				}
			}
		}
		return response.isSuccess();
	}

	/**
	 * Example: timeout 3600 s gives a threshold of 3,600,000 − 900,000 = 2,700,000 ms, so a
	 * refresh is due 45 minutes after the last one. With timeout at most 900 s the threshold is
	 * zero or negative, so every one-minute check is due.
	 */
	private static boolean needRefreshLogin(int timeout) {
		boolean rc = false;
		long now = System.currentTimeMillis();
		long deltaMs = now - lastRefreshTime;
		// A clock set backwards gives a negative gap; this refreshes at once without checking the
		// network.
		if (deltaMs < 0) {
			UCLogger.logDebug(LOG_TAG, "needRefreshLogin",
					"时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
			rc = true;
		} else if (deltaMs > timeout * 1000 - 1000 * 60 * 15) {
			// When there is no network the check reports false and is retried at the next
			// one-minute tick. lastRefreshTime is not changed, so the refresh stays due.
			if (NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
				rc = true;
				UCLogger.logDebug(LOG_TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
			} else {
				rc = false;
				UCLogger.logDebug(LOG_TAG, "needRefreshLogin",
						"网络不存在，达到刷新时间没有进行sid刷新操作");
				UCLogger.logWarn(LOG_TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
			}
		}
		return rc;
	}

	/**
	 * 从sdk服务器更新手机登录历史
	 */
	public static boolean syncUcidHistoryRemote(Context con) {
		// The result reflects only the server call; local save failures do not change it.
		boolean rc = false;
		UcidHistoryRequest data = new UcidHistoryRequest();
		SdkResponse response = SdkHttpWorker.postSync("ucid.user.ucidHistory",
				data);
		UCLogger
				.logDebug(LOG_TAG, "syncUcidHistoryRemote",
						"从sdk服务器获取手机登录历史记录,结果："
								+ response.isSuccess() + ", 响应码："
								+ response.getCode());
		if (response.isSuccess()) {
			rc = true;
			JSONObject _data = (JSONObject) response.getData();
			JSONArray histories = JsonUtil.optJSONArray(_data,
					"uids", null);
			if (histories != null) {
				// The array is read from last to first. Each record is stamped with the current
				// time as it is saved, so the first array entry is saved last and ends up with the
				// newest timestamp.
				for (int i = 0; i < histories.length(); i++) {
					JSONObject obj = null;
					try {
						obj = histories.getJSONObject(histories.length() - i
								- 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String _ucid = JsonUtil.getString(obj, "ucid", "");
					String password = JsonUtil.getString(obj, "password", "");
					// Entries without a ucid are skipped.
					if (_ucid == null || _ucid.length() <= 0) {
						continue;
					}

					LoginState state = new LoginState();
					state.setAccount(_ucid);
					state.setPassword(password);
					state.setLastLoginTime(System.currentTimeMillis());
					// A non-empty password from the server is treated as a random password.
					if (password != null && password.length() > 0) {
						state.setRandomPassword(true);
					} else {
						state.setRandomPassword(false);
					}

					saveUcidRecord(state);
				}
			}
		}
		return rc;
	}

	public static SdkResponse register(Context context, StringRecord5 data) {
		RegisterData register = buildRegisterRequest(data);

		SdkResponse rc = SdkHttpWorker.postSync("ucid.user.register", register);
		if (rc.isSuccess()) {
			JSONObject response = (JSONObject) rc.getData();
			String sid;
			// All five values are read before any static field is assigned, so a missing key
			// throws first and leaves the earlier cached login in place. The response is still
			// returned as a success.
			try {
				sid = response.getString("sid");
				int timeout = response.getInt("timeout");
				int ucid = response.getInt("ucid");
				String gameName = response.getString("gameName");
				int isAlpha = response.getInt("isAlpha");

				LoginController.gameName = gameName;
				LoginController.sid = sid;
				LoginController.ucid = ucid;
				LoginController.timeout = timeout;
				LoginController.isAlpha = isAlpha;
				password = register.getPassword();
			} catch (JSONException e) {
				UCLogger.logError("LoginCtrl", "register",
						"SDK INNER API call error", "解析响应json数据出错");
			}
		}
		return rc;
	}

	/**
	 * On success this sets GlobalState, starts the refresh timer, remembers the login for replay
	 * by refreshLogin, and writes history. The callback is posted only when isAlpha is 0 and the
	 * openTestGame gate allows it.
	 */
	private static SdkResponse ucLogin(FlagStateBean data) {
		LoginData login = new LoginData();
		login.setName(data.getName());
		login.setPassword(data.getMessage());
		SdkResponse response = SdkHttpWorker.postSync("ucid.user.login", login);
		if (response.isSuccess()) {
			JSONObject _data = (JSONObject) response.getData();

			try {
				int ucid = _data.getInt("ucid");
				GlobalState.ucid = ucid;
				GlobalState.channelId = _data.getString("gameName");
				String nickname = _data.optString("nickName");
				GlobalState.userNickname = nickname;
				startRefreshTimer(_data.getString("sid"),
						_data.getInt("timeout"));

				GlobalState.lastLogin = data;
				GlobalState.loginAccount = data.getName();
				int isAlpha = _data.getInt("isAlpha");

				LoginState info = new LoginState();
				info.setAccount(data.getName());
				if (data.isCancelled()) {
					info.setPassword(data.getMessage());
				} else {
					info.setPassword("");
				}
				info.setLastLoginTime(System.currentTimeMillis());

				// The stored random-password flag carries over only if the password just typed
				// equals the stored one. For example, typing the saved random password keeps the
				// flag; typing any other password clears it in the new record.
				LoginState history = queryUcidRecord(data.getName());
				if (history != null) {
					GlobalState.isRandomPassword = history.isRandomPassword();
					GlobalState.randomPassword = history.getPassword();
					if (data.getMessage().equals(history.getPassword())) {
						info.setRandomPassword(history.isRandomPassword());
					} else {
						info.setRandomPassword(false);
					}
				} else {
					GlobalState.isRandomPassword = false;
					GlobalState.randomPassword = "";
					info.setRandomPassword(false);
				}

				LoginController.saveUcidRecord(info);
				GlobalState.loggedIn = true;
				if (isAlpha == 0) {
					OptionHolder result = parseOpenTestGame(response);
					if (result.enabled == true) {
						CallbackDispatcher.postLoginResult(0,
								response.getMessage());
					}
				}

			} catch (JSONException e) {
				UCLogger.logError(LOG_TAG, "ucLogin",
						"SDK INNER API call error", "解析响应json数据出错");
			}
		} else {
			// Code 101 from the server clears the random flag on the stored record, so a rejected
			// random password is not kept as current.
			if (response.getCode() == 101) {
				LoginState state = queryUcidRecord(data.getName());
				if (state != null && state.isRandomPassword()) {
					state.setRandomPassword(false);
					saveUcidRecord(state);
				}
			}
		}
		UCLogger.logDebug(LOG_TAG, "ucLogin", "执行ucid登录，用户名："
				+ data.getName() + ",登录结果：" + response.getCode() + ",登录响应码："
				+ response.getCode());
		return response;
	}

	/**
	 * Returns a -5 failure when the game has no login callback or reports -202, -201 or any other
	 * non-zero code. A 0 result with a sid is checked through ucid.bind.verify. A null result, an
	 * empty sid, a failed verify or bad JSON all fall through to createFromRequest(""), which
	 * replaces the verify response.
	 */
	private static SdkResponse gameLogin(FlagStateBean data) {
		SdkResponse rc;
		if (CallbackDispatcher.getUserLogin() == null) {
			UCLogger.logError(LOG_TAG, "gameLogin",
					"SDK INNER API call error", "游戏没有实现游戏老账号登录接口，请开发人员检查");
			rc = SdkResponse.createFailure(-5,
					"游戏没有实现游戏老账号登录接口，请开发人员检查");
		} else {
			GameUserLoginResult result = CallbackDispatcher.getUserLogin().process(data.getName(),
					data.getMessage());

			if (result != null) {
				UCLogger.logDebug(LOG_TAG, "gameLogin",
						"使用游戏老账号进行登录，游戏传入登录结果是：code = "
								+ result.getLoginResult() + ", sid = "
								+ result.getSid());
				String sid = result.getSid();
				switch (result.getLoginResult()) {
				case -202: {
					rc = SdkResponse.createFailure(-5, "网络错误，请稍后再试");
					return rc;
				}
				case -201: {
					rc = SdkResponse.createFailure(-5, "账号或密码错误，请重新输入");
					return rc;
				}
				case 0: {
					if (sid != null && sid.length() > 0) {
						UcidVerifyData verify = new UcidVerifyData();
						verify.setSid(sid);
						SdkResponse response = SdkHttpWorker
								.postSync("ucid.bind.verify", verify);
						rc = response;
						if (response.isSuccess()) {
							JSONObject _data = (JSONObject) response.getData();
							try {
								String sdkSid = _data.getString("sid");
								int timeout = _data.getInt("timeout");
								String gameName = _data.getString("gameName");
								int ucid = _data.getInt("ucid");
								String password = _data.getString("password");
								startRefreshTimer(sdkSid, timeout);
								GlobalState.userNickname = data.getName();
								GlobalState.ucid = ucid;
								GlobalState.channelId = gameName;
								boolean savePassword = !StringUtil
										.isEmpty(password);
								if (savePassword) {
									GlobalState.isRandomPassword = true;
									GlobalState.randomPassword = password;
								} else {
									GlobalState.isRandomPassword = false;
									GlobalState.randomPassword = "";
								}
								GlobalState.lastLogin = data;
								// For game-account logins the recorded account is the numeric
								// ucid, not the game user name.
								GlobalState.loginAccount = String
										.valueOf(GlobalState.ucid);

								saveGameUserRecord(data, ucid, password,
										savePassword);
								// saveGameUserRecord already sets the account type to 1; this call
								// sets it again.
								SdkPreference.setUserAccountType(1);
								GlobalState.loggedIn = true;
								boolean confirmed = parseOpenTestGame(
										response).enabled;
								if (confirmed == true) {
									CallbackDispatcher.postLoginResult(0,
											response.getMessage());
								}
								UCLogger.logDebug(LOG_TAG, "gameLogin",
										"校验sid状态成功！");
								return response;
							} catch (JSONException e) {
								UCLogger.logError(LOG_TAG, "gameLogin",
										"SDK INNER API call error", "解析json出错");
							}
						}
						UCLogger.logDebug(LOG_TAG, "gameLogin",
								"校验sid状态请求失败，响应吗：" + response.getCode());
					}
					break;
				}
				default: {
					rc = SdkResponse.createFailure(-5, "网络没有响应，请稍后再试");
					return rc;
				}
				}
			}
			UCLogger.logDebug(LOG_TAG, "gameLogin",
					"游戏账号登录失败，loginResult为空或者校验sid失败");
			rc = SdkResponse.createFromRequest("");
		}

		return rc;
	}

	/**
	 * Stores the message in the url field, and the count is 1 when isCancelled is true, else 0.
	 * Names are matched case-insensitively, so an existing user is updated and not inserted again.
	 */
	private static boolean saveLegacyUcidRecord(FlagStateBean data) {
		UCLogger.logDebug(LOG_TAG, "saveUcidRecord", "更新1.x的ucid登录历史");
		UpdateRecord info = new UpdateRecord();
		info.setName(data.getName());
		info.setUrl(data.getMessage());
		info.setTimestamp(System.currentTimeMillis());
		if (data.isCancelled()) {
			info.setCount(1);
		} else {
			info.setCount(0);
		}

		boolean rc = false;
		UserDao dao = DaoFactory.createAccountDao();
		ArrayList<UpdateRecord> rs = dao.queryUsers();
		if (!containsUcidRecord(data.getName(), rs)) {
			rc = dao.insertUser(info);
		} else {
			rc = dao.updateUser(info);
		}
		return rc;
	}

	private static boolean containsUcidRecord(String username,
			ArrayList<UpdateRecord> collection) {
		boolean rc = false;
		for (int i = 0; i < collection.size(); i++) {
			if (username.equalsIgnoreCase((collection.get(i).getName()))) {
				rc = true;
				break;
			}
		}
		return rc;
	}

	/**
	 * Passes straight through to the DAO; a null result means no history for that account, and
	 * ucLogin checks for it.
	 */
	private static LoginState queryUcidRecord(String account) {
		UcidHistoryDao dao = DaoFactory.createUcidHistoryDao();
		return dao.queryHistoryByAccount(account);
	}

	/**
	 * 查找指定用户名的登录状态
	 */
	private static LoginState findRecord(String username,
			ArrayList<LoginState> collection) {
		LoginState rc = null;
		for (int i = 0; i < collection.size(); i++) {
			if (username.equalsIgnoreCase((collection.get(i).getAccount()))) {
				rc = collection.get(i);
				break;
			}
		}
		return rc;
	}

	/**
	 * Maps the record's fields one to one onto the request: extra to email, remark to mobile,
	 * detail to name, label to nickName, content to password.
	 */
	private static RegisterData buildRegisterRequest(StringRecord5 data) {
		RegisterData register = new RegisterData();
		register.setEmail(data.getExtra());
		register.setMobile(data.getRemark());
		register.setName(data.getDetail());
		register.setNickName(data.getLabel());
		register.setPassword(data.getContent());
		return register;
	}

	/**
	 * A missing openTestGame node means no restriction, so enabled is true. Otherwise only a
	 * status of "A" after trimming enables login. optString returns "" for a missing status, so
	 * trim is safe. Callers post the login callback only when enabled is true.
	 */
	public static OptionHolder parseOpenTestGame(SdkResponse response) {
		JSONObject root = (JSONObject) response.getData();
		OptionHolder rc = new OptionHolder();

		JSONObject obj = root.optJSONObject("openTestGame");
		if (obj != null) {
			String status = obj.optString("status");
			String message = obj.optString("message");
			if (status.trim().equals("A")) {
				rc.enabled = true;
			} else {
				rc.enabled = false;
			}
			rc.message = message;
		} else {// openTestGame节点不存在表示登录不受限制
			rc.enabled = true;
			rc.message = "";
		}
		return rc;
	}

}
