/*
 * Decodes one announcement record from a byte buffer into its fields through readFrom.
 */
package app.ui;

public final class Announcement {
    int id;
    short categoryId;
    String title;
    boolean pinned;
    long timeMs;
    String body;
    short[] tags;
    byte priority;

    /**
     * Layout: 4-byte id, 2-byte category, length-prefixed title, pinned byte (true only if exactly
     * 1), 4-byte seconds scaled to milliseconds, 2-byte-length body. Returns bytes consumed, 14
     * plus both text lengths.
     */
    public final int readFrom(byte[] buf, int pos) {
        int start = pos;
        id = ByteUtil.readBigEndian(buf, pos, 4); pos += 4;
        categoryId = (short) ByteUtil.readBigEndian(buf, pos, 2); pos += 2;
        int len = buf[pos++] & 0xFF;
        title = ByteUtil.decodeUtf8(buf, pos, len); pos += len;
        pinned = (buf[pos++] == 1);
        timeMs = ByteUtil.readBigEndian(buf, pos, 4) * 1000L; pos += 4;
        int bodyLen = ByteUtil.readBigEndian(buf, pos, 2); pos += 2;
        body = ByteUtil.decodeUtf8(buf, pos, bodyLen); pos += bodyLen;
        return pos - start;
    }
}
