/*
 * Keeps three entry lists, chosen by slot numbers 0, 1 and 2, and fills them from server data.
 * requestSlotData works out the page size and the first row, drops the target list and sends a
 * request, storing its sequence byte in the context. readSlot then parses a reply header and its
 * entries into the matching list, creating that list if needed. removeEntry and findEntryByKey
 * search the lists by object id.
 */
package app.ui;

// Holds the three entry lists of the quest panel and the request state of each
public final class QuestSlot {
    public QuestSlot(BattleHero context) {
        this.context = context;
        this.slotValues = new int[MAX_SLOTS];
        this.slotRates = new short[MAX_SLOTS];
        this.slotWeights = new short[] { 1, 1, 1 };
        this.slotLevels = new short[MAX_SLOTS];
        this.initialized = false;
    }

    // Finds the entry with the given id in the first list
    public final ObjectDefinition findEntryByKey(int key, int quality) {
        if (firstEntries != null) {
            // Searches from the last entry backwards, so the last match is returned; gives null
            // when the list is absent or has no match.
            for (int i = firstEntries.size - 1; i >= 0; --i) {
                ObjectDefinition entry = (ObjectDefinition) (firstEntries.items)[i];
                if (entry == null || entry.objectId != key) {
                    continue;
                }
                return entry;
            }
            return null;
        }
        return null;
    }

    public final void removeEntry(int key) {
        // The pending list is searched before the slot list, each from its end. Only the first
        // match is removed, and slot value 2 of the context's quest slot drops by one; with no
        // match nothing changes.
        ObjectList[] sources = { slotEntries, pendingEntries };
        boolean found = false;
        int sourceIdx = sources.length;
        int foundIdx = 0;
        while (--sourceIdx >= 0) {
            if (sources[sourceIdx] != null) {
                foundIdx = sources[sourceIdx].size;
                while (--foundIdx >= 0) {
                    ObjectDefinition entry = (ObjectDefinition) (sources[sourceIdx].items)[foundIdx];
                    if (entry == null || entry.objectId != key) {
                        continue;
                    }
                    found = true;
                    break;
                }
            }
            if (found) {
                sources[sourceIdx].removeAt(foundIdx);
                context.questSlot.slotValues[2]--;
                return;
            }
        }
    }

    public final void readEntries(byte[] data, int off) {
        // Replaces the pending list: a count byte, then that many entries, each reporting how many
        // bytes it used.
        pendingEntries = new ObjectList();
        int pos = off + 1;
        int count = data[off] & 0xFF;
        for (int j = 0; j < count; ++j) {
            ObjectDefinition entry = new ObjectDefinition();
            pos += entry.readFrom(data, pos);
            pendingEntries.add(entry);
        }
    }

    public final void readSlot(byte[] data, int pos, int slot) {
        int i, v1, size;
        boolean reload;

        if (initialized && slot == 0) {
            slotRates[slot] = 0;
            firstEntries = null;
        }

        questKey = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        size = data[pos++] & 0xFF;
        slotName = ByteUtil.decodeUtf8(data, pos, size);
        pos += size;
        flagD = data[pos++];
        flagB = data[pos++];
        flagF = data[pos++];
        flagA = data[pos++];
        flagE = data[pos++];
        // flagE also serves as the length of slotInfo; when it is 0, the previous slotInfo stays.
        if (flagE != 0) {
            slotInfo = new byte[flagE & 0xFF];
            for (i = 0; i < (flagE & 0xFF); ++i) {
                slotInfo[i] = data[pos++];
            }
        }

        slotValues[slot] = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        v1 = (short) ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        // A rate below the stored one means the entries are inserted instead of appended
        reload = v1 >= slotRates[slot];
        flagC = data[pos++];

        entryCount = data[pos++] & 0xFF;
        ObjectList targetList;
        // Slots 0 and 1 have their own lists, and any other slot number uses the pending list;
        // each list is created when first needed.
        if (slot == 0) {
            if (firstEntries == null) {
                firstEntries = new ObjectList();
            }
            targetList = firstEntries;
        } else if (slot == 1) {
            if (slotEntries == null) {
                slotEntries = new ObjectList();
            }
            targetList = slotEntries;
        } else {
            if (pendingEntries == null) {
                pendingEntries = new ObjectList();
            }
            targetList = pendingEntries;
        }
        if (reload && targetList.size > entryCount) {
            targetList.removeRange(0, entryCount);
        }
        // On reload the list is emptied and the new entries are appended in order.
        if (reload) {
            targetList.clear();
        }
        if (entryCount > 0) {
            for (i = 0; i < entryCount; i++) {
                ObjectDefinition entry = new ObjectDefinition();
                pos += entry.readFrom(data, pos);
                if (reload) {
                    targetList.add(entry);
                } else {
                    // Otherwise entry i is placed at index i, so the new entries stand in order
                    // ahead of the old ones; e.g. [X, Y] plus A, B gives [A, B, X, Y].
                    targetList.insert(entry, i);
                }
            }
        }
    }

