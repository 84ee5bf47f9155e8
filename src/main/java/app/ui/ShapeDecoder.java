/*
 * Decodes a compressed glyph resource into per-tile tables and per-glyph, per-segment tile lists,
 * then draws one segment of a glyph through shared tile sets. load must run first: it reads a
 * 4-byte header, inflates the rest, resolves each handle slot to a tile set index through
 * ResourceCache, and fills the tables the other methods read. drawWith maps a requested index
 * through the optional remap and its mirror bits, then hands off to draw (clipped, own handle
 * table), drawMirrored (x flipped) or drawOffset (unclipped, caller's handle table). Each draw
 * picks a segment from a frame count and the segment durations, then walks that segment's entries
 * from last to first. The tile set array is static, so every decoder uses the one passed to the
 * latest load.
 */
package app.ui;

import app.ui3.Painter;
import java.io.InputStream;

public final class ShapeDecoder {

    // Tile sets that handleIds index into.
    private static TileSet[] tileSets;

    // Frame tick of the last load or draw.
    public int state;

    /**
     * Four bytes read big-endian at the start of load; in this class it only appears in log
     * messages.
     */
    public int header;

    // Inflated data size plus 50.
    private short length;

    // Per tile: handle slot in the low 5 bits, flag bits in 0x60.
    private byte[] idx;

    // Per tile: symbol passed to the tile set.
    private byte[] symbols;

    // Tile set index per handle slot, -1 when not found.
    public short[] handleIds;

    /**
     * Number of glyphs; load sets it to 0 when decoding fails.
     */
    public int glyphCount;

    // Optional glyph remap; a set high bit mirrors the glyph.
    private byte[] remap;

    // Segment headers: 0 = one per segment, 2 = one per glyph, else none.
    private byte kind;

    // 1 = 16-bit coordinates, 0 = 8-bit coordinates.
    private byte wide;

    // Flag bits of a packed tile byte.
    private short hiMask;

    // Tile index bits of a packed tile byte.
    private short lowMask;

    // Extra offset table read by getExtra: 2 = per segment, 1 = per glyph, else none.
    private byte extFlag;

    // Per glyph bounds, 4 bytes (8 in wide mode).
    private byte[] offsets;

    // Per glyph, per segment durations, and their total per glyph.
    private byte[][] lens;
    private short[] segTotals;

    // Per glyph index of the last segment.
    private byte[] segCounts;

    // Segment headers of 12 bytes (24 in wide mode).
    private byte[][] segHeaders;

    // Per glyph, per segment: packed tile entries.
    private byte[][][] segData;

    // Per glyph extra offsets.
    private byte[][] segComp;

    public final int getLength() {
        return length;
    }

    /**
     * An index at or above the glyph or remap limit keeps its low 7 bits when the high bit is set, and
     * becomes 256 otherwise. In-range indexes go through remap with the mirror bit dropped.
     * Example: with a remap of 10 entries, 0x85 gives remap[5] & 127.
     */
    public final int remapIndex(int idx) {
        if (idx >= (remap != null ? remap.length : glyphCount)) {
            if ((idx & 0x80) == 0)
                idx = 256;
            else
                idx &= 127;
        }
        if (remap != null && idx < remap.length)
            idx = remap[idx] & 127;
        return idx;
    }

    /**
     * Returns one coordinate of the glyph bounds in offsets, or 10 while offsets is null. axis is
     * flipped first, so axis 0 reads the glyph's second value and axis 1 its first; narrow values
     * are signed bytes, wide ones signed 16-bit big-endian. Example: narrow glyph 2, axis 0 reads
     * offsets[9].
     */
    public final int getEntry(int idx, int axis) {
        if (offsets == null)
            return 10;
        axis ^= 1;
        if (wide == 0) {
            int s = axis + (idx << 2);
            return offsets[s];
        }
        int s = (axis << 1) + (idx << 3);
        return (short) (((offsets[s] & 0xFF) << 8) + (offsets[s + 1] & 0xFF));
    }

