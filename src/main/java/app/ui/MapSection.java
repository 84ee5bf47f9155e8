/*
 * Parses map section messages in four layouts into its own fields and, in two of them, into shared
 * game state. readSection and readBasic read a list of slot Items plus script entries for the
 * primary and secondary Items. readRecord and readCompact update Game.hero's row flags and skill
 * table by category and slot. readSection and readRecord also give the primary Item's new script
 * parser to Game.screen.activeItem when one is set. The methods return nothing; each reads from
 * offset to the end of its layout.
 */
package app.ui;

public final class MapSection {

    Item secondary;
    Item[] entries;
    Item primary;
    String text;
    int size;

    /**
     * Every readRecord call sets this to true, and readCompact sets it from its first byte;
     * readCompact reads hasData only while this is false.
     */
    boolean loaded;
    byte code;
    byte tag;
    byte mode;
    byte subCode;
    boolean hasData;

    /**
     * Parse this object from byte array.
     * Protocol 1991 carries three header bytes; the others carry a secondary item instead.
     */
    public final void readSection(short protocolId, byte[] data, int offset) {
        int pos = offset;
        // Protocol 1991 starts with tag, code and subCode in that order, unlike readBasic's code,
        // tag, mode.
        if (protocolId == 1991) {
            this.tag = data[pos++];
            this.code = data[pos++];
            this.subCode = data[pos++];
        }
        this.mode = data[pos++];
        this.size = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        int slotCount = data[pos++] & 0xFF;
        // With zero slots, entries is not reallocated and keeps any array from an earlier parse.
        if (slotCount > 0) {
            this.entries = new Item[slotCount];
        }
        for (int idx = 0; idx < slotCount; idx++) {
            this.entries[idx] = new Item();
            // Each slot entry is typeId(4), name(len8), level(1) and flags(2): 8 bytes plus the
            // name.
            this.entries[idx].typeId = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            int nameLen = data[pos++] & 0xFF;
            this.entries[idx].name = ByteUtil.decodeUtf8(data, pos, nameLen);
            pos += nameLen;
            this.entries[idx].level = (byte) (data[pos++] & 0xFF);
            this.entries[idx].flags = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
        }
        int ffCount = data[pos++] & 0xFF;
        if (ffCount > 0) {
            this.primary = new Item();
            this.primary.setEffect = new ScriptParser();
            // readEntries takes the entry count and returns the bytes it used, which puts the next
            // read after the scripts.
            pos += this.primary.setEffect.readEntries(ffCount, data, pos);
            // The active screen item then shares this same parser object, so later changes to it
            // show in both.
            if (Game.screen.activeItem != null) {
                Game.screen.activeItem.setEffect = this.primary.setEffect;
            }
        }
        // Other protocols append a named secondary Item with quality and flags, which replaces any
        // earlier one.
        if (protocolId != 1991) {
            // Read next item (other than 1991)
            int nf2Len = data[pos++] & 0xFF;
            this.secondary = new Item();
            this.secondary.name = ByteUtil.decodeUtf8(data, pos, nf2Len);
            pos += nf2Len;
            this.secondary.quality = data[pos++];
            this.secondary.flags = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
        }
        // Optional script entries for the secondary item
        int nf4Len = data[pos++] & 0xFF;
        if (nf4Len > 0) {
            // For 1991 no secondary was built above, so one is created on demand; for other
            // protocols the item just read receives the scripts.
            if (this.secondary == null) {
                this.secondary = new Item();
            }
            this.secondary.setEffect = new ScriptParser();
            this.secondary.setEffect.readEntries(nf4Len, data, pos);
        }
    }

    /**
     * Parse the basic structure: header bytes, slots, text and two optional script blocks.
     */
    public final void readBasic(byte[] data, int offset) {
        int pos = offset;
        // Here the header order is code, tag, mode, then the size.
        this.code = data[pos++];
        this.tag = data[pos++];
        this.mode = data[pos++];
        this.size = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        int slotCount = data[pos++] & 0xFF;
        if (slotCount > 0) {
            this.entries = new Item[slotCount];
        }
        for (int idx = 0; idx < slotCount; idx++) {
            this.entries[idx] = new Item();
            this.entries[idx].typeId = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            int nameLen = data[pos++] & 0xFF;
            this.entries[idx].name = ByteUtil.decodeUtf8(data, pos, nameLen);
            pos += nameLen;
            this.entries[idx].level = (byte) (data[pos++] & 0xFF);
            this.entries[idx].flags = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
        }
        // A free text string follows the slots, with a one-byte length.
        int nfLen = data[pos++] & 0xFF;
        this.text = ByteUtil.decodeUtf8(data, pos, nfLen);
        pos += nfLen;

        // Optional script entries for the primary item
        int hasColor1 = data[pos++] & 0xFF;
        if (hasColor1 > 0) {
            this.primary = new Item();
            this.primary.setEffect = new ScriptParser();
            int bytesRead = this.primary.setEffect.readEntries(hasColor1, data, pos);
            pos += bytesRead;
        }

        // Optional script entries for the secondary item
        int hasColor2 = data[pos++] & 0xFF;
        if (hasColor2 > 0) {
            // Unlike readSection, a nonzero count always replaces secondary with a new Item.
            this.secondary = new Item();
            this.secondary.setEffect = new ScriptParser();
            this.secondary.setEffect.readEntries(hasColor2, data, pos);
        }
    }

