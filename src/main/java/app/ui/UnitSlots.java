/*
 * Mirrors up to eight active slots that borrow stacks from the hero's skillTable, plus a list of
 * items, and keeps both in step with incoming byte messages. load parses a full snapshot, while
 * the read methods each apply one smaller change at a given offset. Putting a cell into a slot
 * marks that table cell pending, and releaseAll clears the mark and can hand the quantities back.
 * Each slot's cell is remembered through slotKeys, so the two arrays change together.
 */
package app.ui;

public final class UnitSlots {
    boolean enabled;
    byte kind;
    boolean visible;
    boolean looping;
    boolean fixed;
    boolean stacking;
    int duration;
    String label;
    int param;
    int offset;
    short[] slotKeys;
    byte[] slotStacks;
    Item[] items;
    Item[] activeSlots;
    final BattleHero hero;

    public UnitSlots(BattleHero h) {
        this.hero = h;
        this.slotKeys = new short[8];
        this.slotStacks = new byte[8];
        this.items = new Item[8];
        this.activeSlots = new Item[8];
    }

    public final void releaseAll(boolean releaseQuantity) {
        for(int i=0; i<8; i++) {
            if(this.activeSlots[i]!=null) {
                // slot key holds the table row above bit 10 and the column in the low 10 bits
                int r = this.slotKeys[i]>>10;
                int c = this.slotKeys[i]&1023;
                if(this.hero.skillTable[r][c]!=null) {
                    this.hero.skillTable[r][c].pending=false;
                    // Passing true drops the slot's count instead of returning it to the table
                    // cell.
                    if(this.activeSlots[i].stackCount>0&&!releaseQuantity) {
                        this.hero.skillTable[r][c].stackCount+=this.activeSlots[i].stackCount;
                    }
                }
                this.activeSlots[i]=null;
            }
        }
    }

    public final boolean load(byte[] buf, int addr) {
        // Layout: enabled byte, kind, flag bits, a 4-byte duration, a length-prefixed label, a
        // 4-byte param, a counted list of slot triples, a 4-byte offset and a counted list of
        // items. When the enabled byte is not 1, nothing else is read.
        int k = addr+1;
        this.enabled=buf[addr]==1;
        if(this.enabled) {
            int k2 = k+1;
            this.kind=buf[k];
            int k3 = k2+1;
            int flag = buf[k2];
            this.visible=(flag&1)!=0;
            this.looping=(flag&2)!=0;
            this.fixed=(flag&4)!=0;
            this.stacking=(flag&8)!=0;
            this.duration=ByteUtil.readBigEndian(buf, k3, 4);
            int k4 = k3+4;
            int k5 = k4+1;
            int len = buf[k4]&255;
            this.label=ByteUtil.decodeUtf8(buf, k5, len);
            int k6 = len+k5;
            this.param=ByteUtil.readBigEndian(buf, k6, 4);
            int k7 = k6+4;
            int pos = k7+1;
            int slotCount = buf[k7]&255;
            if(slotCount>0) {
                int n = 0;
                while(n<slotCount) {
                    int p1 = pos+1;
                    int slot = buf[pos];
                    int p2 = p1+1;
                    int r = buf[p1];
                    int c = buf[p2];
                    // Invalid triples are skipped but still consume their three bytes; unlike
                    // readSlot, load does not subtract from the cell's stack count.
                    if(this.isSlot(slot)&&this.isCell(r, c)) {
                        this.activeSlots[slot] = new Item(this.hero.skillTable[r][c]);
                        this.hero.skillTable[r][c].pending=true;
                        // For example, row 2 and column 5 give key 2053.
                        this.slotKeys[slot]=(short)((r<<10)|c);
                    }
                    n++;
                    pos = p2+1;
                }
            }
            this.offset=ByteUtil.readBigEndian(buf, pos, 4);
            int k8 = pos+4;
            int next = k8+1;
            int len2 = buf[k8]&255;
            // The item array is replaced only when the count is positive, so a zero count keeps
            // the previous items.
            if(len2>0) {
                this.items=new Item[len2];
                this.slotStacks = new byte[len2];
                for(int n=0; n<len2; n++) {
                    int p = next+1;
                    int item = buf[next];
                    Item entry = new Item();
                    // The value readItem returns is added to the position, so it serves as the
                    // item record's length.
                    next=entry.readItem(buf, p, (byte)6, 0)+p;
                    // Entries with an out-of-range index are still parsed, which keeps the
                    // position right, but are then discarded.
                    if(item>=0&&item<this.items.length) {
                        this.items[item]=entry;
                    }
                }
            }
        }
        return this.enabled;
    }