    /**
     * Draws the current segment of an already resolved glyph using this decoder's own handle
     * table. Returns the segment index, -1 when a narrow glyph lies wholly outside the clip area,
     * or -2 on any exception (logged with code 11).
     */
    public final int draw(Painter painter, int seq, int frame, int dx, int dy) {
        int seg = 0;
        try {
            // Starts from the last segment and steps back while frame time remains before it.
            // Example: durations {3,2,5}, total 10, frame 14 gives idx 4 and rem 10-4-5=1, so seg
            // becomes 1 and rem -1, stopping at segment 1, which covers times 3-4. A zero total
            // throws and ends in -2.
            if (segCounts != null && segCounts[seq] != 0) {
                int idx = frame % segTotals[seq];
                seg = segCounts[seq] & 0xFF;
                int rem = segTotals[seq] - idx - lens[seq][seg];
                while (seg > 0 && rem > 0) {
                    seg--;
                    rem -= lens[seq][seg];
                }
            }

            byte[] s = segData[seq][seg];
            if (wide != 0) {
                state = TileSet.frameTick;
                // Wide entries are 5 bytes (packed tile byte, x high, x low, y high, y low) read
                // from the end, so the last entry is drawn first; coordinates are signed.
                for (int i = s.length - 1; i > 0;) {
                    int y = ((s[i--] & 255) | (s[i--] << 8)) + dy;
                    int x = ((s[i--] & 255) | (s[i--] << 8)) + dx;
                    int packed = s[i--];
                    int tile = packed & lowMask;
                    // Transform code 0-7: the tile's 0x60 bits set in load ORed with the entry's
                    // hiMask bits, shifted down by 5.
                    int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                    // The low 5 bits of the tile's idx byte pick the handle slot; a negative value
                    // marks a tile set that was not found, and the tile is skipped.
                    short handle = handleIds[idx[tile] & 31];
                    if (handle >= 0) {
                        tileSets[handle].drawTile(painter, symbols[tile], x, y, t);
                    }
                }
                return seg;
            }
            // Narrow mode only: the first bounds pair is tested against the right and bottom clip
            // edges and the second against 0, so a glyph that cannot touch the clip area returns
            // -1 before any tile is drawn. Example: offsets 20 with dx 300 and clipWidth 310 gives
            // 320 and returns -1.
            int offset = (seq << 2);
            if ((offsets[offset++] + dx > TileSet.clipWidth)
                    || (offsets[offset++] + dy > TileSet.clipHeight)
                    || (offsets[offset++] + dx < 0)
                    || (offsets[offset] + dy < 0)) {
                return -1;
            }
            state = TileSet.frameTick;
            for (int i = s.length - 1; i > 0;) {
                int y = s[i--] + dy;
                int x = s[i--] + dx;
                int packed = s[i--];
                int tile = packed & lowMask;
                int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                short handle = handleIds[idx[tile] & 31];
                if (handle >= 0) {
                    tileSets[handle].drawTile(painter, symbols[tile], x, y, t);
                }
            }
        } catch (Exception e) {
            ByteUtil.logMessage(11, Integer.toHexString(header) + "," + seq + "," + seg + "," + e.toString());
            return -2;
        }
        return seg;
    }

    /**
     * An index at or above the glyph or remap count must carry the high bit, which sets mirror and
     * is masked off; a negative remap entry toggles mirror again, so both together cancel.
     * Example: 0x83 with remap[3] = 0x85 draws glyph 5 unmirrored. Returns -1 for indexes that
     * stay out of range, else the chosen draw's result.
     */
    public final int drawWith(Painter painter, int seq, int frame, int dx, int dy, short handleIds[]) {
        boolean mirror = false;
        int count = glyphCount;
        if (remap != null)
            count = remap.length;
        if (seq >= count) {
            if ((seq & 0x80) == 0)
                return -1;
            mirror = !mirror;
            seq &= 127;
            if (seq >= count)
                return -1;
        }
        if (remap != null) {
            int r = remap[seq];
            if (r < 0) {
                mirror = !mirror;
                r &= 127;
            }
            seq = r;
        }
        if (seq >= glyphCount)
            return -1;
        // Mirrored drawing has no bounds test; with a null handle table the clipped draw with this
        // decoder's own handles runs, otherwise the unclipped draw with the caller's table.
        if (mirror)
            seq = drawMirrored(painter, seq, frame, dx, dy, handleIds);
        else if (handleIds == null)
            seq = draw(painter, seq, frame, dx, dy);
        else
            seq = drawOffset(painter, seq, frame, dx, dy, handleIds);
        return seq;
    }

