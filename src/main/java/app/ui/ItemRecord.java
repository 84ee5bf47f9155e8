/*
 * Plain settings holder for one item; new records start with both level bounds at -1, unlocked,
 * enabled, and a default color.
 */
package app.ui;

public final class ItemRecord {
    short minLevel;
    short maxLevel;
    boolean locked;
    boolean enabled;
    int color;
    int iconId;
    int category;
    String description;
    String[] options;
    Object extra;
    int sortOrder;
    int cost;


    public ItemRecord() {
        this.minLevel = -1;
        this.maxLevel = -1;
        this.locked = false;
        this.enabled = true;
        this.color = 16773793;
    }
}
