/*
 * Keeps the world's actors and animation overlays in one array of packed sort keys, arranged as
 * free item keys, a horizontal band around the view, and a visible range sorted by y for
 * back-to-front drawing. repartition regroups the keys around a view rectangle. advanceAll steps a
 * four-phase counter: each call updates the visible range plus one quarter of the other live
 * slots, rewriting keys from new positions and marking dead entries free. updateVisibleSet then
 * does that phase's share of distance bucketing and target selection. The draw methods and lookups
 * such as pickAt, findById and findClosestTarget read the same ranges, so they see the order left
 * by the last repartition. addItem and addOverlay take handles from the free item keys below the
 * live slots and the free overlay keys above them.
 */
package app.ui;

import app.ui3.Painter;

public final class SpriteManager {

    /**
     * Entity id of the best target from selectNearest's last scan, or -1 when that scan found
     * none; unchanged while the hero's speedFactor is not positive.
     */
    public int lastHitId;

    /**
     * Actors indexed by the 10-bit handle in item slots; a null entry leaves its slot for
     * advanceAll to mark free.
     */
    private Actor[] items = new Actor[250];
    /**
     * Overlays indexed by the handle in slots that carry bit 0x400; the constructor places handles
     * 0-59 in slots 250-309.
     */
    private AnimPlayer[] overlays = new AnimPlayer[60];
    // Slot layout: bits 0-9 item/overlay index, bit 10 overlay flag, bits 11-22 y + 256, bits 23-31 x >> 5
    private int[] slots = new int[310];
    /**
     * One key per live slot, built in phase 0 of updateVisibleSet: Chebyshev distance shifted left
     * 11, with 15 units added for NPCs, or'ed with the handle. 0xFFF800|handle marks an actor that
     * is not refreshing and 0xFFFFFF marks an overlay, so both sort after every distance below
     * 4095.
     */
    private int[] sortKeys;
    /**
     * Low 28 bits of the time given to setTime, passed to every update and draw call.
     */
    private int timeLow;
    /**
     * View origin and size from setView, used as draw offsets and by isInView.
     */
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;
    /**
     * Slots 0..freeTop hold free item keys (0x80000000|handle); -1 means the pool is empty and
     * addItem must evict.
     */
    private int freeTop = 249;
    /**
     * First free overlay slot: slots endIndex..309 hold keys 0x7FFFFC00|handle, so endIndex equals
     * slots.length when no overlay handle is free.
     */
    private int endIndex = 250;
    /**
     * Inclusive bounds of the visible range, sorted ascending by key, so it runs top to bottom on
     * screen; the constructor starts it empty (250 to 249).
     */
    private int activeStart;
    private int activeEnd;
    /**
     * Inclusive bounds of the band of slots whose x cell lies between repartition's startCell and
     * endCell; slots before frontStart lie left of it, slots after backEnd lie right of it.
     */
    private int frontStart;
    private int backEnd;
    /**
     * Selects which quarter of the non-visible slots advanceAll updates, cycling 0-3;
     * updateVisibleSet branches on the same value.
     */
    private byte phase;
    /**
     * After phase 0, the inclusive last index in sortKeys of keys within clipLimit, or -1 if none;
     * phases 1 and 2 stop there.
     */
    private int sortedCount = 0;
    /**
     * Inclusive last index of the keys within midLimit, sorted nearest first in phase 1 and walked
     * in phase 3.
     */
    private int drawEnd = 0;
    /**
     * Next visible slot for drawNext; setView rewinds it to activeStart.
     */
    private int drawCursor;
    /**
     * Distance thresholds for updateVisibleSet, compared after the NPC offset of 15; which part
     * each later partition splits depends on how farLimit, clipLimit and nearLimit compare.
     * nearLimit + 30 is also addItem's eviction distance.
     */
    public static int nearLimit = 215;

    /**
     * NPCs keyed closer than this which hold stateMask 0x4 lose 0x1 and gain 0x2.
     */
    public static int farLimit = 115;

    /**
     * Actors keyed beyond this lose stateMask 0x1.
     */
    public static int clipLimit = 200;

    /**
     * Keys closer than this are sorted nearest first in phase 1; its parity also changes
     * scoreTarget's penalty for faction 3 NPCs.
     */
    public static int midLimit = 160;

    /**
     * drawAll brings one more held-back actor forward only while fewer than this many actors with
     * stateMask 0x1 were drawn.
     */
    public static int maxFront = 100;

    /**
     * Item keys are negative and overlay keys sit near the int maximum, so both stay below or
     * above any live key; this is what lets repartition sweep freed entries back into their pools.
     * Every range starts empty.
     */
    public SpriteManager(int p_HandleRev, int p_HandleMain) {
        int i;
        for (i = 60 - 1; i >= 0; --i) {
            this.slots[(250 + i)] = (0x7FFFFC00 | i);
        }
        for (i = 309 - 60; i >= 0; --i) {
            this.slots[i] = (-2147483648 | i);
        }
        this.activeStart = (this.freeTop + 1);
        this.activeEnd = (this.endIndex - 1);
        this.frontStart = this.activeStart;
        this.backEnd = this.activeEnd;
        this.phase = 0;
    }

