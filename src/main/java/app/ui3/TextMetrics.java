/*
 * Font descriptor that pairs a Paint with a size code. getFont maps a face code and style bits to
 * an Android typeface and paint. The size code picks a factor that is multiplied by the display
 * density. Measurements here and Painter.drawText both apply that factor, so measured and drawn
 * sizes agree.
 */
package app.ui3;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.ui2.ScreenInfo;

public final class TextMetrics
{
    /** Style modifiers - bold. */
    public final static int BOLDFACE = 1;
    /** Style modifiers - italic. */
    public final static int ITALIC = 2;
    /** Style modifiers - underlined. */
    public final static int UNDERLINED = 4;

    /** Size - label, scaled by 0.8. */
    public final static int LABEL = 8;
    /** Size - default, scaled by 1.2. */
    public final static int DEFAULT = 0;
    /** Size - main, scaled by 0.65. */
    public final static int MAIN = 1024;

    private Paint.FontMetricsInt metrics;
    private Paint paint;
    private int flags;

    public static TextMetrics defaultFont()
    {
        // The default font uses size code 0 (DEFAULT), so its scale is 1.2 times density.
        return new TextMetrics(Typeface.DEFAULT, 0);
    }

    public static TextMetrics getFont(int facetype, int stylemodifier, int size)
    {
        Typeface typeface;
        int paintProps = 0;
        Paint paint;
        // The size code is stored unchecked; codes other than LABEL, DEFAULT and MAIN get a factor
        // of 1.4 in getScale.
        TextMetrics metrics = new TextMetrics(size);
        switch(facetype)
        {
        // Face codes: 0 default, 32 monospace, 64 sans serif; any other code throws
        // IllegalArgumentException.
        case 32:
            typeface = Typeface.MONOSPACE;
            break;

        case 0:
            typeface = Typeface.DEFAULT;
            break;

        case 64:
            typeface = Typeface.SANS_SERIF;
            break;

        default:
            throw new IllegalArgumentException("unknown face " + facetype);
        }

        int style = 0;
        // Bold and italic combine in the typeface style, while underline is set as a Paint flag.
        if((stylemodifier & TextMetrics.BOLDFACE) != 0)
            style |= Typeface.BOLD;
        if((stylemodifier & TextMetrics.UNDERLINED) != 0)
            paintProps = Paint.UNDERLINE_TEXT_FLAG;
        if((stylemodifier & TextMetrics.ITALIC) != 0)
            style |= Typeface.ITALIC;
        paint = new Paint(paintProps);
        paint.setTypeface(Typeface.create(typeface, style));
        metrics.setPaint(paint);
        return metrics;
    }

    private void setPaint(Paint paint)
    {
        this.paint = paint;
        this.metrics = paint.getFontMetricsInt();
    }

    public final int measure(char symbol)
    {
        float scale = getScale();
        char cbuf[] = new char[1];
        cbuf[0] = symbol;
	// Example: a glyph 10 px wide in the paint, at scale 1.2 with density 1.5 (1.8 total),
	// measures 18.
	return Math.round(paint.measureText(cbuf, 0, 1) * scale);
    }

    public final int measure(String s)
    {
        return Math.round(paint.measureText(s) * getScale());
    }

    public final int getSize()
    {
        // Returns the size code (LABEL, DEFAULT, MAIN or other), not a point size.
        return this.flags;
    }

    public final int getTextSize()
    {
        float scale = getScale();
        // Uses the same scale as drawText applies to the canvas, so it matches the rendered
        // height.
        return Math.round(paint.getTextSize() * scale);
    }

    public final Paint getPaint()
    {
        return paint;
    }

    public final float getScale()
    {
        // ScreenInfo.density is read at each call, so a density change also affects fonts created
        // earlier.
        return flags == LABEL ? 0.8F * ScreenInfo.density : 
               flags == DEFAULT ? 1.2F * ScreenInfo.density :
               flags == MAIN ?    0.65F * ScreenInfo.density :
                                  1.4F * ScreenInfo.density;
    }

    public final int getStyle()
    {
        int style = 0;

        // Style is read back from the typeface and paint rather than stored.
        Typeface typeface = this.paint.getTypeface();

        if(typeface.isBold())
            style |= BOLDFACE;

        if(typeface.isItalic())
            style |= ITALIC;

        if(this.paint.isUnderlineText())
            style |= UNDERLINED;

        return style;
    }

    /**
     * Leaves paint null; getFont sets it right after construction.
     */
    private TextMetrics(int flags)
    {
        this.flags = flags;
    }

    private TextMetrics(Paint paint, int flags)
    {
        setPaint(paint);
        this.flags = flags;
    }

    private TextMetrics(Typeface font, int flags)
    {
        // The size code stored is always 0, DEFAULT.
        this(createPaint(font), 0);
    }

    private static Paint createPaint(Typeface font)
    {
        Paint paint = new Paint();
        paint.setTypeface(font);
        return paint;
    }
}
