/*
 * A bold badge TextView that overlays a corner of an anchor view. With an anchor, the constructor
 * replaces the anchor in its parent with a new FrameLayout at the same index and with the same
 * layout params, then puts the anchor and the hidden badge inside it. setBadgeNumber sets the
 * text. show() lazily builds a stroked, rounded background from the BubbleParams colors and pins
 * the badge to the top-right before making it visible. hide() sets it back to GONE.
 */
package cn.uc.gamesdk.view.floater;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.gamesdk.ui.params.BubbleParams;
import cn.uc.gamesdk.view.DrawableUtil;

public class BubbleView extends TextView {
	public static final String TAG = "UCBubble";
	/**
	 * Never null after the full constructor, because a default BubbleParams replaces a null
	 * argument.
	 */
	private BubbleParams style = null;
	private Drawable background;
	private View anchor;
	private Context context;
	private static final int GRAVITY = Gravity.CENTER;
	private static final int STROKE_WIDTH = 1;
	private static final int MARGIN_DP = 0;
	private static final int RADIUS_DP = 3;
	private static final int PADDING_DP = 3;
	
	//构造函数
	public BubbleView(Context context) {
		super(context);
	}
	
	public BubbleView(Context context, AttributeSet attrs, int defStyle,
			View anchor, BubbleParams params) {
		super(context, attrs, defStyle);
		this.context = context;
		this.anchor = anchor;
		if(params == null)
		{
			style = new BubbleParams(0xFFFF0000,0xFFFFFF00,0xFF000000,10,"");
		}
		else
		{
			style = params;
		}
		// Must follow the style assignment, because initView reads the text size and colors from
		// it.
		this.initView();
		
	}
	
	public BubbleView(Context context, View anchor, BubbleParams params) {
		this(context, null, android.R.attr.textViewStyle, anchor, params);
	}
	
	/**
	 * The anchor must already sit in a ViewGroup parent. Reusing its index and layout params keeps
	 * the sibling order and the size the anchor had.
	 */
	private void attachTo(View anchor) {
		ViewGroup.LayoutParams params = anchor.getLayoutParams();
		ViewParent father =  anchor.getParent();//得到anchor的parent
		FrameLayout container = new FrameLayout(context); //define container as the father of anchor and badge。
		
		//把anchor从父节点移除 添加到container中
		ViewGroup group = (ViewGroup)father;
		int index = group.indexOfChild(anchor);
		group.removeView(anchor);
		group.addView(container, index, params);
		container.addView(anchor); //把anchor的parent设置为container
		// The badge stays hidden until show() is called.
		setVisibility(View.GONE);//设置隐藏
		container.addView(this); //把自己的父节点也设置 container
		group.invalidate(); //重新绘制
	}
	
	private void initView() {
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(style.getTextSize());
		setTextColor(style.getTextColor());
		setGravity(GRAVITY);
		int padding = DrawableUtil.dpToPx(PADDING_DP);
		// Padding is horizontal only; the vertical size comes from the text.
		setPadding(padding, 0, padding, 0);
		if (anchor != null) {
			this.attachTo(anchor);
		}
	}

	//创建描边的圆角背景
	private Drawable createBackground() {
		int strokeWidth = DrawableUtil.dpToPx(STROKE_WIDTH);
		int roundRadius = DrawableUtil.dpToPx(RADIUS_DP);
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setStroke(strokeWidth, style.getStrokeColor());
		bgDrawable.setColor(style.getBadgeColor());
		bgDrawable.setCornerRadius(roundRadius);
		return bgDrawable;
	}
	
	/**
	 * Show the badge
	 */
	public void show() {
		// A background set elsewhere is kept. Otherwise the drawable built on the first call is
		// cached and reused.
		if (getBackground() == null) {
			if (background == null) {
				background = this.createBackground();
			}
			setBackgroundDrawable(background);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = DrawableUtil.dpToPx(MARGIN_DP);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		// MARGIN_DP is 0, so the badge sits flush against the top-right corner of the container.
		params.setMargins(0, margin, margin, 0);
		setLayoutParams(params);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Set the new number to display in the badge
	 * 设置显示的文字
	 * @param number	the new number to display
	 */
	public void setBadgeNumber(int number) {
		// 100 or more shows "N", and 1 to 99 shows the digits (for example, 7 gives "7"). Zero or
		// a negative number only logs, so the previous text stays on the badge.
		if(number > 99)
		{			
			setText("N");
		}	
		else if (number > 0)
		{
			setText("" + number);
		}
		else
		{
			Log.d(TAG, "setNumber,number <= 0");
		}
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
	}
	
	/**
	 * Empty until setBadgeNumber receives a positive number.
	 */
	public String getBadgeText()
	{
		return this.getText().toString();
	}

}
