/*
 * Menu controller for the bottom menu. Its model comes from BottomMenuParser, and isFloat stays
 * false, so clicks post no SDK-open result. After the base constructor builds the items, it sets
 * the container's nine-patch background.
 */
package cn.uc.gamesdk.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.c.config.BottomMenuParser;
import cn.uc.gamesdk.ui.params.MenuParams;
import cn.uc.gamesdk.view.DrawableUtil;

import java.util.Iterator;

public class NormalMenuViewCtrl extends BasicMenuViewCtrl{

	public NormalMenuViewCtrl(Context context) {
		super(context);
		// Must run after super, because menuModel and menuView are created there.
		applyBackground();
	}

	@Override
	protected MenuParams createMenuModel() {
		return new BottomMenuParser().getMenu(this.context);
	}

	@Override
	protected String getMenuType() {
		return "menu";
	}

	@Override
	protected boolean isFloat() {
		return false;
	}

	public void applyBackground() {
		Drawable drawable = DrawableUtil.loadNinePatchDrawable(menuModel.getUcBackgroundIcon());
		this.menuView.setIconBackground(drawable);
	}

	/**
	 * Gives every item an equal share of the screen's short side; for example, 3 items on a 720 px
	 * side get 240 px each.
	 */
	public void updateColumnWidths() {
		int count = itemViews.size();

		for (Iterator it = this.itemViews.values().iterator(); it.hasNext();) {
			MenuItemView menuItem = (MenuItemView) it.next();
			menuItem.setColumnCount(count);
		}
	}
}
