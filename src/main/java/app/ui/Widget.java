/*
 * Base UI node that draws itself each frame and reads pointer input while it draws. draw records
 * the painter's clip and color. Then, by flag bits, it paints a background, draws content such as
 * a caption bar (whose height pushes children down), draws text and children, and adds a border
 * frame. It restores the clip and color at the end. fillArea intersects rectangles with the clip
 * saved at the start of draw, so the drawing helpers depend on draw having run first. Pointer
 * releases inside drawn areas set static fields such as focusOwner and resultCode. The lookup
 * methods walk children and, for a ListWidget, its pages.
 */
package app.ui;

import app.ui3.Bitmap;
import app.ui3.Painter;

public class Widget extends EmptyMarker {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * padLeft and padTop are offsets from x and y, and innerWidth and innerHeight size the inner
     * rectangle; setPadding writes all four, and draw clips content and children to this
     * rectangle.
     */
    public int padLeft;
    public int padTop;
    public int innerWidth;
    public int innerHeight;
    public ObjectList children;
    /**
     * A positive value makes paintSelf tile the background instead of filling backColor; drawTiled
     * maps 2 to one extraTiles frame, 3 and 6 to another, and any other value to mainTiles frame
     * 0.
     */
    public int tileSet;
    public int backColor;
    /**
     * Frame style 0 to 4 for drawFrame when flag bit 2 is set. A negative value turns the border
     * off and also stops paintSelf from insetting its fill. Style 4 adds a second frame 5 pixels
     * inside.
     */
    public int borderStyle;
    public String text;
    public String caption;
    public int alpha;
    public int id;
    public Object userData;
    /**
     * Vertical text offset; drawChildren replaces it each frame with the value drawScrollbar
     * returns, clamped to the range from view height minus text height up to 0.
     */
    public int scrollY;
    int advance;
    /**
     * Id of the last widget released on that passed the focus test in isPointerInside.
     */
    public static int focusOwner;
    /**
     * When non-zero, only the widget whose id equals it can become focusOwner.
     */
    public static int focusState;
    /**
     * drawContent sets this to ArtifactScreen.CLOSE when the close button is released.
     */
    public static int resultCode;
    /**
     * touchId and touchState choose where the cursor frame goes: state 0 targets the widget with
     * that id, 1 its parent, 2 a ListWidget tab index, and -1 the close button.
     */
    public static int touchId;
    public static int touchState;
    /**
     * Bit 1 paints the background, bit 2 the border frame, bit 4 calls drawContent, and bit 8
     * draws text with an optional scrollbar.
     */
    protected byte flags;
    /**
     * When false, draw does nothing, so neither this widget nor its children draw or read input.
     */
    boolean enabled = true;
    boolean focusable = true;
    boolean hasTitle;
    boolean hasCloseButton = true;
    /**
     * Text height measured on the previous frame; drawChildren uses it to decide whether to show a
     * scrollbar, so that choice follows changes to text one frame late.
     */
    int textHeight;
    /**
     * When true, the cursor frame is drawn around this widget every frame, whatever touchId holds.
     */
    boolean forceDraw = false;
    /**
     * Clip as it was when draw began; fillArea and isPointerInside intersect with it, and draw
     * restores it at the end.
     */
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;

