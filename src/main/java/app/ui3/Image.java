package app.ui3;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import midp.core.midlet.Midlet;

/**
 * An image over an Android bitmap. Bitmap and ImageBuffer are the same image under the names the
 * game uses.
 */
public class Image
{
    final android.graphics.Bitmap bitmap;
    Painter painter;

    /** Transform 0..7 as in Painter.drawImageTransformed: rotate first, then mirror x. */
    private static final float rotations[] = {0.0f, -180f, 0.0f, 180f,
                                              -270f, 90f, 270f, -90f};
    private static final float scales[] = {1.0f, -1f, -1f, 1f,
                                           -1f, 1f, 1f, -1f};

    Image(android.graphics.Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /** Loads "/name" from the bundled assets; null when it is missing or no image. */
    public static Image load(String path)
    {
        try
        {
            return new Image(decodeAsset(path));
        } catch(IOException e)
        {
            return null;
        }
    }

    static android.graphics.Bitmap decodeAsset(String path) throws IOException
    {
        InputStream in = Midlet.context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        try
        {
            android.graphics.Bitmap b = BitmapFactory.decodeStream(in);
            if(b == null)
                throw new IOException("not an image: " + path);
            return b;
        } finally
        {
            in.close();
        }
    }

    /** A mutable image, white like a new MIDP image. */
    static android.graphics.Bitmap blank(int w, int h)
    {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffffffff);
        return b;
    }

    /** An immutable image of the ARGB pixels; without alpha every pixel is opaque. */
    static android.graphics.Bitmap rgb(int[] argb, int w, int h, boolean alpha)
    {
        if(!alpha)
        {
            int[] opaque = new int[w * h];
            for(int i = opaque.length - 1; i >= 0; i--)
                opaque[i] = argb[i] | 0xff000000;
            argb = opaque;
        }
        return android.graphics.Bitmap.createBitmap(argb, w, h, android.graphics.Bitmap.Config.ARGB_8888);
    }

    /** The region x,y,w,h turned by the transform, as an immutable image. */
    final android.graphics.Bitmap region(int x, int y, int w, int h, int transform)
    {
        Matrix matrix = new Matrix();
        matrix.preScale(scales[transform], 1f);
        matrix.preRotate(rotations[transform]);
        return android.graphics.Bitmap.createBitmap(bitmap, x, y, w, h, matrix, false);
    }

    public final int getWidth()
    {
        return bitmap.getWidth();
    }

    public final int getHeight()
    {
        return bitmap.getHeight();
    }

    public final android.graphics.Bitmap getBitmap()
    {
        return bitmap;
    }
}
