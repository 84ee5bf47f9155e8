/*
 * Builds menu nodes that are toolbar buttons with child items, created directly or decoded by
 * parse, and searched by menuId with findItem. paint lays enabled children out as a list growing
 * down or up from y depending on Game.menuFlipY, and it sets the shared Widget.resultCode to the
 * back command when a release lands on screen. applyResult then consumes Widget.resultCode: it
 * returns to parentMenu or closes the menu, opens a child that has its own children on the
 * ArtifactScreen, or runs an item's script. addBackItem appends back rows to every nested level
 * that has children.
 */
package app.ui;

import app.ui3.Painter;

public class MenuItem2 extends ToolbarButton {
    short commandId = 0;
    short commandArg;
    String label;
    short prefix;
    short menuId;
    byte[] script;
    MenuItem2 parentMenu;
    int flags2;

    public MenuItem2(int commandId, int commandArg, String caption, int prefix, int menuId) {
        super(commandId);
        this.caption = caption;
        this.setBounds(0, 0, 80, Game.fontHeight + 6);
        this.borderStyle = 52;
        this.highlightWidth = 54;
        // This second call leaves width 0 and height 27; a parent's paint later gives each row the
        // menu's width.
        this.setBounds(0, 0, 0, 9 * 3);
        this.commandId = (short)commandId;
        this.commandArg = (short)commandArg;
        this.label = caption;
        this.prefix = (short)prefix;
        this.menuId = (short)menuId;
        // Only label gets the prefix text and a space; caption keeps the bare text passed in.
        if (this.prefix != 0) {
            this.label = (new StringBuffer(String.valueOf(ByteUtil.prefixText(this.prefix)))).append(" ").append(this.label).toString();
        }

    }

    // Returns the number of bytes consumed.
    public final int parse(byte[] data, int offset) {
        int start = offset;
        // Layout: 2-byte big-endian commandId, 2-byte commandArg, 1 length byte, that many UTF-8
        // label bytes, 1 signed prefix byte, 2-byte menuId, then objects read by Game.readObjects.
        this.commandId = (short)ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        this.commandArg = (short)ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        // Masking with 255 makes a length byte such as 0xC8 read as 200 rather than negative.
        short length = (short)(data[offset++] & 255);
        this.label = ByteUtil.decodeUtf8(data, offset, length);
        offset += length;
        this.prefix = (short)data[offset++];
        if (this.prefix == 0) {
            this.prefix = 10;
        }

        this.caption = this.label;
        // id mirrors commandId so findById in applyResult can locate this item by the command it
        // carries.
        this.id = this.commandId;
        this.menuId = (short)ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        ObjectList list = new ObjectList();
        // readObjects returns the bytes it consumed, which are added to offset; only the first
        // decoded object is kept, as the script.
        offset = Game.readObjects(data, offset, list, false, this.menuId) + offset;
        if (list.size > 0) {
            this.script = (byte[])list.items[0];
        }

        return offset - start;
    }

