/*
 * A scrollable list widget that draws ItemRecord rows either as a vertical list or as an icon
 * grid, and turns pointer releases into selection changes and result codes. Records live in an
 * ObjectList, and textHeight holds the total content height. addItem, appendItem and removeItem
 * adjust textHeight as records come and go, and the list draw recomputes it each frame. draw is
 * the entry point: it saves the clip, rebinds or drops records against itemSource, clamps scrollY
 * and draws the visible rows through one of three row painters or drawGrid. It then moves
 * selectedIndex into view after a scroll and writes Widget.resultCode. Every row painter stores
 * the record's drawn x and y in its cost and sortOrder fields.
 */
package app.ui;

import app.ui3.Painter;

public class ItemListView extends Widget {
    /**
     * When a touch state of 3 or 5 is active, the cursor highlight is drawn only by the view
     * stored here, because each draw path compares it with this.
     */
    public static ItemListView instance;
    /**
     * Holds either an ObjectList or an Object[]. Each frame, a record with a positive iconId gets
     * extra set to element iconId - 1 of this source. A record whose non-null extra is no longer
     * in the source is removed.
     */
    public Object itemSource;
    /**
     * Gives every column after the first a tappable check box in drawCellRow, and makes draw
     * report the tapped cell through hoverIndex.
     */
    boolean showCheckboxes;
    /**
     * Selects drawItemRow instead of drawCellRow for list rows, and enables the touch state 4
     * cursor that also moves the selection.
     */
    boolean cellMode;
    /**
     * Passed as the rank to Game.drawSlot in detail rows, unless altLayout asks for the item's own
     * rank.
     */
    byte defaultIcon;
    /**
     * Style value passed to DrawUtil.drawCell for a cell that is not being pressed; the
     * constructor sets 52, and selectedColor below gets 54 for pressed cells.
     */
    int normalColor;
    int selectedColor;
    /**
     * Chooses the overlay drawn on locked grid cells: values below 3 pick overlay frame
     * prefixLevel + 13, and 3 draws a badge plus overlay frame 15.
     */
    byte prefixLevel;
    /**
     * Overlay frame offset (frame primaryLevel + 13) for the focused selected icon; nothing is
     * drawn when it is 3 or more.
     */
    byte primaryLevel;
    /**
     * Fixed number of grid cells per row; zero or a negative value lets drawGrid compute it from
     * the row width.
     */
    byte gridColumns;
    /**
     * Length of every per-column array made by initColumns, and the multiplier in the hoverIndex
     * encoding.
     */
    int columnCount;
    /**
     * A negative value means no selection; getSelectedItem treats any out-of-range value the same
     * way.
     */
    int selectedIndex;
    /**
     * Zero means no cell was released this frame. Otherwise it holds columnCount * row + column +
     * 1, so with 3 columns a tap on row 2, column 1 gives 7.
     */
    int hoverIndex;
    /**
     * Index of the first item drawn in the current frame, as worked out by the last draw.
     */
    int firstIndex;
    /**
     * Draws every row as a fixed 55 px detail card through drawDetailItem; measureItemHeight then
     * returns 55 for any record.
     */
    boolean tableMode;
    /**
     * One header text per column, drawn in the header strip when flags bit 4 is set.
     */
    String[] headers;
    boolean showBuyButton;
    boolean singleSelect;
    boolean altLayout;
    boolean editable;
    /**
     * Bit value 2 frames and insets each row and narrows the first column by 10 px. Bit value 1
     * turns off the striped row background.
     */
    byte headerStyle;
    ObjectList items;
    /**
     * Flipped by every addItem. Stripes use (rowParity + index) & 1, and prepending shifts every
     * index by one, so flipping keeps each existing record on the same stripe colour.
     */
    byte rowParity;
    /**
     * Grid cells become square iconSlotSize slots with a frame tile behind them, instead of
     * slotWidth by lineHeight.
     */
    boolean showIcons;
    /**
     * Number of items the last draw counted as on screen, measured from firstIndex.
     */
    int visibleCount;
    /**
     * Per-column text scroll offset returned by drawTextWithEllipsis and fed back on the next
     * frame; a new selection replaces the array with zeros.
     */
    int[] textOffsets;
    /**
     * Per-column anchor flags. Value 1 centres the text and 8 right-aligns it by shifting x. Value
     * 4 is the left-aligned case for icon placement, and 2 is OR'd in when the text is drawn.
     */
    int[] alignments;
    /**
     * Wraps text with drawTextAligned and sizes rows by text height, instead of one ellipsized
     * line per cell.
     */
    boolean autoSize;
    boolean showCheckmark;
    boolean showLevelText;
    /**
     * Sends draw to drawGrid instead of the list painters.
     */
    boolean gridMode;
    /**
     * All rows use itemHeight, which lets draw find the first visible row by division instead of
     * walking every row.
     */
    boolean uniformRowHeight;
    /**
     * draw resizes the first column each frame so that the widths add up to rowWidth.
     */
    int[] columnWidths;
    /**
     * Leading column one slot wide for an item, skill or icon picture; when showTextColumn is also
     * set, this column wins in every row painter.
     */
    boolean showIconColumn;
    /**
     * Leading 15 px column for a level tile or a quest or script icon set.
     */
    boolean showTextColumn;
    /**
     * In the grid, stretches the row height with spare column width and suppresses the scrollbar.
     */
    boolean tightSpacing;
    /**
     * Draws a 25 px tick box at the start of each row that shows the record's locked flag.
     */
    boolean showFlagIcons;
    /**
     * Width available to rows: innerWidth, or innerWidth - 20 while a scrollbar is shown.
     */
    int rowWidth;
    /**
     * Height of one row under uniformRowHeight; in the variable-height path draw overwrites it
     * with the average row height.
     */
    int itemHeight;
    boolean drawBorder;

    /**
     * The tick state shown by showFlagIcons is stored in each record's locked field, so this
     * clears every tick; it does nothing while items is null.
     */
    public final void clearCheckedFlags() {
        if (this.items != null) {
            int index = this.items.size;
            while (--index >= 0) {
                ((ItemRecord) this.items.items[index]).locked = false;
            }
        }
    }

    /**
     * Replaces all per-column arrays, so earlier headers, widths, alignments and text offsets are
     * lost. count must be positive, or the integer division below throws.
     */
    public final void initColumns(int count) {
        this.columnCount = count;
        this.columnWidths = new int[count];
        this.headers = new String[count];
        this.alignments = new int[count];
        this.textOffsets = new int[count];
        // The remainder of the even split is dropped here and later added to the first column by
        // draw. For example, innerWidth 100 with 3 columns gives 33 each, and draw widens column 0
        // to 34.
        int columnWidth = this.innerWidth / count;
        while (--count >= 0) {
            this.columnWidths[count] = columnWidth;
            this.headers[count] = "";
        }
    }

    /**
     * Empties the list and its height total and selects index 0; it does nothing when items is
     * null.
     */
    public final void resetScroll() {
        if (this.items != null) {
            this.items.clear();
            this.textHeight = 0;
            this.selectedIndex = 0;
        }
    }

    /**
     * Tests one identifier that depends on the type of extra, checking only the first type that
     * matches. A SelectionState matches on keyCode, group or its target's ownerId. A SpriteHeader
     * matches only when its chunk is non-null. draw and drawGrid use this to place the touch state
     * 5 cursor.
     */
    public static boolean matchesValue(ItemRecord itemRecord, int value) {
        if (Item.class.isInstance(itemRecord.extra)) {
            if (((Item) itemRecord.extra).typeId == value) {
                return true;
            }
        } else if (Skill.class.isInstance(itemRecord.extra)) {
            if (((Skill) itemRecord.extra).ownerId == value) {
                return true;
            }
        } else if (SelectionState.class.isInstance(itemRecord.extra)) {
            if (((SelectionState) itemRecord.extra).keyCode == value || ((SelectionState) itemRecord.extra).group == value
                    || ((SelectionState) itemRecord.extra).target != null && ((SelectionState) itemRecord.extra).target.ownerId == value) {
                return true;
            }
        } else if (StringBlock.class.isInstance(itemRecord.extra)) {
            if (((StringBlock) itemRecord.extra).subtype == value) {
                return true;
            }
        } else if (ScriptBlock.class.isInstance(itemRecord.extra)) {
            if (((ScriptBlock) itemRecord.extra).id == value) {
                return true;
            }
        } else if (Quest.class.isInstance(itemRecord.extra)) {
            if (((Quest) itemRecord.extra).questId == value) {
                return true;
            }
        } else if (SpriteHeader.class.isInstance(itemRecord.extra) && ((SpriteHeader) itemRecord.extra).chunk != null
                && ((SpriteHeader) itemRecord.extra).chunk.typeId == value) {
            return true;
        }
        return false;
    }

