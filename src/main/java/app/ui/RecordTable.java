package app.ui;

/**
 * Record table read from a byte buffer.
 *
 * <p>Layout (packed):</p>
 * <pre>
 *   u32 width
 *   u8  type
 *   u8  count                  ; number of records
 *   repeat count times {
 *     u32 width
 *     u32 kind
 *     u32 capacity
 *     u32 dropMode
 *     u32 flags
 *     u32 height
 *     u8  nameLen
 *     u8  name[nameLen]
 *   }
 * </pre>
 */
public final class RecordTable {

    public static byte MODE_DIRECT = 0;
    public static byte MODE_SINGLE = 1;
    public static byte MODE_MULTI = 2;

    short width;
    byte type;
    BlockHeader[] records;
    int count;

    /** Parses the record table starting at {@code data[pos]} and returns the number of bytes read. */
    public final int parse(byte[] data, int pos) {
        // Each record takes 25 bytes plus its name, and the header takes 6. Example: two records
        // with names of 3 and 0 bytes return 6 + 28 + 25 = 59. width, kind, dropMode and flags
        // keep only the low bits of their read values. A count of 0 leaves records as it was.
        int cursor = pos;
        width = (short) ByteUtil.readBigEndian(data, cursor, 4); cursor += 4;
        type = data[cursor++];
        count = data[cursor++] & 0xFF;
        if (count > 0) {
            records = new BlockHeader[count];
            for (int i = 0; i < count; i++) {
                records[i] = new BlockHeader();
                BlockHeader rec = records[i];
                rec.width = ByteUtil.readBigEndian(data, cursor, 4);     cursor += 4;
                rec.kind  = (byte) ByteUtil.readBigEndian(data, cursor, 4); cursor += 4;
                rec.size = ByteUtil.readBigEndian(data, cursor, 4);  cursor += 4;
                rec.depth = (byte) ByteUtil.readBigEndian(data, cursor, 4); cursor += 4;
                rec.flags = (byte) ByteUtil.readBigEndian(data, cursor, 4);    cursor += 4;
                rec.height = ByteUtil.readBigEndian(data, cursor, 4);    cursor += 4;
                int nameLen = data[cursor++] & 0xFF;
                // An empty name leaves text unset.
                if (nameLen > 0) {
                    rec.tag = ByteUtil.decodeUtf8(data, cursor, nameLen);
                }
                cursor += nameLen;
            }
        }
        return cursor - pos;
    }

    int lastIndex = -1;
}
