package app.ui;

/**
 * A group of reward items, unlocked at a level.
 */
public final class ItemGroup {
    public int level;
    public Item[] items;
}
