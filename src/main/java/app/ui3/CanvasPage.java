/*
 * Base for pages drawn by hand into a fixed-size off-screen buffer, which CanvasView stretches
 * over the screen. layoutScreen picks that virtual size from the screen size and stores the shared
 * scale. Subclasses implement draw and override the key and pointer hooks. Those hooks receive
 * remapped key codes and positions in buffer pixels.
 */
package app.ui3;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import app.screen.Screen;
import app.ui2.ScreenInfo;

public abstract class CanvasPage extends Page
	implements android.view.View.OnKeyListener
{
    /**
     * Virtual drawing size in buffer pixels; CanvasView sizes its bitmap from these two.
     */
    int bufferWidth;
    int bufferHeight;
    /**
     * Destination rectangle in real screen pixels; the buffer is stretched into it.
     */
    Rect clipRect;
    protected Screen screen;
    protected CanvasView view;
    /**
     * Static, so the page laid out last sets it for all pages; touch positions are divided by it.
     */
    public static float scale;
    private int screenWidth;
    private int screenHeight;

    protected static void init()
    {
    }

    public CanvasPage()
    {
	// First layout uses the display metrics; CanvasView.onSizeChanged lays out again with the
	// view's real size.
	layoutScreen(ScreenInfo.getMetrics().widthPixels, ScreenInfo.getMetrics().heightPixels);
    }

    public static void reset()
    {
    }

    protected abstract void draw(Painter graphics);

    @Override
    public final void attach(Screen screen)
    {
        this.screen = screen;
	view = new CanvasView(this, screen.getActivity(), this);
	view.setOnKeyListener(this);
    }

    @Override
    public final int getHeight()
    {
	return bufferHeight;
    }

    @Override
    public final View getView()
    {
	return view;
    }

    @Override
    public final void detachView()
    {
	view.setOnKeyListener(null);
	view = null;
    }

    public final void repaint()
    {
	// After detachView the view is null, so repaints are dropped. Read once: detachView may
	// clear it from another thread.
	CanvasView view = this.view;
	if(view != null)
	    view.postInvalidate();
    }

    /** The running frame pump; null when stopped. */
    static volatile FramePump pump;

    /** Starts the frame pump for this page unless it already runs. */
    public final void startRendering()
    {
	// The class lock makes check and replace one step; a new pump starts only when none is
	// recorded or it serves another page.
	synchronized(CanvasPage.class)
	{
	    if(pump == null || pump.page != this)
	    {
		pump = new FramePump(this);
		pump.start();
	    }
	}
    }

    public static void stopRendering()
    {
	// Only clears the reference, so the next startRendering creates a new pump.
	pump = null;
    }

    @Override
    public final int getWidth()
    {
	return bufferWidth;
    }

    protected void onKeyUp(int i)
    {
    }

    protected void onKeyDown(int i)
    {
    }

    protected void onPointerDown(int x, int y)
    {
    }

    protected void onPointerMove(int i, int j)
    {
    }

    protected void onPointerUp(int i, int j)
    {
    }

    final void layoutScreen(int i, int j)
    {
	// k holds a fixed buffer width and l a fixed buffer height; each branch below sets exactly one
	// of them.
	int k = 0;
	int l = 0;
	// Portrait screens target 240x320 when under 320 px wide, else 340x566. Landscape and square
	// screens target 320x240 or 566x340. In each case the smaller screen-to-target ratio decides
	// which side is fixed, so the other side comes out at least its target size.
	if(i < j)
	    if(i < 320)
	    {
		if((float)i / 240F < (float)j / 320F)
		    k = 240;
		else
		    l = 320;
	    } else
	    if((float)i / 340F < (float)j / 566F)
		k = 340;
	    else
		l = 566;
	else
	if(j < 320)
	{
	    if((float)i / 320F < (float)j / 240F)
		k = 320;
	    else
		l = 240;
	} else
	if((float)i / 566F < (float)j / 340F)
	    k = 566;
	else
	    l = 340;
	// Example: a 480x800 screen gives k=340 and a scale of about 1.412. bufferHeight is then
	// (int)(800/1.412)=566, so the buffer keeps the screen's aspect ratio.
	if(k != 0)
	{
	    scale = (float)i / (float)k;
	    screenWidth = i;
	    bufferWidth = k;
	    screenHeight = j;
	    bufferHeight = (int)((float)j / scale);
	} else
	{
	    scale = (float)j / (float)l;
	    screenHeight = j;
	    bufferHeight = l;
	    screenWidth = i;
	    bufferWidth = (int)((float)i / scale);
	}
	clipRect = new Rect(0, 0, i, j);
    }

    /**
     * Maps navigation keys to the negative codes the hooks receive. Other keys pass their Unicode
     * character, which is 0 for keys that have none.
     */
    @Override
    public boolean onKey(View widget, int keyCode, KeyEvent event)
    {
	switch(keyCode)
	{
	// shift keys are ignored
	case KeyEvent.KEYCODE_SHIFT_LEFT:
	case KeyEvent.KEYCODE_SHIFT_RIGHT:
	    // Shift keys reach neither hook.
	    return false;

	case KeyEvent.KEYCODE_BACK:
	case KeyEvent.KEYCODE_DEL:
	case KeyEvent.KEYCODE_CLEAR:
	    keyCode = -8;
	    break;

	case KeyEvent.KEYCODE_MENU:
	    keyCode = -14;
	    break;

	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    keyCode = -4;
	    break;

	case KeyEvent.KEYCODE_DPAD_DOWN:
	    keyCode = -2;
	    break;

	case KeyEvent.KEYCODE_DPAD_LEFT:
	    keyCode = -3;
	    break;

	case KeyEvent.KEYCODE_DPAD_UP:
	    keyCode = -1;
	    break;

	case KeyEvent.KEYCODE_DPAD_CENTER:
	case KeyEvent.KEYCODE_ENTER:
	    keyCode = -5;
	    break;

	default:
	    keyCode = event.getUnicodeChar();
	    break;
	}
	// Auto-repeats are dropped, so holding a key gives a single onKeyDown.
	if(event.getAction() == KeyEvent.ACTION_DOWN)
	{
	    if(event.getRepeatCount() == 0)
		onKeyDown(keyCode);
	} else
	if(event.getAction() == KeyEvent.ACTION_UP)
	    onKeyUp(keyCode);
	// The event is never consumed here, so Android's own handling of it still runs.
	return false;
    }
}
