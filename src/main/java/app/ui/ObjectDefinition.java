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
     * Returns bytes consumed: 33 fixed bytes plus the name. The field order must match the data
     * exactly.
     */
    public final int readFrom(byte[] data, int p) {
        int start = p;
        objectId = GameUtils.readBigEndian(data, p, 4); p += 4;
        typeId = GameUtils.readBigEndian(data, p, 4); p += 4;
        int nameLen = data[p++] & 0xFF;
        itemName = GameUtils.decodeUtf8(data, p, nameLen); p += nameLen;
        setId = (short) GameUtils.readBigEndian(data, p, 2); p += 2;
        quality = data[p++];
        equipSlot = data[p++];
        flags = (short) GameUtils.readBigEndian(data, p, 2); p += 2;
        kind = data[p++];
        shadow = GameUtils.readBigEndian(data, p, 4); p += 4;
        weight = GameUtils.readBigEndian(data, p, 4); p += 4;
        maxCount = GameUtils.readBigEndian(data, p, 4); p += 4;
        value = GameUtils.readBigEndian(data, p, 4); p += 4;
        flag = data[p++];
        return p - start;
    }
}
