/*
 * Plain data holder with no methods; package code sets and reads its fields directly.
 */
package app.ui;

public final class ConfigEntry {
    String title;
    String description;
    String comment;
    int minLevel;
    short maxLevel;
    int x;
    int rowCount;
    boolean members;
    short tier;
    short sortOrder;
    int id;
    String name;
    short minLevel2;
    short lastActive;
}
