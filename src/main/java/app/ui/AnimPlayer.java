/*
 * Plays effect animations from a shared table that load decodes from a compressed stream into
 * static arrays: per-entry headers, per-entry part records, optional per-part color lists and a
 * slot table of shape decoders. Each instance runs one entry at a time. start picks the entry,
 * anchor and optional actor, and updatePosition moves the anchor toward or onto that actor. update
 * turns elapsed time into a step and a screen base, and draw passes each part on the requested
 * layer to drawPart. load must succeed before start, and update must run before draw because it
 * sets the step and base that drawPart reads.
 */
package app.ui;

import app.ui3.Painter;
import java.io.InputStream;

public final class AnimPlayer {
    /**
     * Playback length in steps; each step lasts 100 time units, so isDue and update stop after
     * runLength * 100 units.
     */
    public int runLength;
    public static int frameCount;
    /**
     * Game time of the last chase pass; chase speed scales with the time since it.
     */
    private long lastTime;
    private int startTime;
    public short posX;
    public short drawY;
    public short anchorY;
    /**
     * Entry being played, or -1 when idle.
     */
    public short frameIndex = -1;
    /**
     * Maps a part's slot byte to an index in parts; drawPart skips slots holding zero or less.
     */
    private static short[] partIndex;
    private static ShapeDecoder[] parts;
    /**
     * Per-entry header: byte 0 flags, byte 2 loop length, bytes 3 to 6 offsets or movement
     * settings, byte 7 part count, bytes 8 and 9 only for blocking entries.
     */
    private static byte[][] headers;
    private static byte[][][] partData;
    /**
     * Per-entry, per-part color arrays; an entry's row is null when none of its parts had colors.
     */
    private static int[][][] partOffsets;
    private static short frameTotal;
    /**
     * Screen size copied in load; type-0 parts fill this whole area.
     */
    public static short originY;
    public static short originX;
    /**
     * Screen position set by update from anchor, header offset and scroll; drawPart draws relative
     * to it.
     */
    private short baseX;
    private short baseY;
    private short velX;
    private short velY;
    /**
     * Facing; its low two bits pick the quadrant used for part visibility, mirroring and layer
     * swaps.
     */
    private byte direction;
    private byte[] header;
    private byte[][] currentParts;
    /**
     * Current step within the loop, set by update; each part subtracts its own start step from it.
     */
    private short frameOffset;
    private Actor target;