    /**
     * Chebyshev distance; e.g. dx -3 and dy 7 give 7.
     */
    static int maxAbs(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        return dx <= dy ? dy : dx;
    }

    /**
     * Lower is better and 65535 means rejected: actors not refreshing, moved, without flags 0x8 or
     * scripted are rejected, as are NPCs with stateMask 0x2, the hero, and any actor whose
     * distance reaches limit. Weighting adds penalties after the limit test, so a score can exceed
     * limit: e.g. raw distance 50 for a visible non-NPC outside the target list becomes 90, or 190
     * if hero.calcSpeed returns false for that position.
     */
    private static int scoreTarget(Actor p_HandleID, int limit, int originX, int originY, boolean weighted) {
        int dist = 65535;
        if ((!p_HandleID.needsRefresh) || (p_HandleID.moved) || ((p_HandleID.flags & 0x8) == 0)
                || (p_HandleID.isScripted)) {
            dist = 65535;
        } else if ((p_HandleID.isNpc) && ((p_HandleID.stateMask & 0x2) != 0)) {
            dist = 65535;
        } else if (p_HandleID.entityId == Game.hero.entityId) {
            dist = 65535;
        } else {
            dist = ByteUtil.distance(p_HandleID.posX - originX, p_HandleID.posY - originY);
            if (dist >= limit) {
                dist = 65535;
            } else if (weighted) {
                if (p_HandleID.inTargetList()) {
                    dist += 10;
                } else if (p_HandleID.isNpc) {
                    // Faction 3 NPCs get the small penalty only while midLimit is even.
                    if ((p_HandleID.faction == 3) && ((SpriteManager.midLimit & 0x1) == 0)) {
                        dist += 10;
                    } else {
                        dist += 60;
                    }
                } else if (p_HandleID.isHidden) {
                    dist += 20;
                } else {
                    dist += 40;
                }
                if (!Game.hero.calcSpeed(p_HandleID.posX, p_HandleID.posY,
                        (Game.hero.direction >> 3) & 0xFF)) {
                    dist += 100;
                }
            }
        }
        return dist;
    }

    /**
     * One Hoare-style pass around a pivot value rather than an element: afterwards entries before
     * the returned index are no greater than the pivot, entries from it on are no smaller, and
     * equal entries may land on either side. The upward scan stops only at a value not below the
     * pivot or at the array end, not at the range end, so callers rely on the entries past the
     * range.
     */
    private static int partitionByKey(int[] p_Value, int p_RevIndex, int p_ValueIndex, int p_KeyMask) {
        int index = p_RevIndex;
        int len = p_Value.length;
        while (index <= p_ValueIndex) {
            for (; (len > index && p_Value[index] < p_KeyMask); ++index)
                ;
            for (; (p_ValueIndex >= 0 && p_Value[p_ValueIndex] > p_KeyMask); --p_ValueIndex)
                ;
            if (index <= p_ValueIndex) {
                int tmp = p_Value[index];
                p_Value[index] = p_Value[p_ValueIndex];
                p_Value[p_ValueIndex] = tmp;
                ++index;
                --p_ValueIndex;
            }
        }
        return index;
    }

    /**
     * Scans from the middle of the visible range toward its start, then from just past the middle
     * to its end, skipping actors with stateMask 0x2. Each better score becomes the limit, so ties
     * go to the actor scanned first. Scoring is always weighted.
     */
    private void selectNearest(int limit, int originX, int originY, boolean weighted) {
        int current = limit;
        if (Game.hero.speedFactor > 0) {
            int mid = this.activeEnd + this.activeStart >> 1;
            int bestId = -1;
            for (int i = mid; i >= this.activeStart; --i) {
                if ((this.slots[i] & 0x400) == 0) {
                    int index = this.slots[i] & 0x3FF;
                    Actor item = this.items[index];
                    if ((item != null) && ((item.stateMask & 0x2) == 0)) {
                        int score = scoreTarget(item, current, originX, originY, true);
                        if (score < current) {
                            current = score;
                            bestId = item.entityId;
                        }
                    }
                }
            }
            for (int i = mid + 1; i <= this.activeEnd; ++i) {
                if ((this.slots[i] & 0x400) == 0) {
                    int index = this.slots[i] & 0x3FF;
                    Actor item = this.items[index];
                    if ((item != null) && ((item.stateMask & 0x2) == 0)) {
                        int score = scoreTarget(item, current, originX, originY, true);
                        if (score < current) {
                            current = score;
                            bestId = item.entityId;
                        }
                    }
                }
            }
            this.lastHitId = bestId;
        }
    }

