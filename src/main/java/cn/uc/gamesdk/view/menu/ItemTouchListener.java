/*
 * Touch listener that gives a floating menu item's inner container its selected background while
 * pressed and clears it on release or cancel.
 */
package cn.uc.gamesdk.view.menu;

import android.view.MotionEvent;
import android.view.View;

import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.view.DrawableUtil;

class ItemTouchListener implements View.OnTouchListener {

	ItemTouchListener(FloatMenuViewCtrl menu, MenuItemView menuView, MenuItemParams menuParam){
		this.floatMenu = menu;
		this.itemView = menuView;
		this.item = menuParam;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The drawable is loaded from assets again on every press.
			itemView.getContainer().setBackgroundDrawable(DrawableUtil.loadAssetDrawable(item.getSelectedBackgroundIcon()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			itemView.getContainer().setBackgroundDrawable(null);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's click listener still receives
		// the tap.
		return false;
	}
	
	final FloatMenuViewCtrl floatMenu;
	final MenuItemView itemView;
	final MenuItemParams item;
}
