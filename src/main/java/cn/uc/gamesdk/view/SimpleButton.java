/*
 * A Button whose colors, shape, label and action name can be set from a JSON object. configure
 * reads the colors and the shape choice, rebuilds the background through updateStyle, and then
 * sets the text and action name. The setEnabled override shows or hides the button (VISIBLE or
 * GONE) and records the flag that isEnabled returns.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONObject;

public class SimpleButton extends Button {

	private static final String TAG = "UCSimpleButton";
	/**
	 * setEnabled writes this flag and isEnabled reads it, so it can differ from the superclass's
	 * own enabled state.
	 */
	private boolean enabled = true;
	/**
	 * These public colors only reach the background the next time updateStyle or applyBackShape
	 * builds a new drawable.
	 */
	public int colorEnabled = Color.parseColor("#4A4A4A");
	public int colorPressed = Color.parseColor("#2C2C2C");
	public int borderColor = Color.parseColor("#2F2F2F");
	/**
	 * False selects the createSelector background with 15 dp left padding; true selects
	 * createButtonDrawable with 19 dp left padding.
	 */
	private boolean backShape = false;
	private String actionName;
	public String getAction()
	{
		return actionName;
	}
	
	/**
	 * Sets the flag and background but keeps the current padding; the wider left padding appears
	 * only after a later updateStyle.
	 */
	public void applyBackShape(int width)
	{
		backShape = true;
		// The 10 is subtracted after the dp conversion, so at a density of 2 this passes 74 - 10 =
		// 64 pixels.
		setBackgroundDrawable(DrawableUtil.createButtonDrawable(colorEnabled, colorPressed, borderColor, AppUtils.dipToPx(37) - 10));
	}
	
	public void configure(JSONObject config) {
		UCLogger.logDebug(TAG, "config", "config = " + (config !=  null ? config.toString() : ""));
		if(config != null)
		{
			// Color.parseColor throws IllegalArgumentException on an unparseable value, which
			// skips the rest of configure and keeps any colors already assigned.
			if(config.has("borderColor"))
			{
				borderColor = Color.parseColor(config.optString("borderColor"));
			}
			if(config.has("colorPressed"))
			{
				colorPressed = Color.parseColor(config.optString("colorPressed"));
			}
			if(config.has("colorEnabled"))
			{
				colorEnabled = Color.parseColor(config.optString("colorEnabled"));
			}
			if(config.has("btnShape"))
			{
				String shapeStr=config.optString("btnShape");
				// Any btnShape value other than "rect" or "back" leaves backShape unchanged.
				if("rect".equals(shapeStr)){
					
					backShape = false;
				}
				if("back".equals(shapeStr)){
					
					backShape = true;
				}
			}
			// Runs for every non-null config, even one without style keys, so the background is
			// always rebuilt from the current fields.
			updateStyle();
			
			if(config.has("text"))
				setText(config.optString("text", ""));
			if(config.has("btnAction"))
			{
				actionName = config.optString("btnAction");
			}
		}
	}
	
	public SimpleButton(Context ctx) {
		super(ctx);
		
		setTextColor(Color.WHITE);
		
		updateStyle();
	}
	
	public void updateStyle()
	{
		if(!backShape){
			
			setPadding(AppUtils.dipToPx(15), AppUtils.dipToPx(2), AppUtils.dipToPx(12), AppUtils.dipToPx(2));
			setBackgroundDrawable(DrawableUtil.createSelector(colorEnabled, colorPressed, borderColor));
		}else {
			setPadding(AppUtils.dipToPx(19), AppUtils.dipToPx(2), AppUtils.dipToPx(12), AppUtils.dipToPx(2));
			setBackgroundDrawable(DrawableUtil.createButtonDrawable(colorEnabled, colorPressed, borderColor, AppUtils.dipToPx(37) - 10));
		}
	}
	
	@Override
	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean isBackShape() {
		return backShape;
	}
	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if(this.enabled)
		{
			setVisibility(View.VISIBLE);
		}
		else
		{
			setVisibility(View.GONE);
		}
	}
}
