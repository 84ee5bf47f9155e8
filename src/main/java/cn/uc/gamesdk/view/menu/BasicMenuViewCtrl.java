/*
 * Base controller that builds a menu bar from a MenuParams model and keeps each item's highlight
 * and badge matched to the service counts. The constructor asks the subclass for its menu type and
 * model. It fills a MenuContainerView with one MenuItemView per item, stores each view in
 * itemViews under its action business, and registers a receiver for bubble-update broadcasts.
 * Selection changes go through selectService, and badge changes go through updateBubbleStatus or
 * refreshAllBubbles. These are called directly, through the handler, or through the receiver,
 * which release unregisters.
 */
package cn.uc.gamesdk.view.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.gamesdk.control.MenuCtrl;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.ui.params.MenuParams;
import cn.uc.gamesdk.view.floater.BubbleView;

import java.util.HashMap;
import java.util.List;

/**
 * ViewCtrl基类
 */
public abstract class BasicMenuViewCtrl {

	public static final int MSG_ID_ITEM_LABEL = 3277970;

	public static final int MSG_ID_ITEM_BG = 3277974;

	/**
	 * Set as the view id of every badge created in populateMenu.
	 */
	public static final int ID_BUBBLE = 3293988;

	/**
	 * MSG_UPDATE_BUBBLE and MSG_SELECT_SERVICE are the two what codes that MenuMessageHandler acts
	 * on.
	 */
	public static final int MSG_UPDATE_BUBBLE = 2310708;

	public static final int MSG_SELECT_SERVICE = 2310691;

	public static final int MSG_ID_ITEM_ICON = 3277968;

	private Handler handler;
	
	private BroadcastReceiver bubbleReceiver;
	
	private View.OnClickListener itemClickListener;

	MenuClickListener menuClickListener;
	
	private static final String TAG = BasicMenuViewCtrl.class.getSimpleName();
	
	protected Context context;
	protected MenuParams menuModel;	
	protected MenuContainerView menuView;
	/**
	 * Maps each item's action business to its MenuItemView. It is null until populateMenu runs.
	 */
	protected HashMap itemViews = null;

	private String menuType;

	/**
	 * The order matters. getMenuType and initViews call subclass overrides while the base
	 * constructor is still running, so those overrides can rely only on fields set here, such as
	 * context. menuType must be set before initViews because populateMenu reads it for the badge
	 * counts.
	 */
	public BasicMenuViewCtrl(Context context) {
		handler = new MenuMessageHandler(this);
		this.itemClickListener = new MenuItemClickListener(this);
		this.bubbleReceiver = new BubbleUpdateReceiver(this);
		this.context = context;
		menuType = getMenuType();
		initViews();
		registerBubbleReceiver();
	}
	
	protected abstract MenuParams createMenuModel();
	
	public void setMenuClickListener(MenuClickListener action) {
		this.menuClickListener = action;
	}

	/**
	 * Rebuilds the container from scratch, throwing away earlier views and the old map. Each item
	 * view is tagged with its business, which MenuItemClickListener reads back.
	 */
	private void populateMenu(MenuContainerView container, List items) {
		int orientation = LinearLayout.VERTICAL;
		
		container.removeAllViews();
		
		// For wrap-content menus the container width comes from the item count; for example, 4
		// items give 120 dp.
		if (this.menuModel.getWidth() == LinearLayout.LayoutParams.WRAP_CONTENT) {
			container.setItemCount(items.size());
		}
		
		this.itemViews = new HashMap();
		for (int i = 0; i < items.size(); i++) {
			MenuItemParams item = (MenuItemParams) items.get(i);
			MenuItemView itemView;
			
			// Full-width menus pass the item count as itemWidth, which gives each inner container
			// a fixed 60 dp width. Other menus lay out with itemWidth 0 through either constructor
			// and are handed to onItemCreated.
			if (this.menuModel.getWidth() == LinearLayout.LayoutParams.MATCH_PARENT) {
				itemView = new MenuItemView(this.context, item, items.size());
			} else {
				if (i == 0 || i == items.size() - 1) {
					itemView = new MenuItemView(this.context, item, "float");
				} else {
					itemView = new MenuItemView(this.context, item);
				}
				
				onItemCreated(itemView, item);
			}

			itemView.setOrientation(orientation);
			itemView.setTag(item.getActionBusiness());
			itemView.setOnClickListener(this.itemClickListener);
			
			// Highlights the item that matches the container's current selection. That selection
			// is empty when the container is built with the two-argument constructor.
			if (item.getActionBusiness().equals(container.getSelectedService())) {
				itemView.setHighlighted(true);
			}
			
			// 创建气泡
			BubbleView bubbleView;
			item.getBubbleParams();
			// The badge is anchored to the item's first child, its inner container. It is tagged
			// with its service, which is the key findBubbleWithTag matches on.
			bubbleView = new BubbleView(this.context, itemView.getChildAt(0), item.getBubbleParams());
			bubbleView.setId(BasicMenuViewCtrl.ID_BUBBLE);
			bubbleView.setTag(item.getBubbleParams().getService());
			
			// A positive count shows the badge with that number; zero or less hides it.
			int count = MenuCtrl.getCount(menuType, item.getBubbleParams().getService());
			bubbleView.setBadgeNumber(count);
			
			if (count > 0){
				bubbleView.show();
			}else{
				bubbleView.hide();
			}

			itemView.setOrientation(orientation);
			container.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// A duplicate business overwrites the earlier entry, so only the last view with that
			// business can be highlighted.
			this.itemViews.put(item.getActionBusiness(), itemView);
		}
	}

