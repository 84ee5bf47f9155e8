/*
 * Data holder grouping a node count, flag byte and TreeNode2 array.
 */
package app.ui;

public final class NodeTree {
    int nodeCount;
    byte flags;
    TreeNode2[] nodes;
}
