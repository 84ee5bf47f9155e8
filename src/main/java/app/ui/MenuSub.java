package app.ui;

/**
 * One recipe of a craft menu: the product, its cost and materials, the count owned of each
 * material and the count a craft saved.
 */
public final class MenuSub {
    public short id;
    public int cost;
    public Item product;
    public Item[] materials;
    public int[] owned;
    public int[] saved;
}
