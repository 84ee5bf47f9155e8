/*
 * Drawing context over one bitmap. Anchor bits say which point of an image or text (x, y) names.
 * Transform codes 0 to 7 choose a rotation and a mirror. One Paint holds color and typeface;
 * outline and arc calls copy it before changing style. The constructor saves the canvas once, so
 * setClip can restore to that state and replace the clip instead of narrowing it.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Graphics context drawing onto a bitmap.
 */
public final class Painter
{
    private Canvas canvas;
    private Bitmap bitmap;
    private Paint paint;
    private TextMetrics font;

    /**
     * Static and shared by all painters; drawImageTransformed resets it before each use.
     */
    private static Matrix matrix = new Matrix();

    private Rect clipBounds = new Rect();
    private Rect scratchRect = new Rect();

    /**
     * Indexed by transform code: the image is rotated by rotations[t] degrees, then mirrored
     * horizontally where scales[t] is -1. Codes 4 to 7 turn the image a quarter, swapping its
     * width and height.
     */
    private final float rotations[] = {0.0f, -180f, 0.0f, 180f,
                                        -270f, 90f, 270f, -90f};
    private final float scales[] = {1.0f, -1f, -1f, 1f,
                                    -1f, 1f, 1f, -1f};

    private int offsetY;
    private int offsetX;

    public Painter(Bitmap pixmap)
    {
        this(new Canvas(pixmap), pixmap);
    }

    private Painter(Canvas canvas, Bitmap pixmap)
    {
        // paint is still null here, so setFont creates it as an antialiased copy of the default
        // font's paint.
        setFont(TextMetrics.defaultFont());
        this.canvas = canvas;
        this.bitmap = pixmap;
        // This saved state is the base that setClip restores to.
        canvas.save();
    }

    public final Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public final void setColor(int color)
    {
        // Alpha is forced to opaque; only the low 24 bits of color count.
        paint.setColor(0xff000000 | color);
    }

