package cn.uc.gamesdk.view.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Native page 1 (DialogManager.TYPE_DEFAULT): a spinner with "正在加载" on the dimmed screen.
 */
public class ProgressView extends PageController {
	public static final String LOADING_TEXT = "正在加载";

	public ProgressView(Context context) {
		super(context);
	}

	@Override
	public BaseLayout createLayout(Context context) {
		return new BaseLayout(context) {
			@Override
			protected void initContent() {
				LinearLayout content = new LinearLayout(getContext());
				content.setOrientation(LinearLayout.HORIZONTAL);
				content.setGravity(Gravity.CENTER_VERTICAL);
				content.setPadding(toPixels(16), toPixels(12), toPixels(16), toPixels(12));
				content.setBackgroundColor(Color.rgb(242, 242, 242));

				ProgressBar spinner = new ProgressBar(getContext());
				spinner.setIndeterminate(true);
				content.addView(spinner, createLinearParams(toPixels(32), toPixels(32), 0, 0, toPixels(10), 0));

				TextView text = WidgetFactory.createPlainTextView(getContext());
				text.setId(ID_HINT_TEXT);
				text.setBackgroundColor(Color.TRANSPARENT);
				content.addView(text, createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));

				RelativeLayout.LayoutParams params = createParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				root.addView(content, params);
			}
		};
	}

	@Override
	public void setup() {
		TextView text = (TextView) getLayout().findViewById(BaseLayout.ID_HINT_TEXT);
		text.setText(LOADING_TEXT);
	}

	@Override
	public void onLayoutReady() {
		getLayout().requestFocus();
	}

	/**
	 * Takes the page off the screen.
	 */
	@Override
	public void onRelease() {
		ViewGroup parent = (ViewGroup) getLayout().getParent();
		if (parent != null) {
			parent.removeView(getLayout());
		}
	}
}