    /**
     * Recursive Hoare quicksort of the inclusive range around the middle element's value,
     * ascending in signed order; for visible slots, whose x bits repartition has made equal, this
     * orders by y + 256 and then by handle.
     */
    private void quickSort(int[] p_Index, int p_RevIndex, int p_ValueIndex) {
        int i = p_RevIndex;
        int j = p_ValueIndex;

        int p = p_Index[p_RevIndex + p_ValueIndex >> 1];
        int topIndex = p_Index.length;

        while (i <= j) {
            for (; (topIndex > i && p_Index[i] < p); ++i)
                ;
            for (; (j >= 0 && p_Index[j] > p); --j)
                ;
            if (i <= j) {
                int temp = p_Index[i];
                p_Index[i] = p_Index[j];
                p_Index[j] = temp;
                ++i;
                --j;
            }
        }
        if (p_RevIndex < j) {
            quickSort(p_Index, p_RevIndex, j);
        }
        if (i < p_ValueIndex) {
            quickSort(p_Index, i, p_ValueIndex);
        }
    }

    /**
     * Clears the actor's effect sets with argument 3 and drops it from its handle, except for the
     * hero; the caller must mark the slot key.
     */
    private void removeItem(int p_HandleRev) {
        if ((this.items[p_HandleRev] != null)
                && (this.items[p_HandleRev].entityId != Game.hero.entityId)) {
            this.items[p_HandleRev].clearEffectSets((byte) 3);
            this.items[p_HandleRev] = null;
        }
    }

    /**
     * Returns the id of the lowest-scoring actor in the visible range whose id is not in the
     * optional exclusion list, or -1. Each better score becomes the limit for the rest, so ties
     * keep the earlier slot.
     */
    public final int findClosestTarget(int[] p_IndexIndex, int limit, int originX, int originY, boolean weighted) {
        int current = limit;
        int bestId = -1;
        for (int i = this.activeStart; i <= this.activeEnd; ++i) {
            if ((this.slots[i] & 0x400) == 0) {
                int index = this.slots[i] & 0x3FF;
                Actor item = this.items[index];
                if (item != null) {
                    boolean isException = false;
                    if (p_IndexIndex != null) {
                        int j = p_IndexIndex.length;
                        while (--j >= 0) {
                            if (item.entityId == p_IndexIndex[j]) {
                                isException = true;
                            }
                        }
                    }
                    if (!isException) {
                        int score = scoreTarget(item, current, originX, originY, weighted);
                        if (score < current) {
                            current = score;
                            bestId = item.entityId;
                        }
                    }
                }
            }
        }
        return bestId;
    }

    /**
     * Phases 0 to 3 pick the slots left of the band, in the band above the view, right of the
     * band, and in the band below the view. The second pass runs the same body over the visible
     * range with pass 0. `end` is the cursor and `start` the inclusive upper bound.
     */
    public final void advanceAll() {
        this.phase = ((byte) (this.phase + 1));
        this.phase = ((byte) (this.phase & 0x3));

        int start;
        int end;
        if (this.phase == 0) {
            end = this.freeTop + 1;
            start = this.frontStart - 1;
        } else if (this.phase == 1) {
            end = this.frontStart;
            start = this.activeStart - 1;
        } else if (this.phase == 2) {
            end = this.backEnd + 1;
            start = this.endIndex - 1;
        } else {
            end = this.activeEnd + 1;
            start = this.backEnd;
        }
        long frameTime = Game.gameTime;
        for (int pass = 1; pass >= 0; --pass) {
            for (; end <= start; ++end) {
                int index = this.slots[end] & 0x3FF;
                if ((this.slots[end] & 0x400) == 0) {
                    if (this.items[index] != null) {
                        // Actors no longer refreshing may be removed: invisible ones while
                        // Game.sortEnabled, and, in the visible pass only, nameless ones with
                        // negative mode that have not moved, which also post event 1639 with their
                        // id. Their slot becomes a free item key, and the next repartition moves
                        // it into the pool.
                        if (!this.items[index].needsRefresh) {
                            if ((Game.sortEnabled) && (this.items[index].isInvisible())) {
                                removeItem(index);
                                this.slots[end] = (-2147483648 | index);
                                continue;
                            }
                            if ((pass == 0) && (this.items[index].name == null)
                                    && (this.items[index].mode < 0) && (!this.items[index].moved)) {
                                Game.eventLog.post(1639, this.items[index].entityId);
                                removeItem(index);
                                this.slots[end] = (-2147483648 | index);
                                continue;
                            }
                        }
                        // A change in the hero's current animation since its last update counts as
                        // a missed frame before updateMove runs.
                        if ((Game.hero != null)
                                && (this.items[index].entityId == Game.hero.entityId)) {
                            if (Game.hero.attackAnim != Game.hero.currentAnim()) {
                                ++Game.missedFrames;
                            }
                            this.items[index].updateMove(this.timeLow, frameTime);
                            Game.hero.attackAnim = Game.hero.currentAnim();
                        } else {
                            this.items[index].updateMove(this.timeLow, frameTime);
                        }
                        this.items[index].updateEffects();
                        if (this.items[index].needsRefresh) {
                            // Rebuilds the key from the new position: e.g. posX 100, posY 40 and
                            // handle 7 give (3 << 23) | (296 << 11) | 7. Actors that are not
                            // refreshing keep their old key.
                            this.slots[end] = (
                                    this.items[index].posX >> 5 << 23
                                            | this.items[index].posY + 256 << 11 | index);
                        }
                    } else {
                        this.slots[end] = (-2147483648 | index);
                    }
                } else {
                    // The key is rebuilt from drawY and posX before update; if update returns
                    // false, the overlay is dropped and its slot becomes a free overlay key.
                    if ((index < this.overlays.length) && (this.overlays[index] != null)) {
                        this.slots[end] = (
                                index | 0x400
                                        | (this.overlays[index].drawY + 256) << 11
                                        | this.overlays[index].posX >> 5 << 23);
                        if (this.overlays[index].update(this.timeLow, this.viewY, this.viewX, (byte) 8)) {
                            continue;
                        }
                        this.overlays[index] = null;
                    }
                    this.slots[end] = (0x7FFFFC00 | index);
                }
            }
            end = this.activeStart;
            start = this.activeEnd;
        }
    }

