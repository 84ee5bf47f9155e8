package app.ui3;

/**
 * The game's name for an image; see Image.
 */
public class Bitmap extends Image
{
    Bitmap(android.graphics.Bitmap bitmap)
    {
        super(bitmap);
    }

    /** A mutable white image. */
    public static Bitmap create(int w, int h)
    {
        return new Bitmap(blank(w, h));
    }

    /** An immutable copy. */
    public static Bitmap copyOf(Bitmap source)
    {
        return new Bitmap(source.bitmap.copy(source.bitmap.getConfig(), false));
    }

    /** Decodes PNG bytes; IllegalArgumentException when they are no image. */
    public static Bitmap decode(byte[] data, int offset, int length)
    {
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(data, offset, length);
        if(b == null)
            throw new IllegalArgumentException("not an image");
        return new Bitmap(b);
    }

    public static Bitmap fromRGB(int[] argb, int w, int h, boolean alpha)
    {
        return new Bitmap(rgb(argb, w, h, alpha));
    }

    /** Drops the image's painter; the pixels stay usable. */
    public static void release(Bitmap image)
    {
        image.painter = null;
    }

    public final int width()
    {
        return getWidth();
    }

    public final int height()
    {
        return getHeight();
    }

    /** Painter drawing onto this image; mutable images only. */
    public final Painter getPainter()
    {
        if(painter == null)
            painter = new Painter(bitmap);
        return painter;
    }

    public final void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h)
    {
        bitmap.getPixels(argb, offset, scanlength, x, y, w, h);
    }

    /** The region x,y,w,h turned by transform 0..7 (MIDP order). */
    public final Bitmap cropRotated(int x, int y, int w, int h, int transform)
    {
        return new Bitmap(region(x, y, w, h, transform));
    }
}
