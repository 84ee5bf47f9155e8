package app.ui;

import app.ui3.Bitmap;
import app.ui3.Painter;

/**
 * Bars and boxes drawn from the UI sprite sheet, and tile frames outside a widget. Anchors are the
 * Painter ones: 1 centre and 8 right across, 2 centre and 32 bottom down; 0 is top left.
 */
public final class DrawUtil {

    // Lends its frame drawing to drawBorder; its clip is set from the painter before each use.
    private static final Widget frame = new Widget();

    /**
     * A bar of the given width as tall as sprite index: the outer thirds of the sprite are the
     * ends and its middle third repeats between them.
     */
    public static void drawCell(Painter g, int x, int y, int width, int index, int anchor) {
        Bitmap s = Game.iconSheet.frames[index];
        int h = s.getHeight();
        if ((anchor & 8) != 0) {
            x -= width;
        } else if ((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if ((anchor & 32) != 0) {
            y -= h;
        } else if ((anchor & 2) != 0) {
            y -= h >> 1;
        }
        drawRow(g, s, x, y, width, h);
    }

    /**
     * A box filled with rows of the bar of sprite index; border outlines it in the current colour.
     */
    public static void drawCell(Painter g, int x, int y, int width, int height, int index, boolean border) {
        Bitmap s = Game.iconSheet.frames[index];
        int rowHeight = s.getHeight();
        for (int rowY = y; rowHeight > 0 && rowY < y + height; rowY += rowHeight) {
            drawRow(g, s, x, rowY, width, rowHeight < y + height - rowY ? rowHeight : y + height - rowY);
        }
        if (border) {
            g.strokeRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * The tile frame of Widget border style (0 to 4) around the box placed by anchor. The last
     * argument is not used; its only caller passes 0.
     */
    public static void drawBorder(Painter g, int x, int y, int width, int height, int anchor, int style, int reserved) {
        if ((anchor & 8) != 0) {
            x -= width;
        } else if ((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height >> 1;
        }
        frame.clipX = g.getClipLeft();
        frame.clipY = g.getClipTop();
        frame.clipWidth = g.getClipWidth();
        frame.clipHeight = g.getClipHeight();
        frame.drawFrame(g, x, y, width, height, style);
        g.setClip(frame.clipX, frame.clipY, frame.clipWidth, frame.clipHeight);
    }

    private static void drawRow(Painter g, Bitmap s, int x, int y, int width, int height) {
        int cx = g.getClipLeft();
        int cy = g.getClipTop();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int sw = s.getWidth();
        int end = sw / 3 > 0 ? sw / 3 : 1;
        int step = sw - (end << 1) > 0 ? sw - (end << 1) : 1;
        if (width < end << 1) {
            end = width >> 1;
        }
        clip(g, x, y, end, height, cx, cy, cw, ch);
        g.drawImage(s, x, y, 20);
        clip(g, x + width - end, y, end, height, cx, cy, cw, ch);
        g.drawImage(s, x + width - sw, y, 20);
        clip(g, x + end, y, width - (end << 1), height, cx, cy, cw, ch);
        for (int px = x + end; px < x + width - end; px += step) {
            g.drawImage(s, px - end, y, 20);
        }
        g.setClip(cx, cy, cw, ch);
    }

    // Clips to the rectangle inside the clip (cx, cy, cw, ch).
    private static void clip(Painter g, int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
        int left = x > cx ? x : cx;
        int top = y > cy ? y : cy;
        int right = x + w < cx + cw ? x + w : cx + cw;
        int bottom = y + h < cy + ch ? y + h : cy + ch;
        g.setClip(left, top, right - left, bottom - top);
    }
}
