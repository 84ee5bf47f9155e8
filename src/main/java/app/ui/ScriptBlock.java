/*
 * Decodes and orders typed records tied to an actor. readRecords parses an id, a source id, a
 * label and a counted record list, keeping each record's raw bytes, type byte and type-dependent
 * parameter slice, then calls sortRecords. sortRecords reorders the leading type-1 records and
 * exposes the first one's kind and byte 4 as sortKey and subKey, which otherwise stay -1 and 10.
 */
package app.ui;

public final class ScriptBlock {
    public short baseY;
    public byte sortKey;
    public byte subKey;
    public int count;
    public int id;
    public int sourceId;
    public short baseX;
    public String label;
    public String tagName;
    public byte[][] data;
    public byte[] types;
    public byte[][] sortData;

    /**
     * A null actor leaves the identity fields at zero or null.
     */
    ScriptBlock(Actor actor) {
        this.sortKey = -1;
        this.subKey = 10;
        if (actor != null) {
            this.id = actor.entityId;
            this.tagName = actor.name;
            this.baseX = actor.posX;
            this.baseY = actor.posY;
        }
    }

    /**
     * Returns bytes consumed from offset so the caller can step to the next block.
     */
    public final int readRecords(byte[] data, int offset) {
        int pos = offset;

        this.id = ByteUtil.readBigEndian(data, pos, 4);
        this.sourceId = ByteUtil.readBigEndian(data, pos + 4, 4);
        int len = data[pos += 8] & 0xFF;

        this.label = ByteUtil.decodeUtf8(data, pos+1, len);
        pos += len + 1;

        // Count is a signed byte; arrays are allocated only when it is positive.
        if ((this.count = data[pos++]) > 0) {
            this.data = new byte[this.count][];
            this.types = new byte[this.count];
            this.sortData = new byte[this.count][];
        }
        if (this.count == 0) {
            this.sortKey = -1;
            this.data = null;
            this.types = null;
            this.sortData = null;
        }
        this.sortKey = -1;
        this.subKey = 10;
        for (int i = 0; i < this.count; i++) {
            int size;
            // Each record is a length byte and raw bytes, a type byte, then parameters sized by
            // type.
            this.data[i] = new byte[size = data[pos++] & 0xFF];
            System.arraycopy(data, pos, this.data[i], 0, size);
            pos += size;
            this.types[i] = data[pos++];
            int start = pos;
            // Types not listed consume no parameter bytes and leave sortData null.
            switch (this.types[i]) {
                case 1: {
                    // Type 1 keeps 5 bytes, or 15 when kind is 2 and mode is 3; such a record
                    // becomes kind 6 when byte 6 is not below byte 5, and its copy records 6.
                    byte kind = data[start + 2];
                    byte mode = data[start + 4];
                    size = 5;
                    if (kind == 2) {
                        if (mode == 3) {
                            byte low = data[start + 5];
                            byte high = data[start + 6];
                            if (high >= low) {
                                kind = 6;
                            }
                            size = 15;
                        } else if (mode == 3) {
                            size = 13;
                        }
                    }
                    this.sortData[i] = new byte[size];
                    System.arraycopy(data, start, this.sortData[i], 0, this.sortData[i].length);
                    pos = start + this.sortData[i].length;
                    if (kind != 6) break;
                    this.sortData[i][2] = 6;
                    break;
                }
                case 2: 
                case 3: 
                case 9: 
                case 10: 
                case 12: 
                case 13: 
                case 14: 
                case 15: 
                case 21: 
                case 32: 
                case 38: {
                    this.sortData[i] = new byte[2];
                    System.arraycopy(data, start, this.sortData[i], 0, 2);
                    pos = start + 2;
                    break;
                }
                case 37: {
                    ObjectList widgetList = new ObjectList();
                    // Objects follow a 2-byte prefix; the slice is kept only if one was read, but
                    // pos skips them either way.
                    int consumed = Game.readObjects(data, start + 2, widgetList, true, 0);
                    pos = start + 2 + consumed;
                    if (widgetList.size <= 0) break;
                    this.sortData[i] = new byte[pos - start];
                    System.arraycopy(data, start, this.sortData[i], 0, this.sortData[i].length);
                    break;
                }
                case 33: {
                    // When byte 2 is 1 a length-prefixed run and a 2-byte length of trailing bytes
                    // follow; run 4 and trailing 10 give a 20-byte slice.
                    pos = start + 3;
                    if (data[start + 2] == 1) {
                        int lengthPos = (data[pos] & 0xFF) + pos + 1;
                        pos = lengthPos + 2 + ByteUtil.readBigEndian(data, lengthPos, 2);
                    }
                    this.sortData[i] = new byte[pos - start];
                    System.arraycopy(data, start, this.sortData[i], 0, this.sortData[i].length);
                }
            }
        }
        this.sortRecords();
        return pos - offset;
    }

    /**
     * Exchange-sorts the first typeCount positions, swapping only type-1 pairs: kinds descend with
     * kind 6 last, equal kinds by byte 4 then the leading 2-byte value ascending. Kinds 2, 6, 5
     * end as 5, 2, 6.
     */
    public final void sortRecords() {
        int i;
        int typeCount = 0;
        for (i = 0; i < this.count; ++i) {
            if (this.types[i] != 1) continue;
            ++typeCount;
        }
        this.sortKey = -1;
        this.subKey = 10;
        for (i = 0; i < typeCount; ++i) {
            for (int j = i + 1; j < typeCount; ++j) {
                boolean swap = false;
                int type = this.types[i];
                if ((type == 1) & (this.types[j] == 1)) {
                    if (this.sortData[j][2] == this.sortData[i][2]) {
                        swap = this.sortData[j][4] < this.sortData[i][4];
                        if (!swap && this.sortData[j][4] == this.sortData[i][4] && ByteUtil.readBigEndian(this.sortData[j], 0, 2) < ByteUtil.readBigEndian(this.sortData[i], 0, 2)) {
                            swap = true;
                        }
                    } else if (this.sortData[j][2] > this.sortData[i][2]) {
                        swap = this.sortData[j][2] != 6;
                    } else if (this.sortData[j][2] < this.sortData[i][2] && this.sortData[i][2] == 6) {
                        swap = true;
                    }
                }
                if (!swap) continue;
                // Type, parameters and raw bytes move together so each record stays whole.
                byte tmpType = this.types[j];
                this.types[j] = this.types[i];
                this.types[i] = tmpType;
                byte[] tmpSort = this.sortData[j];
                this.sortData[j] = this.sortData[i];
                this.sortData[i] = tmpSort;
                byte[] tmpData = this.data[j];
                this.data[j] = this.data[i];
                this.data[i] = tmpData;
            }
        }
        if (typeCount > 0 && this.types[0] == 1) {
            this.sortKey = this.sortData[0][2];
            this.subKey = this.sortData[0][4];
        }
    }
}
