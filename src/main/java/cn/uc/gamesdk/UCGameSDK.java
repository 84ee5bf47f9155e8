/*
 * Exposes the SDK's public API through a lazily created singleton that passes each game call to
 * shared static state in GlobalState and to CallbackDispatcher. initSDK must come first: it
 * records the application context, game parameters and channel id, stores the init listener and
 * then starts InitCtrl. The other calls read GlobalState.initialized and loggedIn, which this
 * class reads but does not set. Calls that pass those checks open a view through ViewNavigator or
 * hand off to a controller. Floating buttons are kept per Activity in ValueRegistry.entries,
 * shared by create, show and destroy.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.core.ValueRegistry;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.c.config.RexResourceController;
import cn.uc.gamesdk.control.ExternalDataController;
import cn.uc.gamesdk.control.InitCtrl;
import cn.uc.gamesdk.control.ParamChecker;
import cn.uc.gamesdk.control.SnsFriendCtrl;
import cn.uc.gamesdk.control.VipCtrl;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ServerUrls;
import cn.uc.gamesdk.storage.PackParamIni;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.view.ViewNavigator;
import cn.uc.gamesdk.view.floater.FloaterController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the game SDK. Most calls store the listener first and then check GlobalState:
 * when initialized is false they answer NO_INIT, and when loggedIn is false they answer
 * NO_LOGIN. Only after both checks pass do they start real work.
 */
public class UCGameSDK {
  /**
   * First argument of every logWarn and logDebug call in this class.
   */
  private static final String TAG = "UCGameSDK";

  /**
   * notifyZone calls submitExtendData through this field rather than this; both are the same
   * object, because the private constructor is only called from defaultSDK.
   */
  private static UCGameSDK instance = null;

  private UCGameSDK() {
  }

  /**
   * Synchronized so two threads making the first call at once cannot create two instances.
   */
  public static synchronized UCGameSDK defaultSDK() {
    if (instance == null) {
      instance = new UCGameSDK();
    }
    return instance;
  }

  /**
   * A null callback throws before any state changes. Otherwise the callback becomes the
   * dispatcher's default, and the new controller is attached and stored under this activity, where
   * showFloatButton and destoryFloatButton look it up.
   */
  public void createFloatButton(Activity activity, UCCallbackListener callback) throws UCCallbackListenerNullException {
    if (callback == null) {
      throw new UCCallbackListenerNullException("sdkListener 为空！");
    } else {
      CallbackDispatcher.setDefaultCallback(callback);
      FloaterController floater = new FloaterController();
      floater.attachToActivity(activity);
      ValueRegistry.entries.put(activity, floater);
    }
  }

	/**
	 * Takes the controller stored for this activity, removes the entry, then disposes the
	 * controller; createFloatButton must already have run for the same activity.
	 */
	public void destoryFloatButton(Activity activity) {
    FloaterController floater = (FloaterController) ValueRegistry.entries.get(activity);
    ValueRegistry.entries.remove(activity);
    floater.dispose();
	}

  /**
   * Opens a named feature view. The listener is registered under functionName, so
   * postCallbackByKey routes each outcome to it. Unlike the account calls, this checks only
   * initialized and not loggedIn.
   */
  public void enterUI(Context ctx, String functionName, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed(functionName, "enter", "");
    final String position = "业务(" + functionName + " )";
    if (callback == null) {
      throw new UCCallbackListenerNullException(position + "回调侦听器（listener）为空！");
    }
    // The application context is stored before the state checks, so even a rejected call updates
    // it.
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.registerCallback(functionName, callback);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 enterUI方法." + position;
      UCLogger.logWarn(TAG, "enterUI", errMsg);
      CallbackDispatcher.postCallbackByKey(functionName, UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用enterUI功能！" + position);
    } else {
      // A false result from hasEntryUrl is treated as an unknown function: FAIL is posted and no
      // view is opened.
      if (!RexResourceController.hasEntryUrl(functionName)) {
        UCLogger.logWarn(TAG, "enterUI", "业务功能不存在!" + position);
        CallbackDispatcher.postCallbackByKey(functionName, UCGameSDKStatusCode.FAIL, "业务功能不存在!");
        return;
      }
      ViewNavigator.navigateTo(functionName);
    }
  }