    /**
     * Returns false (glyphCount 0, logged with code 14) on any exception. After the 4-byte header
     * and 2 skipped bytes the inflated stream holds a flags byte, glyph and handle counts, per
     * handle its id, class, mask, tile count and tile bytes, then per glyph its bounds and
     * segments, then the optional remap.
     */
    public final boolean load(InputStream in, TileSet[] tileSets, int entryIdx) {
        try {
            header = in.read();
            header = (header << 8) | in.read();
            header = (header << 8) | in.read();
            header = (header << 8) | in.read();
            state = TileSet.frameTick;

            in.skip(2);

            in = TileSet.inflate(in);
            // available() of the inflated stream plus 50, kept as a short.
            length = (short) in.available();
            length += 0x32;
            TileSet.throttle(2);
            // Stored statically, so it replaces the table used by every decoder, including ones
            // loaded earlier.
            ShapeDecoder.tileSets = tileSets;

            int hdr = in.read();
            // Bit 0: 16-bit coordinates.
            wide = (byte) (hdr & 1);
            // Bits 1-2: segment header layout.
            kind = (byte) ((hdr >> 1) & 3);
            // Bits 4-5: extra offset table.
            extFlag = (byte) ((hdr >> 4) & 3);
            // Packing split for tile entries.
            hiMask = (short) (hdr & 0xc0);
            // lowMask is the 8-bit complement of hiMask, e.g. hiMask 0xC0 gives 0x3F and hiMask 0
            // gives 0xFF.
            lowMask = (short) (hiMask ^ 255);
            // Tile-remap table follows the main streams.
            int remapPresent = (hdr & 8) != 0 ? 1 : 0;
            glyphCount = in.read();
            int numHandles = in.read();
            // The scratch tables hold at most 256 tiles over all handles; more throw and make load
            // fail.
            byte[] tmpHandleIdx = new byte[256];
            byte[] tmpSymbols = new byte[256];
            handleIds = new short[numHandles];
            int totalTiles = 0;
            for (int i = 0; i < numHandles; i++) {
                // Resource id and class of the tile set for this handle slot.
                int resId = in.read() << 8;
                resId = (resId | in.read()) << 8;
                resId = (resId | in.read()) << 8;
                resId = resId | in.read();
                byte classId = (byte) in.read();
                // A positive entryIdx replaces the class read from the stream.
                if (entryIdx > 0)
                    classId = (byte) entryIdx;
                // m selects which of the top two bits of each tile byte are flags; the remaining
                // bits form the symbol.
                int m = in.read() & 192;
                int invM = ~m;
                int tileCount = in.read();
                int lim = TileSet.unit;
                int pooled = ResourceCache.findIndex(resId, classId);
                // A found index is kept to 16 bits; -1 stays -1 and marks the slot as missing.
                if (pooled != -1)
                    pooled &= 65535;
                handleIds[i] = (short) pooled;
                for (int j = 0; j < tileCount; j++) {
                    int b = in.read();
                    // Flag bits move from 0xC0 down to 0x60 and the handle slot fills the low
                    // bits. Example: m 0xC0, b 0xC5, slot 3 gives idx 0x63 and symbol 0x05.
                    tmpHandleIdx[totalTiles] = (byte) ((((b & m) >> 1)) | i);
                    tmpSymbols[totalTiles] = (byte) (b & invM);
                    totalTiles++;
                }
            }
            idx = new byte[totalTiles];
            symbols = new byte[totalTiles];
            System.arraycopy(tmpHandleIdx, 0, idx, 0, totalTiles);
            System.arraycopy(tmpSymbols, 0, symbols, 0, totalTiles);

            segCounts = new byte[glyphCount];
            segTotals = new short[glyphCount];
            lens = new byte[glyphCount][];
            if (kind != 1)
                segHeaders = new byte[glyphCount][];
            if (extFlag != 0)
                segComp = new byte[glyphCount][];
            segData = new byte[glyphCount][][];
            if (wide == 0)
                offsets = new byte[glyphCount << 2];
            else
                offsets = new byte[glyphCount << 3];

            TileSet.throttle(2);

            for (int i = 0; i < glyphCount; i++) {
                int segCount = in.read();
                if (wide == 0)
                    ByteUtil.readFully(in, offsets, i << 2, 4);
                else
                    ByteUtil.readFully(in, offsets, i << 3, 8);
                if (kind == 0)
                    segHeaders[i] = new byte[(segCount * 12) << wide];
                else if (kind == 2)
                    segHeaders[i] = new byte[12 << wide];
                if (extFlag == 2)
                    segComp[i] = new byte[segCount << (1 + wide)];
                else if (extFlag == 1)
                    segComp[i] = new byte[((1 + wide) << 1)];

                segData[i] = new byte[segCount][];
                // top is the index of the last segment; a one-segment glyph stores 0, which the
                // draw methods read as no segment choice.
                int top = segCount - 1;
                segCounts[i] = (byte) top;
                if (top > 0)
                    lens[i] = new byte[top + 1];
                for (int j = 0; j <= top; j++) {
                    int palN = in.read();
                    // Each segment starts with its entry count and duration; per-segment durations
                    // are kept only when the glyph has several segments, otherwise only the total.
                    if (top > 0) {
                        lens[i][j] = (byte) in.read();
                        segTotals[i] += lens[i][j];
                    } else {
                        segTotals[i] += in.read();
                    }

                    if (kind == 0 || (kind == 2 && j == 0))
                        ByteUtil.readFully(in, segHeaders[i], j * 12 << wide, 12 << wide);

                    if (extFlag == 2 || (extFlag == 1 && j == 0))
                        ByteUtil.readFully(in, segComp[i], j * 2 << wide, 2 << wide);

                    // Entries are 3 bytes in narrow mode and 5 in wide mode.
                    segData[i][j] = new byte[palN * ((2 << wide) + 1)];
                    in.read(segData[i][j]);
                }

                // Drop an extra offset table that holds only zeros.
                if (extFlag != 0) {
                    int n;
                    // Scans from the end for a nonzero byte; n below 0 means all zero or empty,
                    // and getExtra then returns 0 for this glyph.
                    for (n = segComp[i].length; --n >= 0 && segComp[i][n] == 0;) {
                    }
                    if (n < 0)
                        segComp[i] = null;
                }
            }

            if (remapPresent != 0) {
                int remapLen = in.read();
                remap = new byte[remapLen];
                in.read(remap);
            }

            // Without any multi-segment glyph the duration tables are not needed.
            int top;
            // Looks for any glyph with its own duration table; if none exists, the three tables
            // are dropped and the draw methods, getSegLen and getFirstSeg take their
            // single-segment paths.
            for (top = glyphCount; --top >= 0 && lens[top] == null;) {
            }
            if (top < 0) {
                segCounts = null;
                segTotals = null;
                lens = null;
            }
            in.close();
            return true;
        } catch (Exception e) {
            glyphCount = 0;
            ByteUtil.logMessage(14, Integer.toHexString(header) + "," + in + "," + e.toString());
            return false;
        }
    }

