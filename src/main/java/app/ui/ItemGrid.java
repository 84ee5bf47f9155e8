/*
 * Holds a set of labelled item markers over a tile map and handles loading, drawing, hit-testing,
 * keyboard-style selection and auto-scrolling. readFrom parses the item list first; advanceLoad is
 * then called repeatedly until it returns 15 or more, which builds the TileMap and marks the grid
 * active. After that, centerOn and clampScroll place the content, and update and draw run each
 * frame. The frame rectangle, scroll offsets and marker sprite sheet are static, so every instance
 * shares one view. reset drops the map and the cached resources so the load can start again.
 */
package app.ui;

import app.ui3.Painter;
import java.io.InputStream;

public final class ItemGrid {
    /**
     * Key of the persistent map record; the same key plus 0x10000000 names the icon record used
     * during loading.
     */
    int fileId;
    /**
     * Parsed map; null until advanceLoad reaches step 14 and succeeds, and again after reset.
     */
    private TileMap content;
    /**
     * Entries read from the icon record in step 1, later polled by availablePercent in steps 3 to
     * 9.
     */
    private byte[] iconData;
    
    // Grid header and item data
    byte type;
    short id;
    String name;
    short[] itemIds;
    /**
     * Index of the selected item, or -1 for none; draw, update and findNearest all key off it.
     */
    public short selected = -1;
    String[] labels;
    /**
     * Per item: the low 2 bits hold the item type and the top 3 bits (flags >>> 5) hold the label
     * anchor 0 to 7.
     */
    byte[] flags;
    short[] itemX, itemY;
    byte[] spriteIndex;
    
    // Shared sprite sheet for item markers
    public static ShapeDecoder spriteSheet = null;

    // View state
    private static short frameX, frameY, frameWidth, frameHeight;
    /**
     * Scroll position of the view in content pixels; static, so it is shared by all grids and
     * changed by update and clampScroll.
     */
    private static short contentOffsetX, contentOffsetY;
    /**
     * Offset of the content inside the frame, set by centerOn; screen x of an item is itemX +
     * frameX + contentWidth - contentOffsetX.
     */
    private short contentWidth, contentHeight;
    
    // Status
    private byte state;
    /**
     * Set to 1 when the selection changes so update scrolls toward it; a drag sets it to 0 to stop
     * that.
     */
    private byte dirty;
    /**
     * Distance in pixels that update keeps between the selected marker and the frame edges.
     */
    private static int scrollMargin = 60;
    /**
     * Set by advanceLoad when eviction cannot bring memory under budget; it ends the load pass
     * early.
     */
    public static boolean aborted;

    // Label offsets and colours per anchor direction
    private static final byte[] offsetXTable = {0, -15, 0, 15, -15, -15, 15, 15};
    private static final byte[] offsetYTable = {-15, 0, 15, 0, -15, 15, 15, -15};
    /**
     * Box and text colour argument passed for each anchor.
     */
    private static final int[] colors = {33, 10, 17, 6, 40, 24, 20, 36};

