/*
 * Keeps one host per Screen in a static table that is never cleared, holding the page now shown.
 * setPage records the new page at once but posts a PageSwitch to the screen. The old page is
 * detached and the new one attached only when the screen runs that task. An AlertPage is shown as
 * a dialog instead and never becomes the current page.
 */
package app.ui3;

import java.util.Hashtable;

import app.screen.Screen;

/**
 * Holds the current page of a screen.
 */
public final class PageHost
{
    private static final Hashtable cache = new Hashtable(1);

    private PageHost(Screen screen)
    {
        this.context = screen;
    }

    public static PageHost of(Screen screen)
    {
        PageHost page = null;

        // A null screen yields null rather than a host.
        if(screen != null)
        {
            page = (PageHost)cache.get(screen);
            if(page == null)
            {
                page = new PageHost(screen);
                cache.put(screen, page);
            }
        }

        return page;
    }

    /** Current page. */
    private Page page;
    Screen context;

    public final Page getPage()
    {
        return page;
    }

    /** Shows a canvas page, as setPage does. */
    public final void showCanvas(CanvasPage canvas)
    {
        setPage(canvas);
    }

    public final void setPage(Page page)
    {
        if(page instanceof AlertPage)
        {
            // a dialog is shown over the current page
            AlertPage dialog = (AlertPage)page;
            setPage(this.page);
            // Throws if the AlertPage was never attached, since its dialog is created in attach.
            dialog.getDialog().show();
            return;
        }

        // Setting the page already recorded posts nothing.
        if(page == this.page)
            return;

        Page old = this.page;
        this.page = page;

        context.post(new PageSwitch(this, old, page));
    }
}
