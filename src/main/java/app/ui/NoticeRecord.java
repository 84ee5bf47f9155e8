/*
 * Decodes a notice: a 4-byte id, then length-prefixed UTF-8 text, then an 8-byte millisecond
 * timestamp.
 */
package app.ui;

import java.util.Date;

public final class NoticeRecord {
    int id;
    String text;
    Date timestamp;

    /**
     * Returns bytes consumed, 13 plus the text length, which is at most 255.
     */
    final int readFrom(byte[] buf, int pos) {
        int start = pos;
        id = ByteUtil.readBigEndian(buf, pos, 4); pos += 4;
        int len = buf[pos++] & 0xFF;
        text = ByteUtil.decodeUtf8(buf, pos, len); pos += len;
        timestamp = new Date(ByteUtil.readLong(buf, pos, 8)); pos += 8;
        return pos - start;
    }
}
