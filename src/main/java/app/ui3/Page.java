/*
 * Base of all pages. It keeps the page's MenuEntry list sorted by order and mirrors it into the
 * activity menu from ScreenInfo while the page has a host. setHost removes the old items, then
 * adds every entry for the new host. Subclasses supply attach, getView and detachView, which
 * PageSwitch calls around a page change.
 */
package app.ui3;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.screen.Screen;
import app.ui2.ScreenInfo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base class of the pages.
 *
 */
public abstract class Page
{
     protected MenuListener menuListener;
     private PageHost host;
     private Vector menuEntries = new Vector();

     private int nextMenuId;

     /**
      * Turns one entry into a real menu item. When no menu exists yet, the page registers itself
      * through ScreenInfo.setListener instead, and the entry gets no item.
      */
     private void addMenuItem(MenuEntry entry)
     {
	 Menu menu = ScreenInfo.getMenu();

	 if(menu == null)
	 {
	     ScreenInfo.setListener(this);
	 } else
	 {
	     // Item ids count up per page and are never reused; the entry keeps its item so setHost
	     // can later remove it by id.
	     MenuItem item = menu.add(0, nextMenuId++, entry.getOrder(), entry.getTitle());
	     item.setOnMenuItemClickListener(new MenuClickHandler(this, entry));
	     entry.setItem(item);
	     ScreenInfo.setListener(null);
	 }
     }

    public final void setMenuListener(MenuListener menulistener)
    {
	menuListener = menulistener;
    }

    public final void setHost(PageHost host)
    {
	if(this.host != null)
	{
	    // remove the menu entries of this page
	    for(Iterator iterator = menuEntries.iterator(); iterator.hasNext();)
	    {
		MenuEntry entry = (MenuEntry)iterator.next();
		Menu menu = ScreenInfo.getMenu();
		if(menu != null)
		    menu.removeItem(entry.getItem().getItemId());
	    }
	}

	this.host = host;
	if(host != null)
	    addAllMenuItems(host);
    }

    public abstract void attach(Screen screen);

    public int getHeight()
    {
        View view = getView();
        // Before a view exists, the size falls back to the whole display.
        return view != null? view.getHeight(): Screen.display.getHeight();
    }

    public abstract View getView();
    public abstract void detachView();

    public int getWidth()
    {
        View view = getView();
        return view != null? view.getWidth(): Screen.display.getWidth();
    }

    public final Vector getMenuEntries()
    {
	return menuEntries;
    }

    public final void addMenuEntry(MenuEntry menuentry)
    {
	boolean added = false;
	// Inserts before the first entry with a larger order, so equal orders keep insertion order.
	// Example: orders [1,2,5] plus 2 becomes [1,2,2,5].
	for(int i = 0; i < menuEntries.size(); i++)
	{
	    MenuEntry tmp = (MenuEntry)menuEntries.elementAt(i);
	    if(tmp.getOrder() > menuentry.getOrder())
	    {
		menuEntries.insertElementAt(menuentry, i);
		added = true;
		break;
	    }
	}

	if(!added)
	    menuEntries.addElement(menuentry);

	// Without a host the entry is only stored; setHost adds it to the menu later.
	if(host != null)
	{
	    addMenuItem(menuentry);
	}
    }


    // really adds the menu items - menuEntries should be full then...
    public final void addAllMenuItems(PageHost host)
    {
	for(Iterator iterator = menuEntries.iterator(); iterator.hasNext();)
	{
	    MenuEntry entry = (MenuEntry)iterator.next();
	    addMenuItem(entry);
	}
    }

    public final MenuListener getMenuListener()
    {
	return menuListener;
    }
}
