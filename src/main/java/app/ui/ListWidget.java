/*
 * Draws a row of equal-width tab labels and a separator above a stack of page widgets, and
 * switches the shown page when a label is tapped. The constructor builds one bordered page per
 * label. setBounds places every page below a strip whose height is tile frame 17 plus 4.
 * drawContent lays out the tabs, scrolls the strip between arrow buttons when it overflows, and
 * updates selectedIndex from pointer releases. drawChildren then draws the page at that index.
 */
package app.ui;

import app.ui3.Painter;

/**
 * Tab strip: each label owns a page widget in pages, and only the selected page is drawn.
 */
public class ListWidget extends Widget {
    /**
     * items, pages, visible and highlighted are parallel arrays indexed by tab position; the
     * drawing and hit-test loops index all four with the same i up to count.
     */
    public String[] items;
    public Widget[] pages;
    public boolean[] visible;
    public boolean[] highlighted;
    /**
     * Starts at 0, so the first page shows until a tab is tapped; drawChildren skips drawing when
     * it is negative.
     */
    int selectedIndex;
    int count;
    /**
     * Horizontal pixel offset of the first tab from the inner left edge; it starts at 10, the same
     * value as the upper clamp used while the strip scrolls.
     */
    int scrollOffset;
    /** The tab last scrolled into view. */
    private int scrolledTo;

    public ListWidget(String[] labels) {
        // Only flag bit 4 is set, so Widget.draw calls drawContent for the strip but paints no
        // background (bit 1) and no frame (bit 2) for the list itself.
        this.flags = (byte)4;
        this.count = labels.length;
        // The labels array is kept by reference, so later edits to its strings change the tab
        // text; count and the other arrays keep the original length.
        this.items = labels;
        this.pages = new Widget[this.count];
        this.visible = new boolean[this.count];
        this.highlighted = new boolean[this.count];
        this.scrollOffset = 10;

        for (int i = 0; i < this.count; i++) {
            this.pages[i] = new Widget();
            // Flags 3 give each page a filled background and a border; borderStyle 0 selects the
            // first style in drawFrame, and backColor is used because tileSet stays 0.
            this.pages[i].flags = 3;
            this.pages[i].backColor = 2308419;
            this.pages[i].borderStyle = 0;
            this.visible[i] = true;
            this.highlighted[i] = false;
        }
    }

    private static int scrollBarWidth() {
        // Equals the strip height that drawContent returns (tile frame 17 height plus 4), so
        // setBounds can start the pages just below the tabs.
        return Game.mainTiles.frames[17].getHeight() + 4;
    }

