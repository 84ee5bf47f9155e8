package app.ui3;

import android.view.MenuItem;

/**
 * Menu entry.
 */
public final class MenuEntry
{
    /** Text of the menu entry. */
    private String title;
    /** Secondary text of the menu entry; always null. */
    private String subtitle;
    /** Id of the menu entry. */
    private int id;
    /** Order of the menu entry. */
    private int order;

    /**
     * Stays null until Page adds this entry to an Android menu.
     */
    private MenuItem item;

    /**
     * Constructor.
     *
     * @param title text of the menu entry
     * @param id identifier sent in callback.
     * @param order unused; every entry gets the order 2.
     */

    public MenuEntry(String title, int id, int order)
    {
        // Order is fixed at 2, so entries keep the order they were added in.
        this(title, null, id, 2);
    }

    private MenuEntry(String title, String subtitle, int id, int order)
    {
        this.title = title;
        this.subtitle = null;
        this.id = id;
        this.order = order;
    }


    /**
     * Get menu id.
     *
     * @return menu id
     */
    public final int getId()
    {
        return id;
    }

    /**
     * Sets a MenuItem corresponding to this MenuEntry.
     *
     * @param item the menu item created for this entry
     */

    public final void setItem(MenuItem item)
    {
        this.item = item;
    }


    /**
     * Gets the corresponding MenuItem
     *
     * @return the MenuItem created from this MenuEntry
     */
    public final MenuItem getItem()
    {
        return item;
    }

    /**
     * Get sort order.
     *
     * @return sort order.
     */
    public final int getOrder()
    {
        return order;
    }

    /**
     * Get text.
     *
     * @return menu text.
     */
    public final String getTitle()
    {
        return title;
    }
}
