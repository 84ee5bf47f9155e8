/*
 * An Activity built on WebBridge that shows SDK pages in a web view, with a native top bar and,
 * for the web-view work type, a bottom menu bar. onCreate reads the work type from the Intent
 * extras. The rex-update type runs a resource update under a spinner and then closes; the other
 * types go through enterSdkUI, which either loads the cached page for an entry key (waiting for or
 * starting a resource download first) or shows a native dialog page. On each non-blank page start
 * and finish the activity sets the orientation, runs queued pendingActions and fetches a per-URL
 * UI config. That config is applied on the UI thread to the top bar, its two buttons, the web view
 * and the bottom bar's visibility. finish posts a result callback chosen by uiBusiness and resets
 * shared global state.
 */
package cn.uc.gamesdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.Callback;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.core.ThreadUtils;
import cn.uc.gamesdk.control.MenuCtrl;
import cn.uc.gamesdk.control.UploadLogCtrl;
import cn.uc.gamesdk.c.config.NavConfigLoader;
import cn.uc.gamesdk.c.config.OrientChangeParser;
import cn.uc.gamesdk.c.config.RexProjUpdater;
import cn.uc.gamesdk.c.config.RexResourceController;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.UrlMatcher;
import cn.uc.gamesdk.view.menu.MenuClickListener;
import cn.uc.gamesdk.view.menu.NormalMenuViewCtrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK的网页界面Activity，管理顶部标题栏、底部菜单栏以及按界面入口key加载页面
 */
public class SdkWebActivity extends WebBridge {
	/**
	 * 正在加载
	 */
	public static final String STRING_LOADING = "正在加载";
	/**
	 * 正在更新
	 */
	public static final String STRING_UPDATING = "正在更新";
	/**
	 * Intent中工作类型的key
	 */
	public static final String ACTIVITY_WORK_TYPE = "activity_work_type";
	/**
	 * 工作类型：rex更新
	 */
	public static final int ACTIVITY_WORK_TYPE_REX_UPDATE = 1;
	/**
	 * 进入webview
	 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW = 2;
	/**
	 * 进入webview的wap支付界面
	 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY = 3;
	/**
	 * 接入方调用nativeUI
	 */
	public static final int ACTIVITY_WORK_TYPE_NATIVE_UI = 4;
	/**
	 * 操作类型
	 */
	public static final String SDK_REX_ACTION = "rex_action";
	/**
	 * 初始化
	 */
	public static final int SDK_REX_ACTION_INIT = 1;
	/**
	 * 更新
	 */
	public static final int SDK_REX_ACTION_UPDATE = 2;
	private static final String TAG = "SdkWebActivity";
	/**
	 * When either action name is given as a button's btnAction, the button keeps its native
	 * behaviour (page history back, or closing); any other valid action is sent to the page as a
	 * bridgeTopBtnClicked event instead.
	 */
	private static final String BACK_PAGE_ACTION = "backPage";
	private static final String BACK_GAME_ACTION = "backGame";
	/**
	 * Id set on the bottom bar view in bottomBar().
	 */
	static private final int BOTTOM_BAR_ID = 2296136;
	/**
	 * Created in topBar(url); onUpdateWebviewHistory returns early while it is still null.
	 */
	SimpleButton backPageButton;
	SimpleButton backGameButton = null;// 返回游戏按钮
	/**
	 * 工作类型，取值为ACTIVITY_WORK_TYPE_*
	 */
	private int workType;
	/**
	 * 顶部标题区TextView
	 */
	private TextView topBarTitle = null;
	/**
	 * 顶部title bar
	 */
	private View topBar = null;
	/**
	 * 底部bar
	 */
	private View bottomBar = null;
	/**
	 * Created only when workType is ACTIVITY_WORK_TYPE_WEBVIEW, in onCreate or lazily in
	 * bottomBar(). Otherwise it stays null, which checkBottomBarVisible, onDestroy and enterSdkUI
	 * test for.
	 */
	private NormalMenuViewCtrl bottomBarView = null;

	// 界面入口key，来自sdk的h5界面的标记
	private String h5EntryKey;
	/**
	 * Set from a topBarBtnBackPage config's visiblePersist flag; while true,
	 * onUpdateWebviewHistory leaves the back button's state untouched on history changes.
	 */
	private boolean backPersist = false;
	// 界面业务类型，关闭界面时用于回调通知
	private String uiBusiness;

	// 判断布局是否支持横屏
	private OrientChangeParser orientationChecker = new OrientChangeParser();

