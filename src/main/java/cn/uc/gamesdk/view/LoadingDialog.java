/*
 * A single modal loading overlay: a dim full-screen layer holding a rounded box with a message, a
 * spinning icon and an optional cancel icon. The static show reuses the instance for the same
 * Activity and rebuilds it for a different one. showWithMessage cancels any pending delayed
 * dismiss before showing. scheduleDismiss and dismissDelayed hide the dialog after a delay on the
 * UI thread but keep the instance, while the static dismiss tears it down and clears the instance.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import cn.uc.gamesdk.util.IoUtils;

/**
 * 类功能描述: 加载对话框
 *
 */
public class LoadingDialog {
	
	public static final String WINDOW_SERVICE_NAME = "window";

	private TextView messageView;

	/**
	 * 可见类型 - 不可见
	 */
	public static final int TYPE_HIDDEN = 1;
	/**
	 * 可见类型 - 可见
	 */
	public static final int TYPE_VISIBLE = 2;

    /**
     * Loading box dismiss delay in Millisecond.
     */
    private static final int DISMISS_DELAY_MS = 700;

    /**
     * 对话框背景透明度
     */
    private static final int BACKGROUND_ALPHA = 60;
	
	/**
	 * The one live overlay; set by show and cleared only by the static dismiss.
	 */
	private static LoadingDialog instance = null;

	Dialog dialog = null;

	private RelativeLayout loadingLayout = null;
	
	private Timer timer;

	/**
	 * Counts shows since the last delayed dismiss; the timed task resets it to 0, and
	 * showWithMessage reapplies the dim alpha when it reaches 1.
	 */
	int showCount = 0;

	Activity activity;

	private RotateAnimation rotateAnimation;

	private ImageView loadingIcon;
	private BitmapDrawable refreshDrawable;
	
	private static final int TEXT_SIZE_SP = 15;
	
	LinearLayout cancelView;
	private BitmapDrawable cancelDrawable;
	
