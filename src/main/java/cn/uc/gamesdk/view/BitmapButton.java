/*
 * Draws a bitmap chosen by button state in place of the normal background, positioned by one of
 * six alignment modes. The constructor loads the three state bitmaps through ImageLoader's cache
 * and starts on the normal one. setPressedState and setEnabled swap currentBitmap and invalidate,
 * and onDraw paints that bitmap before the button's own text.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;

import cn.uc.gamesdk.util.ImageLoader;

/**
 * 类功能描述: 自定义含图片的Button。
 * 该类内部存储了当前显示的图片、正常状态图片、点击状态图片，可以根据需要对状态进行切换
 * 图片以及不同尺寸屏幕的适应请参见ImageLoader类
 *
 */
public class BitmapButton extends Button {

	private boolean enabled;
	
	public static final int ALIGN_BOTTOM = 0;

	public static final int ALIGN_TOP_LEFT = 1;
	
	public static final int ALIGN_CENTER_H = 2;
	
	public static final int ALIGN_CENTER_V = 3;
	
	public static final int ALIGN_CENTER = 4;
	
	public static final int ALIGN_BOTTOM_CENTER_H = 5;
	
	//默认居中显示
	private int alignment = ALIGN_CENTER;

	private Bitmap pressedBitmap;

	private Bitmap currentBitmap;

	private Bitmap disabledBitmap;

	private Bitmap normalBitmap;

	/**
	 * 构造一个对话框需要的按钮
	 * 图片在资源包中
	 *
	 * @param context
	 * @param disabledBitmap 失效状态图片
	 * @param normalBitmap 正常状态图片
	 * @param pressedBitmap 点击状态图片
	 * @param isDialogButton 是否按图片尺寸设置按钮大小
	 */
	public BitmapButton(Context context, String disabledBitmap, String normalBitmap, String pressedBitmap, boolean isDialogButton) {
		super(context);
		
		this.normalBitmap = ImageLoader.loadBitmapCached(context, normalBitmap);
		this.pressedBitmap = ImageLoader.loadBitmapCached(context, pressedBitmap);
		this.disabledBitmap = ImageLoader.loadBitmapCached(context, disabledBitmap);
		currentBitmap = this.normalBitmap;
		
		// Removes the default button background so only the drawn bitmap shows behind the text.
		setBackgroundDrawable(null);
		
		// Sizes a dialog button to its images: width follows the normal bitmap and height takes
		// the taller of the normal and pressed bitmaps, so either state fits.
		if (isDialogButton && this.normalBitmap != null && this.pressedBitmap != null) {
			int nw = this.normalBitmap.getWidth();
			int pw = this.pressedBitmap.getWidth();
			setWidth(this.normalBitmap.getWidth());
			setHeight(this.normalBitmap.getHeight() > this.pressedBitmap.getHeight() ? this.normalBitmap.getHeight()
					: this.pressedBitmap.getHeight());
		}
	}
	
	/**
	 * 设置图片的在按钮中的对齐方式
	 *
	 * @param align
	 */
	public void setBitmapAlignment(int align) {
		// Takes any int; a value matching none of the ALIGN constants makes onDraw draw at the
		// top-left corner, the same as ALIGN_TOP_LEFT.
		this.alignment = align;
	}

	/**
	 * 设置当前的显示状态
	 *
	 * @param pressed
	 */
	public void setPressedState(boolean pressed) {
		if (pressed) {
			currentBitmap = pressedBitmap;
		} else {
			currentBitmap = normalBitmap;
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (null != currentBitmap) {
			int left = 0;
			int top = 0;
			// Subtraction binds tighter than >>, so each centring line computes (view size -
			// bitmap size) / 2. For a 100 px wide view and a 60 px bitmap, left is 20; a 140 px
			// bitmap gives -20, so an oversized bitmap is centred and clipped on both sides.
			switch (alignment) {
			case ALIGN_TOP_LEFT:
				break;
			case ALIGN_BOTTOM:
				top = getHeight() - this.currentBitmap.getHeight();
				break;
			case ALIGN_CENTER_H:
				left = getWidth() - currentBitmap.getWidth() >> 1;
				break;
			case ALIGN_CENTER_V:
				top = getHeight() - currentBitmap.getHeight() >> 1;
				break;
			case ALIGN_CENTER:
				left = getWidth() - currentBitmap.getWidth() >> 1;
				top = getHeight() - currentBitmap.getHeight() >> 1;
				break;
			case ALIGN_BOTTOM_CENTER_H:
				left = getWidth() - currentBitmap.getWidth() >> 1;
				top = getHeight() - currentBitmap.getHeight();
				break;
			}
			// Drawing before super.onDraw keeps the button text on top of the image.
			canvas.drawBitmap(currentBitmap, left, top, null);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!this.enabled) {
			currentBitmap = disabledBitmap;
		} else {
			currentBitmap = normalBitmap;
		}
		// Calls the superclass so the view's real enabled flag and touch handling match the bitmap
		// shown.
		super.setEnabled(this.enabled);
		invalidate();
	}
}
