/*
 * Links one Android menu item to its page: a click passes the item's MenuEntry to whatever
 * MenuListener the page holds at click time.
 */
package app.ui3;

import android.view.MenuItem;

/**
 * Callback for Android dependant Menu event handling.
 */
final class MenuClickHandler implements MenuItem.OnMenuItemClickListener
{
    final Page page;


    private MenuEntry entry;

    public MenuClickHandler(Page page, MenuEntry entry)
    {
        this.page = page;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        MenuListener menuListener;

        // The listener is read at each click, so one set after the item was added still gets
        // clicks. With no listener, false lets Android handle the click.
        if(page.getMenuListener() != null)
        {
            menuListener = page.getMenuListener();
            if(menuListener != null)
            {
                menuListener.onMenuSelected(entry);
                return true;
            }
        }

        return false;
    }
}
