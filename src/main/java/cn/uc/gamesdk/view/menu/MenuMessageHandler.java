/*
 * Handler that passes menu messages to its controller, which it holds only weakly. Once the
 * controller has been collected, messages are dropped.
 */
package cn.uc.gamesdk.view.menu;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MenuMessageHandler extends Handler {
	private final WeakReference menuRef;
	
	MenuMessageHandler(BasicMenuViewCtrl controller) {
		this.menuRef = new WeakReference(controller);
	}

	@Override
	public void handleMessage(Message msg) {
		BasicMenuViewCtrl menu = (BasicMenuViewCtrl) this.menuRef.get();
		if (menu != null) {
			switch (msg.what) {
				case BasicMenuViewCtrl.MSG_SELECT_SERVICE:
					// A selection message with no service is ignored.
					if (msg.obj != null)
						menu.selectService((String) msg.obj);
					break;
				// A String object refreshes that one service's badge; no object refreshes every
				// badge.
				case BasicMenuViewCtrl.MSG_UPDATE_BUBBLE:
					if (msg.obj != null){
						menu.updateBubbleStatus((String) msg.obj);
					}else{
						menu.refreshAllBubbles();
					}
					break;
			}
		}
	}
}