    /**
     * Draws a row in which every non-null column is a separate tap cell, with the first column's
     * cell centred vertically in the row. A release inside a cell records it in hoverIndex, which
     * draw turns into a result code. Returns the height used so the caller can place the next row.
     */
    private int drawItemRow(Painter painter, int index, int rowX, int rowY, boolean active) {
        ItemRecord itemRecord = (ItemRecord) this.items.items[index];
        // cost and sortOrder are reused to hold the record's last drawn x and y.
        itemRecord.cost = rowX;
        itemRecord.sortOrder = rowY;
        // Only variable-height auto-size rows are measured; all others reuse itemHeight.
        int rowHeight = this.autoSize && !this.uniformRowHeight ? this.measureItemHeight(itemRecord) : this.itemHeight;
        boolean pressed = false;
        // A drag inside the first cell that has not turned into a swipe paints it pressed. The
        // pressed flag is also passed to the ellipsis drawing.
        if (active && !IxviLix.SwordCanvas.swiped && IxviLix.SwordCanvas.isDragIn(rowX, rowY, rowX + this.columnWidths[0], rowY + rowHeight)) {
            DrawUtil.drawCell(painter, rowX, rowY + (rowHeight >> 1), this.columnWidths[0], this.selectedColor, 2);
            pressed = true;
        } else {
            DrawUtil.drawCell(painter, rowX, rowY + (rowHeight >> 1), this.columnWidths[0], this.normalColor, 2);
        }
        if (active && IxviLix.SwordCanvas.isReleasedIn(rowX, rowY, rowX + this.columnWidths[0], rowY + rowHeight)) {
            // Column 0 encodes as columnCount * index + 1, so no tap on a real cell can yield
            // zero.
            this.hoverIndex = this.columnCount * index + 1;
        }
        int textX = rowX + 3;
        int textY = rowY + (rowHeight >> 1);
        // The text width is taken before any icon is drawn, because it decides whether the icons
        // sit at the cell start or just before the text.
        int textWidth = ByteUtil.textWidth(itemRecord.options[0]);
        // icons go in front of the text when it is left aligned or too wide
        if (this.alignments[0] == 4 || textWidth > this.columnWidths[0] - 15) {
            if (this.showFlagIcons) {
                Game.iconSheet.drawTileAnchored(painter, 65, textX, textY, 6, 0);
                if (itemRecord.locked) {
                    Game.iconSheet.drawTileAnchored(painter, 66, textX, textY, 6, 0);
                }
                // Each leading icon moves the text start right by its own width: 25 for the tick
                // box, slotWidth for the icon column and 15 for the text column.
                textX += 25;
            }
            if (this.showIconColumn) {
                if (itemRecord.minLevel >= 0) {
                    Game.drawIconById(painter, itemRecord.minLevel, textX, textY, 6);
                } else if (Item.class.isInstance(itemRecord.extra)) {
                    ((Item) itemRecord.extra).drawSlot(painter, textX, textY, 6, this.showLevelText, this.showCheckmark);
                } else if (Skill.class.isInstance(itemRecord.extra)) {
                    ((Skill) itemRecord.extra).drawIcon(painter, textX, textY - (Game.lineHeight() >> 1), this.showCheckmark);
                } else if (SelectionState.class.isInstance(itemRecord.extra)) {
                    ((SelectionState) itemRecord.extra).drawSelected(painter, rowX, rowY, this.width, this.height, true);
                    if (this.showCheckmark) {
                        ((SelectionState) itemRecord.extra).drawTarget(painter, rowX, rowY, this.width, this.height);
                    }
                } else if (StringBlock.class.isInstance(itemRecord.extra)) {
                    Game.drawIconById(painter, ((StringBlock) itemRecord.extra).code, rowX, rowY, 20);
                }
                textX += Game.slotWidth();
            } else if (this.showTextColumn) {
                if (itemRecord.maxLevel >= 0) {
                    Game.levelIcons.drawTileAnchored(painter, itemRecord.maxLevel, textX, textY, 6, 0);
                } else if (Quest.class.isInstance(itemRecord.extra)) {
                    Game.drawIconSet(painter, ((Quest) itemRecord.extra).state, ((Quest) itemRecord.extra).repeatable, textX, textY, 6);
                } else if (ScriptBlock.class.isInstance(itemRecord.extra)) {
                    Game.drawIconSet(painter, ((ScriptBlock) itemRecord.extra).sortKey, ((ScriptBlock) itemRecord.extra).subKey, textX, textY, 6);
                }
                textX += 15;
            }
        }
        painter.setColor(itemRecord.color);
        if (itemRecord.options[0] != null) {
            // used is the width the icons took. Alignment then works in the remaining space: with
            // a 120 px column and used 40, centring adds (120 - 40) >> 1 = 40.
            int used = textX - rowX;
            if (this.alignments[0] == 1) {
                textX += this.columnWidths[0] - used >> 1;
            } else if (this.alignments[0] == 8) {
                textX += this.columnWidths[0] - used;
            }
            if (this.autoSize) {
                ByteUtil.drawTextAligned(painter, itemRecord.options[0], textX, textY, this.columnWidths[0] - used, this.alignments[0] | 2);
            } else {
                // The returned offset is stored so the text keeps scrolling from where it stopped
                // on the next frame.
                this.textOffsets[0] = ByteUtil.drawTextWithEllipsis(painter, itemRecord.options[0], textX, textY, this.textOffsets[0], this.columnWidths[0] - used, pressed, this.alignments[0] | 2, itemRecord.color, (byte) 0, 0);
            }
            // otherwise the icons are placed right before the aligned text
            if (this.alignments[0] != 4 && textWidth <= this.columnWidths[0] - 15) {
                if (this.alignments[0] == 1) {
                    // x is recomputed from the text's own width so the icons hug the text. A
                    // centred 50 px text in a 120 px column starts at rowX + 35, and the icons
                    // step left from there.
                    textX = rowX + (this.columnWidths[0] - textWidth >> 1);
                } else if (this.alignments[0] == 8) {
                    textX = rowX + this.columnWidths[0] - textWidth;
                }
                if (this.showTextColumn) {
                    // The icons are drawn right to left here, each moving x back by its width
                    // before drawing, which is the reverse of the order used above.
                    textX -= 15;
                    if (itemRecord.maxLevel >= 0) {
                        Game.levelIcons.drawTileAnchored(painter, itemRecord.maxLevel, textX, textY, 6, 0);
                    } else if (Quest.class.isInstance(itemRecord.extra)) {
                        Game.drawIconSet(painter, ((Quest) itemRecord.extra).state, ((Quest) itemRecord.extra).repeatable, textX, textY, 6);
                    } else if (ScriptBlock.class.isInstance(itemRecord.extra)) {
                        Game.drawIconSet(painter, ((ScriptBlock) itemRecord.extra).sortKey, ((ScriptBlock) itemRecord.extra).subKey, textX, textY, 6);
                    }
                } else if (this.showIconColumn) {
                    textX -= Game.slotWidth();
                    if (itemRecord.minLevel >= 0) {
                        Game.drawIconById(painter, itemRecord.minLevel, textX, textY, 6);
                    } else if (Item.class.isInstance(itemRecord.extra)) {
                        ((Item) itemRecord.extra).drawSlot(painter, textX, textY, 6, this.showLevelText, this.showCheckmark);
                    } else if (Skill.class.isInstance(itemRecord.extra)) {
                        ((Skill) itemRecord.extra).drawIcon(painter, textX, textY - (Game.lineHeight() >> 1), this.showCheckmark);
                    } else if (SelectionState.class.isInstance(itemRecord.extra)) {
                        ((SelectionState) itemRecord.extra).drawSelected(painter, rowX, rowY, this.width, this.height, true);
                        if (this.showCheckmark) {
                            ((SelectionState) itemRecord.extra).drawTarget(painter, rowX, rowY, this.width, this.height);
                        }
                    } else if (StringBlock.class.isInstance(itemRecord.extra)) {
                        Game.drawIconById(painter, ((StringBlock) itemRecord.extra).code, rowX, rowY, 20);
                    }
                }
                // The tick box is placed last, so it ends up leftmost, in front of the icon
                // column.
                if (this.showFlagIcons) {
                    textX -= 25;
                    Game.iconSheet.drawTileAnchored(painter, 65, textX, textY, 6, 0);
                    if (itemRecord.locked) {
                        Game.iconSheet.drawTileAnchored(painter, 66, textX, textY, 6, 0);
                    }
                }
            }
        }
        // Both values start at the left edge of column 1. columnX is the text anchor moved by
        // alignment, and cellLeft is the cell edge; both are set to the next edge at the end of
        // each pass.
        int columnX = rowX + this.columnWidths[0];
        int cellLeft = rowX + this.columnWidths[0];
        for (int column = 1; column < this.columnCount; column++) {
            if (itemRecord.options[column] != null) {
                // These cells use drawCell type 0 at the row top, unlike the first column, which
                // uses type 2 at the row's mid-height.
                if (active && !IxviLix.SwordCanvas.swiped && IxviLix.SwordCanvas.isDragIn(cellLeft, rowY, this.columnWidths[column] + cellLeft, rowY + rowHeight)) {
                    DrawUtil.drawCell(painter, cellLeft, rowY, this.columnWidths[column], this.selectedColor, 0);
                    pressed = true;
                } else {
                    DrawUtil.drawCell(painter, cellLeft, rowY, this.columnWidths[column], this.normalColor, 0);
                }
                if (active && IxviLix.SwordCanvas.isReleasedIn(cellLeft, rowY, this.columnWidths[column] + cellLeft, rowY + rowHeight)) {
                    // The cell encodes as columnCount * index + column + 1, matching the column 0
                    // case above.
                    this.hoverIndex = this.columnCount * index + column + 1;
                }
                if (this.alignments[column] == 1) {
                    columnX += this.columnWidths[column] >> 1;
                } else if (this.alignments[column] == 8) {
                    columnX += this.columnWidths[column];
                }
                if (this.autoSize) {
                    ByteUtil.drawTextAligned(painter, itemRecord.options[column], columnX, textY, this.columnWidths[column], this.alignments[column] | 2);
                } else {
                    this.textOffsets[column] = ByteUtil.drawTextWithEllipsis(painter, itemRecord.options[column], columnX, textY, this.textOffsets[column], this.columnWidths[column], pressed, this.alignments[column] | 2, itemRecord.color, (byte) 0, 0);
                }
            }
            // The edges advance even when a column's text is null, so later columns keep their
            // positions.
            columnX = this.columnWidths[column] + cellLeft;
            cellLeft += this.columnWidths[column];
        }
        return rowHeight;
    }

