/*
 * Loads a compressed map stream into tile images, prebuilt multi-cell blocks, layered tile grids
 * and two record tables of scenery scanned in vertical order, then draws them with per-layer
 * parallax and frame animation. The last layer's flag bytes double as wall data: the bits 16 >>
 * quadrant mark blocked quarters of each block, and isWalkable, hasLineOfSight, findPath and
 * castRay all read that half-block grid. updateViewport moves the record cursors that drawLayers
 * and drawSprites start from, so it runs before them each frame. load must succeed before any
 * drawing or movement query, and loadBlocks calls isWalkable, so it needs the walls too.
 */
package app.ui;

import app.ui3.Bitmap;
import app.ui3.Painter;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TileMap {

    public static int unitSize;
    public static int spriteTotal;
    public static String bannerText;
    public static String parameterText;
    public static String label;
    public static int sizeLimit;
    public static int imageBudget;
    public static int runs;
    public static String mapName, areaName, regionName;
    public static int mapType, areaType, instanceId;
    /**
     * Indexed by heading code: [h][0] lists the heading codes findPath may take next from heading
     * h, and [h][1] holds their unpacked x and y steps in pairs; row 3 lists eight codes and
     * serves as the start heading.
     */
    public static final byte[][][] shapeTable;
    /**
     * Per-layer horizontal parallax factor in 1/128 units: drawLayers scrolls a layer by factor *
     * viewX >> 7, so 128 follows the view exactly and 64 moves at half speed.
     */
    private        int[]           layerOffsetXs;
    private        int[]           layerWidths;
    /**
     * Per-layer tile bytes, row-major with layerWidths[layer] entries per row; how a byte is read
     * depends on the top two bits of the matching layerFlags byte.
     */
    private        byte[][]        layerTiles;
    private        short           spriteOffsetY;
    private        short           clipOffsetY;
    private        short           clipCount;
    public         int             blockCount;
    /**
     * Subset of valueRanges whose scale is 1 and whose valid flag is false, rebuilt by loadBlocks
     * in reverse of their order in valueRanges.
     */
    public         ValueRange[]    doorBlocks;
    public         int             blockTotal;
    /**
     * Half the tile width; load uses it as the findPath step cost for heading codes 1 and 9.
     */
    private        byte            halfTileW;
    private        int[]           layerHeights;
    private        byte            phaseIndex;
    private        short           clipMarginY;
    private        short           pathLimitX;
    /**
     * Prebuilt image per block type, or null when the image budget ran out or building failed;
     * drawTile then falls back to blockCells.
     */
    private        Bitmap[]        blockImages;
    private        Bitmap[]        tileImages;
    private        short           pathLimitY;
    /**
     * Main-layer width in blocks; the half-block wall grid is twice as wide, and wall cell indices
     * are blockRow * blocksWide + blockColumn.
     */
    short           blocksWide;
    /**
     * Same array as the main layer's layerFlags: per block, bits 4 down to 1 (mask 16 >> quadrant)
     * mark blocked quarters, with quadrant = (row & 1) * 2 + (col & 1) in half-block coordinates,
     * while the top two bits select the draw mode.
     */
    private        byte[]          wallBits;
    private        short           spriteOffsetX;
    /**
     * First sprite record at or below the current view top, kept by updateViewport between frames.
     */
    private        short           spriteCursor;
    private        short           spriteCursorX;
    private        short           clipShiftX;
    /**
     * Maps a kind index to a layer index in objectLayers or spriteLayers, or to a negative value
     * when the resource was not found, in which case records of that kind are not drawn.
     */
    private        short[]         spriteIndexMap;
    private        ShapeDecoder[]  spriteLayers;
    short           rowCount;
    /**
     * Index of the last layer, whose size defines the wall grid and the map's pixel size.
     */
    private        byte            mainLayer;
    private        byte            radius;
    /**
     * Per block type: byte 0 packs rows - 1 in the high nibble and columns - 1 in the low nibble,
     * followed by row-major tile indices; set to null once a prebuilt image replaces it.
     */
    private        byte[][]        blockCells;
    public         ValueRange[]    valueRanges;
    /**
     * Per-layer flag bytes parallel to layerTiles; their top two bits choose plain tile (0), block
     * origin (0x40), cell inside a block (0x80) or animated tile (0xC0).
     */
    private        byte[][]        layerFlags;
    /**
     * Set to 1 when a tile sheet was missing during load, which makes drawLayers clear the screen
     * before drawing so the gaps show black.
     */
    private        byte            dirty;
    /**
     * frameCount tile indices per animated tile, read as frameIndices[tile * frameCount +
     * phaseIndex]; 255 means nothing to draw.
     */
    private        byte[]          frameIndices;
    public         byte            tileHeight;
    public         int             viewHeightPx;
    /**
     * Ticks each animation frame lasts; load sets it to -1 when the stored frame count was 8 or
     * more, which keeps phaseIndex at 0.
     */
    private        byte            phaseCount;
    private        byte            halfTileH;
    /**
     * Five bytes per record: an index into spriteKinds and spriteIds, then big-endian signed x and
     * y; updateViewport and drawLayers stop early on y, so the order by y matters.
     */
    private        byte[]          clipRecords;
    /**
     * Seven bytes per region: column, row, width and height in tiles, then red, green and blue,
     * filled before the last layer is drawn.
     */
    private        byte[]          tintRegions;
    private        TileSet[]       objectLayers;
    private        byte            frameCount;
    public         int             mapId;
    /**
     * First clip record drawLayers looks at, moved by updateViewport and set back to 0 by reset.
     */
    private        short           clipIndex;
    /**
     * Last clip top that triggered the backward cursor scan in updateViewport, so an unchanged
     * position does not repeat it; load sets it to 1.
     */
    private        short           lastScrollX;
    private        short           scrollX;
    private        short           spriteCount;
    private        short           parallaxX;
    private        byte[]          spriteKinds;
    private        short           scrollY;
    public         int             pixelWidth;
    private        int[]           layerOffsetYs;
    private        short           parallaxY;
    private        byte            verticalRadius;
    private        short           clipMarginX;
    /**
     * Per-record id passed to the layer's draw call, parallel to spriteKinds.
     */
    private        byte[]          spriteIds;
    public         byte            tileWidth;
    /**
     * Seven bytes per record: a big-endian sort key, a record index, then big-endian x and y;
     * drawSprites and updateViewport compare the key with the view limits.
     */
    private        byte[]          spriteRecords;
    /**
     * Next sprite record drawSprites will draw; it advances across calls within a frame, and
     * updateViewport resets it to spriteCursor.
     */
    private        short           drawCursor;
    private final  byte[][]        directions;
    private final  byte[][]        turnTable;
    private final  byte[][][]      wallTable;
    private final  byte[]          cornerOffsets;
    /**
     * Step cost per heading code in findPath, filled at the end of a successful load; codes never
     * filled cost 0.
     */
    private final  byte[]          pathCosts;
    /**
     * ScriptBlock entries built by loadSprites and searched from the end by the find methods.
     */
    public         ObjectList      spriteList;
    /**
     * Overwritten by the first byte of each loadBlocks input; 4 until then.
     */
    public         byte            tileShape;

    static {
        // Eleven rows so that heading codes up to 10 index it directly; rows never filled stay
        // null and are skipped below.
        shapeTable = new byte[11][2][];
        TileMap.shapeTable[4][0] = new byte[]{4, 0, 8};
        TileMap.shapeTable[6][0] = new byte[]{6, 10, 2};
        TileMap.shapeTable[1][0] = new byte[]{1, 0, 2};
        TileMap.shapeTable[9][0] = new byte[]{9, 10, 8};
        TileMap.shapeTable[0][0] = new byte[]{4, 0, 8, 1, 2};
        TileMap.shapeTable[2][0] = new byte[]{6, 10, 2, 1, 0};
        TileMap.shapeTable[8][0] = new byte[]{9, 8, 10, 4, 0};
        TileMap.shapeTable[10][0] = new byte[]{9, 8, 10, 6, 2};
        TileMap.shapeTable[3][0] = new byte[]{4, 6, 1, 9, 0, 2, 8, 10};
        // Each direction code packs its x and y step in two bits each; unpack them into step pairs.
        for (int i = TileMap.shapeTable.length - 1; i >= 0; --i) {
            if (TileMap.shapeTable[i][0] != null) {
                // The step array holds two entries per code, x first and then y.
                TileMap.shapeTable[i][1] = new byte[TileMap.shapeTable[i][0].length << 1];
                for (int j = TileMap.shapeTable[i][0].length - 1; j >= 0; --j) {
                    // Subtracting each 2-bit field from 1 turns 0, 1 and 2 into +1, 0 and -1, so
                    // one code yields both step signs.
                    final int dx = 1 - (TileMap.shapeTable[i][0][j] >>> 2 & 0x3);
                    final int dy = 1 - (TileMap.shapeTable[i][0][j] & 0x3);
                    TileMap.shapeTable[i][1][j << 1] = (byte) dx;
                    TileMap.shapeTable[i][1][(j << 1) + 1] = (byte) dy;
                }
            }
        }
    }

    public TileMap() {
        // Ray steps for castRay directions 0 to 7: the first four move one pixel along one axis,
        // the last four move two pixels in x and one in y, which is why castRay halves the
        // distance budget for them.
        this.directions = new byte[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}, {-2, -1}, {-2, 1}, {2, 1}, {2, -1}};

        // For each diagonal direction (row = direction & 3), three fallback directions that
        // castRay tries from the last entry to the first when the diagonal is blocked.
        this.turnTable = new byte[][]{new byte[]{5, 0, 1}, new byte[]{4, 1, 2}, new byte[]{7, 2, 3}, new byte[]{6, 0, 3}};

        // Per straight direction and passing side (0 or 1 from castRay's wall scan), two fallback
        // directions, tried last entry first.
        this.wallTable = new byte[][][]{{{1, 4}, {3, 7}}, {{0, 4}, {2, 5}}, {{1, 5}, {3, 6}}, {{0, 7}, {2, 6}}};

        // Four bytes per direction for traceDistance: offset from the tested point to the first
        // probe, then from the first probe to the second; for direction 0 the probes sit at (x -
        // 3, y - 3) and (x + 3, y - 3).
        this.cornerOffsets = new byte[]{-3, -3, 6, 0, -3, -3, 0, 6, -3, 3, 6, 0, 3, -3, 0, 6, 3, -3, -6, 3, -3, 0, 6, 3, -3, 3, 6, -3, 3, 0, -6, -3};

        this.pathCosts = new byte[11];

        this.spriteList = new ObjectList();

        this.tileShape = 4;
    }

    // Builds the wall bits around a half-block cell, rotated for the given direction, plus the cell's own wall bit.
    private byte tileNibble(final int col, final int row, final byte rotation) {
        // Wall bits are stored per block, so the half-block column and row are halved for the cell
        // index and their low bits pick the quadrant: col 5, row 2 gives cell blocksWide + 2 and
        // quadrant 1.
        final int cell = (row >> 1) * this.blocksWide + (col >> 1);
        final int quadrant = ((row & 1) << 1) + (col & 1);
        // quadrant ^ 2 is the quadrant in the same column on the other row of a block, so this
        // shift reads the vertical neighbour's wall bit; a top-row quadrant finds its upper
        // neighbour in the block above and its lower one in its own block.
        final int verticalShift = 4 - (quadrant ^ 0x2);
        int above;
        int below;
        if (quadrant < 2) {
            // Rows and columns beyond the map count as walls, which also keeps the reads inside
            // wallBits.
            above = (row == 0) ? 1 : (this.wallBits[cell - this.blocksWide] >> verticalShift & 0x1);
            below = (this.wallBits[cell] >> verticalShift & 0x1) << 2;
        } else {
            above = this.wallBits[cell] >> verticalShift & 0x1;
            below = (row == (this.rowCount << 1) - 1) ? 4 : ((this.wallBits[this.blocksWide + cell] >> verticalShift & 0x1) << 2);
        }
        // Layout before rotation: bit 0 wall above, bit 1 wall left, bit 2 wall below, bit 3 wall
        // right.
        final int vertical = above | below;
        final int horizontalShift = 4 - (quadrant ^ 0x1);
        int left;
        int right;
        if ((quadrant & 0x1) == 0x0) {
            left = vertical | ((col == 0) ? 2 : ((this.wallBits[cell - 1] >> horizontalShift & 0x1) << 1));
            right = (this.wallBits[cell] >> horizontalShift & 0x1) << 3;
        } else {
            left = vertical | (this.wallBits[cell] >> horizontalShift & 0x1) << 1;
            right = (col == (this.blocksWide << 1) - 1) ? 8 : ((this.wallBits[cell + 1] >> horizontalShift & 0x1) << 3);
        }
        final int sides = right | left;
        // Copying the nibble into the next four bits and shifting right by rotation rotates it, so
        // bit 0 becomes the wall in front for direction = rotation and bits 1 and 3 the two side
        // walls (left and right for direction 0, right and left for direction 2); bit 4 is the
        // quarter's own wall.
        return (byte) ((sides | sides << 4) >> rotation & 0xF | (this.wallBits[cell] >> 4 - quadrant & 0x1) << 4);
    }

    /**
     * Pixels free ahead of a point inside its 8-pixel half-block cell for straight directions 0 to
     * 3, or -1 when blocked, given the rotated mask from tileNibble. span starts as the distance
     * to the cell's front edge and offset as the position across the move, measured from the side
     * wall in bit 1; for direction 0 at (21, 42) that is offset 5 and span 2.
     */
    private static int lineSpan(final int x, final int y, final byte direction, final byte mask) {
        int offset;
        int span;
        if (direction == 0) {
            offset = x & 0x7;
            span = y & 0x7;
        } else if (direction == 2) {
            offset = 7 - (x & 0x7);
            span = 7 - (y & 0x7);
        } else if (direction == 3) {
            span = 7 - (x & 0x7);
            offset = y & 0x7;
        } else {
            span = x & 0x7;
            offset = 7 - (y & 0x7);
        }
        // Neither the front wall nor the cell's own wall: the move may run 4 pixels past the edge
        // into the next cell.
        if ((mask & 0x11) == 0x0) {
            span += 4;
        } else if ((mask & 0x1B) != 0x1 && (mask & 0x1B) != 0xB) {
            // Own wall with both side walls, own wall with front and back walls, or own wall alone
            // blocks every move from this cell.
            if ((mask & 0x1A) == 0x1A || (mask & 0x15) == 0x15 || mask == 16) {
                span = -1;
            } else if (mask == 19) {
                // Mask 19 is own, front and bit-1 side walls; the cut differs for even directions
                // (0, 2) and odd ones (1, 3): even with offset 6 gives span - 5.
                if ((direction & 0x1) == 0x0) {
                    span -= 8 - (offset >> 1);
                } else {
                    span -= (8 - offset) << 1;
                }
            } else if (mask == 25) {
                if ((direction & 0x1) == 0x0) {
                    span -= (offset >> 1) + 4;
                } else {
                    span -= offset << 1;
                }
            } else if ((mask & 0x1B) == 0x3) {
                if ((direction & 0x1) == 0x0) {
                    span -= (8 - offset) >> 1;
                } else if (offset < 4) {
                    span -= (4 - offset) << 1;
                }
            } else if ((mask & 0x1B) == 0x9) {
                if ((direction & 0x1) == 0x0) {
                    span -= offset >> 1;
                } else if (offset > 4) {
                    span -= (offset - 4) << 1;
                }
            } else if (mask == 17) {
                if ((direction & 0x1) != 0x0) {
                    span = -1;
                } else {
                    span -= 5;
                }
            } else if (mask == 18) {
                if ((direction & 0x1) == 0x0 || offset < 4) {
                    span = -1;
                }
            } else if (mask == 24) {
                if ((direction & 0x1) == 0x0) {
                    span = -1;
                } else if (offset >= 4) {
                    span = -1;
                }
            } else if ((mask & 0x15) == 0x14 && (direction & 0x1) == 0x0) {
                if (span > 4) {
                    span = -1;
                }
            } else if ((mask & 0x15) != 0x14 || !((mask & 0x2) == 0x0 && offset < 4 || (mask & 0x8) == 0x0 && offset >= 4)) {
                span = -1;
            }
        }
        return span;
    }

    /**
     * Draws block type index with its top-left at (x, y), using the prebuilt image when there is
     * one, otherwise each cell's tile on a fixed 16-pixel grid.
     */
    private void drawTile(final Painter painter, final int index, final int x, final int y) {
        if (this.blockImages[index] != null) {
            painter.drawImage(this.blockImages[index], x, y, 20);
        } else {
            final byte[] cells = this.blockCells[index];
            final int lastCol = cells[0] & 0xF;
            int cursor = cells.length;
            // Cells follow the size byte in row-major order, so walking rows and columns downward
            // while pre-decrementing cursor from the array end pairs each cell with its position;
            // a 2-by-3 block reads bytes 6 down to 1.
            for (int row = (cells[0] & 0xF0) >> 4; row >= 0; --row) {
                final int rowY = y + (row << 4);
                for (int col = lastCol; col >= 0; --col) {
                    painter.drawImage(this.tileImages[cells[--cursor] & 0xFF], (col << 4) + x, rowY, 20);
                }
            }
        }
    }

    /**
     * Renders a block's cells once into a new bitmap sized from its size byte and the tile size,
     * returning an immutable copy, or null when anything throws.
     */
    private Bitmap buildTileImage(final int index) {
        Bitmap image = null;
        try {
            final int cols = (this.blockCells[index][0] & 0xF) + 1;
            final int rows = ((this.blockCells[index][0] & 0xF0) >> 4) + 1;
            final Bitmap mutableImage = Bitmap.create(cols * this.tileWidth, rows * this.tileHeight);
            // drawTile takes its cell path here because load sets blockImages[index] to null
            // before calling this.
            this.drawTile(mutableImage.getPainter(), index, 0, 0);
            image = Bitmap.copyOf(mutableImage);
        } catch (Exception ex) {
            // no prebuilt image; the block is drawn from its cells instead
        }
        return image;
    }

    // Free distance from a point in the given direction, sampled at the two corner probes of that direction.
    private int traceDistance(final int x, final int y, final byte direction) {
        int result = -1;
        // Each direction owns four cornerOffsets entries, hence the shift by 2.
        final int base = direction << 2;
        final int firstX = x + this.cornerOffsets[base];
        final int firstY = y + this.cornerOffsets[base + 1];
        if (firstX >= 0 && firstY >= 0) {
            final int col = firstX >> 3;
            final int row = firstY >> 3;
            // Probes outside the half-block grid leave the result at -1, so the map edge blocks
            // like a wall.
            if (row < this.rowCount << 1 && col < this.blocksWide << 1) {
                byte nibble = this.tileNibble(col, row, (byte) (direction & 0x3));
                int first;
                // Bit 2 of the direction separates straight directions (0 to 3), measured by
                // lineSpan, from diagonal ones (4 to 7), measured by edgeDistance; both get the
                // nibble rotated by direction & 3.
                if ((direction & 0x4) == 0x0) {
                    first = lineSpan(firstX, firstY, direction, nibble);
                } else {
                    first = edgeDistance(firstX, firstY, direction, nibble);
                }
                if (first >= 0) {
                    final int secondX = firstX + this.cornerOffsets[base + 2];
                    final int secondY = firstY + this.cornerOffsets[base + 3];
                    // The second probe reuses the first nibble while it lies in the same
                    // half-block cell and rebuilds it only after crossing into another.
                    if (col != secondX >> 3 || row != secondY >> 3) {
                        if (secondX < 0 || secondY < 0) {
                            return result;
                        }
                        final int secondCol = secondX >> 3;
                        final int secondRow = secondY >> 3;
                        if (secondRow >= this.rowCount << 1 || secondCol >= this.blocksWide << 1) {
                            return result;
                        }
                        nibble = this.tileNibble(secondCol, secondRow, (byte) (direction & 0x3));
                    }
                    if ((direction & 0x4) == 0x0) {
                        result = lineSpan(secondX, secondY, direction, nibble);
                    } else {
                        result = edgeDistance(secondX, secondY, direction, nibble);
                    }
                    // Keeps the smaller of the two probe distances, so a -1 from the second probe
                    // blocks the move; first 3 and second 5 give 3.
                    if (result >= first) {
                        result = first;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Diagonal counterpart of lineSpan for directions 4 to 7, returning a step count or -1: reach
     * and depth are the distances to the two cell edges the diagonal heads toward, so for
     * direction 4 at (13, 10) reach is 2 (from y) and depth is 5 (from x).
     */
    private static int edgeDistance(final int x, final int y, final byte direction, final byte mask) {
        int reach;
        int depth;
        if (direction == 4) {
            reach = y & 0x7;
            depth = x & 0x7;
        } else if (direction == 6) {
            reach = 7 - (y & 0x7);
            depth = 7 - (x & 0x7);
        } else if (direction == 7) {
            reach = 7 - (x & 0x7);
            depth = y & 0x7;
        } else {
            reach = x & 0x7;
            depth = 7 - (y & 0x7);
        }
        int result;
        if ((mask & 0x11) != 0x0 && (mask & 0x1B) != 0x1 && (mask & 0x1B) != 0xB) {
            // Own wall with both sides, own wall with front and back, or own wall alone: no
            // diagonal move.
            if ((mask & 0x1A) == 0x1A || (mask & 0x15) == 0x15 || mask == 16) {
                result = -1;
            } else if (mask == 19) {
                if ((direction & 0x1) == 0x0) {
                    // Small values go negative and so count as blocked in castRay: depth 6, reach
                    // 7 gives (3 + 7 - 8) >> 1 = 1, while depth 2, reach 3 gives -2.
                    result = ((depth >> 1) + reach - 8) >> 1;
                } else {
                    result = (reach - ((8 - depth) << 1)) >> 1;
                }
            } else if (mask == 25) {
                if ((direction & 0x1) == 0x0) {
                    result = depth >> 1;
                    if (reach < result + 4) {
                        result = -1;
                    }
                } else {
                    result = depth << 1;
                    if (reach <= result) {
                        result = -1;
                    }
                }
            } else if ((mask & 0x1B) == 0x3) {
                if ((direction & 0x1) == 0x0) {
                    result = (reach - ((8 - depth) >> 1)) >> 1;
                    final int half = depth >> 1;
                    if (result >= half) {
                        result = half;
                    }
                } else {
                    result = ((reach - 8) >> 1) + depth;
                    if (reach < result) {
                        result = reach;
                    }
                }
            } else if ((mask & 0x1B) == 0x9) {
                if ((direction & 0x1) == 0x0) {
                    result = depth >> 1;
                    if (reach < result) {
                        result = -1;
                    }
                } else {
                    result = depth << 1;
                    // depth is moved to the far half of the cell; reach below twice that blocks,
                    // so depth 6 needs reach of at least 4.
                    depth -= 4;
                    if (reach < depth << 1) {
                        result = -1;
                    } else if (reach < result) {
                        result = reach;
                    }
                }
            } else if (mask == 17) {
                result = reach - 4;
                if ((direction & 0x1) != 0x0) {
                    result = -1;
                } else if (result >= depth >> 1) {
                    result = depth >> 1;
                }
            } else if (mask == 18) {
                result = (depth - 4) << 1;
                if ((direction & 0x1) == 0x0) {
                    result = -1;
                } else if (reach < result) {
                    result = reach;
                }
            } else if (mask == 24) {
                if ((direction & 0x1) == 0x0) {
                    result = -1;
                } else if (depth >= 4) {
                    result = -1;
                } else if (reach < depth << 2) {
                    result = reach;
                } else {
                    result = depth << 2;
                }
            } else if ((mask & 0x15) == 0x14) {
                if ((direction & 0x1) == 0x0) {
                    if (reach > 4) {
                        return -1;
                    }
                    if (reach + 4 < depth >> 1) {
                        return reach + 4;
                    }
                    return depth >> 1;
                }
                if ((mask & 0x2) == 0x0 && depth < 4) {
                    return reach;
                }
                if ((mask & 0x8) == 0x0 && depth >= 4) {
                    if (reach < (depth - 4) << 1) {
                        return reach;
                    }
                    return (depth - 4) << 1;
                }
                result = -1;
            } else {
                result = -1;
            }
        } else {
            // Open front, or a front wall with both sides alike: each even-direction step moves 2
            // in x, capping it at depth / 2 steps, while odd directions count half steps that
            // castRay halves again, so min(depth * 2, reach) becomes min(depth, reach / 2).
            // Direction 4 with depth 5 and reach 2 gives 2.
            if ((direction & 0x1) == 0x0) {
                result = depth >> 1;
            } else {
                result = depth << 1;
            }
            if (reach < result) {
                result = reach;
            }
        }
        return result;
    }

    // Moves from (x, y) along a direction, sliding along walls; returns the end point packed as (x << 16) + y.
    public final int castRay(int x, int y, final byte direction, final int distance) {
        int step = 0;
        // At most ten legs, so a ray sliding around walls always ends.
        byte attempts = 10;
        // Diagonal directions move two pixels per step in x, so their budget is halved: distance
        // 20 allows 10 diagonal steps.
        int remaining = distance >> (direction >> 2);
        while (remaining > 0 && step >= 0 && attempts-- > 0) {
            // The probe starts one step ahead of the current point, which the + 1 below makes up
            // for.
            step = this.traceDistance(this.directions[direction][0] + x, this.directions[direction][1] + y, direction);
            if (step >= 0) {
                // Directions 5 and 7 come back from edgeDistance in half steps.
                if ((direction & 0x5) == 0x5) {
                    step >>= 1;
                }
                // Each leg takes the free distance plus one, capped at what remains: free 4 with
                // 10 remaining moves 5 and leaves 5.
                if (++step > remaining) {
                    step = remaining;
                }
                x += this.directions[direction][0] * step;
                y += this.directions[direction][1] * step;
                remaining -= step;
                continue;
            }
            if ((direction & 0x4) != 0x0) {
                // diagonal blocked: try the allowed turns of this diagonal
                byte turn = 0;
                // turnTable entries are tried from last to first, stopping at the first with room;
                // if none has room step stays negative and the loop ends.
                for (int i = 2; i >= 0 && step < 0; --i) {
                    turn = this.turnTable[direction & 0x3][i];
                    step = this.traceDistance(this.directions[turn][0] + x, this.directions[turn][1] + y, turn);
                }
                if (step >= 0) {
                    if ((turn & 0x5) == 0x5) {
                        step >>= 1;
                    }
                    if (++step > remaining) {
                        step = remaining;
                    }
                    x += this.directions[turn][0] * step;
                    y += this.directions[turn][1] * step;
                    remaining -= step;
                }
                continue;
            }
            // straight move blocked: follow the wall to find which side it can be passed on (2 = neither)
            final int probeX = (this.directions[direction][0] << 2) + x;
            final int probeY = (this.directions[direction][1] << 2) + y;
            final int probeCol = probeX >> 3;
            final int probeRow = probeY >> 3;
            int corner = (((probeRow & 1) << 1) + (probeCol & 1)) ^ 3;
            int side = 2;
            final int blockRow = probeRow >> 1;
            final int blockCol = probeCol >> 1;
            int cell = this.blocksWide * blockRow + blockCol;
            findSide:
            {
                // For directions 0 and 2 the wall runs along a row, so the scans move sideways
                // along it; the other branch mirrors this along a column.
                if ((direction & 0x1) == 0x0) {
                    int neighbour;
                    // neighbour addresses the block holding the half-block row between the mover
                    // and the wall row; a probe above the map leaves side 2.
                    if (direction == 0) {
                        if (blockRow < 0) {
                            side = 2;
                            break findSide;
                        }
                        if ((corner & 0x2) == 0x0) {
                            neighbour = this.blocksWide + cell;
                        } else {
                            neighbour = cell;
                        }
                    } else {
                        if (blockRow >= this.rowCount) {
                            side = 2;
                            break findSide;
                        }
                        if ((corner & 0x2) != 0x0) {
                            neighbour = cell - this.blocksWide;
                        } else {
                            neighbour = cell;
                        }
                    }
                    // The back scan covers up to eight half-blocks toward lower indices: a wall in
                    // the mover's row ends it (side 0 if the wall row is open there, otherwise 2),
                    // a continuing wall row with an open mover's row goes on, and an opening in
                    // both stops it with steps left.
                    int steps = 8;
                    int backCorner = corner;
                    int backNeighbour = neighbour;
                    int backCell = cell;
                    while (true) {
                        scanBack:
                        {
                            if (steps > 0) {
                                if ((backCorner & 0x1) != 0x0) {
                                    --backCell;
                                    --backNeighbour;
                                    // Running past the start of wallBits ends the back scan as if
                                    // it were exhausted.
                                    if (backCell < 0) {
                                        steps = 0;
                                        break scanBack;
                                    }
                                }
                                if ((this.wallBits[backNeighbour] & 16 >> backCorner) != 0x0) {
                                    side = ((this.wallBits[backCell] & 16 >> (backCorner ^ 0x2)) == 0x0) ? 0 : 2;
                                    steps = 0;
                                } else if ((this.wallBits[backCell] & 16 >> (backCorner ^ 0x2)) != 0x0) {
                                    backCorner ^= 1;
                                    --steps;
                                    continue;
                                }
                            }
                        }
                        // The forward scan gets one more half-block than the back scan used: an
                        // opening found behind after 3 steps leaves steps at 5, so 4 forward steps
                        // are tried.
                        int forwardSteps = 9 - steps;
                        final int scanned = forwardSteps;
                        int leftOver;
                        while (true) {
                            if (forwardSteps > 0) {
                                if ((corner & 0x1) == 0x0) {
                                    ++cell;
                                    ++neighbour;
                                    if (cell >= this.wallBits.length) {
                                        leftOver = 0;
                                        break;
                                    }
                                }
                                // A wall in the mover's row ahead ends the forward scan; side 1
                                // only if the wall row is open there.
                                if ((this.wallBits[neighbour] & 16 >> corner) != 0x0) {
                                    if ((this.wallBits[cell] & 16 >> (corner ^ 0x2)) == 0x0) {
                                        side = 1;
                                    }
                                    leftOver = 0;
                                    break;
                                }
                                if ((this.wallBits[cell] & 16 >> (corner ^ 0x2)) != 0x0) {
                                    corner ^= 1;
                                    --forwardSteps;
                                    continue;
                                }
                            }
                            leftOver = forwardSteps;
                            break;
                        }
                        // With scanned 9 and no forward opening, side stays as the scans set it;
                        // otherwise a forward opening with more than one step to spare picks side
                        // 1, and any other case picks side 0.
                        if (leftOver == 0 && scanned == 9) {
                            break;
                        }
                        if (leftOver > 1) {
                            side = 1;
                            break;
                        }
                        side = 0;
                        break;
                    }
                } else {
                    // Directions 1 and 3 scan along a column, stepping by blocksWide and toggling
                    // the row bit of corner instead.
                    int neighbour;
                    if (direction == 1) {
                        if (blockCol < 0) {
                            side = 2;
                            break findSide;
                        }
                        if ((corner & 0x1) == 0x0) {
                            neighbour = cell + 1;
                        } else {
                            neighbour = cell;
                        }
                    } else {
                        if (blockCol >= this.blocksWide) {
                            side = 2;
                            break findSide;
                        }
                        if ((corner & 0x1) != 0x0) {
                            neighbour = cell - 1;
                        } else {
                            neighbour = cell;
                        }
                    }
                    int steps = 8;
                    int backCorner = corner;
                    int backNeighbour = neighbour;
                    int backCell = cell;
                    while (true) {
                        scanBack:
                        {
                            if (steps > 0) {
                                if ((backCorner & 0x2) != 0x0) {
                                    backCell -= this.blocksWide;
                                    backNeighbour -= this.blocksWide;
                                    if (backCell < 0) {
                                        steps = 0;
                                        break scanBack;
                                    }
                                }
                                if ((this.wallBits[backNeighbour] & 16 >> backCorner) != 0x0) {
                                    if ((this.wallBits[backCell] & 16 >> (backCorner ^ 0x1)) == 0x0) {
                                        side = 0;
                                    }
                                    steps = 0;
                                } else if ((this.wallBits[backCell] & 16 >> (backCorner ^ 0x1)) != 0x0) {
                                    backCorner ^= 2;
                                    --steps;
                                    continue;
                                }
                            }
                        }
                        int forwardSteps = 9 - steps;
                        final int scanned = forwardSteps;
                        int leftOver;
                        while (true) {
                            if (forwardSteps > 0) {
                                if ((corner & 0x2) == 0x0) {
                                    cell += this.blocksWide;
                                    neighbour += this.blocksWide;
                                    if (cell >= this.wallBits.length) {
                                        leftOver = 0;
                                        break;
                                    }
                                }
                                if ((this.wallBits[neighbour] & 16 >> corner) != 0x0) {
                                    if ((this.wallBits[cell] & 16 >> (corner ^ 0x1)) == 0x0) {
                                        side = 1;
                                    }
                                    leftOver = 0;
                                    break;
                                }
                                if ((this.wallBits[cell] & 16 >> (corner ^ 0x1)) != 0x0) {
                                    corner ^= 2;
                                    --forwardSteps;
                                    continue;
                                }
                            }
                            leftOver = forwardSteps;
                            break;
                        }
                        if (leftOver == 0 && scanned == 9) {
                            break;
                        }
                        if (leftOver > 1) {
                            side = 1;
                            break;
                        }
                        side = 0;
                        break;
                    }
                }
            }
            // No passing side was found, so the ray stops here.
            if (side == 2) {
                break;
            }
            byte sideTurn = 0;
            // wallTable gives two fallback directions for this side, tried last entry first.
            for (int i = 1; i >= 0 && step < 0; --i) {
                sideTurn = this.wallTable[direction][side][i];
                step = this.traceDistance(this.directions[sideTurn][0] + x, this.directions[sideTurn][1] + y, sideTurn);
            }
            if (step >= 0) {
                if ((sideTurn & 0x4) != 0x0) {
                    // A diagonal side step is charged double against remaining, odd diagonals
                    // being halved first: free 5 on direction 4 charges 12 and moves 6 steps, on
                    // direction 7 it charges 6 and moves 3.
                    step = ((step >> (sideTurn & 0x1)) + 1) << 1;
                    if (step > remaining) {
                        step = remaining;
                    }
                    x += this.directions[sideTurn][0] * (step >> 1);
                    y += this.directions[sideTurn][1] * (step >> 1);
                    remaining -= step;
                } else {
                    ++step;
                    if (step > remaining) {
                        step = remaining;
                    }
                    x += this.directions[sideTurn][0] * step;
                    y += this.directions[sideTurn][1] * step;
                    remaining -= step;
                }
            }
        }
        // x takes the high 16 bits and y the low ones: (100, 40) returns 6553640.
        return (x << 16) + y;
    }

    /**
     * Draws sprite records from drawCursor on, shifted by parallax, and returns the key of a
     * visible record past limitY (left undrawn for a later call) or Short.MAX_VALUE when the
     * visible part is done or an error occurred.
     */
    public final int drawSprites(final Painter painter, final int viewX, final int viewY, final int viewWidth, final int viewHeight, final int tick, int limitY) {
        try {
            // Seven bytes per record; reading resumes at drawCursor.
            int offset = this.drawCursor * 7;
            // Parallax factors are in 1/128 units: parallaxX 64 with viewX 300 shifts records left
            // by 150.
            final int shiftX = this.parallaxX * viewX >> 7;
            final int shiftY = this.parallaxY * viewY >> 7;
            // limitY is scaled by the same vertical factor so it compares with unshifted keys.
            limitY = this.parallaxY * limitY >> 7;
            // Keys are compared unshifted, so the vertical shift goes into the bottom limit along
            // with the spriteOffsetY margin.
            final int bottom = viewHeight + (this.spriteOffsetY + shiftY);
            final int right = viewWidth + this.spriteOffsetX;
            for (int i = this.spriteCount - this.drawCursor; i > 0; --i) {
                final short sortKey = (short) (this.spriteRecords[offset++] << 8 | (this.spriteRecords[offset++] & 0xFF));
                // A key beyond the bottom ends the pass without moving drawCursor.
                if (sortKey > bottom) {
                    return Short.MAX_VALUE;
                }
                final int record = this.spriteRecords[offset++] & 0xFF;
                final short spriteX = (short) ((short) (this.spriteRecords[offset++] << 8 | (this.spriteRecords[offset++] & 0xFF)) - shiftX);
                // spriteOffsetX widens both edge tests so sprites anchored just off-screen still
                // draw; records outside them are skipped and counted as drawn.
                if (this.spriteOffsetX + spriteX >= 0 && spriteX <= right) {
                    if (sortKey > limitY) {
                        return sortKey;
                    }
                    ++this.drawCursor;
                    final short spriteY = (short) (this.spriteRecords[offset++] << 8 | (this.spriteRecords[offset++] & 0xFF));
                    final byte kind = this.spriteKinds[record];

                    // Kinds with the sign bit set come from resources whose id had its top bit set
                    // and are drawn by a ShapeDecoder with tick + offset + spriteY as the third
                    // argument; the others are tiles of a TileSet.
                    if (kind >= 0) {
                        if (this.spriteIndexMap[kind] >= 0) {
                            this.objectLayers[this.spriteIndexMap[kind]].drawTile(painter, this.spriteIds[record] & 0xFF, spriteX, spriteY - shiftY, 0);
                        }
                    } else {
                        final short spriteIndexValue = this.spriteIndexMap[kind & 0x3F];
                        if (spriteIndexValue >= 0) {
                            this.spriteLayers[spriteIndexValue].draw(painter, this.spriteIds[record] & 0xFF, tick + offset + spriteY, spriteX, spriteY - shiftY);
                        }
                    }
                } else {
                    // Skips the two y bytes so offset stays on a record boundary.
                    offset += 2;
                    ++this.drawCursor;
                }
            }
        } catch (Exception ex) {
            // Errors are logged with the map id and limit, and the method then reports nothing
            // pending.
            ByteUtil.logMessage(31, Integer.toHexString(this.mapId) + "," + limitY + "," + ex.toString());
        }
        return Short.MAX_VALUE;
    }

    // A* search on the half-block grid; returns the waypoints in pixels, or null when no path is found.
    public final ObjectList findPath(final short fromX, final short fromY, final short toX, final short toY, final short stopDistance, final int maxNodes) {
        // Pixel coordinates become half-block cells of 8 pixels: (100, 37) starts at cell (12, 4).
        short col = (short) (fromX >> 3);
        short row = (short) (fromY >> 3);
        final short goalCol = (short) (toX >> 3);
        final short goalRow = (short) (toY >> 3);
        this.pathLimitX = (short) (this.blocksWide << 1);
        this.pathLimitY = (short) (this.rowCount << 1);
        // Node layout: column, row, parent index in visited (-1 for the start), heading code,
        // estimated total cost, cost so far; heading 3 lets the first step go any of eight ways.
        short[] node = new short[6];
        node[0] = col;
        node[1] = row;
        node[2] = -1;
        node[3] = 3;
        // Pre-sizes visited for a Manhattan-length search plus ten.
        final int capacity = Math.abs(col - goalCol) + Math.abs(row - goalRow) + 10;
        final ObjectList visited = new ObjectList();
        visited.ensureCapacity(capacity);
        // One bit per cell, eight cells per byte, marks expanded cells.
        final byte[][] closed = new byte[this.pathLimitY][this.pathLimitX + 7 >> 3];
        // Frontier keyed by (col << 16) | row, holding the cheapest node found so far for each
        // cell.
        final Hashtable open = new Hashtable();
        // Lowest estimate accepted so far; a new neighbour is taken directly only if it does not
        // exceed it, otherwise the whole frontier is searched.
        int bestCost = 32767;
        int lineCheckDelay = 0;
        ObjectList route;
        search:
        while (true) {
            reached:
            {
                // Reaching the goal cell ends the search; a start already in the goal cell yields
                // just the start point.
                if (col != goalCol || row != goalRow) {
                    // visited keeps only column, row and parent, which is all the route rebuild
                    // needs.
                    final short[] entry = {col, row, node[2]};
                    closed[row][col >> 3] |= 128 >> (col & 0x7);
                    final short index = (short) visited.size;
                    visited.add(entry);
                    open.remove(new Integer((col << 16) | (0xFFFF & row)));
                    // Every 20th expansion checks a straight line to the goal, and a clear line
                    // ends the search with the goal linked to this cell; maxNodes is compared only
                    // on these checks.
                    if (lineCheckDelay == 0) {
                        lineCheckDelay = 20;
                        if (this.hasLineOfSight(col, row, goalCol, goalRow)) {
                            node = new short[6];
                            node[0] = goalCol;
                            node[1] = goalRow;
                            node[2] = index;
                            break reached;
                        }
                        if (maxNodes > 0 && maxNodes < index) {
                            route = null;
                            break search;
                        }
                    }
                    --lineCheckDelay;
                    short[] best = null;
                    final short heading = node[3];
                    // Neighbours come from the shapeTable row of the current heading, so the
                    // allowed next steps depend on how the cell was entered.
                    for (int i = TileMap.shapeTable[heading][1].length - 2; i >= 0; i -= 2) {
                        final byte dx = TileMap.shapeTable[heading][1][i];
                        final byte dy = TileMap.shapeTable[heading][1][i + 1];
                        final byte nextHeading = TileMap.shapeTable[heading][0][i >> 1];
                        final short nextCol = (short) (col + dx);
                        final short nextRow = (short) (row + dy);
                        // Skips steps off the grid, into expanded or walled cells, and diagonal
                        // steps whose two side cells are both walled; one open side is enough to
                        // cut the corner.
                        if (nextCol < 0 || nextCol >= this.pathLimitX || nextRow < 0 || nextRow >= this.pathLimitY || (closed[nextRow][nextCol >> 3] & 128 >> (nextCol & 0x7)) != 0x0 || !this.isWalkable(nextCol, nextRow) || (dx != 0 && dy != 0 && !this.isWalkable(col, nextRow) && !this.isWalkable(nextCol, row))) {
                            continue;
                        }
                        // Cost so far adds the new heading's step cost and 4 for a change of
                        // heading; the estimate adds ByteUtil.distance of the remaining offset in
                        // pixels (cells shifted by 3).
                        int travelled = node[5] + this.pathCosts[nextHeading];
                        if (nextHeading != heading) {
                            travelled += 4;
                        }
                        int estimate = travelled + ByteUtil.distance(nextCol - goalCol << 3, nextRow - goalRow << 3);
                        final short[] known = (short[]) open.get(new Integer((nextCol << 16) | (0xFFFF & nextRow)));
                        // A cell already in the frontier is replaced only by a cheaper estimate.
                        if (known == null || estimate < known[4]) {
                            final short[] candidate = {nextCol, nextRow, index, nextHeading, (short) estimate, (short) travelled};
                            // Taking a neighbour that does not exceed bestCost avoids a frontier
                            // scan; when it does exceed, bestCost keeps its value.
                            if (estimate <= bestCost) {
                                best = candidate;
                            } else {
                                estimate = bestCost;
                            }
                            open.put(new Integer((nextCol << 16) | (0xFFFF & nextRow)), candidate);
                            bestCost = estimate;
                        }
                    }
                    // No neighbour qualified: scan the whole frontier for the lowest estimate; an
                    // empty frontier means there is no path.
                    if (best == null) {
                        final Enumeration elements = open.elements();
                        while (elements.hasMoreElements()) {
                            final short[] candidate = (short[]) elements.nextElement();
                            if (best == null) {
                                best = candidate;
                            } else if (candidate[4] < best[4]) {
                                best = candidate;
                            }
                        }
                        if (best == null) {
                            route = null;
                            break search;
                        }
                        bestCost = best[4];
                    }
                    col = best[0];
                    row = best[1];
                    node = best;
                    continue;
                }
            }
            // Walks parent links from the goal back; the start node (parent -1) is not added
            // because fromX and fromY take its place.
            route = new ObjectList();
            short count = 0;
            for (; node[2] >= 0; node = (short[]) visited.items[node[2]]) {
                short next;
                if (count >= 2) {
                    final short[] beforeLast = (short[]) route.items[count - 2];
                    final short[] last = (short[]) route.items[count - 1];
                    // a point in line with the previous two replaces the last one
                    if ((last[1] - beforeLast[1]) * (node[0] - last[0]) == (last[0] - beforeLast[0]) * (node[1] - last[1])) {
                        route.set(node, count - 1);
                        next = (short) (count - 1);
                    } else {
                        route.add(node);
                        next = count;
                    }
                } else {
                    route.add(node);
                    next = count;
                }
                count = (short) (next + 1);
            }
            break;
        }
        if (route != null) {
            final ObjectList points = new ObjectList();
            points.add(new short[]{fromX, fromY});
            // The route was built goal first, so it is read backwards; each cell becomes its
            // centre pixel, cell (12, 4) giving (100, 36).
            for (int j = route.size - 1; j >= 0; --j) {
                final short[] step = (short[]) route.items[j];
                points.add(new short[]{(short) ((step[0] << 3) + 4), (short) ((step[1] << 3) + 4)});
            }
            // Pulls the final point back along the last leg by stopDistance: a leg of (30, 40)
            // with ByteUtil.distance 50 and stopDistance 10 moves it back by 6 and 8. Legs no
            // longer than stopDistance are left alone.
            if (stopDistance > 0 && points.size > 1) {
                final short[] last = (short[]) points.items[points.size - 1];
                final short[] previous = (short[]) points.items[points.size - 2];
                final short previousX = previous[0];
                final short previousY = previous[1];
                final short lastX = last[0];
                final short lastY = last[1];
                final int distance = ByteUtil.distance(lastX - previousX, lastY - previousY);
                short[] shortened;
                if (distance <= stopDistance) {
                    shortened = null;
                } else {
                    shortened = new short[]{(short) (lastX - (lastX - previousX) * stopDistance / distance), (short) (lastY - (lastY - previousY) * stopDistance / distance)};
                }
                if (shortened != null) {
                    points.set(shortened, points.size - 1);
                }
            }
            return points;
        }
        return null;
    }

    /**
     * Searches from the end, so with duplicate sourceIds the most recently added match is
     * returned.
     */
    public final ScriptBlock findSpriteByKey(final int key) {
        for (int i = this.spriteList.size - 1; i >= 0; --i) {
            final ScriptBlock sprite = (ScriptBlock) this.spriteList.items[i];
            if (sprite != null && sprite.sourceId == key) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * Drops the loaded map arrays and marks the map unloaded with id -1; drawing and wall queries
     * read the arrays set to null here, so they need another load first.
     */
    public final void reset() {
        this.spriteCursor = 0;
        this.clipIndex = 0;
        this.spriteKinds = null;
        this.spriteLayers = null;
        this.mapId = -1;
        this.spriteIds = null;
        this.spriteKinds = null;
        this.layerFlags = null;
        this.wallBits = null;
        this.layerTiles = null;
        this.frameIndices = null;
        this.layerWidths = null;
        this.layerHeights = null;
        this.tileImages = null;
        this.blockImages = null;
        this.blockCells = null;
        this.spriteList.clear();
        this.valueRanges = null;
        this.blockTotal = 0;
    }

    /**
     * Reads a count byte and that many entries, each a 4-byte big-endian id followed by records
     * that ScriptBlock.readRecords consumes and measures.
     */
    public final void loadSprites(final byte[] array, final int start) {
        int offset = start + 1;
        int remaining = array[start] & 0xFF;
        this.blockCount = remaining;
        // A single entry updates the existing list; any other count, including 0, rebuilds it.
        if (remaining != 1) {
            this.spriteList.clear();
        }
        for (; remaining > 0; --remaining) {
            final int id = ByteUtil.readBigEndian(array, offset, 4);
            ScriptBlock sprite = this.findSpriteById(id);
            // An id without a ScriptBlock is matched to an actor in Game.actors, creating and
            // registering a placeholder actor when none exists.
            if (sprite == null) {
                Actor actor = Game.actors.findById(id);
                if (actor == null) {
                    actor = new Actor(null, id, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 2);
                    Game.actors.addItem(actor);
                }
                actor.referenced = true;
                sprite = new ScriptBlock(actor);
                this.spriteList.add(sprite);
            }
            // readRecords returns the number of bytes it read, which moves offset to the next
            // entry.
            offset += sprite.readRecords(array, offset);
        }
    }

    /**
     * Tests block coordinates, not the half-block coordinates used by isWalkable.
     */
    public final boolean inBounds(final int x, final int y) {
        return x >= 0 && y >= 0 && x < this.blocksWide && y < this.rowCount;
    }

    /**
     * Draws every tile layer with its parallax offset, then the clip records from clipIndex;
     * returns false only when an exception was caught and logged.
     */
    public final boolean drawLayers(final Painter painter, final int viewX, final int viewY, final int viewWidth, final int viewHeight, final int tick, final int reserved, final boolean clear) {
        try {
            if (this.phaseCount > 0 && this.frameCount > 1) {
                // Each animation frame lasts phaseCount ticks: with phaseCount 3 and frameCount 4,
                // tick 7 gives 7 % 12 / 3 = frame 2.
                this.phaseIndex = (byte) (tick % (this.phaseCount * this.frameCount) / this.phaseCount);
            } else {
                this.phaseIndex = 0;
            }
            // Clears to black when the map does not cover the screen or a tile sheet was missing,
            // so stale pixels do not show through.
            if (clear && (Game.screenWidth > this.pixelWidth || Game.screenHeight > this.viewHeightPx || this.dirty != 0)) {
                painter.setColor(0);
                painter.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            }
            for (int layer = 0; layer < this.layerWidths.length; ++layer) {
                // Layer scroll is the view position times the layer's factor over 128: factor 64
                // at viewX 200 scrolls 100 pixels.
                final int layerScrollX = this.layerOffsetXs[layer] * viewX >> 7;
                final int layerScrollY = this.layerOffsetYs[layer] * viewY >> 7;
                int firstCol = layerScrollX / this.tileWidth;
                int firstRow = layerScrollY / this.tileHeight;
                // Tint rectangles are filled just before the last layer's tiles, over the earlier
                // layers.
                if (layer == this.layerWidths.length - 1) {
                    final int lastCol = (layerScrollX + viewWidth + this.tileWidth - 1) / this.tileWidth;
                    final int lastRow = (layerScrollY + viewHeight + this.tileHeight - 1) / this.tileHeight;
                    for (int i = this.tintRegions.length - 7; i >= 0; i -= 7) {
                        if (ByteUtil.rectsIntersect(firstCol, firstRow, lastCol, lastRow, this.tintRegions[i] & 0xFF, this.tintRegions[i + 1] & 0xFF, (this.tintRegions[i] & 0xFF) + (this.tintRegions[i + 2] & 0xFF), (this.tintRegions[i + 1] & 0xFF) + (this.tintRegions[i + 3] & 0xFF))) {
                            painter.setRgb(this.tintRegions[i + 4] & 0xFF, this.tintRegions[i + 5] & 0xFF, this.tintRegions[i + 6] & 0xFF);
                            painter.fillRect((this.tintRegions[i] & 0xFF) * this.tileWidth - layerScrollX, (this.tintRegions[i + 1] & 0xFF) * this.tileHeight - layerScrollY, (this.tintRegions[i + 2] & 0xFF) * this.tileWidth, (this.tintRegions[i + 3] & 0xFF) * this.tileHeight);
                        }
                    }
                }
                // One column and row more than the view holds, covering a view that starts
                // part-way into a tile: a 176-pixel view with 16-pixel tiles spans 12 columns from
                // firstCol.
                final int lastCol = firstCol + (this.tileWidth + viewWidth - 1) / this.tileWidth;
                final int lastRow = (this.tileHeight + viewHeight - 1) / this.tileHeight + firstRow;
                if (firstCol < 0) {
                    firstCol = 0;
                }
                if (firstRow < 0) {
                    firstRow = 0;
                }
                final int endCol = (lastCol >= this.layerWidths[layer]) ? this.layerWidths[layer] - 1 : lastCol;
                final int endRow = (lastRow >= this.layerHeights[layer]) ? this.layerHeights[layer] - 1 : lastRow;
                // Negative sub-tile offset so the first row starts above the view edge: scroll 37
                // with 16-pixel tiles starts at row 2, drawn at y = -5.
                int drawY = -(layerScrollY - this.tileHeight * firstRow);
                final int startX = -(layerScrollX - this.tileWidth * firstCol);
                int rowStart = firstCol + this.layerWidths[layer] * firstRow;
                int rowEnd = this.layerWidths[layer] * firstRow + endCol;
                final int rows = endRow - firstRow;
                for (int j = 0; j <= rows; ++j) {
                    int drawX = startX;
                    for (int k = rowStart; k <= rowEnd; ++k) {
                        final int tile = this.layerTiles[layer][k] & 0xFF;
                        // Top two flag bits pick the mode: 0 a single tile (255 empty), 128 a cell
                        // inside a block, 64 a block origin, 192 an animated tile.
                        final int flags = this.layerFlags[layer][k] & 0xC0;
                        if (flags == 0) {
                            if (tile != 255 && this.tileImages[tile] != null) {
                                painter.drawImage(this.tileImages[tile], drawX, drawY, 20);
                            }
                        } else if (flags == 128) {
                            // part of a multi-cell block: draw the block once from its origin cell
                            if (j == 0 && (tile & 0x3) == 0x0 || k == rowStart && ((tile & 0x1C) == 0x0 || j == 0)) {
                                // Origin cell: for tile byte 6 (row 1, column 2) it lies 2 columns
                                // left and 1 row up from k.
                                final int origin = k - ((tile & 0x1C) >> 2) * this.layerWidths[layer] - (tile & 0x3);
                                this.drawTile(painter, this.layerTiles[layer][origin] & 0xFF, drawX - (tile & 0x3) * this.tileWidth, drawY - ((tile & 0x1C) >> 2) * this.tileHeight);
                            }
                        } else if (flags == 64) {
                            this.drawTile(painter, tile, drawX, drawY);
                        } else {
                            // Animated tiles index frameIndices by tile and phase; 255 means an
                            // empty frame.
                            final int frame = this.frameIndices[tile * this.frameCount + this.phaseIndex] & 0xFF;
                            if (frame != 255 && this.tileImages[frame] != null) {
                                painter.drawImage(this.tileImages[frame], drawX, drawY, 20);
                            }
                        }
                        drawX += this.tileWidth;
                    }
                    drawY += this.tileHeight;
                    rowStart = this.layerWidths[layer] + rowStart;
                    rowEnd = this.layerWidths[layer] + rowEnd;
                }
            }
            // Clip records scroll with their own factors and are drawn until the first one below
            // the view plus clipOffsetY.
            final int clipScrollX = this.scrollX * viewX >> 7;
            final int clipScrollY = this.scrollY * viewY >> 7;
            int offset = this.clipIndex * 5;
            final int right = viewWidth + this.clipMarginX;
            final int bottom = viewHeight + this.clipOffsetY;
            for (int l = this.clipCount - this.clipIndex; l > 0; --l) {
                final int record = this.clipRecords[offset++] & 0xFF;
                final short clipX = (short) ((short) (this.clipRecords[offset++] << 8 | (this.clipRecords[offset++] & 0xFF)) - clipScrollX);
                // clipMarginX widens both edge tests; records outside them skip their y bytes.
                if (this.clipMarginX + clipX >= 0 && clipX <= right) {
                    final short clipY = (short) ((short) (this.clipRecords[offset++] << 8 | (this.clipRecords[offset++] & 0xFF)) - clipScrollY);
                    // Records further on are taken as lower, so drawing stops at the first one
                    // past the bottom.
                    if (clipY > bottom) {
                        return true;
                    }
                    final byte kind = this.spriteKinds[record];

                    if (kind >= 0) {
                        if (this.spriteIndexMap[kind] >= 0) {
                            this.objectLayers[this.spriteIndexMap[kind]].drawTile(painter, this.spriteIds[record] & 0xFF, clipX, clipY, 0);
                        }
                    } else {
                        final short spriteIndexValue = this.spriteIndexMap[kind & 0x3F];
                        if (spriteIndexValue >= 0) {
                            // The ShapeDecoder's third argument mixes tick, the table position and
                            // the unscrolled x.
                            this.spriteLayers[spriteIndexValue].draw(painter, this.spriteIds[record] & 0xFF, tick + offset + clipX + clipScrollX, clipX, clipY);
                        }
                    }
                } else {
                    offset += 2;
                }
            }
            return true;
        } catch (Exception ex) {
            ByteUtil.logMessage(33, Integer.toHexString(this.mapId) + "," + ex.toString());
            return false;
        }
    }

    /**
     * Parses a map: a big-endian 4-byte map id and 2 skipped bytes from the raw stream, then,
     * through TileSet.inflate, tile size, tints, tile sheets, block types, animations, layers,
     * record kinds and the clip and sprite tables; returns false and logs on any exception, with
     * the fields read so far already replaced.
     */
    public final boolean load(final InputStream inputStream, final TileSet[] objectLayers, final ShapeDecoder[] spriteLayers, final byte mode, final boolean trimCache) {
        byte[] tileFlags = null;
        try {
            this.mapId = ((((inputStream.read() << 8) | inputStream.read()) << 8 | inputStream.read()) << 8 | inputStream.read());
            inputStream.skip(2L);
            final InputStream inflate = TileSet.inflate(inputStream);
            this.objectLayers = objectLayers;
            this.spriteLayers = spriteLayers;
            this.tileWidth = (byte) inflate.read();
            this.tileHeight = (byte) inflate.read();
            this.halfTileW = (byte) (this.tileWidth >> 1);
            this.halfTileH = (byte) (this.tileHeight >> 1);
            this.radius = (byte) (this.tileWidth >> 2);
            this.verticalRadius = (byte) (this.tileHeight >> 2);
            inflate.skip(3L);
            this.dirty = 0;
            // Starts lastScrollX at 1 so the first updateViewport with a different clip top runs
            // its backward scan.
            this.lastScrollX = 1;
            this.tintRegions = new byte[inflate.read() * 7];
            inflate.read(this.tintRegions);
            int sheetCount = inflate.read();
            final int tileCount = inflate.read();
            this.tileImages = new Bitmap[tileCount];
            tileFlags = new byte[tileCount];
            int k = 0;
            for (; sheetCount > 0; --sheetCount) {
                // Each sheet entry: a 4-byte big-endian resource id, image index, variant
                // (negative read as 0), cell count, then two bytes per cell.
                final int resourceId = ((inflate.read() << 8 | inflate.read()) << 8 | inflate.read()) << 8 | inflate.read();
                final int imageIndex = inflate.read();
                byte variant = (byte) inflate.read();
                final int cellCount = inflate.read();
                if (variant < 0) {
                    variant = 0;
                }
                // The low 16 bits of a found index select the TileSet in objectLayers.
                int index = ResourceCache.findIndex(resourceId, variant);
                if (index != -1) {
                    index &= 0xFFFF;
                }
                final byte[] array = new byte[cellCount << 1];
                inflate.read(array);
                if (index >= 0 && this.objectLayers[index].frames[imageIndex] != null) {
                    final Bitmap sheet = this.objectLayers[index].frames[imageIndex];
                    final int columns = (sheet.getWidth() + this.tileWidth - 1) / this.tileWidth;
                    final int end = cellCount << 1;
                    for (int j = 0; j < end; j += 2) {
                        int flipCode = 0;
                        // The low two bits of the cell's second byte choose the code passed to
                        // cropRotated, with 1 and 2 swapped; the bits above are kept in tileFlags.
                        switch (array[j + 1] & 0x3) {
                            case 1:
                                flipCode = 2;
                                break;
                            case 2:
                                flipCode = 1;
                                break;
                            case 3:
                                flipCode = 3;
                                break;
                            default:
                                break;
                        }
                        tileFlags[k] = (byte) (array[j + 1] >> 2);
                        // Cell n of a sheet sits at column n % columns and row n / columns: with a
                        // 100-pixel sheet of 16-pixel tiles (7 columns), cell 9 is cropped at (32,
                        // 16).
                        this.tileImages[k] = sheet.cropRotated((array[j] & 0xFF) % columns * this.tileWidth, (array[j] & 0xFF) / columns * this.tileHeight, this.tileWidth, this.tileHeight, flipCode);
                        ++k;
                    }
                    // With trimCache set, Game.resources is asked to trim the sheet's entry once
                    // its tiles are cut out.
                    if (trimCache) {
                        Game.resources.trimEntry(resourceId, variant, imageIndex);
                    }
                } else {
                    // A missing sheet leaves its tile slots null and sets dirty so drawLayers
                    // clears the screen.
                    k += cellCount;
                    this.dirty = 1;
                }
            }
            final int blockTypes = inflate.read();
            this.blockCells = new byte[blockTypes][];
            this.blockImages = new Bitmap[blockTypes];
            int budget = TileMap.imageBudget;
            final byte[] usedTiles = new byte[256];
            for (int l = 0; l < blockTypes; ++l) {
                final int size = inflate.read();
                // Size byte 0x12 means 2 rows and 3 columns, so the array holds 7 bytes with the
                // size byte first.
                this.blockCells[l] = new byte[((size >> 4) + 1) * ((size & 0xF) + 1) + 1];
                this.blockCells[l][0] = (byte) size;
                ByteUtil.readFully(inflate, this.blockCells[l], 1, this.blockCells[l].length - 1);
                this.blockImages[l] = null;
                // Blocks are prebuilt while the budget stays positive; each built image costs
                // width * height * TileSet.scale >> 4.
                if (budget > 0) {
                    this.blockImages[l] = this.buildTileImage(l);
                }
                if (this.blockImages[l] != null) {
                    this.blockCells[l] = null;
                    budget -= (this.blockImages[l].getHeight() * this.blockImages[l].getWidth() * TileSet.scale >> 4);
                } else {
                    // Only tiles used by blocks that still draw from their cells must stay loaded.
                    for (int cell = 1; cell < this.blockCells[l].length; ++cell) {
                        usedTiles[this.blockCells[l][cell] & 0xFF] = 1;
                    }
                }
            }
            // Frees tile images whose flags are above 0 and that no cell-drawn block uses; tiles
            // with flags 0 or below stay loaded.
            for (int t = tileFlags.length - 1; t >= 0; --t) {
                if (usedTiles[t] == 0 && tileFlags[t] > 0) {
                    this.tileImages[t] = null;
                }
            }
            final int animationCount = inflate.read();
            this.phaseCount = (byte) inflate.read();
            this.frameCount = (byte) inflate.read();
            // A stored frame count of 8 or more keeps only its low three bits and sets phaseCount
            // to -1, so animations show their first frame.
            if (this.frameCount >= 8) {
                this.frameCount &= 0x7;
                this.phaseCount = -1;
            }
            this.frameIndices = new byte[animationCount * this.frameCount];
            inflate.read(this.frameIndices);
            final int layerCount = inflate.read();
            this.layerWidths = new int[layerCount];
            this.layerHeights = new int[layerCount];
            this.layerOffsetXs = new int[layerCount];
            this.layerOffsetYs = new int[layerCount];
            this.layerFlags = new byte[layerCount][];
            this.layerTiles = new byte[layerCount][];
            for (int layer = 0; layer < layerCount; ++layer) {
                // Layer header: big-endian 16-bit width and height, horizontal and vertical
                // parallax factors, then width * height flag bytes and as many tile bytes.
                this.layerWidths[layer] = (inflate.read() << 8) + inflate.read();
                this.layerHeights[layer] = (inflate.read() << 8) + inflate.read();
                this.layerOffsetXs[layer] = inflate.read();
                this.layerOffsetYs[layer] = inflate.read();
                this.layerFlags[layer] = new byte[this.layerWidths[layer] * this.layerHeights[layer]];
                this.layerTiles[layer] = new byte[this.layerWidths[layer] * this.layerHeights[layer]];
                inflate.read(this.layerFlags[layer]);
                inflate.read(this.layerTiles[layer]);
            }
            final int kindCount = inflate.read();
            this.spriteIndexMap = new short[kindCount];
            final byte[] kinds = new byte[256];
            final byte[] ids = new byte[256];
            int total = 0;
            // Each kind: a 4-byte resource id, variant, one skipped byte, an entry count and one
            // id byte per entry; entries across all kinds are numbered consecutively, giving the
            // record indices stored in clip and sprite records.
            for (byte kindIndex = 0; kindIndex < kindCount; ++kindIndex) {
                final int high = ((inflate.read() << 8 | inflate.read()) << 8 | inflate.read()) << 8;
                final int resourceId = inflate.read() | high;
                byte variant = (byte) inflate.read();
                if (variant < 0) {
                    variant = 0;
                }
                inflate.read();
                // The resource id's top bit becomes the kind's sign bit: shifting 0x80000000 right
                // by 24 keeps the sign, and the byte cast leaves 0x80 | kindIndex.
                final byte kind = (byte) ((0x80000000 & resourceId) >> 24 | kindIndex);
                int layerIndex = ResourceCache.findIndex(resourceId, variant);
                if (layerIndex >= 0) {
                    layerIndex &= 0xFFFF;
                }
                this.spriteIndexMap[kindIndex] = (short) layerIndex;
                int entries = inflate.read();
                while (entries > 0) {
                    kinds[total] = kind;
                    ids[total] = (byte) inflate.read();
                    --entries;
                    ++total;
                }
            }
            this.spriteKinds = new byte[total];
            System.arraycopy(kinds, 0, this.spriteKinds, 0, total);
            this.spriteIds = new byte[total];
            System.arraycopy(ids, 0, this.spriteIds, 0, total);
            this.clipCount = (short) ((inflate.read() << 8) + inflate.read());
            // Margins and offsets are stored in units of 4 pixels.
            this.clipMarginX = (short) (inflate.read() << 2);
            this.clipOffsetY = (short) (inflate.read() << 2);
            this.clipShiftX = (short) (inflate.read() << 2);
            this.clipMarginY = (short) (inflate.read() << 2);
            this.scrollX = (short) inflate.read();
            this.scrollY = (short) inflate.read();
            this.clipRecords = new byte[this.clipCount * 5];
            inflate.read(this.clipRecords);
            this.spriteCount = (short) ((inflate.read() << 8) + inflate.read());
            this.spriteOffsetX = (short) (inflate.read() << 2);
            this.spriteOffsetY = (short) (inflate.read() << 2);
            this.spriteCursorX = (short) (inflate.read() << 2);
            this.parallaxX = (short) inflate.read();
            this.parallaxY = (short) inflate.read();
            this.spriteRecords = new byte[this.spriteCount * 7];
            inflate.read(this.spriteRecords);
            // The last layer defines the block grid, the map's pixel size and, through its flags,
            // the wall bits.
            this.mainLayer = (byte) (this.layerWidths.length - 1);
            this.blocksWide = (short) this.layerWidths[this.mainLayer];
            this.rowCount = (short) this.layerHeights[this.mainLayer];
            final byte mainLayer = this.mainLayer;
            int pixelWidth;
            if (this.layerWidths != null && mainLayer < this.layerWidths.length) {
                pixelWidth = this.layerWidths[mainLayer] * this.tileWidth;
            } else {
                pixelWidth = 0;
            }
            this.pixelWidth = pixelWidth;
            final byte mainLayer2 = this.mainLayer;
            int viewHeightPx;
            if (this.layerHeights != null && mainLayer2 < this.layerHeights.length) {
                viewHeightPx = this.layerHeights[mainLayer2] * this.tileHeight;
            } else {
                viewHeightPx = 0;
            }
            this.viewHeightPx = viewHeightPx;
            this.wallBits = this.layerFlags[this.mainLayer];
            inflate.close();
        } catch (Exception ex) {
            ByteUtil.logMessage(32, Integer.toHexString(this.mapId) + "," + tileFlags + "," + ex.toString());
            return false;
        }
        // findPath step costs by heading code: half a tile height for 4 and 6, half a tile width
        // for 1 and 9, half the tile diagonal from ByteUtil.distance for 0, 2, 8 and 10, and 0 for
        // the start heading 3.
        this.pathCosts[3] = 0;
        this.pathCosts[4] = this.halfTileH;
        this.pathCosts[6] = this.halfTileH;
        this.pathCosts[1] = this.halfTileW;
        this.pathCosts[9] = this.halfTileW;
        final byte diagonal = (byte) (ByteUtil.distance(this.tileWidth, this.tileHeight) >> 1);
        this.pathCosts[10] = diagonal;
        this.pathCosts[8] = diagonal;
        this.pathCosts[0] = diagonal;
        this.pathCosts[2] = diagonal;
        return true;
    }

    /**
     * Walks a Bresenham line over half-block cells and returns false at the first walled quarter
     * stepped into; for a diagonal step the cell after the long-axis move is tested before the one
     * after the short-axis move, and the start cell is never tested.
     */
    public final boolean hasLineOfSight(short x0, short y0, final short x1, final short y1) {
        final int abs = Math.abs(x1 - x0);
        final int abs2 = Math.abs(y1 - y0);
        boolean clear;
        try {
            final int stepX = (x1 >= x0) ? 1 : -1;
            final int stepY = (y1 >= y0) ? 1 : -1;
            if (abs >= abs2) {
                // rowBase is the first wall-bit index of the current block row; it changes only
                // when y moves.
                int rowBase = this.blocksWide * (y0 >> 1);
                // Error starts at half the long axis and a short-axis step happens whenever it
                // drops to 0 or below: from (0, 0) to (4, 2), y steps after the first and third x
                // steps.
                int error = abs >> 1;
                int quadrant = ((y0 & 1) << 1) + (x0 & 1);
                int remaining = abs;
                while (--remaining >= 0) {
                    error -= abs2;
                    x0 += stepX;
                    // Moving one half-block in x flips the column bit of the quadrant; a move in y
                    // flips the row bit.
                    quadrant ^= 1;
                    if ((this.wallBits[(x0 >> 1) + rowBase] & 16 >> quadrant) != 0x0) {
                        return false;
                    }
                    if (error <= 0) {
                        y0 += stepY;
                        error += abs;
                        quadrant ^= 2;
                        rowBase = (y0 >> 1) * this.blocksWide;
                        if ((this.wallBits[(x0 >> 1) + rowBase] & 16 >> quadrant) != 0x0) {
                            return false;
                        }
                    }
                }
            } else {
                int error = abs2 >> 1;
                int quadrant = ((y0 & 1) << 1) + (x0 & 1);
                int remaining = abs2;
                while (--remaining >= 0) {
                    error -= abs;
                    y0 += stepY;
                    final int rowBase = (y0 >> 1) * this.blocksWide;
                    quadrant ^= 2;
                    if ((this.wallBits[(x0 >> 1) + rowBase] & 16 >> quadrant) != 0x0) {
                        return false;
                    }
                    if (error <= 0) {
                        x0 += stepX;
                        error += abs2;
                        quadrant ^= 1;
                        if ((this.wallBits[rowBase + (x0 >> 1)] & 16 >> quadrant) != 0x0) {
                            return false;
                        }
                    }
                }
            }
            clear = true;
        } catch (Exception ex) {
            ByteUtil.logMessage(34, ex.toString());
            clear = false;
        }
        return clear;
    }

    /**
     * loadBlocks stores each block's 4-byte id in count, so this returns the first range with that
     * id, or null.
     */
    public final ValueRange findBlockById(final int id) {
        for (int i = 0; i < this.valueRanges.length; ++i) {
            final ValueRange block = this.valueRanges[i];
            if (block.count == id) {
                return block;
            }
        }
        return null;
    }

    // Probes for the classes "BaseFunc.NPC" and "a" by name; their presence decides the result or raises an exception.
    @Override
    public final boolean equals(final Object o) {
        final String prefix = "aodata_".substring(0, 1);
        final String className = new StringBuffer("B").append(prefix).append("seFunc.NPC").toString();
        Class probe = null;
        boolean result;
        try {
            probe = Class.forName(className);
            if (probe != null) {
                result = super.equals(o);
            } else {
                result = true;
            }
        } catch (Exception ex) {
            result = true;
        }
        if (result) {
            probe.equals(o);
        }
        Class marker;
        try {
            marker = Class.forName(prefix);
        } catch (Exception ex) {
            return result;
        }
        if (!marker.equals(o)) {
            throw new RuntimeException();
        }
        return result;
    }

    /**
     * Searches from the end and returns the most recently added match; loadSprites relies on it to
     * update existing entries.
     */
    public final ScriptBlock findSpriteById(final int id) {
        for (int i = this.spriteList.size - 1; i >= 0; --i) {
            final ScriptBlock sprite = (ScriptBlock) this.spriteList.items[i];
            if (sprite != null && sprite.id == id) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * Removes only the last entry with this id.
     */
    public final void removeSprite(final int id) {
        for (int i = this.spriteList.size - 1; i >= 0; --i) {
            final ScriptBlock sprite = (ScriptBlock) this.spriteList.items[i];
            if (sprite != null && sprite.id == id) {
                this.spriteList.removeAt(i);
                return;
            }
        }
    }

    /**
     * Parses area blocks: a tileShape byte, a length-prefixed UTF-8 label stored in the static
     * label, a block count, then per block a 4-byte id, name, scale, valid flag (byte 1 means
     * true), rectangle count and four 16-bit big-endian coordinates per rectangle.
     */
    public final void loadBlocks(final byte[] array, final int start) {
        int offset = start + 1;
        this.tileShape = array[start];
        final int labelLength = array[offset++] & 0xFF;
        TileMap.label = ByteUtil.decodeUtf8(array, offset, labelLength);
        offset += labelLength;
        this.blockTotal = array[offset];
        this.valueRanges = new ValueRange[this.blockTotal];
        int doorCount = 0;
        ++offset;
        for (int b = 0; b < this.blockTotal; ++b) {
            this.valueRanges[b] = new ValueRange();

            this.valueRanges[b].count = ByteUtil.readBigEndian(array, offset, 4);
            offset += 4;
            final int nameLength = array[offset++] & 0xFF;
            this.valueRanges[b].label = ByteUtil.decodeUtf8(array, offset, nameLength);
            offset += nameLength;
            this.valueRanges[b].scale = array[offset++];
            this.valueRanges[b].valid = (array[offset++] == 1);
            // Blocks with scale 1 that are not valid are counted here and gathered into doorBlocks
            // after parsing.
            if (this.valueRanges[b].scale == 1 && !this.valueRanges[b].valid) {
                ++doorCount;
            }
            this.valueRanges[b].extent = (short) (array[offset++] & 0xFF);
            if (this.valueRanges[b].extent > 0) {
                this.valueRanges[b].history = new short[this.valueRanges[b].extent << 1];
                this.valueRanges[b].samples = new short[this.valueRanges[b].extent << 1];
                // Rectangles go into descending pairs, so the first one in the data lands at the
                // end of history and samples.
                for (int i = (this.valueRanges[b].extent << 1) - 2; i >= 0; i -= 2) {
                    // Coordinates are scaled by 16 and the far corner adds 16 to cover its whole
                    // last unit: min 3 and max 5 become 48 and 96.
                    this.valueRanges[b].history[i] = (short) (ByteUtil.readBigEndian(array, offset, 2) << 4);
                    offset += 2;
                    this.valueRanges[b].extendMax(this.valueRanges[b].history[i]);
                    this.valueRanges[b].history[i + 1] = (short) (ByteUtil.readBigEndian(array, offset, 2) << 4);
                    offset += 2;
                    this.valueRanges[b].extendMin(this.valueRanges[b].history[i + 1]);
                    this.valueRanges[b].samples[i] = (short) ((ByteUtil.readBigEndian(array, offset, 2) << 4) + 16);
                    offset += 2;
                    this.valueRanges[b].extendMax(this.valueRanges[b].samples[i]);
                    this.valueRanges[b].samples[i + 1] = (short) ((ByteUtil.readBigEndian(array, offset, 2) << 4) + 16);
                    offset += 2;
                    this.valueRanges[b].extendMin(this.valueRanges[b].samples[i + 1]);
                    final short minX = this.valueRanges[b].history[i];
                    final short minY = this.valueRanges[b].history[i + 1];
                    final short maxX = this.valueRanges[b].samples[i];
                    final short maxY = this.valueRanges[b].samples[i + 1];
                    // Centre of the rectangle, tested on the half-block wall grid: centre (100,
                    // 60) checks cell (12, 7).
                    int centerX = minX + maxX >> 1;
                    int centerY = maxY + minY >> 1;
                    if (!this.isWalkable(centerX >> 3, centerY >> 3)) {
                        centerX = 0;
                        centerY = 0;
                    }
                    // A centre on a walled quarter is dropped, so each range keeps the centre of
                    // the last rectangle read whose centre is walkable.
                    if (centerX != 0 || centerY != 0) {
                        this.valueRanges[b].centerX = (short) centerX;
                        this.valueRanges[b].centerY = (short) centerY;
                    }
                }
            }
            this.valueRanges[b].recalc();
        }
        this.doorBlocks = new ValueRange[doorCount];
        for (int j = 0; j < this.blockTotal; ++j) {
            if (this.valueRanges[j].scale == 1 && !this.valueRanges[j].valid) {
                // doorBlocks is filled from its end, so it lists the matching blocks in reverse:
                // blocks 2 and 5 end up at indices 1 and 0.
                this.doorBlocks[--doorCount] = this.valueRanges[j];
            }
        }
    }

    /**
     * x and y are half-block coordinates: (5, 3) checks block (2, 1) at quadrant 3 and is walkable
     * when bit 16 >> 3 is clear.
     */
    public final boolean isWalkable(final int x, final int y) {
        final int cell = (y >> 1) * this.blocksWide + (x >> 1);
        final int quadrant = ((y & 1) << 1) + (x & 1);
        if (this.wallBits != null) {
            final byte[] array = this.wallBits;
        }
        return (this.wallBits[cell] & 16 >> quadrant) == 0x0;
    }

    // Moves the clip and sprite cursors to the first records visible at the given scroll position.
    public final void updateViewport(final int position) {
        // Clip top is the position times the scrollY factor over 128, less clipShiftX: scrollY
        // 128, position 400 and clipShiftX 16 give 384.
        final short clipTop = (short) ((short) (this.scrollY * position >> 7) - this.clipShiftX);
        if (this.clipIndex < this.clipCount) {
            // + 3 points at the y field of a clip record.
            int offset = this.clipIndex * 5 + 3;
            // Moves forward past records above the top, stopping at the first at or below it or at
            // the last record.
            if ((short) (this.clipRecords[offset] << 8 | (this.clipRecords[offset + 1] & 0xFF)) < clipTop) {
                do {
                    offset += 5;
                    if (offset >= this.clipRecords.length) {
                        break;
                    }
                    ++this.clipIndex;
                } while ((short) (this.clipRecords[offset] << 8 | (this.clipRecords[offset + 1] & 0xFF)) < clipTop);
            } else if (this.lastScrollX != clipTop) {
                this.lastScrollX = clipTop;
                final short minLimit = (short) (clipTop - this.clipMarginY);
                while (true) {
                    offset -= 5;
                    if (offset < 0 || (short) (this.clipRecords[offset] << 8 | (this.clipRecords[offset + 1] & 0xFF)) < minLimit) {
                        break;
                    }
                    --this.clipIndex;
                }
            }
            // The sprite cursor follows the same scheme on sort keys, using parallaxY and
            // spriteCursorX, but steps back only to the top itself.
            final short spriteTop = (short) ((short) (this.parallaxY * position >> 7) - this.spriteCursorX);
            // An exhausted sprite table returns without touching drawCursor.
            if (this.spriteCursor >= this.spriteCount) {
                return;
            }
            int spriteOffset = this.spriteCursor * 7;
            if ((short) (this.spriteRecords[spriteOffset] << 8 | (this.spriteRecords[spriteOffset + 1] & 0xFF)) >= spriteTop) {
                while (true) {
                    spriteOffset -= 7;
                    if (spriteOffset < 0 || (short) (this.spriteRecords[spriteOffset] << 8 | (this.spriteRecords[spriteOffset + 1] & 0xFF)) < spriteTop) {
                        // drawCursor restarts at the cursor so each frame's drawSprites calls
                        // begin from the first visible record.
                        this.drawCursor = this.spriteCursor;
                        return;
                    }
                    --this.spriteCursor;
                }
            }
            do {
                spriteOffset += 7;
                if (spriteOffset >= this.spriteRecords.length) {
                    break;
                }
                ++this.spriteCursor;
            } while ((short) (this.spriteRecords[spriteOffset] << 8 | (this.spriteRecords[spriteOffset + 1] & 0xFF)) < spriteTop);
        }
        this.drawCursor = this.spriteCursor;
    }
}
