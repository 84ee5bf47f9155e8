/*
 * Decodes a binary record from byte arrays into scalar fields and three groups of parallel lists
 * (items, levels, links), then lets callers look up, patch and remove entries. readHeader reads a
 * fixed header and, unless its link byte is set, goes on with readBody under flag 0x200. readBody
 * reads optional sections in a fixed bit order and returns the bytes consumed. Lists in a group
 * are kept index-aligned: indexOf finds an id in one group, unlink removes that index from every
 * list of the group, and readLinks rewrites link data in place.
 */
package app.ui;

public final class ItemRecord2 {
    byte type;
    int size;
    boolean hasLinks;
    int weight;
    long timestamp;
    long stamp;
    String detail;
    String title;
    byte typeCode;
    int code;
    String key;
    int id;
    byte rank;
    int level;
    int extraCount;

    String subtitle;
    String tag;
    // 从1开始
    public static final String[] names = {"暂无", "帮众", "掌令使", "护法", "长老", "副帮主", "帮主"};
    short[] minLevels;
    short[] maxLevels;
    ObjectList ids;
    ObjectList itemNames;
    ObjectList itemData;
    ObjectList itemTexts;
    ObjectList itemShort;
    ObjectList itemLong;
    ObjectList levelKeys;
    public static final String[] levelNames = {"等级", "游戏币", "工资", "帮贡", "战争积分", "帮会总积分"};
    ObjectList levelLabels;
    ObjectList levelData;
    long stats[];
    long value;
    ObjectList linkIds;
    ObjectList linkNames;
    ObjectList linkData;
    boolean flagged;
    int points;

    /**
     * Both arrays get names.length - 1 = 6 slots, so only member types 1 to 6 in the 0x80 section
     * are stored.
     */
    public ItemRecord2() {
        minLevels = new short[names.length - 1]; // 帮会成员类型最小等级
        maxLevels = new short[names.length - 1]; // 帮会成员类型最大等级
    }

    /**
     * Searches backwards, so with duplicate ids the last index wins; returns -1 for an unknown
     * listType, a group never read (null list), or no match. Entries must be Integer, as readBody
     * adds them.
     */
    final int indexOf(int entryId, byte listType) {
        ObjectList list;
        if (listType == 1)
            list = this.ids;
        else if (listType == 2)
            list = this.levelKeys;
        else if (listType == 3)
            list = this.linkIds;
        else
            list = null;
        if (list != null) {
            int i = list.size - 1;
            while (i >= 0) {
                if (((Integer) list.items[i]).intValue() == entryId)
                    return i;
                i--;
            }
        }
        return -1;
    }

    /**
     * Layout: type (1 byte), size (2), link byte (1); when that byte is zero, one skipped byte,
     * weight (2), two 8-byte longs, then a body read with flag 0x200 (512), i.e. the link section
     * with 11-byte data. Returns 4 when the link byte is set, otherwise 23 plus the body length.
     */
    public final int readHeader(byte[] data, int offset) {
        int pos = offset;
        this.type = data[pos++];
        this.size = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        this.hasLinks = (data[(pos++)] != 0);
        if (!this.hasLinks) {
            // one byte is skipped here
            pos++;
            this.weight = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            this.timestamp = ByteUtil.readLong(data, pos, 8);
            pos += 8;
            this.stamp = ByteUtil.readLong(data, pos, 8);
            pos += 8;
            pos += readBody(data, pos, 512);
        }
        return pos - offset;
    }