    /**
     * Draws a framed 53 px card showing an item's icon, name, level, slot and one or two tap
     * areas, and always returns 55 to leave a 2 px gap. In table mode every record's extra must be
     * an Item or null, since it is cast directly; a null item leaves only the frame.
     */
    private int drawDetailItem(Painter painter, int index, int rowX, int rowY, boolean selected, boolean active) {
        this.drawFrame(painter, rowX, rowY, this.columnWidths[0], 53, 2);
        ItemRecord itemRecord = (ItemRecord) this.items.items[index];
        itemRecord.cost = rowX;
        itemRecord.sortOrder = rowY;
        int iconX = rowX + 8;
        int iconY = rowY + 27;
        Item item = (Item) itemRecord.extra;
        if (item != null) {
            if (this.showIconColumn) {
                if (itemRecord.minLevel >= 0) {
                    Game.drawIconById(painter, itemRecord.minLevel, iconX, iconY, 6);
                } else {
                    item.drawSlot(painter, iconX, iconY, 6, this.showLevelText, this.showCheckmark);
                }
                // The rank overlay appears only on the selected card, while this widget has focus
                // (or has id 0) and primaryLevel is below 3.
                if (selected && (this.id == 0 || Widget.focusOwner == this.id) && this.primaryLevel < 3) {
                    Game.overlays.drawWith(painter, this.primaryLevel + 13, Game.overlayFlags, iconX - 2, iconY - 18, null);
                }
                iconX += Game.slotWidth();
            }
            // The name is given the column width minus the icon start and 60 px, leaving room on
            // the right for the level text; its colour comes from the item's rank.
            this.textOffsets[0] = ByteUtil.drawTextWithEllipsis(painter, item.name, iconX, rowY + 3, this.textOffsets[0], this.columnWidths[0] - iconX + rowX - 60, selected, 20, ByteUtil.getColor(item.rank), (byte) 0, 0);
            painter.setColor(16777215);
            // The level is masked with 255 so a byte value prints as 0 to 255, then drawn in a 55
            // px box at the right edge.
            ByteUtil.drawTextAligned(painter, "" + (item.level & 255) + "\u7ea7", this.columnWidths[0] + rowX - 55, rowY + 3, 55, 20);
            if (this.altLayout) {
                Game.drawSlot(painter, iconX, rowY + 28, item.flags, item.rank, 4, false);
            } else {
                Game.drawSlot(painter, iconX, rowY + 28, item.flags, this.defaultIcon, 4, false);
            }
            // A release over the area 120 to 90 px from the right edge reports id + index.
            if (active && IxviLix.SwordCanvas.isReleasedIn(this.columnWidths[0] + rowX - 120, rowY + 20, this.columnWidths[0] + rowX - 90, rowY + 55)) {
                Widget.resultCode = this.id + index;
            }
            Game.cornerIcons.drawTile(painter, 7, this.columnWidths[0] + rowX - 110, rowY + 28, 0);
            if (this.showBuyButton) {
                if (this.showBuyButton && active && IxviLix.SwordCanvas.isReleasedIn(this.columnWidths[0] + rowX - 80, rowY + 20, this.columnWidths[0] + rowX - 10, rowY + 55)) {
                    // The buy code is offset by items.size so the two code ranges never overlap.
                    // With id 1000 and 5 items, row 2 reports 1002 from the icon area and 1007
                    // from the buy button.
                    Widget.resultCode = this.id + this.items.size + index;
                }
                if (active && !IxviLix.SwordCanvas.swiped && IxviLix.SwordCanvas.isDragIn(this.columnWidths[0] + rowX - 80, rowY + 20, this.columnWidths[0] + rowX - 10, rowY + 55)) {
                    // A drag that has not become a swipe draws the button with style 27; otherwise
                    // it uses style 23.
                    DrawUtil.drawCell(painter, this.columnWidths[0] + rowX - 80, rowY + 28, 60, 27, 0);
                } else {
                    DrawUtil.drawCell(painter, this.columnWidths[0] + rowX - 80, rowY + 28, 60, 23, 0);
                }
                // Anchor 3 centres the label on the button, whose middle is 50 px in from the
                // right edge.
                ByteUtil.drawTextAligned(painter, "\u8d2d \u4e70", this.columnWidths[0] + rowX - 50, rowY + 39, 0, 3);
            }
        }
        return 55;
    }

    /**
     * Returns 0 for null, 55 in table mode, and otherwise the tallest of the base height and the
     * wrapped text, plus 6 px of padding. For example, a base of 20 raised to a lineHeight of 30,
     * with 45 px of wrapped text, gives 51.
     */
    private int measureItemHeight(ItemRecord itemRecord) {
        if (itemRecord == null) {
            return 0;
        }
        if (this.tableMode) {
            return 55;
        }
        int height = Game.minRowHeight;
        if (this.showIconColumn) {
            height = Game.lineHeight();
            if (Game.minRowHeight > height) {
                height = Game.minRowHeight;
            }
        }
        if (this.autoSize) {
            // A single column wraps against rowWidth, because draw makes that column as wide as
            // the row.
            int textHeight = this.columnCount <= 1 ? ByteUtil.textHeight(itemRecord.options[0], this.rowWidth) : ByteUtil.textHeight(itemRecord.options[0], this.columnWidths[0]);
            height = textHeight > height ? textHeight : height;
            for (int column = 1; column < this.columnCount; column++) {
                int columnHeight = ByteUtil.textHeight(itemRecord.options[column], this.columnWidths[column]);
                if (columnHeight > height) {
                    height = columnHeight;
                }
            }
        }
        return height + 6;
    }