    /**
     * Regroups live slots for a view rectangle in world units. The first four partitions split
     * them by x cell into left of band, band and right of band, while freed item keys move down
     * into the pool below freeTop and freed overlay keys move up past endIndex. Band keys then
     * share one x cell, so the final two partitions and the sort go by y only, giving the visible
     * range top to bottom.
     */
    public final void repartition(int left, int top, int right, int bottom) {
        // The band reaches one 32-unit cell left of left and two cells right of right: e.g. left
        // 320 and right 640 give cells 9 and 22.
        int startCell = (left >> 5) - 1;
        int endCell = (right >> 5) + 2;
        this.frontStart = partitionByKey(this.slots, this.freeTop + 1, this.endIndex - 1, startCell << 23);
        // Keys below 0x80800000 include the freed item keys 0x80000000|handle, so these move down
        // and freeTop ends on the last of them.
        this.freeTop = (partitionByKey(this.slots, this.freeTop + 1, this.frontStart - 1, -2139095040) - 1);
        this.backEnd = (partitionByKey(this.slots, this.frontStart, this.endIndex - 1, endCell << 23) - 1);
        // 0x7FFFF000 is below every free overlay key 0x7FFFFC00|handle, so those move past the new
        // endIndex.
        this.endIndex = partitionByKey(this.slots, this.backEnd + 1, this.endIndex - 1, 2147479552);
        // e.g. cells 9 and 22 give shared cell 15; the real x stays lost until advanceAll rebuilds
        // the key from the position.
        int xMask = startCell + endCell >> 1 << 23;
        for (int i = this.frontStart; i <= this.backEnd; ++i) {
            this.slots[i] = (this.slots[i] & 0x7FFFFF | xMask);
        }
        // top and bottom are shifted by 256 like the key's y field; activeEnd is inclusive.
        this.activeStart = partitionByKey(this.slots, this.frontStart, this.backEnd,
                xMask | top + 256 << 11);
        this.activeEnd = (partitionByKey(this.slots, this.activeStart, this.backEnd,
                xMask | bottom + 256 << 11) - 1);
        quickSort(this.slots, this.activeStart, this.activeEnd);
    }

    /**
     * e.g. time 0x123456789 keeps 0x3456789.
     */
    public final void setTime(long time) {
        this.timeLow = ((int) (time & 0xFFFFFFF));
    }

    /**
     * With a free overlay handle, the slot at endIndex is cut to its handle, given the overlay and
     * flagged 0x400, and endIndex grows; its key carries no position until phase 2 of advanceAll
     * rewrites it. With none free, the nearest live overlay below activeStart is searched
     * backwards and replaced after its frameIndex is set to -1; if none is found the new overlay
     * is not kept.
     */
    public final void addOverlay(AnimPlayer p_PlayerObj) {
        if (this.endIndex >= this.slots.length) {
            int index = this.activeStart;
            do {
                --index;
                if (index < 0) {
                    return;
                }
            } while (((this.slots[index] & 0x400) == 0)
                    || (this.overlays[(this.slots[index] & 0x3FF)] == null));
            this.overlays[(this.slots[index] & 0x3FF)].frameIndex = -1;
            this.overlays[(this.slots[index] & 0x3FF)] = p_PlayerObj;
            --this.activeStart;
        } else {
            this.slots[this.endIndex] &= 0x3FF;
            this.overlays[this.slots[this.endIndex]] = p_PlayerObj;
            this.slots[this.endIndex] |= 1024;
            ++this.endIndex;
        }
    }