    public final void readFlags(byte[] msg, int k) {
        this.kind=msg[k];
        byte flag = msg[k + 1];
        this.visible = (flag&1)!=0;
        this.looping = (flag&2)!=0;
        this.fixed = (flag&4)!=0;
        this.stacking = (flag&8)!=0;
    }

    public final void readSlot(byte[] msg, int addr) {
        int k = addr+1;
        this.kind=msg[addr];
        int k2 = k+1;
        int slot = msg[k];
        int k3 = k2+1;
        int r = msg[k2];
        int k4 = k3+1;
        int c = msg[k3];
        short quantity = (short)ByteUtil.readBigEndian(msg, k4, 2);
        // Bounds are checked only after every field is read; an invalid slot or cell ignores the
        // whole message.
        if(!this.isSlot(slot)||!this.isCell(r, c)) {
            return;
        }
        if(this.activeSlots[slot]==null) {
            this.activeSlots[slot]=new Item(this.hero.skillTable[r][c]);
            this.activeSlots[slot].stackCount=quantity;
            this.hero.skillTable[r][c].pending=true;
            this.slotKeys[slot]=(short)((r<<10)|c);
            this.hero.skillTable[r][c].stackCount-=quantity;
        } else {
            // An occupied slot returns its old count minus the new one to the table: holding 5 and
            // receiving 3 adds 2 back.
            this.hero.skillTable[r][c].stackCount+=this.activeSlots[slot].stackCount-quantity;
        }
        // Zero empties the slot after the full old count has already gone back to the table.
        if(quantity==0) {
            this.activeSlots[slot]=null;
            this.slotKeys[slot]=0;
            this.hero.skillTable[r][c].pending=false;
            return;
        }
        this.activeSlots[slot].stackCount=quantity;
    }

    public final void readPending(byte[] buf, int addr) {
        int k = addr+1;
        this.kind=buf[addr];
        int index = buf[k];
        if(index<0||index>=this.items.length) {
            return;
        }
        this.items[index]=new Item();
        // Any previous item at that index is replaced, not merged.
        this.items[index].readItem(buf, k+1, (byte)6, 0);
    }

    private boolean isSlot(int slot) {
        return slot>=0&&slot<this.activeSlots.length;
    }

    private boolean isCell(int r, int c) {
        // Checking every level for null lets callers index skillTable[r][c] with no further
        // guards.
        return r>=0&&r<this.hero.skillTable.length&&this.hero.skillTable[r]!=null
                &&c>=0&&c<this.hero.skillTable[r].length&&this.hero.skillTable[r][c]!=null;
    }

    public final void readRange(byte[] buf, int addr) {
        int k = addr+1;
        this.kind=buf[addr];
        this.duration=ByteUtil.readBigEndian(buf, k, 4);
        this.offset=ByteUtil.readBigEndian(buf, k+4, 4);
    }

    public final void readUpdate(byte[] buf, int addr) {
        int k = addr+1;
        this.kind=buf[addr];
        int index = buf[k];
        short quantity = (short)ByteUtil.readBigEndian(buf, k+1, 2);
        if(index<0||index>=this.items.length) {
            return;
        }
        // Zero removes the item; a nonzero quantity only updates an existing entry and never
        // creates one.
        if(quantity==0) {
            this.items[index]=null;
        } else if(this.items[index]!=null) {
            this.items[index].stackCount=quantity;
        }
    }
}