    /**
     * Scans from the end, so of several matches the one with the highest index is returned; null
     * entries are skipped.
     */
    public static ItemGrid find(ItemGrid[] list, byte type, int id) {
        for (int i = list.length; --i >= 0;) {
            if (list[i] != null && list[i].id == id && list[i].type == type) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Sets the shared frame; this must run before centerOn, contains or draw give meaningful
     * results.
     */
    public static void setFrame(short x, short y, short w, short h) {
        frameX = x;
        frameY = y;
        frameWidth = w;
        frameHeight = h;
        // Narrow frames shrink the margin to a third of the inner width, e.g. width 160 gives
        // (160-10)/3 = 50; wider frames keep the previous margin.
        if (frameWidth < 190) {
            scrollMargin = (frameWidth - 10) / 3;
        }
    }

    private int layoutWidth() { return content == null ? 0 : content.pixelWidth; }
    private int layoutHeight() { return content == null ? 0 : content.viewHeightPx; }

    public final int itemCount() {
        return itemIds == null ? 0 : itemIds.length;
    }
    
    /**
     * Selects the last item whose id and type both match and marks it dirty. Returns -1 with the
     * selection unchanged when nothing matches, but clears the selection when there are no items.
     */
    public final int indexOf(byte type, int id) {
        if (itemIds == null) {
            selected = -1;
            return -1;
        }
        for (int i = (short) itemIds.length; --i >= 0;) {
            // Only the low 2 bits of flags take part in the type match.
            if (itemIds[i] == id && (flags[i] & 3) == type) {
                dirty = 1;
                selected = (short) i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the item's 2-bit type, or -1 when there are no items or index is past the end.
     */
    public final int getType(int index) {
        return itemIds != null && index < itemIds.length ? flags[index] & 3 : -1;
    }

    /**
     * Turns screen coordinates into item coordinates and picks the nearest marker within a squared
     * distance below 400 (20 px). With checkLabels, the first label box hit, in descending index
     * order, wins at once. Selects the result and returns its index, or -1.
     */
    public final int findItemAt(int x, int y, boolean checkLabels) {
        int best = -1;
        if (itemIds != null) {
            x -= frameX + contentWidth - contentOffsetX;
            y -= frameY + contentHeight - contentOffsetY;
            // Strict comparison, so dx=12, dy=16 (squared sum 400) is not a hit, while dx=12,
            // dy=15 (369) is.
            int d = 400; // Max dist squared
            
            for (int i = itemIds.length; --i >= 0;) {
                int dx = Math.abs(itemX[i] - x);
                int dy = Math.abs(itemY[i] - y);
                int dSq = dx * dx + dy * dy;
                
                if (dSq < d) {
                    d = dSq;
                    best = i;
                }
                
                if (checkLabels) {
                    short ix = itemX[i];
                    short iy = itemY[i];
                    int w = ByteUtil.textWidth(labels[i]) + 15;
                    // Label height is taken from the height of UI image frame 160.
                    int h = Game.uiImages.frames[160].getHeight();
                    // Anchors 1, 4 and 5 put the box left of lx, anchors 3, 6 and 7 put it right,
                    // and 0 and 2 centre it. Vertically, 0, 4 and 7 put it above, 1 and 3 centre
                    // it, and 2, 5 and 6 put it below.
                    int a = (flags[i] & 255) >>> 5;
                    int lx = offsetXTable[a] + ix;
                    int ly = offsetYTable[a] + iy;
                    if ((a & 5) != 0) {
                        if ((a & 2) == 0) {
                            lx -= w;
                        }
                    } else {
                        lx -= w >> 1;
                    }
                    if (a == 4 || a == 0 || a == 7) {
                        ly -= h;
                    } else if (a == 1 || a == 3) {
                        ly -= h >> 1;
                    }
                    if (x > lx && y > ly && x < lx + w && y < ly + h) {
                        dirty = 1;
                        best = i;
                        selected = (short) best;
                        return best;
                    }
                }
            }
            // Selection changes only on a hit, but dirty is set whenever items exist.
            if (best >= 0) {
                selected = (short) best;
            }
            dirty = 1;
        }
        return best;
    }

    /**
     * Stream: type byte, 2-byte id, length-prefixed name, 4-byte fileId, 2-byte count, then per
     * item flags, 2-byte id, length-prefixed label, 2-byte x, 2-byte y, sprite byte. Each item
     * takes 9 bytes plus its label length. Unlike the other readers, this returns the absolute end
     * position.
     */
    public final int readFrom(byte[] data, int p) {
        this.type = data[p++];
        this.id = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
        int len = data[p++] & 255;
        this.name = ByteUtil.decodeUtf8(data, p, len); p += len;
        this.fileId = ByteUtil.readBigEndian(data, p, 4); p += 4;
        int count = ByteUtil.readBigEndian(data, p, 2); p += 2;
        
        flags = new byte[count];
        itemIds = new short[count];
        labels = new String[count];
        itemX = new short[count];
        itemY = new short[count];
        spriteIndex = new byte[count];
        
        // Items fill from the last index down, so the first record in the stream lands at index
        // count-1.
        for (int i = count; --i >= 0;) {
            flags[i] = data[p++];
            itemIds[i] = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
            len = data[p++] & 255;
            labels[i] = ByteUtil.decodeUtf8(data, p, len); p += len;
            itemX[i] = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
            itemY[i] = (short) ByteUtil.readBigEndian(data, p, 2); p += 2;
            spriteIndex[i] = data[p++];
        }
        return p;
    }

    /**
     * Centres this layout in the frame, then pulls it back so it stays within parent's layout and
     * never goes below 0. Example: frame 240, layout 200 and offset 0 give 20; with a parent width
     * of 210, 20+200 exceeds it, so the result is 10. parent must not be null.
     */
    public final void centerOn(ItemGrid parent) {
        contentWidth = (short) (contentOffsetX + (frameWidth - layoutWidth() >> 1));
        contentHeight = (short) (contentOffsetY + (frameHeight - layoutHeight() >> 1));
        
        if (contentWidth + layoutWidth() > parent.layoutWidth()) {
            contentWidth = (short) (parent.layoutWidth() - layoutWidth());
        }
        if (contentHeight + layoutHeight() > parent.layoutHeight()) {
            contentHeight = (short) (parent.layoutHeight() - layoutHeight());
        }
        
        if (contentWidth < 0) contentWidth = 0;
        if (contentHeight < 0) contentHeight = 0;
    }

    /**
     * Draws the map layers, the map sprites, then all markers, then the labels in a second pass so
     * labels sit above every marker.
     */
    public final void draw(Painter g, boolean showLabels) {
        // state stays 0 until advanceLoad has built content, so nothing is drawn before then.
        if (state == 0) return;
        
        short viewX = (short) (contentOffsetX - (contentWidth + frameX));
        short viewY = (short) (contentOffsetY - (contentHeight + frameY));
        
        content.updateViewport(viewY);
        // Animation clock: game time divided by 100 and masked to 28 bits so the value stays
        // non-negative.
        int time = (int) (Game.gameTime / 100L) & 0xFFFFFFF;
        
        content.drawLayers(g, viewX, viewY, TileSet.clipWidth, TileSet.clipHeight, time, 0, false);
        content.drawSprites(g, viewX, viewY, TileSet.clipWidth, TileSet.clipHeight, time, 32767);
        
        if (itemIds == null || spriteSheet == null) return;
        
        for (int i = itemIds.length; --i >= 0;) {
            short ix = itemX[i];
            short iy = itemY[i];
            ix -= contentOffsetX - contentWidth - frameX;
            iy -= contentOffsetY - contentHeight - frameY;
            
            if (this.selected == i) {
                // Each sprite index owns two frames: 2n for normal and 2n+1 for the selected
                // marker.
                spriteSheet.draw(g, (spriteIndex[i] << 1) + 1, time, ix, iy);
            } else {
                spriteSheet.draw(g, spriteIndex[i] << 1, time, ix, iy);
            }
        }
        
        // Sets shared text state used by the drawTextEffects calls below.
        ByteUtil.textStyle = 2;
        ByteUtil.runColor = 0;
        
        for (int i = itemIds.length; --i >= 0;) {
            short ix = itemX[i];
            short iy = itemY[i];
            ix -= contentOffsetX - contentWidth - frameX;
            iy -= contentOffsetY - contentHeight - frameY;
            
            // The selected item's label always shows; the others show only when showLabels is
            // true.
            if (this.selected == i || showLabels) {
                String label = labels[i];
                int w = ByteUtil.textWidth(label) + 15;
                int a = (flags[i] & 0xFF) >>> 5;
                short lx = (short) (ix + offsetXTable[a]);
                short ly = (short) (iy + offsetYTable[a]);
                int tx = lx;
                // For side anchors the text is shifted 8 px toward the side the box extends to:
                // right when bit 1 is set, left otherwise.
                if ((a & 5) != 0) {
                    tx = (a & 2) != 0 ? lx + 8 : lx - 8;
                }
                
                if (this.selected == i) {
                    IxviLix.SwordCanvas.renderer.drawBox(g, lx, ly, w, 160, colors[a]);
                    ByteUtil.textColor = 0xFFFFFF;
                    ByteUtil.drawTextEffects(g, label, tx, ly, 150, 0, 0, colors[a]);
                } else {
                    IxviLix.SwordCanvas.renderer.drawBox(g, lx, ly, w, 143, colors[a]);
                    ByteUtil.textColor = 0xDAC757;
                    ByteUtil.drawTextEffects(g, label, tx, ly, 150, 0, 0, colors[a]);
                }
            }
        }
    }

    /**
     * Returns the grid to the unloaded state, so draw stops and advanceLoad must run again from
     * its first step.
     */
    public final void reset(boolean clearData) {
        state = 0;
        aborted = false;
        if (content != null) content.reset();
        selected = -1;
        content = null;
        contentWidth = 0;
        contentHeight = 0;
        // Type 2 grids use only the persistent map and request nothing, so only other types evict.
        // Category 4 holds the icon file requested in step 10, and category 5 holds the files from
        // steps 11 to 13, which are dropped only when clearData is true.
        if (type != 2 && Game.resources != null) {
            Game.resources.evictType((byte) 4, -1, false);
            if (clearData) {
                Game.resources.evictType((byte) 5, -1, false);
            }
        }
    }

    /**
     * True only if the point is inside the frame and also inside the content layout once converted
     * to content coordinates.
     */
    public final boolean contains(int x, int y) {
        boolean inFrame = x >= frameX && y >= frameY && x < frameX + frameWidth && y < frameY + frameHeight;
        if (inFrame) {
            x -= frameX + contentWidth - contentOffsetX;
            y -= frameY + contentHeight - contentOffsetY;
            return x >= 0 && y >= 0 && x < layoutWidth() && y < layoutHeight();
        }
        return false;
    }

    /**
     * Moves the selection to the closest item in direction dir: 0 up, 1 left, 2 down, 3 right.
     * With no selection, it selects index 0 if any items exist. Returns the new index, or -1 with
     * the selection unchanged.
     */
    public final int findNearest(int dir) {
        if (selected < 0) {
            if (itemIds == null || itemIds.length <= 0) {
                return -1;
            }
            dirty = 1;
            return selected = 0;
        }
        
        if (itemIds == null) return -1;
        
        short sx = itemX[selected];
        short sy = itemY[selected];
        int minDist = Integer.MAX_VALUE;
        int bestIdx = -1;
        
        for (int i = itemIds.length; --i >= 0;) {
            int dx = itemX[i] - sx;
            int dy = itemY[i] - sy;
            
            // Check direction
            if (!((dir == 0 && dy < 0) || (dir == 1 && dx < 0) || (dir == 2 && dy > 0) || (dir == 3 && dx > 0))) {
                continue;
            }
            
            int dist;
            int adx = Math.abs(dx);
            int ady = Math.abs(dy);
            
            // Candidates must lie within the 45° cone of the move; an exact diagonal qualifies in
            // both axes.
            if ((dir & 1) == 0) { // Vertical move
                if (ady < adx) continue;
                // Halving the distance along the move axis makes sideways offset count four times
                // as much. Moving up, dx=0, dy=-40 scores 400 and beats dx=20, dy=-30 at 625.
                ady >>= 1; // Tolerance
            } else { // Horizontal move
                if (ady > adx) continue;
                adx >>= 1;
            }
            
            dist = adx * adx + ady * ady;
            if (dist < minDist) {
                minDist = dist;
                bestIdx = i;
            }
        }
        
        if (bestIdx >= 0) {
            selected = (short) bestIdx;
        }
        dirty = 1;
        return bestIdx;
    }

    /**
     * Applies any drag inside the frame to the shared offsets, then, while the selection is dirty,
     * scrolls a step toward keeping the selected marker inside the margins. scrollRange scales the
     * step and is returned unchanged.
     */
    public final int update(int scrollRange) {
        int dragDelta = IxviLix.SwordCanvas.getDragDelta(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        // The delta is packed with y in the low 16 bits and x in the high 16 bits; the arithmetic
        // shift keeps x signed.
        if (dragDelta != 0) {
            contentOffsetY -= (short) (dragDelta & 0xFFFF);
            contentOffsetX -= dragDelta >> 16;
            dirty = 0;
        }
        
        if (selected >= 0 && itemIds != null && dirty > 0) {
            // sx and sy are the marker's position relative to the frame's top-left corner.
            int sx = itemX[selected] + (contentWidth - contentOffsetX);
            int sy = itemY[selected] + (contentHeight - contentOffsetY);
            int dx = 0;
            
            // Flag bits 5 and 7 match anchors with a side label, and bit 6 means the label extends
            // right, so twice the margin is kept on that side.
            if ((flags[selected] & 160) != 0) { // Keep extra margin on the side the label extends to
                if ((flags[selected] & 64) != 0) {
                    if (frameWidth - sx < scrollMargin << 1) {
                        dx = sx - frameWidth + (scrollMargin << 1);
                    }
                } else if (sx < scrollMargin << 1) {
                    dx = sx - (scrollMargin << 1);
                }
            }
            
            // A marker within one margin of an edge overrides the label-side adjustment above.
            if (sx < scrollMargin) {
                dx = sx - scrollMargin;
            } else if (frameWidth - sx < scrollMargin) {
                dx = sx - frameWidth + scrollMargin;
            }
            
            int dy = 0;
            if (sy < scrollMargin) {
                dy = sy - scrollMargin;
            } else if (frameHeight - sy < scrollMargin) {
                dy = sy - frameHeight + scrollMargin;
            }
            
            int totalDist = Math.abs(dy) + Math.abs(dx);
            if (totalDist > 0) {
                // Speed is 100 within 60 px and grows by 40/64 per extra pixel. For example, a
                // distance of 124 gives throttle 64 and speed 140; with scrollRange 512 that
                // halves to 70.
                int throttle = ByteUtil.distance(dx, dy) - 60;
                int speed = throttle < 0 ? 100 : (throttle * 40 >> 6) + 100;
                speed = speed * scrollRange >> 10;
                
                // Capping at the Manhattan distance stops the step from overshooting the target.
                if (speed > totalDist) speed = totalDist;
                
                int moveX;
                // Small horizontal errors move all the way at once, up to speed; larger ones get
                // their proportional share of speed.
                if (Math.abs(dx) < 5) {
                    moveX = dx > speed ? speed : dx < -speed ? -speed : dx;
                } else {
                    moveX = dx * speed / totalDist;
                }
                
                // y receives whatever speed is left after x, with the sign of dy; when dy is 0 it
                // does not move.
                int moveY = Math.abs(dy) != 0 ? (speed - Math.abs(moveX)) * dy / Math.abs(dy) : dy;
                contentOffsetX += moveX;
                contentOffsetY += moveY;
            }
        }
        return scrollRange;
    }

    public final boolean isActive() { return state > 0; }

    /**
     * Runs the load state machine from step, returning the step to resume at. It loops until the
     * result reaches 15 (loaded) or 16 (map parse failed), until timeLimit ms pass, or until
     * memory abort. Steps 0 to 9 wait for and read the records, 10 to 13 free memory and request
     * the needed files, and 14 parses the map.
     */
    public final byte advanceLoad(byte step, int timeLimit) {
        long start = ByteUtil.timeMillis();
        byte next;
        aborted = false;
        
        while (true) {
            // Steps below 14 fetch the needed resources, step 14 parses the map
            load: {
                // Type 2 only waits for its persistent map record, then jumps to 14.
                if (type == 2) {
                    if (step < 14) {
                        if (ResourceCache.hasPersistent(fileId)) {
                            next = 14;
                        } else {
                            ResourceCache.tryMarkFailed(fileId);
                            next = step;
                        }
                        // Leaving the labelled block skips the parse check, so step 14 is parsed
                        // on the next loop pass if time remains.
                        break load;
                    }
                    next = step;
                } else if (step == 0) {
                    // Both the map record and the icon record must be persistent before moving on;
                    // otherwise tryMarkFailed is called on each and the step repeats.
                    if (ResourceCache.hasPersistent(fileId) && ResourceCache.hasPersistent(fileId + 0x10000000)) {
                        next = (byte) (step + 1);
                        break load;
                    }
                    ResourceCache.tryMarkFailed(fileId);
                    ResourceCache.tryMarkFailed(fileId + 0x10000000);
                    next = step;
                } else if (step == 1) { // Read resource file
                    this.iconData = ResourceCache.readEntries(ResourceCache.openRecord(fileId + 0x10000000));
                    if (this.iconData != null) next = (byte) (step + 1);
                    else next = 0;
                } else if (step == 2) {
                    // These five keys are the files requested in steps 11 to 13.
                    ResourceCache.tryMarkFailed(198904289);
                    ResourceCache.tryMarkFailed(198902282);
                    ResourceCache.tryMarkFailed(-1361157592);
                    ResourceCache.tryMarkFailed(182010606);
                    ResourceCache.tryMarkFailed(-1428598289);
                    next = (byte) (step + 1);
                } else if (step < 10) {
                    // Progress is mapped onto steps 2 to 6 until it reaches 100, e.g. 45 gives
                    // step 4. Below 20 it returns to step 2, which runs the tryMarkFailed calls
                    // again.
                    int size = ResourceCache.availablePercent(this.iconData);
                    if (size >= 100) next = 10;
                    else next = (byte) ((size / 20) + 2);
                } else if (step < 14) { // Free memory, then request resources
                    // Keeps 10000 bytes below the game's memory budget; if eviction cannot get
                    // there, the pass aborts at this step.
                    int budget = Game.memoryBudget - 10000;
                    if (ResourceCache.getTotalBytes() > budget) {
                        Game.resources.evict(ResourceCache.getTotalBytes() - budget, 0);
                        if (ResourceCache.getTotalBytes() > budget) {
                            aborted = true;
                            next = step;
                            break load;
                        }
                        aborted = false;
                    }
                    
                    if (step == 10) {
                        if (Game.resources.request(fileId + 0x10000000, (byte) 0, (byte) 0, null, (byte) 4) >= 0) {
                            next = (byte) (step + 1);
                            break load;
                        }
                    } else if (step == 11) {
                        // Only after the icon file from step 10 is loaded is the next file
                        // requested.
                        if (Game.resources.isLoaded(fileId + 0x10000000)
                                && Game.resources.request(198904289, (byte) 0, (byte) 0, null, (byte) 5) >= 0) {
                            next = (byte) (step + 1);
                            break load;
                        }
                    } else if (step == 12) {
                        if (Game.resources.request(198902282, (byte) 0, (byte) 0, null, (byte) 5) >= 0
                                && Game.resources.request(-1361157592, (byte) 0, (byte) 0, null, (byte) 5) >= 0) {
                            next = (byte) (step + 1);
                            break load;
                        }
                    } else if (step == 13) {
                        // Cleared first so it is never left pointing at an old entry while step 13
                        // is incomplete.
                        spriteSheet = null;
                        if (Game.resources.request(182010606, (byte) 0, (byte) 0, null, (byte) 5) >= 0) {
                            int idx = Game.resources.request(-1428598289, (byte) 0, (byte) 0, null, (byte) 5);
                            if (idx >= 0) {
                                spriteSheet = Game.resources.objEntries[idx];
                                next = (byte) (step + 1);
                                break load;
                            }
                        }
                    }
                    // A failed request leaves the step unchanged, so the next pass retries it.
                    next = step;
                    break load;
                } else {
                    next = step;
                }
                
                // A missing record sends the load back to step 0; a failed parse ends it at 16.
                if (next == 14) {
                    InputStream is = ResourceCache.openRecord(fileId);
                    if (is == null) next = 0;
                    else {
                        TileMap map = new TileMap();
                        if (map.load(is, Game.resources.memEntries, Game.resources.objEntries, (byte) 0, false)) {
                            content = map;
                            next = 15;
                            state = 1;
                        } else next = 16;
                    }
                }
            }
            
            // Yields the thread when a pass made no progress, so polling does not starve other
            // work.
            if (step == next) Thread.yield();
            if (next >= 15 || ByteUtil.timeMillis() - start >= timeLimit || aborted) break;
            step = next;
        }
        return next;
    }

    /**
     * Returns -1 when there are no items or index is past the end.
     */
    public final short getItemId(int index) { return itemIds != null && index < itemIds.length ? itemIds[index] : -1; }

    /**
     * Keeps the frame within the content, and centres the content with a negative offset when the
     * content is smaller than the frame.
     */
    public final void clampScroll() {
        if (content != null) {
            if (contentOffsetX < 0) contentOffsetX = 0;
            if (contentOffsetY < 0) contentOffsetY = 0;
            if (contentOffsetX + frameWidth > content.pixelWidth) 
                contentOffsetX = (short) (content.pixelWidth - frameWidth);
            if (contentOffsetY + frameHeight > content.viewHeightPx)
                contentOffsetY = (short) (content.viewHeightPx - frameHeight);
            
            // Runs last so it overrides the earlier clamps. Example: content 200 and frame 240
            // give offset (200-240)>>1 = -20.
            if (frameWidth > content.pixelWidth) 
                contentOffsetX = (short) (content.pixelWidth - frameWidth >> 1);
            if (frameHeight > content.viewHeightPx)
                contentOffsetY = (short) (content.viewHeightPx - frameHeight >> 1);
        }
    }
}
