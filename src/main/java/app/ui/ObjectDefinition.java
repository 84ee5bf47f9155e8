/*
 * Decodes an object definition record, filling the inherited Item fields and then this object's
 * own stats.
 */
package app.ui;

public final class ObjectDefinition extends Item {
    int objectId;
    
    int shadow;
    int value;
    int weight;
    int maxCount;
    byte kind;
    byte flag;

    /**
     * Fixed parts take 33 bytes plus the name, so a 5-byte name returns 38. The stream order
     * differs from the field order: kind, shadow, weight, maxCount, value, then flag.
     */
    public final int readFrom(byte[] data, int p) {
        int start = p;
        objectId = ByteUtil.readBigEndian(data, p, 4); p += 4;
        typeId = ByteUtil.readBigEndian(data, p, 4); p += 4;
        int nameLen = data[p++] & 0xFF;
        name = ByteUtil.decodeUtf8(data, p, nameLen); p += nameLen;
        extraId = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
        quality = data[p++];
        seriesIndex = data[p++];
        flags = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
        kind = data[p++];
        shadow = ByteUtil.readBigEndian(data, p, 4); p += 4;
        weight = ByteUtil.readBigEndian(data, p, 4); p += 4;
        maxCount = ByteUtil.readBigEndian(data, p, 4); p += 4;
        value = ByteUtil.readBigEndian(data, p, 4); p += 4;
        flag = data[p++];
        return p - start;
    }
}
