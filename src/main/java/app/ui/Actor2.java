/*
 * Holds an actor's extra state, parsed from byte messages and updated by attribute ID. readCore
 * reads a fixed header and, if bytes remain, hands off to readExtra for an optional Item.
 * readEffects and readItems fill the slot and Skill arrays from their own messages. Each reader
 * returns the number of bytes it consumed, so a caller can step through a larger buffer.
 * setAttribute sends IDs to base stats, the nine extras, named fields or the parent class, and
 * keeps percent in step with current and maxValue.
 */
package app.ui;

import app.ui3.Painter;

public final class Actor2 extends Actor {
    public static TreeNode shared;

    // Color names for the 5 color indices
    public static final String[] colorNames = {"白", "绿", "紫", "金", "红"};

    public static int limit = 198;

    // Value fields
    public int level2;
    public long timer;
    public long secondaryValue;
    public long tertiaryValue;
    public int bonus;
    public int speed;

    // Flags
    public boolean enabled;
    public boolean flagged;

    // Info arrays
    public Skill[] items;
    /**
     * Written by setAttribute IDs 32 to 40 at index attrId - 32, and allocated once in the
     * constructor.
     */
    public int[] extras;            // 9 extra values

    // Nested objects
    Item effect;
    public ObjectList widgets;

    // Byte, short and int fields
    byte tag;
    public byte extraA;
    public byte extraB;
    public byte colorIndex;
    public short index;
    public int current;
    public int maxValue;
    public int percent;

    // Byte mode
    public byte mode;
    public int count;

    // Slots filled by readEffects
    Item[] slots;

    /**
     * Passes the name with zero and one defaults to Actor, runs initArrays, then allocates the
     * extras array that setAttribute writes.
     */
    Actor2(String name, int objectId) {
        super(name, 0, (short)0, (short)0, (byte)0, (byte)0, (byte)1, (byte)1);
        initArrays();
        extras = new int[9];
    }

    // Read common header fields: entityId(4), nameLen(1), name, formIndex(1),
    // index(2), extraA(1), extraB(1), mode(1), count(4), then the remaining data
    // Returns consumed bytes relative to startPos
    public final int readCore(byte[] data, int pos) {
        int startPos = pos;
        this.entityId = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        // The name length is one unsigned byte, so names run up to 255 bytes; the mask stops
        // lengths above 127 from going negative.
        int nameLen = data[pos++] & 0xFF;
        this.name = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;
        this.formIndex = data[pos++];
        this.index = (short) ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        this.extraA = data[pos++];
        this.extraB = data[pos++];
        this.mode = data[pos++];
        this.count = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        if (this.count != 0) {
            this.setKeyPressed(this.count);
        }
        // The extra block is optional: when the header ends exactly at the buffer end, effect is
        // left untouched; otherwise readExtra consumes at least its flag byte.
        if (pos < data.length) {
            int len = readExtra(data, pos);
            pos += len;
        }
        // Example: a 3-byte name gives 4+1+3+1+2+1+1+1+4 = 18 header bytes, or 19 if a zero extra
        // flag follows.
        return pos - startPos;
    }

