package app.ui;

/**
 * One row of a goods list: id, name and price.
 */
public final class GoodsEntry {
    public short id;
    public String name;
    public int price;
}
