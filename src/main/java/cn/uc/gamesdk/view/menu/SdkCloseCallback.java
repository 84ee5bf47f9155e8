/*
 * Callback passed when an SDK screen is opened from the menu. When it fires, it posts the close
 * result if the dispatcher is ready, and otherwise an empty user-center result.
 */
package cn.uc.gamesdk.view.menu;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.log.UCLogger;

class SdkCloseCallback implements UCCallbackListener {
	SdkCloseCallback(MenuItemClickListener outerListener) {
	}

	public void onSdkCallback(int code, String resultStr) {
		// MenuItemClickListener sets readiness only for floating menus, so closes from bottom-menu
		// clicks reach the user-center branch unless readiness was set elsewhere.
		if (CallbackDispatcher.isReady()) {
			CallbackDispatcher.postDefaultResult(-701, "SdkClose");
			UCLogger.logDebug("BasicMenuViewCtrl", "itemClickListener", "trigger Float button callback,sdk close");
		} else {
			CallbackDispatcher.postUserCenterResult(0, "");
		}
	}

	@Override
	public void callback(int code, Object msg) {
		// Converts the generic message to a String and hands it to onSdkCallback.
		String resultStr = (String) msg;
		onSdkCallback(code, resultStr);
	}
}