    /**
     * Parse from protocol 1993/1997/2001.
     */
    public final void readRecord(short protocolId, byte[] data, int offset) {
        int pos = offset;
        // Every record marks the section loaded, whatever its protocol or category.
        this.loaded = true;
        int cat = data[pos++] & 0xFF;
        // The category byte indexes Game.hero.rowFlags, and the flag byte after it is always
        // consumed. Category 255, when it is out of range, stores that byte as artifactVersion;
        // other out-of-range categories drop it.
        if (cat >= Game.hero.rowFlags.length) {
            if (cat == 255) {
                // Category 255 stores its value in the reserved slot
                Game.hero.artifactVersion = data[pos++];
            } else {
                pos++;
            }
        } else {
            Game.hero.rowFlags[cat] = data[pos++];
        }
        int slot = data[pos++] & 0xFF;
        boolean isActive = data[pos++] != 0;
        // Only protocol 1993 carries the code, sub-code and tag bytes
        if (protocolId == 1993) {
            this.code = data[pos++];
            this.subCode = data[pos++];
            this.tag = data[pos++];
        }
        // Three targets are tried in turn: an existing skillTable entry, an existing extraSlots
        // entry for category 255, or neither, in which case the bytes are only skipped.
        if (cat < Game.hero.skillTable.length && slot < Game.hero.skillTable[cat].length && Game.hero.skillTable[cat][slot] != null) {
            // Only the skill table path records the active flag, as tradable; extra slots ignore
            // it.
            Game.hero.skillTable[cat][slot].tradable = isActive;
            if (protocolId == 1993) {
                // For 1993 the header bytes were read above, so nothing more is consumed here.
                Game.hero.skillTable[cat][slot].soulForgeValue = this.code;
                Game.hero.skillTable[cat][slot].tag = this.tag;
                Game.hero.skillTable[cat][slot].subCode = this.subCode;
            } else if (protocolId == 1997) {
                pos += Game.hero.skillTable[cat][slot].readItem(data, pos, (byte)60, 0);
            } else if (protocolId == 2001) {
                int nLen = data[pos++] & 0xFF;
                Game.hero.skillTable[cat][slot].name = ByteUtil.decodeUtf8(data, pos, nLen);
                pos += nLen;
            }
        } else if (cat == 255 && slot < Game.hero.extraSlots.length && Game.hero.extraSlots[slot] != null) {
            // Void slot (cat 255); a missing one is skipped below like any other
            if (protocolId == 1993) {
                Game.hero.extraSlots[slot].soulForgeValue = this.code;
                Game.hero.extraSlots[slot].tag = this.tag;
                Game.hero.extraSlots[slot].subCode = this.subCode;
            } else if (protocolId == 1997) {
                pos += Game.hero.extraSlots[slot].readItem(data, pos, (byte)60, 0);
            } else if (protocolId == 2001) {
                int nLen = data[pos++] & 0xFF;
                Game.hero.extraSlots[slot].name = ByteUtil.decodeUtf8(data, pos, nLen);
                pos += nLen;
            }
        } else if (protocolId == 1997) {
            Item item = new Item();
            pos += item.readItem(data, pos, (byte)60, 0);
        } else if (protocolId == 2001) {
            int nLen = data[pos++] & 0xFF;
            pos += nLen;
        }
        // Trailing script entries
        int ncol = data[pos++] & 0xFF;
        if (ncol > 0) {
            this.primary = new Item();
            this.primary.setEffect = new ScriptParser();
            this.primary.setEffect.readEntries(ncol, data, pos);
            // As in readSection, the active screen item shares the new parser.
            if (Game.screen.activeItem != null) {
                Game.screen.activeItem.setEffect = this.primary.setEffect;
            }
        }
    }

    /**
     * Parse the compact format.
     */
    public final void readCompact(byte[] data, int offset) {
        int pos = offset;
        // Only a first byte of exactly 1 counts as loaded.
        this.loaded = data[pos++] == 1;
        int cat = data[pos++] & 0xFF;
        // The flag byte after the category is consumed even when the category has no row.
        if (cat < Game.hero.rowFlags.length) {
            Game.hero.rowFlags[cat] = data[pos++];
        } else {
            pos++;
        }
        int slot = data[pos++] & 0xFF;
        boolean isActive = data[pos++] != 0;
        // The active flag reaches only an existing skill table entry; for other categories nothing
        // else is touched.
        if (cat < Game.hero.skillTable.length && slot < Game.hero.skillTable[cat].length && Game.hero.skillTable[cat][slot] != null) {
            Game.hero.skillTable[cat][slot].tradable = isActive;
        }
        this.code = data[pos++];
        this.tag = data[pos++];
        int ncol = data[pos++] & 0xFF;
        if (ncol > 0) {
            this.primary = new Item();
            this.primary.setEffect = new ScriptParser();
            int len = this.primary.setEffect.readEntries(ncol, data, pos);
            pos += len;
        }
        int ngrp = data[pos++] & 0xFF;
        if (ngrp > 0) {
            this.secondary = new Item();
            this.secondary.setEffect = new ScriptParser();
            int len = this.secondary.setEffect.readEntries(ngrp, data, pos);
            pos += len;
        }
        // Read hasData flag if enough data remains
        if (!this.loaded && pos <= data.length - 1) {
            this.hasData = data[pos] == 1;
        }
    }

    public MapSection() {}

}
