/*
 * Static helpers that build drawables and bitmaps in code: rounded and flag-shaped backgrounds,
 * state selectors for pressed, focused and checked states, 180-degree rotations, and images read
 * from the current resource project, including nine-patch images. The selector builders combine
 * the shape builders; dpToPx needs AppUtils to hold a context and the resource loaders need
 * GlobalState.appContext.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import cn.uc.gamesdk.c.config.UIRexCtrlConf;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.view.drawable.FlagDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 功能描述:画布生成器，小图
 */
public class DrawableUtil
{
	public static int dpToPx(int dp) {
		// Adds 0.5 before truncating so the result rounds to nearest: at density 1.5, 20 dp gives
		// 30.5 and so 30 px, and 21 dp gives 32.
		return (int) (dp * AppUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// Needs positive intrinsic sizes, since Bitmap.createBitmap rejects zero or negative
		// dimensions, which drawables without an intrinsic size report.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 
	 * 描述 圆角的背景区域(Drawable)
	 * 
	 * @param color
	 * @param strokeColor
	 */
	public static Drawable createRoundDrawable(int color, int strokeColor){
		Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color,
				color });
		((GradientDrawable) drawable).setCornerRadius(8);
		((GradientDrawable) drawable).setStroke(1, strokeColor);
		return drawable;
	}

	public static Drawable createSelector(int colorNormal, int colorPressed, int strokeColor){
		Drawable normalDrawable = createRoundDrawable(colorNormal, strokeColor);
		Drawable pressedDrawable = createRoundDrawable(colorPressed, strokeColor);
		return createStateDrawable(normalDrawable, pressedDrawable);
	}
	public static Drawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable){
		StateListDrawable stateNormal = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match. Putting the disabled entry
		// first keeps a disabled button on the normal look even when pressed, and the empty set
		// last matches every other state.
		stateNormal.addState(new int[] { -android.R.attr.state_enabled }, normalDrawable);
		stateNormal.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		stateNormal.addState(new int[] {}, normalDrawable);
		return stateNormal;
	}
	public static Drawable createFocusSelector(Drawable disabledDrawable, Drawable enabledDrawable){
		StateListDrawable stateNormal = new StateListDrawable();
		// Focused or pressed shows enabledDrawable and other enabled states show disabledDrawable.
		// There is no catch-all entry, so a view that is disabled, unfocused and unpressed matches
		// nothing and draws no image.
		stateNormal.addState(new int[] { android.R.attr.state_focused }, enabledDrawable);
		stateNormal.addState(new int[] { android.R.attr.state_pressed }, enabledDrawable);
		stateNormal.addState(new int[] { android.R.attr.state_enabled }, disabledDrawable);
		return stateNormal;
	}
	public static Drawable rotateDrawable(Drawable drawable){
		Matrix matrix = new Matrix();
		matrix.setRotate(180);
		Bitmap b = drawableToBitmap(drawable);
		Bitmap b2 = Bitmap
				.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		return new BitmapDrawable(b2);
	}

	public static Drawable createRotatedDrawable(InputStream is){
		Matrix matrix = new Matrix();
		matrix.setRotate(180);
		// The stream is neither reset nor closed here and must decode to an image; an undecodable
		// stream makes decodeStream return null and the next line throw.
		Bitmap b = BitmapFactory.decodeStream(is);
		Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		return new BitmapDrawable(b2);
	}
	public static Drawable loadAssetDrawable(String assetName){
		Drawable assetDrawable = null;
		Context c = GlobalState.appContext;
		InputStream is = null;
		try {
			is = UIRexCtrlConf.getFileInCurrentRexProj(assetName);
			// On IOException the warning is logged and null is returned; the stream is closed in
			// every case.
			assetDrawable = new BitmapDrawable(c.getResources(), is);
		} catch (IOException e) {
			UCLogger.logWarn("getDrawableByFileName", "getAssetDrawable", e.getMessage());
		}finally{
			IoUtils.closeQuietly(is);
		}
		return assetDrawable;
	}
	/**
	 * 
	 * 描述 创建多选键图片
	 */
	public static StateListDrawable createCheckDrawable(){
		GradientDrawable box = new GradientDrawable();
		box.setStroke(1, Color.GRAY);
		box.setColor(Color.WHITE);
		box.setCornerRadius(0.5f);
		box.setSize(dpToPx(20), dpToPx(20));
		box.setBounds(0, 0, 0, 0);
		
		// 对号
		Bitmap bitmap = ImageLoader.loadBitmap(AppUtils.getContext(), "ucgamesdk/images/uc_agreetick.png");
		Drawable layer2 = ImageLoader.toDrawable(bitmap);
		LayerDrawable ld = new LayerDrawable(new Drawable[] {box, layer2});

		StateListDrawable stateBtn = new StateListDrawable();
		stateBtn.addState(new int[] { android.R.attr.state_checked }, ld);
		stateBtn.addState(new int[] { -android.R.attr.state_checked }, box);
		return stateBtn;
	}
	/**
	 * 
	 * 描述 创建按钮背景，宽为高的1.5倍；低于API 17时带按下状态
	 * 
	 * @param colorNormal
	 * @param colorPressed
	 * @param strokeColor
	 * @param height
	 */
	public static Drawable createButtonDrawable(int colorNormal, int colorPressed, int strokeColor, int height){
		// For example, a height of 40 gives a width of 60. From API 17 on only the normal drawable
		// is returned, with no pressed state.
		int width = (int)(height * 1.5);
		Drawable normal = createButtonBackground(width, height, colorNormal, strokeColor);
		if(android.os.Build.VERSION.SDK_INT < 17){
			Drawable pressed = createButtonBackground(width, height, colorPressed, strokeColor);
			return createStateDrawable(normal, pressed);
		}else{
			return normal;
		}
	}
	/**
	 * 
	 * 描述 旗形Drawable
	 * 
	 * @param w
	 * @param h
	 * @param color
	 * @param strokeColor
	 */
	public static Drawable createButtonBackground(int w, int h, int color, int strokeColor){
		FlagDrawable flag = new FlagDrawable(w, h, color, strokeColor);
		return flag.getDrawable();
	}
	public static Drawable loadNinePatchDrawable(String filename){
		Drawable drawable = null;
		InputStream stream = null;
		try {
			stream = UIRexCtrlConf.getFileInCurrentRexProj(filename);
			Rect rect = new Rect();
			// The rect receives the image's padding, which NinePatchDrawable needs to lay out its
			// content.
			Bitmap bitmap = BitmapFactory.decodeStream(stream, rect, null);
			byte[] chunk = bitmap.getNinePatchChunk();
			// getNinePatchChunk is non-null only when the decoded image carries compiled
			// nine-patch data; a plain PNG becomes an ordinary BitmapDrawable. The finally block
			// still closes the stream on this early return.
			if (chunk == null){
				return new BitmapDrawable(bitmap);
			}else{
				drawable = new NinePatchDrawable(GlobalState.appContext.getResources(), bitmap, chunk,rect, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(stream);
		}
		return drawable;
	}
}