    // Sends a request for a page of entries of the given list
    public final void requestSlotData(int kind, int arg1) {
        int rowHeight = Game.listIcons.frames[0].getHeight() + 2;
        int cellSize = Game.lineHeight > rowHeight ? Game.lineHeight : rowHeight;

        // The height left after margins, a header sprite and four text lines is divided by the row
        // size; e.g. screenHeight 320, header sprite 20, lineHeight 16 and icons 16 give
        // (320-60-22-64)/18 = 9 rows.
        context.context.rowsPerPage = (byte) (
                (Game.screenHeight - 60 - (Game.uiSprites.frames[143].getHeight() + 2) - Game.lineHeight * 4) / cellSize);
        context.context.pageIndex = (byte) (context.context.listIndex / context.context.rowsPerPage);

        if (kind == 0) {
            byte[] previousList;
            // A stored search request is reused and overwritten in place, keeping its other bytes;
            // byte 2 carries the page's first row, cut to a byte.
            if (context.context.lastSearchRequest == null) {
                previousList = new byte[4];
            } else {
                previousList = context.context.lastSearchRequest;
            }
            ByteUtil.writeBigEndian(arg1, 2, previousList, 0);
            previousList[2] = (byte) (context.context.pageIndex * context.context.rowsPerPage);

            context.questSlot.firstEntries = null;
            byte[] packet = Game.net.buildPacket(context.context.auctioneerId, context.entityId,
                    previousList, 1661);
            // The sequence byte at packet[5] is stored in requestSeqs under this list's number.
            Game.net.send(1661, packet[5], packet, 30000);
            context.requestSeqs[0] = packet[5];
            context.context.auctionListLoaded = false;
        }

        // Lists 1 and 2 share a 10-byte request that differs only in the flag at byte 9 or byte 8;
        // any other kind only updates the page fields.
        if (kind == 1 || kind == 2) {
            byte[] request = new byte[10];
            ByteUtil.writeBigEndian(arg1, 2, request, 0);
            request[2] = (byte) (context.context.pageIndex * context.context.rowsPerPage);
            request[3] = 1;
            if (kind == 1) {
                request[9] = 1;
                context.questSlot.slotEntries = null;
            } else if (kind == 2) {
                request[8] = 1;
                context.questSlot.pendingEntries = null;
            }
            byte[] packet = Game.net.buildPacket(context.context.auctioneerId, context.entityId,
                    request, 1661);
            Game.net.send(1661, packet[5], packet, 30000);
            context.requestSeqs[kind] = packet[5];
            context.context.auctionListLoaded = false;
        }
    }

    int questKey;
    boolean initialized;
    int entryCount;
    String slotName;
    byte flagA;
    byte flagB;
    byte flagC;
    byte flagD;
    byte flagE;
    byte flagF;
    byte[] slotInfo;
    /**
     * One value per slot, set by readSlot; removeEntry lowers entry 2.
     */
    int[] slotValues;
    /**
     * Compared with each incoming rate in readSlot to choose between reload and insert.
     */
    short[] slotRates;
    short[] slotWeights;
    short[] slotLevels;
    ObjectList slotEntries;
    ObjectList firstEntries;
    ObjectList pendingEntries;

    private static final int MAX_SLOTS = 3;
    final BattleHero context;
}