	/**
	 * Filled by the menu click listener and run on every non-blank onPageStarted and
	 * onPageFinished, but cleared only in onPageFinished, so an action queued before a page starts
	 * runs at that start and again at the following finish.
	 */
	ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();

	/**
	 * The menu view is built only for ACTIVITY_WORK_TYPE_WEBVIEW and starts out GONE until
	 * checkBottomBarVisible shows it. For other work types the field is returned as it stands,
	 * which stays null unless assigned elsewhere.
	 */
	@Override
	protected View bottomBar() {
		if (workType == ACTIVITY_WORK_TYPE_WEBVIEW) {
			if (bottomBarView == null) {
				bottomBarView = new NormalMenuViewCtrl(this.getContext());
			}
			bottomBar = bottomBarView.getMenuView();
			bottomBar.setId(BOTTOM_BAR_ID);
			bottomBar.setVisibility(View.GONE);
			bottomBarView.getHandler().sendEmptyMessage(2310708);
		}
		return bottomBar;
	}

	/**
	 * Returns true for null and for any URL beginning with about:blank, e.g. "about:blank#x"; the
	 * page callbacks use it to skip orientation and config work for blank pages.
	 */
	private boolean isUrlBlank(String url) {
		if (url == null || url.startsWith("about:blank")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves the entry key to its cached local path and loads it directly, with no resource
	 * check.
	 */
	final void loadUrlByH5EntryKey(final String h5EntryKey, final Bundle data) {
		String url = RexResourceController.resolveCachePath(h5EntryKey);
		UCLogger.logDebug(TAG, "onCreate", "进入界面，界面入口key=" + h5EntryKey
				+ "，界面url=" + url);
		loadUrl(url);

	}

	/**
	 * Waits for the download already running when a listener is active and pendingInitMode is 0;
	 * in every other case it shows the cached page now and starts an update check.
	 */
	private void loadUrlByH5EntryKeyAfterCheckRex(final Bundle data) {
		UCLogger.logDebug(TAG, "loadUIHtmlByEntryKey", "是否正在下载："
				+ RexResourceController.isDownloadListening() + ", 下载使用的更新频率："
				+ RexResourceController.pendingInitMode);
		// 更新样式已匹配，且当前正在下载与界面相关的资源
		if (RexResourceController.isDownloadListening()
				&& RexResourceController.pendingInitMode == 0) {
			this.loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(data);
		} else {
			this.loadUrlByH5EntryKeyAfterCheckRexUpdate(data);
		}
	}

	private void loadUrlByH5EntryKeyAfterCheckRexUpdate(final Bundle data) {
		// Copied into a final local so the async callback loads the key current at this call, even
		// if enterSdkUI later replaces the field.
		final String h5EntryKey = this.h5EntryKey;
		// The cached page is set up before the update starts; when downloadUpdateAsync calls back,
		// loadUrlByH5EntryKey resolves the key's path again and loads it.
		this.initWebUI(RexResourceController.resolveCachePath(h5EntryKey));
		Message msg = Message.obtain(mHandler, 0, 20);
		msg.sendToTarget();
		RexResourceController.downloadUpdateAsync(RexResourceController
				.isRexEnabled(), new Callback<String>() {
			@Override
			public void callback(String key) {
				loadUrlByH5EntryKey(h5EntryKey, data);
			}
		});
	}

	private void loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(final Bundle data) {
		// The spinner stays up until the download listener fires.
		this.spinnerStart(STRING_UPDATING, 1);
		final String h5EntryKey = this.h5EntryKey;
		// 下载添加事件监听
		RexResourceController.setRexDownloadListener(new Callback<Boolean>() {
			@Override
			public void callback(Boolean result) {
				// 下载更新成功
				if (result
						&& !RexProjUpdater
								.syncCheckUpdate(RexResourceController
										.isRexEnabled())) {
					// 重置和更新配置文件
					RexResourceController.resetResourceData(RexResourceController.isRexEnabled());
					RexResourceController.initEntryConfig();
				}
				spinnerStop();
				loadUrlByH5EntryKey(h5EntryKey, data);
			}
		});
	}

	/**
	 * Locks to the current orientation when the URL allows orientation change, otherwise to
	 * portrait. Example: a landscape device opening a URL without orientation change enabled is
	 * switched to portrait.
	 */
	private void orientChange(String url) {

		if (orientationChecker.isOrientChangeEnable(url)) {
			if (AppUtils.isLandscape()) {
				// 如果当前为横屏，则设置为横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 如果当前为竖屏 则设置为竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * With isSync false the config is loaded on a new thread and applied only when non-null. With
	 * isSync true it is loaded on the calling thread and its apply step is posted even when null;
	 * setUIConfig's own try block then catches and logs the failure.
	 */
	public void checkAndSetUIConfig(final String url, boolean isSync) {

		if (!isSync) {
			ThreadUtils.startThread(new Runnable() {
				@Override
				public void run() {
					final JSONObject uiConfig = NavConfigLoader
							.getUIConfigByUrl(url);

					UCLogger.logDebug(TAG, "checkAndSetUIConfig", "url = "
							+ url + ",uiConfig = "
							+ (uiConfig == null ? "" : uiConfig.toString()));

					if (uiConfig != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUIConfig(uiConfig);
								checkBottomBarVisible(url);
							}
						});
					}
				}
			});
		} else {
			final JSONObject uiConfig = NavConfigLoader.getUIConfigByUrl(url);
			UCLogger.logDebug(TAG, "checkAndSetUIConfig", "url = " + url
					+ ",uiConfig = "
					+ (uiConfig == null ? "" : uiConfig.toString()));

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setUIConfig(uiConfig);
					checkBottomBarVisible(url);
				}
			});
		}

	}

	/**
	 * The bar is shown only when the stripped URL matches at least one non-empty entry of the menu
	 * model's list; an empty list or no match hides it. registerBubbleReceiver is reached only
	 * when the list is non-empty.
	 */
	public void checkBottomBarVisible(String url) {
		if (bottomBarView == null) {
			return;
		}
		String cleanUrl = NavConfigLoader.stripFilePrefix(url);
		List<String> urlArray = bottomBarView.getMenuModel().getInVisibleUrls();
		if (urlArray.size() == 0) {
			if (bottomBar != null) {
				bottomBar.setVisibility(View.GONE);
			}
			return;
		}

		boolean isHidden = true;
		for (String urlStr : urlArray) {
			if (urlStr.length() > 0 &&
            UrlMatcher.matches(cleanUrl, urlStr)) {
	                isHidden = false;
	                break;
	            }
		}

		if (bottomBar != null) {
			if (isHidden) {
				bottomBar.setVisibility(View.GONE);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
		bottomBarView.registerBubbleReceiver();

		return;
	}

	@Override
	public void finish() {
		// The result callback is posted after super.finish. login reports -600, pay reports -500
		// with no order, and userCenter reports 0. Any other value, including null, is passed as
		// the key to postCallbackByKey. Shared globals are cleared last.
		super.finish();
		DialogManager.dismiss();
		if ("login".equals(uiBusiness)) {
			CallbackDispatcher.postLoginResult(
					-600, "登录退出");
		} else if ("pay".equals(uiBusiness)) {
			CallbackDispatcher.postPayResult(-500,
					(OrderInfo) null);
		} else if ("userCenter".equals(uiBusiness)) {
			CallbackDispatcher.postUserCenterResult(
					0, "");
		} else {
			CallbackDispatcher.postCallbackByKey(
					uiBusiness, 0, "界面退出");
		}
		CallbackDispatcher.flushPendingCallbacks();
		UCLogger.logPageClose();
		UCLogger.logCostSummary();
		UploadLogCtrl.startUpload();
		CommonService.currentNativeSourcePageInfo = null;
		GlobalState.networkAvailable = false;
		h5EntryKey = null;

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UCLogger.logDebug(TAG, "onCreate", "soucepageinfo = "
				+ CommonService.currentNativeSourcePageInfo);
		// Globals saved by onSaveInstanceState are restored before any other SDK state is read.
		if (savedInstanceState != null) {
			GlobalState.restoreGlobals(savedInstanceState);
		}
		GlobalState.appContext = this.getApplicationContext();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// An empty Bundle keeps getInt working: a missing work type reads as 0, which matches none
		// of the constants, so the activity falls through to enterSdkUI.
		if (data == null) {
			data = new Bundle();
		}

		workType = data.getInt(ACTIVITY_WORK_TYPE);
		if (workType == ACTIVITY_WORK_TYPE_WEBVIEW) {
			bottomBarView = new NormalMenuViewCtrl(this.getContext());
			// The listener does not clear history at once; it queues clearBridgeHistory to run at
			// the next page start or finish.
			bottomBarView.setMenuClickListener(new MenuClickListener() {

				@Override
				public void onMenuAction() {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							clearBridgeHistory();
						}
					});
				}

			});
		}

		// The rex-update path never calls enterSdkUI, so uiBusiness stays null and finish takes
		// the postCallbackByKey branch.
		if (workType == ACTIVITY_WORK_TYPE_REX_UPDATE) {// 如果workType是REX-rex更新
			this.rexFrontUpdateUI(data);
		} else {
			this.enterSdkUI(intent, false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A recreated activity is closed instead of resumed, after its globals are restored; this
		// finish also posts the uiBusiness callback.
		GlobalState.restoreGlobals(savedInstanceState);
		GlobalState.appContext = this.getApplicationContext();
		this.finish();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreGlobals in onCreate and onRestoreInstanceState.
		GlobalState.saveGlobals(outState);
	}

	@Override
	public void onDestroy() {
		this.spinnerStop();
		LoadingDialog.dismiss();
		MenuCtrl.refresh("menu", false);
		// Only a web-view activity created a menu controller to release.
		if (bottomBarView != null) {
			bottomBarView.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The page close is logged on every back press, before WebBridge handles the key.
			UCLogger.logPageClose();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// isNewIntent true makes enterSdkUI load the cached page directly, skipping the resource
		// download check.
		this.enterSdkUI(intent, true);
	}

	@Override
	public void onPageFinished(String url) {
		UCLogger.logDebug(TAG, "onPageFinished", "url = " + url);
		if (this.isUrlBlank(url)) {
			return;
		}

		// The same steps run as in onPageStarted, but here pendingActions is cleared after
		// running.
		orientChange(url);
		for (Runnable runable : pendingActions) {
			runable.run();
		}
		pendingActions.clear();
		checkAndSetUIConfig(url, false);

		// The page is told the top bar's current visibility. The config fetch started just above
		// runs on another thread, so this reflects the state before that config is applied.
		if (topBar != null) {
			if (topBar.getVisibility() == View.GONE) {
				loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { visible : "
						+ false + ", }); }catch(e){console.log(e);};");
			} else {
				loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { visible : "
						+ true + ", }); }catch(e){console.log(e);};");
			}
		}

		// super.onPageFinished is reached only for the forget_pwd entry. History is cleared there
		// only for an http URL containing findPasswd.html and no "#".
		if ("forget_pwd".equals(h5EntryKey)) {
			if (url.startsWith("http:") && url.indexOf("findPasswd.html") >= 0
					&& url.indexOf("#") < 0) {
				this.clearBridgeHistory();
			}
			super.onPageFinished(url);
		}

	}

	@Override
	public void onPageStarted(String url) {
		// Unlike onPageFinished, the superclass runs first for every URL, including blank ones.
		super.onPageStarted(url);

		if (this.isUrlBlank(url)) {
			return;
		}

		orientChange(url);
		for (Runnable runable : pendingActions) {
			runable.run();
		}
		checkAndSetUIConfig(url, false);
	}

	@Override
	public synchronized void onUpdateWebviewHistory() {
		// Synchronized, and skipped until the back button exists or while backPersist holds.
		if (backPageButton == null || backPersist) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// The button is enabled only when there is history and it still has the back
				// shape; e.g. history present but no back shape leaves it disabled.
				boolean hasHistory = hasBackHistory();
				setBackHistroyEnable(hasHistory);
				if (!hasHistory) {
					backPageButton.setEnabled(false);
					return;
				}

				if (backPageButton.isBackShape()) {
					backPageButton.setEnabled(true);
				} else {
					backPageButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * rex前置更新：显示更新进度，完成后关闭界面
	 */
	public void rexFrontUpdateUI(Bundle data) {
		// Locks to the current orientation first; initRexAsync then runs as init only when
		// rex_action equals SDK_REX_ACTION_INIT, and its callback stops the spinner and closes the
		// activity.
		if (AppUtils.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		int rex_action = data.getInt(SDK_REX_ACTION);
		spinnerStart(STRING_UPDATING, 1);
		RexResourceController.initRexAsync(
				rex_action == SDK_REX_ACTION_INIT ? true : false,
				RexResourceController.isRexEnabled(), new Callback<String>() {
					@Override
					public void callback(String result) {
						spinnerStop();
						finish();
					}
				});

	}

	public void setUIConfig(JSONObject paramObj) {
		// Handles four optional keys: topBar, topBarBtnBackPage, topBarBtnBackGame and webview. An
		// exception, such as a bad colour string or a view not yet created, stops processing, but
		// changes made before it stay applied.
		try {
			UCLogger.logDebug(TAG, "setUIConfig", "paramObj=" + paramObj);

			if (paramObj.has("topBar")) {
				JSONObject param = paramObj.optJSONObject("topBar");

				if (param.has("text")) {
					String newTitle = param.optString("text", "");
					topBarTitle.setText(newTitle);
				}
				if (param.has("visible")) {
					boolean visible = param.optBoolean("visible");
					if (visible) {
						topBar.setVisibility(View.VISIBLE);
					} else {
						topBar.setVisibility(View.GONE);
					}
				}
				if (param.has("backgroundColor")) {
					String colorStr = param.optString("backgroundColor", "");
					topBar.setBackgroundColor(Color.parseColor(colorStr));
				}
			}

			if (paramObj.has("topBarBtnBackPage")) {
				JSONObject param = paramObj.optJSONObject("topBarBtnBackPage");
				backPageButton.configure(param);

				// A visible backPage button is enabled only with history. Example: visible true,
				// action backPage and no history gives a disabled button, and
				// setBackHistroyEnable(false) below.
				if (param.has("visible")) {
					boolean show = param.optBoolean("visible");
					if (show && StringUtil.isEqual(BACK_PAGE_ACTION, backPageButton.getAction())) {
						boolean hasHistory = hasBackHistory();
						if (!hasHistory) {
							backPageButton.setEnabled(false);
						} else {
							backPageButton.setEnabled(show);
						}
					} else {
						backPageButton.setEnabled(show);
					}
				}

				// WebBridge's back-history flag mirrors the button's resulting enabled state. With
				// visiblePersist true, keyboard back-exit is set to the same value.
				if (param.has("visible")) {
					boolean show = backPageButton.isEnabled();
					SdkWebActivity.super.setBackHistroyEnable(show);
					if (param.has("visiblePersist")) {
						backPersist = param.optBoolean("visiblePersist");
						if (backPersist) {
							SdkWebActivity.super.setKeyboardBackExitEnable(show);
						}
					}
					if (param.has("btnAction")) {
						String btnAction = param.optString("btnAction");
						this.setupBackPageAction(btnAction);
					}
				}
			}

			if (paramObj.has("topBarBtnBackGame")) {
				JSONObject param = paramObj.optJSONObject("topBarBtnBackGame");

				// The action is set before visibility is applied, and an invalid btnAction keeps
				// the previous click listener.
				backGameButton.configure(param);

				if (param.has("btnAction")) {
					String btnAction = param.optString("btnAction");
					this.setupBackGameAction(btnAction);
				}
				if (param.has("visible")) {
					boolean visible = param.optBoolean("visible");
					backGameButton.setEnabled(visible);
				}

			}

			if (paramObj.has("webview")) {
				JSONObject param = paramObj.optJSONObject("webview");
				if (webView != null) {
					webView.setConfig(param);
				}
			}
		} catch (Exception e) {
			UCLogger.logWarnWithException(TAG, "setUIConfig", "setUIConfig出现异常", e);
		}

	}

	/**
	 * backGame closes the activity unless ViewNavigator.isBackHandled returns true. Any other
	 * valid action string is inserted into the JavaScript event text, and an invalid one leaves
	 * the current listener in place.
	 */
	public void setupBackGameAction(final String action) {
		if (BACK_GAME_ACTION.equals(action)) {
			backGameButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					UCLogger.logPageClose();
					if (ViewNavigator.isBackHandled()) {
						return;
					}
					SdkWebActivity.this.finish();
				}
			});
		} else if (StringUtil.isValidAction(action)) {
			backGameButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SdkWebActivity.this
							.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"
									+ action + "', }); }catch(e){console.log(e);};");
				}
			});
		}
	}

	public void setupBackPageAction(final String action) {
		// backPage logs the page close and steps back through web view history. Other valid
		// actions are forwarded to the page the same way as in setupBackGameAction.
		if (BACK_PAGE_ACTION.equals(action)) {
			backPageButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					UCLogger.logPageClose();
					backHistory();
				}
			});
		} else if (StringUtil.isValidAction(action)) {
			backPageButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SdkWebActivity.this
							.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"
									+ action + "', }); }catch(e){console.log(e);};");
				}
			});
		}
	}

	@Override
	protected View topBar(String url) {
		// Every part of the bar is built here; it starts hidden, and a matching UI config can show
		// it.
		int topBarBackgroundColor = Color.parseColor("#2C2C2C");
		int buttonHeight = AppUtils.dipToPx(37);
		// 创建顶部区根对象
		final RelativeLayout topBar = new RelativeLayout(this);
		topBar.setBackgroundColor(topBarBackgroundColor);

		// 后退按钮
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// The SDK version string is parsed to an int. Versions above 3 centre the buttons
		// vertically; older ones use fixed top margins instead.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
			layout.setMargins(13, 0, 0, 0);
			layout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		} else {
			layout.setMargins(13, 9, 0, 0);
		}
		backPageButton = new SimpleButton(this);
		backPageButton.setText("后退");
		backPageButton.setHeight(buttonHeight);
		backPageButton.setEnabled(false);
		backPageButton.applyBackShape(buttonHeight - 10);
		this.setupBackPageAction(BACK_PAGE_ACTION);

		// 扩大 backPageButton 的点击区域
		topBar.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect(0, 0, AppUtils.dipToPx(100), AppUtils
						.dipToPx(44));
				topBar.setTouchDelegate(new TouchDelegate(rect, backPageButton));
			}
		});

		topBar.addView(backPageButton, layout);

		// 右侧关闭界面按钮
		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layout.setMargins(0, 0, 13, 0);
			layout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		} else {
			layout.setMargins(0, 5, 13, 0);
		}
		backGameButton = new SimpleButton(this);
		backGameButton.setText("返回游戏");
		this.setupBackGameAction(BACK_GAME_ACTION);
		// When a native source page is recorded, the button reads "返回" followed by that page's
		// title.
		JSONObject fromEntry = CommonService.currentNativeSourcePageInfo;
		if (fromEntry != null) {
			String sourceText = fromEntry.optString("pageTitle");
			backGameButton.setText("返回" + sourceText);
		}
		backGameButton.setHeight(buttonHeight);
		topBar.addView(backGameButton, layout);

		// 创建顶部标题区TextView，居中
		int dip3padding = AppUtils.dipToPx(3);
		topBarTitle = new TextView(this);
		topBarTitle.setGravity(Gravity.CENTER_VERTICAL);
		topBarTitle.setText("示例平台");
		topBarTitle.setTextColor(Color.WHITE);
		topBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		topBarTitle.setPadding(0, dip3padding, 0, dip3padding);
		// 设置文本区位置
		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		} else {
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			layout.setMargins(0, 5, 0, 0);
		}
		// CENTER_IN_PARENT is added after either branch, so both branches centre the title.
		layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		topBar.addView(topBarTitle, layout);

		this.topBar = topBar;
		this.topBar.setVisibility(View.GONE);
		// Called last because setUIConfig uses topBar, topBarTitle and both buttons, which must
		// already be assigned here.
		this.checkAndSetUIConfig(url, true);

		return this.topBar;
	}

	private void enterSdkUI(Intent intent, boolean isNewIntent) {
		Bundle data = intent.getExtras();
		// Extras missing clears the key and business but leaves workType unchanged.
		if (data == null) {
			h5EntryKey = null;
			uiBusiness = null;
		} else {
			// The entry key is passed to the menu's handler before any page loads.
			GlobalState.networkAvailable = true;
			workType = data.getInt(ACTIVITY_WORK_TYPE);
			h5EntryKey = data.getString("h5EntryKey");
			uiBusiness = data.getString("uiBusiness");

			if (bottomBarView != null) {
				Message msg = Message.obtain(bottomBarView.getHandler(),
						2310691, h5EntryKey);
				bottomBarView.getHandler().sendMessage(msg);
			}

			DialogManager.dismiss();
			if (workType == ACTIVITY_WORK_TYPE_WEBVIEW) {
				String localPath = RexResourceController
						.resolveCachePath(h5EntryKey);
				// Orientation is set from the key's cached path before loading, not only in the
				// page callbacks.
				orientChange(localPath);
				if (isNewIntent) {
					this.loadUrlByH5EntryKey(h5EntryKey, null);
				} else {
					this.loadUrlByH5EntryKeyAfterCheckRex(data);
				}

			} else if (workType == ACTIVITY_WORK_TYPE_NATIVE_UI) {
				// The native-UI type clears the web view and shows the dialog page for
				// nativePageId instead of loading a URL.
				this.clearWebview();
				int pageId = data.getInt("nativePageId");
				DialogManager.show(pageId, this);
			} else {
				UCLogger
						.logDebug(TAG, "onCreate",
								"soucepageinfo = "
										+ CommonService.currentNativeSourcePageInfo);
			}
		}
	}
}
