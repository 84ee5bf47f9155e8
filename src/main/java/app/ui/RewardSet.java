package app.ui;

/**
 * Reward items, each with the score it requires at the same index.
 */
public final class RewardSet {
    public Item[] items;
    public int[] requirements;
}
