/*
 * Runs a page change posted by PageHost. The old page loses its host, which removes its menu
 * items, and drops its view. The new page gets the host and attaches to the screen. If it offers a
 * view, that view becomes the activity content and takes focus.
 */
package app.ui3;

import android.view.View;

final class PageSwitch
	implements Runnable
{
    final PageHost outer;
    private final Page oldPage;
    private final Page newPage;

    PageSwitch(PageHost outer, Page oldPage, Page newPage)
    {
        super();
	this.outer = outer;
        this.oldPage = oldPage;
        this.newPage = newPage;
    }

    @Override
    public final void run()
    {
        View view = null;
        if(oldPage != null)
        {
            oldPage.setHost(null);
            oldPage.detachView();
        }

        if(newPage != null)
        {
            newPage.setHost(outer);
            newPage.attach(outer.context);

            view = newPage.getView();
        }

        // A page with a null view, such as an AlertPage, leaves the previous content view in
        // place.
        if(view != null)
            outer.context.getActivity().setContentView(view);

        if(view != null)
            view.requestFocus();
    }
}
