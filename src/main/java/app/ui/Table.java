/*
 * Bare holder for a count, an int index array and an Item array.
 */
package app.ui;

public final class Table {

    int count;
    int[] indices;
    Item[] entries;

    public Table() {}

}
