/*
 * An ImageButton for the floating icon that switches between a collapsed and an expanded
 * background. Both backgrounds are loaded as asset drawables from names in FloatButtonParams.
 * Badge operations are forwarded to a BubbleView, which must be supplied through setBubble before
 * any badge method is called.
 */
package cn.uc.gamesdk.view.floater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import cn.uc.gamesdk.ui.params.FloatButtonParams;
import cn.uc.gamesdk.view.DrawableUtil;

public class FloaterButton extends ImageButton{
	//浮标的角标
	private BubbleView bubble = null;
	private Drawable normalBackground = null;
	private Drawable pressedBackground = null;
	public FloaterButton(Context context,FloatButtonParams buttonParams){
		super(context);
		//加载浮标的背景
		this.loadNormalBackground(buttonParams.getDefaultIcon(),buttonParams.getSelectedIcon());
		this.loadPressedBackground(buttonParams.getExpandedIcon(),buttonParams.getSelectedExpandedIcon());
		// Starts in the collapsed look.
		this.showNormalBackground();
	}
	
	//加载浮标默认的背景
	private void loadNormalBackground(String filename1,String filename2) {
			this.normalBackground = DrawableUtil.loadAssetDrawable(filename1);
		}
	
	
	//加载浮标展开状态下的背景
	private void loadPressedBackground(String filename1,String filename2){
		this.pressedBackground = DrawableUtil.loadAssetDrawable(filename1);

	}
	
	public void showNormalBackground(){
		this.setBackgroundDrawable(this.normalBackground);
	}
	
	public void setBubbleNumber(int number)
	{
		this.bubble.setBadgeNumber(number);
	}
	
	public void setBubble(BubbleView bubble)
	{
		this.bubble = bubble;
	}

	public void showPressedBackground(){
		this.setBackgroundDrawable(this.pressedBackground);
	}
	
	public void hideBubble()
	{
		this.bubble.hide();
	}
	
	/**
	 * Shows the badge only after a positive number has given it text, so a count of zero or less
	 * never brings it up.
	 */
	public void showBubbleIfNumbered()
	{
		if(this.bubble.getBadgeText() != null && this.bubble.getBadgeText().length() > 0)
		{
			this.bubble.show();
		}
	}
}
