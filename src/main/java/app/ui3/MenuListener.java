package app.ui3;

/**
 * A listener you can register to be notified when a menu selection is made.
 * 
 */

public interface MenuListener
{
    /**
     * Notifies you when a menu selection was made.
     *
     */
    void onMenuSelected(MenuEntry entry);
}
