/*
 * Abstract full-screen RelativeLayout that the login screens build on. Each constructor gives the
 * layout itself a translucent black background, stores it in root, and then calls the subclass's
 * initContent to build the visible content. The class also supplies layout-parameter helpers,
 * dip-to-pixel conversion and a touch handler that hides the soft keyboard. The ID constants are
 * shared by subclasses and by code that looks views up with findViewById, so each value must stay
 * distinct within one layout.
 */
package cn.uc.gamesdk.view.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class BaseLayout extends RelativeLayout {
	public static final int DEFAULT_TEXT_SIZE = WidgetFactory.DEFAULT_TEXT_SIZE;
	/**
	 * The chained IDs resolve to fixed values: account row 1, label 2, input 3, password row 4,
	 * next-focus 5, checkbox 6, forget link 7, hint text 8 and random tip 9. Button row 16, hint
	 * row 17, footer 18 and title 19 follow from ID_REMEMBER_ROW being 15.
	 */
	public static final int ID_ACCOUNT_ROW = 1;
	public static final int ID_ACCOUNT_LABEL = ID_ACCOUNT_ROW + 1;
	public static final int ID_ACCOUNT_INPUT = ID_ACCOUNT_LABEL + 1;
	public static final int ID_ARROW_ICON = 13;
	public static final int ID_PASSWORD_ROW = ID_ACCOUNT_INPUT + 1;
	public static final int ID_NEXT_FOCUS_PASSWORD = ID_PASSWORD_ROW+1;
	public static final int ID_REMEMBER_ROW = 15;
	public static final int ID_REMEMBER_CHECKBOX = ID_PASSWORD_ROW + 2;
	public static final int ID_FORGET_LINK = ID_REMEMBER_CHECKBOX + 1;
	public static final int ID_BUTTON_ROW = ID_REMEMBER_ROW + 1;
	public static final int ID_REGISTER_BUTTON = 11;
	public static final int ID_LOGIN_BUTTON = 10;
	public static final int ID_HINT_ROW = ID_BUTTON_ROW + 1;
	public static final int ID_HINT_TEXT = ID_REMEMBER_CHECKBOX + 2;
	public static final int ID_RANDOM_TIP = ID_HINT_TEXT + 1;
	public static final int ID_FOOTER_TEXT = ID_HINT_ROW + 1;
	public static final int ID_ROW_20 = 20;
	public static final int ID_ROW_21 = 21;
	public static final int ID_ROW_22 = 22;
	public static final int ID_ROW_23 = 23;
	public static final int ID_ROW_24 = 24;
	public static final int ID_ROW_25 = 25;
	public static final int ID_TITLE = ID_FOOTER_TEXT + 1;
	public static final int ID_INPUT_FIELD = 666;
	public static final int ID_PASSWORD_INPUT = 27;
	public static final int ID_ROW_26 = 26;
	public static final int ID_ACCOUNT_LIST = 14;
	protected RelativeLayout root;
	/**
	 * Alpha out of 255 for the black background, so 80 is about 31% opacity.
	 */
	protected static final int DIM_ALPHA = 80;

	public BaseLayout(Context context) {
		super(context);
		// root is assigned before initContent so that implementations can add children to it.
		// initContent runs inside this superclass constructor, before any subclass field
		// initializers or constructor bodies execute.
		root = dimRootView();
		initContent();
	}

	public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		root = dimRootView();
		initContent();
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		root = dimRootView();
		initContent();
	}

	protected abstract void initContent();

	protected RelativeLayout dimRootView() {
		// No parent is attached while the constructor runs, so getRootView returns this layout
		// itself. The cast holds because the class extends RelativeLayout.
		RelativeLayout root = (RelativeLayout) getRootView();
		root.setBackgroundColor(Color.BLACK);
		// The alpha is set on the drawable that setBackgroundColor just created, which lets the
		// screen behind show through the black.
		root.getBackground().setAlpha(DIM_ALPHA);
		return root;
	}

	protected RelativeLayout.LayoutParams createParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	protected RelativeLayout.LayoutParams createMarginParams(int width,
			int height, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	protected LinearLayout.LayoutParams createLinearParams(int width,
			int height, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child consumed reach this method. Returning false leaves the event
		// unconsumed, so later events of the same gesture are not delivered back here.
		hideKeyboard();
		return false;
	}

	protected int toPixels(int dips) {
		Resources res = getContext().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds the result: 300 dips at density 1.5 give 450.5,
		// which becomes 450, and 25 dips give 38. For negative input the cast truncates toward
		// zero, so -30 at density 1.5 gives -44.
		return (int) ((dips * metrics.density) + 0.5f);
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves in place a keyboard that was shown forcibly. Any exception
			// from the service lookup or the hide call is only printed.
			if (imm != null && getRootView() != null)
				imm.hideSoftInputFromWindow(getRootView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