    @Override
    protected final int drawContent(Painter painter, boolean isFocused) {
        int rowHeight = Game.mainTiles.frames[17].getHeight();
        int top = this.y;
        int left = this.x;
        if (this.items != null) {
            // All tabs share one width: at least 50, or the widest label plus 15. Example: labels
            // 30 and 60 pixels wide give max(50, 45, 75) = 75.
            int itemWidth = 50;
            int idx = this.items.length;
            while (--idx >= 0) {
                if (itemWidth < ByteUtil.textWidth(this.items[idx]) + 15) {
                    itemWidth = ByteUtil.textWidth(this.items[idx]) + 15;
                }
            }
            int leftInset = 0;
            int leftInsetEdge = 0;
            // The first test counts every tab, hidden ones included; only when that overflows are
            // the visible tabs counted to decide whether arrows are needed.
            if (this.count * itemWidth > this.width - 10) {
                int visibleCount = 0;
                int j = this.count;
                while (--j >= 0) {
                    if (this.visible[j]) {
                        visibleCount++;
                    }
                }
                // tabs do not fit: scroll them horizontally between two arrow buttons
                if (visibleCount * itemWidth > this.width - 10) {
                    // a tab chosen another way than on the strip (left/right) is scrolled between the arrows once
                    if (this.selectedIndex != this.scrolledTo) {
                        this.scrolledTo = this.selectedIndex;
                        // sel is the selected tab's start in pixels. Example: width 240, itemWidth
                        // 60, selectedIndex 4, scrollOffset 10 give sel 240; 10+240+60 = 310
                        // exceeds 190, so scrollOffset becomes 190-240-60 = -110 and the tab ends
                        // at width minus 50.
                        int sel = this.selectedIndex * itemWidth;
                        if (this.scrollOffset + sel + itemWidth > this.width - 50) {
                            this.scrollOffset = this.width - 50 - sel - itemWidth;
                        }
                        if (this.scrollOffset + sel < 10) {
                            this.scrollOffset = 10 - sel;
                        }
                    }
                    if (isFocused) {
                        // The upper 16 bits of the packed drag value, sign-extended by the short
                        // cast, give the horizontal drag inside the area between the two arrow
                        // zones.
                        this.scrollOffset = (short)(IxviLix.SwordCanvas.getDragDelta(
                            left + 30, top, left + this.width - 30, top + rowHeight + 4)
                            >> 16) + this.scrollOffset;
                        // A release on the 30-pixel left arrow moves the strip one tab width to
                        // the right; the right-arrow test below moves it one tab to the left.
                        if (IxviLix.SwordCanvas.isReleasedIn(left + this.padLeft, top + this.padTop,
                                left + this.padLeft + 30, top + this.padTop + rowHeight)) {
                            this.scrollOffset += itemWidth;
                        }
                        if (IxviLix.SwordCanvas.isReleasedIn(left + this.padLeft + this.innerWidth - 30, top + this.padTop,
                                left + this.padLeft + this.innerWidth,
                                top + this.padTop + rowHeight)) {
                            this.scrollOffset -= itemWidth;
                        }
                        // Keeps scrollOffset between width - 50 - count*itemWidth and 10. Example:
                        // width 240 and six tabs of 60 give a range of -170 to 10. In this branch
                        // count*itemWidth exceeds width - 10, so the lower bound is always below
                        // 10.
                        if (this.scrollOffset > 10) {
                            this.scrollOffset = 10;
                        }
                        if (this.scrollOffset < this.width - 30 - 30 - this.count * itemWidth + 10) {
                            this.scrollOffset = this.width - 30 - 30 - this.count * itemWidth + 10;
                        }
                    }
                    // Tile 41 is drawn as the left arrow only when tabs have scrolled off the left
                    // side, and as the right arrow below only when more tabs lie past the right
                    // side.
                    if (this.scrollOffset < 10) {
                        Game.mainTiles.drawTileUnclipped(painter, 41,
                            left + this.padLeft + 10, top + this.padTop + 3, 4);
                    }
                    if (this.scrollOffset > this.width - 30 - 30 - this.count * itemWidth + 10) {
                        Game.mainTiles.drawTileUnclipped(painter, 41,
                            left + this.width - 26, top + this.padTop + 3, 0);
                    }
                    // Clips to the region between the two 30-pixel arrow zones, so scrolled tabs
                    // are cut off before they reach the arrows.
                    fillArea(painter, left + 30, top, this.width - 30 - 30, this.height);
                    // leftInset narrows the tap zone used below so a tap on an arrow does not also
                    // select a tab; leftInsetEdge moves the first tab 20 pixels right.
                    leftInset = 30;
                    leftInsetEdge = 20;
                }
            } else if (this.scrollOffset + this.count * itemWidth > this.width - 10) {
                this.scrollOffset = this.width - 10 - this.count * itemWidth;
            }
            painter.setColor(16777215);
            int innerLeft = left + this.padLeft + this.scrollOffset + leftInsetEdge;
            int innerTop = top + this.padTop;
            // A release must fall inside the tab row, minus the arrow zones, before the tabs are
            // tested one by one.
            if (isFocused && IxviLix.SwordCanvas.isReleasedIn(
                    left + this.padLeft + leftInset, innerTop,
                    left + this.padLeft + this.innerWidth - leftInset,
                    innerTop + rowHeight)) {
                int col = 0;
                int cellX = innerLeft;
                while (col < this.count) {
                    // Hidden tabs are skipped without advancing cellX, so they take no space and
                    // later tabs close the gap. The drawing loop below uses the same layout, so
                    // hits line up with what is drawn.
                    if (this.visible[col] && isFocused) {
                        if (IxviLix.SwordCanvas.isReleasedIn(
                                cellX, innerTop, cellX + itemWidth, innerTop + rowHeight)) {
                            // Clears the highlight of the tab that was selected before the tap,
                            // not of the newly tapped one.
                            if (this.selectedIndex >= 0) {
                                this.highlighted[this.selectedIndex] = false;
                            }
                            this.selectedIndex = col;
                        }
                        cellX += itemWidth;
                    }
                    col++;
                }
            }
            int cellLeft = left + this.padLeft + this.scrollOffset + leftInsetEdge;
            for (int i = 0; i < this.count; i++) {
                if (this.visible[i]) {
                    // highlighted tabs blink
                    if (this.selectedIndex == i
                            || (this.highlighted[i] && Game.frameCount % 10 > 5)) {
                        // frameCount % 10 > 5 is true for remainders 6 to 9, so a highlighted tab
                        // gets the selected-style frame (19 instead of 17) on 4 of every 10
                        // frames.
                        ArtifactScreen.drawFrame(painter, cellLeft - 1, innerTop, itemWidth, 19, 0);
                    } else {
                        ArtifactScreen.drawFrame(painter, cellLeft - 1, innerTop, itemWidth, 17, 0);
                    }
                    ByteUtil.drawTextStyled(painter, this.items[i],
                        (cellLeft - 1 + (itemWidth >> 1)), innerTop, 17, (byte)2);
                    // Tabs are matched by index: touchState 2 with touchId equal to i puts the
                    // cursor on this tab.
                    if (Game.cursorVisible && Widget.touchState == 2 && Widget.touchId == i) {
                        Game.drawCursor(painter, cellLeft - 1, innerTop + 1, itemWidth - 2, scrollBarWidth() - 5);
                    }
                    cellLeft += itemWidth;
                }
            }
            // Widens the clip back to the whole widget so the separator under the tab row is not
            // cut by the clip between the arrows.
            fillArea(painter, left, top, this.width, this.height);
            ArtifactScreen.drawFrame(painter, left + this.padLeft, innerTop + rowHeight + 1,
                this.innerWidth, 31, 0);
        }
        // The strip height is returned even when items is null; Widget.draw adds it to the content
        // y passed to drawChildren.
        return rowHeight + 4;
    }

    @Override
    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Zero padding makes the inner area the full bounds, unlike the 8-pixel margin in
        // Widget.setBounds.
        this.setPadding(0, 0, this.width, this.height);

        for (int i = 0; i < this.count; i++) {
            // Every page gets the same rectangle below the strip, so switching tabs needs no new
            // layout.
            this.pages[i].setBounds(this.x,
                this.y + scrollBarWidth(),
                this.width, this.height - scrollBarWidth());
        }
    }

    @Override
    protected final void drawChildren(Painter painter, int contentY, boolean isFocused) {
        // Pages that are not selected are not drawn, and so take no input through draw.
        if (this.selectedIndex >= 0 && this.pages[this.selectedIndex] != null) {
            this.pages[this.selectedIndex].draw(painter, isFocused);
        }
    }
}
