/*
 * Broadcast receiver that, for every intent it receives, makes its menu controller read every
 * badge count again through refreshAllBubbles.
 */
package cn.uc.gamesdk.view.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 气泡更新接收器
 */
class BubbleUpdateReceiver extends BroadcastReceiver {
	
	BubbleUpdateReceiver(BasicMenuViewCtrl controller) {
		this.menu = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		menu.refreshAllBubbles();
	}
	
	final BasicMenuViewCtrl menu;

}