    /**
     * Draws the visible range top to bottom. Actors with flags 0x1 but without stateMask 0x1 are
     * held back; those among them without 0x2 become candidates, the last without 0x4 going to
     * selected[1] and the last with 0x4 to selected[0]. Other actors draw name tag then body, and
     * those with 0x1 are counted. Overlays draw in mode 0, or are dropped when update returns
     * false.
     */
    public final void drawAll(Painter g) {
        int picCount = 0;
        Actor[] selected = new Actor[2];
        for (int i = this.activeStart; i <= this.activeEnd; ++i) {
            int index = this.slots[i] & 0x3FF;
            if ((this.slots[i] & 0x400) == 0) {
                if (this.items[index] != null) {
                    if (((this.items[index].flags & 0x1) != 0)
                            && ((this.items[index].stateMask & 0x1) == 0)) {
                        if ((this.items[index].stateMask & 0x2) == 0) {
                            if ((this.items[index].stateMask & 0x4) == 0) {
                                selected[1] = this.items[index];
                            } else {
                                selected[0] = this.items[index];
                            }
                        }
                    } else {
                        if ((this.items[index].stateMask & 0x1) != 0) {
                            ++picCount;
                        }
                        this.items[index].drawNameTag(g, this.viewX, this.viewY);
                        this.items[index].drawBody(g, this.viewX, this.viewY, this.timeLow);
                    }
                }
            } else {
                if ((index < this.overlays.length) && (this.overlays[index] != null)) {
                    if (this.overlays[index].update(this.timeLow, this.viewY, this.viewX, (byte) 8)) {
                        this.overlays[index].draw(g, (byte) 0);
                    } else {
                        this.overlays[index] = null;
                    }
                }
            }
        }
        // Only one candidate is brought to the front, preferring the one without state bit 4
        if ((picCount < maxFront)
                && ((selected[1] != null) || (selected[0] != null))) {
            Actor chosen = (selected[1] != null) ? selected[1] : selected[0];
            // Setting 0x1 makes this actor draw in order from the next frame on and count toward
            // maxFront.
            chosen.stateMask |= 1;
            chosen.drawNameTag(g, this.viewX, this.viewY);
            chosen.drawBody(g, this.viewX, this.viewY, this.timeLow);
        }
    }

    /**
     * Draws bodies and overlays from drawCursor in key order until one whose y reaches maxY, and
     * returns that y without moving past it, so the caller can draw other rows and call again;
     * returns 32767 when the visible range is done. E.g. maxY 100 gives limit 356, and a slot with
     * y field 400 stops the run and returns 144. Held-back actors are skipped unless they are the
     * hero.
     */
    public final short drawNext(Painter g, int maxY) {
        int limit = maxY + 256;
        while (this.drawCursor <= this.activeEnd) {
            int index = this.slots[this.drawCursor] & 0x3FF;
            if ((this.slots[this.drawCursor] & 0x400) == 0) {
                if ((this.items[index] != null) && (((this.items[index].flags & 0x1) == 0)
                        || (this.items[index].entityId == Game.hero.entityId)
                        || ((this.items[index].stateMask & 0x1) != 0))) {
                    if ((this.slots[this.drawCursor] >> 11 & 0xFFF) >= limit) {
                        return (short) ((this.slots[this.drawCursor] >> 11 & 0xFFF) - 256);
                    }
                    this.items[index].drawBody(g, this.viewX, this.viewY, this.timeLow);
                }
            } else {
                if ((index < this.overlays.length) && (this.overlays[index] != null)) {
                    if ((this.slots[this.drawCursor] >> 11 & 0xFFF) >= limit) {
                        return (short) ((this.slots[this.drawCursor] >> 11 & 0xFFF) - 256);
                    }
                    this.overlays[index].draw(g, (byte) 2);
                    this.overlays[index].draw(g, (byte) 1);
                }
            }
            ++this.drawCursor;
        }
        return 32767;
    }

    /**
     * Draws map icons for refreshing actors in all live slots: non-NPCs always, NPCs with a
     * nonzero bubbleType, and other NPCs only when in the visible range and without stateMask 0x2.
     */
    public final void scrollAll(Painter g, int baseX, int baseY) {
        for (int i = this.freeTop + 1; i < this.endIndex; ++i) {
            if ((this.slots[i] & 0x400) == 0) {
                int index = this.slots[i] & 0x3FF;
                if ((this.items[index] != null) && (this.items[index].needsRefresh)
                        && ((!this.items[index].isNpc)
                            || (this.items[index].bubbleType != 0)
                            || (((this.items[index].stateMask & 0x2) == 0)
                                && (i >= this.activeStart) && (i <= this.activeEnd)))) {
                    this.items[index].drawMapIcon(g, baseX, baseY);
                }
            }
        }
    }