    /**
     * Total duration of a glyph after remap with the mirror bit dropped: 1 when no glyph has
     * several segments, 0 for an index outside remap or glyphCount.
     */
    public final int getSegLen(int seq) {
        if (remap != null) {
            if (seq >= remap.length)
                return 0;
            seq = remap[seq] & 127;
        }
        return seq < glyphCount ? (segTotals == null ? 1 : segTotals[seq]) : 0;
    }

    /**
     * Like draw, but x is mirrored around dx, tiles go through drawTileFlipped, there is no bounds
     * test, a null handle table falls back to this decoder's, and exceptions log code 13.
     */
    public final int drawMirrored(Painter painter, int seq, int frame, int dx, int dy, short[] handleIds) {
        int seg = 0;
        try {
            if (segCounts != null && segCounts[seq] != 0) {
                int idx = frame % segTotals[seq];
                seg = segCounts[seq] & 0xFF;
                int rem = segTotals[seq] - idx - lens[seq][seg];
                while (seg > 0 && rem > 0) {
                    seg--;
                    rem -= lens[seq][seg];
                }
            }

            if (handleIds == null)
                handleIds = this.handleIds;
            byte[] s = segData[seq][seg];
            state = TileSet.frameTick;
            if (wide == 0) {
                for (int i = s.length - 1; i > 0;) {
                    int y = s[i--] + dy;
                    int x = dx - s[i--];
                    int packed = s[i--];
                    int tile = packed & lowMask;
                    int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                    short handle = handleIds[idx[tile] & 31];
                    if (handle >= 0)
                        tileSets[handle].drawTileFlipped(painter, symbols[tile], x, y, t);
                }
            } else {
                for (int i = s.length - 1; i > 0;) {
                    int y = ((s[i--] & 255) | (s[i--] << 8)) + dy;
                    int x = dx - ((s[i--] & 255) | (s[i--] << 8));
                    int packed = s[i--];
                    int tile = packed & lowMask;
                    int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                    short handle = handleIds[idx[tile] & 31];
                    if (handle >= 0)
                        tileSets[handle].drawTileFlipped(painter, symbols[tile], x, y, t);
                }
            }
        } catch (Exception e) {
            ByteUtil.logMessage(13, Integer.toHexString(header) + "," + seq + "," + seg + "," + handleIds + "," + e.toString());
            return -2;
        }
        return seg;
    }

