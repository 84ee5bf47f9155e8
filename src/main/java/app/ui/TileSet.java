/*
 * Loads a sheet of image frames from a stream and draws them through a Painter, with optional
 * per-frame offsets and transforms. load reads a header and keeps one colour-entry block and one
 * mask block, chosen by frameX and frameY. For each wanted frame it builds a PNG image in memory
 * from pngTemplate pieces and the frame's bytes, then decodes it with Bitmap. The flags field is
 * shared by load, hasTiles, removeTile and getArea: its low 20 bits hold the loaded pixel area,
 * bit 30 is set while load runs, and bit 31 marks every frame as loaded.
 */
package app.ui;

import app.ui3.Bitmap;
import app.ui3.Painter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tile sheet manager. The sheet holds several tiles, decoded from a packed palette PNG stream.
 */
public final class TileSet {
    /** PNG signature, IHDR/IEND chunk templates and the PLTE/tRNS chunk types. */
    private static final byte[] pngTemplate = {
        -119, 80, 78, 71, 13, 10, 26, 10,
        0, 0, 0, 13, 73, 72, 68, 82,
        0, 0, 0, 0, 0, 0, 0, 0,
        8, 3, 0, 0, 0, 0,
        73, 69, 78, 68, -82, 66, 96, -126,
        80, 76, 84, 69,
        116, 82, 78, 83
    };
    /**
     * Holds two entries per transform index: the first picks which of a frame's four offset bytes
     * shifts x, the second which shifts y. For example, transform 2 uses entries 4 and 5, which
     * give offset bytes 0 and 3.
     */
    private static final byte[] offsetIndex = {0, 1, 1, 2, 0, 3, 3, 2, 2, 1, 1, 0, 2, 3, 3, 0};
    /**
     * Maps a transform index 0 to 7 to the value passed to drawImageTransformed; for example,
     * index 2 gives 1.
     */
    private static final int[] rotationCodes = {0, 6, 1, 7, 2, 4, 3, 5};
    public Bitmap[] frames;
    /**
     * Low 20 bits hold the total pixel area of loaded frames, bit 30 is set while load runs, and
     * bit 31 means all frames are loaded.
     */
    private int flags;
    public int lastTick;
    /**
     * Holds four signed bytes per frame, allocated only when bits 0 to 1 of the sheet header are
     * nonzero. The draw methods shift the position by them, and getTileWidth and getTileHeight add
     * them to the size.
     */
    private byte[] offsets;
    public int dataLength;
    public byte frameX;
    public byte frameY;
    /**
     * These are the right and bottom limits for clipped drawing.
     */
    public static short clipWidth;
    public static short clipHeight;
    /**
     * Sets both the most Thread.yield calls one throttle call makes and the value compared with
     * its threshold.
     */
    public static byte yieldCounter;
    public static long drawCount;
    public static int frameTick;
    /**
     * Multiplier in sixteenths used by getArea, so the default 17 reports the area times 17/16.
     */
    public static byte scale = 17;

    public static byte unit = 1;
    public static int followMode;