    /**
     * Sections are read in bit order 0x1, 0x2, 0x4, 0x8, 0x10, 0x20/0x1000, 0x40, 0x80,
     * 0x100/0x200, 0x400, 0x800, so flags must match what the data holds or every later offset
     * shifts.
     */
    public final int readBody(byte[] data, int offset, int flags) {
        int i = offset;
        int j;
        if ((flags & 0x1) != 0) {
            this.id = ByteUtil.readBigEndian(data, i, 4);
            i += 4;
            j = data[i] & 0xFF;
            // Strings here carry a one-byte length prefix, so at most 255 bytes; sections 0x8 and
            // 0x10 use a two-byte prefix instead.
            this.title = ByteUtil.decodeUtf8(data, i + 1, j);
            i += 1 + j;
            this.type = data[(i++)];
            this.rank = data[(i++)];
            this.level = ByteUtil.readBigEndian(data, i, 2);
            i += 2;
            this.size = ByteUtil.readBigEndian(data, i, 2);
            i += 2;
        }
        if ((flags & 0x2) != 0) {
            this.typeCode = data[(i++)];
            j = data[i] & 0xFF;
            this.detail = ByteUtil.decodeUtf8(data, i + 1, j);
            i += 1 + j;
        }
        if ((flags & 0x4) != 0) {
            this.code = ByteUtil.readBigEndian(data, i, 4);
            i += 4;
            j = data[i] & 0xFF;
            this.key = ByteUtil.decodeUtf8(data, i + 1, j);
            i += 1 + j;
        }
        if ((flags & 0x8) != 0) {
            j = ByteUtil.readBigEndian(data, i, 2);
            i += 2;
            this.subtitle = ByteUtil.decodeUtf8(data, i, j);
            i += j;
        }
        if ((flags & 0x10) != 0) {
            j = ByteUtil.readBigEndian(data, i, 2);
            i += 2;
            this.tag = ByteUtil.decodeUtf8(data, i, j);
            i += j;
        }
        // Either bit replaces the item lists; each entry is a 4-byte id, name, 4 raw bytes, text
        // and 2 raw bytes, plus 8 raw bytes only with 0x1000. The count is one unsigned byte, up
        // to 255. With only 0x20, itemLong keeps its old contents, which is why unlink checks its
        // size.
        if (((flags & 0x20) != 0) || ((flags & 0x1000) != 0)) {
            this.ids = new ObjectList();
            this.itemNames = new ObjectList();
            this.itemData = new ObjectList();
            this.itemTexts = new ObjectList();
            this.itemShort = new ObjectList();
            if ((flags & 0x1000) != 0)
                this.itemLong = new ObjectList();
            int k = data[i] & 0xFF;
            i++;
            while (k > 0) {
                int m = ByteUtil.readBigEndian(data, i, 4);
                i += 4;
                this.ids.add(new Integer(m));
                int n = data[i] & 0xFF;
                String name = ByteUtil.decodeUtf8(data, i + 1, n);
                i += 1 + n;
                this.itemNames.add(name);
                byte[] fourBytes = new byte[4];
                System.arraycopy(data, i, fourBytes, 0, 4);
                i += 4;
                this.itemData.add(fourBytes);
                n = data[i] & 0xFF;
                String text = ByteUtil.decodeUtf8(data, i + 1, n);
                i += 1 + n;
                this.itemTexts.add(text);
                byte[] twoBytes = new byte[2];
                System.arraycopy(data, i, twoBytes, 0, 2);
                i += 2;
                this.itemShort.add(twoBytes);
                if ((flags & 0x1000) != 0) {
                    byte[] eightBytes = new byte[8];
                    System.arraycopy(data, i, eightBytes, 0, 8);
                    i += 8;
                    this.itemLong.add(eightBytes);
                }
                k--;
            }
        }
        if ((flags & 0x40) != 0) {
            this.levelKeys = new ObjectList();
            this.levelLabels = new ObjectList();
            this.levelData = new ObjectList();
            int k = data[i] & 0xFF;
            // The two raw bytes are copied without advancing i in the body; the loop's i += 2
            // steps past them, so each entry is 4 + 1 + name length + 2 bytes.
            for (i++; k > 0; i += 2) {
                int m = ByteUtil.readBigEndian(data, i, 4);
                i += 4;
                this.levelKeys.add(new Integer(m));
                int n = data[i] & 0xFF;
                String name = ByteUtil.decodeUtf8(data, i + 1, n);
                i += 1 + n;
                this.levelLabels.add(name);
                byte[] raw = new byte[2];
                System.arraycopy(data, i, raw, 0, 2);
                this.levelData.add(raw);
                k--;
            }
        }
        if ((flags & 0x80) != 0) {
            int k = data[i] & 0xFF;
            // Each entry is 5 bytes: type, min (2), max (2); max is read without advancing and the
            // loop's i += 2 covers it. The type byte is signed, so values above 127 and anything
            // outside 1..6 are consumed but not stored.
            for (i++; k > 0; i += 2) {
                int m = data[(i++)];
                short minLevel = (short) ByteUtil.readBigEndian(data, i, 2);
                i += 2;
                short maxLevel = (short) ByteUtil.readBigEndian(data, i, 2);
                if ((m >= 1) && (m <= this.minLevels.length) && (m <= this.maxLevels.length)) {
                    this.minLevels[(m - 1)] = minLevel;
                    this.maxLevels[(m - 1)] = maxLevel;
                }
                k--;
            }
        }
        if (((flags & 0x100) != 0) || ((flags & 0x200) != 0)) {
            this.linkIds = new ObjectList();
            this.linkNames = new ObjectList();
            this.linkData = new ObjectList();
            int k = data[i] & 0xFF;
            i++;
            while (k > 0) {
                int m = ByteUtil.readBigEndian(data, i, 4);
                i += 4;
                this.linkIds.add(new Integer(m));
                int n = data[i] & 0xFF;
                String name = ByteUtil.decodeUtf8(data, i + 1, n);
                i += 1 + n;
                this.linkNames.add(name);
                // Link data is 7 bytes, or 11 when 0x200 is set; 0x200 wins when both bits are
                // present.
                int i1 = 7;
                if ((flags & 0x200) != 0)
                    i1 = 11;
                byte[] raw = new byte[i1];
                System.arraycopy(data, i, raw, 0, i1);
                this.linkData.add(raw);
                i += i1;
                k--;
            }
        }
        // Overwrites any stamp from the header, then fills a fresh five-long stats array: 48 bytes
        // in all.
        if ((flags & 0x400) != 0) {
            this.stats = new long[5];
            this.stamp = ByteUtil.readLong(data, i, 8);
            i += 8;
            for (int k = 0; k < this.stats.length; k++) {
                this.stats[k] = ByteUtil.readLong(data, i, 8);
                i += 8;
            }
        }
        if ((flags & 0x800) != 0) {
            this.value = ByteUtil.readLong(data, i, 8);
            i += 8;
        }
        return i - offset;
    }