    /**
     * Part record: byte 0 type, 1 start step, 2 step count, 3 flags with the layer in its low
     * three bits, 4 side mask, then optional offset and drift pairs, then type-specific bytes at
     * pos.
     */
    private void drawPart(Painter painter, int dir, byte[] part, int[] colors) {
        int side = dir & 3;
        // Bit side of byte 4 enables the part for that quadrant; side 2 needs bit 4.
        if ((part[4] & (1 << side)) == 0) {
            return;
        }
        // With frameOffset 10 and start step 4, step is 6; parts not yet started or past byte 2's
        // count draw nothing.
        int step = frameOffset - (part[1] & 0xFF);
        if (step < 0) {
            return;
        }
        try {
            if (step >= (part[2] & 0xFF)) {
                return;
            }
            int stepX = 0;
            int stepY = 0;
            int sx = baseX;
            int sy = baseY;
            int offsetX;
            int offsetY;
            int pos;
            // Flag 32 adds a fixed offset from bytes 5 and 6, moving the type data from byte 5 to
            // byte 7.
            if ((part[3] & 32) != 0) {
                offsetX = part[5];
                offsetY = part[6];
                pos = 7;
                sy += offsetY;
                sx += offsetX;
            } else {
                pos = 5;
                offsetX = 0;
                offsetY = 0;
            }
            // Flag 64 adds per-step drift; drift 3 at step 4 moves 12 pixels.
            if ((part[3] & 64) != 0) {
                stepX = part[pos++];
                stepY = part[pos++];
                sx += stepX * step;
                sy += stepY * step;
            }
            // mirror the offsets for the other facing quadrants
            if (part[3] < 0) {
                // Side 0 keeps the sums above; side 1 negates Y, side 2 both axes, side 3 X.
                if (side == 1) {
                    sx = baseX + offsetX + stepX * step;
                    sy = baseY - offsetY - stepY * step;
                } else if (side == 2) {
                    sx = baseX - offsetX - stepX * step;
                    sy = baseY - offsetY - stepY * step;
                } else if (side == 3) {
                    sx = baseX - offsetX - stepX * step;
                    sy = baseY + offsetY + stepY * step;
                }
            }
            // Types 2 and 6 delegate to a shape decoder chosen through the slot byte, passing the
            // next byte and the step.
            if (part[0] == 2 || part[0] == 6) {
                if (partIndex[part[pos]] > 0) {
                    parts[partIndex[part[pos]]].draw(painter, part[pos + 1], step, sx, sy);
                }
            } else if (part[0] == 0) {
                painter.setColor(colors[step % colors.length]);
                painter.fillRect(0, 0, originX, originY);
            } else if (part[0] == 3) {
                // Type 3 draws a fan of equal arcs: radius is the byte times 4, angles are bytes
                // times 2 and grow per step; 4 segments place arcs 90 degrees apart.
                byte segments = part[pos];
                int radius = (part[pos + 1] & 0xFF) << 2;
                int segmentAngle = 360 / segments;
                int startAngle = (part[pos + 3] & 0xFF) << 1;
                int arcAngle = (part[pos + 2] & 0xFF) << 1;
                startAngle += part[pos + 4] * step;
                arcAngle += part[pos + 5] * step;
                painter.setColor(colors[step % colors.length]);
                int left = sx - radius;
                int top = sy - radius;
                int diameter = radius << 1;
                for (int segment = 0; segment < segments; ++segment) {
                    // Without flag 8 each segment gets its own color; with it all share the step
                    // color.
                    if ((part[3] & 8) == 0) {
                        painter.setColor(colors[segment % colors.length]);
                    }
                    painter.fillArc(left, top, diameter, diameter, startAngle, arcAngle);
                    startAngle += segmentAngle;
                }
            } else if (part[0] == 4) {
                // Type 4 width is a 16-bit big-endian value grown per step; each layer is an
                // ellipse half as tall as wide centered on the point plus a rectangle from the top
                // edge down to it.
                int size = ((part[pos] & 0xFF) << 8) + (part[pos + 1] & 0xFF);
                size += part[pos + 2] * step;
                if ((part[3] & 8) == 0) {
                    // Layers run from the last color to the first, shrinking by 2, until colors or
                    // size run out; size 20 with 3 colors draws 20, 18 and 16.
                    for (int c = colors.length - 1; c >= 0 & size > 0; --c) {
                        painter.setColor(colors[c]);
                        painter.fillArc(sx - (size >> 1), sy - (size >> 2), size, size >> 1, 180, 360);
                        painter.fillRect(sx - (size >> 1), -1, size, sy + 1);
                        size -= 2;
                    }
                } else {
                    int color = step % colors.length;
                    painter.setColor(colors[color]);
                    painter.setColor(colors[color]);
                    painter.fillArc(sx - (size >> 1), sy - (size >> 2), size, size >> 1, 180, 360);
                    painter.fillRect(sx - (size >> 1), -1, size, sy + 1);
                }
            } else if (part[0] == 5) {
                // Type 5 draws nested ellipses or rectangles; radii start at base plus per-step
                // growth and shrink by bytes 5 and 6 after each ring.
                int rings = part[pos] & 0xFF;
                int radiusX = part[pos + 3] * step + (part[pos + 1] & 0xFF);
                int radiusY = (part[pos + 2] & 0xFF) + part[pos + 4] * step;
                painter.setColor(colors[step % colors.length]);
                byte shapeFlags = part[pos + 7];
                while (--rings >= 0) {
                    // Shape flag 8 wraps a radius into 0..base: base 9 grown to 24 gives (24 +
                    // 160) % 10 = 4.
                    if ((shapeFlags & 8) != 0) {
                        int modX = (part[pos + 1] & 0xFF) + 1;
                        radiusX = (radiusX + (modX << 4)) % modX;
                        int modY = (part[pos + 2] & 0xFF) + 1;
                        radiusY = (radiusY + (modY << 4)) % modY;
                    }
                    // Fill bit 2 applies to the last ring drawn, bit 4 to the others; a clear bit
                    // strokes instead. Shape flag 1 selects rectangles.
                    int fillMask = rings == 0 ? 2 : 4;
                    if ((radiusY > 0) & (radiusX > 0)) {
                        if ((part[3] & 8) == 0) {
                            painter.setColor(colors[rings % colors.length]);
                        }
                        if ((shapeFlags & 1) == 0) {
                            if ((shapeFlags & fillMask) == 0) {
                                painter.strokeArc(sx - radiusX, sy - radiusY, radiusX << 1, radiusY << 1, 0, 360);
                            } else {
                                painter.fillArc(sx - radiusX, sy - radiusY, radiusX << 1, radiusY << 1, 0, 360);
                            }
                        } else if ((shapeFlags & fillMask) == 0) {
                            painter.strokeRect(sx - radiusX, sy - radiusY, radiusX << 1, radiusY << 1);
                        } else {
                            painter.fillRect(sx - radiusX, sy - radiusY, radiusX << 1, radiusY << 1);
                        }
                    }
                    radiusX -= part[pos + 5] & 0xFF;
                    radiusY -= part[pos + 6] & 0xFF;
                }
            }
        } catch (Exception exception) {
            // A failure while drawing the part is logged under code 51 and only that part is lost.
            ByteUtil.logMessage(51, exception.toString());
        }
    }

