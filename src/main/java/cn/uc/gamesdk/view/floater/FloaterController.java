/*
 * A draggable floating button placed in its own application window over an activity, with a popup
 * menu and an unread-count badge. attachToActivity must run first: it loads the config, creates
 * the window params, builds the button, badge and popup, and registers a broadcast receiver that
 * updates the count. showAtPercent then positions the window from the saved preferences or the
 * defaults and adds it. The touch listener treats a move beyond dragThreshold as a drag, which
 * snaps the window to the nearer side and saves the position; anything else is a tap, which
 * toggles the menu on the side facing the screen center. dispose removes the window and
 * unregisters.
 */
package cn.uc.gamesdk.view.floater;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.control.MenuCtrl;
import cn.uc.gamesdk.c.config.FloatButtonParser;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.storage.PointPosSettings;
import cn.uc.gamesdk.ui.params.FloatButtonParams;
import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.view.DrawableUtil;
import cn.uc.gamesdk.view.menu.FloatMenuViewCtrl;
import cn.uc.gamesdk.view.menu.MenuClickListener;

import java.util.List;

public class FloaterController {

	private Activity activity;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	FloaterButton bubble = null;
	int bubbleWidth;
	/** 高度 */
	int bubbleHeight;
	/** 屏幕宽度 */
	int screenWidth;
	/** 屏幕高度 */
	private int screenHeight;
	/** 保存正常时的X坐标点 */
	int savedX;
	/** 保存正常时的Y坐标点 */
	int savedY;
	/** 拖住阈值 */
	int dragThreshold;
	private String prefKeyX;
	private String prefKeyY;
	LinearLayout container = null;
	private boolean attached = false;
	PopupWindow menuPopup = null;
	FloatMenuViewCtrl menu = null;
	LinearLayout menuContainer = null;
	/**
	 * Each tap toggles this flag. Starting a drag or choosing a menu item sets it back to true.
	 */
	boolean menuClosed = true;
	boolean dragging = false;
	Point position = new Point();
	private static final String TAG = "UcFloater";
	private FloatButtonParams config;
	private FloatButtonParser provider;
	
	/**
	 * The count defaults to 0 when the extra is missing. While the menu is open, the text is
	 * updated but the badge stays hidden until the menu closes and showBubbleIfNumbered runs.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int num = intent.getIntExtra("number", 0);
			UCLogger.logDebug(TAG, "receive broadcast", "get broadcast:" + num);
			bubble.setBubbleNumber(num);
			if (num > 0 && menuClosed)
				bubble.showBubbleIfNumbered();
		}
	};
	
	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("uc.bubble.update.action");
		// Must be balanced by unregister, which dispose calls.
		activity.registerReceiver(updateReceiver, filter);
	}

	/**
	 * 浮标的touch事件
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// View-relative coordinates of the press. Later events subtract them to get the finger's
		// displacement within the button.
		private float[] downPos = new float[] { 0, 0 };
		private long lastMoveTime = System.currentTimeMillis();

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			int action = event.getAction();
			// Re-read on every event until dragging starts; below the threshold the position is
			// put back, so this stays the window's position at the start of the gesture.
			if (!dragging) {
				savedX = layoutParams.x;
				savedY = layoutParams.y;
			}
			float x = event.getX();
			float y = event.getY();
			/**
			 * 判断是那个touch事件
			 */
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				//按下时记录按下时候的位置
				downPos[0] = x;
				downPos[1] = y;
				break;
			/**
			 * 滑动后松开的touch事件
			 */
			case MotionEvent.ACTION_UP:

				//action up 松开时候的Xposition
				int upX = layoutParams.x;
				// A drag snaps to the right edge once the window passes half the screen minus half
				// the button. With a 1080 px screen and a 100 px button, x = 495 goes right and x
				// = 489 goes left.
				if (dragging) {
					// dragging
					if (upX >= screenWidth / 2 - bubbleWidth / 2)
					{
						layoutParams.x = screenWidth;
						layoutParams.y = layoutParams.y + (int)(y - downPos[1]);
					}
					else {
						layoutParams.x = 0;
						layoutParams.y = layoutParams.y + (int)(y - downPos[1]);
					}
					windowManager.updateViewLayout(container, layoutParams);
					// 存储位置
					position.set(layoutParams.x,layoutParams.y);
					savePosition();
					dragging = false;
				} 
				else 
				{
					// A tap uses plain half-screen (x > 540 on 1080 px). On the right half the
					// menu opens to the left of the button; otherwise it opens to the right.
					if (upX > screenWidth / 2) 
					{
						if (menuClosed) 
						{
							//右边点击展开
							menuClosed = false;
							menuContainer.setBackgroundDrawable(menu.getRightBackground());
							menuContainer.setPadding(8, DrawableUtil.dpToPx(2), 16, DrawableUtil.dpToPx(2));
							
							// Show at the left side of bubble
							int tempX = bubbleWidth;
							
							List<MenuItemParams> menuItemsParam = menu.getMenuModel().getMenuItems();
							// With no items the popup is not shown, but the state still switches
							// to open with the pressed background.
							if(menuItemsParam.size() > 0)
							{
								tempX += (menuItemsParam.size() - 1) * DrawableUtil.dpToPx(30);
					    		int margin_0 = DrawableUtil.dpToPx(menuItemsParam.get(0).getMarginLeft() + menuItemsParam.get(0).getMarginRight());
					    		tempX += (menuItemsParam.size() - 1) * margin_0;
					    		
					    		tempX += DrawableUtil.dpToPx(30 + menuItemsParam.get(0).getMarginLeft() + menuItemsParam.get(0).getMarginRight()) + 24 - bubbleWidth;
								menuPopup.showAsDropDown(bubble, tempX * -1, -bubbleHeight);
							}
							
							bubble.hideBubble();
							bubble.showPressedBackground();
						} 
						else 
						{
							//再次点击收起
							menuClosed = true;
							menuPopup.dismiss();
							bubble.showBubbleIfNumbered();
							bubble.showNormalBackground();
							MenuCtrl.refresh("menu", false);
						}

					} 
					else 
					{
						if (menuClosed) {
							menuClosed = false;
							menuContainer.setBackgroundDrawable(menu.getLeftBackground());
							menuContainer.setPadding(16, DrawableUtil.dpToPx(2), 8, DrawableUtil.dpToPx(2));
							// Show at the right side of bubble
							menuPopup.showAsDropDown(bubble, bubbleWidth, -bubbleHeight);
							bubble.hideBubble();
							bubble.showPressedBackground();
						} else {
							menuClosed = true;
							menuPopup.dismiss();
							bubble.showBubbleIfNumbered();
							bubble.showNormalBackground();
							MenuCtrl.refresh("menu", false);
						}

					}

				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Move events closer than 25 ms after the last applied one are dropped. The next
				// applied event still uses the current finger position, so no distance is lost.
				long now = System.currentTimeMillis();// 记录移动的时间，大于25毫秒的移动才有效；
				if (now - lastMoveTime > 25) {
					lastMoveTime = now;
					layoutParams.x += (int)(x - downPos[0]);
					layoutParams.y += (int)(y - downPos[1]);
					// Moves below the threshold leave the window and layoutParams where they were.
					// Crossing the threshold closes the menu and starts dragging.
					if (!dragging) {
						// For example, with a 10 px threshold a 4 px move is undone, while a 15 px
						// move starts dragging and closes the menu.
						if (Math.abs(layoutParams.x - savedX) > dragThreshold
								|| Math.abs(layoutParams.y - savedY) > dragThreshold) {
							dragging = true;
							menuClosed = true;
							menuPopup.dismiss();
							bubble.showNormalBackground();
							windowManager.updateViewLayout(container,
									layoutParams);
						} else {
							layoutParams.x = savedX;
							layoutParams.y = savedY;
						}
					} else {
						windowManager.updateViewLayout(container, layoutParams);
					}
				}
			default:
				break;
			}
			// Returning false lets the button's own touch handling run as well.
			return false;
		}
	};

	/**
	 * Reads config and menu, so it must run after attachToActivity has set both.
	 */
	private void buildViews() {

		bubbleWidth = DrawableUtil.dpToPx(config.getWidth());
		bubbleHeight = DrawableUtil.dpToPx(config.getHeight());
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bubbleWidth,
				bubbleHeight);
		LinearLayout.LayoutParams containerParan = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container = new LinearLayout(activity);
		container.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) containerParan));//根布局

		bubble = new FloaterButton(activity,config);//自定义button.
		bubble.setLayoutParams(layoutParams);//按照宽度和高度设置
		bubble.setOnTouchListener(touchListener);//添加touch事件。
		this.container.addView(bubble);//放置到根布局当中。

		// Creating the badge with the button as anchor moves the button into a FrameLayout inside
		// container.
		BubbleView badge = new BubbleView(activity, bubble, config.getBubbleParams());//创建自定义控件BubbleView
		bubble.setBubble(badge);// 将角标放置到bubble上
		int totalCount = MenuCtrl.getTotalCount("menu");

		bubble.setBubbleNumber(totalCount);
		
		if (totalCount > 0)
		{
			bubble.showBubbleIfNumbered();
		}

		/*****************************************************
		 * 
		 * 构造展开状态的布局
		 */
		
		
		menuContainer = this.createMenuLayout();
		menuPopup = new PopupWindow(menuContainer,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		menu.refreshAllBubbles();
		menuPopup.setOutsideTouchable(true);
		menuPopup.setTouchable(true);
	}

	/**
	 * 保存点击位置到prefence中 在touchlistener的onup中调用
	 */
	final void savePosition() {
		PointPosSettings.putSetting(activity, prefKeyX, position.x);
		PointPosSettings.putSetting(activity, prefKeyY, position.y);
	}

	/**
	 * 点击后展开的部分的菜单视图
	 */
	private LinearLayout createMenuLayout() {
		LinearLayout menuContainer = new LinearLayout(activity);//展开后的整个视图的根布局
		menuContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams menuViewGroupParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		menuContainer.addView(menu.getMenuView(), menuViewGroupParams);
		return menuContainer;
	}

	public void unregister() {
		activity.unregisterReceiver(updateReceiver);
	}

	/**
	 * Width and height are percentages from 0 to 100. Values outside that range fall back to the
	 * config start values. A saved position, if present, overrides both defaults.
	 */
	public void showAtPercent(double width, double height, boolean attached) {

		// Removes the earlier window first, so repeated calls never add the container twice.
		if (this.attached)
			windowManager.removeView(container);

		this.attached = attached;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		//按屏幕方向区分保存位置的key
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			this.prefKeyX = activity.getClass().getName() + "LANDSCAPE_X";
			this.prefKeyY = activity.getClass().getName() + "LANDSCAPE_Y";
		} 
		else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			this.prefKeyX = activity.getClass().getName() + "PORTRAIT_X";
			this.prefKeyY = activity.getClass().getName() + "PORTRAIT_Y";
		}
		// Only the side is chosen: 50 or more places the window at the right edge (screenWidth),
		// and less than 50 places it at 0.
		int defX = width >= 0
				&& width <= 100 ? (width >= 50 ? screenWidth : 0)
				: (this.config.getStartX() > 50 ? screenWidth : 0);
		// The product is truncated before division: 1920 × 25.5 = 48960, then / 100 = 489.
		int defY = height >= 0 && height <= 100 ? (int) (screenHeight * height) / 100 : (int) (this.config.getStartY() * screenHeight) / 100;
		layoutParams.x = PointPosSettings.getSetting(activity, this.prefKeyX,defX);
		layoutParams.y = PointPosSettings.getSetting(activity, this.prefKeyY,defY);
		if (attached)
			windowManager.addView(container, layoutParams);

	}

	public void attachToActivity(Activity activity) {

		this.activity = activity;
		// Sets the shared application context only when no context has been stored yet.
		if(GlobalState.appContext == null)
		{
			GlobalState.appContext = activity.getApplicationContext();
		}
		windowManager = (WindowManager) activity.getSystemService("window");//获取windowManager的引用。 
		//创建WindowManager.LayoutParams,使其满足FLOATING_WINDOW的属性
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,//宽
				WindowManager.LayoutParams.WRAP_CONTENT,//高
				WindowManager.LayoutParams.TYPE_APPLICATION,//type
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,//flag
				PixelFormat.TRANSLUCENT);//像素格式透明度
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 生成一个FloatWindow,其中gravity属性对应的是这个
		// window在屏幕上的位置。此处是左上角对齐。
		
		//加载浮标的配置信息
		this.provider = new FloatButtonParser();
		config = this.provider.getButtonConfig(activity);
		dragThreshold = DrawableUtil.dpToPx(config.getMoveThreshold());	
		menu = new FloatMenuViewCtrl(activity);
		
		// Choosing a menu item closes the popup the same way a second tap does.
		menu.setMenuClickListener(new MenuClickListener() {
			
			@Override
			public void onMenuAction() {
                if (menuPopup != null) {
					menuClosed = true;
					menuPopup.dismiss();
					bubble.showBubbleIfNumbered();
					bubble.showNormalBackground();
					MenuCtrl.refresh("menu", false);
				}	
			}
		});
		// Builds the views before registering, so the receiver never sees a null button.
		this.buildViews();
		
		// regis
		this.registerUpdateReceiver();
	}

	/**
	 * Removes the window only if showAtPercent added it, then drops the receiver and the menu
	 * resources.
	 */
	public void dispose() {
		if (this.attached)
			windowManager.removeView(container);

		//unregis
		this.unregister();
		
		menu.release();
	}

}
