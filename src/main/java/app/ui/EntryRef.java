package app.ui;

/**
 * One buff entry of an actor, filled by Actor.readPathItem: id, icon slot, owner, row flag and the
 * effect links it holds.
 */
public final class EntryRef {
    public int id;
    public short slot;
    public byte owner;
    public boolean flag;
    public short[] links;
}