    /**
     * Returns false, with frameTotal reset to zero, when any read fails; the stream is closed
     * either way.
     */
    public static boolean load(InputStream in, ShapeDecoder[] pieces) {
        originX = Game.screenWidth;
        originY = Game.screenHeight;
        boolean loaded = true;
        try {
            frameCount = ((in.read() << 8 | in.read()) << 8 | in.read()) << 8 | in.read();
            in.skip(2L);
            in = TileSet.inflate(in);
            parts = pieces;
            in.skip(1L);
            headers = new byte[frameTotal = (short)(in.read() << 8 | in.read())][];
            partData = new byte[frameTotal][][];
            partOffsets = new int[frameTotal][][];
            int frame = 0;
            while (frame < frameTotal) {
                int value = in.read();
                // Flag bit 0 marks a blocking entry whose header grows from 8 to 10 bytes for the
                // two facing offsets; first byte 0x21 gives 10.
                headers[frame] = new byte[((value & 1) << 1) + 8];
                headers[frame][0] = (byte)value;
                ByteUtil.readFully(in, headers[frame], 1, headers[frame].length - 1);
                boolean hasColors = false;
                // Byte 7 is the part count; parts fill the array from the last index down.
                int part = headers[frame][7];
                partData[frame] = new byte[part][];
                partOffsets[frame] = new int[part][];
                while (--part >= 0) {
                    value = in.read();
                    partData[frame][part] = new byte[value];
                    in.read(partData[frame][part]);
                    partOffsets[frame][part] = null;
                    // Types 1, 2 and 6 carry no color list.
                    if (partData[frame][part][0] == 1 || partData[frame][part][0] == 2 || partData[frame][part][0] == 6) continue;
                    value = in.read();
                    if (value <= 0) continue;
                    partOffsets[frame][part] = new int[value];
                    int k = 0;
                    while (k < value) {
                        // Each color is four bytes: the first fills bits 24 to 31, then bits 0 to
                        // 7, 8 to 15 and 16 to 23.
                        partOffsets[frame][part][k] = in.read() << 24;
                        partOffsets[frame][part][k] = partOffsets[frame][part][k] | in.read();
                        partOffsets[frame][part][k] = partOffsets[frame][part][k] | in.read() << 8;
                        partOffsets[frame][part][k] = partOffsets[frame][part][k] | in.read() << 16;
                        ++k;
                    }
                    hasColors = true;
                }
                if (!hasColors) {
                    partOffsets[frame] = null;
                }
                ++frame;
            }
            // Slot table: per slot a 4-byte id, a group byte and one unused byte, resolved through
            // ResourceCache.findIndex.
            int count = in.read();
            partIndex = new short[count];
            int slot = 0;
            while (slot < count) {
                int resourceId = ((in.read() << 8 | in.read()) << 8 | in.read()) << 8 | in.read();
                byte group = (byte)in.read();
                in.read();
                byte unit = TileSet.unit;
                short found = (short)ResourceCache.findIndex(resourceId, group);
                if (found != -1) {
                    found = (short)(found & 65535);
                }
                partIndex[slot] = found;
                ++slot;
            }
            in.close();
        } catch (Exception exception) {
            try {
                in.close();
            } catch (Exception closeException) {
            }
            frameTotal = 0;
            loaded = false;
        }
        return loaded;
    }