    /**
     * Also rewinds drawNext, so call it before each frame's drawNext run.
     */
    public final void setView(short x, short y, short width, short height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        this.drawCursor = this.activeStart;
    }

    /**
     * Margins are 10 left, right and above and 40 below: e.g. with view y 0 and height 100, y -9
     * and y 139 are in view but y 140 is not.
     */
    public final boolean isInView(short x, short y) {
        return (x + 10 > this.viewX)
                && (x - 10 < this.viewX + this.viewWidth)
                && (y + 10 > this.viewY)
                && (y - 40 < this.viewY + this.viewHeight);
    }

    /**
     * Party-list actors stay but are reset: effect sets cleared, refresh off, position 0,0. When
     * all is false, the hero also stays, and so does every actor while Game.hero is null. Every
     * other actor is cleared and nulled, and advanceAll later marks its slot free. Overlays go
     * when all is true or when attached to the hero.
     */
    public final void removeOffscreen(boolean all) {
        for (int i = this.freeTop + 1; i < this.endIndex; ++i) {
            int index = this.slots[i] & 0x3FF;
            if ((this.slots[i] & 0x400) == 0) {
                if (this.items[index] != null) {
                    if ((((Game.hero == null) || (this.items[index].entityId == Game.hero.entityId)) && (!all))
                            || (this.items[index].isInPartyList())) {
                        if (this.items[index].isInPartyList()) {
                            this.items[index].clearEffectSets((byte) 3);
                            this.items[index].needsRefresh = false;
                            this.items[index].posX = 0;
                            this.items[index].posY = 0;
                        }
                    } else {
                        this.items[index].clearEffectSets((byte) 3);
                        this.items[index] = null;
                    }
                }
            } else {
                if ((index < this.overlays.length) && (this.overlays[index] != null)
                        && ((all)
                        || (this.overlays[index].isAttachedTo(Game.hero)))) {
                    this.overlays[index] = null;
                }
            }
        }
    }

    /**
     * On the eviction path the scan runs from endIndex - 1 downward and the evicted actor's slot
     * keeps its old key. On the normal path the handle at freeTop loses its free marker, and the
     * slot then lies just past the new freeTop, in the range updated by phase 0 of advanceAll.
     */
    public final boolean addItem(Actor actor) {
        boolean result = true;
        // With no free item slot, the item in the highest live slot is replaced if it is empty or
        // scripted, or if it is disposable and either outside the active range or farther than
        // nearLimit + 30 from the player. Game.hero must be set on this path.
        if (this.freeTop < 0) {
            short playerX = Game.hero.posX;
            short playerY = Game.hero.posY;
            int index = this.endIndex;
            while (--index >= 0) {
                if ((this.slots[index] & 0x400) == 0) {
                    int handleRev = this.slots[index] & 0x3FF;
                    if ((this.items[handleRev] == null)
                            || (this.items[handleRev].isScripted)
                            || (
                            (((index < this.activeStart) || (index > this.activeEnd))
                                    || (this.items[handleRev].distanceTo(playerX, playerY) > nearLimit + 30))
                                    && (this.items[handleRev].isInvisible()))) {
                        this.items[handleRev] = actor;
                        return result;
                    }
                }
            }
            return false;
        }
        this.slots[this.freeTop] &= 0x3FF;
        this.items[this.slots[(this.freeTop--)]] = actor;
        return result;
    }

    /**
     * Registers a placeholder actor with an empty name at (-1, -1); returns null when addItem
     * finds no slot.
     */
    public final Actor createEntity(int entityId) {
        Actor actor = new Actor("", entityId, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1, (byte) 1);
        if (!addItem(actor)) {
            return null;
        }
        return actor;
    }

    /**
     * Searches from the visible range to endIndex first, then the slots before the visible range;
     * returns the first actor with the id, or null.
     */
    public final Actor findById(int p_IDRev) {
        int index;
        for (index = this.activeStart; index < this.endIndex; ++index) {
            if ((this.slots[index] & 0x400) == 0) {
                int handleRev = this.slots[index] & 0x3FF;
                if ((this.items[handleRev] != null)
                        && (this.items[handleRev].entityId == p_IDRev)) {
                    return this.items[handleRev];
                }
            }
        }
        for (index = this.freeTop + 1; index < this.activeStart; ++index) {
            if ((this.slots[index] & 0x400) == 0) {
                int handleRev = this.slots[index] & 0x3FF;
                if ((this.items[handleRev] != null)
                        && (this.items[handleRev].entityId == p_IDRev)) {
                    return this.items[handleRev];
                }
            }
        }
        return null;
    }

