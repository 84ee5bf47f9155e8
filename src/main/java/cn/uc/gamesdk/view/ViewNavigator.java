package cn.uc.gamesdk.view;

import android.content.Context;
import android.content.Intent;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the SDK screens: SdkWebActivity with a page key (work type 2) or a native page (work type
 * 4). A running screen is reused and gets the new page through onNewIntent.
 */
public class ViewNavigator {
	private static final String TAG = "ViewNavigator";

	/**
	 * The native page now shown ({pageId, uiBusiness}), null while a web page is shown.
	 */
	private static JSONObject currentNativePage = null;

	/**
	 * Opens the page of the given key from the game; the screen's result goes under the same key.
	 */
	public static void navigateTo(String key) {
		currentNativePage = null;
		CommonService.currentNativeSourcePageInfo = null;
		startWebPage(key);
	}

	/**
	 * Opens the page of the key again from inside the SDK (e.g. login when the session has ended).
	 */
	public static void open(String key) {
		navigateTo(key);
	}

	/**
	 * Opens a native page; a page opened from it afterwards can come back to it.
	 */
	public static void openNativePage(int pageId, String business) {
		JSONObject page = new JSONObject();
		try {
			page.put("pageId", pageId);
			page.put("uiBusiness", business);
		} catch (JSONException e) {
			UCLogger.logWarnWithException(TAG, "openNativePage", "json exception", e);
		}
		currentNativePage = page;
		CommonService.currentNativeSourcePageInfo = null;
		Intent intent = createIntent(SdkWebActivity.ACTIVITY_WORK_TYPE_NATIVE_UI, null, business);
		intent.putExtra("nativePageId", pageId);
		start(intent);
	}

	/**
	 * Opens the SDK page of the business key; when a native page is shown, it becomes the page's
	 * source, which the back-to-game button then returns to.
	 */
	public static void openSdkPage(String business) {
		if (currentNativePage != null) {
			CommonService.currentNativeSourcePageInfo = currentNativePage;
			currentNativePage = null;
		}
		startWebPage(business);
	}

	/**
	 * Handles the back-to-game button when the page was opened from a native page: that page is
	 * shown again and true is returned. False when the screen should close.
	 */
	public static boolean isBackHandled() {
		JSONObject source = CommonService.currentNativeSourcePageInfo;
		if (source == null) {
			return false;
		}
		openNativePage(source.optInt("pageId"), source.optString("uiBusiness", null));
		return true;
	}

	/**
	 * Shows a message to the user; the code, when given, follows the message.
	 */
	public static void showMessage(String title, String message, int type, String code) {
		StringBuilder text = new StringBuilder();
		if (StringUtil.isNotEmpty(title)) {
			text.append(title).append("：");
		}
		text.append(message == null ? "" : message);
		if (StringUtil.isNotEmpty(code)) {
			text.append("(").append(code).append(")");
		}
		UCLogger.logDebug(TAG, "showMessage", "type=" + type + ", " + text);
		AppUtils.showToast(text.toString());
	}

	private static void startWebPage(String key) {
		start(createIntent(SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW, key, key));
	}

	private static Intent createIntent(int workType, String key, String business) {
		Context context = GlobalState.appContext;
		Intent intent = new Intent(context, SdkWebActivity.class);
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, workType);
		intent.putExtra("h5EntryKey", key);
		intent.putExtra("uiBusiness", business);
		// The application context is not an Activity, so a new task is needed; a running screen is
		// brought to the top and reused.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private static void start(Intent intent) {
		UCLogger.logDebug(TAG, "start", "workType=" + intent.getIntExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, 0)
				+ ", key=" + intent.getStringExtra("h5EntryKey") + ", business=" + intent.getStringExtra("uiBusiness"));
		GlobalState.appContext.startActivity(intent);
	}
}