  /**
   * Only this gated call clears the dispatcher's ready flag, and only on the path that actually
   * opens the user-center view; rejected calls leave the flag unchanged.
   */
  public void enterUserCenter(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("userCenter", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("个人中心回调侦听器（listener）为空！");
    }
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.setUserCenterCallback(callback);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 enterUserCenter 方法！";
      UCLogger.logWarn(TAG, "enterUserCenter", errMsg);
      CallbackDispatcher.postUserCenterResult(UCGameSDKStatusCode.NO_INIT, "没有进登录，请在登录成功后再调用登录功能！");
    } else if (!GlobalState.loggedIn) {
      String errMsg = "在未成功登录的状态下调用 enterUserCenter 方法！";
      UCLogger.logWarn(TAG, "enterUserCenter", errMsg);
      CallbackDispatcher.postUserCenterResult(UCGameSDKStatusCode.NO_LOGIN, "没有进登录，请在登录成功后再调用个人中心功能！");
    } else {
      CallbackDispatcher.setReady(false);
      ViewNavigator.navigateTo("userCenter");
    }
  }

  /**
   * When game parameters exist, the ExInfo is stored on them before the normal checks run, so it
   * is kept even if those checks fail.
   */
  public void enterUserCenter(Context ctx, UCCallbackListener callback, ExInfo exInfo) throws UCCallbackListenerNullException {
    if (GlobalState.gameParams != null) {
      GlobalState.gameParams.setExInfo(exInfo);
    }
    enterUserCenter(ctx, callback);
  }

  /**
   * Reads GlobalState.sid directly with no init or login check, so it returns whatever value was
   * last stored there.
   */
  public String getSid() {
    return GlobalState.sid;
  }

  /**
   * Both refusal answers carry a null VipInfo. VipCtrl.requestVipInfo is reached only after init
   * and login are confirmed.
   */
  public void getUCVipInfo(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("getUCVipInfo", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
    } else {
      GlobalState.appContext = ctx.getApplicationContext();
      CallbackDispatcher.setVipInfoCallback(callback);

      if (!GlobalState.initialized) {
        String errMsg = "在未成功初始化的状态下调用 getUCVipInfo 方法！";
        UCLogger.logWarn(TAG, "getUCVipInfo", errMsg);
        CallbackDispatcher.postVipInfoResult(UCGameSDKStatusCode.NO_INIT, (VipInfo) null);
      } else if (!GlobalState.loggedIn) {
        String errMsg = "在未成功登录的状态下调用 getUCVipInfo 方法！";
        UCLogger.logWarn(TAG, "getUCVipInfo", errMsg);
        CallbackDispatcher.postVipInfoResult(UCGameSDKStatusCode.NO_LOGIN, (VipInfo) null);
      } else {
        VipCtrl.requestVipInfo(ctx);
      }
    }
  }

  /**
   * The paging and type arguments are passed on unchecked, and fetchFriends takes them in a
   * different order: startpos, showcount, friendType.
   */
  public void getUCZoneFriendList(Context ctx, int friendType, int startpos, int showcount, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("getUCZoneFriendList", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("好友关系回调侦听器（listener）为空！");
    } else {
      GlobalState.appContext = ctx.getApplicationContext();
      CallbackDispatcher.setFriendListCallback(callback);

      if (!GlobalState.initialized) {
        String errMsg = "在未成功初始化的状态下调用 getUCZoneFriendList 方法！";
        UCLogger.logWarn(TAG, "getUCZoneFriendList", errMsg);
        CallbackDispatcher.postFriendListResult(UCGameSDKStatusCode.NO_INIT, (UCFriendList) null);
      } else if (!GlobalState.loggedIn) {
        String errMsg = "在未成功登录的状态下调用 getUCZoneFriendList 方法！";
        UCLogger.logWarn(TAG, "getUCZoneFriendList", errMsg);
        CallbackDispatcher.postFriendListResult(UCGameSDKStatusCode.NO_LOGIN, (UCFriendList) null);
      } else {
        SnsFriendCtrl.fetchFriends(ctx, startpos, showcount, friendType);
      }
    }
  }

  public void getVipInfo(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    getUCVipInfo(ctx, callback);
  }

  /**
   * This is the only entry point that rejects a null ctx, and it reports that with the same
   * exception type as a missing listener. The init listener is stored before ImageLoader and
   * InitCtrl start, so it is already registered when InitCtrl.init runs.
   */
  public void initSDK(Context ctx, UCLogLevel logLevel, boolean debuggable, GameParamInfo gameParamInfo, UCCallbackListener callback) throws UCCallbackListenerNullException {
    if (callback == null) {
      throw new UCCallbackListenerNullException("初始化回调侦听器（listener）为空！");
    } else if (ctx == null) {
      throw new UCCallbackListenerNullException("应用上下文（ctx）不能为空！");
    } else {
      GlobalState.appContext = ctx.getApplicationContext();
      GlobalState.debuggable = debuggable;
      GlobalState.gameParams = gameParamInfo;
      String channelId = SdkPreference.getChannelId();
      UCLogger.logDebug(TAG, "initSDK", "首选项，channelId=" + channelId);
      // fall back to the channel id packed with the app and remember it
      if (StringUtil.isEmpty(channelId)) {
        channelId = PackParamIni.getChannelId(ctx);
        SdkPreference.setChannelId(channelId);
      }
      // Whichever source supplied the id, it is copied into GlobalState. If the packed lookup also
      // yields nothing, that result is saved and used as is.
      GlobalState.channelId = channelId;
      UCLogger.setLevel(logLevel);
      UCLogger.logTimed("init", "enter", "");
      // Clears any IGameUserLogin set by the four-argument login, so a repeated init does not keep
      // it.
      CallbackDispatcher.setUserLogin((IGameUserLogin) null);
      CallbackDispatcher.setInitCallback(callback);
      ImageLoader.init(GlobalState.appContext);
      InitCtrl.init();
    }
  }

  /**
   * Both refusal answers send Boolean false with the NO_INIT or NO_LOGIN code, so false by itself
   * does not mean the user is not a VIP; the status code tells the cases apart.
   */
  public void isUCVip(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("isUCVip", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
    }
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.setVipCheckCallback(callback);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 isUCVip 方法！";
      UCLogger.logWarn(TAG, "isUCVip", errMsg);
      CallbackDispatcher.postVipCheckResult(UCGameSDKStatusCode.NO_INIT, Boolean.valueOf(false));
    } else if (!GlobalState.loggedIn) {
      String errMsg = "在未成功登录的状态下调用 isUCVip 方法！";
      UCLogger.logWarn(TAG, "isUCVip", errMsg);
      CallbackDispatcher.postVipCheckResult(UCGameSDKStatusCode.NO_LOGIN, Boolean.valueOf(false));
    } else {
      VipCtrl.requestVipStatus(ctx);
    }
  }

  public void isVip(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    isUCVip(ctx, callback);
  }

  /**
   * Requires initialization but not login. The login view opens only when ServerUrls resolves a
   * non-null, non-empty "ucid" URL. A missing URL is reported with NO_INIT, the same code an
   * uninitialized SDK gets.
   */
  public void login(Context ctx, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("login", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
    }
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.setLoginCallback(callback);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 login 方法！";
      UCLogger.logWarn(TAG, "login", errMsg);
      CallbackDispatcher.postLoginResult(UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
    } else {
      // Cleared here so that a game-user login stored by the other overload does not carry into
      // this plain login.
      CallbackDispatcher.setUserLogin((IGameUserLogin) null);
      String loginUrl = ServerUrls.resolveUrl("ucid");
      if (loginUrl != null && loginUrl.length() > 0) {
        ViewNavigator.navigateTo("login");
      } else {
        String errMsg = "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！";
        UCLogger.logWarn(TAG, "login", errMsg);
        CallbackDispatcher.postLoginResult(UCGameSDKStatusCode.NO_INIT, "初始化时获取的登录地址为空,需要检查SDK Server接口返回！");
      }
    }
  }

  /**
   * Game-user variant: both listener and gameLogin must be non-null. gameLogin is stored before
   * the init check, so it stays registered even when NO_INIT is posted. nickName is saved only on
   * the path that opens the login view.
   */
  public void login(Context ctx, UCCallbackListener callback, IGameUserLogin gameLogin, String nickName) throws UCCallbackListenerNullException {
    UCLogger.logTimed("login", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
    }
    if (gameLogin == null) {
      throw new UCCallbackListenerNullException("游戏帐户登录接口为空！");
    }
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.setLoginCallback(callback);
    CallbackDispatcher.setUserLogin(gameLogin);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 login 方法！";
      UCLogger.logWarn(TAG, "login(gameuser)", errMsg);
      CallbackDispatcher.postLoginResult(UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
    } else {
      String loginUrl = ServerUrls.resolveUrl("ucid");
      if (loginUrl != null && loginUrl.length() > 0) {
        GlobalState.nickName = nickName;
        ViewNavigator.navigateTo("login");
      } else {
        String errMsg = "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！";
        UCLogger.logWarn(TAG, "login(gameuser)", errMsg);
        CallbackDispatcher.postLoginResult(UCGameSDKStatusCode.NO_INIT, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
      }
    }
  }

  /**
   * Sends nothing before both init and login. ParamChecker problems are only logged, and nulls
   * become empty strings. The data is submitted unless all three values are empty. For example,
   * (null, "", null) submits nothing, while ("s1", null, null) submits zoneName "s1" with empty
   * roleId and roleName.
   */
  public void notifyZone(String zoneName, String roleId, String roleName) {
    StringBuilder errMsg = new StringBuilder();
    if (GlobalState.initialized && GlobalState.loggedIn) {
      if (!ParamChecker.checkRoleParams(zoneName, roleId, roleName, errMsg)) {
        UCLogger.logWarn(TAG, "notifyZone", errMsg.toString());
      }
      if (zoneName == null) {
        zoneName = "";
      }
      if (roleId == null) {
        roleId = "";
      }
      if (roleName == null) {
        roleName = "";
      }
      // only submitted when at least one value is present
      if (!"".equals(zoneName) || !"".equals(roleId) || !"".equals(roleName)) {
        JSONObject data = new JSONObject();
        try {
          data.put("zoneName", zoneName);
          data.put("roleId", roleId);
          data.put("roleName", roleName);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        instance.submitExtendData("notifyZone", data);
      }
    } else {
      errMsg.append("尚未成功初始化或者尚未成功登录");
      UCLogger.logWarn(TAG, "notifyZone", errMsg.toString());
    }
  }

  /**
   * Opens the pay view only when init, login and a non-empty "pay" URL are all present. Every
   * refusal carries a null OrderInfo, and a missing URL is reported as NO_INIT.
   */
  public void pay(Context ctx, PaymentInfo paymentInfo, UCCallbackListener callback) throws UCCallbackListenerNullException {
    UCLogger.logTimed("pay", "enter", "");
    if (callback == null) {
      throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
    }
    GlobalState.appContext = ctx.getApplicationContext();
    CallbackDispatcher.setPayCallback(callback);

    if (!GlobalState.initialized) {
      String errMsg = "在未成功初始化的状态下调用 pay 方法！";
      UCLogger.logWarn(TAG, "pay", errMsg);
      CallbackDispatcher.postPayResult(UCGameSDKStatusCode.NO_INIT, (OrderInfo) null);
    } else if (!GlobalState.loggedIn) {
      String errMsg = "在未成功登录的状态下调用 pay 方法！";
      UCLogger.logWarn(TAG, "pay", errMsg);
      CallbackDispatcher.postPayResult(UCGameSDKStatusCode.NO_LOGIN, (OrderInfo) null);
    } else {
      String payUrl = ServerUrls.resolveUrl("pay");
      if (payUrl != null && payUrl.length() > 0) {
        ParamChecker.fillDefaultRole(paymentInfo);
        GlobalState.paymentInfo = paymentInfo;
        // GlobalState.paymentInfo now holds the same reference as paymentInfo, so the null check
        // also guards getServerId. A non-zero server id overrides the one in the game parameters;
        // for example, serverId 0 keeps the value set through initSDK.
        if (paymentInfo != null && GlobalState.gameParams != null && GlobalState.paymentInfo.getServerId() != 0) {
          GlobalState.gameParams.setServerId(GlobalState.paymentInfo.getServerId());
        }
        ViewNavigator.navigateTo("pay");
      } else {
        String errMsg = "充值调用时 SDK Server 支付服务的URL为空，需检查初始化是否存在问题！";
        UCLogger.logWarn(TAG, "pay", errMsg);
        CallbackDispatcher.postPayResult(UCGameSDKStatusCode.NO_INIT, (OrderInfo) null);
      }
    }
  }

  public void setAlternateDebugHost(String debugHost) {
    ServerUrls.setCustomHost(debugHost);
  }

  /**
   * A null param is ignored. Otherwise devMode defaults to false when absent, so {} turns
   * debugMode off, and the whole object is also passed to RexResourceController.
   */
  public void setDebugConfig(JSONObject param) {
    if (param != null) {
      GlobalState.debugMode = param.optBoolean("devMode", false);
      RexResourceController.applyRexConfig(param);
    }
  }

	public void setFullScreen(boolean isFullScreen) {
	}

  public void setLogLevel(UCLogLevel logLevel) {
    UCLogger.setLevel(logLevel);
  }

	public void setLoginLayoutMode(Context ctx, UCLayoutMode layoutMode) {
	}

  /**
   * Has no init or login gate; it only stores the listener as the exit callback, logging under the
   * userCenter timing key.
   */
  public void setLogoutNotifyListener(UCCallbackListener logoutListener) throws UCCallbackListenerNullException {
    UCLogger.logTimed("userCenter", "enter", "");
    if (logoutListener == null) {
      throw new UCCallbackListenerNullException("接收退出通知的侦听器（logoutListener）为空！");
    }
    CallbackDispatcher.setExitCallback(logoutListener);
  }

  /**
   * Stored in GlobalState without any init or login check.
   */
  public void setOrientation(UCOrientation orientation) {
    GlobalState.orientation = orientation;
  }

  public void setUIStyle(UCUIStyle uiStyle) {
  }

  /**
   * x, y and enabled go to showAtPercent unchanged; a controller must already be registered for
   * this activity by createFloatButton.
   */
  public void showFloatButton(Activity activity, double x, double y, boolean enabled) {
    FloaterController floater = (FloaterController) ValueRegistry.entries.get(activity);
    floater.showAtPercent(x, y, enabled);
  }

  /**
   * Used both by notifyZone and directly by game code. It hands the event to
   * ExternalDataController without an init or login check of its own.
   */
  public void submitExtendData(String eventName, JSONObject eventData) {
    ExternalDataController.submitExternalData(eventName, eventData);
  }
}