    /**
     * Walks parts last to first, drawing those on layer. On layers 1 and 2, layer-3 and layer-4
     * parts also switch in by facing: in quadrant 0, layer 1 takes layer-4 parts and layer 2 takes
     * layer-3 parts; other quadrants swap this. Call only while an entry is active.
     */
    public final void draw(Painter painter, byte layer) {
        int index = header[7];
        while (--index >= 0) {
            int[] colors = null;
            if (partOffsets[frameIndex] != null) {
                colors = partOffsets[frameIndex][index];
            }
            int partLayer = currentParts[index][3] & 7;
            if (partLayer != layer) {
                if (layer != 1 && layer != 2) continue;
                boolean flipped = (layer == 1) ^ ((direction & 3) == 0);
                if ((partLayer != 3 || !flipped) && (partLayer != 4 || flipped)) continue;
            }
            drawPart(painter, direction, currentParts[index], colors);
        }
    }

    public final boolean isBlocking() {
        return frameIndex != -1 && (header[0] & 1) != 0;
    }

    /**
     * Idle counts as due; runLength 12 is due after 1200 units.
     */
    public final boolean isDue(int time) {
        return frameIndex < 0 || time - startTime >= runLength * 100;
    }

    public final boolean update(int time, int scrollY, int scrollX, byte mode) {
        boolean updated = false;
        if (frameIndex >= 0) {
            // The difference is taken modulo 2^28 so a wrapped counter stays positive; times 8
            // over 800 gives one step per 100 units, so 450 units is step 4.
            int elapsed = ((268435456 + time - startTime & 268435455) << 3) / 800;
            if (elapsed >= runLength) {
                frameIndex = -1;
                target = null;
            } else {
                frameOffset = (short)(elapsed & 32767);
                // Steps loop over byte 2, so an entry can cycle several times within runLength.
                frameOffset = (short)(frameOffset % (header[2] & 0xFF));
                baseX = posX;
                baseY = anchorY;
                int shift;
                // Without flag 32 the offset is a signed 12-bit value: high nibble of byte 3 over
                // byte 4 for X, low nibble over byte 5 for Y; the short cast and shift sign-extend
                // it, so 0xF1 and 0xFF give -1.
                if ((header[0] & 32) == 0) {
                    shift = (header[3] & 240) << 8;
                    shift += (header[4] & 255) << 4;
                    shift = (short)shift;
                    shift = shift >> 4;
                } else {
                    shift = 0;
                }
                baseX = (short)(baseX + (shift - scrollX));
                baseY = (short)(((header[0] & 32) == 0 ? (short)(((header[3] & 15) << 12) + ((header[5] & 255) << 4)) >> 4 : shift) - scrollY + baseY);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * False only when the entry homes (flag 32) on this same actor.
     */
    public final boolean isAttachedTo(Actor actor) {
        return (header[0] & 32) == 0 || target != actor;
    }

    /**
     * Returns the entry's blocking flag. With follow and flag 32 the anchor is pushed by bytes 3
     * and 4 times 4 and velocity is cleared.
     */
    public final boolean start(short index, Actor actor, boolean follow, short x, short y, int time, int duration) {
        boolean blocking = false;
        try {
            frameIndex = index;
            header = headers[frameIndex];
            currentParts = partData[frameIndex];
            target = actor;
            posX = x;
            anchorY = y;
            if ((header[0] & 32) != 0 && follow) {
                posX = (short)(posX + (header[3] << 2));
                anchorY = (short)(anchorY + (header[4] << 2));
                velX = 0;
                velY = 0;
            }
            drawY = anchorY;
            lastTime = Game.currentTime;
            startTime = time;
            // A positive duration overrides the entry's length from byte 2.
            if (duration > 0) {
                runLength = duration;
            } else {
                runLength = header[2] & 0xFF;
            }
            // Runs while target is still set so the effect snaps to and faces the actor at once;
            // target is dropped afterwards when not following.
            updatePosition();
            if (!follow) {
                target = null;
            }
            if ((header[0] & 1) != 0) {
                blocking = true;
            }
        } catch (Exception exception) {
            // An index outside the table, or no table, leaves the player idle.
            frameIndex = -1;
        }
        return blocking;
    }

    /**
     * Stops an expired entry; otherwise moves the anchor relative to the target and, for blocking
     * entries, refreshes drawY.
     */
    public final void updatePosition() {
        if (frameIndex >= 0) {
            if (this.isDue((int)(Game.currentTime & 0xFFFFFFFL))) {
                frameIndex = -1;
                target = null;
            } else {
                if (target != null) {
                    if ((header[0] & 32) != 0) {
                        direction = (byte)(target.direction >> 3);
                        if (target.targetId != 0) {
                            direction = (byte)((target.facing << 1) + 1);
                        }
                        int distance = ByteUtil.distance(posX - target.posX, anchorY - target.posY);
                        if (distance > 0) {
                            direction = target.getFacingBetween(posX, anchorY, target.posX, target.posY);
                        }
                        // Top two bits of byte 5 pick movement, 0 or 128 chase and 64 fixed steps;
                        // the low six bits give a stop distance.
                        if ((header[5] & 192) == 0 || (header[5] & 192) == 128) {
                            int remaining = distance - ((header[5] & 63) << 2);
                            if (remaining > 0) {
                                // Gaps of 350 or more make the anchor jump to the target plus the
                                // header offset.
                                if (remaining < 350) {
                                    // Speed per 1024 units: low nibble of byte 6 times 8 plus
                                    // gap/16 times twice the high nibble; byte 0x21, gap 160, 64
                                    // units gives (8 + 40) * 64 >> 10 = 3.
                                    int move = (int)((((header[6] & 15) << 3) + (remaining >> 4) * ((header[6] & 240) >> 3)) * (Game.currentTime - lastTime) >> 10);
                                    if (move >= remaining) {
                                        move = remaining;
                                    }
                                    int divisor;
                                    if ((header[5] & 192) == 192) {
                                        velX = (short)(velX - (velX >> 6));
                                        velX = (short)(velX + (posX - target.posX >> 6));
                                        velY = (short)(velY - (velY >> 6));
                                        velY = (short)(velY + (anchorY - target.posY >> 6));
                                        divisor = ByteUtil.distance(velX, velY) + 1;
                                    } else {
                                        // Dividing the target-to-anchor vector by the full
                                        // distance scales it to length move.
                                        velX = (short)(posX - target.posX);
                                        velY = (short)(anchorY - target.posY);
                                        divisor = remaining + ((header[5] & 63) << 2);
                                    }
                                    direction = target.getFacingBetween(velX, velY, (short)0, (short)0);
                                    int moveX = velX * move / divisor;
                                    int moveY = velY * move / divisor;
                                    // Integer division can lose the step, so one pixel goes to the
                                    // dominant axis and small moves still progress; subtracting
                                    // then moves toward the target.
                                    if (Math.abs(moveX) + Math.abs(moveY) < move) {
                                        if (Math.abs(moveY) > Math.abs(moveX)) {
                                            if (velY > 0) {
                                                ++moveY;
                                            } else {
                                                --moveY;
                                            }
                                        } else if (velX > 0) {
                                            ++moveX;
                                        } else {
                                            --moveX;
                                        }
                                    }
                                    posX = (short)(posX - moveX);
                                    anchorY = (short)(anchorY - moveY);
                                } else {
                                    posX = (short)(target.posX + (header[3] << 2));
                                    anchorY = (short)(target.posY + (header[4] << 2));
                                }
                            } else {
                                velX = 0;
                                velY = 0;
                            }
                            lastTime = Game.currentTime;
                        } else if ((header[5] & 192) == 64 && distance > (header[5] & 63)) {
                            posX = (short)(posX - (posX - target.posX) * (header[5] & 63) / distance);
                            anchorY = (short)(anchorY - (anchorY - target.posY) * (header[5] & 63) / distance);
                        }
                    } else {
                        // Without flag 32 the anchor sits on the target; flag 2 copies its
                        // direction, flag 64 its facing while it has a target id, and flags 8 or
                        // 16 raise it by half or full height.
                        posX = target.posX;
                        anchorY = target.posY;
                        if ((header[0] & 2) != 0) {
                            direction = (byte)(target.direction >> 3);
                            if ((header[0] & 64) != 0 && target.targetId != 0) {
                                direction = (byte)((target.facing << 1) + 1);
                            }
                        }
                        if ((header[0] & 24) != 0) {
                            anchorY = (short)(anchorY - (target.getHeight(true) >> ((header[0] & 8) >> 3)));
                        }
                    }
                }
                if ((header[0] & 1) != 0) {
                    // Byte 8 or 9 picked by facing bit 0, negated when bit 1 is set, times 4;
                    // direction 3 with byte 9 at 5 gives anchorY - 20.
                    drawY = (direction & 2) == 0 ? header[8 + (direction & 1)] : (short)(-header[8 + (direction & 1)]);
                    drawY = (short)(drawY << 2);
                    drawY = (short)(drawY + anchorY);
                }
            }
        }
    }
}
