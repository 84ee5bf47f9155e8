/*
 * Parses a sprite header from a byte array into name, tag, scalar fields and two optional lists,
 * returning bytes consumed so the caller can step past it.
 */
package app.ui;

public final class SpriteHeader2 {
    public int dataLength;
    public byte flags;
    public int duration;
    public byte level;
    public int length;
    public String name;
    public Item[] items;
    public Item[] parts;
    public String tag;
    public int width;
    /**
     * Layout: 2-byte length, name with signed 1-byte length, tag with 2-byte length, flags, 2-byte
     * duration and width, level, 4-byte data length, then items and parts.
     */
    public final int readHeader(byte[] data, int offset)
    {
        int start = offset;
        int index = offset;
        this.length = ByteUtil.readBigEndian(data, index, 2);
        index += 2;
        int nameLength = data[index++];
        this.name = ByteUtil.decodeUtf8(data, index, nameLength);
        index += nameLength;
        int tagLength = ByteUtil.readBigEndian(data, index, 2);
        index += 2;
        this.tag = ByteUtil.decodeUtf8(data, index, tagLength);
        index += tagLength;
        this.flags = data[index++];
        this.duration = ByteUtil.readBigEndian(data, index, 2);
        index += 2;
        this.width = ByteUtil.readBigEndian(data, index, 2);
        index += 2;
        this.level = data[index++];
        this.dataLength = ByteUtil.readBigEndian(data, index, 4);
        index += 4;
        // Items fill from the last slot down: 4-byte type id, name with unsigned length, 2-byte
        // flags and extra id. A count of zero or less leaves items as before.
        int itemCount = data[index++];
        if (itemCount > 0) {
            this.items = new Item[itemCount];
            while (--itemCount >= 0) {
                this.items[itemCount] = new Item();
                this.items[itemCount].typeId = ByteUtil.readBigEndian(data, index, 4);
                index += 4;
                int textLength = data[index++] & 255;
                this.items[itemCount].name = ByteUtil.decodeUtf8(data, index, textLength);
                index += textLength;
                this.items[itemCount].flags = (short)ByteUtil.readBigEndian(data, index, 2);
                index += 2;
                this.items[itemCount].extraId = (short)ByteUtil.readBigEndian(data, index, 2);
                index += 2;
            }
        }
        // Each part reads two sub-blocks through readItem with codes 4 and 2, then a 4-byte
        // alternate value.
        int partCount = data[index++];
        if (partCount > 0) {
            this.parts = new Item[partCount];
            int u = 0;
            while (u < partCount) {
                this.parts[u] = new Item();
                index += this.parts[u].readItem(data, index, (byte)4, 0);
                index += this.parts[u].readItem(data, index, (byte)2, 0);
                this.parts[u].altValue = ByteUtil.readBigEndian(data, index, 4);
                index += 4;
                ++u;
            }
        }

        return index - start;
    }
}
