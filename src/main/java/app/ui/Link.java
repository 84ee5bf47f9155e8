package app.ui;

public final class Link {

    int value;
    byte flag;
    int height;

    /**
     * Read value(2), a length-prefixed name that is skipped, two skipped bytes and height(2).
     *
     * @return bytes consumed
     */
    public final int readPair(byte[] data, int offset) {
        int pos = offset;
        // Sign-extended through short, so 0xFFFF stores -1.
        short layerStr = (short) ByteUtil.readBigEndian(data, pos, 2);
        this.value = layerStr;
        pos += 2;
        // The name is skipped, not stored. With an empty name this consumes 7 bytes.
        int nLen = data[pos++] & 0xFF;
        pos += nLen;
        pos += 2;
        this.height = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        return pos - offset;
    }

    public Link() {}

}
