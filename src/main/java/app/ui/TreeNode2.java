/*
 * Data holder for a parent Item, its child Items, a depth and int arrays.
 */
package app.ui;

public final class TreeNode2 {
    Item parent;
    short depth;
    Item[] children;
    int count;
    int[] offsets;
    int[] childIds;
}
