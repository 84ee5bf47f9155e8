package app.ui;

/**
 * Plain holder. No code here checks that minLevel is at most maxLevel.
 */
public final class ConfigEntry {
    String title;
    String description;
    String comment;
    short minLevel;
    short maxLevel;
    int x;
    int rowCount;
    boolean members;
    short tier;
    short sortOrder;
}