    /**
     * Scans the visible range from bottom to top. A hit is a 32x16 box around the position, or a
     * body box half the clamped range width to each side, from posY minus height down to posY plus
     * range height minus height. A hidden actor returns at once; otherwise each hit replaces the
     * previous one, so the topmost hit wins.
     */
    public final Actor pickAt(int x, int y) {
        Actor selected = null;
        for (int i = this.activeEnd; i >= this.activeStart; --i) {
            if ((this.slots[i] & 0x400) == 0) {
                int index = this.slots[i] & 0x3FF;
                Actor actor = this.items[index];
                if ((actor != null) && ((actor.flags & 0x8) != 0)
                        && (!actor.moved)
                        && ((!actor.isNpc)
                        || ((actor.stateMask & 0x2) == 0))) {
                    // e.g. a range width of 90 gives 45, clamped to 32.
                    int halfWidth = actor.getRangeValue(false, false) >> 1;
                    if (halfWidth > 32) {
                        halfWidth = 32;
                    }
                    if (((y < actor.posY + 8) && (y > actor.posY - 8)
                            && (x < actor.posX + 16)
                            && (x > actor.posX - 16))
                            || ((x > actor.posX - halfWidth)
                            && (x < halfWidth + actor.posX)
                            && (y > actor.posY - actor.getHeight(false))
                            && (y < actor.posY + actor.getRangeValue(true, false)
                            - actor.getHeight(false)))) {
                        if (actor.isHidden) {
                            return actor;
                        }
                        selected = actor;
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Overhead pass over the visible range: effects for actors not held back, labels and top
     * effects for actors without stateMask 0x2, and overlays in mode 5.
     */
    public final void paintAll(Painter g) {
        for (int i = this.activeStart; i <= this.activeEnd; ++i) {
            int index = this.slots[i] & 0x3FF;

            if ((this.slots[i] & 0x400) == 0) {
                if ((this.items[index] != null) && (this.items[index].needsRefresh)) {
                    if (((this.items[index].flags & 0x1) == 0)
                            || ((this.items[index].stateMask & 0x1) != 0)) {
                        this.items[index].drawEffects(g);
                    }
                    if ((this.items[index].stateMask & 0x2) == 0) {
                        this.items[index].drawLabel(g, this.viewX, this.viewY);
                        this.items[index].drawEffectsOnTop(g, this.viewX, this.viewY);
                    }
                }
            } else {
                if ((index < this.overlays.length) && (this.overlays[index] != null)) {
                    this.overlays[index].draw(g, (byte) 5);
                }
            }
        }
    }

    /**
     * Counts first, then insertion-sorts by attackType descending, so equal types keep slot order.
     * Returns an empty array when there are none; Game.hero must be set.
     */
    public final Actor[] getCharacters() {
        int count = this.items.length;
        int cnt = 0;
        while (--count >= 0) {
            if ((this.items[count] != null) && (this.items[count].isNpc)
                    && (this.items[count].entityId != Game.hero.entityId)) {
                ++cnt;
            }
        }
        Actor[] characters = new Actor[cnt];
        int filled = 0;
        count = 0;
        // With no matching NPCs the fill scan is skipped.
        while ((cnt > 0) && (count < this.items.length)) {
            if ((this.items[count] != null) && (this.items[count].isNpc)
                    && (this.items[count].entityId != Game.hero.entityId)) {
                if (filled != 0) {
                    // Insertion sort, descending by attack type
                    int pos;
                    // The strict comparison stops at equal types: e.g. types 3, 1 and then a new 1
                    // give 3, 1, 1 with the new one last.
                    for (pos = filled - 1; (pos >= 0) && (this.items[count].attackType > characters[pos].attackType); --pos) {
                        characters[(pos + 1)] = characters[pos];
                    }
                    characters[(pos + 1)] = this.items[count];
                    ++filled;
                } else {
                    characters[(filled++)] = this.items[count];
                }
            }
            ++count;
        }
        return characters;
    }

    // Work is split across the four phases stepped by advanceAll, one phase per call.
    public final void updateVisibleSet(int centerX, int centerY) {
        int index;
        if (this.phase == 0) {
            // The array is reallocated only when the live slot count changes; every entry is
            // rewritten below.
            if ((this.sortKeys == null) || (this.sortKeys.length != this.endIndex - this.freeTop - 1)) {
                this.sortKeys = new int[this.endIndex - this.freeTop - 1];
            }
            index = this.freeTop + 1;

            int count = 0;
            while (index < this.endIndex) {
                if ((this.slots[index] & 0x400) == 0) {
                    int handleRev = this.slots[index] & 0x3FF;
                    if ((this.items[handleRev] != null) && (this.items[handleRev].needsRefresh)) {
                        // e.g. an NPC 190 units away gets (190 << 11) + 30720, the key of distance
                        // 205, because 30720 is 15 << 11.
                        this.sortKeys[count] = (maxAbs(this.items[handleRev].posX - centerX,
                                this.items[handleRev].posY - centerY) << 11);
                        if (this.items[handleRev].isNpc) {
                            this.sortKeys[count] += 30720;
                        }
                        this.sortKeys[count] |= handleRev;
                        ++count;
                    } else {
                        this.sortKeys[count] = (0xFFF800 | handleRev);
                        ++count;
                    }
                } else {
                    this.sortKeys[count] = 16777215;
                    ++count;
                }
                ++index;
            }
            // sortedCount first marks where keys at or beyond farLimit begin.
            this.sortedCount = partitionByKey(this.sortKeys, 0, this.sortKeys.length
                    - 1, farLimit << 11);
            index = this.sortedCount;
            while (--index >= 0) {
                // 16775168 is 0xFFF800, so actors that are not refreshing and overlays are
                // skipped.
                if (this.sortKeys[index] < 16775168) {
                    int handleRev = this.sortKeys[index] & 0x3FF;
                    if ((this.items[handleRev] != null)
                            && (this.items[handleRev].isNpc)
                            && ((this.items[handleRev].stateMask & 0x4) > 0)) {
                        this.items[handleRev].stateMask &= 0xFE;
                        this.items[handleRev].stateMask |= 2;
                    }
                }
            }
            // The far part is split again at nearLimit; NPCs beyond it with bubbleType 0 get 0x4.
            this.sortedCount = partitionByKey(this.sortKeys, this.sortedCount, this.sortKeys.length - 1, nearLimit << 11);
            index = this.sortKeys.length;
            while (--index >= this.sortedCount) {
                if (this.sortKeys[index] < 16775168) {
                    int handleRev = this.sortKeys[index] & 0x3FF;
                    if ((this.items[handleRev] != null)
                            && (this.items[handleRev].isNpc)
                            && (this.items[handleRev].bubbleType == 0)) {
                        this.items[handleRev].stateMask |= 4;
                    }
                }
            }
            // The clipLimit split is made in whichever part holds that distance; with the defaults
            // 115, 200 and 215 it is the near part. The NPC at 190 above keys as 205, beyond 200,
            // so it loses 0x1 but gets no 0x4.
            if (nearLimit > clipLimit) {
                this.sortedCount = partitionByKey(this.sortKeys, 0, this.sortedCount - 1, clipLimit << 11);
            } else {
                this.sortedCount = partitionByKey(this.sortKeys, this.sortedCount, this.sortKeys.length - 1, clipLimit << 11);
            }
            index = this.sortKeys.length;
            while (--index >= this.sortedCount) {
                if (this.sortKeys[index] < 16775168) {
                    int handleRev = this.sortKeys[index] & 0x3FF;
                    if (this.items[handleRev] != null) {
                        this.items[handleRev].stateMask &= 0xFE;
                    }
                }
            }
            // Now the inclusive last index of keys within clipLimit.
            --this.sortedCount;
            return;
        }
        if (this.sortKeys != null) {
            if (this.phase == 1) {
                // drawEnd is -1 when no key is within midLimit, and the sort is then skipped.
                this.drawEnd = partitionByKey(this.sortKeys, 0,
                        this.sortedCount, midLimit << 11) - 1;
                if (this.drawEnd >= 0) {
                    quickSort(this.sortKeys, 0, this.drawEnd);
                }
                selectNearest(300, Game.hero.posX, Game.hero.posY, true);
            } else if (this.phase == 2) {
                // Walks keys from index 0 in partition order, counting actors with mode >= 0 and
                // calling hasLocks on each; it stops after 11 counted, after 6 with locks, or past
                // sortedCount.
                int lockBudget = 5;
                index = 10;
                int i = 0;
                while ((lockBudget >= 0) && (index >= 0) && (i <= this.sortedCount)) {
                    int handleRev = this.sortKeys[i] & 0x3FF;
                    if ((this.items[handleRev] != null)
                            && (this.items[handleRev].mode >= 0)) {
                        if (this.items[handleRev].hasLocks()) {
                            --lockBudget;
                        }
                        --index;
                    }
                    ++i;
                }
            } else {
                // Every actor within midLimit gets refreshSkills. clearEffects runs for actors
                // with stateMask 0x1, and for actors not held back with mode >= 0 while the budget
                // from IxviLix.SwordCanvas.fps is at least 5; each clear spends one. E.g. fps 8
                // allows at most four clears of the second kind, and fewer if clears for 0x1
                // actors came first.
                index = IxviLix.SwordCanvas.fps;

                for (int i = 0; i <= this.drawEnd; ++i) {
                    int handleRev = this.sortKeys[i] & 0x3FF;
                    if (this.items[handleRev] != null) {
                        this.items[handleRev].refreshSkills();
                        if (((this.items[handleRev].mode >= 0) && (index >= 5)
                                && ((this.items[handleRev].flags & 0x1) == 0))
                                || ((this.items[handleRev].stateMask & 0x1) != 0)) {
                            this.items[handleRev].clearEffects();
                            --index;
                        }
                    }
                }
                selectNearest(300, Game.hero.posX, Game.hero.posY, true);
            }
        }
    }
}
