package app.ui;

/**
 * One entry of a Game.nodes group (packet 1973); the rewards are present from stage 1 on.
 */
public final class NodeEntry {
    public byte group;
    public String name;
    public int id;
    public byte icon;
    public boolean locked;
    public byte stage;
    public int reward1;
    public int reward2;
    public int reward3;
    public byte rewardType;
    public byte rewardCount;
}