    /**
     * Returns the last segment index of glyph 0 for every seq, or 1 once the duration tables were
     * dropped.
     */
    public final int getFirstSeg(int seq) {
        return segCounts == null ? 1 : segCounts[0];
    }

    /**
     * Packs a glyph's extra offset into one int: x in the low 16 bits, negated when the remap
     * entry has its mirror bit, y in the high 16 bits. Gives 0 when the file has no such table,
     * the index lies outside remap, or the glyph's table held only zeros. Example: x -3 mirrored
     * and y -2 give 0xFFFE0003.
     */
    public final int getExtra(int seq, int idx) {
        if (extFlag == 0)
            return 0;
        boolean neg = false;
        if (remap != null) {
            if (seq >= remap.length)
                return 0;
            neg = remap[seq] < 0;
            seq = remap[seq] & 127;
        }
        if (seq >= segComp.length || segComp[seq] == null)
            return 0;
        int x, y;
        // With one table per glyph the segment index is ignored.
        if (extFlag == 1)
            idx = 0;
        if (wide == 0) {
            idx <<= 1;
            x = segComp[seq][idx];
            y = segComp[seq][idx + 1];
        } else {
            idx <<= 2;
            x = (segComp[seq][idx++] << 8) | (segComp[seq][idx++] & 255);
            y = (segComp[seq][idx++] << 8) | (segComp[seq][idx] & 255);
        }
        x = (neg ? -x : x) & 65535;
        y = (y & 65535) << 16;
        return x | y;
    }

    /**
     * Like draw, but without the bounds test and through drawTileUnclipped with the caller's
     * handle table (this decoder's when null), in both narrow and wide modes; exceptions log code
     * 12.
     */
    public final int drawOffset(Painter painter, int seq, int frame, int dx, int dy, short[] handleIds) {
        int seg = 0;
        try {
            if (segCounts != null && segCounts[seq] != 0) {
                int idx = frame % segTotals[seq];
                seg = segCounts[seq] & 0xFF;
                int rem = segTotals[seq] - idx - lens[seq][seg];
                while (seg > 0 && rem > 0) {
                    seg--;
                    rem -= lens[seq][seg];
                }
            }

            if (handleIds == null)
                handleIds = this.handleIds;
            byte[] s = segData[seq][seg];
            state = TileSet.frameTick;
            if (wide == 0) {
                for (int i = s.length - 1; i > 0;) {
                    int y = s[i--] + dy;
                    int x = s[i--] + dx;
                    int packed = s[i--];
                    int tile = packed & lowMask;
                    int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                    short handle = handleIds[idx[tile] & 31];
                    if (handle >= 0)
                        tileSets[handle].drawTileUnclipped(painter, symbols[tile], x, y, t);
                }
            } else {
                for (int i = s.length - 1; i > 0;) {
                    int y = ((s[i--] & 255) | (s[i--] << 8)) + dy;
                    int x = ((s[i--] & 255) | (s[i--] << 8)) + dx;
                    int packed = s[i--];
                    int tile = packed & lowMask;
                    int t = ((idx[tile] & 96) | (packed & hiMask)) >> 5;
                    short handle = handleIds[idx[tile] & 31];
                    if (handle >= 0)
                        tileSets[handle].drawTileUnclipped(painter, symbols[tile], x, y, t);
                }
            }
        } catch (Exception e) {
            ByteUtil.logMessage(12, Integer.toHexString(header) + "," + seq + "," + seg + "," + handleIds + "," + e.toString());
            return -2;
        }
        return seg;
    }
}
