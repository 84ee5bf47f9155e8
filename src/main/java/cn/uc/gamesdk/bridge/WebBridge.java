package cn.uc.gamesdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.Callback;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.core.ThreadUtils;
import cn.uc.gamesdk.bridge.api.BridgeHost;
import cn.uc.gamesdk.bridge.api.BridgeManager;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.http.HttpClientWrapper;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebBridge extends Activity implements RelativeLayoutSoftKeyboardDetect.KeyboardListener, BridgeHost
{
  private static final String JAVASCRIPT_PREFIX = "javascript:";
  private static final String HTTP_PREFIX = "http://";
  private static final String HTTPS_PREFIX = "https://";
  private static final int CLOSE_CACHE_MENU_ID = 1;
  private static final int DEFAULT_MENU_ITEM_ID = 1;
  private static final int OPEN_CACHE_MENU_ID = 2;
  private static final int CLEAR_CACHE_MENU_ID = 3;
  public static final String CLASS_NAME = "WebBridge";
  public static final String LOADING_TIP_CONTENT = "正在加载";
  public static final int PROGRESS_UPDATE = 0;
  protected int pendingState = 0;
  /**
   * Set in initUI to the newest web view; held weakly so this static field does not keep that view
   * reachable. Read by toClearWebviewRAMCacheOnce.
   */
  static WeakReference sWebViewRef;
  /**
   * Set by toClearWebviewRAMCacheOnce when no web view has been created yet; initUI consumes it
   * once and resets it to false.
   */
  static boolean pendingCacheClear;
  /**
   * Values for lifecycleState: onResume uses STATE_CREATED to skip the first resume, and onPause
   * skips timer work once STATE_FINISHED is set by finish or the exiting back key.
   */
  private static int STATE_CREATED = 0;
  private static int STATE_RESUMED = 1;
  private static int STATE_FINISHED = 2;
  protected BridgeWebView webView;
  protected BridgeManager bridgeHandler;
  protected WebViewClient webViewClient;
  public CallbackServer callbackServer;
  protected int connectTimeout = 40000;

  protected boolean timersPauseEnabled = true;

  private boolean backHistoryEnabled = true;

  private boolean keyboardBackExitEnabled = true;

  private boolean backButtonBound = false;
  private View topBarView;
  public static final int TOP_BAR_HEIGHT_DIP = 44;
  public static final int BOTTOM_BAR_HEIGHT_DIP = 55;
  /**
   * One entry is pushed per accepted page URL, never for javascript: URLs. Its size being zero is
   * how loadUrlIntoView knows nothing was loaded yet and the activity should finish.
   */
  public Stack urls = new Stack();

  public String currentUrl = null;
  public RelativeLayoutSoftKeyboardDetect rootLayout;
  BridgeProgressBar progressBar = null;
  EditText inputField = null;
  private int lifecycleState = 0;
  /**
   * Message what 0 (PROGRESS_UPDATE) carries an Integer percentage; it is ignored until initUI has
   * created the progress bar.
   */
  public Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          int progress = ((Integer)msg.obj).intValue();
          if (WebBridge.this.progressBar != null)
            WebBridge.this.progressBar.setProgress(progress);
          break;
      }
    }
  };
  /**
   * Static and shared by every instance; its tasks run on the Timer's own thread, not the UI
   * thread.
   */
  private static final Timer historyTimer = new Timer();
  /**
   * Deletes files under the app cache directory whose last-modified time is more than the given
   * number of days in the past.
   */
  public static void clearCache(Context context, int days) {
    clearCacheFolder(context.getCacheDir(), days); }

  /**
   * Depth-first: a child directory is emptied first, so its own delete can then succeed, because
   * File.delete fails on a non-empty directory. The returned count includes nested deletions. Any
   * exception ends the walk early, is logged, and the count so far is returned.
   */
  static int clearCacheFolder(File dir, int days)
  {
    int deletedFiles = 0;
    if ((dir != null) && (dir.isDirectory())) {
      try {
        for (File child : dir.listFiles()) {
          if (child.isDirectory()) {
            deletedFiles += clearCacheFolder(child, days);
          }
          // With days = 1 the cutoff is now minus 86,400,000 ms, so a file last changed two days
          // ago is deleted and one changed an hour ago is kept. With days = 0 anything older than
          // now goes. The L suffix makes the product a long, avoiding int overflow for large day
          // counts.
          if (child.lastModified() < new Date().getTime() - days * 86400000L) {
            if (child.delete())
              deletedFiles++;
          }
        }
      }
      catch (Exception localException) {
        Log.e("WebBridge", String.format("Failed to clean the cache, error %s", new Object[] { localException.getMessage() }));
      }
    }
    return deletedFiles;
  }

  /**
   * Uses the application context so the cache directory and databases are the app's. Age 0 removes
   * all cached files, then the two WebView database files are deleted by name.
   */
  public static void clearWebviewCache(Context context) {
    Context appContext = context.getApplicationContext();
    clearCache(appContext, 0);
    appContext.deleteDatabase("webview.db");
    appContext.deleteDatabase("webviewCache.db");
  }

  private void loadUrlIntoView(final String url)
  {
    if (url == null) {
      runOnUiThread(new Runnable()
      {
        public void run() {
          // Finish only when no page has been loaded yet, so a bad first URL does not leave an
          // empty activity; the toast is shown either way.
          if (WebBridge.this.urls.size() == 0)
            WebBridge.this.finish();
        }
      });
      AppUtils.showToast("Url为空");
    } else if (url.startsWith("javascript:")) {
      UCLogger.logDebug("WebBridge", "onCreate", "WebBridge.loadUr = " + url);
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          if (WebBridge.this.webView == null)
            return;
          WebBridge.this.webView.loadUrl(url);
        }
      });
    }
    else if (url.startsWith("file://") || isUrlWhiteListed(url)) {
      this.currentUrl = url;

      if (!(url.startsWith("javascript:"))) {
        UCLogger.logDebug("WebBridge", "loadUrlIntoView", String.format("WebBridge: url=%s", new Object[] { url }));
      }
      runOnUiThread(new Runnable()
      {
        public void run() {
          // The web view is built lazily on the first accepted URL; this runs on the UI thread
          // because initWebUI creates views.
          if (WebBridge.this.webView == null) {
            WebBridge.this.initWebUI(url);
          }

          UCLogger.logDebug("WebBridge", "initWebUI", "finished");

          // Pushed before loading; if loadUrl throws, the exception is only printed and the URL
          // stays on the stack.
          WebBridge.this.urls.push(url);

          try {
            WebBridge.this.webView.loadUrl(url);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } else {
      // A rejected URL closes the activity if nothing is loaded yet; otherwise it stops the
      // current load, leaving the previous page in place.
      runOnUiThread(new Runnable()
      {
        public void run() {
          if (WebBridge.this.urls.size() == 0)
            WebBridge.this.finish();
          else
            WebBridge.this.webView.stopLoading();
        }
      });
      AppUtils.showToast(new StringBuilder("Url=").append(url).append(", 访问被禁止").toString());
    }
  }

  /**
   * Posts to the main thread. clearCache(false) keeps disk files. If the reference exists but its
   * view has been collected, nothing is cleared and no pending flag is set.
   */
  public static void toClearWebviewRAMCacheOnce() {
    GlobalState.mainHandler.post(new Runnable() {
      public final void run() {
        if (WebBridge.sWebViewRef != null) {
          WebView webView = (WebView)WebBridge.sWebViewRef.get();
          if (webView != null)
            webView.clearCache(false);
        }
        else
        {
          // no web view yet: clear the cache once it is created
          WebBridge.pendingCacheClear = true;
        }
      }
    });
  }

  /**
   * Fires a bridgebackhistory document event naming the previous URL, then navigates back.
   * onUpdateWebviewHistory is scheduled whenever back history is enabled and a web view exists,
   * even when there is nothing to go back to. Returns true only when goBack was called.
   */
  public boolean backHistory() {
    boolean isGoBack = false;

    if ((this.backHistoryEnabled) && (this.webView != null)) {
      if (this.webView.canGoBack()) {
        WebBackForwardList webbacklist = this.webView.copyBackForwardList();

        // canGoBack guarantees an entry at current index minus one; that entry is the page goBack
        // will show.
        WebHistoryItem webHistoryItem = webbacklist.getItemAtIndex(webbacklist.getCurrentIndex() - 1);

        String historyUrl = webHistoryItem.getUrl();
        if (historyUrl != null)
          historyUrl = historyUrl.replace("\\", "\\\\").replace("'", "\\'");

        this.webView.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgebackhistory', {'historyToBack' : '" + historyUrl + "' }); }catch(e){console.log(e);};");

        isGoBack = true;
        this.webView.goBack();
      }

      // The 100 ms delay lets goBack take effect first. Overrides of onUpdateWebviewHistory run on
      // the timer thread and must post any view work themselves.
      historyTimer.schedule(new TimerTask() {
        public void run() {
          WebBridge.this.onUpdateWebviewHistory();
        }

      }
      , 100L);
    }
    else {
      UCLogger.logDebug("WebBridge", "backHistory", "Webbridge 返回历史没有生效");
    }
    return isGoBack;
  }

  /**
   * When true, onKeyDown sends a backbutton document event to the page instead of navigating
   * history or exiting.
   */
  public void bindBackButton(boolean b) {
    this.backButtonBound = b;
  }

  /**
   * Subclass hook; null means no bottom bar. initUI anchors the web view above the returned view
   * by its id and pins the view to the bottom.
   */
  protected View bottomBar()
  {
    return null;
  }

  /**
   * Needs a web view. After clearing, currentUrl is pushed back, so the stack holds only the
   * current page.
   */
  public void clearBridgeHistory()
  {
    this.urls.clear();
    this.webView.clearHistory();

    onUpdateWebviewHistory();
    if (this.currentUrl != null)
      this.urls.push(this.currentUrl);
  }

  /**
   * Tears the web view down through destoryBridgeRes, then drops the reference, so the next
   * accepted URL rebuilds the UI via initWebUI.
   */
  public void clearWebview()
  {
    if (this.webView != null) {
      destoryBridgeRes();
    }
    this.webView = null;
  }

  /**
   * Order: stop the load, fire the page's bridge/channel onDestroy event, then load about:blank.
   * BridgeManager.onDestroy runs even when there is no web view.
   */
  public void destoryBridgeRes() {
    if (this.webView != null) {
      this.webView.stopLoading();
      this.webView.loadUrl("javascript:try{bridge.require('bridge/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");

      this.webView.loadUrl("about:blank");
    }

    if (this.bridgeHandler != null)
      this.bridgeHandler.onDestroy();
  }

  /**
   * Synchronized. Dismisses the loading dialog and sets STATE_FINISHED before finishing, so a
   * later onPause skips timer handling. Exceptions are logged rather than thrown.
   */
  public synchronized void finish()
  {
    try {
      LoadingDialog.dismiss();
      this.lifecycleState = STATE_FINISHED;

      super.finish();
    }
    catch (Exception e) {
      UCLogger.logErrorWithException("WebBridge", "finish", "SDK INNER API call error", "ui异常", e);
    }
  }

  public Context getContext()
  {
    return this;
  }

  public String getCurrentDomain()
  {
    String domain = null;
    try {
      domain = new URL(this.currentUrl).getHost();
      if (StringUtil.isEmpty(domain))
        domain = "localhost";
      UCLogger.logDebug("WebBridge", "getCurrentDomain", new StringBuilder("domain = ").append(domain).toString());
    } catch (MalformedURLException ex) {
      UCLogger.logDebug("WebBridge", "getCurrentDomain", "domain获取失败 ");
    }
    return domain;
  }

  /**
   * Reads the web view's own history, which can differ from currentUrl after redirects or in-page
   * navigation. Returns "" when there is no current item; needs a web view.
   */
  protected String getCurrentRealUrl()
  {
    WebBackForwardList webBackForwardList = this.webView.copyBackForwardList();
    WebHistoryItem item = webBackForwardList.getCurrentItem();
    String url = "";
    if (item != null) {
      url = item.getUrl();
    }
    return url;
  }

  public Stack getUrls()
  {
    return this.urls;
  }

  public boolean hasBackHistory()
  {
    return this.webView != null ? this.webView.canGoBack() : false;
  }

  /**
   * Idempotent. BridgeManager is built with the current webView, so this must follow initUI; a
   * manager made earlier keeps whatever view it was given.
   */
  public void initNOUILogic() {
    if (this.bridgeHandler == null) {
      this.bridgeHandler = new BridgeManager(this.webView, this);
      this.bridgeHandler.init();
    }
    if (this.callbackServer == null)
      this.callbackServer = new CallbackServer();
  }
  /**
   * Children are added in this order: top bar (id 1, 44dp), web view (below top bar, above bottom
   * bar), a 4dp progress bar (also below the top bar, so it overlays the top of the web view),
   * bottom bar pinned to the parent bottom, and a hidden input field.
   */
  public void initUI(String url) {
    if (this.rootLayout == null) {
      this.rootLayout = new RelativeLayoutSoftKeyboardDetect(this);

      this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
      this.rootLayout.registerKeyboardListener(this);
    }
    setContentView(this.rootLayout);
    BridgeChromeClient chromeClient;
    // The chrome client variant is chosen at API level 7 and the web view client at API level 11.
    if (Build.VERSION.SDK_INT >= 7)
      chromeClient = new BridgeChromeClient7(this);
    else {
      chromeClient = new BridgeChromeClient(this);
    }
    if (Build.VERSION.SDK_INT >= 11)
      this.webViewClient = new BridgeWebViewClient11(this);
    else {
      this.webViewClient = new BridgeWebViewClient(this);
    }
    this.webView = new BridgeWebView(this, chromeClient, this.webViewClient);

    // Publishes the view for toClearWebviewRAMCacheOnce and applies a clear requested before any
    // view existed, once.
    sWebViewRef = new WeakReference(this.webView);
    if (pendingCacheClear) {
      this.webView.clearCache(false);
      pendingCacheClear = false;
    }
    this.topBarView = topBar(url);

    View bottomBarView = bottomBar();
    if (this.topBarView != null) {
      this.topBarView.setId(1);
      RelativeLayout.LayoutParams layoutParamsTopBar = new RelativeLayout.LayoutParams(-1, AppUtils.dipToPx(44));

      this.rootLayout.addView(this.topBarView, layoutParamsTopBar);
    }

    RelativeLayout.LayoutParams layoutParamsWebView = new RelativeLayout.LayoutParams(-1, -1);
    // Rule 3 is RelativeLayout.BELOW and rule 2 is ABOVE.
    if (this.topBarView != null)
      layoutParamsWebView.addRule(3, this.topBarView.getId());
    if (bottomBarView != null)
      layoutParamsWebView.addRule(2, bottomBarView.getId());
    this.rootLayout.addView(this.webView, layoutParamsWebView);

    RelativeLayout.LayoutParams layoutParamsProgressBar = new RelativeLayout.LayoutParams(-1, AppUtils.dipToPx(4));

    this.progressBar = new BridgeProgressBar(this, null, android.R.attr.seekBarStyle);
    if (this.topBarView != null) {
      layoutParamsProgressBar.addRule(3, this.topBarView.getId());
    }
    this.rootLayout.addView(this.progressBar, layoutParamsProgressBar);
    if (bottomBarView != null) {
      RelativeLayout.LayoutParams layoutParamsCommonBottom = new RelativeLayout.LayoutParams(-1, -2);

      // Rule 12 is ALIGN_PARENT_BOTTOM; -1 means TRUE.
      layoutParamsCommonBottom.addRule(12, -1);
      this.rootLayout.addView(bottomBarView, layoutParamsCommonBottom);
    }
    this.inputField = new EditText(this);

    // Zero size and GONE (8), so the field takes no space until showKeyboard makes it visible and
    // focused.
    RelativeLayout.LayoutParams layoutParamsInputField = new RelativeLayout.LayoutParams(0, 0);

    layoutParamsInputField.addRule(12, -1);
    this.inputField.setLayoutParams(layoutParamsInputField);
    this.inputField.setVisibility(8);
    this.rootLayout.addView(this.inputField);
  }

  public void initWebUI(String url) {
    UCLogger.logDebug("WebBridge", "init", "WebBridge.initWebUI()");
    UCLogger.logCost("WebBridge", "initWebUI", "enter", "");

    initUI(url);
    initNOUILogic();
    UCLogger.logCost("WebBridge", "initWebUI", "cost", "");
  }

  public boolean isUrlWhiteListed(String url) {
    return TrustDomain.isUrlFromTrustDomain(url);
  }

  /**
   * Fetches the URL on a worker thread with the web view's user agent and shows the body as plain
   * text with the URL as base. A null response is replaced by a no-response message. Reads the web
   * view's settings on the calling thread, so a web view must exist.
   */
  public void loadHttpUrlAsync(final String url)
  {
    final String useragent = this.webView.getSettings()
      .getUserAgentString();

    spinnerStart("正在加载", 1);
    ThreadUtils.startThread(new Runnable()
    {
      public void run() {
        String httpStr = new HttpClientWrapper(useragent).get(url,
          (HashMap) null);

        if (httpStr == null) {
          httpStr = "网络没有响应，请稍后再试.";
        }

        final String str = httpStr;

        WebBridge.this.runOnUiThread(new Runnable() {
          public void run() {
            WebBridge.this.webView.loadDataWithBaseURL(url, str, "text/plain", "utf-8", url);
          }
        });
        // spinnerStop posts to the UI thread itself; both posts come from this thread in order, so
        // the load runnable is queued first.
        spinnerStop();
      }
    });
  }

  public void loadUrl(String url) {
    loadUrlIntoView(url);
  }

  /**
   * Feature 1 is FEATURE_NO_TITLE, which must be requested before setContentView in initUI. Soft
   * input mode 16 is ADJUST_RESIZE, which resizes the layout when the keyboard opens.
   */
  public void onCreate(Bundle savedInstanceState) {
    UCLogger.logDebug("WebBridge", "onCreate", "onCreate call");
    super.onCreate(savedInstanceState);

    requestWindowFeature(1);
    getWindow().setSoftInputMode(16);
    getWindow().getDecorView().setDrawingCacheEnabled(true);
  }

  /**
   * Debug builds only. Item ids 1, 2 and 3 are handled in onOptionsItemSelected.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    if (GlobalState.debuggable) {
      menu.add(0, 1, 1, "关闭缓存");
      menu.add(0, 2, 2, "开启缓存");
      menu.add(0, 3, 3, "清空缓存");
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void onDestroy()
  {
    UCLogger.logDebug("WebBridge", "onDestroy", "onDestroy call");
    destoryBridgeRes();

    super.onDestroy();
  }

  /**
   * Back key (code 4): if bound, the page gets a backbutton event and the key is consumed.
   * Otherwise web history is tried. If there is none and keyboardBackExitEnabled is set, default
   * handling runs and the state becomes finished. Every other back case is consumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (this.webView == null) {
      return super.onKeyDown(keyCode, event);
    }

    if (keyCode == 4) {
      if (this.backButtonBound)
        loadUrl("javascript:bridge.fireDocumentEvent('backbutton');");
      else if (!(backHistory()))
      {
      if (this.keyboardBackExitEnabled) {
        this.lifecycleState = STATE_FINISHED;
        return super.onKeyDown(keyCode, event);
      }
      }
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  public void onKeyboardHide()
  {
  }

  public void onKeyboardShow()
  {
  }

  public void onLowMemory()
  {
    super.onLowMemory();
    UCLogger.logWarn("WebBridge", "onLowMemory", "内存较低，请及时清理内存");
  }

  /**
   * Ids 1 and 2 store cache policies 1 and 2; id 3 clears file, database and web view caches.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
    case 1:
      SdkPreference.setAppCachePolicy(1);
      break;
    case 2:
      SdkPreference.setAppCachePolicy(2);
      break;
    case 3:
      privateClearWebviewCache();
    }

    return super.onOptionsItemSelected(item);
  }

  public void onPageFinished(String url)
  {
  }

  public void onPageStarted(String url)
  {
  }

  /**
   * Web view timers are paused here only when not finished, a web view exists, and
   * timersPauseEnabled is false; onResume resumes them under the same flag.
   */
  protected void onPause()
  {
    UCLogger.logDebug("WebBridge", "onPause", "onPause call");
    super.onPause();

    if ((this.lifecycleState != STATE_FINISHED) && 
      (this.webView != null))
      if (!(this.timersPauseEnabled))
        this.webView.pauseTimers();
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  public void onReceiveJsBridgeConfig(JSONObject config)
  {
  }

  /**
   * Code -8 is WebViewClient.ERROR_TIMEOUT and gets the slow-network message; every other code
   * gets the no-response message. All UI work is skipped if the activity is finishing.
   */
  public void onReceivedError(int errorCode, String description, String failingUrl)
  {
    final String LOAD_ERROR_TIP = errorCode == -8 ? "网络加载较慢。如果有问题，请返回游戏后重试。" : 
      "网络没有响应，请稍后再试。";

    runOnUiThread(new Runnable() {
      public void run() {
        if (WebBridge.this.isFinishing())
          return;
        if (WebBridge.this.webView != null)
          WebBridge.this.webView.stopLoading();
        WebBridge.this.setProgress(100);
        WebBridge.this.spinnerStop();
        try
        {
          // Not cancelable, with a single cancel button; the web view is made visible (0) after
          // showing it.
          AlertDialog.Builder errDialog = 
            new AlertDialog.Builder(WebBridge.this);
          errDialog.setMessage(LOAD_ERROR_TIP);
          errDialog.setCancelable(false);
          errDialog.setNegativeButton("取消", null);
          errDialog.show();
          WebBridge.this.webView.setVisibility(0);
        }
        catch (Exception e) {
          UCLogger.logWarn("WebBridge", "onReceivedError", "ui异常");
        }
      }
    });
  }

  /**
   * The first resume after creation only moves to STATE_RESUMED. Later resumes pass
   * timersPauseEnabled to the BridgeManager and resume web view timers when that flag is false.
   */
  protected void onResume()
  {
    UCLogger.logDebug("WebBridge", "onResume", "onResume call");
    // Paired with disablePlatformNotifications in onStop.
    WebView.enablePlatformNotifications();
    super.onResume();

    if (this.lifecycleState == STATE_CREATED) {
      this.lifecycleState = STATE_RESUMED;
    } else if (this.webView != null) {
      if (this.bridgeHandler != null)
        this.bridgeHandler.onResume(this.timersPauseEnabled);

      if (!(this.timersPauseEnabled))
        this.webView.resumeTimers();
    }
  }

  protected void onStop()
  {
    WebView.disablePlatformNotifications();

    super.onStop();
  }

  public void onUpdateWebviewHistory()
  {
  }

  /**
   * Returns the top of the url stack without removing it, or "" when the stack is empty.
   */
  public String peekAtUrlStack()
  {
    String url = null;
    if (this.urls.size() > 0)
      url = (String)this.urls.peek();
    else {
      url = "";
    }
    return url;
  }

  /**
   * Clears the app file cache and WebView databases, then this web view's cache including disk
   * files.
   */
  public void privateClearWebviewCache() {
    clearWebviewCache(this);
    if (this.webView != null)
      this.webView.clearCache(true);
  }
  public void pushUrl(String url) {
    this.urls.push(url);
  }

  /**
   * Statements are handed to the callback server only after initNOUILogic has created it; before
   * that they are logged and dropped.
   */
  public void sendJavascript(String statement) {
    UCLogger.logDebug("WebBridge", "sendJavascript", statement);
    if (this.callbackServer != null)
      this.callbackServer.sendJavascript(statement);
  }

  public void setBackHistroyEnable(boolean bool) {
    this.backHistoryEnabled = bool;
  }

  public void setKeyboardBackExitEnable(boolean bool) {
    this.keyboardBackExitEnabled = bool;
  }

  /**
   * Reuses the hidden input field; it does nothing before initUI creates it. Input type 129 is
   * text password and 1 is plain text. IME option 2 is GO, and the action label is set for action
   * 6, DONE. Each call replaces the editor listener, so only the latest callback fires.
   */
  public void showKeyboard(boolean secureText, String defaultValue, String placeholder, final Callback callback)
  {
    if (this.inputField != null) {
      if (secureText)
        this.inputField.setInputType(129);
      else {
        this.inputField.setInputType(1);
      }
      this.inputField.setHint(placeholder);
      this.inputField.setVisibility(0);
      // Clearing first means the default value replaces any text left from an earlier prompt.
      this.inputField.getEditableText().clear();
      this.inputField.getEditableText().append(defaultValue);
      this.inputField.setImeOptions(2);
      this.inputField.setSingleLine(true);
      this.inputField.setImeActionLabel("确定", 6);
      this.inputField.requestFocus();
      InputMethodManager inputManager = (InputMethodManager)getSystemService("input_method");

      inputManager.showSoftInput(this.inputField, 0);
      this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;

          // Completes on IME action SEARCH (3), DONE (6), or an Enter key-down (66) without Shift.
          // The field is hidden and its text passed to the callback.
          if (((actionId == 3) || (actionId == 6) || ((event != null) && (event.getAction() == 0) && 
            (event.getKeyCode() == 66))) && ((event == null) || 
            (!(event.isShiftPressed())))) {
            if (WebBridge.this.inputField != null) {
              WebBridge.this.inputField.setVisibility(8);
            }
            callback.callback(WebBridge.this.inputField.getEditableText().toString());
            UCLogger.logDebug("WebBridge", "showKeyboard", new StringBuilder("finish press value = ").append(WebBridge.this.inputField.toString()).toString());
            handled = true;
          }

          return handled;
        }
      });
    }
  }

  /**
   * External requests and untrusted URLs go to an ACTION_VIEW intent; a missing handler is only
   * logged. clearHistory calls clearBridgeHistory, which needs a web view.
   */
  public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap params)
  {
    UCLogger.logDebug("WebBridge", "showWebPage", String.format("showWebPage(%s, %b, %b, HashMap", new Object[] { url, Boolean.valueOf(openExternal), Boolean.valueOf(clearHistory) }));
    if (clearHistory)
    {
      clearBridgeHistory();
    }
    if (!(openExternal)) {
      if ((url.startsWith("file://")) || (isUrlWhiteListed(url)))
      {
        if (clearHistory) {
          // clearBridgeHistory re-pushed the old currentUrl; clearing again drops it, so after
          // loadUrl the new URL is the only stack entry.
          this.urls.clear();
        }
        loadUrl(url);
      } else {
        UCLogger.logDebug("WebBridge", "showWebPage", "showWebPage: Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL=" + url + ")");
        try
        {
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setData(Uri.parse(url));
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          UCLogger.logWarn("WebBridge", "showWebPage", new StringBuilder("Error loading url ").append(url).append(e.getMessage()).toString());
        }
      }
    }
    else try {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        UCLogger.logWarn("WebBridge", "showWebPage", new StringBuilder("Error loading url ").append(url).append(e.getMessage()).toString());
      }
  }

  /**
   * Posts to the UI thread and skips showing when finishing. stopLoadingListener is passed to the
   * dialog along with the text and show type.
   */
  public void spinnerStart(final String text, final int showType)
  {
    try
    {
      runOnUiThread(new Runnable() {
        public void run() {
          if (WebBridge.this.isFinishing())
            return;
          LoadingDialog.show(WebBridge.this, text, 
            WebBridge.this.stopLoadingListener, showType);
        }
      });
    }
    catch (Exception e) {
      UCLogger.logWarnWithException("WebBridge", "spinnerStart", "加载菊花异常", e);
    }
  }

  public void spinnerStop()
  {
    try {
      runOnUiThread(new Runnable() {
        public void run() {
          if (WebBridge.this.isFinishing())
            return;
          // Dismissal goes through LoadingDialog's delayed path rather than immediately.
          LoadingDialog.dismissDelayed(WebBridge.this);
        }
      });
    } catch (Exception e) {
      UCLogger.logWarnWithException("WebBridge", "spinnerStop", "加载菊花异常", e);
    }
  }

  /**
   * Stops the current web view load when clicked; does nothing without a web view.
   */
  View.OnClickListener stopLoadingListener = new View.OnClickListener()
  {
    public void onClick(View v) {
      if (WebBridge.this.webView != null)
        WebBridge.this.webView.stopLoading();
    }
  };

  /**
   * Subclass hook; null means no top bar. A returned view gets id 1 and a 44dp height, and the web
   * view and progress bar are placed below it.
   */
  protected View topBar(String title) { return null;
  }
}
