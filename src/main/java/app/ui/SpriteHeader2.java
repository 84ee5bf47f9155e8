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
     * Reads one header record starting at offset and returns the number of bytes consumed.
     */
    public final int readHeader(byte[] data, int offset)
    {
        int start = offset;
        int index = offset;
        this.length = GameUtils.readBigEndian(data, index, 2);
        index += 2;
        // The name length and the item and part counts are signed bytes. A count of zero or less
        // leaves the array null.
        int nameLength = data[index++];
        this.name = GameUtils.decodeUtf8(data, index, nameLength);
        index += nameLength;
        int tagLength = GameUtils.readBigEndian(data, index, 2);
        index += 2;
        this.tag = GameUtils.decodeUtf8(data, index, tagLength);
        index += tagLength;
        this.flags = data[index++];
        this.duration = GameUtils.readBigEndian(data, index, 2);
        index += 2;
        this.width = GameUtils.readBigEndian(data, index, 2);
        index += 2;
        this.level = data[index++];
        this.dataLength = GameUtils.readBigEndian(data, index, 4);
        index += 4;
        int itemCount = data[index++];
        if (itemCount > 0) {
            this.items = new Item[itemCount];
            // Items are stored from the last index down, while parts are stored in order.
            while (--itemCount >= 0) {
                this.items[itemCount] = new Item();
                this.items[itemCount].typeId = GameUtils.readBigEndian(data, index, 4);
                index += 4;
                int textLength = data[index++] & 255;
                this.items[itemCount].text = GameUtils.decodeUtf8(data, index, textLength);
                index += textLength;
                this.items[itemCount].flags = (short)GameUtils.readBigEndian(data, index, 2);
                index += 2;
                this.items[itemCount].extra = (short)GameUtils.readBigEndian(data, index, 2);
                index += 2;
            }
        }
        int partCount = data[index++];
        if (partCount > 0) {
            this.parts = new Item[partCount];
            int u = 0;
            while (u < partCount) {
                this.parts[u] = new Item();
                // readFields returns the bytes it consumed, which moves the index past each field.
                index += this.parts[u].readFields(data, index, (byte)4, 0);
                index += this.parts[u].readFields(data, index, (byte)2, 0);
                this.parts[u].value = GameUtils.readBigEndian(data, index, 4);
                index += 4;
                ++u;
            }
        }

        return index - start;
    }
}