    /**
     * Returns this widget when its id matches; otherwise it searches at most depth levels down,
     * children from last to first and then ListWidget pages. Depth 0 checks only this widget; draw
     * passes 1, which reaches direct children and pages but not their descendants.
     */
    private Widget findChildById(int id, int depth) {
        if (this.id != id) {
            if (depth == 0) {
                return null;
            }
            int childDepth = depth - 1;
            if (this.children != null) {
                for (int i = this.children.size - 1; i >= 0; --i) {
                    Widget found = ((Widget)this.children.items[i]).findChildById(id, childDepth);
                    if (found != null) {
                        return found;
                    }
                }
            }

            if (ListWidget.class.isInstance(this)) {
                ListWidget list = (ListWidget)this;
                if (list.pages != null) {
                    for (int i = list.pages.length - 1; i >= 0; --i) {
                        Widget found = list.pages[i].findChildById(id, childDepth);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            return null;
        } else {
            return this;
        }
    }

    /**
     * The list is created on first use; the return value is the new child's index, so the first
     * child gets 0.
     */
    public final int addChild(Widget child) {
        if (this.children == null) {
            this.children = new ObjectList();
        }
        this.children.add(child);
        return this.children.size - 1;
    }

    /**
     * scroll is the content offset, kept between viewHeight - contentHeight and 0. Example:
     * content 300 and view 100 allow -200 to 0. When content is shorter than the view, the first
     * clamp makes scroll positive and the second resets it to 0, so the order of the two checks
     * matters.
     */
    protected final int drawScrollbar(Painter painter, int scroll, int contentHeight, int barX,
            int barY, int viewHeight, int dragWidth, boolean isFocused) {
        if (scroll + contentHeight < viewHeight) {
            scroll = viewHeight - contentHeight;
        }
        if (scroll > 0) {
            scroll = 0;
        }

        int scrollDelta = 0;
        if (isFocused) {
            // low 16 bits hold the vertical drag distance
            scrollDelta = (short)(IxviLix.SwordCanvas.getDragDelta(
                barX - 10 - dragWidth, barY, barX - 10, barY + viewHeight)
                & 65535);
        }

        if (isFocused && (IxviLix.SwordCanvas.pressed || IxviLix.SwordCanvas.touching)) {
            // slotPos is the thumb top for the current scroll. Holding the pointer above it adds
            // 30 per frame, moving toward the top; holding below the thumb's end subtracts 30.
            int slotPos = barY - (viewHeight - 27) * scroll / contentHeight;
            if (IxviLix.SwordCanvas.isDragIn(barX - 10, barY - 10, barX + 15, slotPos + 13)) {
                scrollDelta += 30;
            }
            slotPos += 13;
            if (IxviLix.SwordCanvas.isDragIn(barX - 10,
                    slotPos + (viewHeight - 27) * viewHeight / contentHeight - 10,
                    barX + 15, barY + viewHeight + 5)) {
                scrollDelta -= 30;
            }
        }

        // The delta is applied and then clamped again, so dragging or holding cannot move past
        // either end.
        if (scrollDelta != 0) {
            scroll = scrollDelta + scroll;
            if (scroll + contentHeight < viewHeight) {
                scroll = viewHeight - contentHeight;
            }
            if (scroll > 0) {
                scroll = 0;
            }
        }

        int trackX = barX - 7;
        Game.fillColorRect(painter, trackX + 2, barY, 9, viewHeight, 2500136);
        Game.mainTiles.drawTileUnclipped(painter, 35, trackX, barY, 0);
        Game.mainTiles.drawTileUnclipped(painter, 36, trackX, barY + viewHeight - 13, 0);

        int trackTop = barY + 14;
        int trackH = viewHeight - 27;
        // Thumb position and size scale with the visible share. Example: viewHeight 100 (track
        // 73), contentHeight 300 and scroll -100 give thumbOffset 73*100/300 = 24 and thumbH
        // 100*73/300 = 24; a thumbH under 15 is raised to 15.
        int thumbOffset = -scroll * trackH / contentHeight;
        int thumbH = (trackH + 27) * trackH / contentHeight;
        if (thumbH < 15) {
            thumbH = 15;
        }

        // A thumb that would run past the bottom of the track is moved up to end on it. Example:
        // track 73, offset 60 and thumbH 24 give 84 > 73, so the thumb starts 49 below trackTop.
        int thumbTop = trackTop + (thumbH + thumbOffset > trackH ? trackH - thumbH : thumbOffset);
        // The clip holds the filler tile, repeated every 49 pixels, to the thumb body between its
        // 5-pixel ends.
        painter.setClip(trackX, thumbTop + 5, 13, thumbH - 10);

        int fillerH = thumbH - 10;
        int fillerY = 5;
        while (fillerH > 0) {
            Game.mainTiles.drawTileUnclipped(painter, 38, trackX, thumbTop + fillerY, 0);
            fillerH -= 49;
            fillerY += 49;
        }

        // Widens the clip back to the widget so the thumb caps and the middle grip are not cut by
        // the filler clip.
        fillArea(painter, this.x, this.y, this.width, this.height);
        Game.mainTiles.drawTileUnclipped(painter, 37, trackX, thumbTop, 0);
        Game.mainTiles.drawTileUnclipped(painter, 39, trackX, thumbTop + thumbH - 14, 0);
        Game.mainTiles.drawTileUnclipped(painter, 40, trackX, (thumbH >> 1) + thumbTop - 5, 0);

        // The caller must keep the returned value, as drawChildren does with scrollY, or the
        // scroll position is lost on the next frame.
        return scroll;
    }

    /**
     * Draws the caption bar when caption is set and returns the height it used, which draw adds to
     * the y where children start; with no caption it returns 0.
     */
    protected int drawContent(Painter painter, boolean isFocused) {
        if (this.caption != null) {
            if (!this.hasTitle) {
                String captionText = this.caption;
                int left = this.x + this.padLeft;
                int top = this.y + this.padTop;
                int boxWidth = this.innerWidth;
                int boxHeight = this.innerHeight;
                boolean closable = this.hasCloseButton;
                int edgeW = Game.extraTiles.frames[3].getWidth();
                int midW = Game.extraTiles.frames[1].getWidth();
                // Ceiling division so the middle tiles cover the gap between the corners. Example:
                // boxWidth 200, corner 20 and middle 32 give (160+31)/32 = 5 tiles; the clip set
                // next trims the overhang.
                int midCount = (boxWidth - edgeW * 2 + midW - 1) / midW;
                Game.extraTiles.drawTileUnclipped(painter, 3, left, top, 4);
                painter.setClip(left + edgeW, top, boxWidth - (edgeW << 1), boxHeight);

                for (int i = 0; i < midCount; i++) {
                    Game.extraTiles.drawTileUnclipped(painter, 1, left + edgeW + midW * i, top, 0);
                }

                painter.setClip(left, top, boxWidth, boxHeight);
                Game.extraTiles.drawTileAnchored(painter, 3, left + boxWidth, top, 24, 0);

                // caption plate, at least 130 pixels wide
                int capEdgeW = Game.mainTiles.frames[20].getWidth();
                int capMidW = Game.mainTiles.frames[21].getWidth();
                int textW = ByteUtil.textWidth(captionText) + 40;
                // Example: a caption 60 pixels wide gives textW 100, raised to 130; with plate
                // ends 10 and middle 16 that is (130-20+15)/16 = 7 middle tiles and capWidth
                // 20+112 = 132.
                int capCount = ((textW < 130 ? 130 : textW) - capEdgeW * 2 + capMidW - 1) / capMidW;
                int capWidth = capEdgeW * 2 + capCount * capMidW;
                int capX = left + 5;
                Game.mainTiles.drawTileUnclipped(painter, 20, capX, top + 5, 0);
                int tileX = capX + capEdgeW;

                for (; capCount > 0; capCount--) {
                    Game.mainTiles.drawTileUnclipped(painter, 21, tileX, top + 5, 4);
                    tileX += capMidW;
                }

                Game.mainTiles.drawTileUnclipped(painter, 20, tileX, top + 5, 4);
                if (closable) {
                    // close button
                    Game.mainTiles.drawTileUnclipped(painter, 15, left + boxWidth - 30, top + 5, 0);
                    // The close button uses this one constant as its touchId and as its
                    // resultCode value.
                    if (Game.cursorVisible && touchState == -1 && touchId == ArtifactScreen.CLOSE) {
                        Game.drawCursor(painter, left + boxWidth - 33, top + 2, 23, 23);
                    }
                    // A release in the 40 by 33 pixel area at the top-right corner sets the static
                    // resultCode.
                    if (isFocused && IxviLix.SwordCanvas.isReleasedIn(
                            left + boxWidth - 40, top, left + boxWidth, top + 33)) {
                        resultCode = ArtifactScreen.CLOSE;
                    }
                }

                // Centres the text over the plate, which starts 5 pixels in from the left edge.
                painter.drawText(captionText, (capWidth >> 1) + left + 5, top + 10, 17);
                return Game.extraTiles.frames[1].getHeight();
            } else {
                // With hasTitle the bar is drawn 13 pixels higher and clipped to the corner height
                // minus 13. No caption plate or text is drawn, and the height returned is 13
                // smaller.
                int left = this.x + this.padLeft;
                int top = this.y + this.padTop;
                int boxWidth = this.innerWidth;
                int boxHeight = this.innerHeight;
                boolean closable = this.hasCloseButton;
                int edgeW = Game.extraTiles.frames[3].getWidth();
                int midW = Game.extraTiles.frames[1].getWidth();
                int midCount = (boxWidth - edgeW * 2 + midW - 1) / midW;
                painter.setClip(left, top, Game.screenWidth,
                    Game.extraTiles.frames[3].getHeight() - 13);

                Game.extraTiles.drawTileUnclipped(painter, 3, left, top, 4);
                Game.extraTiles.drawTileAnchored(painter, 3, left + boxWidth, top, 24, 0);
                painter.setClip(left + edgeW, top, boxWidth - (edgeW << 1), boxHeight);

                for (int i = 0; i < midCount; i++) {
                    Game.extraTiles.drawTileUnclipped(painter, 1, left + edgeW + midW * i, top - 13, 0);
                }

                painter.setClip(left, top, boxWidth, boxHeight);
                if (closable) {
                    // close button
                    Game.mainTiles.drawTileUnclipped(painter, 15, left + boxWidth - 30, top + 5, 0);
                    if (Game.cursorVisible && touchState == -1 && touchId == ArtifactScreen.CLOSE) {
                        Game.drawCursor(painter, left + boxWidth - 33, top + 2, 23, 23);
                    }
                    if (isFocused && IxviLix.SwordCanvas.isReleasedIn(
                            left + boxWidth - 40, top, left + boxWidth, top + 33)) {
                        resultCode = ArtifactScreen.CLOSE;
                    }
                }

                return Game.extraTiles.frames[1].getHeight() - 13;
            }
        } else {
            return 0;
        }
    }

    /**
     * Depth-first search with no depth limit: this widget first, then children from last to first,
     * then ListWidget pages; it returns the first instance of type found, or null.
     */
    public final Widget findByClass(Class type) {
        if (!type.isInstance(this)) {
            if (this.children != null) {
                for (int i = this.children.size - 1; i >= 0; --i) {
                    Widget found = ((Widget)this.children.items[i]).findByClass(type);
                    if (found != null) {
                        return found;
                    }
                }
            }

            if (ListWidget.class.isInstance(this)) {
                ListWidget list = (ListWidget)this;
                if (list.pages != null) {
                    for (int i = list.pages.length - 1; i >= 0; --i) {
                        Widget found = list.pages[i].findByClass(type);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            return null;
        } else {
            return this;
        }
    }

    /**
     * Leaves an 8-pixel margin on each side. Example: 100 by 60 gives an inner area at offset 8,8
     * sized 84 by 44.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.setPadding(8, 8, this.width - 16, this.height - 16);
    }

    protected final void paintSelf(Painter painter) {
        if (this.tileSet > 0) {
            // With a title, the top 20 pixels are left untiled.
            if (this.hasTitle) {
                this.drawTiled(painter, this.x, this.y + 20,
                    this.width, this.height - 20, this.tileSet);
            } else {
                this.drawTiled(painter, this.x, this.y,
                    this.width, this.height, this.tileSet);
            }
        } else {
            painter.setColor(this.backColor);
            fillArea(painter, this.x, this.y, this.width, this.height);

            // When a border will be drawn, the fill is inset by 4 pixels to stay inside the frame;
            // the fillArea call above limits it to the widget and the saved clip.
            if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
                painter.fillRect(this.x + 4, this.y + 4,
                    this.width - 8, this.height - 8);
            } else {
                painter.fillRect(this.x, this.y, this.width, this.height);
            }
        }
    }

    /**
     * Sets, rather than draws, a clip: the rectangle intersected with the clip saved at the start
     * of draw. Example: saved clip 0,0,100,100 and rectangle 80,90,50,50 give clip 80,90,20,10.
     * With no overlap the width or height comes out zero or negative.
     */
    protected final void fillArea(Painter painter, int x, int y, int width, int height) {
        int clipX = this.clipX > x ? this.clipX : x;
        int clipY = this.clipY > y ? this.clipY : y;
        int clipW = this.clipX + this.clipWidth < x + width
            ? this.clipX + this.clipWidth - clipX
            : x + width - clipX;
        int clipH = this.clipY + this.clipHeight < y + height
            ? this.clipY + this.clipHeight - clipY
            : y + height - clipY;
        painter.setClip(clipX, clipY, clipW, clipH);
    }

    public final void drawTiled(Painter painter, int x, int y, int width, int height, int tileIndex) {
        TileSet tileSet;
        if (tileIndex == 2) {
            tileSet = Game.extraTiles;
            tileIndex = 5;
        } else if (tileIndex == 3) {
            tileSet = Game.extraTiles;
            tileIndex = 6;
        } else if (tileIndex == 6) {
            tileSet = Game.extraTiles;
            tileIndex = 6;
        } else {
            tileSet = Game.mainTiles;
            tileIndex = 0;
        }

        int tileWidth = tileSet.frames[tileIndex].getWidth();
        int tileHeight = tileSet.frames[tileIndex].getHeight();
        // Counts round up so the tiles cover the whole area, the last row and column possibly
        // overhanging.
        int tilesPerRow = (width + tileWidth - 1) / tileWidth;
        int tilesPerCol = (height + tileHeight - 1) / tileHeight;

        int row;
        int col;
        // Since && binds tighter than ||, tiles are drawn one by one when paintFlag is set for an
        // extraTiles set, or when at most one row is needed; the painter's own clip is restored
        // afterwards. Otherwise a cached row bitmap is stamped repeatedly.
        if (ByteUtil.paintFlag != 0 && tileSet != Game.mainTiles || tilesPerCol <= 1) {
            int oldClipX = painter.getClipLeft();
            int oldClipY = painter.getClipTop();
            int oldClipW = painter.getClipWidth();
            int oldClipH = painter.getClipHeight();

            fillArea(painter, x, y, width, height);
            row = tilesPerCol;

            while (true) {
                --row;
                if (row < 0) {
                    painter.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                    return;
                }

                col = tilesPerRow;
                int currY = y;
                int currX = x;
                while (true) {
                    --col;
                    if (col < 0) {
                        y = currY + tileHeight;
                        break;
                    }
                    tileSet.drawTileUnclipped(painter, tileIndex, currX, currY, 0);
                    currX += tileWidth;
                }
            }
        }

        // one tiled row is rendered into a bitmap and cached by tile and width
        Bitmap cached = null;
        // The key holds tileIndex and width, so any widget with the same tile and width reuses the
        // same row.
        if (Game.imageCache != null) {
            cached = (Bitmap)Game.imageCache.get(
                new StringBuffer("|baCk").append(tileIndex).append(",").append(width).toString());
        }

        if (cached == null) {
            cached = Bitmap.create(width, tileHeight);
            Painter tilePainter = cached.getPainter();
            // When the tile set's frameY is non-zero, the row is filled with color 0 before the
            // tiles are drawn.
            if (tileSet.frameY != 0) {
                tilePainter.setColor(0);
                tilePainter.fillRect(0, 0, width, tileHeight);
            }

            int currX = 0;
            for (col = tilesPerRow; --col >= 0; currX += tileWidth) {
                tileSet.drawTileUnclipped(tilePainter, tileIndex, currX, 0, 0);
            }

            Bitmap.release(cached);
            // The row is cached only if the cache reports room for width times tileHeight times
            // TileSet.scale, divided by 16.
            if (Game.imageCache != null && Game.imageCache.canFit(width * tileHeight * TileSet.scale >> 4)) {
                Game.imageCache.put(
                    new StringBuffer("|baCk").append(tileIndex).append(",").append(width).toString(),
                    cached, (byte)0);
            }
        }

        painter.drawImage(cached, x, y + height - 1, 36);
        // After the copy placed at y + height - 1, this loop stamps tilesPerCol - 1 more copies
        // from y downward, giving tilesPerCol rows in all.
        for (row = tilesPerCol; --row > 0; y += tileHeight) {
            painter.drawImage(cached, x, y, 0);
        }
    }

    protected void drawChildren(Painter painter, int contentY, boolean isFocused) {
        // When last frame's text was taller than the space below contentY, and that space exceeds
        // 37 pixels, the text is drawn 20 pixels narrower beside a scrollbar. Otherwise it is
        // drawn at full width without scrolling. Example: 100 pixels of space and 250 of text
        // select the scrollbar.
        if ((flags & 8) > 0 && this.text != null) {
            if ((textHeight > (y + padTop + innerHeight - contentY))
                    && ((y + padTop + innerHeight - contentY) > 37)) {
                textHeight = ByteUtil.drawText(painter, text, x + padLeft,
                    scrollY + contentY, innerWidth - 20);
                scrollY = drawScrollbar(painter, scrollY, textHeight,
                    x + padLeft + innerWidth - 10, contentY,
                    y + padTop + innerHeight - contentY, innerWidth - 20,
                    isFocused);
            } else {
                textHeight = ByteUtil.drawText(painter, text, x + padLeft,
                    scrollY + contentY, innerWidth);
            }
        }

        if (this.children != null) {
            // Children draw in list order, so later ones appear on top; null entries are skipped.
            for (int i = 0; i < this.children.size; i++) {
                Widget child = (Widget) this.children.items[i];
                if (child != null) {
                    child.draw(painter, isFocused);
                }
            }
        }
    }

    public void paint(Painter painter, boolean animated, boolean transition) {
        // The animated flag is passed on as the focus flag, and transition is not used.
        this.draw(painter, animated);
    }

    /**
     * Same search order as findByClass but matching id, and with no depth limit, unlike
     * findChildById.
     */
    public final Widget findById(int id) {
        if (this.id != id) {
            if (this.children != null) {
                for (int i = this.children.size - 1; i >= 0; --i) {
                    Widget found = ((Widget)this.children.items[i]).findById(id);
                    if (found != null) {
                        return found;
                    }
                }
            }

            if (ListWidget.class.isInstance(this)) {
                ListWidget list = (ListWidget)this;
                if (list.pages != null) {
                    for (int i = list.pages.length - 1; i >= 0; --i) {
                        Widget found = list.pages[i].findById(id);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            return null;
        } else {
            return this;
        }
    }

    public final void setPadding(int left, int top, int width, int height) {
        this.padLeft = left;
        this.padTop = top;
        this.innerWidth = width;
        this.innerHeight = height;
    }

    /**
     * Styles 0 to 4 choose tile indices, and any other style uses index 0 for every part. edgeStep
     * tiles run along the top and edge tiles along the bottom. yBottomCorner tiles run down both
     * sides, and diagTop and diagBottom fill the four corners.
     */
    protected final void drawFrame(Painter p, int x, int y, int w, int h, int style) {
        TileSet tiles;
        int yBottomCorner;
        int diagTop;
        int diagBottom;
        int edge;
        int edgeStep;
        switch (style) {
            case 0:
                tiles = Game.mainTiles;
                yBottomCorner = 4;
                diagTop = 3;
                diagBottom = 2;
                edge = 0;
                edgeStep = 1;
                break;
            case 1:
                tiles = Game.mainTiles;
                yBottomCorner = 9;
                diagTop = 8;
                diagBottom = 7;
                edge = 5;
                edgeStep = 6;
                break;
            case 2:
                tiles = Game.mainTiles;
                yBottomCorner = 14;
                diagTop = 13;
                diagBottom = 12;
                edge = 10;
                edgeStep = 11;
                break;
            case 3:
                tiles = Game.mainTiles;
                yBottomCorner = 61;
                diagTop = 60;
                diagBottom = 59;
                edge = 57;
                edgeStep = 58;
                break;
            case 4:
                tiles = Game.extraTiles;
                yBottomCorner = 11;
                diagTop = 10;
                diagBottom = 9;
                edge = 7;
                edgeStep = 8;
                break;
            default:
                tiles = Game.mainTiles;
                yBottomCorner = 0;
                diagTop = 0;
                diagBottom = 0;
                edge = 0;
                edgeStep = 0;
        }

        int edgeW = tiles.frames[edgeStep].getWidth();
        int edgeH = tiles.frames[edge].getHeight();
        int cornerW = tiles.frames[yBottomCorner].getWidth();
        int cornerH = tiles.frames[yBottomCorner].getHeight();
        // Run lengths round up. Horizontal runs span the width between the side columns, and
        // vertical runs the height between the top and bottom rows; each run is clipped to its
        // span so the last partial tile does not overdraw.
        int repsH = (w - (cornerW << 1) + edgeW - 1) / edgeW;
        int repsV = (h - (edgeH << 1) + cornerH - 1) / cornerH;
        int xPos = x + cornerW;

        int temp;
        for (fillArea(p, xPos, y, w - (cornerW << 1), h); --repsH >= 0; xPos += edgeW) {
            tiles.drawTileUnclipped(p, edgeStep, xPos, y, 0);
            tiles.drawTileUnclipped(p, edge, xPos, y + h - edgeH, 0);
        }

        temp = y + edgeH;
        fillArea(p, x, temp, w, h - (edgeH << 1));
        for (; --repsV >= 0; temp += cornerH) {
            tiles.drawTileUnclipped(p, yBottomCorner, x, temp, 4);
            tiles.drawTileUnclipped(p, yBottomCorner, x + w - cornerW, temp, 0);
        }

        // The clip is widened to the whole frame and the corner tiles drawn last, so they cover
        // the ends of the runs; left-hand tiles get flag 4 and right-hand ones 0.
        fillArea(p, x, y, w, h);
        cornerW = tiles.frames[diagTop].getWidth();
        cornerH = tiles.frames[diagBottom].getHeight();
        tiles.drawTileUnclipped(p, diagTop, x, y, 4);
        tiles.drawTileUnclipped(p, diagTop, x + w - cornerW, y, 0);
        tiles.drawTileUnclipped(p, diagBottom, x, y + h - cornerH, 4);
        tiles.drawTileUnclipped(p, diagBottom, x + w - cornerW, y + h - cornerH, 0);
    }

    public void draw(Painter painter, boolean isFocused) {
        if (this.enabled) {
            // The painter's clip is recorded before anything else, because fillArea and
            // isPointerInside intersect with these fields.
            this.clipX = painter.getClipLeft();
            this.clipY = painter.getClipTop();
            this.clipWidth = painter.getClipWidth();
            this.clipHeight = painter.getClipHeight();

            int savedColor = painter.getColor();
            int contentHeight = 0;

            if ((this.flags & 1) > 0) {
                this.paintSelf(painter);
            }

            painter.setColor(16773793);

            if ((this.flags & 4) > 0) {
                fillArea(painter, this.x + this.padLeft, this.y + this.padTop,
                    this.innerWidth, this.innerHeight);
                // The returned content height moves where children start, so children appear below
                // a caption bar or tab strip.
                contentHeight = this.drawContent(painter, isFocused);
            }

            fillArea(painter, this.x + this.padLeft, this.y + this.padTop,
                this.innerWidth, this.innerHeight);
            painter.setColor(16773793);
            this.drawChildren(painter, contentHeight + this.y + this.padTop, isFocused);

            fillArea(painter, this.x, this.y, this.width, this.height);

            if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
                this.drawFrame(painter, this.x, this.y, this.width, this.height, this.borderStyle);

                if (this.borderStyle == 4) {
                    this.drawFrame(painter, this.x + 5, this.y + 5,
                        this.width - 10, this.height - 10, this.borderStyle);
                }
            }

            if (isFocused) {
                // Only a focused widget takes pointer releases; the boolean result is ignored here
                // and only the focusOwner update matters.
                this.isPointerInside();
            }

            // touchState 0 highlights the widget whose id equals touchId, and touchState 1 below
            // highlights a widget whose direct child or page has that id. The clip is opened to
            // the full screen so the cursor frame can reach past the widget.
            if (this.forceDraw || Game.cursorVisible && touchState == 0 && touchId == this.id) {
                painter.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                Game.drawCursor(painter, this.x, this.y, this.width, this.height);
            }

            if (Game.cursorVisible && touchState == 1 && touchId != this.id
                    && this.findChildById(touchId, 1) != null) {
                painter.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                Game.drawCursor(painter, this.x, this.y, this.width, this.height);
            }

            // Color and clip are restored so that following siblings draw with the state the
            // parent set.
            painter.setColor(savedColor);
            painter.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
    }

    /**
     * Tests for a release inside the visible part of the widget, its bounds intersected with the
     * clip saved by draw. On a hit, a focusable widget with a non-zero id becomes focusOwner if
     * focusState is 0 or equals its id. Example: focusState 5 lets only the widget with id 5 take
     * focus.
     */
    public final boolean isPointerInside() {
        boolean isSelected = false;
        int centerY = this.clipY > this.y ? this.clipY : this.y;
        int centerX = this.clipX > this.x ? this.clipX : this.x;
        int clipW = this.clipX + this.clipWidth < this.x + this.width
            ? this.clipX + this.clipWidth - centerX
            : this.x + this.width - centerX;
        int clipH = this.clipY + this.clipHeight < this.y + this.height
            ? this.clipY + this.clipHeight - centerY
            : this.y + this.height - centerY;

        if (IxviLix.SwordCanvas.isReleasedIn(centerX, centerY, centerX + clipW, centerY + clipH)) {
            isSelected = true;
            if (this.id != 0 && this.focusable
                    && (focusState == 0 || this.id == focusState)) {
                focusOwner = this.id;
            }
        }

        return isSelected;
    }
}