	private LoadingDialog(final Context context) {
		// The context must be an Activity; the cast fails otherwise. The Activity is later used to
		// post work to the UI thread and to check isFinishing.
		activity = (Activity) context;

		loadingLayout = new RelativeLayout(context);
		loadingLayout.setBackgroundColor(Color.BLACK);
		loadingLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setBackgroundColor(Color.BLACK);
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		loadingLayout.addView(contentContainer, params);
		Drawable contentDrawable = DrawableUtil.createRoundDrawable( Color.BLACK, Color.BLACK);
		contentContainer.setBackgroundDrawable(contentDrawable);
		
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		messageParams.gravity = Gravity.CENTER;
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		messageView.setText("正在加载...");
		// Margins and icon sizes derive from the message text size in pixels. With scaled density
		// 2, 15 sp gives 30 px, so the message gets 30 px side and 15 px top and bottom margins.
		int messageMargin = (int) messageView.getTextSize();
		messageParams.setMargins(messageMargin, messageMargin/2, messageMargin, messageMargin/2);
		messageView.setTextColor(Color.WHITE);
		contentContainer.addView(messageView, messageParams);
		
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spinnerParams.gravity = Gravity.CENTER;
		int iconMargin = messageMargin / 2;
		spinnerParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
		loadingIcon = new ImageView(context);
		// Continuing that example, w is 51; loadScaledAssetDrawable multiplies by the display
		// density again, so at density 2 the spinner is 102 px square.
		int w = (int) (messageMargin * 1.7f), h = w;
		refreshDrawable = loadScaledAssetDrawable(context, "ucgamesdk/images/loadrefresh.png", h, w);
		loadingIcon.setBackgroundDrawable(refreshDrawable);
		contentContainer.addView(loadingIcon, spinnerParams);
		
		// 如果需要取消刷新按钮，需要放一个LinearLayout作为容器
		LinearLayout.LayoutParams cancelContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelContainerParams.gravity = Gravity.CENTER;
		cancelView = new LinearLayout(context);
		contentContainer.addView(cancelView, cancelContainerParams);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelParams.gravity = Gravity.CENTER;
		cancelParams.setMargins(messageMargin, messageMargin/2, messageMargin, messageMargin/2);
		ImageView cancel = new ImageView(context);
		// 需要适当加大取消图片的尺寸
		w = h = messageMargin*2;
		cancelDrawable = loadScaledAssetDrawable(context, "ucgamesdk/images/loadcancel.png", h, w);
		cancel.setBackgroundDrawable(cancelDrawable);
		cancelView.addView(cancel, cancelParams);
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides after the delay instead of at once, then calls the listener stored by the
				// latest show call.
				scheduleDismiss(context, DISMISS_DELAY_MS);
				if (cancelListener != null) cancelListener.onClick(cancelView);
			}
		});
		
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Not cancelable, so the back key does not close the overlay; only the cancel icon or the
		// dismiss methods do.
		dialog.setCancelable(false);
		
		// 整体透明
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
		
		dialog.setContentView(loadingLayout);
		timer = new Timer();
		startSpinner();
	}

	private static BitmapDrawable loadAssetDrawable(Context context, String fileName) {
		BitmapDrawable drawable = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(fileName);
			// Any failure to open or decode the asset is printed and yields null, and the stream
			// is closed either way.
			drawable = new BitmapDrawable(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
		return drawable;
	}
	private static BitmapDrawable loadScaledAssetDrawable(Context context, String fileName, int height, int width) {
		BitmapDrawable drawable = null;
		BitmapDrawable drawableTemp = loadAssetDrawable(context, fileName);
		if (drawableTemp != null){
			Bitmap bitmap = drawableTemp.getBitmap();
			final float scale = context.getResources().getDisplayMetrics().density;
			// Width and height are treated as dp-like values and multiplied by density, rounded to
			// nearest.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale + 0.5f), (int) (height*scale + 0.5f), true);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * 立即关闭并释放加载对话框
	 */
	public static void dismiss() {
		// Clears the instance so the next show builds a fresh dialog.
		if(instance != null) {
			instance.dismissDialog();
			instance = null;
		}
	}
	/**
	 * 描述 设置取消按钮是否可见
	 * 
	 * @param cancelable
	 */
	private void setCancelVisible(int cancelable){
		// Any value other than TYPE_VISIBLE, including TYPE_HIDDEN, hides the cancel icon.
		if (cancelable == TYPE_VISIBLE) {
			cancelView.setVisibility(View.VISIBLE);
		} else {
			cancelView.setVisibility(View.GONE);
		}
	}
    /**
     * Dismiss the dialog after 700ms.
     */
    public static void dismissDelayed(Context context) {
        if(instance != null) instance.scheduleDismiss(context, DISMISS_DELAY_MS);
    }
    private synchronized void scheduleDismiss(Context context, int delay) {
		// A cancelled Timer cannot accept new tasks, so a new one is created; cancelling first
		// also drops any earlier pending dismiss, so only the latest schedule fires.
		timer.cancel();
		timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// The timer thread is not the UI thread, so the dismissal is posted to the
            	// Activity's UI thread.
            	activity.runOnUiThread(new Runnable() {
					
            		@Override
					public void run() {
                        try{
                            if (dialog != null) {
                                if (!activity.isFinishing()) {
                                    // Skipped when the Activity is finishing; the instance and
                                    // dialog stay, so a later show from the same Activity reuses
                                    // them.
                                    showCount = 0;
                                	dialog.dismiss();
                                }
                            }
                        }catch (Exception e) {
                        	e.printStackTrace();
						}
					}
            	});
            }
        }, delay);
    }
    public static synchronized void show(Context context, String message, View.OnClickListener listener, int cancelable) {
        // The context is used on creation; later calls from the same Activity reuse the dialog,
        // while a call from another Activity releases it and builds a new one.
        if(instance != null && instance.activity != context) dismiss();
        if(instance == null) instance = new LoadingDialog(context);
        instance.showWithMessage(context, message, listener, cancelable);
    }
    private void startSpinner(){
		// Pivots at the icon's centre and turns once every 800 ms at constant speed, repeating
		// without end.
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		loadingIcon.startAnimation(rotateAnimation);
    }
    /**
     * Replaced on every show, even with null, and read when the cancel icon is clicked.
     */
    View.OnClickListener cancelListener;

	private synchronized void showWithMessage(final Context context, String message, View.OnClickListener listener, int cancelable) {
		// Cancelling stops a pending delayed dismiss from hiding this new show; scheduleDismiss
		// makes a fresh Timer when one is needed.
		timer.cancel();

		try{
            if (dialog != null) {
                if (!activity.isFinishing()) {
                    if (dialog.isShowing()== false) {
                    	dialog.show();
                    	// Restarts the spin, because the icon is attached again when the dialog is
                    	// shown once more.
                    	loadingIcon.startAnimation(rotateAnimation);
                        showCount++;
                        if (showCount == 1){
                            loadingLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
                        }
                    }
                    // Cancel visibility and message update on every call, even when the dialog was
                    // already showing.
                    setCancelVisible(cancelable);
                    messageView.setText(message);
                }
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
		cancelListener = listener;
	}

	private void dismissDialog() {
		if (dialog != null) {
			// dismiss is skipped for a finishing Activity, but cancel and clearing the field still
			// run, so the instance is left without a dialog.
			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
			dialog.cancel();
			dialog = null;
		}

		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
	}
}