    public static InputStream inflate(InputStream stream) throws IOException {
        // Reads the first byte in both cases. If its high bit is clear, two more bytes are skipped
        // and the same stream is returned. Otherwise the next bytes give the pixel count, data
        // chunk length and width as 16-bit big-endian values. A PNG is then built in buffer,
        // decoded and turned back into one byte per pixel. Those bytes plus the rest of the stream
        // are returned as a new in-memory stream, and the original is closed.
        if ((stream.read() & 128) != 0) {
            int total = (stream.read() << 8) | stream.read();
            int chunk = (stream.read() << 8) | stream.read();
            byte[] pixels = new byte[total];
            byte[] buffer = new byte[chunk + 818]; // 13 + 805
            System.arraycopy(pngTemplate, 0,  buffer, 0,  29);
            System.arraycopy(pngTemplate, 26, buffer, 33, 4);
            buffer[35] = 3;
            System.arraycopy(pngTemplate, 38, buffer, 37, 4);

            int width = (stream.read() << 8) | stream.read();
            buffer[22] = (byte) (width >> 8);
            buffer[23] = (byte) (width & 255);
            // Rows are rounded up so every pixel fits; for example, total 1000 with width 64 gives
            // (1000 + 63) / 64 = 16 rows.
            int height = ((total + width) - 1) / width;
            buffer[18] = (byte) (height >> 8);
            buffer[19] = (byte) (height & 255);
            ByteUtil.readFully(stream, buffer, 29, 4);

            int idx = 808; // moves back by 3 per entry
            buffer[812] = 100;
            buffer[811] = 89;
            buffer[810] = -128;
            buffer[809] = 58;

            // Writes 256 three-byte entries from index 808 down to 41, with both loop values
            // stepping 255, 238, ... 0. The lowest byte of each entry stays zero.
            int a = 255;
            while (a >= 0) {
                int b = 255;
                while (b >= 0) {
                    buffer[idx--] = (byte) a;
                    buffer[idx--] = (byte) b;
                    idx--;
                    b -= 17;
                }
                a -= 17;
            }

            throttle(2);
            // The chunk minus 8 bytes fills the space from 813 up to chunk + 805, where the 12
            // template bytes close the image.
            ByteUtil.readFully(stream, buffer, 813, chunk - 8);
            System.arraycopy(pngTemplate, 26, buffer, chunk + 805, 12);
            throttle(1);
            Bitmap bitmap = Bitmap.decode(buffer, 0, buffer.length);
            throttle(2);
            int rowWidth = bitmap.width();
            // Reads pixels in bands of at most 10000; for example, width 64 gives 156 rows per
            // band, capped at the image height.
            int rowCount = 10000 / rowWidth;
            if (rowCount > bitmap.height()) {
                rowCount = bitmap.height();
            }
            int[] rgb = new int[rowCount * rowWidth];
            for (int row = 0; row < bitmap.height(); row += rowCount) {
                int start;
                int sourceIndex;
                // The last band copies only up to total pixels, dropping the slots added by
                // rounding the height up. Each earlier band copies in full, ending at row *
                // rowWidth + start.
                if (row + rowCount >= bitmap.height()) {
                    int remaining = bitmap.height() - row;
                    start = total - (row * rowWidth) - 1;
                    sourceIndex = total - 1;
                    bitmap.getRGB(rgb, 0, rowWidth, 0, row, rowWidth, remaining);
                } else {
                    start = (rowCount * rowWidth) - 1;
                    sourceIndex = (row * rowWidth) + start;
                    bitmap.getRGB(rgb, 0, rowWidth, 0, row, rowWidth, rowCount);
                }
                for (int i = start; i >= 0; i--) {
                    // Adds bits 4 to 7 of the colour to the colour shifted right by 12 and keeps
                    // the low 8 bits. Pixels are filled from the band's end backwards.
                    pixels[sourceIndex--] = (byte) ((rgb[i] & 240) + (rgb[i] >> 12));
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(pixels);
            // Copies everything after the image data unchanged until end of stream. After each
            // single byte it reads in bulk whatever available() reports.
            while (true) {
                int next = stream.read();
                if (next < 0) {
                    break;
                }
                out.write(next);
                int available = stream.available();
                if (available > 0) {
                    byte[] extra = new byte[available];
                    stream.read(extra);
                    out.write(extra);
                }
            }
            out.flush();
            byte[] result = out.toByteArray();
            out.close();
            stream.close();
            return new ByteArrayInputStream(result);
        }
        stream.skip(2L);
        return stream;
    }

    public static void throttle(int threshold) {
        int count = yieldCounter;
        // Yields only while yieldCounter is at least threshold, so a counter of zero or less never
        // yields.
        while (yieldCounter >= threshold && count > 0) {
            Thread.yield();
            count = (byte) (count - 1);
        }
    }

    public final int getArea() {
        // For example, area 1600 at scale 17 gives 1600 * 17 >> 4 = 1700.
        return ((flags & 1048575) * scale) >> 4;
    }

    public final void drawTile(Painter painter, int tileIndex, int x, int y, int anchorIndex) {
        // Frames out of range or not loaded are skipped without changing lastTick.
        if (tileIndex >= frames.length || frames[tileIndex] == null) {
            return;
        }
        // Anchor 0 draws untransformed, shifted by offset bytes 0 and 1. Any other anchor picks
        // its offset bytes through offsetIndex and its transform through rotationCodes.
        if (anchorIndex == 0) {
            if (offsets != null) {
                x += offsets[tileIndex << 2];
                y += offsets[(tileIndex << 2) + 1];
            }
            // Draws only when the frame overlaps the area from 0 to clipWidth and clipHeight. A
            // frame wholly outside returns before lastTick is set.
            if (x <= clipWidth && y <= clipHeight && frames[tileIndex].width() + x > 0 && frames[tileIndex].height() + y > 0) {
                drawCount = drawCount + 1;
                painter.drawImage(frames[tileIndex], x, y, 20);
            } else {
                return;
            }
        } else {
            if (offsets != null) {
                // For example, anchorIndex 2 adds offset byte 0 to x and byte 3 to y, then draws
                // with rotationCodes[2] = 1.
                x += offsets[(tileIndex << 2) + offsetIndex[anchorIndex << 1]];
                y += offsets[(tileIndex << 2) + offsetIndex[(anchorIndex << 1) + 1]];
            }
            if (x > clipWidth || y > clipHeight) {
                return;
            }
            if (frames[tileIndex].width() + x > 0 && frames[tileIndex].height() + y > 0) {
                drawCount = drawCount + 1;
                painter.drawImageTransformed(frames[tileIndex], x, y, rotationCodes[anchorIndex], 20);
            } else {
                return;
            }
        }
        lastTick = frameTick;
    }

    /** Draw one of tiles from this embedded tile sheet. Is aligned based on anchor. */
    public final void drawTileAnchored(Painter painter, int x, int y, int anchor, int op, int tileIndex) {
        // Here x selects the frame, y and anchor give the position, tileIndex selects the
        // transform, and op replaces the fixed 20 used by drawTile.
        if (x >= frames.length || frames[x] == null) {
            return;
        }
        if (tileIndex == 0) {
            if (offsets != null) {
                y += offsets[(x << 2)];
                anchor += offsets[(x << 2) + 1];
            }
            if (y <= clipWidth && anchor <= clipHeight && frames[x].width() + y > 0 && frames[x].height() + anchor > 0) {
                drawCount = drawCount + 1;
                painter.drawImage(frames[x], y, anchor, op);
            } else {
                return;
            }
        } else {
            if (offsets != null) {
                y += offsets[(x << 2) + offsetIndex[tileIndex << 1]];
                anchor += offsets[(x << 2) + offsetIndex[(tileIndex << 1) + 1]];
            }
            if (y > clipWidth || anchor > clipHeight) {
                return;
            }
            if (frames[x].width() + y > 0 && frames[x].height() + anchor > 0) {
                drawCount = drawCount + 1;
                painter.drawImageTransformed(frames[x], y, anchor, rotationCodes[tileIndex], op);
            } else {
                return;
            }
        }
        lastTick = frameTick;
    }

    public final boolean load(InputStream stream, @SuppressWarnings("SameParameterValue") int x, boolean hasAlpha, int y, boolean opaque, byte[] req) {
        // Bit 30 marks a load in progress until success or failure clears it.
        flags |= 1073741824;
        lastTick = frameTick;
        byte[] rowBuffer = new byte[0];
        try {
            // The first four bytes form a 32-bit dataLength. Two bytes are then skipped before
            // inflate takes over the stream.
            dataLength = (stream.read() << 8) | stream.read();
            dataLength = (dataLength << 8) | stream.read();
            dataLength = (dataLength << 8) | stream.read();
            frameX = (byte) x;
            frameY = (byte) y;
            stream.skip(2L);
            stream = inflate(stream);
            throttle(2);
            // This local flags is the sheet header byte and hides the field, so field updates
            // below use this.flags.
            int flags = stream.read();
            int frameCount = stream.read();
            int cols = stream.read();
            int tileRows = stream.read();
            int rows = stream.read();

            // A row choice out of range falls back to 0; for example, frameX 5 with 3 rows reads
            // row 0.
            if (frameX >= tileRows) {
                frameX = 0;
            }
            if (frameY >= rows) {
                frameY = 0;
            }
            // Arrays are sized only on the first load, so later loads keep the earlier sizes and
            // skip frames that are already present.
            if (frames == null) {
                frames = new Bitmap[frameCount];
                if ((flags & 3) != 0) {
                    offsets = new byte[frameCount << 2];
                }
            }

            byte[] rowWidth = new byte[cols * 3 + 4];
            byte[] maskRows = new byte[cols + 4];
            // q, from header bits 2 to 3, sets the size bytes per frame: 0 gives one byte holding
            // two 4-bit sizes, 1 gives two bytes, and 2 gives four.
            int q = (flags & 12) >> 2;
            byte[] dims = new byte[frameCount << q];
            byte[] rowHeight = new byte[frameCount << 2];
            if (offsets != null) {
                stream.read(offsets);
            }
            stream.read(dims);
            stream.read(rowHeight);
            // Keeps only block frameX of the tileRows entry blocks and block frameY of the rows
            // mask blocks, skipping the others.
            stream.skip(frameX * rowWidth.length);
            stream.read(rowWidth);
            stream.skip((tileRows - frameX - 1) * rowWidth.length);
            stream.skip(frameY * maskRows.length);
            stream.read(maskRows);
            stream.skip((rows - frameY - 1) * maskRows.length);

            // If the first cols mask bytes are all zero, load ends here with no frame decoded and
            // returns true.
            boolean opaqueRows = true;
            int m = cols;
            while (--m >= 0) {
                if (maskRows[m] != 0) {
                    opaqueRows = false;
                    break;
                }
            }

            if (opaqueRows) {
                this.flags &= -1073741825;
                stream.close();
                return true;
            }

            boolean needPalette = false;
            // Without hasAlpha, having no zero mask byte forces opaque, which selects the shorter
            // image layout. With hasAlpha, the flag stays set only if some mask byte is neither 0
            // nor 255.
            if (!hasAlpha) {
                int j = cols;
                while (--j >= 0) {
                    if (maskRows[j] == 0) {
                        needPalette = true;
                        break;
                    }
                }
                if (!needPalette) {
                    opaque = true;
                }
            } else {
                hasAlpha = false;
                int j = cols;
                while (--j >= 0) {
                    if (maskRows[j] != -1 && maskRows[j] != 0) {
                        hasAlpha = true;
                        break;
                    }
                }
            }

            int[] rowRgb = null;
            if (hasAlpha) {
                // Keep the real colours in rowRgb and turn the palette into an index ramp
                int paletteOffset = 0;
                rowRgb = new int[cols];
                // For example, entry 42 keeps its colour and mask byte in rowRgb[42]. Its three
                // bytes become 0, (42 & 15) * 17 = 170 and (42 >> 4) * 17 = 34.
                for (int entry = 0; entry < cols; entry++) {
                    rowRgb[entry] = (maskRows[entry] & 255) << 24;
                    rowRgb[entry] |= (rowWidth[paletteOffset] & 255) << 16;
                    int greenOffset = paletteOffset + 1;
                    rowWidth[paletteOffset] = 0;
                    rowRgb[entry] |= (rowWidth[greenOffset] & 255) << 8;
                    int blueOffset = greenOffset + 1;
                    rowWidth[greenOffset] = (byte) ((entry & 15) * 17);
                    rowRgb[entry] |= rowWidth[blueOffset] & 255;
                    paletteOffset = blueOffset + 1;
                    rowWidth[blueOffset] = (byte) ((((entry & 240) >> 4) * 17));
                }
                ByteUtil.readFully(stream, rowWidth, cols * 3, 4);
            } else {
                stream.skip(4L);
            }

            int end;
            // With no req, every frame is wanted and bit 31 is set at once. With req, only indexes
            // below both lengths are tried, and a zero in req skips that frame.
            if (req == null) {
                end = frames.length;
                this.flags |= -2147483648;
            } else {
                end = req.length < frames.length ? req.length : frames.length;
            }
            // Starts from the area already recorded, so frames kept from an earlier load still
            // count.
            int area = this.flags & 1048575;

            for (int i = 0; i < end; i++) {
                throttle(2);
                int pixelDataLen = stream.read();
                pixelDataLen = (pixelDataLen << 8) | stream.read();
                pixelDataLen = (pixelDataLen << 8) | stream.read();
                // Each frame has a 3-byte data length. For example, cols 16 and length 500 give
                // 500 + 69 + 64 = 633 bytes in the masked layout, or 500 + 57 + 48 = 605
                // otherwise.
                int bufferLength = pixelDataLen + 69 + (cols << 2);
                if (opaque || hasAlpha) {
                    bufferLength = pixelDataLen + 57 + cols * 3;
                }
                if ((req != null && req[i] == 0) || frames[i] != null) {
                    stream.skip(pixelDataLen);
                } else {
                    // The header, entries and mask block are written only when the buffer grows.
                    // Later frames reuse them and overwrite only the size bytes, the 4 bytes at 29
                    // and the data.
                    if (rowBuffer.length < bufferLength) {
                        rowBuffer = new byte[bufferLength];
                        System.arraycopy(pngTemplate, 0,  rowBuffer, 0,  29);
                        System.arraycopy(pngTemplate, 26, rowBuffer, 33,  4);
                        rowBuffer[35] = (byte) ((cols * 3) >> 8);
                        rowBuffer[36] = (byte) ((cols * 3) & 255);
                        System.arraycopy(pngTemplate, 38, rowBuffer, 37, 4);
                        System.arraycopy(rowWidth, 0, rowBuffer, 41, rowWidth.length);
                        if (!opaque && !hasAlpha) {
                            System.arraycopy(pngTemplate, 26, rowBuffer, rowWidth.length + 41, 4);
                            rowBuffer[rowWidth.length + 44] = (byte) cols;
                            System.arraycopy(pngTemplate, 42, rowBuffer, rowWidth.length + 45, 4);
                            System.arraycopy(maskRows, 0, rowBuffer, rowWidth.length + 49, cols + 4);
                        }
                        // Byte 24 becomes 1 for up to 2 entries and 4 for 3 to 16 entries; above
                        // 16 it keeps the template value.
                        if (cols <= 16) {
                            if (cols > 4) {
                                rowBuffer[24] = 4;
                            } else if (cols > 2) {
                                rowBuffer[24] = 4;
                            } else {
                                rowBuffer[24] = 1;
                            }
                        }
                    }
                    // A frame whose stored size is zero stays unloaded. For example, with q 0,
                    // size byte 0x53 puts 3 in byte 19 and 5 in byte 23.
                    if (q == 1) {
                        rowBuffer[19] = dims[i << 1];
                        rowBuffer[23] = dims[(i << 1) + 1];
                        if ((rowBuffer[19] | rowBuffer[23]) == 0) {
                            continue;
                        }
                    } else if (q == 0) {
                        rowBuffer[19] = (byte) (dims[i] & 15);
                        rowBuffer[23] = (byte) ((dims[i] >> 4) & 15);
                        if (dims[i] == 0) {
                            continue;
                        }
                    } else {
                        rowBuffer[18] = dims[i << 2];
                        rowBuffer[19] = dims[(i << 2) + 1];
                        rowBuffer[22] = dims[(i << 2) + 2];
                        rowBuffer[23] = dims[(i << 2) + 3];
                        if ((rowBuffer[18] == 0 && rowBuffer[19] == 0) || (rowBuffer[22] == 0 && rowBuffer[23] == 0)) {
                            continue;
                        }
                    }

                    System.arraycopy(rowHeight, i << 2, rowBuffer, 29, 4);
                    if (!opaque && !hasAlpha) {
                        // The data starts right after the mask block or the entries, so it ends
                        // exactly where the 12 trailer bytes go, at bufferLength - 12.
                        ByteUtil.readFully(stream, rowBuffer, (cols << 2) + 57, pixelDataLen);
                    } else {
                        ByteUtil.readFully(stream, rowBuffer, cols * 3 + 45, pixelDataLen);
                    }
                    System.arraycopy(pngTemplate, 26, rowBuffer, bufferLength - 12, 12);
                    throttle(1);

                    if (hasAlpha) {
                        int frameWidth;
                        int frameHeight;
                        int pixels;
                        Bitmap bitmap = Bitmap.decode(rowBuffer, 0, bufferLength);
                        frameWidth = bitmap.width();
                        frameHeight = bitmap.height();
                        int[] frameArray = new int[frameWidth * frameHeight];
                        bitmap.getRGB(frameArray, 0, frameWidth, 0, 0, frameWidth, frameHeight);
                        throttle(2);
                        pixels = frameWidth * frameHeight;
                        while (--pixels >= 0) {
                            // The ramp maps back to its entry: blue 34 and green 170 give (34 &
                            // 240) + (170 >> 4) = 32 + 10 = 42, so the pixel takes rowRgb[42],
                            // alpha included.
                            frameArray[pixels] = rowRgb[(frameArray[pixels] & 240) + ((frameArray[pixels] & 61440) >> 12)];
                        }
                        throttle(1);
                        frames[i] = Bitmap.fromRGB(frameArray, frameWidth, frameHeight, true);
                    } else {
                        frames[i] = Bitmap.decode(rowBuffer, 0, bufferLength);
                    }
                    area += frames[i].height() * frames[i].width();
                }
            }

            // Stores the total area in the low 20 bits and keeps the upper bits. The total must
            // stay under 1048576 to fit.
            this.flags = this.flags & -1048576 | area;
            stream.close();
        } catch (Exception e) {
            // On any failure, bits 30 and 31 are cleared and load returns false.
            flags &= 1073741823;
            return false;
        }
        flags &= -1073741825;
        return true;
    }

    public final boolean hasTiles(byte[] selectedTiles) {
        // Bit 31 gives the answer at once. Otherwise a null selection checks every frame and sets
        // bit 31 when all are present.
        if ((flags & -2147483648) != 0) {
            return true;
        }
        if (frames == null) {
            return false;
        }
        if (selectedTiles == null) {
            int i = frames.length;
            while (--i >= 0) {
                if (frames[i] == null) {
                    return false;
                }
            }
            flags |= -2147483648;
            return true;
        }
        // A selection checks only its nonzero entries, within both lengths.
        int i = selectedTiles.length <= frames.length ? selectedTiles.length : frames.length;
        while (--i >= 0) {
            if (selectedTiles[i] != 0 && frames[i] == null) {
                return false;
            }
        }
        return true;
    }

    public final void removeTile(int index) {
        if (index < frames.length) {
            // Subtracts the frame's pixel area and keeps bits 20 to 30, clearing bit 31 because
            // not every frame is loaded any more.
            int area = this.flags & 1048575;
            if (frames[index] != null) {
                area -= frames[index].height() * frames[index].width();
                frames[index] = null;
            }
            flags = area | flags & 2146435072;
        }
    }

    /** Drops tiles from the end until the area is at most maxArea. */
    public final void setMode(int maxArea) {
        // For example, two frames of 1000 pixels give getArea 2125 at scale 17. With maxArea 1500
        // the last frame is removed, leaving 1062.
        for (int i = frames == null ? 0 : frames.length; --i >= 0 && getArea() > maxArea;) {
            removeTile(i);
        }
    }

    public final int getTileHeight(int index) {
        // Height adds the frame's offset bytes 1 and 3, which may be negative. Frames out of range
        // or not loaded give 0.
        if (index < frames.length && frames[index] != null && frames[index] != null) {
            if (offsets != null) return offsets[(index << 2) + 1] + frames[index].height() + offsets[(index << 2) + 3];
            else return frames[index].height();
        } else return 0;
    }

    /**
     * Same as drawTile, but without the clip-bounds check.
     *
     * @see #drawTile
     * */
    public final void drawTileUnclipped(Painter painter, int index, int x, int y, int transform) {
        // With no clip test, every loaded frame in range is drawn and sets lastTick.
        if (index >= frames.length || frames[index] == null) {
            return;
        }
        if (transform == 0) {
            if (offsets != null) {
                x += offsets[index << 2];
                y += offsets[(index << 2) + 1];
            }

            drawCount = drawCount + 1;
            painter.drawImage(frames[index], x, y, 20);
        } else {
            if (offsets != null) {
                x += offsets[(index << 2) + offsetIndex[transform << 1]];
                y += offsets[(index << 2) + offsetIndex[(transform << 1) + 1]];
            }

            drawCount = drawCount + 1;
            painter.drawImageTransformed(frames[index], x, y, rotationCodes[transform], 20);
        }

        lastTick = frameTick;
    }

    public final int getTileWidth(int index) {
        if (index < frames.length && frames[index] != null && frames[index] != null) {
            // Width adds the frame's offset bytes 0 and 2.
            if (offsets != null) return offsets[(index << 2)] + frames[index].width() + offsets[(index << 2) + 2];
            else return frames[index].width();
        } else return 0;
    }

    public final void drawTileFlipped(Painter painter, int index, int x, int y, int flip) {
        if (index < frames.length) {
            if (frames[index] == null) {
                return;
            }
            if (offsets != null) {
                if (flip == 0) {
                    // Subtracts the x offset, where the other draw methods add it.
                    x -= offsets[index << 2];
                    y += offsets[(index << 2) + 1];
                } else {
                    x -= offsets[(index << 2) + offsetIndex[flip << 1]];
                    y += offsets[(index << 2) + offsetIndex[(flip << 1) + 1]];
                }
            }

            drawCount = drawCount + 1;
            // The index is changed before lookup: even values are XORed with 4 and odd values with
            // 2. So flip 0 draws with rotationCodes[4] = 2 and flip 1 with rotationCodes[3] = 7,
            // with no clip test.
            painter.drawImageTransformed(frames[index], x, y, rotationCodes[flip ^ (4 >> (flip & 1))], 24);
            lastTick = frameTick;
        }
    }

}