    /**
     * Compares by reference, not with equals, just as the list rebinding in draw does.
     */
    private static boolean containsRef(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays items out as perRow cells per row under the same scroll, clamp and selection rules as
     * the list draw. A release selects a cell, and a release on the cell that is already selected
     * reports TAP_AGAIN.
     */
    private void drawGrid(Painter painter, boolean active) {
        int savedColor = painter.getColor();
        if ((this.flags & 1) > 0) {
            this.paintSelf(painter);
        }
        painter.setColor(16773793);
        int viewHeight = this.innerHeight;
        int top = this.y + this.padTop;
        byte configuredColumns = this.gridColumns;
        int slotWidth = Game.slotWidth();
        int lineHeight = Game.lineHeight();
        int cellHeight;
        int cellWidth;
        if (this.showIcons) {
            cellWidth = cellHeight = Game.iconSlotSize();
        } else {
            cellHeight = lineHeight;
            cellWidth = slotWidth;
        }
        if (this.rowWidth <= 0) {
            this.rowWidth = this.innerWidth;
        }
        int perRow;
        if (configuredColumns <= 0) {
            // Without a fixed count, each cell needs its width plus 5 px. A 200 px row with 35 px
            // cells fits 200 / 40 = 5 cells per row.
            perRow = this.rowWidth / (cellWidth + 5);
        } else {
            perRow = configuredColumns;
        }
        int columnWidth = this.rowWidth / perRow;
        // With tight spacing the row height grows by the spare column width: a 40 px column, 35 px
        // cells and 35 px cell height give 40. Otherwise it is the cell height plus 6.
        if (columnWidth > cellWidth && this.tightSpacing) {
            this.itemHeight = columnWidth + cellHeight - cellWidth;
        } else {
            this.itemHeight = cellHeight + 6;
        }
        if (this.items != null) {
            // This is ceiling division for the row count: 11 items at 5 per row make 3 rows, times
            // itemHeight.
            this.textHeight = (this.items.size + perRow - 1) / perRow * this.itemHeight;
        } else {
            this.textHeight = 0;
        }
        int oldScrollY = this.scrollY;
        // A scrollbar is only drawn for overflowing content that is not tightly spaced and is more
        // than 37 px tall; it takes 20 px from the row width.
        if (this.textHeight > viewHeight && !this.tightSpacing && viewHeight > 37) {
            this.rowWidth = this.innerWidth - 20;
            this.scrollY = this.drawScrollbar(painter, this.scrollY, this.textHeight, this.x + this.padLeft + this.rowWidth + 10, top, viewHeight, this.rowWidth, active);
        } else {
            this.rowWidth = this.innerWidth;
        }
        // A computed per-row count is refreshed after the scrollbar has changed rowWidth; a fixed
        // gridColumns value is kept as it is.
        if (this.gridColumns <= 0) {
            perRow = this.rowWidth / (cellWidth + 5);
        }
        int cellSpan = this.rowWidth / perRow;
        if (this.items != null && this.items.size > 0) {
            // Records are walked from the end so that removeAt does not shift any record that has
            // not been visited yet.
            if (this.itemSource != null) {
                int index = this.items.size;
                while (--index >= 0) {
                    ItemRecord record = (ItemRecord) this.items.items[index];
                    if (record.iconId > 0) {
                        if (ObjectList.class.isInstance(this.itemSource)) {
                            record.extra = ((ObjectList) this.itemSource).items[record.iconId - 1];
                            continue;
                        }
                        record.extra = ((Object[]) this.itemSource)[record.iconId - 1];
                        continue;
                    }
                    if (record.extra != null && (ObjectList.class.isInstance(this.itemSource) ? ((ObjectList) this.itemSource).indexOf(record.extra) < 0 : !containsRef((Object[]) this.itemSource, record.extra))) {
                        this.items.removeAt(index);
                    }
                }
            }
            this.fillArea(painter, this.x + this.padLeft, top, this.innerWidth, viewHeight);
            // These two clamps keep scrollY between viewHeight - textHeight and 0. With a 100 px
            // view and 300 px of content, the range is -200 to 0; content shorter than the view is
            // pinned at 0.
            if (this.scrollY + this.textHeight < viewHeight) {
                this.scrollY = viewHeight - this.textHeight;
            }
            if (this.scrollY > 0) {
                this.scrollY = 0;
            }
            // The count of whole rows scrolled past, times perRow: a scrollY of -85 with 40 px
            // rows skips 2 rows, which is index 10 at 5 per row.
            this.firstIndex = -this.scrollY / this.itemHeight * perRow;
            this.visibleCount = this.items.size;
            int scrolledTop = this.scrollY + top;
            // The first row may start above the view: in that example rowY is top - 5.
            int rowY = this.firstIndex / perRow * this.itemHeight + scrolledTop;
            // After a scroll, a selection in a partly hidden first row moves one row down and
            // keeps its column.
            if (oldScrollY != this.scrollY && this.selectedIndex >= 0 && rowY < top && this.selectedIndex < this.firstIndex + perRow) {
                this.selectedIndex = this.firstIndex + perRow + this.selectedIndex % perRow;
            }
            // Half of the spare span, which centres each cell in its column.
            int offset = cellSpan - cellWidth >> 1;
            int index = this.firstIndex;
            int scrollCorrection = 0;
            while (index < this.items.size) {
                int rowBottom = rowY + this.itemHeight;
                int visibleTop;
                if (rowY < top) {
                    visibleTop = top;
                } else {
                    visibleTop = rowY;
                }
                // Reaching the bottom edge clips rowBottom for hit testing, and a viewHeight of 0
                // ends the loop once this row is drawn.
                if (rowBottom > this.y + this.padTop + this.innerHeight) {
                    rowBottom = this.y + this.padTop + this.innerHeight;
                    viewHeight = 0;
                }
                if (visibleTop <= this.y + this.padTop + this.innerHeight) {
                    for (int column = 0; column < perRow && index < this.items.size; column++, index++) {
                        if (this.tightSpacing && (index == 5 || index == 7)) {
                            column += 2;
                        }
                        if (this.selectedIndex == index) {
                            // The correction is positive when the selected row sits above the view
                            // and negative when it runs past the bottom; it is applied only after
                            // the loop.
                            int correction = rowY < top ? top - rowY : scrollCorrection;
                            scrollCorrection = this.itemHeight + rowY > this.y + this.padTop + this.innerHeight ? this.y + this.padTop + this.innerHeight - rowY - this.itemHeight
                                    : correction;
                        }
                        int cellX = this.x + this.padLeft + offset + column * cellSpan;
                        int cellY = rowY + 3;
                        boolean selected = this.selectedIndex == index;
                        ItemRecord record = (ItemRecord) this.items.items[index];
                        // These fields record the cell's drawn position, as in the list rows.
                        record.cost = cellX;
                        record.sortOrder = cellY;
                        // The frame tile is drawn first, and the content is then inset by 7 px
                        // inside it.
                        if (this.showIcons && Game.iconSheet != null) {
                            Game.iconSheet.drawTile(painter, 34, cellX, cellY, 0);
                            cellX += 7;
                            cellY += 7;
                        }
                        // A non-negative minLevel is a direct icon id and takes precedence over
                        // whatever extra holds.
                        if (record.minLevel >= 0) {
                            Game.drawIconById(painter, record.minLevel, cellX, cellY, 20);
                        } else if (Item.class.isInstance(record.extra)) {
                            Game.drawIconById(painter, -1, cellX, cellY, 20);
                            ((Item) record.extra).drawSlot(painter, cellX + 2, cellY + 2, 20, this.showLevelText, this.showCheckmark);
                        } else if (Skill.class.isInstance(record.extra)) {
                            ((Skill) record.extra).drawIcon(painter, cellX, cellY, this.showCheckmark);
                        } else if (SelectionState.class.isInstance(record.extra)) {
                            ((SelectionState) record.extra).drawSelected(painter, cellX, cellY, cellWidth, cellHeight, true);
                            if (this.showCheckmark) {
                                ((SelectionState) record.extra).drawTarget(painter, cellX, cellY, cellWidth, cellHeight);
                            }
                        } else if (StringBlock.class.isInstance(record.extra)) {
                            Game.drawIconById(painter, ((StringBlock) record.extra).code, cellX, cellY, 20);
                        } else {
                            Game.drawIconById(painter, -1, cellX, cellY, 20);
                        }
                        if (selected && (this.id == 0 || Widget.focusOwner == this.id) && this.primaryLevel < 3) {
                            Game.overlays.drawWith(painter, this.primaryLevel + 13, Game.overlayFlags, cellX, cellY, null);
                        }
                        if (record.locked) {
                            if (this.prefixLevel < 3) {
                                Game.overlays.drawWith(painter, this.prefixLevel + 13, Game.overlayFlags, cellX, cellY, null);
                            } else if (this.prefixLevel == 3) {
                                Game.badges.drawTile(painter, 7, cellX + 1, cellY + 1, 0);
                                Game.overlays.draw(painter, 15, Game.overlayFlags, cellX, cellY);
                            }
                        }
                        // In touch state 3, touchId is an item index; in state 5 it is a value
                        // compared through matchesValue.
                        if (Game.cursorVisible && Widget.touchState == 3 && instance == this && index == Widget.touchId) {
                            Game.drawCursor(painter, this.x + this.padLeft + offset + column * cellSpan, rowY + 3, cellWidth, cellHeight);
                        }
                        if (Game.cursorVisible && Widget.touchState == 5) {
                            ItemRecord target = (ItemRecord) this.items.items[index];
                            if (instance == this && target != null && matchesValue(target, Widget.touchId)) {
                                Game.drawCursor(painter, this.x + this.padLeft + offset + column * cellSpan, rowY + 3, cellWidth, cellHeight);
                            }
                        }
                        // The hit area spans the whole cell column and only the visible part of
                        // the row.
                        if (active && IxviLix.SwordCanvas.isReleasedIn(this.x + this.padLeft + column * cellSpan, visibleTop, this.x + this.padLeft + column * cellSpan + cellSpan, rowBottom)) {
                            if (this.selectedIndex == index) {
                                Widget.resultCode = ArtifactScreen.TAP_AGAIN;
                            }
                            this.selectedIndex = index;
                        }
                    }
                }
                rowY = this.itemHeight + rowY;
                if (viewHeight <= 0) {
                    // visibleCount becomes the number of cells drawn, which includes the last,
                    // clipped row.
                    this.visibleCount = index - this.firstIndex;
                    break;
                }
            }
            if (oldScrollY != this.scrollY && this.selectedIndex >= this.firstIndex + this.visibleCount - perRow) {
                // After a scroll, a selection in the last visible row moves up one row and keeps
                // its column. With firstIndex 10, visibleCount 15, 5 per row and selection 27, it
                // becomes 10 + 2*5 - 5 + 2 = 17, and is capped to the last item.
                this.selectedIndex = this.firstIndex + (this.visibleCount - 1) / perRow * perRow - perRow + this.selectedIndex % perRow;
                if (this.selectedIndex >= this.items.size) {
                    this.selectedIndex = this.items.size - 1;
                }
            }
            // Scrolling to keep the selection in view waits for a frame with no scroll change and
            // no swipe, so it does not fight the user's own scrolling.
            if (oldScrollY == this.scrollY && !IxviLix.SwordCanvas.swiped) {
                this.scrollY += scrollCorrection;
            }
            this.fillArea(painter, this.x, this.y, this.width, this.height);
        }
        if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
            this.drawFrame(painter, this.x, this.y, this.width, this.height, this.borderStyle);
        }
        painter.setColor(savedColor);
        // The clip restored here is the one draw read after its first fillArea.
        painter.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    /**
     * Draws a list row with a background, focus highlight, leading icons, first-column text and
     * the remaining columns. Those columns may carry a check box, the progress bar for column 3 or
     * a trailing sprite icon. Returns the row height so draw can place the next row.
     */
    private int drawCellRow(Painter painter, int index, int rowX, int rowY, boolean selected, boolean active) {
        ItemRecord itemRecord = (ItemRecord) this.items.items[index];
        itemRecord.cost = rowX;
        itemRecord.sortOrder = rowY;
        int rowHeight = this.autoSize && !this.uniformRowHeight ? this.measureItemHeight(itemRecord) : this.itemHeight;
        if ((this.headerStyle & 2) > 0) {
            this.fillArea(painter, rowX, rowY, this.rowWidth, rowHeight);
        }
        // The highlight needs this widget to have focus (or id 0). Otherwise the stripe is drawn,
        // unless headerStyle bit value 1 turns it off.
        if (selected && (this.id == 0 || Widget.focusOwner == this.id)) {
            if ((this.headerStyle & 2) > 0) {
                DrawUtil.drawCell(painter, rowX + 2, rowY + 2, this.rowWidth - 4, rowHeight - 7, 45, this.drawBorder);
            } else {
                DrawUtil.drawCell(painter, rowX, rowY, this.rowWidth, rowHeight, 45, this.drawBorder);
            }
        } else if ((this.headerStyle & 1) == 0) {
            // Stripe colour: a rowParity of 0 puts odd indexes on the first colour, and addItem
            // flips the parity so existing rows keep their colour.
            if ((this.rowParity + index & 1) > 0) {
                painter.setColor(2177091);
            } else {
                painter.setColor(2573135);
            }
            painter.fillRect(rowX, rowY, this.rowWidth, rowHeight);
        }
        int textX;
        // Framed rows lose 3 px at the bottom as a gap and indent their content by 5 px.
        if ((this.headerStyle & 2) > 0) {
            this.drawFrame(painter, rowX, rowY, this.rowWidth, rowHeight - 3, 2);
            textX = rowX + 5;
        } else {
            textX = rowX;
        }
        int textY = rowY + (rowHeight >> 1);
        if (this.showFlagIcons) {
            Game.iconSheet.drawTileAnchored(painter, 65, textX, textY, 6, 0);
            if (itemRecord.locked) {
                Game.iconSheet.drawTileAnchored(painter, 66, textX, textY, 6, 0);
            }
            textX += 25;
        }
        if (this.showIconColumn) {
            if (itemRecord.minLevel >= 0) {
                Game.drawIconById(painter, itemRecord.minLevel, textX, textY, 6);
            } else if (Item.class.isInstance(itemRecord.extra)) {
                // A blank slot (icon id -1) is drawn first, and the item is drawn over it 3 px
                // further right.
                Game.drawIconById(painter, -1, textX, textY, 6);
                ((Item) itemRecord.extra).drawSlot(painter, textX + 3, textY, 6, this.showLevelText, this.showCheckmark);
            } else if (Skill.class.isInstance(itemRecord.extra)) {
                ((Skill) itemRecord.extra).drawIcon(painter, textX, textY - (Game.lineHeight() >> 1), this.showCheckmark);
            } else if (SelectionState.class.isInstance(itemRecord.extra)) {
                ((SelectionState) itemRecord.extra).drawSelected(painter, rowX, rowY, this.width, this.height, true);
                if (this.showCheckmark) {
                    ((SelectionState) itemRecord.extra).drawTarget(painter, rowX, rowY, this.width, this.height);
                }
            } else if (StringBlock.class.isInstance(itemRecord.extra)) {
                Game.drawIconById(painter, ((StringBlock) itemRecord.extra).code, rowX, rowY, 20);
            }
            textX += Game.slotWidth();
        } else if (this.showTextColumn) {
            if (itemRecord.maxLevel >= 0) {
                Game.listLevelIcons.drawTileAnchored(painter, itemRecord.maxLevel, textX, textY, 6, 0);
            } else if (Quest.class.isInstance(itemRecord.extra)) {
                Game.drawIconSet(painter, ((Quest) itemRecord.extra).state, ((Quest) itemRecord.extra).repeatable, textX, textY, 6);
            } else if (ScriptBlock.class.isInstance(itemRecord.extra)) {
                Game.drawIconSet(painter, ((ScriptBlock) itemRecord.extra).sortKey, ((ScriptBlock) itemRecord.extra).subKey, textX, textY, 6);
            }
            textX += 15;
        }
        painter.setColor(itemRecord.color);
        if (itemRecord.options[0] != null) {
            int used = textX - rowX;
            if (this.alignments[0] == 1) {
                textX += this.columnWidths[0] - used >> 1;
            } else if (this.alignments[0] == 8) {
                textX += this.columnWidths[0] - used;
            }
            if (this.autoSize) {
                ByteUtil.drawTextAligned(painter, itemRecord.options[0], textX, textY, this.columnWidths[0] - used, this.alignments[0] | 2);
            } else {
                this.textOffsets[0] = ByteUtil.drawTextWithEllipsis(painter, itemRecord.options[0], textX, textY, this.textOffsets[0], this.columnWidths[0] - used, selected, this.alignments[0] | 2, itemRecord.color, (byte) 0, 0);
            }
        }
        int columnX = rowX + this.columnWidths[0];
        int cellLeft = rowX + this.columnWidths[0];
        for (int column = 1; column < this.columnCount; column++) {
            if (itemRecord.options[column] != null) {
                // The text gets the column width minus 47 px when a check box precedes it: an 11
                // px margin, the 25 px box and the rest as gap.
                int textWidth = this.columnWidths[column];
                if (this.showCheckboxes) {
                    if (active && !IxviLix.SwordCanvas.swiped && IxviLix.SwordCanvas.isDragIn(cellLeft + 6, rowY, this.columnWidths[column] + cellLeft - 12, rowY + rowHeight)) {
                        DrawUtil.drawCell(painter, cellLeft + 6, textY, this.columnWidths[column] - 12, this.selectedColor, 6);
                    } else {
                        DrawUtil.drawCell(painter, cellLeft + 6, textY, this.columnWidths[column] - 12, this.normalColor, 6);
                    }
                    if (active && IxviLix.SwordCanvas.isReleasedIn(cellLeft + 6, rowY, this.columnWidths[column] + cellLeft - 12, rowY + rowHeight)) {
                        this.hoverIndex = this.columnCount * index + column + 1;
                        if (this.editable) {
                            // When editing, an enabled record takes exactly this column's bit, so
                            // the boxes behave as a single choice; otherwise the bit is toggled.
                            // For column 2 that is category = 4 versus category ^= 4.
                            if (itemRecord.enabled) {
                                itemRecord.category = 1 << column;
                            } else {
                                itemRecord.category ^= 1 << column;
                            }
                        }
                    }
                    textWidth -= 47;
                    columnX += 11;
                    Game.iconSheet.drawTileAnchored(painter, 65, columnX, textY, 6, 0);
                    // The tick is drawn when this column's bit is set in category.
                    if ((itemRecord.category & 1 << column) != 0) {
                        Game.iconSheet.drawTileAnchored(painter, 66, columnX, textY, 6, 0);
                    }
                    columnX += 25;
                }
                // the fourth column shows a progress bar for parsed blocks
                if (column == 3) {
                    if (ParsedBlock.class.isInstance(itemRecord.extra)) {
                        ParsedBlock block = (ParsedBlock) itemRecord.extra;
                        painter.setColor(16777215);
                        // The track is the column width minus 50, and the fill is startTime /
                        // endTime of 2 px less. A 150 px column at 30 of 60 fills 49 px; the
                        // endTime guard prevents division by zero.
                        painter.fillRect(columnX, textY - 4, this.columnWidths[column] - 50, 8);
                        painter.setColor(0);
                        if (block.endTime != 0L) {
                            painter.fillRect(columnX + 1, textY - 2, (int) ((this.columnWidths[column] - 52) * block.startTime / block.endTime), 4);
                        }
                        painter.setColor(itemRecord.color);
                    }
                }
                if (this.alignments[column] == 1) {
                    columnX += textWidth >> 1;
                } else if (this.alignments[column] == 8) {
                    columnX += textWidth;
                }
                if (this.autoSize) {
                    ByteUtil.drawTextAligned(painter, itemRecord.options[column], columnX, textY, textWidth, this.alignments[column] | 2);
                } else {
                    this.textOffsets[column] = ByteUtil.drawTextWithEllipsis(painter, itemRecord.options[column], columnX, textY, this.textOffsets[column], textWidth, selected, this.alignments[column] | 2, itemRecord.color, (byte) 0, 0);
                }
            }
            // columnX is reset to the next column's left edge, undoing the alignment shift of this
            // pass.
            columnX = cellLeft + this.columnWidths[column];
            cellLeft += this.columnWidths[column];
        }
        // After the loop, columnX is the right edge of the last column, so the icon is centred in
        // column 3 when that is the last column. columnWidths needs at least 4 entries here.
        if (SpriteHeader.class.isInstance(itemRecord.extra)) {
            // Bit value 1 of the sprite mask picks frame 55; otherwise frame 56 is used.
            int frame = (((SpriteHeader) itemRecord.extra).mask & 1) > 0 ? 55 : 56;
            Game.numberSprites.drawTileAnchored(painter, frame, columnX - (this.columnWidths[3] >> 1), textY, 3, 0);
        }
        return rowHeight;
    }

    /**
     * Prepends the record and adds its height to textHeight. When something is selected or the
     * list is scrolled, scrollY moves up by that height so the visible rows stay still, and the
     * selection index follows its record. Returns 0, the insert position.
     */
    public final int addItem(ItemRecord itemRecord) {
        if (this.items == null) {
            this.items = new ObjectList();
        }
        this.items.insert(itemRecord, 0);
        int height;
        if (this.uniformRowHeight) {
            // The first record measured fixes the shared height for all later uniform rows.
            if (this.itemHeight <= 0) {
                this.itemHeight = this.measureItemHeight(itemRecord);
            }
            height = this.itemHeight;
        } else {
            height = this.measureItemHeight(itemRecord);
        }
        this.textHeight += height;
        if (this.selectedIndex >= 0 || this.scrollY != 0) {
            this.scrollY -= height;
            if (this.selectedIndex >= 0) {
                ++this.selectedIndex;
            }
        }
        this.rowParity ^= 1;
        return 0;
    }

    /**
     * Returns null for a missing list or any selection index outside 0 to size - 1.
     */
    public final ItemRecord getSelectedItem() {
        if (this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.size) {
            return (ItemRecord) this.items.items[this.selectedIndex];
        }
        return null;
    }

    /**
     * The options array gets one slot per current column, and its entries are null, which every
     * row painter skips. The record is added at the end of the list.
     */
    public final ItemRecord createItem() {
        ItemRecord itemRecord = new ItemRecord();
        itemRecord.options = new String[this.columnCount];
        this.appendItem(itemRecord);
        return itemRecord;
    }

    /**
     * Scans from the last record for one whose locked flag is set; returns null if none is set or
     * the list is null.
     */
    public final ItemRecord getLastCheckedItem() {
        if (this.items != null) {
            int index = this.items.size;
            do {
                if (--index < 0) {
                    return null;
                }
            } while (!((ItemRecord) this.items.items[index]).locked);
            return (ItemRecord) this.items.items[index];
        }
        return null;
    }

    /**
     * Same scan as getLastCheckedItem, returning the index, or -1 when no record is locked or the
     * list is null.
     */
    public final int findLastCheckedIndex() {
        if (this.items != null) {
            int index = this.items.size;
            do {
                if (--index < 0) {
                    return -1;
                }
            } while (!((ItemRecord) this.items.items[index]).locked);
            return index;
        }
        return -1;
    }

    /**
     * Adds at the end and returns the new index; neither the scroll position nor the selection
     * moves.
     */
    public final int appendItem(ItemRecord itemRecord) {
        if (this.items == null) {
            this.items = new ObjectList();
        }
        this.items.add(itemRecord);
        if (this.uniformRowHeight) {
            if (this.itemHeight <= 0) {
                this.itemHeight = this.measureItemHeight(itemRecord);
            }
            this.textHeight += this.itemHeight;
        } else {
            this.textHeight += this.measureItemHeight(itemRecord);
        }
        return this.items.size - 1;
    }

    /**
     * Takes the removed record's height off textHeight. A selection at or after the removed index
     * moves back by one: removing the selected row selects the one before it, and removing row 0
     * while it is selected leaves -1. A null list returns null.
     */
    public final ItemRecord removeItem(int index) {
        if (this.items != null) {
            ItemRecord itemRecord = (ItemRecord) this.items.removeAt(index);
            if (this.uniformRowHeight) {
                this.textHeight -= this.itemHeight;
            } else {
                this.textHeight -= this.measureItemHeight(itemRecord);
            }
            if (this.selectedIndex >= index) {
                --this.selectedIndex;
            }
            return itemRecord;
        }
        return null;
    }

    /**
     * initColumns(1) splits whatever innerWidth holds at this point. flags 7 sets bit values 1, 2
     * and 4, which turn on the painted background, the border frame and the header strip.
     */
    public ItemListView() {
        this.showBuyButton = true;
        this.drawBorder = true;
        this.normalColor = 52;
        this.selectedColor = 54;
        this.flags = 7;
        this.backColor = 1057575;
        this.autoSize = false;
        this.uniformRowHeight = true;
        this.initColumns(1);
        this.borderStyle = 2;
        this.showIconColumn = false;
        this.showTextColumn = false;
        this.tightSpacing = false;
        this.showFlagIcons = false;
        this.gridMode = false;
        this.prefixLevel = 0;
        this.primaryLevel = 0;
        this.showCheckmark = true;
        this.showLevelText = true;
        this.items = new ObjectList();
        this.singleSelect = false;
        this.tableMode = false;
        this.altLayout = false;
    }

    /**
     * Draws nothing while disabled. Otherwise it sets up the clip, draws the header and scrollbar,
     * syncs records with itemSource and clamps scrollY. It then draws rows until the bottom edge,
     * adjusts selection and scroll, and reports the result code. Both paths end with the focus
     * cursor and the caller's clip being restored.
     */
    @Override
    public final void draw(Painter painter, boolean active) {
        if (!this.enabled) {
            return;
        }
        this.clipX = painter.getClipLeft();
        this.clipY = painter.getClipTop();
        this.clipWidth = painter.getClipWidth();
        this.clipHeight = painter.getClipHeight();
        int savedClipLeft = this.clipX;
        int savedClipTop = this.clipY;
        int savedClipWidth = this.clipWidth;
        int savedClipHeight = this.clipHeight;
        this.fillArea(painter, this.x, this.y, this.width, this.height);
        // The clip is read again after fillArea, and later setClip calls return to this second
        // clip; the saved copies restore the caller's clip at the very end.
        this.clipX = painter.getClipLeft();
        this.clipY = painter.getClipTop();
        this.clipWidth = painter.getClipWidth();
        this.clipHeight = painter.getClipHeight();
        if (!this.gridMode) {
            int savedColor = painter.getColor();
            if ((this.flags & 1) > 0) {
                this.paintSelf(painter);
            }
            painter.setColor(16773793);
            int viewHeight = this.innerHeight;
            int top = this.y + this.padTop;
            // Column 0 absorbs the gap to rowWidth, which is still last frame's value because it
            // is set below. For example, widths 40, 30 and 30 with a 120 px row make column 0 60
            // px wide.
            if (this.columnCount > 1) {
                int totalWidth = 0;
                for (int column = 0; column < this.columnCount; column++) {
                    totalWidth += this.columnWidths[column];
                }
                // the first column absorbs any difference to the row width
                if (totalWidth != this.rowWidth) {
                    this.columnWidths[0] = this.rowWidth - totalWidth + this.columnWidths[0];
                }
            } else {
                this.columnWidths[0] = this.rowWidth;
            }
            // Because the total is taken again each frame, this 10 px cut from column 0 does not
            // build up over frames.
            if ((this.headerStyle & 2) > 0) {
                this.columnWidths[0] -= 10;
            }
            if ((this.flags & 4) > 0) {
                // The header strip reserves the height of tile 43 plus 4 px, taken from the top of
                // the view.
                int headerHeight = Game.iconSheet.frames[43].getHeight() + 4;
                viewHeight -= headerHeight;
                top += headerHeight;
            }
            int oldScrollY = this.scrollY;
            // A scrollbar is only drawn when the content overflows a view taller than 37 px; it
            // narrows the rows by 20 px and sits in the freed strip.
            if (this.textHeight > viewHeight && viewHeight > 37) {
                this.rowWidth = this.innerWidth - 20;
                this.scrollY = this.drawScrollbar(painter, this.scrollY, this.textHeight, this.x + this.padLeft + this.rowWidth + 10, top, viewHeight, this.rowWidth, active);
            } else {
                this.rowWidth = this.innerWidth;
            }
            if ((this.flags & 4) > 0) {
                DrawUtil.drawCell(painter, this.x + this.padLeft, this.y + this.padTop, this.rowWidth, 43, 0);
                int headerHeight = Game.iconSheet.frames[43].getHeight();
                if (this.columnCount > 1) {
                    int headerX = this.x + this.padLeft;
                    ByteUtil.drawTextAligned(painter, this.headers[0], headerX + this.columnWidths[0] / 2, this.y + this.padTop + (headerHeight >> 1), this.columnWidths[0], 3);
                    int separatorX = headerX + this.columnWidths[0];
                    for (int column = 1; column < this.columnCount; column++) {
                        Game.iconSheet.drawTile(painter, 44, separatorX, this.y + this.padTop, 0);
                        ByteUtil.drawTextAligned(painter, this.headers[column], separatorX + this.columnWidths[column] / 2, this.y + this.padTop + (headerHeight >> 1), this.columnWidths[column], 3);
                        separatorX += this.columnWidths[column];
                    }
                } else {
                    ByteUtil.drawTextAligned(painter, this.headers[0], this.x + this.padLeft + this.rowWidth / 2, this.y + this.padTop + (headerHeight >> 1), this.rowWidth, 3);
                }
                headerHeight += 4;
            }
            // Cleared before the rows draw, so only a release in this frame can produce a cell
            // result code.
            this.hoverIndex = 0;
            if (this.items != null && this.items.size > 0) {
                if (this.itemSource != null) {
                    // the item source may be an ObjectList or a plain array
                    int index = this.items.size;
                    // Walking backwards lets removeAt drop records without skipping any that have
                    // not been visited.
                    while (--index >= 0) {
                        ItemRecord record = (ItemRecord) this.items.items[index];
                        // iconId is a 1-based position in the source, and extra is rebound to that
                        // element on every frame.
                        if (record.iconId > 0) {
                            if (ObjectList.class.isInstance(this.itemSource)) {
                                record.extra = ((ObjectList) this.itemSource).items[record.iconId - 1];
                                continue;
                            }
                            record.extra = ((Object[]) this.itemSource)[record.iconId - 1];
                            continue;
                        }
                        if (record.extra != null) {
                            if (!ObjectList.class.isInstance(this.itemSource)) {
                                boolean found = false;
                                for (int i = 0; i < ((Object[]) this.itemSource).length; i++) {
                                    if (((Object[]) this.itemSource)[i] == record.extra) {
                                        found = true;
                                        break;
                                    }
                                }
                                // A record whose extra is no longer in the source is removed.
                                // Records with null extra and no iconId are always kept.
                                if (!found) {
                                    this.items.removeAt(index);
                                }
                                continue;
                            }
                            if (((ObjectList) this.itemSource).indexOf(record.extra) < 0) {
                                this.items.removeAt(index);
                            }
                        }
                    }
                }
                this.fillArea(painter, this.x + this.padLeft, top, this.rowWidth, viewHeight);
                // These two clamps keep scrollY between viewHeight - textHeight and 0, and pin
                // short content at 0.
                if (this.scrollY + this.textHeight < viewHeight) {
                    this.scrollY = viewHeight - this.textHeight;
                }
                if (this.scrollY > 0) {
                    this.scrollY = 0;
                }
                int scrollCorrection;
                if (this.uniformRowHeight) {
                    // With equal heights, the total is simply count times height, and the first
                    // visible row comes from truncating division. For example, scrollY -130 with
                    // 40 px rows gives firstIndex 3 at rowY top - 10.
                    this.textHeight = this.itemHeight * this.items.size;
                    this.firstIndex = -this.scrollY / this.itemHeight;
                    if (oldScrollY != this.scrollY && this.selectedIndex < this.firstIndex && this.selectedIndex >= 0) {
                        this.selectedIndex = this.firstIndex;
                    }
                    this.visibleCount = this.items.size;
                    int rowY = this.scrollY + top + this.firstIndex * this.itemHeight;
                    // After a scroll, a selection on the partly hidden first row moves to the next
                    // row.
                    if (oldScrollY != this.scrollY && rowY < top && this.selectedIndex < this.firstIndex + 1 && this.selectedIndex >= 0) {
                        this.selectedIndex = this.firstIndex + 1;
                    }
                    scrollCorrection = 0;
                    for (int index = this.firstIndex; index < this.items.size; index++) {
                        int rowHeight;
                        // tableMode takes precedence over cellMode, and drawCellRow is the
                        // default.
                        if (this.tableMode) {
                            rowHeight = this.drawDetailItem(painter, index, this.x + this.padLeft, rowY, this.selectedIndex == index, active);
                        } else if (this.cellMode) {
                            rowHeight = this.drawItemRow(painter, index, this.x + this.padLeft, rowY, active);
                        } else {
                            rowHeight = this.drawCellRow(painter, index, this.x + this.padLeft, rowY, this.selectedIndex == index, active);
                        }
                        if (Game.cursorVisible && Widget.touchState == 3 && instance == this && index == Widget.touchId) {
                            Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight - 3);
                        }
                        // In touch state 4, touchId is id + 1 + index, and the matching row is
                        // also made the selection.
                        if (Game.cursorVisible && Widget.touchState == 4 && this.cellMode && index == Widget.touchId - this.id - 1) {
                            this.selectedIndex = index;
                            Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight);
                        }
                        if (Game.cursorVisible && Widget.touchState == 5) {
                            ItemRecord record = (ItemRecord) this.items.items[index];
                            if (instance == this && record != null && matchesValue(record, Widget.touchId)) {
                                Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight - 3);
                            }
                        }
                        int rowBottom = rowHeight + rowY;
                        // Records the scroll needed to bring the selected row fully into view:
                        // positive when it starts above the view, negative when it ends below it.
                        if (this.selectedIndex == index) {
                            if (rowY < top) {
                                scrollCorrection = top - rowY;
                            }
                            if (rowBottom > this.y + this.padTop + this.innerHeight) {
                                scrollCorrection = this.y + this.padTop + this.innerHeight - rowBottom;
                            }
                        }
                        int visibleTop;
                        if (rowY < top) {
                            visibleTop = top;
                        } else {
                            visibleTop = rowY;
                        }
                        // A row reaching the bottom turns viewHeight into its overhang (zero or
                        // negative), which ends the loop; rowY becomes the view's bottom edge for
                        // the hit test.
                        if (rowBottom > this.y + this.padTop + this.innerHeight) {
                            viewHeight = this.y + this.padTop + this.innerHeight - rowBottom;
                            rowY = this.y + this.padTop + this.innerHeight;
                        } else {
                            rowY = rowBottom;
                        }
                        // A repeat tap reports TAP_AGAIN only if no other code was set this frame.
                        // A new selection resets textOffsets so scrolled text starts over.
                        if (active && IxviLix.SwordCanvas.isReleasedIn(this.x + this.padLeft, visibleTop, this.x + this.padLeft + this.rowWidth, rowY)) {
                            if (this.selectedIndex == index && Widget.resultCode == 0) {
                                Widget.resultCode = ArtifactScreen.TAP_AGAIN;
                            }
                            this.selectedIndex = index;
                            this.textOffsets = new int[this.columnCount];
                            // A release within the first 25 px, the tick box, reports its own code
                            // and toggles the record's lock while editable.
                            if (this.showFlagIcons && IxviLix.SwordCanvas.isReleasedIn(this.x + this.padLeft, visibleTop, this.x + this.padLeft + 25, rowY)) {
                                Widget.resultCode = 268471808;
                                if (this.editable) {
                                    ((ItemRecord) this.items.items[index]).locked ^= true;
                                }
                            }
                        }
                        if (viewHeight <= 0) {
                            // The count includes the row cut off at the bottom; the overhang check
                            // after the loops takes it back out.
                            this.visibleCount = index - this.firstIndex + 1;
                            break;
                        }
                    }
                } else {
                    // Variable heights are laid out from row 0 so each row's y is known.
                    // textHeight is summed again while drawing, and itemHeight is left as the
                    // previous average: 300 px over 6 items gives 50.
                    int rowY = top + this.scrollY;
                    this.visibleCount = this.items.size;
                    if (this.items.size > 0) {
                        this.itemHeight = this.textHeight / this.items.size;
                    }
                    this.textHeight = 0;
                    this.firstIndex = -1;
                    scrollCorrection = 0;
                    for (int index = 0; index < this.items.size; index++) {
                        int rowHeight;
                        if (this.tableMode) {
                            rowHeight = this.drawDetailItem(painter, index, this.x + this.padLeft, rowY, this.selectedIndex == index, active);
                        } else if (this.cellMode) {
                            rowHeight = this.drawItemRow(painter, index, this.x + this.padLeft, rowY, active);
                        } else {
                            rowHeight = this.drawCellRow(painter, index, this.x + this.padLeft, rowY, this.selectedIndex == index, active);
                        }
                        if (Game.cursorVisible && Widget.touchState == 3 && instance == this && index == Widget.touchId) {
                            Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight - 3);
                        }
                        if (Game.cursorVisible && Widget.touchState == 4 && this.cellMode && index == Widget.touchId - this.id - 1) {
                            this.selectedIndex = index;
                            Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight);
                        }
                        if (Game.cursorVisible && Widget.touchState == 5) {
                            ItemRecord record = (ItemRecord) this.items.items[index];
                            if (instance == this && record != null && matchesValue(record, Widget.touchId)) {
                                Game.drawCursor(painter, this.x + this.padLeft, rowY, this.rowWidth, rowHeight - 3);
                            }
                        }
                        this.textHeight += rowHeight;
                        int rowBottom = rowHeight + rowY;
                        if (this.selectedIndex == index) {
                            if (rowY < top) {
                                scrollCorrection = top - rowY;
                            }
                            if (rowBottom > this.y + this.padTop + this.innerHeight) {
                                scrollCorrection = this.y + this.padTop + this.innerHeight - rowBottom;
                            }
                        }
                        int visibleTop;
                        if (rowY >= top) {
                            // firstIndex becomes the first row whose top is at or below the top of
                            // the view.
                            if (this.firstIndex < 0) {
                                this.firstIndex = index;
                            }
                            visibleTop = rowY;
                        } else {
                            visibleTop = top;
                        }
                        // Unlike the uniform path, the loop does not stop here, so textHeight
                        // still sums every row.
                        if (rowBottom >= this.y + this.padTop + this.innerHeight) {
                            viewHeight = this.y + this.padTop + this.innerHeight - rowBottom;
                            rowY = this.y + this.padTop + this.innerHeight;
                        } else {
                            rowY = rowBottom;
                        }
                        if (active && IxviLix.SwordCanvas.isReleasedIn(this.x + this.padLeft, visibleTop, this.x + this.padLeft + this.rowWidth, rowY)) {
                            if (this.selectedIndex == index) {
                                Widget.resultCode = ArtifactScreen.TAP_AGAIN;
                            }
                            this.selectedIndex = index;
                            this.textOffsets = new int[this.columnCount];
                        }
                        // visibleCount is set once, at the first row that reaches the bottom edge.
                        if (viewHeight <= 0 && this.visibleCount == this.items.size) {
                            this.visibleCount = index - this.firstIndex + 1;
                        }
                    }
                    if (oldScrollY != this.scrollY && this.selectedIndex < this.firstIndex && this.selectedIndex >= 0) {
                        this.selectedIndex = this.firstIndex;
                    }
                }
                // A negative overhang means the last counted row is cut off, so it is not counted
                // as visible.
                if (viewHeight < 0) {
                    this.visibleCount--;
                }
                // After a scroll, a selection below the visible rows is pulled up to the last
                // visible one.
                if (oldScrollY != this.scrollY && this.selectedIndex >= this.firstIndex + this.visibleCount) {
                    this.selectedIndex = this.firstIndex + this.visibleCount - 1;
                }
                // The keep-in-view correction applies only on frames with no scroll change and no
                // swipe.
                if (oldScrollY == this.scrollY && !IxviLix.SwordCanvas.swiped) {
                    this.scrollY += scrollCorrection;
                }
                this.fillArea(painter, this.x, this.y, this.width, this.height);
            } else if (this.text != null) {
                ByteUtil.drawTextAligned(painter, this.text, (this.width >> 1) + this.x, (this.height >> 1) + this.y, this.innerWidth, 17);
            }
            if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
                this.drawFrame(painter, this.x, this.y, this.width, this.height, this.borderStyle);
            }
            painter.setColor(savedColor);
            painter.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            // Cell taps are reported as id + hoverIndex: id 500 with hoverIndex 8 gives 508.
            if ((this.cellMode || this.showCheckboxes) && this.hoverIndex > 0) {
                Widget.resultCode = this.id + this.hoverIndex;
            }
        } else {
            this.drawGrid(painter, active);
        }
        if (active) {
            this.isPointerInside();
        }
        // The focus cursor frames the whole widget with the clip opened to the full screen, so it
        // is not cut off by the list's own clip.
        if (forceDraw || Game.cursorVisible && Widget.touchState == 0 && Widget.touchId == this.id) {
            painter.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            Game.drawCursor(painter, this.x, this.y, this.width, this.height);
        }
        // Returns the painter to the clip the caller had before draw began.
        painter.setClip(savedClipLeft, savedClipTop, savedClipWidth, savedClipHeight);
    }
}
