/*
 * Parses a packed record from a byte array, starting at pos, into the fields. The bits of rc
 * choose which sections are read. It returns the number of bytes consumed so the caller can
 * advance past the record.
 */
package app.ui;

public final class SpriteHeader {
    String text;
    String title;
    String name;
    byte cropX;
    byte cropY;
    Item chunk;
    short width;
    short delay;
    int height;
    int extra;
    int flagsValue;
    int crc;
    int dataOffset;
    boolean loaded;
    byte mask;
    ObjectList lines;
    int lineCount;

    public final int readFrom(byte[] data, int pos, int rc) {

        int offset = pos;
        // A non-positive rc means a 4-byte crc comes first. A negative rc then takes its real
        // section bits from the next byte, so rc -1 consumes 5 bytes before any section, while rc
        // 0 reads only the crc.
        if (rc <= 0) {
            crc = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
        }

        if ((byte) rc < 0) {
            rc = data[offset++];
        }

        if ((rc & 1) != 0) {
            this.mask = data[offset++];
            // If bit 2 of the mask is clear, the chunk, height and flags values from an earlier
            // read are dropped.
            if ((this.mask & 2) == 0) {
                this.chunk = null;
                this.height = 0;
                this.flagsValue = 0;
            }
        }

        if ((rc & 2) != 0) {
            dataOffset = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
            // Name and title each have a one-byte length prefix (0 to 255 bytes), with the two
            // crop bytes between them.
            int strPos = offset + 1;
            final int nameLength = data[offset] & 255;
            name = ByteUtil.decodeUtf8(data, strPos, nameLength);
            int cursor = strPos + nameLength;
            cropX = data[cursor++];
            cropY = data[cursor++];
            offset = cursor + 1;
            int titleLength = data[cursor] & 255;
            title = ByteUtil.decodeUtf8(data, offset, titleLength);
            offset += titleLength;
            this.delay = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
        }

        if ((rc & 4) != 0) {
            this.chunk = null;
            this.height = 0;
            this.flagsValue = 0;
            width = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            int textLength = ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            text = ByteUtil.decodeUtf8(data, offset, textLength);
            offset += textLength;
            height = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
            // Each entry starts with a quantity byte, and zero means no item data follows. Only
            // the last nonzero entry remains in chunk.
            for (int entries = data[offset++] & 255; entries > 0; entries--) {
                int quantity = data[offset++] & 255;
                if (quantity != 0) {
                    this.chunk = new Item();
                    offset += this.chunk.readItem(data, offset, (byte) 4, 0);
                    this.chunk.stackCount = (short) quantity;
                }
            }

            flagsValue = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
            loaded = true;
            // The trailing 4-byte extra is read only if the array still holds those bytes.
            if (data.length >= offset + 4) {
                extra = ByteUtil.readBigEndian(data, offset, 4);
                offset += 4;
            }
        }

        return offset - pos;
    }
}
