/*
 * Decodes a record header whose trailing size fields exist only in format 3.
 */
package app.ui;

public final class RecordHeader {
    int id;
    byte format;
    String label;
    byte tier;
    byte slot;
    byte kind2;
    boolean enabled;
    int width;
    int height;

    /**
     * The format byte is read only while format is still 0, so later calls on the same object
     * expect none. An empty label keeps the previous one. Format 3 with a 4-byte label consumes 22
     * bytes.
     */
    public final int readFrom(byte[] buf, int pos) {
        int start = pos;
        if (this.format == 0) { this.format = buf[pos++]; }
        this.id = ByteUtil.readBigEndian(buf, pos, 4); pos += 4;
        int len = buf[pos++] & 0xFF;
        if (len > 0) { this.label = ByteUtil.decodeUtf8(buf, pos, len); }
        pos += len;
        this.tier = buf[pos++];
        this.slot = buf[pos++];
        this.kind2 = buf[pos++];
        this.enabled = buf[pos++] == 1;
        if (this.format == 3) {
            this.width = ByteUtil.readBigEndian(buf, pos, 4); pos += 4;
            this.height = ByteUtil.readBigEndian(buf, pos, 4); pos += 4;
        }
        return pos - start;
    }

    public final void clear() { this.label = null; }
}
