package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin page-load bar under the top bar; hidden once the page reaches 100.
 */
public class BridgeProgressBar extends ProgressBar {

	public BridgeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(false);
		setMax(100);
		setFocusable(false);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		setVisibility(progress >= 100 ? GONE : VISIBLE);
	}
}
