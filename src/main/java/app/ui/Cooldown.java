package app.ui;

/**
 * A cooldown shared by the skills that name its id.
 */
public final class Cooldown {
    public int id;
    public int duration;

    /**
     * Layout: 2-byte id, 4-byte duration. Returns the bytes consumed.
     */
    public final int read(byte[] data, int pos) {
        id = ByteUtil.readBigEndian(data, pos, 2);
        duration = ByteUtil.readBigEndian(data, pos + 2, 4);
        return 6;
    }
}