    /**
     * Drops the list and stats references but keeps the scalars and the minLevels/maxLevels
     * arrays; indexOf returns -1 for every group until readBody rebuilds them.
     */
    final void clearRefs() {
        if (this.ids != null)
            this.ids = null;
        if (this.itemNames != null)
            this.itemNames = null;
        if (this.itemData != null)
            this.itemData = null;
        if (this.itemTexts != null)
            this.itemTexts = null;
        if (this.itemShort != null)
            this.itemShort = null;
        if (this.itemLong != null)
            this.itemLong = null;
        if (this.levelKeys != null)
            this.levelKeys = null;
        if (this.levelLabels != null)
            this.levelLabels = null;
        if (this.levelData != null)
            this.levelData = null;
        if (this.stats != null)
            this.stats = null;
        if (this.linkIds != null)
            this.linkIds = null;
        if (this.linkNames != null)
            this.linkNames = null;
        if (this.linkData != null)
            this.linkData = null;
    }

    /**
     * With 0x1: 8 skipped bytes, then stamp. With 0x2: a count byte, then 12-byte entries (id, 4
     * skipped bytes, value); the value goes as 4 bytes at offset 3 of the matching linkData array,
     * which fits both 7- and 11-byte arrays. Ids not in the link list are consumed and ignored.
     */
    public final int readLinks(byte[] data, int offset, int flags) {
        int i = offset;
        if ((flags & 0x1) != 0) {
            // eight bytes are skipped before the stamp
            i += 8;
            this.stamp = ByteUtil.readLong(data, i, 8);
            i += 8;
        }
        if ((flags & 0x2) != 0) {
            int j = data[i] & 0xFF;
            i++;
            while (j > 0) {
                int k = ByteUtil.readBigEndian(data, i, 4);
                i += 4;
                // four bytes are skipped between id and value
                i += 4;
                int m = ByteUtil.readBigEndian(data, i, 4);
                i += 4;
                int n = indexOf(k, (byte) 3);
                if (n != -1)
                    ByteUtil.writeBigEndian(m, 4, (byte[]) this.linkData.items[n], 3);
                j--;
            }
        }
        return i - offset;
    }

    /**
     * Removes the same index from every list of the chosen group so they stay aligned; an unknown
     * id or listType changes nothing.
     */
    final void unlink(int entryId, byte listType) {
        int i = indexOf(entryId, listType);
        if (i != -1) {
            if (listType == 1) {
                this.ids.removeAt(i);
                this.itemNames.removeAt(i);
                this.itemData.removeAt(i);
                this.itemTexts.removeAt(i);
                this.itemShort.removeAt(i);
                if (this.itemLong != null && i < this.itemLong.size)
                    this.itemLong.removeAt(i);
                // Removing an item entry also lowers level by one.
                this.level -= 1;
            } else if (listType == 2) {
                this.levelKeys.removeAt(i);
                this.levelLabels.removeAt(i);
                this.levelData.removeAt(i);
            } else if (listType == 3) {
                this.linkIds.removeAt(i);
                this.linkNames.removeAt(i);
                this.linkData.removeAt(i);
            }
        }
    }

}