    /**
     * Scans items from the last index down and returns the first Skill whose ownerId equals key,
     * so among duplicates the highest index wins; returns null when items is null or nothing
     * matches.
     */
    public final Skill trimPath(int key) {
        Skill result = null;
        if (items != null) {
            for (int i = items.length - 1; i >= 0; i--) {
                Skill item = items[i];
                if (item != null && key == item.ownerId) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    // Set attribute value by ID, optionally adding to current value
    @Override
    public final void setAttribute(int attrId, long value, boolean add) {
        // With add set, the stored value is fetched and summed first, so every branch below,
        // including the call to the parent, gets the total.
        if (add) {
            value += getAttribute(attrId);
        }
        if (attrId <= 8) {
            baseStats[attrId] = (int) value;
        }
        if (attrId >= 32 && attrId <= 40) {
            extras[attrId - 32] = (int) value;
        }
        // IDs 0..8 and 32..40 match no case, so the array writes above are their only effect; IDs
        // such as 9 or 20 change nothing. IDs above 40 go to the parent with add false because the
        // sum is already applied, except 95, which has its own case.
        switch (attrId) {
            default:
                if (attrId > 40) {
                    super.setAttribute(attrId, value, false);
                    return;
                }
                break;
            case 10: attackPower = (int) value; break;
            case 11: defensePower = (int) value; break;
            case 12:
            case 13:
            case 14:
            case 15: elemStats[attrId - 12] = (int) value; break;
            case 16: soulValue = (int) value; break;
            case 17: bloodValue = (int) value; break;
            case 18: mindValue = (int) value; break;
            case 19: teamId = (short) value; break;
            case 21:
                current = (int) value;
                percent = 0;
                // percent is current as a truncated whole percent of maxValue: current 50 and
                // maxValue 200 give 25; a zero maxValue gives 0.
                if (maxValue != 0) percent = (current * 100) / maxValue;
                // Any nonzero current shows at least 1 percent: current 3 of maxValue 1000
                // truncates to 0 and is raised to 1.
                if (percent == 0 && current != 0) percent = 1;
                break;
            case 22:
                maxValue = (int) value;
                percent = 0;
                if (maxValue != 0) percent = (current * 100) / maxValue;
                if (percent == 0 && current != 0) percent = 1;
                break;
            case 23: attackType = (byte) value; break;
            case 24: secondaryValue = value; break;
            case 25: tertiaryValue = value; break;
            case 26: colorIndex = (byte) value; break;
            case 27: speed = (int) value; break;
            case 28: bonus = (int) value; break;
            case 29: enabled = value != 0; break; // ridden: 1763 and 1777 read it
            case 30: timer = value; break;
            case 31: level2 = (int) value; break;
            case 95: defenseBurst = (int) value; break;
        }
    }

    // Read extra item flag(1) + optional Item, return consumed bytes relative to startPos
    public final int readExtra(byte[] data, int pos) {
        int startPos = pos;
        // A zero flag clears effect and uses only that byte; otherwise typeId(4), name(len8),
        // quality(1) and flags(2) follow, 9 bytes in all plus the name.
        boolean hasExtra = data[pos++] != 0;
        if (hasExtra) {
            effect = new Item();
            effect.typeId = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            int nameLen = data[pos++] & 0xFF;
            effect.name = ByteUtil.decodeUtf8(data, pos, nameLen);
            pos += nameLen;
            effect.quality = data[pos++];
            effect.flags = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
        } else {
            effect = null;
        }
        return pos - startPos;
    }

    // Read effect array: tag(1), slotCount(1), entryCount(1), then (slotNum(1), Item)*
    // Returns consumed bytes relative to startPos
    public final int readEffects(byte[] data, int pos) {
        int startPos = pos;
        tag = data[pos++];
        int slotCount = data[pos++] & 0xFF;
        // Each call allocates a fresh slots array sized by slotCount, which drops the earlier
        // slots.
        this.slots = new Item[slotCount];
        for (int cnt = data[pos++] & 0xFF; cnt > 0; cnt--) {
            int rawIdx = data[pos++] & 0xFF;
            int idx = rawIdx;
            // Slot numbers past the end are clamped to the last slot, so slotCount 4 with slot
            // number 9 writes slot 3; with slotCount 0 the clamp gives -1.
            if (idx >= this.slots.length) idx = this.slots.length - 1;
            Item target;
            // A negative index occurs only when slotCount is 0; the entry is then read into a
            // throwaway Item with the raw slot number, so its bytes are still consumed.
            if (idx < 0) {
                target = new Item();
                idx = rawIdx;
            } else {
                if (this.slots[idx] == null) this.slots[idx] = new Item();
                target = this.slots[idx];
            }
            int len = target.readItem(data, pos, (byte)4, (byte)idx);
            pos += len;
        }
        return pos - startPos;
    }

    // Draw the name at (x, y) on painter in its color, return Game.fontHeight
    public final int drawTo(Painter painter, int x, int y, int width, int palMode) {
        int oldColor = painter.getColor();
        int color = ByteUtil.getColor(colorIndex);
        // ByteUtil.frameCounter is passed in and replaced by the call's return value, which
        // carries that shared counter from one draw to the next.
        ByteUtil.frameCounter = ByteUtil.drawTextWithEllipsis(painter, this.name, x, y, ByteUtil.frameCounter, palMode, true, width, color, (byte)0, 0);
        painter.setColor(oldColor);
        return Game.fontHeight;
    }

    // Read Skill array
    // Format: count(1), then (index(1), present(1), ownerId(4) + Skill if present)*
    // Returns consumed bytes relative to startPos
    public final int readItems(byte[] data, int pos) {
        int startPos = pos;
        int listCount = data[pos++] & 0xFF;
        // A zero count reads only that byte and leaves items as it was; a nonzero count replaces
        // the array.
        if (listCount > 0) {
            items = new Skill[listCount];
            for (; listCount > 0; listCount--) {
                int idx = data[pos++] & 0xFF;
                // An absent entry is just its index and flag, 2 bytes; a present one adds
                // ownerId(4) plus whatever readFromBytes consumes.
                boolean isEmpty = data[pos++] == 0;
                if (!isEmpty) {
                    Skill skill = new Skill();
                    skill.ownerId = ByteUtil.readBigEndian(data, pos, 4);
                    pos += 4;
                    int len = skill.readFromBytes(data, pos, (byte)3);
                    pos += len;
                    // A Skill whose index is past the array is still parsed, so the stream stays
                    // aligned, but it is dropped; indices that no entry names stay null.
                    if (idx < items.length) items[idx] = skill;
                }
            }
        }
        return pos - startPos;
    }
}
