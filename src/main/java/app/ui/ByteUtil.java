/*
 * Static helpers shared by the user interface: a markup text engine, byte and string codecs, a
 * gzip inflater, device benchmarking, condition-record evaluation, and storage of device settings
 * and log lines in record stores. Markup drawing runs through drawTextEffects. The draw, measure
 * and wrap helpers call it either with a painter, or, for measuring, with a null painter and a
 * clip start of 65535 that puts the visible window far below normal content. wrapText splits the
 * same markup into an ObjectList of strings of the kind drawLines paints one per row. The markup
 * style (textColor, textStyle, runColor) lives in shared static fields: most draw helpers reset
 * them before a pass, and tags change them during it. The inflater keeps its read position and bit
 * cursor in static fields. benchmark fills the device fields, applyDeviceProfile turns them into
 * cache budgets, and saveSettings and loadSettings write and read them in one fixed field order.
 */
package app.ui;

import IxviLix.SwordMIDlet;

import app.platform.PlatformHost;
import app.storage.Store;
import app.ui3.ImageBuffer;
import app.ui3.Painter;
import app.ui3.TextMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

/**
 * Shared static helpers: markup text rendering and wrapping, big-endian byte I/O,
 * gzip inflation, device benchmarking and the persisted device settings.
 */
public final class ByteUtil {

    /**
     * Written as one byte by saveSettings. benchmark sets it to 0, and loadSettings reports
     * success only when the stored value is 0.
     */
    static byte loadState;
    /**
     * Index of the next unread byte of compressed input. inflate sets it, and readBits and
     * decodeSymbol advance it; being static, it lets the inflater work on one stream at a time.
     */
    private static int readPos;
    /**
     * Milliseconds benchmark spent drawing a 100x45 image with partial alpha 101 times. Above 110
     * or 75 it caps the effect limit in applyDeviceProfile; it also feeds buildHeader and the
     * text-cache decision.
     */
    static short drawTimeMs;
    /**
     * Colour of the text run being drawn. The draw helpers set it from the painter, colour
     * attributes in markup change it, and drawCachedText reads it as the foreground colour and as
     * part of its cache key.
     */
    public static int textColor;
    /**
     * Milliseconds benchmark spent drawing a short string 51 times. Together with drawTimeMs and
     * memKb it decides whether pre-rendered text images are cached.
     */
    static short fillTimeMs;
    static byte fontMode;
    /**
     * Set to 1 by benchmark and copied into TileSet.unit by applyDeviceProfile.
     */
    static byte indexFlag;
    static byte objectFlag;
    static byte systemFlag;
    static byte trueFlag;
    static byte catchFlag;
    static byte drawFlag;
    /**
     * Milliseconds the benchmark's 50000-step countdown took. It feeds the frame delay choice in
     * applyDeviceProfile and byte 4 of buildHeader.
     */
    static short allocTimeMs;
    static byte gcFlag;
    /**
     * Bytes per pixel of a loaded image, in sixteenths. benchmark clamps it to 17..32 and leaves
     * 16 if the probe image fails. applyDeviceProfile copies it into TileSet.scale, which
     * drawCachedText uses to size cache entries.
     */
    static byte memLevel;
    static byte intFlag;
    static byte keyFlag;
    static long seedTime;
    /**
     * Shadow mode of the current run, as drawTextShadow reads it. Markup 'bd' attributes set it,
     * and drawCachedText widens and heightens its images by this many pixels.
     */
    public static byte textStyle;
    /**
     * Nonzero enables the pre-rendered text bitmap path in drawCachedText, provided Game.textCache
     * is also set.
     */
    static byte cacheFlag;
    static byte newFlag;
    /**
     * Set by benchmark when memory holds few pixels. When nonzero, drawGlyphs swaps glyph sets
     * below 70 for the sets at 122 or 99.
     */
    static byte paintFlag;
    /**
     * Countdown used by benchmark's timing loop, held in a static field rather than a local.
     */
    public static int spinCounter;
    static byte readFlag;
    /**
     * Second colour of the current run: the shadow or outline colour drawTextShadow uses.
     * drawCachedText also compares its blue channel with the text colour when choosing the image
     * background.
     */
    public static int runColor;
    private static int bitBuffer;  // Shift buffer for bit reading
    private static int bitCount; // Number of bits already consumed from the buffer
    static long timeB;
    static byte trimFlag;
    static int frameCounter = 0;
    static boolean layoutDone = false;
    /**
     * Time at which drawWrappedText next advances its auto-scroll; 0 means the timer has not
     * started. A single shared timer serves every scrolled box.
     */
    public static long lastRepeatTime = 0L;
    /**
     * Milliseconds between auto-scroll steps in drawWrappedText, and the extra wait before it
     * jumps back to the top.
     */
    public static int repeatIntervalMs = 2000;
    public static int[] lastCharWidths = null;
    // Huffman decoding tables
    private static final int[] huffLengthBase = new int[31];
    /**
     * Indexed by length symbol minus 257, it holds the base match length (3 to 258). inflate adds
     * the extra bits to this base.
     */
    private static final int[] huffDistBase = new int[31];
    /**
     * Indexed by distance code, it holds how many extra bits follow that code in the stream.
     */
    private static final int[] huffDistExtra = new int[30];
    /**
     * Indexed by distance code, it holds the smallest distance that code stands for, from 1 up to
     * 24577.
     */
    private static final int[] huffDistOffset = new int[30];
    /**
     * Fixed order in which a dynamic block header lists the 3-bit lengths of the 19 code-length
     * symbols.
     */
    private static final int[] huffCodeOrder = new int[19];

    /** Shared Random instance */
    public static final Random random = new Random();

    /**
     * Kilobytes benchmark managed to allocate in 256 KB blocks, so a multiple of 256 between 0 and
     * 7680. applyDeviceProfile picks its budget tier from it.
     */
    static short memKb = 0;
    /**
     * Anti-aliasing measure from benchmark, a multiple of 4 from 0 to 100. At 0, drawCachedText
     * keys out one background colour; a positive value sets how wide a band of shades it clears; a
     * negative value builds no image at all.
     */
    static byte tintLevel = 50;
    /**
     * Bit 1 lets the 'ie' markup attribute swap in its alternative text. Bit 2 is set when
     * benchmark finds the FullCanvas class. Bit 4 is set when it finds the emulator class, and
     * makes nowMillis use Date.
     */
    public static byte capabilityFlags = 0;
    static byte langFlag = 1;
    /**
     * Bit 0 mirrors Settings.autoLogin when settings are saved and loaded.
     */
    static byte returnFlags = 1;
    static short reservedShort = 2000;
    /**
     * loadSettings sets this to the same string as indexText; saveSettings writes only indexText.
     */
    static String canvasText = "";
    /**
     * loadSettings sets this to the same string as countText; saveSettings writes only countText.
     */
    static String thisText = "";
    static String indexText = "";
    static String threadText = "";
    static String countText = "";
    static String closeText = "";
    static byte soundEnabled;
    static byte musicEnabled;
    static byte volumeLevel;
    static byte vibrationEnabled;
    static byte brightnessLevel;
    static byte chatChannels;
    static byte pickupMode;
    static byte nameDisplay;
    static short refreshDelay;
    static byte displayMode;
    static byte fontSize;
    static byte effectsLevel;
    static byte effectsOverride;
    static byte mapDetail;
    static byte textSpeed;
    static byte keyLayout;
    static int[] rankScores;
    static long rankTimestamp;

    // Static initialization
    static {
        // huffLengthBase is indexed by length symbol minus 257 and gives the number of extra bits
        // read after that symbol. Symbols 265 to 268 (indices 8 to 11) take 1 bit, and index 28
        // takes none.
        huffLengthBase[8] = 1; huffLengthBase[9] = 1; huffLengthBase[10] = 1; huffLengthBase[11] = 1;
        huffLengthBase[12] = 2; huffLengthBase[13] = 2; huffLengthBase[14] = 2; huffLengthBase[15] = 2;
        huffLengthBase[16] = 3; huffLengthBase[17] = 3; huffLengthBase[18] = 3; huffLengthBase[19] = 3;
        huffLengthBase[20] = 4; huffLengthBase[21] = 4; huffLengthBase[22] = 4; huffLengthBase[23] = 4;
        huffLengthBase[24] = 5; huffLengthBase[25] = 5; huffLengthBase[26] = 5; huffLengthBase[27] = 5;
        huffLengthBase[29] = 99; huffLengthBase[30] = 99;

        // With its extra bits each base covers a range: index 9 (symbol 266) is 13, and one extra
        // bit makes it 13 or 14. Index 28 is the fixed length 258.
        huffDistBase[0] = 3; huffDistBase[1] = 4; huffDistBase[2] = 5; huffDistBase[3] = 6;
        huffDistBase[4] = 7; huffDistBase[5] = 8; huffDistBase[6] = 9; huffDistBase[7] = 10;
        huffDistBase[8] = 11; huffDistBase[9] = 13; huffDistBase[10] = 15; huffDistBase[11] = 17;
        huffDistBase[12] = 19; huffDistBase[13] = 23; huffDistBase[14] = 27; huffDistBase[15] = 31;
        huffDistBase[16] = 35; huffDistBase[17] = 43; huffDistBase[18] = 51; huffDistBase[19] = 59;
        huffDistBase[20] = 67; huffDistBase[21] = 83; huffDistBase[22] = 99; huffDistBase[23] = 115;
        huffDistBase[24] = 131; huffDistBase[25] = 163; huffDistBase[26] = 195; huffDistBase[27] = 227;
        huffDistBase[28] = 258;

        // Distance codes 0 to 3 take no extra bits. From code 4 on, each pair of codes takes one
        // bit more, up to 13 bits for codes 28 and 29.
        huffDistExtra[4] = 1; huffDistExtra[5] = 1; huffDistExtra[6] = 2; huffDistExtra[7] = 2;
        huffDistExtra[8] = 3; huffDistExtra[9] = 3; huffDistExtra[10] = 4; huffDistExtra[11] = 4;
        huffDistExtra[12] = 5; huffDistExtra[13] = 5; huffDistExtra[14] = 6; huffDistExtra[15] = 6;
        huffDistExtra[16] = 7; huffDistExtra[17] = 7; huffDistExtra[18] = 8; huffDistExtra[19] = 8;
        huffDistExtra[20] = 9; huffDistExtra[21] = 9; huffDistExtra[22] = 10; huffDistExtra[23] = 10;
        huffDistExtra[24] = 11; huffDistExtra[25] = 11; huffDistExtra[26] = 12; huffDistExtra[27] = 12;
        huffDistExtra[28] = 13; huffDistExtra[29] = 13;

        // Each base is the previous base plus 2 raised to the previous code's extra bits. Code 5
        // starts at 7 because code 4 covers 5 and 6 with its one extra bit.
        huffDistOffset[0] = 1; huffDistOffset[1] = 2; huffDistOffset[2] = 3; huffDistOffset[3] = 4;
        huffDistOffset[4] = 5; huffDistOffset[5] = 7; huffDistOffset[6] = 9; huffDistOffset[7] = 13;
        huffDistOffset[8] = 17; huffDistOffset[9] = 25; huffDistOffset[10] = 33; huffDistOffset[11] = 49;
        huffDistOffset[12] = 65; huffDistOffset[13] = 97; huffDistOffset[14] = 129; huffDistOffset[15] = 193;
        huffDistOffset[16] = 257; huffDistOffset[17] = 385; huffDistOffset[18] = 513; huffDistOffset[19] = 769;
        huffDistOffset[20] = 1025; huffDistOffset[21] = 1537; huffDistOffset[22] = 2049; huffDistOffset[23] = 3073;
        huffDistOffset[24] = 4097; huffDistOffset[25] = 6145; huffDistOffset[26] = 8193; huffDistOffset[27] = 12289;
        huffDistOffset[28] = 16385; huffDistOffset[29] = 24577;

        // inflate stores the k-th 3-bit value it reads at index huffCodeOrder[k], so codeLengths
        // ends up indexed by symbol.
        huffCodeOrder[0] = 16; huffCodeOrder[1] = 17; huffCodeOrder[2] = 18; huffCodeOrder[3] = 0;
        huffCodeOrder[4] = 8; huffCodeOrder[5] = 7; huffCodeOrder[6] = 9; huffCodeOrder[7] = 6;
        huffCodeOrder[8] = 10; huffCodeOrder[9] = 5; huffCodeOrder[10] = 11; huffCodeOrder[11] = 4;
        huffCodeOrder[12] = 12; huffCodeOrder[13] = 3; huffCodeOrder[14] = 13; huffCodeOrder[15] = 2;
        huffCodeOrder[16] = 14; huffCodeOrder[17] = 1; huffCodeOrder[18] = 15;
    }

    /** Maps a character to its index in the glyph tile set, or -1 if it has no glyph. */
    private static int charIndex(char ch) {
        // The position in this string is the glyph's offset from a set's base frame. For example
        // '7' gives 7, '#' gives 10 and '+' gives 16.
        int index = "0123456789#*/\u5206\u65f6\u5929+-(),.C".indexOf(ch);
        if (index < 0) {
            // '%' (code 37) reuses offset 10, the '#' glyph, and code 19975 reuses offset 11, the
            // '*' glyph.
            if (ch == 37) {
                index = 10;
            } else if (ch == 19975) {
                index = 11;
            } else {
                index = -1;
            }
        }
        return index;
    }

    /** Key label shown before a menu entry: prefix 1 to 9 is that digit, 10 is "0", 11 "*", 12 "#". */
    public static String prefixText(short prefix) {
        // Any other value, including 0 and negatives, gives an empty label. For example 10 gives
        // "0" and 12 gives "#".
        return prefix >= 1 && prefix <= 9 ? String.valueOf(prefix) : prefix == 10 ? "0" : prefix == 11 ? "*" : prefix == 12 ? "#" : "";
    }

    /**
     * Calculates the base-2 logarithm of the given value.
     *
     * @param n the input integer
     * @return the base-2 logarithm
     */
    public static int log2(int n) {
        // Floor of log2, found by counting right shifts: 10 gives 3 (10 to 5 to 2 to 1). 0, 1 and
        // negative values give 0.
        int log = 0;
        while (n > 1) { n >>= 1; log++; }
        return log;
    }

    /**
     * Returns a cheap approximation of the Euclidean distance between two points,
     * about {@code max + 0.375*min} where min/max are the smaller/larger of |dx| and |dy|.
     *
     * @param dx horizontal distance (may be negative)
     * @param dy vertical distance (may be negative)
     * @return approximate distance
     */
    public static int distance(int dx, int dy) {
        // Only magnitudes matter, so both values are made non-negative first.
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        int min = dx > dy ? dy : dx;
        // max first holds dx+dy. Taking away three quarters of min and adding an eighth leaves
        // larger + 0.375*smaller. For dx=30, dy=40: 70-15-7 = 48, plus 3 gives 51, against a true
        // distance of 50.
        int max = dx + dy;
        max = max - (min >> 1) - (min >> 2); // subtract 75% of min
        return max + (min >> 3); // add 12.5% of min
    }

    /**
     * Draws pre-wrapped lines below each other and returns the total height drawn.
     */
    public static int drawLines(Painter ig, ObjectList lines, int cx, int cy, int start, int count, int anchor) {
        int total = 0;
        if (lines != null) {
            int end = (count < 0 ? lines.size : count) + start;
            int last = end > lines.size ? lines.size : end;
            int y = cy;
            for (; start < last; start++) {
                // Width 0 means no wrapping, so each entry is one row, and the next row starts
                // below the height the previous one reported.
                y += drawTextAligned(ig, (String) lines.items[start], cx, y, 0, anchor);
            }
            // The result is the summed height of the drawn rows, 0 when none were drawn.
            return y - cy;
        }
        return total;
    }

    // -----------------------------------------------------------------------
    // Text rendering with markup
    // -----------------------------------------------------------------------

    /** Draws markup text wrapped at {@code width}; returns the drawn height. */
    public static int drawText(Painter ig, String text, int x, int y, int width) {
        // textColor, textStyle and runColor are shared with drawTextEffects and may still hold
        // values from an earlier pass or tag, so they are reset first. The clip height of 65535
        // lets every line draw.
        textColor = ig.getColor();
        textStyle = 0;
        runColor = 0;
        // Masking keeps only the height half of the packed result.
        return drawTextEffects(ig, text, x, y, width, 0, 65535, 0) & 0xffff;
    }

    /** Draws markup text with the given outline style; returns the drawn height. */
    public static int drawTextStyled(Painter ig, String text, int x, int y, int anchor, byte style) {
        textColor = ig.getColor();
        // style becomes textStyle, so the whole text gets that shadow mode, with runColor 0 as its
        // shadow colour, until a tag changes them.
        ByteUtil.textStyle = style;
        runColor = 0;
        return drawTextEffects(ig, text, x, y, 0, 0, 65535, anchor) & 0xffff;
    }

    /** Draws markup text at the given anchor; returns the drawn height. */
    public static int drawTextAligned(Painter ig, String text, int x, int y, int width, int anchor) {
        // Same reset as drawText; the anchor goes on to drawTextEffects, which positions the whole
        // block by it.
        textColor = ig.getColor();
        textStyle = 0;
        runColor = 0;
        return drawTextEffects(ig, text, x, y, width, 0, 65535, anchor) & 0xffff;
    }