    public final void setRgb(int r, int g, int b)
    {
        // Components are not masked, so each must be within 0..255 or it spills into its
        // neighbour.
        setColor(r << 16 | g << 8 | b);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
	canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public final void fillArc(int x, int y, int w, int h, int start, int len)
    {
        // Copies paint so the fill style and antialiasing do not stick to later calls.
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        fill.setAntiAlias(true);
        // start and len are in degrees; true joins the ends to the centre, giving a pie slice.
        canvas.drawArc(new RectF(x, y, x + w, y + h), start, len, true, fill);
    }

    public final void setFont(TextMetrics font)
    {
        Paint fontPaint = font.getPaint();

        // Later calls copy only typeface and underline into the existing paint, keeping its color
        // and text size.
        if(this.paint != null)
        {
            this.paint.setTypeface(fontPaint.getTypeface());
            this.paint.setUnderlineText(fontPaint.isUnderlineText());
        } else
        {
            this.paint = new Paint(fontPaint);

            this.paint.setAntiAlias(true);
        }

        this.font = font;
    }

    public final void drawImage(Image image, int x, int y, int anchor)
    {
        // Bit 8 makes x the right edge and bit 1 the horizontal centre, with 8 winning; otherwise
        // x is the left edge. Example: width 40, bit 1, x=100 draws from x=80.
        if((anchor & 8) != 0)
            x -= image.getWidth();
	else if((anchor & 1) != 0)
	    x -= image.getWidth() / 2;
	    
        // Bit 0x20 makes y the bottom edge and bit 2 the vertical centre, with 0x20 winning;
        // otherwise y is the top.
        if((anchor & 0x20) != 0)
            y -= image.getHeight();
	else if((anchor & 2) != 0)
	    y -= image.getHeight() / 2;
	    
	canvas.drawBitmap(image.getBitmap(), x, y, null);
    }


    public final void drawImageTransformed(Image image, int x, int y,
					   int transform, int anchor)
    {
        if((anchor & 8) != 0)
	{
	    // For codes 4 and up the drawn width is the image height, because the image is turned a
	    // quarter.
	    if (transform >= 4)
                x -= image.getHeight();
	    else
		x -= image.getWidth();
        }
	else if((anchor & 1) != 0)
	{
	    if (transform >= 4)
		x -= image.getHeight() / 2;
	    else
		x -= image.getWidth() / 2;
	}
	
        if((anchor & 0x20) != 0)
	{
	    if (transform >= 4)
		y -= image.getWidth();
	    else
		y -= image.getHeight();
	}	
        else if((anchor & 2) != 0)
	{
	    if (transform >= 4)
		y -= image.getWidth() / 2;
	    else
		y -= image.getHeight() / 2;
	}

	// correct translation for flipped images
	// 
	if (transform == 7 || transform == 5)
	    x += image.getBitmap().getHeight();
	else if (transform == 2 || transform == 3)
	    x += image.getBitmap().getWidth();
	// Rotating or mirroring about the origin pushes the image left of or above it; these shifts
	// move its corner back to (x, y). Example: code 1 (rotate -180, then mirror) spans y from -h
	// to 0, so y grows by h.
	if (transform == 1 || transform == 3)
	    y += image.getBitmap().getHeight();
	else if (transform == 6 || transform == 7)
	    y += image.getBitmap().getWidth();

	// apply the transformation matrix
	//
	matrix.reset();
	// The matrix is translate·scale·rotate, so each point is rotated first, then mirrored, then
	// moved to (x, y).
	matrix.postTranslate(x, y);
	matrix.preScale(scales[transform], 1f);
	matrix.preRotate(rotations[transform]);

	canvas.drawBitmap(image.getBitmap(), matrix, null);
    }


    public final void drawText(String s, int x, int y, int anchor)
    {
        Paint.Align align;
        // Bit 1 (centre) takes precedence over bit 8 (right) when picking the Paint alignment.
        if((anchor & 1) != 0)
            align = Paint.Align.CENTER;
        else
            if((anchor & 8) != 0)
                align = Paint.Align.RIGHT;
            else
                align = Paint.Align.LEFT;

        paint.setTextAlign(align); 

	// save context and scale to device parameters

	canvas.save();
	float scale = this.font.getScale();

	// Scaling the canvas enlarges the text by the font's scale; positions are divided by it below
	// so they stay in real pixels.
	canvas.scale(scale, scale);

	float yloc;
        // y names the text's bottom (0x20), middle (2) or top. Each case offsets the baseline
        // using the text size and descent, in scaled units.
        if((anchor & 0x20) != 0)
            yloc = -(paint.descent()); 
        else if((anchor & 2) != 0)
            yloc = paint.getTextSize() / 2 - paint.descent(); 
	else // a.k.a. TOP
            yloc = paint.getTextSize() - paint.descent(); 
	
	// ignore scale for locations
	float invscale = 1f / scale;
	// Example: with scale 2, x=100 becomes 50 in scaled units, which lands back at pixel 100.
	canvas.drawText(s, x * invscale, yloc + invscale * y, this.paint);

	// restore context - font size, translations etc.

	canvas.restore();
    }

    public final int getColor()
    {
        // Returns 24-bit RGB with the alpha byte cleared.
        return paint.getColor() & 0xffffff;
    }

    public final int getClipWidth()
    {
	return this.canvas.getClipBounds().width();
    }

    public final void setClip(int x, int y, int w, int h)
    {
        // Restoring drops the previous clip and translation; the IllegalStateException from
        // restoring with nothing saved is ignored.
        try
        {
            canvas.restore();
        } catch(IllegalStateException illegalstateexception) { }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // The clip intersects only the restored base state, so each call replaces the last clip.
        canvas.clipRect(x, y, x + w, y + h);
    }

    public final int getClipTop()
    {
	return this.canvas.getClipBounds().top;
    }

    public final void strokeRect(int x, int y, int w, int h)
    {
        Paint stroke = new Paint(paint);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setAntiAlias(true);
	canvas.drawRect(x, y, x + w, y + h, stroke);
    }

    public final int getClipLeft()
    {
	return this.canvas.getClipBounds().left;
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public final void strokeArc(int x, int y, int w, int h, int start, int len)
    {
        Paint stroke = new Paint(paint);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setAntiAlias(true);
        // false draws only the curve, without lines to the centre.
        canvas.drawArc(new RectF(x, y, x + w, y + h), start, len, false, stroke);
    }

    public final int getClipHeight()
    {
	return this.canvas.getClipBounds().height();
    }
}
