/*
 * Horizontal LinearLayout that holds the menu item views and stores the selected service as a
 * plain string. Its width comes from the model, or from the item count for wrap-content menus.
 */
package cn.uc.gamesdk.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import cn.uc.gamesdk.ui.params.MenuParams;
import cn.uc.gamesdk.view.DrawableUtil;

public class MenuContainerView extends LinearLayout {
	private static String TAG = "MenuView";
	/**
	 * The two-argument constructor keeps this empty rather than null; selectService calls
	 * equalsIgnoreCase on it.
	 */
	private String selectedService = "";

	
	public MenuContainerView(Context context, MenuParams menuModel) {
		this(context, menuModel, "");
	}

	public MenuContainerView(Context context, MenuParams menuModel,
			String selectedService) {
		super(context);
		this.selectedService = selectedService;
		initLayout(menuModel);
	}

	private void initLayout(MenuParams menuModel) {
		int orientation = LinearLayout.HORIZONTAL;
		setOrientation(orientation);
		// The width comes straight from the model, so MATCH_PARENT or WRAP_CONTENT decides how the
		// controller lays out the items.
		setLayoutParams(new LinearLayout.LayoutParams(menuModel.getWidth(),
				LayoutParams.WRAP_CONTENT));
	}

	public String getSelectedService() {
		return this.selectedService;
	}

	/**
	 * Relies on layout params already set by initLayout. For example, 5 items give 150 dp,
	 * converted to pixels.
	 */
	public void setItemCount(int count) {
		int width = count * 30;
		width = DrawableUtil.dpToPx(width);
		getLayoutParams().width = width;
	}

	public void setIconBackground(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	public void setSelectedService(String bySelected) {
		this.selectedService = bySelected;
	}
}