    /**
     * Lays out and draws markup text. Only lines whose content offset lies in
     * [clipTop, clipTop + clipHeight) are drawn; with a null painter nothing is drawn.
     *
     * @return the content height in the low 16 bits and the widest line in the high 16 bits
     */
    public static int drawTextEffects(Painter ig, String text, int x, int y, int maxWidth,
            int clipTop, int clipHeight, int anchor) {
        if (text != null) {
            // lineH is the height of the current line. Inline icons and tiles can raise it, and
            // every line break resets it to Game.lineHeight.
            int lineH = Game.lineHeight;
            // Bits 0x20 (bottom) and 2 (vertical centre) need the block height before anything is
            // drawn, so the text is measured first.
            if ((anchor & 0x22) != 0) {
                int blockH;
                if (maxWidth > 0 || text.indexOf(10) >= 0) {
                    // Measuring pass: a null painter and a clip start of 65535 put the visible
                    // window far below normal content, so nothing is drawn. A width of 65535
                    // stands in when no wrap width was given.
                    int measured = drawTextEffects(null, text, 0, 0, maxWidth <= 0 ? 65535 : maxWidth, 65535, 0, 0);
                    // A measuring caller that asked for vertical anchoring gets the packed size
                    // straight back.
                    if (ig == null) {
                        return measured;
                    }
                    // The measured widest line replaces maxWidth, so later horizontal anchoring
                    // uses the real block width.
                    maxWidth = measured >> 16;
                    blockH = 0xffff & measured;
                } else {
                    // A single line without a wrap width is taken as one line height plus 2.
                    blockH = lineH + 2;
                }
                // When a clip window smaller than the block is given, the block is positioned by
                // the window's height instead.
                if (clipHeight != 0 && clipHeight < blockH) {
                    blockH = clipHeight;
                }
                // A bottom anchor moves y up by the whole block and a centre anchor by half; for
                // example blockH 60 with anchor 2 moves y up by 30.
                y = (anchor & 0x20) != 0 ? y - blockH : (anchor & 2) != 0 ? y - (blockH >> 1) : y;
            }
            // Bits 8 (right) and 1 (horizontal centre) need the text width. The wrap width is
            // narrowed to the natural width so short text is not shifted by unused space.
            if ((anchor & 9) != 0) {
                int naturalW = textWidth(text);
                if (maxWidth <= 0 || maxWidth > naturalW) {
                    maxWidth = naturalW;
                }
                if ((anchor & 8) != 0) {
                    x -= maxWidth;
                } else if ((anchor & 1) != 0) {
                    x -= maxWidth >> 1;
                }
            } else if (maxWidth <= 0) {
                // With no horizontal anchor and no width, lines never wrap.
                maxWidth = 65535;
            }
            // clipTop and clipBottom are offsets in content space. A clipHeight of 0 or less means
            // one screen height.
            int clipBottom = clipTop + (clipHeight <= 0 ? (int) Game.screenHeight : clipHeight);
            char[] chars = text.toCharArray();
            // initialColor is put back on the painter at the end, since colour tags change it
            // during the pass.
            int initialColor = textColor;
            // savedColor, savedStyle and savedRun hold one level of style for a closing tag to
            // restore, so a nested opening tag overwrites what the outer one saved.
            int savedColor = textColor;
            int savedStyle = textStyle;
            int savedRun = runColor;
            // maxLineWidth is the widest finished line; lineWidth is the width so far of the
            // current line.
            int maxLineWidth = 0;
            int lineWidth = 0;
            int charWidth = 0;
            // contentY counts every line, visible or not, and decides visibility. y only advances
            // for drawn lines, so lines scrolled above the window do not push later lines down.
            int contentY = 0;
            // Set once a tag changes the colour or the font, so the closing tag knows to reset the
            // painter colour.
            int styleChanged = 0;
            int index = 0;
            int penX = x;
            // segStart is the first character of the plain run not yet drawn, penX is its screen x
            // and segWidth its width. A run is drawn in one call when a break, tag, token or the
            // end of the text is reached.
            int segStart = 0;
            int segWidth = 0;

            // Each pass takes one character, or a whole tag or token. next is where the following
            // pass starts, and newLineWidth is the line's width if this step stays on the current
            // line.
            while (index != chars.length) {
                int next = index + 1;
                char c = chars[index];
                int newLineWidth;

                switch (c) {

                    case '\n': { // newline
                        // The pending run ends at the newline, and a '\r' right before the newline
                        // is left out of it as well.
                        if (clipTop <= contentY && contentY < clipBottom) {
                            drawCachedText(ig, next - 2 > 0 && next - 2 < chars.length && chars[next - 2] == '\r'
                                    ? text.substring(segStart, next - 2) : text.substring(segStart, next - 1), penX, y);
                            y += lineH;
                        }
                        contentY += lineH;
                        // These steps make maxLineWidth the larger of itself and the width of the
                        // line just finished.
                        if (lineWidth <= maxLineWidth) {
                            lineWidth = maxLineWidth;
                        }
                        segWidth = 0;
                        lineH = Game.lineHeight;
                        segStart = next;
                        penX = x;
                        maxLineWidth = lineWidth;
                        // Zero keeps this step below the wrap test, so the new line starts empty.
                        newLineWidth = 0;
                        break;
                    }

                    case '%': // icons / sprites / numbers: %X(args)
                        // A token needs one type letter and then '(' right after it, as in
                        // %G(1,500); anything else is plain text.
                        if (next + 1 < chars.length && chars[next + 1] == '(') {
                            if (clipTop <= contentY && contentY < clipBottom) {
                                // Text before the '%' is drawn first, so the token lands right
                                // after it at pen.
                                drawCachedText(ig, new String(chars, segStart, next - segStart - 1), penX, y);
                            }
                            // pen is the end of the run just drawn, where the token is placed.
                            int pen = penX + segWidth;
                            // close is the first ')' after the type letter, so arguments cannot
                            // contain ')'; this is why 'N' takes brackets.
                            int close = text.indexOf(41, next + 1);
                            // Only the letters I, A, M, G and N are handled here. An unknown
                            // letter or a missing ')' lets the '%' start a new plain run.
                            if (close != -1 && (chars[next] == 'I' || chars[next] == 'A' || chars[next] == 'M'
                                    || chars[next] == 'G' || chars[next] == 'N')) {
                                try {
                                    long[] args = new long[6];
                                    String[] params = new String[6];
                                    int from = 0;
                                    // A trailing comma makes every argument, the last one
                                    // included, end at a comma. For %G(1,500), params holds "1"
                                    // and "500" and args holds 1 and 500. A value that does not
                                    // parse stays 0 in args but keeps its text in params.
                                    String list = text.substring(next + 2, close) + ',';
                                    int comma;
                                    for (int n = 0; from < list.length() && n < 6; n++, from = comma + 1) {
                                        comma = list.indexOf(44, from);
                                        params[n] = list.substring(from, comma);
                                        try {
                                            args[n] = Long.parseLong(params[n]);
                                        } catch (Exception e) {
                                        }
                                    }
                                    switch (chars[next]) {
                                        case 'A': {
                                            int aniResId = (int) args[0];
                                            byte aniLevel = TileSet.unit;
                                            // findIndex returns -1 when the resource is absent;
                                            // otherwise its low 16 bits index the cache entries.
                                            int resPos = ResourceCache.findIndex(aniResId, (byte) 0);
                                            if (resPos != -1) {
                                                ShapeDecoder ani = Game.resources.objEntries[resPos & 0xffff];
                                                // The frame is skipped when its remapped index
                                                // reaches glyphCount.
                                                int entryOff = ani.remapIndex((int) args[1]);
                                                if (entryOff < ani.glyphCount) {
                                                    if (args[2] == 2L) { // on its own line
                                                        // The frame's height is entry 2 minus entry 0 of its
                                                        // bounds. The frame is drawn centred on x +
                                                        // maxWidth/2.
                                                        int aniHeight = ani.getEntry(entryOff, 2) - ani.getEntry(entryOff, 0);
                                                        if (clipTop <= contentY && contentY < clipBottom) {
                                                            // If something is already on this line, the
                                                            // animation moves down a line first.
                                                            if (pen != x) {
                                                                y += lineH;
                                                            }
                                                            // Game.currentTime is masked to 28 bits and divided
                                                            // by 100, which gives the animation a non-negative
                                                            // tick every 100 ms.
                                                            ani.drawWith(ig, (int) args[1], (int) (Game.currentTime & 0xfffffffL) / 100,
                                                                    x + (maxWidth >> 1), y + aniHeight, null);
                                                            y += aniHeight;
                                                        }
                                                        lineWidth = 0;
                                                        // Content space advances by one line plus the
                                                        // animation's height, whether or not it was drawn.
                                                        contentY += lineH + aniHeight;
                                                        pen = x;
                                                    } else if (args[2] != 3L && args[2] != 4L) {
                                                        if (args[2] == 1L) { // inline
                                                            int aniWidth = ani.getEntry(entryOff, 3) - ani.getEntry(entryOff, 1);
                                                            int aniHeight = ani.getEntry(entryOff, 2) - ani.getEntry(entryOff, 0);
                                                            lineWidth += aniWidth;
                                                            // If the frame does not fit, the line breaks before
                                                            // it. The finished line is recorded at the full
                                                            // maxWidth, and the frame starts the new line at x.
                                                            if (lineWidth > maxWidth) {
                                                                if (maxWidth > maxLineWidth) {
                                                                    maxLineWidth = maxWidth;
                                                                }
                                                                if (clipTop <= contentY && contentY < clipBottom) {
                                                                    y += lineH;
                                                                }
                                                                contentY += lineH;
                                                                lineH = Game.lineHeight;
                                                                lineWidth = aniWidth;
                                                                pen = x;
                                                            }
                                                            // A taller frame makes the whole line taller, which
                                                            // moves the next line down.
                                                            if (lineH < aniHeight) {
                                                                lineH = aniHeight;
                                                            }
                                                            // Subtracting the frame's left bound (entry 1) puts
                                                            // its left edge at pen; adding its right bound
                                                            // (entry 3) afterwards moves pen past it.
                                                            pen -= ani.getEntry(entryOff, 1);
                                                            if (clipTop <= contentY && contentY < clipBottom) {
                                                                ani.drawWith(ig, (int) args[1], (int) (Game.currentTime & 0xfffffffL) / 100,
                                                                        pen, y + lineH, null);
                                                            }
                                                            pen += ani.getEntry(entryOff, 3);
                                                        }
                                                    } else { // at absolute coordinates
                                                        // Absolute frames are drawn outside the clip test
                                                        // and the line layout, and they do not move the pen.
                                                        ani.drawWith(ig, (int) args[1], (int) (Game.currentTime & 0xfffffffL) / 100,
                                                                (int) args[3], (int) args[4], null);
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 'G': {
                                            // args[1] is the amount and args[0] the type byte,
                                            // passed to both the money measure and the money draw
                                            // calls.
                                            int gw = Game.measureMoney(args[1], (byte) (int) args[0]);
                                            lineWidth += gw;
                                            if (lineWidth > maxWidth) {
                                                if (maxWidth > maxLineWidth) {
                                                    maxLineWidth = maxWidth;
                                                }
                                                if (clipTop <= contentY && contentY < clipBottom) {
                                                    y += lineH;
                                                }
                                                contentY += lineH;
                                                lineH = Game.lineHeight;
                                                pen = x;
                                                lineWidth = gw;
                                            }
                                            if (clipTop <= contentY && contentY < clipBottom) {
                                                Game.drawMoney(ig, pen, y, args[1], (byte) (int) args[0], 4, false);
                                            }
                                            pen += gw;
                                            break;
                                        }
                                        case 'I': {
                                            // The icon is treated as square: its width also raises
                                            // the line height.
                                            int ww = Game.iconWidth();
                                            lineWidth += ww;
                                            if (lineWidth > maxWidth) {
                                                if (maxWidth > maxLineWidth) {
                                                    maxLineWidth = maxWidth;
                                                }
                                                if (clipTop <= contentY && contentY < clipBottom) {
                                                    y += lineH;
                                                }
                                                contentY += lineH;
                                                lineH = Game.lineHeight;
                                                lineWidth = ww;
                                                pen = x;
                                            }
                                            if (lineH < ww) {
                                                lineH = ww;
                                            }
                                            if (clipTop <= contentY && contentY < clipBottom) {
                                                // args[0] is the icon id; the icon sits 2 pixels
                                                // below the line's top.
                                                Game.drawIconById(ig, (int) args[0], pen, y + 2, 0);
                                            }
                                            pen += ww;
                                            break;
                                        }
                                        case 'M': {
                                            int spriteSetIndex = (int) args[0];
                                            // args[0] selects the tile set, args[1] the frame,
                                            // args[2] the source type used in the lookup and
                                            // args[3] the placement mode. Absolute frames take x,y
                                            // from args[4] and args[5].
                                            byte srcType = (byte) (int) args[2];
                                            byte spriteLevel = TileSet.unit;
                                            int offset = ResourceCache.findIndex(spriteSetIndex, srcType);
                                            if (offset != -1) {
                                                TileSet sset = Game.resources.memEntries[offset & 0xffff];
                                                // A frame index past the set's frames, or a missing
                                                // frame, skips the token.
                                                if (args[1] < sset.frames.length && sset.frames[(int) args[1]] != null) {
                                                    if (args[3] == 2L) { // on its own line
                                                        int tileHeight = sset.frames[(int) args[1]].getHeight();
                                                        if (clipTop <= contentY && contentY < clipBottom) {
                                                            if (pen != x) {
                                                                y += lineH;
                                                            }
                                                            sset.drawTileAnchored(ig, (int) args[1], x + (maxWidth >> 1), y, 17, 0);
                                                            y += tileHeight;
                                                        }
                                                        lineWidth = 0;
                                                        contentY += tileHeight + lineH;
                                                        pen = x;
                                                    } else if (args[3] != 3L && args[3] != 4L) {
                                                        if (args[3] == 1L) { // inline
                                                            int tileWidth = sset.frames[(int) args[1]].getWidth();
                                                            int tileHeight = sset.frames[(int) args[1]].getHeight();
                                                            lineWidth += tileWidth;
                                                            if (lineWidth > maxWidth) {
                                                                if (maxWidth > maxLineWidth) {
                                                                    maxLineWidth = maxWidth;
                                                                }
                                                                if (clipTop <= contentY && contentY < clipBottom) {
                                                                    y += lineH;
                                                                }
                                                                contentY += lineH;
                                                                lineH = Game.lineHeight;
                                                                lineWidth = tileWidth;
                                                                pen = x;
                                                            }
                                                            if (lineH < tileHeight) {
                                                                lineH = tileHeight;
                                                            }
                                                            if (clipTop <= contentY && contentY < clipBottom) {
                                                                sset.drawTileUnclipped(ig, (int) args[1], pen, y, 0);
                                                            }
                                                            pen += tileWidth;
                                                        }
                                                    } else { // at absolute coordinates
                                                        sset.drawTileUnclipped(ig, (int) args[1], (int) args[4], (int) args[5], 0);
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 'N': {
                                            int n = 0;
                                            // The first argument picks the glyph set's base frame:
                                            // 0 gives 99, 1 gives 76, 2 gives 122, and anything
                                            // else 0.
                                            if (args[0] == 0L) {
                                                n = 99;
                                            } else if (args[0] == 1L) {
                                                n = 76;
                                            } else if (args[0] == 2L) {
                                                n = 122;
                                            }
                                            // Square brackets stand in for parentheses, since a
                                            // ')' inside the token would end it; %N(0,[12]) draws
                                            // "(12)".
                                            params[1] = params[1].replace('[', '(');
                                            params[1] = params[1].replace(']', ')');
                                            // Measured first with a null painter, so the wrap test
                                            // can run before anything is drawn.
                                            int ww = drawGlyphs(null, params[1], (short) n, 0, 0, 0);
                                            lineWidth += ww;
                                            if (lineWidth > maxWidth) {
                                                if (maxWidth > maxLineWidth) {
                                                    maxLineWidth = maxWidth;
                                                }
                                                if (clipTop <= contentY && contentY < clipBottom) {
                                                    y += lineH;
                                                }
                                                contentY += lineH;
                                                lineH = Game.lineHeight;
                                                lineWidth = ww;
                                                pen = x;
                                            }
                                            if (clipTop <= contentY && contentY < clipBottom) {
                                                // The glyphs are centred on the middle of the line,
                                                // y + lineH/2, through anchor bit 2.
                                                drawGlyphs(ig, params[1], (short) n, pen, y + (lineH >> 1), 6);
                                            }
                                            pen += ww;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    // Any failure inside the token, such as a bad index, is logged
                                    // with code 105 and the token is skipped.
                                    logMessage(105, text + ":" + next + ":" + e.toString());
                                }
                                // Whether or not it drew, the token is consumed: the next plain
                                // run starts after ')' and the pen continues where the token
                                // ended.
                                segStart = close + 1;
                                segWidth = 0;
                                newLineWidth = lineWidth;
                                next = segStart;
                                penX = pen;
                                break;
                            }
                            // The '%' started no handled token, so it becomes the first character
                            // of a new run at pen.
                            segStart = next - 1;
                            int cw = Game.font.measure(c);
                            segWidth = cw + 0;
                            charWidth = cw;
                            newLineWidth = lineWidth + cw;
                            penX = pen;
                            break;
                        }
                        // a '%' not followed by '(' is measured like any other character

                    default: {
                        // An ordinary character joins the pending run. charWidth is kept in case
                        // it has to start the next line after a wrap.
                        int cw = Game.font.measure(c);
                        segWidth += cw;
                        charWidth = cw;
                        newLineWidth = lineWidth + cw;
                        break;
                    }

                    case '<': { // <w ...> and </w> tags
                        // Text before the '<' is drawn first, since a tag may change the colour,
                        // style or font.
                        if (clipTop <= contentY && contentY < clipBottom) {
                            drawCachedText(ig, new String(chars, segStart, next - segStart - 1), penX, y);
                        }
                        int pen = penX + segWidth;
                        segWidth = 0;
                        segStart = next - 1;
                        // Only '<w' and '</w>' are tags. The test against chars.length - 2 keeps
                        // the look-ahead inside the array.
                        if (next < chars.length - 2 && (chars[next] == 'w' || chars[next] == '/' && chars[next + 1] == 'w')) {
                            // A tag without a '>' is not parsed, and the '<' is laid out as text.
                            int tagEnd = text.indexOf(">", next);
                            if (tagEnd != -1) {
                                // p walks the attributes; for '</w>' it lands on the 'w', which
                                // restores the saved style.
                                int p = next + 1;
                                while (p < tagEnd) {
                                    switch (chars[p]) {
                                        case ' ':
                                            p++;
                                            continue;
                                        case 'a':
                                        case 'n':
                                        case 't':
                                            // These letters save the current colour for the
                                            // closing tag and set a fixed one. The common step
                                            // after the switch then skips past the attribute's
                                            // quoted value.
                                            savedColor = textColor;
                                            textColor = 3852014;
                                            break;
                                        case 'b':
                                            p++;
                                            // A 'bd' attribute has a single style digit three
                                            // characters after the 'd', then a hex run colour that
                                            // starts two characters after the digit and ends at
                                            // the next quote.
                                            if (chars[p] == 'd') {
                                                int at = p + 3;
                                                String styleDigit = text.substring(at, at + 1);
                                                savedStyle = textStyle;
                                                textStyle = (byte) Integer.parseInt(styleDigit);
                                                int from = at + 2;
                                                int quoteEnd = text.indexOf("\"", from);
                                                String hex = text.substring(from, quoteEnd);
                                                savedRun = runColor;
                                                runColor = Integer.parseInt(hex, 16);
                                                p = quoteEnd + 1;
                                            }
                                            continue;
                                        case 'c': {
                                            // The quoted hex colour starts six characters after
                                            // the 'c'; a value of ff0000 gives 0xFF0000.
                                            int from = p + 6;
                                            int quoteEnd = text.indexOf("\"", from);
                                            String hex = text.substring(from, quoteEnd);
                                            savedColor = textColor;
                                            textColor = Integer.parseInt(hex, 16);
                                            p = quoteEnd + 1;
                                            styleChanged = 1;
                                            continue;
                                        }
                                        case 'i':
                                            p++;
                                            // The quoted alternative starts three characters after
                                            // the 'e'. When capability bit 1 is set, the text
                                            // between this tag's '>' and the next '</w>' is
                                            // replaced by it, and chars is rebuilt so the loop
                                            // reads the new text.
                                            if (chars[p] == 'e') {
                                                int from = p + 3;
                                                int quoteEnd = text.indexOf("\"", from);
                                                String alt = text.substring(from, quoteEnd);
                                                p = quoteEnd + 1;
                                                if ((capabilityFlags & 1) != 0) {
                                                    // replace the tag body with the alternative text
                                                    int bodyStart = text.indexOf(">", p);
                                                    int bodyEnd = text.indexOf("</w>", bodyStart);
                                                    text = text.substring(0, bodyStart + 1) + alt + text.substring(bodyEnd);
                                                    chars = text.toCharArray();
                                                }
                                                continue;
                                            }
                                            // For 'it' the quoted value is only skipped; if no
                                            // quote follows, p steps one character on.
                                            if (chars[p] == 't') {
                                                int quoteEnd = text.indexOf("\"", p + 3);
                                                if (quoteEnd < 0) {
                                                    quoteEnd = p;
                                                }
                                                p = quoteEnd + 1;
                                            }
                                            continue;
                                        case 'r':
                                            p++;
                                            // p moves past the attribute's closing quote. The
                                            // hero's name is inserted right after this tag's '>',
                                            // so it is laid out as the tag's body.
                                            if (chars[p] == 'o') {
                                                // insert the player's name after the tag
                                                p = text.indexOf("\"", p + 3) + 1;
                                                String name = Game.hero.name;
                                                int bodyStart = text.indexOf(">", p);
                                                text = text.substring(0, bodyStart + 1) + name + text.substring(bodyStart + 1);
                                                chars = text.toCharArray();
                                            }
                                            continue;
                                        case 's': {
                                            p++;
                                            TextMetrics currentFont = Game.font;
                                            // The current style and size are the starting values,
                                            // so each attribute changes only one of them.
                                            int style = Game.font.getStyle();
                                            int size = Game.font.getSize();
                                            // 'sz' takes a decimal size and 'st' a decimal style,
                                            // each quoted and starting three characters after the
                                            // second letter.
                                            if (chars[p] == 'z') {
                                                int from = p + 3;
                                                int quoteEnd = text.indexOf("\"", from);
                                                size = Integer.parseInt(text.substring(from, quoteEnd));
                                                p = quoteEnd + 1;
                                            } else if (chars[p] == 't') {
                                                int from = p + 3;
                                                int quoteEnd = text.indexOf("\"", from);
                                                style = Integer.parseInt(text.substring(from, quoteEnd));
                                                p = quoteEnd + 1;
                                            }
                                            styleChanged = 1;
                                            // Game.setFont changes the font on the painter, and
                                            // later measure calls use Game.font, so widths after
                                            // the tag follow the new font.
                                            Game.setFont(ig, TextMetrics.getFont(0, style, size));
                                            continue;
                                        }
                                        case 'w': // closing tag: restore the saved style
                                            p++;
                                            textColor = savedColor;
                                            textStyle = (byte) savedStyle;
                                            runColor = savedRun;
                                            // The painter colour is reset only when the tag had
                                            // changed a colour or a font.
                                            if (styleChanged != 0 && ig != null) {
                                                ig.setColor(textColor);
                                            }
                                            Game.setFont(ig, Game.defaultFont);
                                            continue;
                                        default:
                                            break;
                                    }
                                    // Any other attribute letter is skipped by jumping past the
                                    // first quote found at p+4 or later; with no such quote the
                                    // loop steps one character on.
                                    int quote = text.indexOf("\"", p + 4);
                                    if (quote < 0) {
                                        quote = p;
                                    }
                                    p = quote + 1;
                                }
                                // Plain text resumes after the tag's closing '>'.
                                segStart = p + 1;
                                if (lineH < Game.lineHeight) {
                                    lineH = Game.lineHeight;
                                }
                                newLineWidth = lineWidth;
                                next = segStart;
                                penX = pen;
                                break;
                            }
                        }
                        // A '<' that starts no tag begins a new plain run at pen.
                        int cw = Game.font.measure(c);
                        segWidth = cw + 0;
                        charWidth = cw;
                        newLineWidth = lineWidth + cw;
                        penX = pen;
                        break;
                    }
                }
                // Wrap test for the step just taken. Wrapping is per character, not per word: with
                // maxWidth 20 and 6-pixel characters, "abcd" draws "abc" and starts the next line
                // with "d" at width 6.
                if (newLineWidth > maxWidth) { // wrap
                    if (maxWidth > maxLineWidth) {
                        maxLineWidth = maxWidth;
                    }
                    // The run drawn here stops before the current character, which becomes the
                    // first character of the next line.
                    if (next > segStart) {
                        if (clipTop <= contentY && contentY < clipBottom) {
                            drawCachedText(ig, text.substring(segStart, next - 1), penX, y);
                        }
                        segStart = next - 1;
                    }
                    if (clipTop <= contentY && contentY < clipBottom) {
                        y += lineH;
                    }
                    contentY += lineH;
                    lineH = Game.lineHeight;
                    lineWidth = charWidth;
                    segWidth = charWidth;
                    penX = x;
                    // The overflowing character is already counted on the new line through
                    // charWidth and segStart, so the loop moves past it.
                    index = next;
                    continue;
                }
                lineWidth = newLineWidth;
                index = next;
            }
            // Whatever run is left after the last character is drawn if its line is visible.
            if (index != segStart && index - segStart > 0 && clipTop <= contentY && contentY < clipBottom) {
                drawCachedText(ig, new String(chars, segStart, index - segStart), penX, y);
            }
            // The last line's height counts even when it is empty, so a one-line text measures
            // lineH.
            int height = contentY + lineH;
            if (lineWidth <= maxLineWidth) {
                lineWidth = maxLineWidth;
            }
            if (ig != null) {
                ig.setColor(initialColor);
            }
            // The height is cut to 16 bits and the widest line is shifted into the high half;
            // height 40 and width 120 give 120<<16 | 40.
            return height & 0xffff | lineWidth << 16;
        }
        return 0;
    }

    /**
     * Draws text vertically scrolled inside a box of the given height.
     *
     * @return the (possibly advanced) scroll line
     */
    public static int drawWrappedText(Painter ig, String text, int scrollLine, int xPos, int yPos, int maxWidth,
            int maxHeight, boolean allowScroll, int anchor, int r, byte g, int b) {
        // The full height at the box width decides between drawing all of the text and drawing a
        // window of whole lines.
        int totalH = textHeight(text, maxWidth);
        // Visible rows are whole lines; maxHeight 60 with lineHeight 20 gives 3.
        int visibleLines = maxHeight / Game.lineHeight;
        // A fixed text colour replaces the painter's colour, and the style and shadow colour are
        // reset.
        textColor = 16773793;
        textStyle = 0;
        runColor = 0;
        if (totalH <= maxHeight) {
            drawTextEffects(ig, text, xPos, yPos, maxWidth, 0, 0, anchor);
        } else {
            // The window starts scrollLine lines into the content and is visibleLines lines tall.
            drawTextEffects(ig, text, xPos, yPos, maxWidth,
                    scrollLine * Game.lineHeight, visibleLines * Game.lineHeight, anchor);
            // The box corner is found from the anchor, so the marker tiles sit at its edges.
            if ((anchor & 8) != 0) {
                xPos -= maxWidth;
            } else if ((anchor & 1) != 0) {
                xPos -= maxWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                yPos -= maxHeight;
            } else if ((anchor & 2) != 0) {
                yPos -= maxHeight >> 1;
            }
            // With totalH 100 and lineHeight 20 there are 5 lines; with 3 visible, the last scroll
            // position is 2.
            int totalLines = totalH / Game.lineHeight;
            if (allowScroll) {
                if (scrollLine == 0 && lastRepeatTime == 0L) {
                    lastRepeatTime = Game.currentTime + repeatIntervalMs;
                } else if (Game.currentTime >= lastRepeatTime) {
                    if (scrollLine != totalLines - visibleLines) {
                        scrollLine++;
                        lastRepeatTime = Game.currentTime + repeatIntervalMs;
                    } else if (Game.currentTime - lastRepeatTime >= repeatIntervalMs) {
                        scrollLine = 0;
                        lastRepeatTime = Game.currentTime + repeatIntervalMs;
                    }
                }
                // Tile 57 at the top-right corner marks that lines are hidden above.
                if (scrollLine > 0) {
                    Game.uiTiles.drawTileAnchored(ig, 57, xPos + maxWidth, yPos, 24, 0);
                }
                // Once at the last position, the method returns before the lower marker is drawn.
                if (scrollLine >= totalLines - visibleLines) {
                    return scrollLine;
                }
            }
            // The same tile, with another anchor and flag at the bottom-right, marks lines hidden
            // below. Without auto-scroll it is drawn whenever the text overflows.
            Game.uiTiles.drawTileAnchored(ig, 57, xPos + maxWidth, yPos + maxHeight - 5, 40, 2);
        }
        return scrollLine;
    }

    /** Draws a single line clipped to {@code maxWidth}, in the painter's current color. */
    public static int drawTextWithEllipsis(Painter ig, String text, int maxLen, int codepoint, int anchorRelX,
            int maxWidth, boolean allowScroll) {
        // Uses anchor 20, the painter's own colour and style 0. The result is the scroll state to
        // pass back on the next frame.
        return drawTextWithEllipsis(ig, text, maxLen, codepoint, anchorRelX, maxWidth, allowScroll, 20, ig.getColor(),
                (byte) 0, 0);
    }

    /**
     * Draws a single line clipped to {@code maxWidth}: either scrolling horizontally
     * or truncated with "...". {@code anchorRelX} carries the scroll offset and the
     * scroll direction in its top bit.
     *
     * @return the updated scroll state
     */
    public static int drawTextWithEllipsis(Painter ig, String text, int maxLen,
            int codepoint, int anchorRelX, int maxWidth, boolean allowScroll,
            int y1, int a, byte bFlag, int b) {
        // maxLen serves as the box's left x, codepoint as its top y, y1 as the anchor, a as the
        // colour and bFlag as the style.
        int fullWidth = textWidth(text);
        textColor = a;
        ByteUtil.textStyle = bFlag;
        runColor = 0;

        if (fullWidth > maxWidth) {
            boolean useNegative = false;
            // Bit 31 of the state is the scroll direction: when set, the text moves back toward
            // its start.
            if (anchorRelX < 0) {
                useNegative = true;
            }
            // Bit 30 acts as the sign of the offset: when it is set, OR-ing in bit 31 rebuilds a
            // negative offset, otherwise bit 31 is cleared. State 0x7FFFFFFA gives offset -6
            // moving forward, and 0x80000006 gives 6 moving back.
            int curX = (anchorRelX & 0x40000000) != 0
                    ? Integer.MIN_VALUE | anchorRelX
                    : Integer.MAX_VALUE & anchorRelX;

            int clipSX = ig.getClipLeft();
            int clipSY = ig.getClipTop();
            int clipSW = ig.getClipWidth();
            int clipSH = ig.getClipHeight();
            int clipEX = clipSX + clipSW;
            int clipEY = clipSY + clipSH;

            // The anchor adjustments turn x,y into the box's top-left corner; a right anchor with
            // width 100 moves x back by 100.
            if ((y1 & 8) != 0) {
                maxLen -= maxWidth;
            } else if ((y1 & 1) != 0) {
                maxLen -= (maxWidth >> 1);
            }
            if ((y1 & 0x20) != 0) {
                codepoint -= Game.lineHeight;
            } else if ((y1 & 2) != 0) {
                codepoint -= (Game.lineHeight >> 1);
            }

            int textEndX = maxLen + maxWidth;
            int textEndY = Game.lineHeight + codepoint;

            // The clip is narrowed to where the current clip and the one-line box overlap, and it
            // is restored after drawing.
            int ix1 = clipSX > maxLen ? clipSX : maxLen;
            int iy1 = clipSY > codepoint ? clipSY : codepoint;

            ig.setClip(ix1, iy1, (clipEX >= textEndX ? textEndX : clipEX) - ix1,
                    (clipEY >= textEndY ? textEndY : clipEY) - iy1);

            if (allowScroll) {
                // The whole text is drawn at its full width, shifted left by the offset, so the
                // clip shows a moving window of it.
                drawTextEffects(ig, text, maxLen - curX, codepoint, fullWidth, 0, 0, 20);
                ig.setClip(clipSX, clipSY, clipSW, clipSH);
                // advance the scroll every fourth frame
                if ((Game.frameCount & 3) == 0) {
                    // Each step moves the text 3 pixels.
                    if (useNegative) {
                        curX -= 3;
                    } else {
                        curX += 3;
                    }
                }
                // The turn points overshoot both ends by 10 pixels: with fullWidth 150 and
                // maxWidth 100 the offset runs between -10 and 60.
                if (curX >= fullWidth - maxWidth + 10) {
                    useNegative = true;
                } else if (curX <= -10) {
                    useNegative = false;
                }
            } else {
                // Room is kept at the right edge for "..." plus 3 pixels.
                int ellipsisW = textWidth("...") + 3;
                // Truncated text with "..."
                drawTextEffects(ig, text, maxLen, codepoint, maxWidth - ellipsisW, 0, Game.lineHeight, 20);
                ig.setClip(clipSX, clipSY, clipSW, clipSH);
                // The dots are drawn after the clip is restored, at the right end of the box.
                drawTextEffects(ig, "...", maxLen + maxWidth - ellipsisW, codepoint, 0, 0, 0, 20);
            }

            // The offset and direction are packed back into one int for the caller to keep.
            if (useNegative) {
                anchorRelX = curX | Integer.MIN_VALUE;
            } else {
                anchorRelX = curX & Integer.MAX_VALUE;
            }
        } else {
            // Text that fits is drawn unclipped with the caller's anchor, and the scroll state
            // comes back unchanged.
            drawTextEffects(ig, text, maxLen, codepoint, maxWidth, 0, 0, y1);
        }
        return anchorRelX;
    }

    // -----------------------------------------------------------------------
    // drawGlyphs — digits and symbols drawn from a tile set
    // -----------------------------------------------------------------------

    /**
     * Draws {@code text} with glyph tiles starting at {@code glyphSet}; characters
     * without a glyph are drawn with the font. With a null painter only measures.
     *
     * @return the total width
     */
    public static int drawGlyphs(Painter ig, String text, short glyphSet, int cx, int cy, int anchor) {
        TileSet ss;
        // glyphSet is the frame index where the set's '0' glyph sits; each character adds its
        // charIndex offset to it. Set 21 is taken from the UI tiles with base 102.
        if (glyphSet != 21) {
            ss = Game.digitTiles;
            // When paintFlag is set or the digit tiles lack their first frame, sets below 70 fall
            // back to 122 (below 50) or 99 (50 to 69).
            if ((paintFlag != 0 || ss.frames[0] == null) && glyphSet < 70) {
                if (glyphSet < 50) {
                    glyphSet = 122;
                } else {
                    glyphSet = 99;
                }
            }
        } else {
            ss = Game.uiTiles;
            glyphSet = 102;
        }
        if (ss.frames[glyphSet] != null) {
            // Every digit advances by the '0' frame's width minus 1; other glyphs advance by their
            // own frame width.
            int ww = ss.frames[glyphSet].getWidth() - 1;
            int gh = ss.frames[glyphSet].getHeight();
            int wTotal = 0;
            int i = text.length();
            // Measuring pass: characters without a glyph count as Game.spaceWidth.
            while (--i >= 0) {
                int num = charIndex(text.charAt(i));
                if (num < 0) {
                    wTotal += Game.spaceWidth;
                    continue;
                }
                if (num < 10) {
                    wTotal += ww;
                    continue;
                }
                wTotal += ss.frames[num + glyphSet].getWidth();
            }
            // With a null painter only the width is wanted.
            if (ig == null) {
                return wTotal;
            }
            if ((anchor & 8) != 0) {
                cx -= wTotal;
            } else if ((anchor & 1) != 0) {
                cx -= wTotal >> 1;
            }
            int drawY;
            if ((anchor & 2) != 0) {
                drawY = cy - (gh >> 1);
            } else if ((anchor & 0x20) != 0) {
                drawY = cy - gh;
            } else {
                drawY = cy;
            }
            for (int k = 0; k < text.length(); k++) {
                int charNumber = charIndex(text.charAt(k));
                if (charNumber >= 0) {
                    // '+' is drawn one pixel lower, and '-' and ',' three pixels lower, than the
                    // other glyphs.
                    if (charNumber != 17 && charNumber != 20) {
                        if (charNumber == 16) {
                            ss.drawTileUnclipped(ig, glyphSet + charNumber, cx, drawY + 1, 0);
                        } else {
                            ss.drawTileUnclipped(ig, glyphSet + charNumber, cx, drawY, 0);
                        }
                    } else {
                        ss.drawTileUnclipped(ig, glyphSet + charNumber, cx, drawY + 3, 0);
                    }
                    if (charNumber < 10) {
                        cx += ww;
                    } else {
                        cx += ss.frames[glyphSet + charNumber].getWidth();
                    }
                } else {
                    // Characters without a glyph fall back to the font at the same anchor and
                    // advance by their font width.
                    drawTextAligned(ig, new StringBuffer().append(text.charAt(k)).toString(), cx, cy, 0, anchor);
                    cx += Game.font.measure(text.charAt(k));
                }
            }
            // The returned width is the one measured in the first loop.
            return wTotal;
        }
        return 0;
    }

    // -----------------------------------------------------------------------
    // Text measurement
    // -----------------------------------------------------------------------

    /** Width of the text; markup and multi-line text is laid out to measure it. */
    public static int textWidth(String text) {
        // Plain single-line text is measured by the font plus one pixel per character, so 3
        // characters of 6 pixels give 21. Text containing a newline, '<w' or '%' is laid out
        // without wrapping.
        return text != null
                ? text.indexOf(10) < 0 && text.indexOf("<w") < 0 && text.indexOf(37) < 0
                        ? Game.font.measure(text) + text.length() : measureLines(text, 0)
                : 0;
    }

    /** Width of the widest line when wrapped at {@code maxWidth}. */
    public static int measureLines(String text, int maxWidth) {
        // Takes the high half of the packed result; a maxWidth of 0 or less means no wrapping.
        return drawTextEffects(null, text, 0, 0, maxWidth, 65535, 0, 0) >> 16;
    }

    /**
     * Splits markup text into lines no wider than {@code maxWidth}. An open
     * &lt;w&gt; tag is closed at the end of a line and reopened on the next one.
     *
     * @return the total height of the lines
     */
    public static int wrapText(String text, int maxWidth, ObjectList lines) {
        if (text != null) {
            if (lines == null) {
                // A null list is replaced by a local one the caller never receives, so only the
                // returned height is of use then.
                lines = new ObjectList();
            }
            int lineHeight = Game.lineHeight;
            char[] chars = text.toCharArray();
            TextMetrics fm = Game.font;
            // prefix holds the last opening '<w ...>' tag, inTag says one is open, and
            // prefixPending says the next emitted line must start with prefix. Together they let
            // each line render with the open style on its own.
            String prefix = null;
            int segStart = 0;
            int lineWidth = 0;
            int lastCharWidth = 0;
            // height starts at one line, for the line in progress.
            int height = lineHeight;
            int inTag = 0;
            int prefixPending = 0;
            int index = 0;
            while (index != chars.length) {
                int next = index + 1;
                char ch = chars[index];
                switch (ch) {
                    case '\n': {
                        int newHeight = height + lineHeight;
                        // A newline that ends the text adds height but emits no line; the final
                        // remainder step emits that line instead. Lines emitted here are trimmed
                        // of surrounding spaces.
                        if (next != chars.length) {
                            String str = new String(chars, segStart, next - segStart - 1).trim();
                            if (prefixPending != 0) {
                                str = prefix + str;
                                prefixPending = 0;
                            }
                            // A line ending inside an open tag gets '</w>', and the next line
                            // reopens the tag through prefix.
                            if (inTag != 0) {
                                str = str + "</w>";
                                prefixPending = 1;
                            }
                            lines.add(str);
                            segStart = next;
                            lineWidth = 0;
                        }
                        height = newHeight;
                        break;
                    }
                    case '%': {
                        int extra = 0;
                        int pct = next - 1;
                        int after;
                        // Same %X(args) token syntax as the drawing pass.
                        if (next + 1 < chars.length && chars[next + 1] == '(') {
                            int close = text.indexOf(41, pct);
                            if (close == -1) {
                                // Without a ')' the '%' is measured as an ordinary character.
                                int cw = Game.font.measure(ch);
                                lineWidth += cw;
                                lastCharWidth = cw;
                                break;
                            }
                            // resume is where layout continues; tokenLine marks an animation or
                            // tile that takes a line of its own.
                            int resume = pct;
                            boolean tokenLine = false;
                            try {
                                long[] args = new long[6];
                                String[] params = new String[6];
                                int from = 0;
                                String list = text.substring(next + 2, close) + ',';
                                int comma;
                                for (int n = 0; from < list.length() && n < 6; n++, from = comma + 1) {
                                    comma = list.indexOf(44, from);
                                    params[n] = list.substring(from, comma);
                                    try {
                                        args[n] = Long.parseLong(params[n]);
                                    } catch (Exception e) {
                                    }
                                }
                                switch (chars[next]) {
                                    case 'A': {
                                        int aniResId = (int) args[0];
                                        byte aniLevel = TileSet.unit;
                                        int aniPos = ResourceCache.findIndex(aniResId, (byte) 0);
                                        if (aniPos != -1) {
                                            int slot = aniPos & 0xffff;
                                            int frameId = Game.resources.objEntries[slot].remapIndex((int) args[1]);
                                            if (frameId < Game.resources.objEntries[slot].glyphCount) {
                                                if (args[2] == 2L) { // the animation gets a line of its own
                                                    lineWidth = 0;
                                                    // Two lines of height are added: one for the text
                                                    // before the token and one for the token itself.
                                                    height += lineHeight << 1;
                                                    // Text before the token is emitted as a line unless
                                                    // it is empty.
                                                    String str = new String(chars, segStart, pct - segStart);
                                                    if (!str.equals("")) {
                                                        if (prefixPending != 0) {
                                                            str = prefix + str;
                                                            prefixPending = 0;
                                                        }
                                                        if (inTag != 0) {
                                                            str = str + "</w>";
                                                            prefixPending = 1;
                                                        }
                                                        lines.add(str);
                                                    }
                                                    resume = close + 1;
                                                    tokenLine = true;
                                                } else if (args[2] != 3L && args[2] != 4L && args[2] == 1L) {
                                                    // Inline width is the frame's right bound minus its
                                                    // left bound.
                                                    extra = Game.resources.objEntries[slot].getEntry(frameId, 3)
                                                            - Game.resources.objEntries[slot].getEntry(frameId, 1);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 'G':
                                        extra = Game.measureMoney(args[1], (byte) (int) args[0]);
                                        break;
                                    case 'I':
                                        extra = Game.iconWidth();
                                        break;
                                    case 'M': {
                                        int spriteSetIndex = (int) args[0];
                                        byte srcType = (byte) (int) args[2];
                                        byte spriteLevel = TileSet.unit;
                                        int aniPos = ResourceCache.findIndex(spriteSetIndex, srcType);
                                        if (aniPos != -1) {
                                            int slot = aniPos & 0xffff;
                                            if (args[1] < Game.resources.memEntries[slot].frames.length
                                                    && Game.resources.memEntries[slot].frames[(int) args[1]] != null) {
                                                if (args[3] == 2L) { // the tile gets a line of its own
                                                    lineWidth = 0;
                                                    height += lineHeight << 1;
                                                    String str = new String(chars, segStart, pct - segStart);
                                                    if (!str.equals("")) {
                                                        if (prefixPending != 0) {
                                                            str = prefix + str;
                                                            prefixPending = 0;
                                                        }
                                                        if (inTag != 0) {
                                                            str = str + "</w>";
                                                            prefixPending = 1;
                                                        }
                                                        lines.add(str);
                                                    }
                                                    resume = close + 1;
                                                    tokenLine = true;
                                                } else if (args[3] != 3L && args[3] != 4L && args[3] == 1L) {
                                                    extra = Game.resources.memEntries[slot].frames[(int) args[1]].getWidth();
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 'N': {
                                        int n = 0;
                                        if (args[0] == 0L) {
                                            n = 99;
                                        } else if (args[0] == 1L) {
                                            n = 76;
                                        } else if (args[0] == 2L) {
                                            n = 122;
                                        }
                                        params[1] = params[1].replace('[', '(');
                                        params[1] = params[1].replace(']', ')');
                                        extra = drawGlyphs(null, params[1], (short) n, 0, 0, 0);
                                        break;
                                    }
                                    // 'P' and 'S' tokens take no width here.
                                    case 'P':
                                        break;
                                    case 'S':
                                        break;
                                    default:
                                        extra = 0;
                                        break;
                                }
                            } catch (Exception e) {
                                // Failures are logged with code 104, and the token then takes no
                                // width.
                                logMessage(104, text + ":" + next + ":" + e.toString());
                            }
                            if (tokenLine) {
                                try {
                                    // The token text itself, from '%' to ')', becomes a line of
                                    // its own.
                                    lines.add(new String(chars, pct, resume - pct));
                                } catch (Exception e) {
                                    logMessage(104, text + ":" + next + ":" + e.toString());
                                }
                                segStart = pct;
                            }
                            pct = resume;
                            after = close + 1;
                        } else {
                            lastCharWidth = Game.font.measure(ch);
                            lineWidth += lastCharWidth;
                            after = next;
                        }
                        // If the token would overflow, the text before it becomes a line and the
                        // token starts the next line with its own width. With maxWidth 100,
                        // lineWidth 80 and a 30-pixel icon, the text is emitted and the new line
                        // starts at 30.
                        int total = lineWidth + extra;
                        if (total > maxWidth) {
                            height += lineHeight;
                            String str = new String(chars, segStart, pct - segStart);
                            if (prefixPending != 0) {
                                str = prefix + str;
                                prefixPending = 0;
                            }
                            if (inTag != 0) {
                                str = str + "</w>";
                                prefixPending = 1;
                            }
                            lines.add(str);
                            segStart = pct;
                            lineWidth = extra;
                        } else {
                            lineWidth = total;
                        }
                        // Layout resumes after a token's ')', or right after a plain '%'.
                        next = after;
                        break;
                    }
                    case '<': {
                        int tagStart = next - 1;
                        if (next < chars.length - 2 && (chars[next] == 'w' || chars[next] == '/' && chars[next + 1] == 'w')) {
                            int p = next + 1;
                            int tagEnd = text.indexOf(">", p);
                            if (tagEnd != -1) {
                                int opening = 1;
                                // A tag at the very end of the text only marks a tag as open,
                                // since nothing follows it to lay out.
                                if (tagEnd == chars.length - 1) {
                                    inTag = 1;
                                    next = tagEnd + 1;
                                    break;
                                }
                                // style and size start from the current measuring font and build
                                // fm, the font used to measure '<' afterwards.
                                int style = fm.getStyle();
                                int size = fm.getSize();
                                while (p < tagEnd) {
                                    int stop;
                                    int isOpening;
                                    switch (chars[p]) {
                                        case ' ':
                                            p++;
                                            continue;
                                        case 'i':
                                            p++;
                                            if (chars[p] == 'e') {
                                                text = text.substring(0, p) + 'z' + text.substring(p + 1);
                                                int from = p + 3;
                                                int quoteEnd = text.indexOf("\"", from);
                                                String alt = text.substring(from, quoteEnd);
                                                p = quoteEnd + 1;
                                                // With capability bit 1 the tag body is swapped for
                                                // the alternative text here too, so the emitted
                                                // lines carry the replacement.
                                                if ((capabilityFlags & 1) != 0) {
                                                    int bodyStart = text.indexOf(">", p);
                                                    int bodyEnd = text.indexOf("</w>", bodyStart);
                                                    text = text.substring(0, bodyStart + 1) + alt + text.substring(bodyEnd);
                                                    chars = text.toCharArray();
                                                }
                                            }
                                            continue;
                                        case 'r':
                                            p++;
                                            // The hero's name is inserted after the tag, so its
                                            // width is laid out with the rest of the text.
                                            if (chars[p] == 'o') {
                                                p = text.indexOf("\"", p + 3) + 1;
                                                String name = Game.hero.name;
                                                int bodyStart = text.indexOf(">", p);
                                                text = text.substring(0, bodyStart + 1) + name + text.substring(bodyStart + 1);
                                                chars = text.toCharArray();
                                            }
                                            continue;
                                        // A 'w' inside the tag means this is '</w>', so the tag
                                        // closes rather than opens.
                                        case 'w':
                                            isOpening = 0;
                                            stop = p;
                                            break;
                                        default: {
                                            // Other attributes are skipped by jumping past the
                                            // first quote found four or more characters on.
                                            int quote = text.indexOf("\"", p + 4);
                                            if (quote >= 0) {
                                                stop = quote;
                                                isOpening = opening;
                                                break;
                                            }
                                            isOpening = opening;
                                            stop = p;
                                            break;
                                        }
                                    }
                                    p = stop + 1;
                                    opening = isOpening;
                                }
                                int after = p + 1;
                                // While a reopening is still pending, the earlier opening tag is
                                // kept as prefix; otherwise this tag's text becomes the prefix.
                                String tag = prefixPending == 0 ? text.substring(tagStart, after) : prefix;
                                TextMetrics tagFont = TextMetrics.getFont(0, style, size);
                                prefix = tag;
                                // After an opening tag inTag is 1; after '</w>' it is 0.
                                inTag = opening;
                                fm = tagFont;
                                next = after;
                                break;
                            }
                            // A '<w' with no '>' is measured as a plain '<'.
                            int cw = fm.measure(ch);
                            lineWidth += cw;
                            lastCharWidth = cw;
                            next = p - 1;
                            break;
                        }
                        int cw = fm.measure(ch);
                        lineWidth += cw;
                        lastCharWidth = cw;
                        break;
                    }
                    default: {
                        int cw = Game.font.measure(ch);
                        lineWidth += cw;
                        lastCharWidth = cw;
                        break;
                    }
                }
                // Per-character wrap: the text before the current character becomes a line, and
                // the character starts the next one with its own width.
                if (lineWidth > maxWidth) {
                    int newHeight = height + lineHeight;
                    String str = new String(chars, segStart, next - segStart - 1);
                    if (prefixPending != 0) {
                        str = prefix + str;
                        prefixPending = 0;
                    }
                    if (inTag != 0) {
                        str = str + "</w>";
                        prefixPending = 1;
                    }
                    lines.add(str);
                    segStart = next - 1;
                    lineWidth = lastCharWidth;
                    height = newHeight;
                    index = next;
                    continue;
                }
                index = next;
            }
            // The remainder is always emitted, even when empty, so non-null text yields at least
            // one line.
            String str = new String(chars, segStart, index - segStart);
            if (prefixPending != 0) {
                str = prefix + str;
            }
            lines.add(inTag != 0 ? str + "</w>" : str);
            return height;
        }
        // Null text clears the list and measures 0.
        if (lines != null) {
            lines.clear();
        }
        return 0;
    }

    /** Height of the text when wrapped at {@code maxWidth}. */
    public static int textHeight(String text, int maxWidth) {
        // Plain single-line text with no wrap width is one line tall. Anything else is laid out,
        // and the low half of the packed result is its height.
        return text != null
                ? maxWidth <= 0 && text.indexOf(10) < 0 && text.indexOf("<w") < 0 && text.indexOf(37) < 0
                        ? Game.lineHeight : drawTextEffects(null, text, 0, 0, maxWidth, 65535, 0, 0) & 0xffff
                : 0;
    }

    // =====================================================
    // Big-endian byte I/O
    // =====================================================

    /**
     * Reads a big-endian integer from {@code buf}.
     *
     * @param buf     source byte array
     * @param offset  starting offset
     * @param byteLen number of bytes to read (max 4)
     * @return the value
     */
    public static int readBigEndian(byte[] buf, int offset, int byteLen) {
        int v = 0;
        // The first byte lands in the highest position: bytes 0x01 0x02 with byteLen 2 give 258.
        // With 4 bytes and a first byte of 0x80 or more, the int is negative.
        for (int shift = (byteLen - 1) << 3; shift >= 0; shift -= 8) {
            int b = buf[offset];
            // Masking with 0xFF stops a negative byte from sign-extending over the higher bits.
            v |= (b & 0xFF) << shift;
            offset++;
        }
        return v;
    }

    /**
     * Reads a big-endian long from {@code buf} (up to 8 bytes).
     *
     * @param buf     source byte array
     * @param offset  starting offset
     * @param byteLen number of bytes to read
     * @return the long value
     */
    public static long readLong(byte[] buf, int offset, int byteLen) {
        long v = 0;
        for (int shift = (byteLen - 1) << 3; shift >= 0; shift -= 8) {
            // 0xffL widens each byte to long before the shift, so shifts up to 56 keep their bits.
            v |= (buf[offset] & 0xffL) << shift;
            offset++;
        }
        return v;
    }

    /**
     * Writes a value as a big-endian integer into {@code buf}.
     *
     * @param value   the value to write
     * @param byteLen number of bytes to write
     * @param buf     destination byte array
     * @param offset  starting offset
     */
    public static void writeBigEndian(long value, int byteLen, byte[] buf, int offset) {
        // Bytes are written from the last position backward, lowest byte first. Writing 258 with
        // byteLen 2 gives 0x01 0x02, and bits beyond byteLen bytes are dropped.
        int i = offset + byteLen;
        int pos = byteLen;
        while (--pos >= 0) {
            buf[--i] = (byte) value;
            value >>>= 8;
        }
    }

    /**
     * Converts a long to a big-endian byte array.
     *
     * @param value   the value
     * @param byteLen number of bytes
     * @return new byte array of length byteLen
     */
    public static byte[] longToBytes(long value, int byteLen) {
        byte[] buf = new byte[byteLen];
        writeBigEndian(value, byteLen, buf, 0);
        return buf;
    }

    /** Reads exactly {@code length} bytes; throws at end of stream. */
    public static void readFully(InputStream stream, byte[] buf, int offset, int length) {
        try {
            while (length > 0) {
                // read may return fewer bytes than asked for, so the loop continues until length
                // reaches 0; -1 means the stream ended early.
                int read = stream.read(buf, offset, length);
                if (read < 0) {
                    throw new Exception("end of Stream");
                }
                length -= read;
                offset += read;
            }
        } catch (Throwable t) {
            // Any exception, checked or not, is rethrown unchanged through sneakyThrow, without a
            // throws clause.
            throw ByteUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Formats time in seconds into a human-readable string.
     *
     * @param totalSeconds total seconds
     * @param format       0/2 = day/hour/minute/second units, 1 = H:M, 3 = hour/minute units, 4 = HH:MM:SS
     * @param maxComps     maximum number of components for formats 0 and 2
     * @return formatted time string
     */
    public static String formatTime(int totalSeconds, byte format, int maxComps) {
        String result = "";
        switch (format) {
            case 0:
            case 2: {
                // Example for 3725 seconds, format 0, maxComps 3: with no days, hours 1, minutes 2
                // and then seconds 5 fill the three slots. The seconds have no unit suffix in
                // format 0.
                int seconds = totalSeconds % 60;
                int totalMinutes = totalSeconds / 60;
                int minutes = totalMinutes % 60;
                int totalHours = totalMinutes / 60;
                int hours = totalHours % 24;
                int days = totalHours / 24;
                // Each part shown uses one of maxComps. Leading zero parts are skipped, but once a
                // larger unit is shown, every smaller one follows while slots remain.
                if (days != 0 && maxComps > 0) {
                    result += days + "\u5929";
                    maxComps--;
                }
                if (format == 0) {
                    if ((days != 0 || hours != 0) && maxComps > 0) {
                        result += hours + "\u65f6";
                        maxComps--;
                    }
                    if ((days != 0 || hours != 0 || minutes != 0) && maxComps > 0) {
                        result += minutes + "\u5206";
                        maxComps--;
                    }
                    if (maxComps > 0) {
                        result += seconds;
                    }
                } else {
                    if ((days != 0 || hours != 0) && maxComps > 0) {
                        result += hours + "\u5c0f\u65f6";
                        maxComps--;
                    }
                    if ((days != 0 || hours != 0 || minutes != 0) && maxComps > 0) {
                        result += minutes + "\u5206\u949f";
                        maxComps--;
                    }
                    if (maxComps > 0) {
                        result += seconds + "\u79d2";
                    }
                }
                break;
            }
            case 1:
            case 3:
            case 4: {
                // 3725 seconds gives 01:02:05 for format 4. Hours are not wrapped at 24, so days
                // add to the hours.
                int seconds = totalSeconds % 60;
                int totalMinutes = totalSeconds / 60;
                int hours = totalMinutes / 60;
                int minutes = totalMinutes % 60;
                if (hours < 10) {
                    result += "0" + hours + ":";
                } else {
                    result += hours + ":";
                }
                if (minutes < 10) {
                    result += "0" + minutes + ":";
                } else {
                    result += minutes + ":";
                }
                if (seconds < 10) {
                    result += "0" + seconds;
                } else {
                    result += seconds;
                }
                switch (format) {
                    case 1:
                        // Format 1 replaces the padded text with unpadded hours and minutes, such
                        // as 1:2.
                        result = hours + ":" + minutes;
                        break;
                    case 4:
                        break;
                    default:
                        // Format 3 gives hours and minutes with unit suffixes and no padding.
                        result = hours + "\u65f6" + minutes + "\u5206";
                        break;
                }
                break;
            }
        }
        // Any other format returns an empty string.
        return result;
    }

    // =====================================================
    // String replacement
    // =====================================================

    /**
     * Replaces occurrences of {@code find} after the first character with {@code substitute}.
     *
     * @param text       source string
     * @param find       substring to find
     * @param substitute replacement string
     * @return the result string
     */
    public static String replaceAll(String text, String find, String substitute) {
        if (text == null) return null;
        String result = text;
        int idx = result.indexOf(find);
        // The search resumes after the inserted text, so a substitute that contains find is not
        // replaced again; "a-b-c" with "-" and "+" gives "a+b+c".
        while (idx > 0) {
            result = result.substring(0, idx) + substitute
                    + result.substring(idx + find.length());
            idx = result.indexOf(find, idx + substitute.length());
        }
        return result;
    }

    /**
     * Formats a packed day number (31-day months, 12-month years).
     *
     * @param packed packed date
     * @param format 0 = Y/M/D, 1 = Chinese year/month/day, otherwise M.D
     */
    public static String formatDate(short packed, byte format) {
        // Day numbers count 31-day months and 12-month years: 400 gives year 1, month 1 (400/31 =
        // 12, then 12 % 12 + 1) and day 28.
        int year = packed / 31 / 12;
        int month = packed / 31 % 12 + 1;
        int day = packed % 31;
        // Day 0 is shown as day 31 of the previous month: (month + 10) % 12 + 1 steps back one
        // month, and stepping back to December also steps back a year, so 372 gives 0/12/31.
        if (day == 0) {
            day = 31;
            month += 10;
            month = month % 12 + 1;
            if (month == 12) {
                year--;
            }
        }
        return format == 0 ? year + "/" + month + "/" + day
                : format == 1 ? year + "\u5e74" + month + "\u6708" + day + "\u65e5"
                : month + "." + day;
    }

    /**
     * Returns the first {@code info} bytes as a comma-prefixed list, with "..." if truncated.
     *
     * @param data byte array
     * @param info maximum number of bytes to list
     * @return description string
     */
    public static String bytesToString(byte[] data, int info) {
        // The count is the array length capped at info, and every value has a comma before it, so
        // {5,-3,7} with info 2 gives ",5,-3...".
        int count = -1;
        if (data != null) {
            count = data.length;
            if (count > info) {
                count = info;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < count; ++k) {
            sb.append(new StringBuffer(",")
                    .append(data[k]).toString());
        }
        if (count == info && data.length > info) {
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * Records a log message: new messages are also written to record store 3,
     * and the last one is kept in {@code Game.logLine}.
     */
    public static synchronized void logMessage(int code, String msg) {
        // Code 108 is never stored, nor is a message that repeats the previous code and text. A
        // stored entry is the code and text joined by '|', UTF-8 encoded, and it replaces record 1
        // of store 3. The method is synchronized, so this check and update run as one step per
        // caller.
        if (code != 108 && (code != Game.lastLogCode || !msg.equals(Game.lastLogMessage))) {
            Game.lastLogMessage = msg;
            loadCompressed(toUtf8Bytes(code + "|" + msg), 0, (byte) 3);
        }
        Game.lastLogCode = code;
        // logLine keeps at most 450 characters of the message, after the account and the
        // milliseconds since SwordMIDlet.startTime.
        String shortMsg = msg.length() > 450 ? msg.substring(0, 450) : msg;
        Game.logLine = "," + Game.account + ":"
                + (System.currentTimeMillis() - SwordMIDlet.startTime) + ':' + shortMsg;
        if (Game.scene != null) {
            // While a scene exists, ';' and TileMap.unitSize go in front.
            Game.logLine = ";" + TileMap.unitSize + Game.logLine;
        }
    }

    /** Draws a progress bar, optionally with an effect frame at the fill edge. */
    public static void drawFrame(Painter ig, int x, int y, int width, int backColor, int borderColor,
            int fillColor, int effect, int value, int max) {
        // A max of 0 or less draws nothing, which also avoids dividing by zero.
        if (max > 0) {
            ig.setColor(backColor);
            // The bar is always 6 pixels tall. The fill covers width*value/max, so width 100,
            // value 30 and max 120 give 25 pixels, and the border is stroked over both.
            ig.fillRect(x, y, width, 6);
            ig.setColor(fillColor);
            ig.fillRect(x, y, width * value / max, 6);
            ig.setColor(borderColor);
            ig.strokeRect(x, y, width, 6);
            if (effect >= 0) {
                // A non-negative effect index draws that effect at the fill's right edge, animated
                // by the frame counter.
                Game.barEffect.drawWith(ig, effect, Game.frameCount, x + width * value / max, y, null);
            }
        }
    }

    /**
     * Draws a text run, using a cached pre-rendered image when the text cache is enabled.
     */
    private static void drawCachedText(Painter ig, String text, int x, int y) {
        // Empty text draws nothing.
        if (!"".equals(text)) {
            if (cacheFlag != 0 && Game.textCache != null) {
                int tFColor = textColor & 0xffffff;
                int tPColor = runColor;
                // The cache key joins the text, the style and the 24-bit foreground colour, such
                // as "Hi0,16777215" for style 0.
                ImageBuffer bmp = (ImageBuffer) Game.textCache.get(text + textStyle + "," + tFColor);
                if (bmp == null) {
                    int w = Game.font.measure(text) + textStyle;
                    int h = Game.font.getTextSize() + textStyle;
                    // w*h*TileSet.scale>>4 estimates the image's bytes, since scale is bytes per
                    // pixel in sixteenths. If canFit reports no room, the text is drawn straight
                    // to the painter.
                    if (w <= 0 || !Game.textCache.canFit(w * h * TileSet.scale >> 4)) {
                        drawTextShadow(ig, text, x, y, tFColor, textStyle, tPColor);
                        return;
                    }
                    int high;
                    int low;
                    int mid;
                    int background;
                    // tintLevel 0 keys the image on one background colour, chosen by the blue
                    // channel. For a styled run with two colours, it is black when both blues are
                    // 8 or more, white when one is below 8 and neither is 255, and a third fixed
                    // value otherwise. For a single colour, it is white behind blue below 128 and
                    // black otherwise.
                    if (tintLevel == 0) {
                        if (textStyle != 0 && tFColor != tPColor) {
                            if ((tFColor & 0xf8) != 0 && (tPColor & 0xf8) != 0) {
                                high = 0;
                                low = 0;
                                mid = 0;
                                background = 0;
                            } else if (255 != (tFColor & 0xff) && 255 != (tPColor & 0xff)) {
                                high = 0;
                                low = 0;
                                mid = 0;
                                background = 16777215;
                            } else {
                                high = 0;
                                low = 0;
                                mid = 0;
                                background = 16777088;
                            }
                        } else if ((tFColor & 0xff) < 128) {
                            high = 0;
                            low = 0;
                            mid = 0;
                            background = 16777215;
                        } else {
                            high = 0;
                            low = 0;
                            mid = 0;
                            background = 0;
                        }
                    } else if (tintLevel > 0) {
                        // For a positive tintLevel and a styled run with two different blues, mid
                        // is their average blue and the background takes that blue. The band
                        // cleared later runs from low to high around mid. Each side is the
                        // distance to a colour times tintLevel/128: fore blue 200, shadow blue 0
                        // and tint 64 give 50..150.
                        if (textStyle != 0 && (tFColor & 0xff) != (tPColor & 0xff)) {
                            mid = (tFColor & 0xff) + (tPColor & 0xff) >> 1;
                            background = mid | 0xffff00 & tPColor;
                            if ((tFColor & 0xff) > (tPColor & 0xff)) {
                                high = (((tFColor & 0xff) - mid) * tintLevel >> 7) + mid;
                                low = mid - ((mid - (tPColor & 0xff)) * tintLevel >> 7);
                            } else {
                                high = (((tPColor & 0xff) - mid) * tintLevel >> 7) + mid;
                                low = mid - ((mid - (tFColor & 0xff)) * tintLevel >> 7);
                            }
                        } else {
                            // Single colour: the background's blue sits 50 away from the text's
                            // blue, below it when that blue is above 50 and above it otherwise.
                            // With blue 200 and tint 64, the background blue is 150, and every
                            // pixel with blue up to 175 (150 + 64*50/128) is cleared later.
                            mid = tFColor & 0xff;
                            if (mid > 50) {
                                high = (tintLevel * 50 >> 7) + mid - 50;
                                low = 0;
                                background = mid - 50 | 0xffff00 & tFColor;
                            } else {
                                low = mid + 50 - (tintLevel * 50 >> 7);
                                high = 255;
                                background = mid + 50 | 0xffff00 & tFColor;
                            }
                        }
                    } else {
                        // A negative tintLevel builds no image, so the text is drawn directly
                        // further down.
                        high = 0;
                        low = 0;
                        mid = 0;
                        background = 0;
                    }
                    if (tintLevel >= 0) {
                        // The text is rendered once onto an opaque w by h canvas filled with the
                        // background, then read back as pixels.
                        ImageBuffer canvas = ImageBuffer.createImage(w, h);
                        Painter g2d = canvas.getGraphics();
                        g2d.setFont(Game.font);
                        g2d.setColor(background);
                        g2d.fillRect(0, 0, w, h);
                        if (textStyle == 0) {
                            drawTextShadow(g2d, text, 0, 0, tFColor, textStyle, tPColor);
                        }
                        drawTextShadow(g2d, text, 0, 0, tFColor, textStyle, tPColor);
                        int[] pixels = new int[canvas.getHeight() * canvas.getWidth()];
                        canvas.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
                        // make the background pixels transparent
                        if (tintLevel == 0) {
                            // Key-colour mode compares only the top five bits of the blue channel,
                            // so shaded edge pixels within that step of the background are cleared
                            // as well.
                            int key = background & 0xf8;
                            for (int k = pixels.length - 1; k >= 0; k--) {
                                if ((pixels[k] & 0xf8) == key) {
                                    // 0x00FFFFFF has zero alpha, so with alpha processing enabled
                                    // in createRGBImage these pixels show through.
                                    pixels[k] = 16777215;
                                }
                            }
                        } else if (textStyle == 0) {
                            // Without a style, mid is the text's blue: for light text everything
                            // at or below high is cleared, for dark text everything at or above
                            // low.
                            if (mid > 50) {
                                for (int k = pixels.length - 1; k >= 0; k--) {
                                    if ((pixels[k] & 0xff) <= high) {
                                        pixels[k] = 16777215;
                                    }
                                }
                            } else {
                                for (int k = pixels.length - 1; k >= 0; k--) {
                                    if ((pixels[k] & 0xff) >= low) {
                                        pixels[k] = 16777215;
                                    }
                                }
                            }
                        } else {
                            // With a style, both colours are kept and only the band from low to
                            // high, around the background, is cleared.
                            for (int k = pixels.length - 1; k >= 0; k--) {
                                int v = pixels[k] & 0xff;
                                if (v >= low && v <= high) {
                                    pixels[k] = 16777215;
                                }
                            }
                        }
                        bmp = ImageBuffer.createRGBImage(pixels, canvas.getWidth(), canvas.getHeight(), true);
                    }
                    int key = tFColor & 0xffffff;
                    if (bmp == null) {
                        drawTextShadow(ig, text, x, y, key, textStyle, tPColor);
                        return;
                    }
                    // The third argument passed along is (textStyle<<1)-10, for example -10 for
                    // style 0.
                    Game.textCache.put(text + textStyle + "," + key, bmp, (byte) ((textStyle << 1) - 10));
                }
                // Cached images are drawn at x,y with anchor 0.
                ig.drawImage(bmp, x, y, 0);
            } else {
                // Without caching, the text goes straight to drawTextShadow with the current style
                // state.
                drawTextShadow(ig, text, x, y, textColor, textStyle, runColor);
            }
        }
    }

    /**
     * Draws text with an optional shadow or outline.
     *
     * @param shadowMode 0 = none, 1 = drop shadow, 2 = outline, 3 = outline with shading
     */
    public static void drawTextShadow(Painter ig, String text, int x,
            int y, int color, int shadowMode, int shadowColor) {
        // The painter's colour is saved and restored at the end, so callers keep their colour.
        int tmp = ig.getColor();
        if (shadowMode == 2) {
            ig.setColor(shadowColor);
            // Outline mode shifts the text one pixel right and down, so the outline's left and top
            // pixels fall at the given x,y.
            x++;
            y++;
            // The shadow colour is drawn at the four neighbours first, so the text colour drawn
            // last sits on top.
            ig.drawText(text, x - 1, y, 20);
            ig.drawText(text, x + 1, y, 20);
            ig.drawText(text, x, y - 1, 20);
            ig.drawText(text, x, y + 1, 20);
            ig.setColor(color);
            ig.drawText(text, x, y, 20);
        } else if (shadowMode == 3) {
            ig.setColor(shadowColor);
            int sx = x + 1;
            int sy = y + 1;
            ig.drawText(text, sx - 1, sy, 20);
            ig.drawText(text, sx + 1, sy, 20);
            ig.drawText(text, sx, sy - 1, 20);
            ig.drawText(text, sx, sy + 1, 20);
            ig.setColor(color);
            ig.drawText(text, sx, sy, 20);
            // th3 is a third of the font's text size. The top band is th3 tall, and the bottom
            // band starts 2*th3 below sy.
            int th3 = Game.font.getTextSize() / 3;
            // Masking with 0xFEFEFE clears each channel's lowest bit, so the shift halves every
            // channel without a bit spilling into the next one; 0xFF8040 becomes 0x7F4020.
            int color2 = (0xfefefe & color) >> 1;
            int clipX = ig.getClipLeft();
            int clipY = ig.getClipTop();
            int clipW = ig.getClipWidth();
            int clipH = ig.getClipHeight();
            // darker top third, lighter bottom third
            ig.setClip(sx, sy, Game.screenWidth, th3);
            ig.setColor(color2);
            ig.drawText(text, sx, sy, 20);
            ig.setClip(sx, (th3 << 1) + sy, Game.screenWidth, Game.screenHeight);
            // OR with 0x808080 lifts each channel of the halved colour to at least 128, so
            // 0x7F4020 becomes 0xFFC0A0.
            ig.setColor(0x808080 | color2);
            ig.drawText(text, sx, sy, 20);
            // The caller's clip is restored after the banded draws.
            ig.setClip(clipX, clipY, clipW, clipH);
        } else {
            if (shadowMode == 1) {
                ig.setColor(shadowColor);
                ig.drawText(text, x + 1, y + 1, 20);
            }
            ig.setColor(color);
            ig.drawText(text, x, y, 20);
        }
        ig.setColor(tmp);
    }

    /** Installs the platform host. */
    public static void setHost(PlatformHost host) {
        Game.host = host;
        // Game.hostMode keeps the host's mode as it was when the host was installed.
        Game.hostMode = host.getMode();
    }

    // =====================================================
    // String encoding helpers
    // =====================================================

    /**
     * Converts UTF-16 bytes (big-endian with a FE FF mark, otherwise little-endian)
     * to a String. If length is -1 the rest of the array is used.
     */
    public static String decodeUtf8(byte[] buf, int offset, int length) {
        String tag = null;
        if (buf != null) {
            // A length of -1 means from offset to the end of the array; a length of 0 returns
            // null.
            if (length == -1) {
                length = buf.length - offset;
            }
            if (length != 0) {
                // Each 2-byte unit becomes at most 3 UTF-8 bytes, so twice the input length is
                // enough room.
                byte[] s = new byte[length << 1];
                // A trailing odd byte is ignored, and the first unit is always skipped as the byte
                // order mark, so units-1 units are converted.
                int units = length >> 1;
                int pos = offset + 1;
                int s0;
                decode: {
                    int src;
                    if (buf[offset] == -2) {
                        src = pos + 1;
                        if (buf[pos] == -1) { // big-endian
                            int left = units - 1;
                            s0 = 0;
                            while (left > 0) {
                                // Units below 0x80 become one byte, units whose high byte is below
                                // 8 (below 0x800) become two, and all others three; 00 E9 becomes
                                // C3 A9.
                                if (buf[src] == 0 && (buf[src + 1] & 0x80) == 0) {
                                    s[s0++] = buf[src + 1];
                                } else if ((buf[src] & 0xf8) == 0) {
                                    s[s0++] = (byte) (buf[src] << 2 & 0x1c | 0xc0 | buf[src + 1] >> 6 & 3);
                                    s[s0++] = (byte) (buf[src + 1] & 0x3f | 0x80);
                                } else {
                                    s[s0++] = (byte) (buf[src] >> 4 & 0xf | 0xe0);
                                    s[s0++] = (byte) (buf[src] << 2 & 0x3c | 0x80 | buf[src + 1] >> 6 & 3);
                                    s[s0++] = (byte) (buf[src + 1] & 0x3f | 0x80);
                                }
                                src += 2;
                                left--;
                            }
                            // The terminating 0 is written but not counted in s0, so it is not
                            // part of the decoded string.
                            s[s0] = 0;
                            break decode;
                        }
                    } else {
                        // Without the FE FF mark the data is read little-endian, starting after
                        // the first two bytes.
                        src = pos;
                    }
                    // little-endian
                    int left = units - 1;
                    int i = src + 1;
                    s0 = 0;
                    while (left > 0) {
                        // Same conversion with the byte order swapped: the high byte is buf[i+1].
                        if (buf[i + 1] == 0 && (buf[i] & 0x80) == 0) {
                            s[s0++] = buf[i];
                        } else if ((buf[i + 1] & 0xf8) == 0) {
                            s[s0++] = (byte) (buf[i + 1] << 2 & 0x1c | 0xc0 | buf[i] >> 6 & 3);
                            s[s0++] = (byte) (buf[i] & 0x3f | 0x80);
                        } else {
                            s[s0++] = (byte) (buf[i + 1] >> 4 & 0xf | 0xe0);
                            s[s0++] = (byte) (buf[i + 1] << 2 & 0x3c | 0x80 | buf[i] >> 6 & 3);
                            s[s0++] = (byte) (buf[i] & 0x3f | 0x80);
                        }
                        i += 2;
                        left--;
                    }
                    s[s0] = 0;
                }
                try {
                    // A decoding failure leaves the result null.
                    tag = newString(s, 0, s0);
                } catch (Exception e) {
                }
            }
        }
        return tag;
    }

    /**
     * Converts UTF-8 bytes starting at {@code offset} to big-endian UTF-16 with a FE FF mark.
     * The third parameter is not used.
     */
    public static byte[] encodeUtf16(byte[] buf, int offset, int unused) {
        byte[] result = null;
        if (buf != null) {
            int length = buf.length;
            if (length != 0) {
                // Each input byte yields at most two output bytes, plus two for the mark.
                byte[] out = new byte[length * 2 + 2];
                out[0] = -2;
                out[1] = -1;
                int pos = 2;
                int size = 0;
                // size grows by 2 on every pass, including the one that finds the end, so it
                // counts the mark plus one unit per character: "A" gives FE FF 00 41, 4 bytes.
                while (true) {
                    size += 2;
                    // Bytes before offset are not converted.
                    if (offset >= length + 0) {
                        result = new byte[size];
                        System.arraycopy(out, 0, result, 0, size);
                        return result;
                    }
                    // A lead byte 1110xxxx starts a 3-byte sequence, whose 16 payload bits fill
                    // the unit.
                    if ((buf[offset] & 0xe0) == 224) {
                        out[pos] = (byte) ((buf[offset] & 0xf) << 4 | (buf[offset + 1] & 0x3c) >> 2);
                        out[pos + 1] = (byte) ((buf[offset + 1] & 3) << 6 | buf[offset + 2] & 0x3f);
                        offset += 3;
                        pos += 2;
                        continue;
                    }
                    // A lead byte 110xxxxx starts a 2-byte sequence; C3 A9 gives 00 E9.
                    if ((buf[offset] & 0xc0) == 192) {
                        out[pos] = (byte) ((buf[offset] & 0x1c) >> 2);
                        out[pos + 1] = (byte) ((buf[offset] & 3) << 6 | buf[offset + 1] & 0x3f);
                        offset += 2;
                        pos += 2;
                        continue;
                    }
                    // Any other byte becomes the low byte of a unit whose high byte is zero.
                    out[pos] = 0;
                    out[pos + 1] = buf[offset];
                    offset++;
                    pos += 2;
                }
            }
        }
        return result;
    }

    /**
     * Decodes UTF-8 bytes; with bufID == -1 the whole array is used.
     *
     * @throws UnsupportedEncodingException if UTF-8 is unsupported
     */
    public static String newString(byte[] buf, int bufID, int byteLen)
            throws UnsupportedEncodingException {
        if (bufID == -1) return new String(buf, "UTF-8");
        return new String(buf, bufID, byteLen, "UTF-8");
    }

    /** toUtf8Bytes. */
    public static byte[] toUtf8Bytes(String s) {
        try {
            return s == null ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // A null string gives null; if UTF-8 is unsupported, the platform default encoding is
            // used.
            return s.getBytes();
        }
    }

    /** Passes a request to the platform host; returns false if it failed. */
    public static boolean requestPlatform(String request) {
        if (request != null) {
            boolean ok = false;
            try {
                // Only an exception from the host gives false. A null request, or one that
                // completes without an exception, gives true.
                Game.host.platformRequest(request);
            } catch (Exception e) {
                return ok;
            }
        }
        return true;
    }

    /** Opens a bundled resource; the leading character of the path is dropped. */
    public static InputStream openResource(String path) {
        InputStream stream = null;
        try {
            // "/logo.png" is opened as "logo.png" from the MIDlet's archive. Any failure, a null
            // path included, gives null.
            stream = SwordMIDlet.instance.archive.open(path.substring(1));
        } catch (Exception e) {
        }
        return stream;
    }

    // =====================================================
    // Quality / device detection
    // =====================================================

    /** Applies cache sizes and feature settings derived from the benchmark results. */
    public static void applyDeviceProfile() {
        // TileSet.scale receives the bytes-per-pixel measure in sixteenths.
        TileSet.scale = memLevel;
        short memory = memKb;
        byte level = memLevel;
        // Four tiers by memKb. In the second tier the budgets grow with the kilobytes above 1024.
        // memKb 1536 gives extra 512: a size limit of 29096, a texture budget of 666560, a map
        // budget of 22024 and an image budget of 7048.
        if (memKb < 1024) {
            ResourceCache.setSizeLimit(25000);
            Game.spriteCacheSize = 128;
            Game.animCacheSize = 64;
            Game.textureBudget = 600000;
            Game.cacheTimeout = 4000;
            Game.mapBudget = 21000;
            TileMap.imageBudget = 5000;
            Game.effectLimit = 5;
        } else if (memKb < 2048) {
            int extra = memKb - 1024;
            ResourceCache.setSizeLimit((extra << 3) + 25000);
            Game.spriteCacheSize = 150;
            Game.animCacheSize = 70;
            Game.textureBudget = 600000 + extra * 130;
            Game.cacheTimeout = 4000;
            Game.mapBudget = extra * 2 + 21000;
            TileMap.imageBudget = extra * 4 + 5000;
            Game.effectLimit = 10;
        } else if (memKb < 4096) {
            // Third tier: memKb 3072 gives extra 1024, a size limit of 134400, a texture budget of
            // 923840, a map budget of 32240 and an effect limit of 18.
            int extra = memKb - 2048;
            ResourceCache.setSizeLimit(extra * 100 + 32000);
            Game.spriteCacheSize = 256;
            Game.animCacheSize = 128;
            Game.textureBudget = 760000 + extra * 160;
            Game.cacheTimeout = 6000;
            Game.mapBudget = extra * 10 + 22000;
            TileMap.imageBudget = 100000;
            Game.effectLimit = (extra >> 7) + 10;
        } else {
            ResourceCache.setSizeLimit(512000);
            Game.spriteCacheSize = 384;
            Game.animCacheSize = 256;
            // Top tier: memKb 7680, the probe's maximum, gives a texture budget of 2304000.
            Game.textureBudget = memKb * 300;
            Game.cacheTimeout = 10000;
            Game.mapBudget = 50000;
            TileMap.imageBudget = 500000;
            Game.effectLimit = 200;
        }
        // Slow image drawing caps the effect limit whatever the memory tier: over 110 ms caps it
        // at 5, over 75 ms at 10.
        if (drawTimeMs > 110 && Game.effectLimit > 5) {
            Game.effectLimit = 5;
        } else if (drawTimeMs > 75 && Game.effectLimit > 10) {
            Game.effectLimit = 10;
        }
        MapRenderer.quality = 1;
        if (cacheFlag == 0) {
            Game.textCache = null;
        } else {
            (Game.textCache = new ObjectCache(40, (memKb + 1500) * 10, (byte) 2)).setMode((byte) 1);
        }
        Game.textCache = null;
        TileSet.unit = indexFlag;
        // A fast device, where alloc*draw + alloc + draw is under 90 (5 and 10 ms give 65), sets
        // Timing.frameDelay to 600.
        if (allocTimeMs * drawTimeMs + allocTimeMs + drawTimeMs < 90) {
            Timing.frameDelay = 600;
        }
        try {
            // MIDlet-Version is split at its dots into up to three bytes: "2.10.3" gives 2, 10 and
            // 3, while "1.4" sets only the first part because no second dot follows. A missing
            // property falls back to 1.4.0, which is not parsed.
            if ((Game.appVersion = getSystemProperty("MIDlet-Version")) != null) {
                int dot = Game.appVersion.indexOf(".", 0);
                if (dot > 0) {
                    Game.versionParts[0] = (byte) Integer.parseInt(Game.appVersion.substring(0, dot));
                    dot++;
                    int dot2 = Game.appVersion.indexOf(".", dot);
                    if (dot2 > 0) {
                        Game.versionParts[1] = (byte) Integer.parseInt(Game.appVersion.substring(dot, dot2));
                        Game.versionParts[2] = (byte) Integer.parseInt(Game.appVersion.substring(dot2 + 1));
                    }
                }
            } else {
                Game.appVersion = "1.4.0";
            }
        } catch (Exception e) {
        }
    }

    /** Measures memory, CPU and drawing speed and derives the device settings. */
    public static void benchmark() {
        // loadState is 0 after a benchmark, the value loadSettings treats as a good record.
        loadState = 0;
        int totalMemoryBytes = 0;
        // 1. Estimate total memory by allocating up to 30 blocks of 256 KB
        try {
            // Blocks stay reachable in SwordMIDlet.resourceData, so each allocation adds to the
            // total. The first failed allocation ends the probe through the catch, and at most 30
            // x 256 KB = 7680 KB is counted.
            int blocks = (SwordMIDlet.resourceData = new byte[30][]).length;
            totalMemoryBytes = 0;
            while (--blocks >= 0) {
                SwordMIDlet.resourceData[blocks] = new byte[262144];
                totalMemoryBytes += 262144;
            }
        } catch (Throwable e) {
        }
        memKb = (short) (totalMemoryBytes >> 10);
        // Dropping the array releases the probe memory.
        SwordMIDlet.resourceData = null;

        // 2. Measure CPU speed with an empty loop
        long startTimeMillis = System.currentTimeMillis();
        // The countdown runs on a static field, and its elapsed milliseconds become allocTimeMs.
        spinCounter = 50000;
        while (spinCounter > 0) {
            spinCounter--;
        }
        allocTimeMs = (short) (int) (System.currentTimeMillis() - startTimeMillis);

        // 3. Measure memory usage per pixel using a test image
        Runtime tempMemoryDetector = Runtime.getRuntime();
        System.gc();
        long usedBefore = tempMemoryDetector.totalMemory() - tempMemoryDetector.freeMemory();
        memLevel = 16;
        try {
            ImageBuffer testImage = ImageBuffer.createImage("/logo.png");
            System.gc();
            // Heap growth from loading the image, times 16, divided by its pixel count: 10000
            // bytes for 5000 pixels gives 32, or 2 bytes per pixel. The result is clamped to
            // 17..32.
            int perPixel = (int) ((tempMemoryDetector.totalMemory() - tempMemoryDetector.freeMemory() - usedBefore << 4)
                    / (testImage.getHeight() * testImage.getWidth()));
            if (perPixel > 32) {
                perPixel = 32;
            } else if (perPixel < 17) {
                perPixel = 17;
            }
            memLevel = (byte) perPixel;
        } catch (Exception e) {
        }

        // 4. Measure text rendering speed
        ImageBuffer canvas = ImageBuffer.createImage(240, 100);
        Painter painter = canvas.getGraphics();
        long startTimeMillisDraw = System.currentTimeMillis();
        painter.setColor(255);
        // 51 draws of a short string at shifting positions; the elapsed time becomes fillTimeMs.
        for (int k = 50; k >= 0; k--) {
            painter.drawText("\u793a\u4f8b\u6587\u5b57", k, k, 0);
        }
        fillTimeMs = (short) (int) (System.currentTimeMillis() - startTimeMillisDraw);

        // 5. Measure drawing speed of an image with alpha
        int[] imageRGB = new int[4500];
        // The 100x45 pixels just drawn are copied into a new image, and three pixels are set to
        // Integer.MIN_VALUE so the image holds pixels with partial alpha.
        canvas.getRGB(imageRGB, 0, 100, 0, 0, 100, 45);
        imageRGB[0] = Integer.MIN_VALUE;
        imageRGB[100] = Integer.MIN_VALUE;
        imageRGB[150] = Integer.MIN_VALUE;
        ImageBuffer sprite = ImageBuffer.createRGBImage(imageRGB, 100, 45, true);
        long startTimeMillisImage = System.currentTimeMillis();
        for (int k = 100; k >= 0; k--) {
            painter.drawImage(sprite, k, k >> 1, 0);
        }
        drawTimeMs = (short) (int) (System.currentTimeMillis() - startTimeMillisImage);

        // 6. Test how the font is anti-aliased
        tintLevel = 0;
        // A white character on a black 45x45 square shows how the font shades its edges.
        ImageBuffer probe = ImageBuffer.createImage(45, 45);
        Painter probePainter = probe.getGraphics();
        probePainter.setFont(Game.defaultFont);
        probePainter.setColor(0);
        probePainter.fillRect(0, 0, 45, 45);
        probePainter.setColor(16777215);
        probePainter.drawText("\u4e09", 0, 0, 0);
        int[] imageRGB2 = new int[2025];
        probe.getRGB(imageRGB2, 0, 45, 0, 0, 45, 45);
        int[] maxPixels = new int[3];
        int[] prevMaxPixels = new int[3];
        // px walks column 10 from the top row down, one 45-pixel row per step; row only counts the
        // steps. Up to three lit runs are recorded in slots 2, 1 and 0, each keeping its brightest
        // pixel and the one before. A pixel below 10 after a lit run moves to the next slot.
        int slot = 2;
        int px = 10;
        for (int row = 44; row >= 0 && slot >= 0; row--) {
            if (maxPixels[slot] < (imageRGB2[px] & 0xffffff)) {
                prevMaxPixels[slot] = maxPixels[slot];
                maxPixels[slot] = imageRGB2[px] & 0xffffff;
            } else if (maxPixels[slot] > 0 && (imageRGB2[px] & 0xffffff) < 10) {
                slot--;
            }
            px += 45;
        }
        int darkest = 16777215;
        // Each slot becomes (max + 3*previous max)/4, and darkest is the lowest slot. A slot that
        // saw no lit run stays 0 and makes darkest 0.
        for (int k = 2; k >= 0; k--) {
            if (prevMaxPixels[k] != 0) {
                maxPixels[k] = maxPixels[k] + prevMaxPixels[k] * 3 >> 2;
            }
            if (maxPixels[k] < darkest) {
                darkest = maxPixels[k];
            }
        }
        // tintLevel is half the blue channel minus 1, then limited: 0 or less becomes 1, 126
        // becomes 0, above 100 becomes 100, and the mask rounds down to a multiple of 4. Blue 200
        // gives 99, then 96; blue 255 gives 126, then 0; darkest 0 gives 1, then 0.
        if ((tintLevel = (byte) (((darkest & 0xff) >> 1) - 1)) <= 0) {
            tintLevel = 1;
        }
        if (tintLevel >= 126) {
            tintLevel = 0;
        }
        if (tintLevel > 100) {
            tintLevel = 100;
        }
        tintLevel &= 0xfc;
        if (classExists("com.nokia.mid.ui.FullCanvas")) {
            capabilityFlags |= 2;
        }
        if (classExists("emulator.Emulator")) {
            capabilityFlags |= 4;
        }
        // (memKb<<4)/memLevel divides kilobytes by bytes per pixel, roughly the thousands of
        // pixels memory holds; below 2048 the low-memory glyph fallback is enabled. 2048 KB at 2
        // bytes per pixel gives 1024.
        if ((memKb << 4) / memLevel < 2048) {
            paintFlag = 1;
        }
        gcFlag = 1;
        intFlag = 1;
        // Text images are cached only when text drawing is slow (10 ms or more), at least 1024 KB
        // were found, and text takes at least half as long as the image draws.
        if (fillTimeMs >= 10 && memKb >= 1024 && fillTimeMs * 2 >= drawTimeMs) {
            cacheFlag = 1;
        } else {
            cacheFlag = 0;
        }
        indexFlag = 1;
        if (Game.screenWidth < 220) {
            readFlag = 0;
        } else {
            readFlag = 1;
        }
        keyFlag = 1;
    }

    // =====================================================
    // Cartesian helpers
    // =====================================================

    /**
     * Checks if two rectangles intersect.
     *
     * @param x1 left of first rect
     * @param y1 top of first rect
     * @param r1 right of first rect
     * @param b1 bottom of first rect
     * @param x2 left of second rect
     * @param y2 top of second rect
     * @param r2 right of second rect
     * @param b2 bottom of second rect
     * @return true if intersecting
     */
    public static boolean rectsIntersect(int x1, int y1, int r1,
            int b1, int x2, int y2, int r2, int b2) {
        // The comparisons are strict, so rectangles that only share an edge, such as left 0 right
        // 10 and left 10 right 20, do not intersect.
        return x1 < r2 && r1 > x2 && y1 < b2 && b1 > y2;
    }

    // =====================================================
    // Color helpers
    // =====================================================

    /**
     * Retrieves a system color by index.
     *
     * @param i color index (0-5)
     * @return RGB color, white for other indices
     */
    public static int getColor(int i) {
        // Indices 0 to 5 read Texts.colorValues; a negative index fails on the array.
        return i <= 5 ? Texts.colorValues[i] : 0xFFFFFF;
    }

    /**
     * Generates a random integer from 0 to c; the first parameter is ignored.
     *
     * @param a ignored
     * @param c maximum value
     * @return random non-negative integer
     */
    public static int randomInt(int a, int c) {
        // Shifting out the sign bit makes the value non-negative before the modulus, so the result
        // runs from 0 to c. c must be 0 or more, since c = -1 divides by zero.
        int result = (random.nextInt() >>> 1) % (c + 0 + 1);
        if (result < 0) result += c;
        else result += 0;
        return result;
    }

    // =====================================================
    // Time helpers
    // =====================================================

    /** @return current time in milliseconds */
    public static long timeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Formats {@code a / b} as a percentage string with the fraction digits of b.
     *
     * @param a numerator
     * @param b denominator
     * @return formatted percentage string
     */
    public static String formatPercent(int a, int b) {
        // For b a power of ten, b sets the digits after the point, and the result is a/b with no
        // multiplication by 100. 1234 and 100 give "12.34%". b = 0 fails.
        int whole = a / b;
        int rest = a - whole * b;
        StringBuffer bdr = new StringBuffer();
        // Zeros pad the remainder up to the digits of b: 1205 and 100 leave 5, which is below 10,
        // so one '0' is added and the result is "12.05%".
        for (int digit = b / 10; rest < digit && digit > 1; digit /= 10) {
            bdr.append('0');
        }
        return String.valueOf(whole) + "." + bdr.toString()
                + rest + '%';
    }

    // =====================================================
    // Screen setup
    // =====================================================

    /**
     * Sets the active screen size; the longer side becomes the width.
     *
     * @param width  one screen dimension
     * @param height the other screen dimension
     */
    public static void setScreenSize(int width, int height) {
        if (Game.layoutCache != null) {
            Game.layoutCache.invalidate();
        }
        // The larger value always becomes screenWidth: (240,320) and (320,240) both give
        // screenWidth 320 and screenHeight 240.
        if (width >= height) {
            int tmp = height;
            height = width;
            width = tmp;
        }
        Game.screenWidth = (short) height;
        Game.screenHeight = (short) width;
        Game.halfWidth = (short) (height >> 1);
        Game.halfHeight = (short) (width >> 1);
        Game.centerX = Game.halfWidth;
        // limitC is half the larger side, 160 for 320x240, and clip2X lies 40 beyond it.
        Game.clip2X = (Game.limitC = (width <= height ? height : width) >> 1) + 40;
        AnimPlayer.originX = Game.screenWidth;
        AnimPlayer.originY = Game.screenHeight;
        if (Game.hero != null) {
            // With screenWidth 320, (320-40)/42 gives 6 visible rows.
            Game.hero.visibleRows = (Game.screenWidth - 40) / 42;
        }
        TileSet.clipWidth = Game.screenWidth;
        // Screens narrower than 450 pixels get a 71-pixel bottom bar, wider ones a 50-pixel bar.
        if (Game.screenWidth < 450) {
            Game.bottomBarY = Game.screenHeight - 71;
            TileSet.clipHeight = Game.screenHeight;
        } else {
            Game.bottomBarY = Game.screenHeight - 50;
            TileSet.clipHeight = Game.screenHeight;
        }
        // menus above the middle open downward; the HUD's bars sit on the bottom bar, the chat lines above it
        Game.menuFlipY = Game.screenHeight >> 1;
        Game.bottomY = Game.bottomBarY;
        Game.footerY = Game.bottomBarY;
        // The text area starts two lines and 5 pixels above the bottom bar.
        Game.textAreaTop = Game.bottomBarY - Game.lineHeight * 2 - 5;
    }

    // =====================================================
    // Record storage
    // =====================================================

    /**
     * Writes {@code data} from {@code offset} into record 1 of the given record store.
     * For store 1 the new entries are appended to the stored ones.
     */
    public static void loadCompressed(byte[] data, int offset, byte resourceID) {
        try {
            // The store's name is looked up in Texts.resourceKeys by index.
            Store store = Store.open(Texts.resourceKeys[resourceID], true);
            int length = data.length - offset;
            try {
                // An empty store gets a new record; otherwise record 1 is always the one replaced.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, offset, length);
                } else if (resourceID != 1) {
                    store.setRecord(1, data, offset, length);
                } else {
                    byte[] oldData = store.getRecord(1);
                    // For store 1, a stored record of 10 bytes or less is replaced instead of
                    // merged.
                    if (oldData == null || oldData.length <= 10) {
                        store.setRecord(1, data, offset, length);
                    } else {
                        // merge: new 8-byte header, summed entry count, old entries, then new entries
                        int oldPayloadSize = readBigEndian(oldData, 8, 2);
                        int newPayloadSize = readBigEndian(data, offset + 8, 2);
                        System.arraycopy(data, offset, oldData, 0, 8);
                        writeBigEndian(oldPayloadSize + newPayloadSize, 2, oldData, 8);
                        length = length + oldData.length - 10;
                        byte[] merged = new byte[length];
                        System.arraycopy(oldData, 0, merged, 0, oldData.length);
                        System.arraycopy(data, offset + 10, merged, oldData.length, data.length - offset - 10);
                        // data and offset now point at the merged record, so a retry after a
                        // failure writes the merged bytes.
                        data = merged;
                        offset = 0;
                        store.setRecord(1, merged, 0, length);
                    }
                }
            } catch (Exception e) {
                // free memory and try once more
                if (Game.resources != null) {
                    // Cache space of the record's size plus 100 bytes is released before the
                    // single retry; a second failure is dropped by the outer catch.
                    ResourceCache.freeSpace(length + 100, false);
                }
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, offset, length);
                } else {
                    store.setRecord(1, data, offset, length);
                }
            } finally {
                // The store is closed on every path, a failed retry included.
                store.close();
            }
        } catch (Exception e) {
        }
    }

    // =====================================================
    // Network protocol helpers
    // =====================================================

    /**
     * Builds the 8-byte client header:
     * [time(4B)][cpu timing(1B)][tint level(1B)][17][header byte(1B)]
     *
     * @return the 8-byte header
     */
    public static byte[] buildHeader() {
        byte[] hdr = new byte[8];
        // Bytes 0 to 3 hold the clock masked to 31 bits, so the value read back is never negative.
        writeBigEndian(System.currentTimeMillis()
                & 0x7FFFFFFFL, 4, hdr, 0);
        // The CPU timing is capped: over 255 ms is stored as 0xFF, and under 5 ms the image draw
        // time is stored instead, cut to one byte.
        if (allocTimeMs > 255) {
            hdr[4] = -1;
        } else if (allocTimeMs < 5) {
            hdr[4] = (byte) drawTimeMs;
        } else {
            hdr[4] = (byte) allocTimeMs;
        }
        hdr[5] = tintLevel;
        hdr[6] = 17;
        hdr[7] = Texts.byteValues[1];
        return hdr;
    }

    // =====================================================
    // Device / environment detection
    // =====================================================

    /**
     * Checks if a class can be loaded.
     * Used for platform detection.
     *
     * @param name fully-qualified class name
     * @return true if the class exists
     */
    private static boolean classExists(String name) {
        boolean exists = false;
        try {
            // Only ClassNotFoundException means the class is absent; other errors from loading
            // propagate to the caller.
            Class.forName(name);
            exists = true;
        } catch (ClassNotFoundException e) {
        }
        return exists;
    }

    /**
     * Inflates gzip data.
     *
     * @param bufferIn    compressed data
     * @param startOffset offset of the gzip header
     * @param dataLen     length of the gzip data
     * @return the uncompressed bytes, or null if this is not gzip/deflate data
     */
    public static byte[] inflate(byte[] bufferIn, int startOffset, int dataLen) {
        // The bit reader's static state is reset before each stream.
        readPos = startOffset;
        bitCount = 0;
        bitBuffer = 0;
        byte[] bufOut;
        // The two gzip ID bytes, 0x1F then 0x8B, read as 16 bits low byte first give 35615, and
        // the next byte must be 8, the deflate method. Any other header returns null.
        if (readBits(bufferIn, 16) == 35615 && readBits(bufferIn, 8) == 8) {
            int flags = readBits(bufferIn, 8);
            readPos += 6; // Skip time, extra flags and OS
            if ((flags & 4) != 0) { // skip extra header
                // Flag bit 4 marks an extra field; its 16-bit length is read low byte first and
                // that many bytes are skipped.
                readPos += readBits(bufferIn, 16);
            }
            if ((flags & 8) != 0) { // skip filename (terminated with a zero)
                // The loop stops after the zero byte, which readPos++ also steps over.
                while (bufferIn[readPos++] != 0) {
                }
            }
            if ((flags & 0x10) != 0) { // skip comment (terminated with a zero)
                while (bufferIn[readPos++] != 0) {
                }
            }
            if ((flags & 2) != 0) { // Skip header checksum
                readPos += 2;
            }
            // Header parsing reads only whole bytes, so the bit cursor is at a byte boundary and
            // readPos can be moved freely.
            int dataOffset = readPos;
            // the uncompressed size is stored in the last 4 bytes
            readPos = startOffset + dataLen - 4;
            // The last 4 bytes hold the uncompressed size, low byte first. Java evaluates the left
            // read first, so the second 16 bits go above the first. The output array is allocated
            // once at that size.
            bufOut = new byte[readBits(bufferIn, 16) | readBits(bufferIn, 16) << 16];
            int outputOffset = 0;
            readPos = dataOffset;
            int last;
            do {
                // Each block begins with a last-block bit and a 2-bit type: 0 is stored, 2 is
                // dynamic, and any other value uses the fixed tables.
                last = readBits(bufferIn, 1);
                int mode = readBits(bufferIn, 2);
                if (mode != 0) {
                    int[] huffTable;
                    int[] distTable;
                    if (mode == 2) { // dynamic Huffman tables
                        // The header counts are literal/length codes (257 + 5 bits), distance
                        // codes (1 + 5 bits) and code-length codes (4 + 4 bits).
                        int litCodes = readBits(bufferIn, 5) + 257;
                        int distCodes = readBits(bufferIn, 5) + 1;
                        int codeLenCodes = readBits(bufferIn, 4) + 4;
                        byte[] codeLengths = new byte[19];
                        for (int k = 0; k < codeLenCodes; k++) {
                            codeLengths[huffCodeOrder[k]] = (byte) readBits(bufferIn, 3);
                        }
                        // A tree over the 19 code-length symbols (last index 18) decodes the code
                        // lengths of the two real alphabets.
                        int[] codeTable = buildHuffmanTable(codeLengths, 18);
                        // Literal and distance lengths are decoded in two separate runs, each
                        // exactly its count long.
                        byte[] litLengths = inflateBlock(bufferIn, codeTable, litCodes);
                        // The decrement turns the count into the last symbol index that
                        // buildHuffmanTable expects.
                        litCodes--;
                        huffTable = buildHuffmanTable(litLengths, litCodes);
                        byte[] distLengths = inflateBlock(bufferIn, codeTable, distCodes);
                        distCodes--;
                        distTable = buildHuffmanTable(distLengths, distCodes);
                    } else { // fixed Huffman tables
                        // Fixed lengths: symbols 0 to 143 use 8 bits, 144 to 255 use 9, 256 to 279
                        // use 7 and 280 to 287 use 8; all 32 distance codes use 5.
                        byte[] writeByte = new byte[288];
                        for (int k = 0; k < 144; k++) {
                            writeByte[k] = 8;
                        }
                        for (int k = 144; k < 256; k++) {
                            writeByte[k] = 9;
                        }
                        for (int k = 256; k < 280; k++) {
                            writeByte[k] = 7;
                        }
                        for (int k = 280; k < 288; k++) {
                            writeByte[k] = 8;
                        }
                        huffTable = buildHuffmanTable(writeByte, 287);
                        byte[] writeByteDist = new byte[32];
                        for (int k = 0; k < writeByteDist.length; k++) {
                            writeByteDist[k] = 5;
                        }
                        distTable = buildHuffmanTable(writeByteDist, 31);
                    }
                    while (true) {
                        int symbol = decodeSymbol(bufferIn, huffTable);
                        if (symbol == 256) { // end of block
                            break;
                        }
                        if (symbol > 256) {
                            // Length symbols from 257 index the length tables: 265 becomes index
                            // 8, with base 11 and 1 extra bit, so 11 or 12 bytes.
                            symbol -= 257;
                            int length = huffDistBase[symbol];
                            int extraLen = huffLengthBase[symbol];
                            if (extraLen > 0) {
                                length += readBits(bufferIn, extraLen);
                            }
                            int distSymbol = decodeSymbol(bufferIn, distTable);
                            // Distance code 4 gives a base of 5 plus 1 extra bit, so 5 or 6 bytes
                            // back.
                            int distance = huffDistOffset[distSymbol];
                            int distExtra = huffDistExtra[distSymbol];
                            if (distExtra > 0) {
                                distance += readBits(bufferIn, distExtra);
                            }
                            // Copy match
                            int from = outputOffset - distance;
                            // When a match overlaps the bytes being written, it is copied in
                            // chunks no longer than the distance. Each chunk doubles the next
                            // allowed size, because the copied region repeats with the original
                            // distance's period. Distance 1, length 5: copy 1 (4 left), copy 2 (2
                            // left), then the last 2.
                            for (; distance < length; length -= distance, distance <<= 1) {
                                System.arraycopy(bufOut, from, bufOut, outputOffset, distance);
                                outputOffset += distance;
                            }
                            System.arraycopy(bufOut, from, bufOut, outputOffset, length);
                            outputOffset += length;
                            continue;
                        }
                        bufOut[outputOffset] = (byte) symbol; // literal
                        outputOffset++;
                    }
                } else { // stored block
                    // Stored blocks start at the next byte boundary; clearing the bit count drops
                    // the rest of the current byte, which readPos has already passed.
                    bitCount = 0;
                    int blockLen = readBits(bufferIn, 16);
                    readBits(bufferIn, 16); // block length (complement)
                    // The stored bytes are copied as they are, and readPos moves past them.
                    System.arraycopy(bufferIn, readPos, bufOut, outputOffset, blockLen);
                    readPos += blockLen;
                    outputOffset += blockLen;
                }
            } while (last == 0); // last=1 if last block
        } else {
            bufOut = null;
        }
        return bufOut;
    }

    /**
     * Reads a specified number of bits from the bit stream, LSB first.
     */
    private static int readBits(byte[] bufferIn, int bitCountRead) { // LSB->MSB
        int bitBuf;
        // bitCount is how many bits of the byte in bitBuffer are already used; at 0 a fresh byte
        // is loaded.
        if (bitCount == 0) {
            bitBuffer = bufferIn[readPos++] & 0xFF; // read one byte
            bitBuf = bitBuffer;
        } else {
            bitBuf = bitBuffer >> bitCount; // was not byte aligned
        }

        // Further bytes are added above the bits gathered until enough are present. With bitCount
        // 5 and 6 bits wanted, 3 bits come from the current byte, then a new byte is shifted left
        // by 3.
        for (int loc = 8 - bitCount; loc < bitCountRead; loc += 8) {
            bitBuffer = bufferIn[readPos++] & 0xFF; // read next byte
            bitBuf |= bitBuffer << loc;
        }
        // Operator precedence makes this (bitCount + count) & 7. 5 + 6 gives 3 bits used in the
        // new byte, and a result of 0 means the byte is used up, so the next call loads another.
        bitCount = bitCount + bitCountRead & 7; // pointer stays in actual byte
        // The mask keeps only the requested bits; a count of 6 keeps the low 6.
        return (bitBuf & ((1 << bitCountRead) - 1));
    }

    /**
     * Generates a Huffman decoding tree from the code length of each symbol
     * (0 = symbol not present).
     */
    private static int[] buildHuffmanTable(byte[] codeLengths, int maxCodes) {

        // out counts how many symbols use each code length from 0 to 16.
        int[] out = new int[17]; // [0..16]
        for (int loc = 0; loc < codeLengths.length; loc++) {
            out[codeLengths[loc]]++;
        }

        // Symbols of length 0 take no codes.
        out[0] = 0;

        // Now generate the start code:
        int[] nextCode = new int[17]; // [0..16]
        int code = 0;
        // Canonical codes: the first code of each length is the previous length's first code plus
        // its count, shifted left. Lengths A=2, B=1, C=3, D=3 give first codes 0, 2 and 6, so B=0,
        // A=10, C=110 and D=111.
        for (int bits = 1; bits <= 16; bits++) {
            code = (code + out[bits - 1]) << 1;
            nextCode[bits] = code;
        }

        // Huffman table as a binary tree:
        // negative entry -> leaf for symbol (n & 0xFFFF)
        // otherwise node: high 16 bits = child for a zero bit, low 16 bits = child for a one bit
        int[] table = new int[16 + (maxCodes << 1)];
        int freePosition = 1; // current free tree node, 0 is root node
        // Only symbols up to maxCodes are placed, though every length was counted above.
        for (int symbol = 0; symbol <= maxCodes; symbol++) {
            int len = codeLengths[symbol];
            if (len != 0) {
                // Each symbol with a length takes the next code of that length, in symbol order.
                code = nextCode[len]++;
                int temp = 0;
                len--;
                int pos;
                // The code is walked from its highest bit down, the order in which decodeSymbol
                // reads bits from the stream.
                while (len >= 0) {

                    // Create new node or get position:
                    if ((code & (1 << len)) == 0) {
                        pos = table[temp] >> 16; // if zero bit
                        if (pos == 0) {
                            table[temp] |= freePosition << 16;
                            temp = freePosition; // make this the current (goto this node)
                            freePosition++; // claim this node
                        } else {
                            temp = pos; // go to this node
                        }
                    } else { // one bit
                        pos = table[temp] & 0xFFFF;
                        if (pos == 0) {
                            table[temp] |= freePosition;
                            temp = freePosition; // make this the current (goto this node)
                            freePosition++; // claim this node
                        } else {
                            temp = pos;
                        }
                    }
                    len--;
                }
                // The sign bit marks a leaf, and decodeSymbol stops at the first negative entry.
                table[temp] = 0x80000000 | symbol; // save Symbol in this leaf node
            }
        }
        return table;
    }

    /** Decodes {@code bufLength} code lengths (with the 16/17/18 repeat codes). */
    private static byte[] inflateBlock(byte[] bufferIn, int[] codeTable,
            int bufLength) {
        byte[] buf2 = new byte[bufLength];
        // The previous length starts at 0 on each call, so a 16 at the very start repeats zeros.
        int fi = 0;
        int bufLoc = 0;
        while (bufLoc < bufLength) {
            int code = decodeSymbol(bufferIn, codeTable);
            int offset;
            // 16 repeats the previous length 3 to 6 times (2 extra bits), 17 writes 3 to 10 zeros
            // (3 bits), and 18 writes 11 to 138 zeros (7 bits); 0 to 15 are lengths themselves.
            if (code >= 16) {
                int len;
                if (code == 16) {
                    len = readBits(bufferIn, 2) + 3; // 16: repeat last code
                    code = fi;
                    offset = bufLoc;
                } else {
                    len = code == 17 ? readBits(bufferIn, 3) + 3 : readBits(bufferIn, 7) + 11; // 17/18: repeat zero
                    offset = bufLoc;
                    code = 0;
                }
                while (len-- > 0) {
                    buf2[offset] = (byte) code;
                    offset++;
                }
            } else {
                offset = bufLoc + 1;
                buf2[bufLoc] = (byte) code;
            }
            bufLoc = offset;
            // fi remembers the last length written, for code 16; after a 17 or 18 it is 0.
            fi = code;
        }
        return buf2;
    }

    /**
     * Reads the next symbol from the bit stream by walking the Huffman tree.
     */
    private static int decodeSymbol(byte[] bufferIn, int[] codeTable) {
        int currNode = codeTable[0];
        while (currNode >= 0) { // not a leaf yet
            // Bits are taken one at a time from the current byte, lowest first, and a new byte is
            // loaded when bitCount wraps to 0. A 0 bit follows the node's high half and a 1 bit
            // its low half.
            if (bitCount == 0) {
                bitBuffer = bufferIn[readPos++] & 0xFF;
            }
            if ((bitBuffer & (1 << bitCount)) == 0) { // if zero bit
                currNode = codeTable[currNode >> 16];
            } else { // if one bit
                currNode = codeTable[currNode & 0xFFFF];
            }
            bitCount = (bitCount + 1) & 7;
        }
        // The low 16 bits of the leaf are the symbol.
        return currNode & 0xFFFF;
    }

    /** saveSettings. */
    public static void saveSettings() {
        try {
            int count = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The order of fields written here must match loadSettings exactly; any change here
            // needs the same change there.
            dos.writeShort(memKb);
            dos.writeShort(allocTimeMs);
            dos.writeShort(fillTimeMs);
            dos.writeShort(drawTimeMs);
            dos.writeByte(memLevel);
            dos.writeByte(tintLevel);
            dos.writeByte(capabilityFlags);
            dos.writeLong(seedTime);
            dos.writeLong(timeB);
            dos.writeByte(langFlag);
            // With auto-login the flags become exactly 1; without it only bit 0 is cleared and the
            // other bits stay.
            if (Settings.autoLogin) {
                returnFlags = 1;
            } else {
                returnFlags = (byte) (returnFlags & 0xFE);
            }
            dos.writeByte(returnFlags);
            dos.writeByte(gcFlag);
            dos.writeByte(intFlag);
            dos.writeByte(cacheFlag);
            dos.writeByte(indexFlag);
            dos.writeByte(readFlag);
            dos.writeByte(keyFlag);
            dos.writeByte(paintFlag);
            dos.writeUTF(indexText);
            dos.writeUTF(threadText);
            dos.writeUTF(countText);
            dos.writeUTF(closeText);
            dos.writeByte(loadState);
            dos.writeByte(fontMode);
            dos.writeByte(newFlag);
            dos.writeByte(drawFlag);
            dos.writeByte(trimFlag);
            dos.writeByte(objectFlag);
            dos.writeByte(systemFlag);
            dos.writeByte(trueFlag);
            dos.writeByte(catchFlag);
            if (Settings.savedNames != null) {
                // The name count is stored as one byte, and names are written from the last index
                // down. loadSettings fills its array from the last index down too, so the order
                // comes back unchanged.
                count = (byte) Settings.savedNames.length;
            }
            dos.writeByte(count);
            while (--count >= 0) {
                dos.writeUTF(Settings.savedNames[count]);
            }
            baos.flush();
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            // The bytes replace record 1 of store 4, and any failure is dropped silently.
            loadCompressed(data, 0, (byte) 4);
        } catch (Exception e) {
        }
    }

    /** loadSettings. */
    public static boolean loadSettings() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // A missing record makes the ByteArrayInputStream constructor fail on null, and the
            // method returns false.
            byte[] data = readRecord((byte) 4);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            memKb = dis.readShort();
            allocTimeMs = dis.readShort();
            fillTimeMs = dis.readShort();
            drawTimeMs = dis.readShort();
            memLevel = dis.readByte();
            tintLevel = dis.readByte();
            capabilityFlags = dis.readByte();
            seedTime = dis.readLong();
            timeB = dis.readLong();
            langFlag = dis.readByte();
            returnFlags = dis.readByte();
            // Auto-login follows bit 0 of the stored flags.
            Settings.autoLogin = (returnFlags & 1) != 0;
            gcFlag = dis.readByte();
            intFlag = dis.readByte();
            cacheFlag = dis.readByte();
            indexFlag = dis.readByte();
            readFlag = dis.readByte();
            keyFlag = dis.readByte();
            paintFlag = dis.readByte();
            // canvasText and thisText are set to the same strings as indexText and countText.
            canvasText = indexText = dis.readUTF();
            threadText = dis.readUTF();
            thisText = countText = dis.readUTF();
            closeText = dis.readUTF();
            loadState = dis.readByte();
            fontMode = dis.readByte();
            newFlag = dis.readByte();
            drawFlag = dis.readByte();
            trimFlag = dis.readByte();
            objectFlag = dis.readByte();
            systemFlag = dis.readByte();
            trueFlag = dis.readByte();
            catchFlag = dis.readByte();
            int nameCount = 0;
            // The name list is optional: a record that ends after catchFlag loads with no names.
            if (dis.available() > 0) {
                nameCount = dis.readByte();
            }
            if (nameCount == 0) {
                Settings.savedNames = null;
            } else {
                Settings.savedNames = new String[nameCount];
                while (--nameCount >= 0) {
                    Settings.savedNames[nameCount] = dis.readUTF();
                }
            }
            bais.close();
            dis.close();
            // Success needs the whole record read and a stored loadState of 0.
            return loadState == 0;
        } catch (Exception e) {
            // On failure the open streams are closed, and the fields read before the failure keep
            // their new values.
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e2) {
            }
        }
        return false;
    }

    /** Applies the server clock correction to a local time, if a clock is set. */
    public static long adjustTime(long time) {
        // Without a clock the local time is returned unchanged.
        return Game.clock != null ? Game.clock.adjust(time) : time;
    }

    /**
     * Retrieves the current time in milliseconds, from the server clock if one is set.
     *
     * @return time in milliseconds
     */
    public static long getTimeMillis() {
        return Game.clock != null ? Game.clock.now() : nowMillis();
    }

    /**
     * Gets the current system time in milliseconds, using
     * {@code new Date().getTime()} when capability bit 4 is set.
     *
     * @return current time in milliseconds
     */
    public static long nowMillis() {
        return (capabilityFlags & 4) != 0 ? (new Date()).getTime() : System.currentTimeMillis();
    }

    /**
     * Evaluates a condition record at {@code start}.
     *
     * @return the record length in the low 12 bits, the failed-check flags above,
     *         and the top bit set if the condition does not hold
     */
    public static int evaluateCondition(byte[] data, int start) {
        // A record is a type byte followed by fields for that type. The result packs its length
        // with the pass or fail outcome, so a caller can step over a list of records.
        boolean ok = true;
        int failMask = 0;
        int result;
        // Null or empty data gives 0: length 0, no flags, passing.
        if (data != null && data.length != 0) {
            int pos = start + 1;
            int end;
            switch (data[start]) {
                case 1: { // combination of sub-conditions: mode 1 = all, otherwise any
                    byte mode = data[pos];
                    int count = data[pos + 1] & 0xff;
                    pos += 2;
                    if (count > 0) {
                        // Mode 1 starts true and ANDs the children; any other mode starts false
                        // and ORs them. With no children the record passes.
                        ok = mode == 1;
                        failMask = 0;
                        while (count > 0) {
                            // Each child result carries its own length in the low 12 bits, so pos
                            // moves past it, and its fail flags are ORed in whether or not the
                            // combined result fails.
                            int sub = evaluateCondition(data, pos);
                            pos += 0x7fffffff & sub & 0xfff;
                            count--;
                            ok = mode == 1 ? ok && sub >= 0 : ok || sub >= 0;
                            // Example: [1, 1, 2, 9, 3, 9, 3] checks the faction twice in mode 1.
                            // With faction 3 it returns 7; with faction 4 both children fail, and
                            // it returns 7 | 512<<12 with the top bit set.
                            failMask = (0x7fffffff & sub) >> 12 | failMask;
                        }
                        end = pos;
                        break;
                    }
                    end = pos;
                    break;
                }
                case 2: { // item count
                    int itemId = readBigEndian(data, pos, 4);
                    pos += 4;
                    // A 4-byte item id and a 2-byte required count follow. The amount held is the
                    // sum of stack counts of items with the same typeId in the skillTable row for
                    // the found item's quality.
                    Item item = Game.hero.findSkillHelper(itemId, -1);
                    int needed = readBigEndian(data, pos, 2);
                    end = pos + 2;
                    if (item != null) {
                        int have = 0;
                        for (int k = 0; k < Game.hero.skillTable[item.quality - 1].length; k++) {
                            Item other = Game.hero.skillTable[item.quality - 1][k];
                            if (other != null && other.typeId == item.typeId) {
                                have += other.stackCount;
                            }
                        }
                        if (have < needed) {
                            ok = false;
                        }
                    } else {
                        ok = false;
                    }
                    if (!ok) {
                        failMask = 4;
                    }
                    break;
                }
                case 3: {
                    // These types step over a count byte and that many 2-byte entries: count 3
                    // gives a record of 8 bytes.
                    int count = data[pos] & 0xff;
                    end = pos + 1;
                    while (count > 0) {
                        count--;
                        end += 2;
                    }
                    break;
                }
                case 4: {
                    // Every listed 2-byte id must be found by findAnySkill.
                    int count = data[pos];
                    ok = true;
                    end = pos + 1;
                    for (; count > 0; count--) {
                        int id = readBigEndian(data, end, 2);
                        end += 2;
                        if (Game.hero.findAnySkill(id) == null) {
                            ok = false;
                        }
                    }
                    if (!ok) {
                        failMask = 16;
                    }
                    break;
                }
                case 5:
                case 6: { // stat compared with a value
                    // op 1 passes when the attribute is at least the 4-byte value, op 2 when it is
                    // at most the value, op 3 when they are equal; other ops pass.
                    byte op = data[pos];
                    int stat = data[pos + 1] & 0xff;
                    long value = readBigEndian(data, pos + 2, 4);
                    pos += 6;
                    boolean pass = op == 1 ? value <= Game.hero.getAttribute(stat) : true;
                    if (op == 2) {
                        pass = value >= Game.hero.getAttribute(stat);
                    }
                    if (op == 3) {
                        if (value != Game.hero.getAttribute(stat)) {
                            ok = false;
                        }
                    } else {
                        ok = pass;
                    }
                    if (!ok) {
                        failMask = 32;
                    }
                    end = pos;
                    break;
                }
                case 7: {
                    int count = data[pos] & 0xff;
                    end = pos + 1;
                    while (count > 0) {
                        count--;
                        end += 2;
                    }
                    break;
                }
                case 8: { // percentage of a stat compared with the stat
                    byte op = data[pos];
                    int stat = data[pos + 1] & 0xff;
                    int percent = data[pos + 2] & 0xff;
                    pos += 3;
                    // The value is percent of the stat itself: 150 percent of 40 is 60. It is
                    // compared with the same stat using the ops of types 5 and 6.
                    long value = Game.hero.getAttribute(stat) * percent / 100L;
                    boolean pass = op == 1 ? value <= Game.hero.getAttribute(stat) : true;
                    if (op == 2) {
                        pass = value >= Game.hero.getAttribute(stat);
                    }
                    if (op == 3) {
                        if (value != Game.hero.getAttribute(stat)) {
                            ok = false;
                        }
                    } else {
                        ok = pass;
                    }
                    if (!ok) {
                        failMask = 256;
                    }
                    end = pos;
                    break;
                }
                case 9:
                    end = pos + 1;
                    // Passes only when the byte equals the hero's faction.
                    if (data[pos] != Game.hero.faction) {
                        ok = false;
                    }
                    if (!ok) {
                        failMask = 512;
                    }
                    break;
                case 10:
                    // Type 10 only steps over 4 bytes.
                    end = pos + 4;
                    break;
                case 11: {
                    int count = data[pos] & 0xff;
                    end = pos + 1;
                    ok = true;
                    // Every listed 2-byte quest id must be found by findQuest.
                    for (int k = 0; k < count; k++) {
                        int id = readBigEndian(data, end, 2);
                        end += 2;
                        if (Game.hero.findQuest(id) == null) {
                            ok = false;
                        }
                    }
                    if (!ok) {
                        failMask = 2048;
                    }
                    break;
                }
                case 12:
                    end = pos + 1;
                    // A byte of 1 requires activeFlag to be set; any other value requires it to be
                    // clear.
                    if (data[pos] == 1) {
                        ok = Game.hero.activeFlag;
                    } else if (Game.hero.activeFlag) {
                        ok = false;
                    }
                    if (!ok) {
                        failMask = 4096;
                    }
                    break;
                case 13: {
                    int count = data[pos] & 0xff;
                    end = pos + 1;
                    while (count > 0) {
                        count--;
                        end += 2;
                    }
                    break;
                }
                case 14: { // guild membership / level
                    end = pos + 1;
                    byte needed = data[pos];
                    // 0 requires no mentor; a positive level requires a mentor at that level or
                    // above; a negative value passes.
                    if (needed == 0) {
                        if (Game.hero.mentor != null) {
                            ok = false;
                        }
                    } else if (needed > 0 && (Game.hero.mentor == null || Game.hero.mentor.level < needed)) {
                        ok = false;
                    }
                    if (!ok) {
                        failMask = 16384;
                    }
                    break;
                }
                default:
                    // An unknown type is one byte long and passes.
                    end = pos;
                    break;
            }
            // The length goes in the low 12 bits and the fail flags above it. Flags up to 16384
            // end below bit 31, which marks failure.
            result = end - start | failMask << 12;
            if (!ok) {
                result |= 0x80000000;
            }
        } else {
            result = 0;
        }
        return result;
    }

    // =====================================================
    // Medium-level resource I/O
    // =====================================================

    /**
     * Reads record 1 of the given record store.
     *
     * @param index record store index
     * @return the record, or null on failure
     */
    public static byte[] readRecord(byte index) {
        Store store = null;
        byte[] data;
        try {
            // Record 1 is read; a missing store or record gives null, and the store is closed on
            // both paths.
            store = Store.open(Texts.resourceKeys[index], false);
            data = store.getRecord(1);
            store.close();
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception ex) {
                }
            }
            data = null;
        }
        return data;
    }

    /**
     * Returns a system property value, falling back to the application property.
     *
     * @param key property key
     * @return property value or null
     */
    public static String getSystemProperty(String key) {
        // A system property wins, and the host's application property is the fallback.
        String value = System.getProperty(key);
        return value == null ? Game.host.getAppProperty(key)
                : value;
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable is thrown as it is, while callers
     * infer T as RuntimeException and need no throws clause. The RuntimeException return type lets
     * callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
