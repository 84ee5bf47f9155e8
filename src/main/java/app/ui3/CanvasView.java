/*
 * Android view that renders a CanvasPage. Each onDraw lets the page paint into an RGB_565 bitmap
 * of the buffer size, then stretches that bitmap over the page's clipRect. A size change lays the
 * page out again and drops the bitmap, so the next draw rebuilds it. Touch positions are divided
 * by the shared scale before they reach the page's pointer hooks.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.screen.Screen;

/**
 * View for 2D page.
 */
final class CanvasView extends View
{
    final CanvasPage owner;
    private CanvasPage page;
    public Painter buffer;

    private Paint paint = new Paint();

    public CanvasView(CanvasPage owner, Context context, CanvasPage page)
    {
        super(context);
        this.owner = owner;

        setFocusable(true);

        this.page = page;
	
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // The bitmap is created lazily, on the first draw and after each size change, from the
        // current buffer size.
        if(buffer == null)
        {
            Bitmap pixmap = Bitmap.createBitmap(page.bufferWidth,
						page.bufferHeight, 
						Bitmap.Config.RGB_565);
            buffer = new Painter(pixmap);

            paint.setDither(false);
        }

        // filterMode 0 scales with nearest-pixel sampling; any other value smooths the stretched
        // image.
        if (Screen.filterMode == 0)
        {
            paint.setFilterBitmap(false);
        }
        else
        {
            paint.setFilterBitmap(true);
        }

        page.draw(buffer);

	Bitmap pixmap = buffer.getBitmap();

        // Source is the whole bitmap and destination the whole screen rectangle, so each buffer
        // pixel covers about scale screen pixels.
        canvas.drawBitmap(pixmap, new Rect(0, 0, pixmap.getWidth(), pixmap.getHeight()), page.clipRect, paint);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        this.invalidate();
	// Layout must update bufferWidth and bufferHeight before the next onDraw builds the new
	// bitmap.
	this.page.layoutScreen(w, h);

	page.init();

        // a new Pixmap will be generated and draw()'ed later on
        buffer = null;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Example: with scale 1.5, a touch at x=300 reaches the page as x=200.
            page.onPointerDown(Math.round(event.getX() / CanvasPage.scale), Math.round(event.getY() / CanvasPage.scale));
            break;

        case MotionEvent.ACTION_UP:
            page.onPointerUp(Math.round(event.getX() / CanvasPage.scale), Math.round(event.getY() / CanvasPage.scale));
            break;

        case MotionEvent.ACTION_MOVE:
            page.onPointerMove(Math.round(event.getX() / CanvasPage.scale), Math.round(event.getY() / CanvasPage.scale));
            break;
        }

        // Every touch is reported as handled, including actions other than down, up and move.
        return true;
    }

}
