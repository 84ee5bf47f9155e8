package app.ui;

/**
 * One task or challenge of the hero: id, name, progress toward target, times done and status.
 */
public final class TaskRecord {
    public int id;
    public String name;
    public int progress;
    public int target;
    public int count;
    public byte status;

    /**
     * Layout: id (4), name (1-byte length), progress (2), target (2), status (1). Returns the bytes read.
     */
    public final int read(byte[] data, int pos) {
        int p = pos;
        id = ByteUtil.readBigEndian(data, p, 4);
        p += 4;
        int l = data[p++] & 0xff;
        name = ByteUtil.decodeUtf8(data, p, l);
        p += l;
        progress = ByteUtil.readBigEndian(data, p, 2);
        target = ByteUtil.readBigEndian(data, p + 2, 2);
        status = data[p + 4];
        return p + 5 - pos;
    }
}
