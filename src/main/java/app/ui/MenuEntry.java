package app.ui;

/**
 * One tab of a craft menu with its recipes.
 */
public final class MenuEntry {
    public byte id;
    public int count;
    public MenuSub[] subs;
}
