package app.ui3;

/**
 * Repaints its page about 25 times a second until CanvasPage replaces or stops it.
 */
final class FramePump extends Thread
{
    final CanvasPage page;

    FramePump(CanvasPage page)
    {
        this.page = page;
        setDaemon(true);
    }

    @Override
    public final void run()
    {
        // repaint drops frames while the page is detached, so the pump outlives page switches.
        while(CanvasPage.pump == this)
        {
            page.repaint();
            try
            {
                sleep(40L);
            } catch(InterruptedException e) { }
        }
    }
}
