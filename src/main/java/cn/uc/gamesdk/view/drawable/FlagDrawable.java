/*
 * Builds a ShapeDrawable shaped like a flag with a pointed left end. The constructor traces a
 * five-point path scaled to the given size and wraps it in a PathShape of that size. It then
 * copies a filled, anti-aliased paint with rounded corners onto the drawable's own paint.
 */
package cn.uc.gamesdk.view.drawable;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * 旗子图形
 */
public class FlagDrawable {
	
	private ShapeDrawable drawable;
	
	public FlagDrawable(int width, int height, int bgColor, int borderColor) {
		Path path = createPath(width, height);
		drawable = new ShapeDrawable(new PathShape(path, width, height));
		Paint paint = createPaint(bgColor, borderColor);
		// set copies the prepared paint's settings onto the drawable's own Paint rather than
		// replacing that object.
		drawable.getPaint().set(paint);
		drawable.invalidateSelf();
	}
	
	private Paint createPaint(int bgColor, int borderColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Rounds every path corner with a 5-pixel radius, so both the tip and the body corners are
		// softened.
		paint.setPathEffect(new CornerPathEffect(5.0f));
		paint.setStrokeWidth(1.0f);
		paint.setColor(bgColor);
		return paint;
	}
	
	/**
	 * Example with w=90 and h=40: a(0,20) is the left tip, b(20,40) and e(20,0) are where the
	 * point meets the body at 2/9 of the width, and c(90,40) and d(90,0) lie on the right edge.
	 * All coordinates are cut to whole pixels.
	 */
	private Path createPath(float w, float h){
		// 箭头部分坐标
		Path path = new Path();
		path.moveTo(0, (int)(h / 2.0f)); // a
		path.lineTo((int) (w * 2 / 9.0f), (int) h); //b
		path.lineTo((int) w, (int) h);  //c
		path.lineTo((int) w, 0);    //d
		path.lineTo((int) (w * 2 / 9.0f), 0);  //e
		// 闭环，返回至a点
		path.close();
		return path;
	}

	public ShapeDrawable getDrawable() {
		return drawable;
	}

}
