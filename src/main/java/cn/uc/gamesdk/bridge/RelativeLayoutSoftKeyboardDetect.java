package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes, seen as a drop or
 * rise of its measured height at an unchanged width.
 */
public class RelativeLayoutSoftKeyboardDetect extends RelativeLayout {

	public interface KeyboardListener {
		void onKeyboardShow();

		void onKeyboardHide();
	}

	private static final int MIN_KEYBOARD_HEIGHT_DIP = 100;
	private int oldHeight = 0;
	private int oldWidth = 0;
	private KeyboardListener listener;

	public RelativeLayoutSoftKeyboardDetect(Context context) {
		super(context);
	}

	public void registerKeyboardListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int threshold = (int) (MIN_KEYBOARD_HEIGHT_DIP * getResources().getDisplayMetrics().density);
		// A width change is a rotation, not the keyboard.
		if (listener != null && oldHeight != 0 && width == oldWidth) {
			if (oldHeight - height > threshold) {
				listener.onKeyboardShow();
			} else if (height - oldHeight > threshold) {
				listener.onKeyboardHide();
			}
		}
		oldHeight = height;
		oldWidth = width;
	}
}