	public void onItemCreated(MenuItemView itemView, MenuItemParams menuItem) {
	}
	
	/**
	 * 选中菜单
	 * @param bySelected 最后选中的业务
	 */
	public void selectService(String bySelected) {
		// When the selection changes, the old item is un-highlighted, the new one is highlighted
		// and the container stores the new selection. Reselecting the same business (compared
		// ignoring case) only highlights it again.
		String byPreSelected = this.menuView.getSelectedService();

		if (!byPreSelected.equalsIgnoreCase(bySelected)) {
			updateImageViewStatus(byPreSelected, false);
			updateImageViewStatus(bySelected, true);
			updateMenuSelection(bySelected);
		} else {
			updateImageViewStatus(bySelected, true);
		}
	}

	protected abstract String getMenuType();

	protected void updateMenuSelection(String byChecked) {
		this.menuView.setSelectedService(byChecked);
	}

	/**
	 * Finds the badge by its service tag anywhere under the menu view and refreshes it from
	 * MenuCtrl. If no badge matches, nothing happens.
	 */
	public void updateBubbleStatus(String besiness) {
		BubbleView bubbleView = findBubbleWithTag(this.menuView, besiness);
		if (bubbleView != null) {
			int count = MenuCtrl.getCount(this.menuType, besiness);
			UCLogger.logDebug(TAG, "updateBubbleStatus", "menutype:"+this.menuType+",service:"+besiness+",count:" + count);
			
			bubbleView.setBadgeNumber(count);
			if (count > 0) {
				bubbleView.show();
			} else {
				bubbleView.hide();
			}
		}
	}

	/**
	 * 浮点还是凡点 
	 * @return  true:浮点  false:凡点
	 */
	protected abstract boolean isFloat();

	/**
	 * Depth-first search that returns the first BubbleView whose tag equals the given tag. A null
	 * tag never matches.
	 */
	private BubbleView findBubbleWithTag(View view, String tag) {
		if (view instanceof BubbleView && tag != null && tag.equals(view.getTag())) {
			return (BubbleView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				BubbleView found = findBubbleWithTag(group.getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void initViews() {
		this.menuModel = createMenuModel();
		this.menuView = new MenuContainerView(this.context, this.menuModel);
		populateMenu(this.menuView, this.menuModel.getMenuItems());
	}

	/**
	 * A business with no item view is ignored. Selecting an unknown business therefore still
	 * clears the previous highlight and stores the new selection.
	 */
	private void updateImageViewStatus(String business, boolean isSelected) {
		if (this.itemViews.containsKey(business)) {
			UCLogger.logDebug(TAG, "updateImageViewStatus", "contains service item:"+business);
			MenuItemView itemView = (MenuItemView) this.itemViews.get(business);
			
			if (itemView != null) {
				UCLogger.logDebug(TAG, "updateImageViewStatus", "set service:"+business+",selected:"+isSelected);
				itemView.setHighlighted(isSelected);
			}
		}
	}
	
	/**
	 * Each broadcast with this action refreshes every badge through BubbleUpdateReceiver.
	 */
	public void registerBubbleReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("uc.bubble.update.action");
		this.context.registerReceiver(bubbleReceiver, filter);
	}
	
	public MenuContainerView getMenuView() {
		return menuView;
	}

	public MenuParams getMenuModel() {
		return menuModel;
	}
	
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Calls updateBubbleStatus once per item in model order, reading each count again from
	 * MenuCtrl.
	 */
	public void refreshAllBubbles() {
		for (MenuItemParams item : (List<MenuItemParams>) menuModel.getMenuItems()) {
			updateBubbleStatus(item.getBubbleParams().getService());
		}
	}

	/**
	 * Unregisters the receiver that the constructor registered.
	 */
	public void release() {
		this.context.unregisterReceiver(bubbleReceiver);
		
	}
}
