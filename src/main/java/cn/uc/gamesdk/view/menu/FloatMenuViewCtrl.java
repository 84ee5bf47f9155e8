/*
 * Menu controller for the floating menu. Its model comes from FloatMenuParser, and each item built
 * outside full-width mode gets a touch listener that swaps in the pressed background. isFloat
 * makes item clicks post the SDK-open result.
 */
package cn.uc.gamesdk.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.c.config.FloatMenuParser;
import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.ui.params.MenuParams;
import cn.uc.gamesdk.view.DrawableUtil;

public class FloatMenuViewCtrl extends BasicMenuViewCtrl {

	public FloatMenuViewCtrl(Context context) {
		super(context);
	}

	@Override
	protected MenuParams createMenuModel() {
		// Runs during the base constructor and relies on context already being set there.
		return new FloatMenuParser().getMenu(this.context);
	}
	
	@Override
	public void onItemCreated(MenuItemView itemView, MenuItemParams menuItem) {
		itemView.setOnTouchListener(new ItemTouchListener(this, itemView, menuItem));
	}
	
	@Override
	protected String getMenuType() {
		return "menu";
	}
	
	@Override
	protected boolean isFloat() {
		return true;
	}
	
	/**
	 * Loads the left and right nine-patch backgrounds from the model again on every call.
	 */
	public Drawable getLeftBackground() {
		return DrawableUtil.loadNinePatchDrawable(menuModel.getUcBackgroundLeftIcon());
	}

	public Drawable getRightBackground() {
		return DrawableUtil.loadNinePatchDrawable(menuModel.getUcBackgroundRightIcon());
	}
	
}
