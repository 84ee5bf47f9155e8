/*
 * Menu entry view made of an outer LinearLayout that wraps a vertical inner container, with a 30
 * dp icon above a single-line title. initLayout loads the normal and selected icons, the selected
 * background and both text colors from MenuItemParams once. setHighlighted then switches between
 * those stored states. The inner container is exposed so that press feedback can paint it
 * separately from the highlight background on the outer view. setColumnCount can later split the
 * screen's short side evenly between the items.
 */
package cn.uc.gamesdk.view.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.view.DrawableUtil;

public class MenuItemView extends LinearLayout {

	private ImageView icon;
	private TextView label;
	private int itemWidth;
	private Drawable normalIcon;
	private Drawable selectedIcon;

	private Drawable background;
	private LinearLayout container;

	private int normalTextColor;

	private int selectedTextColor;

	private Context context;

	/**
	 * Fixed view ids for the icon and the label inside each item.
	 */
	public static final int ID_ICON = 2131034112;

	public static final int ID_LABEL = 2131034113;

	public MenuItemView(Context context) {
		this(context, new MenuItemParams());
	}

	public MenuItemView(Context context, MenuItemParams menuItem) {
		this(context, menuItem, 0);
	}

	/**
	 * A positive itemWidth gives the inner container a fixed 60 dp width; zero keeps its
	 * fill-parent width.
	 */
	public MenuItemView(Context context, MenuItemParams menuItem,
			int itemWidth) {
		super(context);
		this.context = context;
		this.itemWidth = itemWidth;
		// itemWidth has to be set before initLayout because initLayout reads it.
		initLayout(menuItem);
	}
	/**
	 * itemWidth keeps its default of 0 while initLayout runs, so this path lays out the same way
	 * as the two-argument constructor.
	 */
	public MenuItemView(Context context, MenuItemParams menuItem,
			String itemWidth) {
		super(context);
		this.context = context;
		initLayout(menuItem);
		this.itemWidth = 0;
	}
	private void initLayout(MenuItemParams menuItem) {
		container = new LinearLayout(this.context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The side padding comes from the item's margins, converted from dp, with 3 dp on top and
		// 1 dp at the bottom.
		container.setPadding(DrawableUtil.dpToPx(menuItem.getMarginLeft()), DrawableUtil.dpToPx(3), DrawableUtil.dpToPx(menuItem.getMarginRight()), DrawableUtil.dpToPx(1));
		containerParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Weight 1 lets the container take any free space inside the item view.
		containerParams.weight = 1.0f;
		if (this.itemWidth > 0) {
			int shortSide = DrawableUtil.dpToPx(60);
			containerParams.width = shortSide;
		}
		
		container.setLayoutParams(containerParams);	
		container.setOrientation(LinearLayout.VERTICAL);
		this.icon = new ImageView(this.context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(0, DrawableUtil.dpToPx(1), 0, 0);
		iconParams.width = DrawableUtil.dpToPx(30);
		iconParams.height = DrawableUtil.dpToPx(30);
		iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.icon.setLayoutParams(iconParams);
		this.icon.setId(ID_ICON);

		this.normalIcon = DrawableUtil.loadAssetDrawable(menuItem.getDefaultIcon());
		this.selectedIcon = DrawableUtil.loadAssetDrawable(menuItem.getSelectedIcon());

		// Loaded once and reused as the outer view's background while the item is highlighted.
		this.background = DrawableUtil.loadAssetDrawable(menuItem.getSelectedBackgroundIcon());

		// Items start in the normal state; the controller applies any highlight later.
		this.icon.setImageDrawable(this.normalIcon);

		container.addView(this.icon);

		label = new TextView(this.context);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER;
		this.normalTextColor = menuItem.getDefaultFontColor();
		this.selectedTextColor = menuItem.getSelectedFontColor();
		label.setTextColor(this.normalTextColor);
		label.setSingleLine(true);
		label.setText(menuItem.getTitle());
		label.setLayoutParams(labelParams);
		// setTextSize with a single argument treats the value as scaled pixels.
		label.setTextSize(menuItem.getTitleFontSize());
		label.setId(ID_LABEL);

		container.addView(label);
		
		this.addView(container);
	}
	
	/**
	 * Returns the smaller of the screen's width and height in pixels; for example, a 720x1280
	 * display gives 720.
	 */
	private int getShortSide() {
		Resources res = this.context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		int shortSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		return shortSide;
	}

	public LinearLayout getContainer() {
		return this.container;
	}

	/**
	 * Relies on layout params from a parent. For example, a 720 px short side and 4 columns make
	 * each item 180 px wide; a zero or negative count is ignored.
	 */
	public void setColumnCount(int columnCount) {
		if (columnCount > 0) {
			int shortSide = getShortSide();
			getLayoutParams().width = shortSide / columnCount;
		}
	}

	/**
	 * Selecting swaps the text color and icon and puts the stored background on the outer view.
	 * Unselecting clears that background entirely.
	 */
	public void setHighlighted(boolean selected) {
		if (selected) {
			this.label.setTextColor(this.selectedTextColor);
			this.icon.setImageDrawable(this.selectedIcon);
			setBackgroundDrawable(this.background);
		} else {
			this.label.setTextColor(this.normalTextColor);
			this.icon.setImageDrawable(this.normalIcon);
			setBackgroundDrawable(null);
		}
	}

	public ImageView getIconView() {
		return this.icon;
	}

	public TextView getLabelView() {
		return this.label;
	}

}
