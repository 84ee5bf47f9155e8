package app.ui3;

import java.io.IOException;

/**
 * The game's name for an image it draws into; see Image.
 */
public class ImageBuffer extends Bitmap
{
    ImageBuffer(android.graphics.Bitmap bitmap)
    {
        super(bitmap);
    }

    /** A mutable white image. */
    public static ImageBuffer createImage(int w, int h)
    {
        return new ImageBuffer(blank(w, h));
    }

    /** Loads "/name" from the bundled assets. */
    public static ImageBuffer createImage(String path) throws IOException
    {
        return new ImageBuffer(decodeAsset(path));
    }

    public static ImageBuffer createRGBImage(int[] argb, int w, int h, boolean alpha)
    {
        return new ImageBuffer(rgb(argb, w, h, alpha));
    }

    public final Painter getGraphics()
    {
        return getPainter();
    }
}
