/*
 * Parses descriptor records in two layouts. Each method fills fields from a byte array and returns
 * how many bytes it consumed. readFull reads the long layout with index, kind, flag, size, code
 * and an optional payload; readShort reads a short one that starts with code and ends with a
 * title.
 */
package app.ui;

public class Descriptor {

    int index;
    String caption;
    String description;
    String title;
    byte kind;
    byte flag;
    int size;
    int code;
    byte[] payload;

    /**
     * Read index(2), caption(len8), description(len16), kind(1), flag(1), size(4),
     * code(2), two skipped bytes, payload(len16)
     *
     * @return bytes consumed
     */
    public final int readFull(byte[] data, int off) {
        int pos = off;
        this.index = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        int nameLen = data[pos++] & 0xFF;
        this.caption = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;
        // The description length takes two bytes, unlike the one-byte caption length.
        int textLen5 = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        this.description = ByteUtil.decodeUtf8(data, pos, textLen5);
        pos += textLen5;
        this.kind = data[pos++];
        this.flag = data[pos++];
        this.size = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        this.code = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        // Skip two bytes
        pos += 2;
        int textLen = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        // A zero payload length copies nothing and leaves payload as it was, which is null on a
        // new instance.
        if (textLen > 0) {
            this.payload = new byte[textLen];
            System.arraycopy(data, pos, this.payload, 0, textLen);
            pos += textLen;
        }
        // Example: a 3-byte caption, a 10-byte description and no payload consume
        // 2+1+3+2+10+1+1+4+2+2+2 = 30 bytes.
        return pos - off;
    }

    /**
     * Read code(2), caption(len8), description(len16), title(len8)
     *
     * @return bytes consumed
     */
    public final int readShort(byte[] data, int off) {
        int pos = off;
        this.code = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        int nameLen = data[pos++] & 0xFF;
        this.caption = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;
        int textLen4 = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        this.description = ByteUtil.decodeUtf8(data, pos, textLen4);
        pos += textLen4;
        // The title length is a single unsigned byte, so titles are capped at 255 bytes.
        int textLen2 = data[pos++] & 0xFF;
        this.title = ByteUtil.decodeUtf8(data, pos, textLen2);
        pos += textLen2;
        return pos - off;
    }

    public Descriptor() {}

}
