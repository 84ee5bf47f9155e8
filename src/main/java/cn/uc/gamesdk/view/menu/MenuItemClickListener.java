/*
 * Click handler shared by all menu items. It reads the clicked view's business tag and refreshes
 * the menu counts, then posts the SDK-open result for floating menus. It updates the selection for
 * full-width menus, opens the SDK screen for that business with a close callback, and finally
 * notifies the controller's MenuClickListener.
 */
package cn.uc.gamesdk.view.menu;

import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.control.MenuCtrl;

/**
 * 点击事件  
 */
class MenuItemClickListener implements View.OnClickListener {
	
	MenuItemClickListener(BasicMenuViewCtrl menuCtrl) {
		this.menu = menuCtrl;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		
		// Runs before the tag check, so untagged views also trigger the refresh.
		MenuCtrl.refresh("menu", false);
		
		if (tag != null) {
			String business = (String) tag;
			
			if(menu.isFloat()){
				// Marking the dispatcher ready is what later makes SdkCloseCallback post the close
				// result.
				CallbackDispatcher.setReady(true);
				CallbackDispatcher.postDefaultResult(-700, "SdkOpen");
			}
			
			if (menu.menuModel.getWidth() == LinearLayout.LayoutParams.MATCH_PARENT) {
				menu.selectService(business);
				menu.updateMenuSelection(business);
			}
			
			try {
				UCGameSDK.defaultSDK().enterUI(menu.context, business, new SdkCloseCallback(MenuItemClickListener.this));
			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();
			}
			
			if (menu.menuClickListener != null) {
				menu.menuClickListener.onMenuAction();
			}
		}
	}

	final BasicMenuViewCtrl menu;
}