    /**
     * Matches on menuId, with id -1 meaning any id and a null name meaning any label. All direct
     * children are checked first, then each child's subtree in order, so a shallow match beats a
     * deeper one; every child is cast to MenuItem2.
     */
    public final MenuItem2 findItem(int id, String name) {
        int nestedIndex;
        MenuItem2 item;
        int count;
        if (this.children != null) {
            count = this.children.size;

            for(int index = 0; index < count; ++index) {
                item = (MenuItem2)this.children.items[index];
                if ((item.menuId == id || id == -1) && (name == null || item.label.equals(name))) {
                    return item;
                }
            }

            for(nestedIndex = 0; nestedIndex < count; ++nestedIndex) {
                item = ((MenuItem2)this.children.items[nestedIndex]).findItem(id, name);
                if (item != null) {
                    return item;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds a plain ToolbarButton styled like a menu row, adds it as a child and returns it for
     * further setup.
     */
    public final ToolbarButton createSubMenu(String caption, int iconId) {
        ToolbarButton button = new ToolbarButton(iconId);
        button.caption = caption;
        button.borderStyle = 52;
        button.highlightWidth = 54;
        button.setBounds(0, 0, 0, 9 * 3);
        this.addChild(button);
        return button;
    }

    /**
     * Recursion runs before the back row is added, so each level with children gets exactly one
     * back row at its end, the new row is never itself visited, and childless items get none.
     */
    public final void addBackItem() {
        if (this.children != null && this.children.size > 0) {
            for(int index = 0; index < this.children.size; ++index) {
                ((MenuItem2)this.children.items[index]).addBackItem();
            }

            // 268435456 is the command id of the "back" item
            MenuItem2 backItem = new MenuItem2(268435456, 0, "返回上一级", 0, 0);
            backItem.borderStyle = 56;
            backItem.highlightWidth = 56;
            this.children.add(backItem);
        }

    }

    /**
     * Widget.resultCode carries the pending command id; 0 means none.
     */
    public final void applyResult(ArtifactScreen screen) {
        if (Widget.resultCode != 0) {
            if (Widget.resultCode == 268435456) {
                Widget.resultCode = 0;
                if (this.parentMenu == null) {
                    screen.menuOpen = false;
                } else {
                    screen.activeMenu = this.parentMenu;
                }
            } else {
                // If no widget has this id, or the match is not a MenuItem2, resultCode is left
                // set.
                Widget widget = this.findById(Widget.resultCode);
                if (widget != null) {
                    MenuItem2 item;
                    if (MenuItem2.class.isInstance(widget)) {
                        item = (MenuItem2)widget;
                        if (item.children != null && item.children.size > 0) {
                            // The submenu is placed at this menu's x and y and made as wide as its
                            // widest enabled child.
                            item.setBounds(this.x, this.y, item.getMaxWidth(), item.advance);
                            screen.activeMenu = item;
                            Widget.resultCode = 0;
                        }

                        // This check is independent of the one above, so an item with children and
                        // a non-negative menuId both opens and runs its script.
                        if (item.menuId >= 0) {
                            screen.runScript(item.script, 0, false, item.menuId, item.label);
                            screen.menuTitle = item.caption;
                            Widget.resultCode = 0;
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void paint(Painter painter, boolean handleInput, boolean showChildren) {
        // Without children, or when showChildren is false, the item paints as an ordinary button.
        if (this.children == null || this.children.size == 0 || !showChildren) {
            super.draw(painter, handleInput);
        } else {
            // The clip is saved here and restored after the children paint, since child painting
            // can change it.
            this.clipX = painter.getClipLeft();
            this.clipY = painter.getClipTop();
            this.clipWidth = painter.getClipWidth();
            this.clipHeight = painter.getClipHeight();
            if ((this.flags & 1) > 0) {
                this.paintSelf(painter);
            }

            int itemY = this.y, rowsHeight = this.getChildrenHeight();
            // a ground behind the rows, as the tooltips have (Game.drawPanel)
            Game.drawPanel(painter, this.x, this.y < Game.menuFlipY ? this.y + this.padTop : this.y - this.padTop - rowsHeight,
                    this.width, rowsHeight, 0x101828);
            // Any release inside the whole screen records the back command before the children are
            // painted.
            if (handleInput && IxviLix.SwordCanvas.isReleasedIn(0, 0, Game.screenWidth, Game.screenHeight)) {
                Widget.resultCode = 268435456;
            }

            int index;
            Widget child;
            // Below the threshold the items are laid out downward, otherwise upward.
            if (this.y < Game.menuFlipY) {
                // Example: y 40, padTop 4 and two rows of advance 27 place rows at 44 and 71, end
                // itemY at 98, and give a frame height of 98 - 40 + 4 = 62.
                itemY += this.padTop;
                if (this.children != null) {
                    for(index = 0; index < this.children.size; ++index) {
                        child = (Widget)this.children.items[index];
                        if (child != null && child.enabled) {
                            child.setBounds(this.x, itemY, this.width, child.advance);
                            child.paint(painter, handleInput, false);
                            itemY += child.advance;
                        }
                    }

                    if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
                        drawFrame(painter, this.x, this.y, this.width, itemY - this.y + this.padTop, this.borderStyle);
                        if (this.borderStyle == 4) {
                            // Style 4 adds a second frame inset 5 pixels on each side.
                            drawFrame(painter, this.x + 5, this.y + 5, this.width - 10, itemY - this.y + this.padTop - 10, this.borderStyle);
                        }
                    }

                }
            } else {
                if (this.children != null) {
                    itemY -= this.padTop;

                    // Walking last to first keeps the first child on top: with y 200, padTop 4 and
                    // two rows of 27, rows land at 169 and 142, and the frame starts at 138 with
                    // height 62.
                    for(index = this.children.size - 1; index >= 0; --index) {
                        child = (Widget)this.children.items[index];
                        if (child != null && child.enabled) {
                            itemY -= child.advance;
                            child.setBounds(this.x, itemY, this.width, child.advance);
                            child.paint(painter, handleInput, false);
                        }
                    }
                }

                if ((this.flags & 2) > 0 && this.borderStyle >= 0) {
                    drawFrame(painter, this.x, itemY - this.padTop, this.width, this.y - itemY + this.padTop, this.borderStyle);
                    if (this.borderStyle == 4) {
                        drawFrame(painter, this.x + 5, itemY - this.padTop + 5, this.width - 10, this.y - itemY + this.padTop - 10, this.borderStyle);
                    }
                }
            }

            painter.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
    }

        /**
         * Marks each direct child enabled so it is painted and counted by getChildrenHeight and
         * getMaxWidth; deeper levels are not touched.
         */
        public final void expandAll(boolean expand) {
            if (this.children != null) {
                for(int index = this.children.size - 1; index >= 0; --index) {
                    ((Widget)this.children.items[index]).enabled = true;
                }

            }
        }

        /**
         * Sums the advance of enabled children only; returns 0 when there are none.
         */
        public final int getChildrenHeight() {
            int height = 0;
            if (this.children != null) {
                for(int index = this.children.size - 1; index >= 0; --index) {
                    Widget child = (Widget)this.children.items[index];
                    if (child.enabled) {
                        height += child.advance;
                    }
                }
            }

            return height;
        }

        /**
         * Each enabled row needs its text width plus 6, plus Game.iconWidth when it is a button
         * with iconId of 0 or more; text 40 and icon 16 give 62. Returns 80 without a child list
         * and 0 when no child is enabled.
         */
        public final int getMaxWidth() {
            if (this.children != null) {
                int maxWidth = 0;

                for(int index = this.children.size - 1; index >= 0; --index) {
                    Widget child = (Widget)this.children.items[index];
                    if (child.enabled) {
                        if (MenuItem2.class.isInstance(child)) {
                            MenuItem2 item = (MenuItem2)child;
                            if (item.menuId == 310) {
                                // As a side effect, the item with menuId 310 gets one of two
                                // suffixes on its caption for switchState 1 or 2; other states
                                // leave the caption as it was.
                                if (Game.settings.switchState == 1) {
                                    item.caption = (new StringBuffer(String.valueOf(item.label))).append(" 关闭").toString();
                                }
                                if (Game.settings.switchState == 2) {
                                    item.caption = (new StringBuffer(String.valueOf(item.label))).append(" 开启").toString();
                                }
                            }
                        }

                        int itemWidth = ByteUtil.textWidth(child.caption) + 6;
                        if (ToolbarButton.class.isInstance(child) && ((ToolbarButton)child).iconId >= 0) {
                            itemWidth += Game.iconWidth();
                        }

                        if (itemWidth > maxWidth) {
                            maxWidth = itemWidth;
                        }
                    }
                }

                return maxWidth;
            } else {
                return 80;
            }
        }

    @Override
    public final void draw(Painter painter, boolean handleInput) {
        // Delegates to paint with showChildren true, so a plain draw call shows the open list.
        paint(painter, handleInput, true);
    }
}
