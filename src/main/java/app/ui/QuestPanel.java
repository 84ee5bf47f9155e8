/*
 * Renders a detail pane for the record selected in an attached ItemListView, or for an explicit
 * overrideTarget. drawContent paints a header and returns its height: a framed icon and name for
 * skills, items and StringBlocks, or a centred title with a separator. drawChildren fills the body
 * below a given top. Quests get a hand-laid status, condition, reward and choice layout with
 * clickable item slots. SpriteHeader entries get sender, time, content and attachment rows, and
 * other types are turned into a text string drawn in scrolling, paged, single-line or plain mode.
 * Scroll offsets, the wrapped text and the picked reward persist across frames and reset when the
 * shown target object or the text content changes; variants 1 and 2 own three children reached by
 * index, and the body code relies on that order.
 */
package app.ui;

import app.ui3.Painter;

// Quest details / mail / item description panel
public final class QuestPanel extends Widget {
    /**
     * Layout switch: 1 and 2 build three children and let setBounds place child 0, while 3 (and 4
     * for unparsed items) replaces the item body with a centred level and status line.
     */
    int variant;
    /**
     * Supplies the selected ItemRecord (description, extra payload, color) to both header and
     * body; null is treated the same as having no selection.
     */
    public ItemListView source;
    /**
     * When non-null it takes priority over the selected record's extra payload in both header and
     * body.
     */
    public Object overrideTarget;
    /**
     * Compared by identity each frame; a different target resets scroll, text height, selection,
     * reward scroll and condition offsets.
     */
    private Object lastTarget;
    /**
     * Horizontal scroll state of the quest reward text: drawTextWithEllipsis returns the new value
     * and receives it again next frame.
     */
    private int rewardScroll;
    /**
     * Reward or choice item picked by a release on its slot; it drives the slot highlight, the
     * tooltip and the style of child 1.
     */
    public Item selectedItem;
    /**
     * Compared with equals, so a new String with the same content keeps the wrapped buffer, the
     * page and the scroll position.
     */
    public String lastText;
    /**
     * Wrapped lines of lastText, built lazily once per text and reused every frame until the text
     * changes.
     */
    public ObjectList textBuffer;
    private int optionOffsets[];
    /**
     * Written both by the header name in drawContent and by single-line body text, so the two
     * share one scroll offset.
     */
    private int subScroll;

    /**
     * Body text modes are tested in the order scrollable, paged, singleLine, then plain wrapping;
     * only the first flag that is set has any effect.
     */
    public boolean scrollable;
    public boolean paged;
    /**
     * Zero-based page of textBuffer in paged mode; it returns to 0 whenever the text changes.
     */
    private int pageIndex;
    /**
     * In quest bodies this skips description, status and conditions so the reward line starts at
     * the top.
     */
    public boolean compact;
    public boolean singleLine;

    public int selectedIndex;

    /**
     * Variant 0 creates no child widgets.
     */
    public QuestPanel() { this(0); }

    public QuestPanel(int variant) {
        borderStyle = 1;
        // Value 15 sets bit 0x8, without which drawChildren draws nothing, and bit 0x4, which
        // leaves the skill name out of skill text.
        flags = 15;
        // Same color that paged mode fills behind its page indicator.
        backColor = 0x102327;
        this.selectedIndex = 0;
        this.scrollable = false;
        this.singleLine = false;
        this.variant = variant;

        // Both variants add children in the same order, so indices 0, 1 and 2 mean the same
        // widgets in setBounds and drawChildren; variant 2 only differs in its first caption and
        // in starting child 0 disabled.
        if (this.variant == 1) {
            Widget mailButton = new ToolbarButton(ArtifactScreen.VIEW_MAIL);
            mailButton.caption = "\u67e5\u770b\u90ae\u4ef6";
            addChild(mailButton);
            Widget infoButton = new ToolbarButton(ArtifactScreen.VIEW_ITEM);
            infoButton.caption = "\u67e5\u770b\u7269\u54c1";
            addChild(infoButton);
            // zero-sized child used to draw the frame around the reward / attachment block
            ToolbarButton hidden = new ToolbarButton(0x10000E00);
            hidden.setBounds(-1, -1, 0, 0);
            hidden.flags = 0;
            addChild(hidden);
        } else if (this.variant == 2) {
            Widget questButton = new ToolbarButton(ArtifactScreen.VIEW_MAIL);
            questButton.caption = "\u67e5\u770b\u4efb\u52a1";
            questButton.enabled = false;
            addChild(questButton);
            Widget infoButton = new ToolbarButton(ArtifactScreen.VIEW_ITEM);
            infoButton.caption = "\u67e5\u770b\u7269\u54c1";
            addChild(infoButton);
            // zero-sized child used to draw the frame around the reward / attachment block
            ToolbarButton hidden = new ToolbarButton(0x10000E00);
            hidden.setBounds(-1, -1, 0, 0);
            hidden.flags = 0;
            addChild(hidden);
        }
    }

    /**
     * Returns the header height in pixels, or 0 when no header is drawn.
     */
    @Override
    protected final int drawContent(Painter g, boolean focused) {
        int y = this.y + padTop;
        // Fetched again in drawChildren, so header and body read the same selection in one frame.
        ItemRecord ir = (this.source != null) ? this.source.getSelectedItem() : null;

        // entries without an own header fall back to the panel label
        if (this.overrideTarget == null
                && (ir == null || ir.extra == null
                    || LabelEntry.class.isInstance(ir.extra)
                    || GroupEntry.class.isInstance(ir.extra)
                    || Sprite.class.isInstance(ir.extra))) {
            // Returned height is the text height plus 8: 3 px gap to the separator and 5 below it,
            // so a 14 px caption gives 22.
            if (this.caption != null) {
                int h = y + ByteUtil.drawTextAligned(g, this.caption,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    y, this.innerWidth, 1) + 3;
                // Two copies of tile 0x20 are placed at the same centre point with different
                // anchor arguments.
                Game.separatorTiles.drawTileAnchored(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    h, 24, 0);
                Game.separatorTiles.drawTile(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    h, 4);
                return h + 5 - y;
            }
            // Nothing usable is selected and there is no caption, so the header takes no space.
            return 0;
        }

        // The earlier test guarantees that, with no override, ir and ir.extra are both non-null
        // here.
        Object headerEntity = (this.overrideTarget != null) ? this.overrideTarget : ir.extra;
        // State 1 or 3 uses the stored target, 2 looks up a skill by group, and 4 or 5 a mark by
        // key code; any other state keeps the SelectionState itself, which matches no branch below
        // and yields 0.
        if (SelectionState.class.isInstance(headerEntity)) {
            SelectionState sa = (SelectionState)headerEntity;
            headerEntity = (sa.state == 1 || sa.state == 3) ? sa.target :
                           (sa.state == 2) ? Game.hero.findSkillHelper(sa.group, -1) :
                           (sa.state == 4 || sa.state == 5) ? Game.hero.findMark(sa.keyCode) :
                           headerEntity;
        }

        // Box width is name width plus icon width plus 20 px padding, clamped to innerWidth; a 60
        // px name with a 16 px icon needs 96, and if innerWidth is 80 the name keeps 80 - 36 = 44
        // px and scrolls.
        if (Skill.class.isInstance(headerEntity)) {
            Skill skill = (Skill)headerEntity;
            int hdrWidth = ByteUtil.textWidth(skill.name) + Game.iconWidth() + 20;
            if (hdrWidth > this.innerWidth) hdrWidth = this.innerWidth;
            int hdrX = this.x + ((this.width - hdrWidth) >> 1);
            // Frame sits 8 px below the panel top and is font height + 6 tall; icon and text start
            // 4 px inside it at y + 12.
            drawFrame(g, hdrX, this.y + 8, hdrWidth, Game.fontHeight() + 6, 2);
            int nameWidth = hdrWidth - (Game.iconWidth() + 20);
            int iconX = hdrX + 10;
            skill.drawIcon(g, iconX, this.y + 12, false);
            int nameX = iconX + Game.iconWidth();
            // Name is vertically centred on the icon row, and the color falls back to 0xFFF2A1
            // (16773793), the body's default text color, when no record is selected.
            this.subScroll = ByteUtil.drawTextWithEllipsis(g, skill.name, nameX,
                this.y + 12 + (Game.fontHeight() >> 1),
                this.subScroll, nameWidth, true, 6, (ir != null) ? ir.color : 16773793, (byte)0, 0);
            // Height does not depend on the clamped box width, so every framed header takes 12 +
            // font height.
            return 12 + Game.fontHeight();
        } else if (Item.class.isInstance(headerEntity)) {
            Item item = (Item)headerEntity;
            int hdrWidth = ByteUtil.textWidth(item.name) + Game.iconWidth() + 20;
            if (hdrWidth > this.innerWidth) hdrWidth = this.innerWidth;
            int hdrX = this.x + ((this.width - hdrWidth) >> 1);
            drawFrame(g, hdrX, this.y + 8, hdrWidth, Game.fontHeight() + 6, 2);
            int nameWidth = hdrWidth - (Game.iconWidth() + 20);
            int iconX = hdrX + 10;
            item.drawSlot(g, iconX, this.y + 12, 20, false, false);
            int nameX = iconX + Game.iconWidth();
            this.subScroll = ByteUtil.drawTextWithEllipsis(g, item.name, nameX,
                this.y + 12 + (Game.fontHeight() >> 1),
                this.subScroll, nameWidth, true, 6, ByteUtil.getColor(item.rank), (byte)0, 0);
            return 12 + Game.fontHeight();
        } else if (StringBlock.class.isInstance(headerEntity)) {
            StringBlock gem = (StringBlock)headerEntity;
            int hdrWidth = ByteUtil.textWidth(gem.keyName) + Game.iconWidth() + 20;
            if (hdrWidth > this.innerWidth) hdrWidth = this.innerWidth;
            int hdrX = this.x + ((this.width - hdrWidth) >> 1);
            drawFrame(g, hdrX, this.y + 8, hdrWidth, Game.fontHeight() + 6, 2);
            int nameWidth = hdrWidth - (Game.iconWidth() + 20);
            int iconX = hdrX + 10;
            Game.drawIconById(g, gem.code, iconX, this.y + 12, 20);
            int nameX = iconX + Game.iconWidth();
            this.subScroll = ByteUtil.drawTextWithEllipsis(g, gem.keyName, nameX,
                this.y + 12 + (Game.fontHeight() >> 1),
                this.subScroll, nameWidth, true, 6, (ir != null) ? ir.color : 16773793, (byte)0, 0);
            return 12 + Game.fontHeight();
        } else if (QuestNode.class.isInstance(headerEntity)) {
            QuestNode node = (QuestNode)headerEntity;
            if (node.kind != 1) {
                int h = y + ByteUtil.drawTextAligned(g, node.title,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    y, this.innerWidth, 1) + 3;
                Game.separatorTiles.drawTileAnchored(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    h, 24, 0);
                Game.separatorTiles.drawTile(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    h, 4);
                return h + 5 - y;
            }
            return 0;
        }
        // Any other type, including an unresolved SelectionState, has no header.
        return 0;
    }

    @Override
    public final void setBounds(int px, int py, int pw, int ph) {
        super.setBounds(px, py, pw, ph);
        // Only variants 1 and 2 own children; child 0 is centred horizontally with its top at
        // mid-height and a size of 100x22, so x 0, width 240, height 300 puts it at (70,150).
        // Children 1 and 2 are placed while drawing.
        if (!(this.variant == 1 || this.variant == 2)) return;
        ((ToolbarButton)this.children.items[0]).setBounds(
            this.x + (this.width >> 1) - 50,
            this.y + (this.height >> 1), 100, 22);
    }

    @Override
    protected final void drawChildren(Painter g, int fixedY, boolean focused) {
        // Bit 0x8 of flags gates the whole body; the constructor sets it.
        if ((this.flags & 0x8) <= 0) return;

        int bottomY = this.y + this.padTop + this.innerHeight;
        // Clears the body from fixedY to the inner bottom before anything else is drawn; all
        // content below is offset by scrollY.
        fillArea(g, this.x + this.padLeft, fixedY,
            this.innerWidth, bottomY - fixedY);

        ItemRecord ir = (this.source != null) ? this.source.getSelectedItem() : null;
        String text;

        // Text source precedence: the panel's own text when nothing is selected, then the record's
        // description, then the panel text (or "") for a record without payload, and otherwise the
        // payload-specific rendering.
        if (ir == null && this.overrideTarget == null) {
            text = this.text;
        } else if (ir != null && ir.description != null) {
            text = ir.description;
        } else if (this.overrideTarget == null && ir.extra == null) {
            text = (this.text != null) ? this.text : "";
        } else {
            Object lookupEntity;
            if (this.overrideTarget != null) {
                // A different target object starts the structured body from the top with nothing
                // selected.
                if (this.lastTarget != this.overrideTarget) {
                    this.lastTarget = this.overrideTarget;
                    this.textHeight = this.scrollY = 0;
                    this.selectedItem = null;
                    this.rewardScroll = 0;
                    this.optionOffsets = null;
                }
                lookupEntity = this.overrideTarget;
            } else {
                if (this.lastTarget != ir.extra) {
                    this.lastTarget = ir.extra;
                    this.textHeight = this.scrollY = 0;
                    this.selectedItem = null;
                    this.rewardScroll = 0;
                    this.optionOffsets = null;
                }
                lookupEntity = ir.extra;
            }

            // Same resolution as in drawContent, so header and body show the same entity.
            if (SelectionState.class.isInstance(lookupEntity)) {
                SelectionState sa = (SelectionState)lookupEntity;
                lookupEntity = (sa.state == 1 || sa.state == 3) ? sa.target :
                               (sa.state == 2) ? Game.hero.findSkillHelper(sa.group, -1) :
                               (sa.state == 4 || sa.state == 5) ? Game.hero.findMark(sa.keyCode) :
                               lookupEntity;
            }

            // Quest body: the layout is measured while drawing, and curY ends as the total content
            // height.
            if (Quest.class.isInstance(lookupEntity)) {
                int detailBottom = 0;
                int scrollbarX = this.innerWidth;
                Quest quest = (Quest)lookupEntity;

                // Uses textHeight from the previous frame; after a reset it is 0, so the first
                // frame draws without a scrollbar and the next adds one if the content overflowed.
                // The bar takes 20 px from the text width.
                if (this.textHeight > this.y + this.padTop + this.innerHeight - fixedY) {
                    this.scrollY = drawScrollbar(g, this.scrollY, this.textHeight,
                        this.x + this.padLeft + this.innerWidth - 10, fixedY,
                        this.y + this.padTop + this.innerHeight - fixedY,
                        this.innerWidth - 20, focused);
                    scrollbarX -= 20;
                }

                g.setColor(0xFFF2A1);
                int curY;
                String line;
                int lw;

                // Non-compact layout: description, status line, task info and the condition list.
                if (!this.compact) {
                    lw = ByteUtil.drawText(g, quest.description,
                        this.x + this.padLeft, this.scrollY + fixedY, scrollbarX);
                    line = "\u5b8c\u6210\u72b6\u6001\uff1a";
                    ByteUtil.drawText(g, line,
                        this.x + this.padLeft, this.scrollY + fixedY + lw, 0);

                    // Status word starts right after the label, on the same row as the label.
                    int statusX = this.x + this.padLeft + ByteUtil.textWidth(line);
                    line = "";
                    // Only states 1, 3 and 5 have a word and color; any other state draws an empty
                    // string next to the label.
                    if (quest.state == 1) {
                        line = " \u672a\u5b8c\u6210";
                        g.setColor(0xFF1A03);
                    } else if (quest.state == 3) {
                        line = " \u5df2\u5b8c\u6210";
                        g.setColor(0x2CDC09);
                    } else if (quest.state == 5) {
                        line = " \u5df2\u5931\u8d25";
                        g.setColor(0xFF1A03);
                    }

                    // lw accumulates the height of each drawn row, so curY below is measured from
                    // the body top.
                    lw += ByteUtil.drawText(g, line, statusX, this.scrollY + fixedY + lw, 0);
                    g.setColor(0xFFF2A1);
                    curY = lw + ByteUtil.drawText(g, "\u4efb\u52a1\u63cf\u8ff0\uff1a",
                        this.x + this.padLeft, this.scrollY + fixedY + lw, scrollbarX);
                    if (quest.infoBytes != null) {
                        g.setColor(0xFFFFFF);
                        // Decodes the whole byte array as UTF-8 (end argument -1) before wrapping
                        // it.
                        curY += ByteUtil.drawText(g,
                            ByteUtil.decodeUtf8(quest.infoBytes, 0, -1),
                            this.x + this.padLeft, this.scrollY + fixedY + curY, scrollbarX);
                    }

                    g.setColor(0xFFF2A1);
                    // detailBottom marks the top of the framed condition and reward block, 10 px
                    // below the details.
                    detailBottom = curY + 10;
                    line = "\u6761\u4ef6\uff1a";
                    ByteUtil.drawText(g, line,
                        this.x + this.padLeft + 10, this.scrollY + fixedY + detailBottom, 0);

                    // Condition lines are indented by the label width.
                    int condX = this.x + this.padLeft + 10 + ByteUtil.textWidth(line);
                    if (quest.conditionTexts != null && quest.conditionTexts.length > 0) {
                        // Allocated per target, and again when the quest gains conditions. It holds one horizontal scroll offset per
                        // condition, fed back into drawClippedText each frame so long lines keep
                        // scrolling.
                        if (this.optionOffsets == null || this.optionOffsets.length < quest.conditionTexts.length) {
                            this.optionOffsets = new int[quest.conditionTexts.length];
                        }
                        curY = detailBottom;
                        // Indexes progress and conditionCounts with the same j, so both must be at
                        // least as long as conditionTexts; each line shows the text and
                        // "done/needed".
                        for (int j = 0; j < quest.conditionTexts.length; j++) {
                            String ct = ByteUtil.decodeUtf8(quest.conditionTexts[j], 0, -1);
                            this.optionOffsets[j] = ByteUtil.drawTextWithEllipsis(g,
                                ct + " " + quest.progress[j] + "/" + quest.conditionCounts[j],
                                condX, this.scrollY + fixedY + curY,
                                this.optionOffsets[j], this.x + (this.width - condX), true);
                            // One rowHeight per condition, whatever the wrapped length.
                            curY += Game.rowHeight;
                        }
                    } else {
                        ByteUtil.drawText(g, "\u65e0", condX,
                            this.scrollY + fixedY + detailBottom, -1);
                        // With no conditions a single placeholder row is still reserved.
                        curY = detailBottom + Game.rowHeight;
                    }
                } else {
                    // Compact mode leaves detailBottom at 0.
                    curY = 0;
                }

                // Whole multiples of 10000 and values above 1000000 are shown in units of 10000,
                // truncated: 50000 shows 5 and 1234567 shows 123; 15000 and 0 are printed as is.
                if (quest.expReward % 10000L == 0L && quest.expReward != 0L ||
                    quest.expReward > 1000000L) {
                    line = "\u5956\u52b1\uff1a" + (quest.expReward / 10000L) + "\u4e07\u7ecf\u9a8c";
                } else {
                    line = "\u5956\u52b1\uff1a" + quest.expReward + "\u7ecf\u9a8c";
                }
                ByteUtil.drawText(g, line,
                    this.x + this.padLeft + 10, this.scrollY + fixedY + curY, -1);
                // Reward text scrolls in the space between the label end and the scrollbar edge.
                int rewardX = this.x + this.padLeft + 10 + ByteUtil.textWidth(line);
                this.rewardScroll = ByteUtil.drawTextWithEllipsis(g, quest.rewardText,
                    rewardX, this.scrollY + fixedY + curY, this.rewardScroll,
                    this.x + (scrollbarX - rewardX), true);

                // Item slots line up just after the width of the reward label.
                int itemX = this.x + this.padLeft + 10 +
                    ByteUtil.textWidth("\u5956\u52b1\uff1a");
                curY += Game.rowHeight;

                // Bit 1 marks a reward group and bit 2 a choice group; each loop pass handles the
                // lowest set bit and clears it, so rewards are always drawn before choices and the
                // loop runs at most twice.
                byte groupMask = 0;
                if (quest.rewards != null) groupMask = (byte)(groupMask | 1);
                if (quest.choices != null) groupMask = (byte)(groupMask | 2);

                int x2 = 0, y2 = 0;
                boolean hovered = false;
                int totalCount = 0;

                while (groupMask > 0) {
                    // 5 px gap above each group.
                    curY += 5;
                    Item[] curGroup = null;
                    String label = null;

                    if ((groupMask & 1) != 0) {
                        label = "\u7269\u54c1\uff1a";
                        ByteUtil.drawText(g, label,
                            this.x + this.padLeft + 10, this.scrollY + fixedY + curY, -1);
                        curGroup = quest.rewards;
                        groupMask = (byte)(groupMask & 0xFE);
                    } else if ((groupMask & 2) != 0) {
                        // Separator between groups only if the reward group actually held slots.
                        if (totalCount > 0) {
                            Game.separatorTiles.drawTileAnchored(g, 0x20,
                                this.x + this.padLeft + (this.innerWidth >> 1),
                                this.scrollY + fixedY + curY + 5, 24, 0);
                            Game.separatorTiles.drawTile(g, 0x20,
                                this.x + this.padLeft + (this.innerWidth >> 1),
                                this.scrollY + fixedY + curY + 5, 4);
                            curY += 10;
                        }
                        label = "\u9009\u62e9\uff1a";
                        ByteUtil.drawText(g, label,
                            this.x + this.padLeft + 10, this.scrollY + fixedY + curY, -1);
                        curGroup = quest.choices;
                        groupMask = (byte)(groupMask & 0xFD);
                    }

                    if (curGroup != null) {
                        totalCount += curGroup.length;

                        // Slots are 40 px apart with a 38x38 hit box; with itemX 60 they sit at
                        // 60, 100 and 140. Null entries leave an empty gap.
                        for (int j = 0; j < curGroup.length; j++) {
                            if (curGroup[j] != null) {
                                Game.separatorTiles.drawTileUnclipped(g, 0x21,
                                    itemX + (j * 40) - 2, this.scrollY + fixedY + curY - 2, 0);
                                curGroup[j].drawSlot(g, itemX + (j * 40), this.scrollY + fixedY + curY,
                                    0, true, false);
                                if (focused && IxviLix.SwordCanvas.isReleasedIn(
                                    itemX + j * 40, this.scrollY + fixedY + curY,
                                    itemX + j * 40 + 38, this.scrollY + fixedY + curY + 38)) {
                                    // A second release on the already selected slot stores child
                                    // 1's id in the shared resultCode. The
                                    // clearing test below checks for that value, so this release
                                    // does not also deselect the item.
                                    if (this.selectedItem == curGroup[j]) {
                                        Widget.resultCode =
                                            ((Widget)this.children.items[1]).id;
                                    }
                                    // Any release on a slot selects it and marks the frame as
                                    // handled, so the deselect test below leaves it alone.
                                    this.selectedItem = curGroup[j];
                                    hovered = true;
                                }

                                // Selected slot gets a highlight; x2 and y2 become the tooltip
                                // anchor, 19 px right of and 54 px below the slot's top-left
                                // corner.
                                if (this.selectedItem != null && this.selectedItem == curGroup[j]) {
                                    x2 = itemX + j * 40;
                                    y2 = this.scrollY + fixedY + curY;
                                    Game.spriteRenderer.drawWith(g, 0x0D, Game.spriteFrame,
                                        x2 - 2, y2 - 2, null);
                                    x2 += 19;
                                    y2 += 54;
                                }
                            }
                        }
                        // Each group row advances by the item icon height plus 5.
                        curY += Game.itemIcons.frames[0].getHeight() + 5;
                    }
                }

                // Child 1 is disabled when neither group has any slots.
                if (totalCount <= 0) {
                    ((ToolbarButton)this.children.items[1]).enabled = false;
                } else {
                    ToolbarButton btnRef = (ToolbarButton)this.children.items[1];
                    // One style is used when an item is picked or only one slot exists, another
                    // when a choice is still pending.
                    if (this.selectedItem != null || totalCount == 1) {
                        btnRef.borderStyle = 23;
                        btnRef.highlightWidth = 27;
                    } else {
                        btnRef.borderStyle = 29;
                        btnRef.highlightWidth = 29;
                    }
                    // Placed 8 px under the last group and drawn here directly; the 30 px advance
                    // covers the gap plus its 22 px height.
                    btnRef.setBounds(itemX, this.scrollY + fixedY + curY + 8, 80, 22);
                    btnRef.enabled = true;
                    btnRef.draw(g, focused);
                    curY += 30;
                }

                // Clears the selection only when the panel is focused, a release landed inside the
                // panel but not on a slot, and resultCode does not hold child 1's id.
                if (!(hovered || !focused || !IxviLix.SwordCanvas.isReleasedIn(this.x, this.y,
                    this.x + this.width, this.y + this.height) ||
                    Widget.resultCode == ((Widget)this.children.items[1]).id)) {
                    this.selectedItem = null;
                }

                // The frame around the block is drawn by child 2 and spans from 6 px above
                // detailBottom to 6 px below curY.
                if (detailBottom != curY && !this.compact) {
                    if (quest.rewards != null || quest.choices != null) curY += 6;
                    ((Widget)this.children.items[2]).draw(g, focused);
                    ((Widget)this.children.items[2]).drawFrame(g, this.x + this.padLeft,
                        this.scrollY + fixedY + detailBottom - 6, scrollbarX, curY - detailBottom + 12, 2);
                    curY += 10;
                }

                // Clip is widened to the full canvas so the tooltip can extend outside the panel.
                if (this.selectedItem != null && focused) {
                    g.setClip(0, 0, Game.canvasWidth, Game.canvasHeight);
                    this.selectedItem.drawTooltip(g, x2, y2, this.x + this.padLeft, 0, this.innerWidth,
                        this.scrollY + fixedY + curY, (byte)0, (byte)0, true, this);
                }

                // Empty text tells the common tail that drawing is done; textHeight keeps the
                // measured height for the next frame's scrollbar decision.
                text = "";
                this.textHeight = curY;
            } else if (SpriteHeader.class.isInstance(lookupEntity)) {
                int scrollbarX = this.innerWidth;
                SpriteHeader gem = (SpriteHeader)lookupEntity;
                String line = "\u53d1\u4fe1\u4eba\uff1a" + gem.name;
                // Extra row only when cropX is non-zero; it shows cropY and cropX with their
                // labels.
                if (gem.cropX != 0) {
                    line = line + "\n\u53d1\u4fe1\u4eba\u7b49\u7ea7\uff1a" + gem.cropY + "\u8f6c" +
                        gem.cropX + "\u7ea7";
                }
                line = line + "\n\u65f6\u95f4\uff1a" +
                    ByteUtil.formatDate(gem.delay, (byte)1);
                if (gem.loaded) {
                    // Width is multiplied by 60 before formatting as a time.
                    line = line + " " + ByteUtil.formatTime(gem.width * 60, (byte)1, 2);
                }
                line = line + "\n\u6807\u9898\uff1a" +
                    ((gem.title == null) ? "\u65e0" : gem.title);

                // Same previous-frame scrollbar rule as the quest body.
                if (this.textHeight > this.y + this.padTop + this.innerHeight - fixedY) {
                    this.scrollY = drawScrollbar(g, this.scrollY, this.textHeight,
                        this.x + this.padLeft + this.innerWidth - 10, fixedY,
                        this.y + this.padTop + this.innerHeight - fixedY,
                        this.innerWidth - 20, focused);
                    scrollbarX -= 20;
                }

                int curY = ByteUtil.drawText(g, line,
                    this.x + this.padLeft, this.scrollY + fixedY, scrollbarX);
                // A positive extra adds a centred red notice row.
                if (gem.extra > 0) {
                    g.setColor(0xFF0000);
                    curY += ByteUtil.drawTextAligned(g, "- \u5929\u7a7a\u5e01\u4ed8\u8d39\u90ae\u4ef6 -",
                        this.x + (this.width >> 1), this.scrollY + fixedY + curY,
                        scrollbarX, 17);
                    g.setColor(0xFFF2A1);
                }
                curY += 3;

                Game.separatorTiles.drawTileAnchored(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    this.scrollY + fixedY + curY, 24, 0);
                Game.separatorTiles.drawTile(g, 0x20,
                    this.x + this.padLeft + (this.innerWidth >> 1),
                    this.scrollY + fixedY + curY, 4);
                // Separator row plus spacing add 3 + 7 = 10 px.
                curY += 7;

                // Until the entry is loaded only child 0 is drawn in place of the content.
                if (!gem.loaded) {
                    ((Widget)this.children.items[0]).draw(g, focused);
                } else {
                    line = "\u5185\u5bb9\uff1a" +
                        ((gem.text == null) ? "\u65e0" : gem.text);
                    // attachTop is the content height plus 10 px, measured from the body top.
                    int attachTop = ByteUtil.drawText(g, line,
                        this.x + this.padLeft, this.scrollY + fixedY + curY, scrollbarX) + curY + 10;

                    // With no money amount and no chunk the attachment row is skipped.
                    if (gem.height <= 0 && gem.chunk == null) {
                        curY = attachTop;
                    } else {
                        line = "\u9644\u4ef6\uff1a";
                        ByteUtil.drawTextAligned(g, line,
                            this.x + this.padLeft + 10,
                            this.scrollY + fixedY + attachTop + (Game.fontHeight() >> 1),
                            0, 2);
                        // Offset relative to x; the x coordinate is added at each use.
                        int chunkX = this.padLeft + ByteUtil.textWidth(line) + 15;
                        int attachBottom;
                        if (gem.chunk != null) {
                            Game.separatorTiles.drawTileUnclipped(g, 0x21,
                                this.x + chunkX, this.scrollY + fixedY + attachTop, 0);
                            gem.chunk.drawSlot(g, this.x + chunkX + 2,
                                this.scrollY + fixedY + attachTop + 2, 20, true, false);
                            ((Widget)this.children.items[1]).setBounds(
                                this.x + this.padLeft + 10,
                                this.scrollY + fixedY + attachTop + Game.fontHeight() + 5,
                                100, 22);
                            ((Widget)this.children.items[1]).draw(g, focused);
                            // Child 1 goes one font row plus 5 px below attachTop. With font
                            // height 14 and attachTop 100, the button sits at 119 and curY becomes
                            // 127 + 19 = 146.
                            attachBottom = attachTop + 27;
                        } else {
                            Game.drawIconById(g, -1, this.x + chunkX,
                                this.scrollY + fixedY + attachTop, 0);
                            attachBottom = attachTop;
                        }
                        curY = attachBottom + Game.fontHeight() + 5;
                    }

                    // A positive height is drawn as a money row.
                    if (gem.height > 0) {
                        line = "\u91d1\u94b1\uff1a";
                        ByteUtil.drawText(g, line,
                            this.x + this.padLeft + 10, this.scrollY + fixedY + curY, 0);
                        Game.drawMoney(g,
                            ByteUtil.textWidth(line) + this.padLeft + 10 + this.x,
                            this.scrollY + fixedY + curY, (long)gem.height);
                        curY += Game.rowHeight;
                    }

                    // Price rows appear when flagsValue or extra is positive; the second amount,
                    // drawn with different formatting arguments, needs extra ≥ 0.
                    if (gem.flagsValue > 0 || gem.extra > 0) {
                        line = "\u4ef7\u683c\uff1a";
                        ByteUtil.drawText(g, line,
                            this.x + this.padLeft + 10, this.scrollY + fixedY + curY, 0);
                        int priceX = ByteUtil.textWidth(line) + this.padLeft + 10;
                        Game.drawMoney(g, this.x + priceX,
                            this.scrollY + fixedY + curY, (long)gem.flagsValue);
                        curY += Game.rowHeight;
                        if (gem.extra >= 0) {
                            Game.drawMoney(g, this.x + priceX,
                                this.scrollY + fixedY + curY, gem.extra,
                                (byte)100, 4, false);
                            curY += Game.rowHeight;
                        }
                    }

                    // Frame is drawn only if attachment, money or price rows were added after
                    // attachTop.
                    if (attachTop != curY) {
                        ((Widget)this.children.items[2]).draw(g, focused);
                        ((Widget)this.children.items[2]).drawFrame(g, this.x + this.padLeft,
                            this.scrollY + fixedY + attachTop - 6, scrollbarX, curY - attachTop + 12, 2);
                        curY += 10;
                    }
                }

                // Marks the body as drawn and records its height for the next frame.
                text = "";
                this.textHeight = curY;
            } else if (Skill.class.isInstance(lookupEntity)) {
                Skill skill = (Skill)lookupEntity;
                // Skills not announced yield null, which makes the tail draw the children instead.
                if (skill.announced) {
                    // Name line appears only when flags bit 0x4 is clear; the constructor sets
                    // that bit.
                    text = ((this.flags & 0x4) == 0) ? skill.name + "\n" : "";
                    if (skill.usable) {
                        text = text + "\u65bd\u6cd5\u8ddd\u79bb\uff1a";
                        if (skill.range != 0) {
                            // compactFormat adds 15 to the displayed range.
                            text = text + (Skill.compactFormat ? (skill.range + 15) : skill.range) + "\u7801\n";
                        } else {
                            text = text + "\u65e0\u9650\u5236\n";
                        }
                        text = text + "\u51c6\u5907\u65f6\u95f4\uff1a";
                        if (skill.stackable) {
                            // holdSeconds is in tenths: 25 gives "2.5", or "2.3" with
                            // compactFormat, which subtracts 2 first.
                            text = text + (Skill.compactFormat ?
                                (((skill.holdSeconds - 2) / 10) + "." + ((skill.holdSeconds - 2) % 10)) :
                                ((skill.holdSeconds / 10) + "." + (skill.holdSeconds % 10)));
                            text = text + "\u79d2\n";
                        } else {
                            text = text + "\u77ac\u53d1\n";
                        }
                        if (skill.baseCooldown != 0) {
                            // Cooldown is also in tenths, so 15 gives "1.5".
                            text = text + "\u51b7\u5374\u65f6\u95f4\uff1a" +
                                (skill.baseCooldown / 10) + "." + (skill.baseCooldown % 10) + "\u79d2\n";
                        }
                        // Cost section lists only the non-zero amounts among minX, minY and maxX.
                        if (skill.minX != 0 || skill.minY != 0 || skill.maxX != 0) {
                            text = text + "\u6d88\u8017\uff1a\n";
                            if (skill.minX != 0) {
                                text = text + "HP\uff1a" + skill.minX + "\n";
                            }
                            if (skill.minY != 0) {
                                text = text + "MP\uff1a" + skill.minY + "\n";
                            }
                            if (skill.maxX != 0) {
                                text = text + "EP\uff1a" + skill.maxX + "\n";
                            }
                        }
                    } else {
                        text = text + "\u88ab\u52a8\u6280\u80fd\n";
                    }
                    if (skill.description != null) {
                        text = text + "\u6280\u80fd\u6548\u679c\uff1a\n";
                        text = text + skill.description + "\n";
                    }
                } else {
                    text = null;
                }
            } else if (Item.class.isInstance(lookupEntity)) {
                Item item = (Item)lookupEntity;
                // && binds tighter than ||, so this means variant 3, or variant 4 with an item
                // that is not parsed.
                if (this.variant == 3 || this.variant == 4 && !item.parsed) {
                    text = "";
                    if (item != null) {
                        // Level is masked to 0..255. It is white when the hero's level reaches it
                        // and red otherwise, wrapped in a wcl color markup tag.
                        int levelColor = (Game.hero.level >= (item.level & 0xFF)) ?
                            0xFFFFFF : 0xCA0118;
                        text = "<wcl=\"0x" + Integer.toHexString(levelColor) + "\" >" +
                            (item.level & 0xFF) + "\u7ea7 </w>";
                        // Untradable items get a red status word, chosen by shattered before
                        // zeroDurability.
                        if (!item.tradable) {
                            String st = "\u4e0d\u53ef\u7528";
                            if (item.shattered) st = "\u5df2\u788e\u88c2";
                            else if (item.zeroDurability) st = "0\u8010\u4e45";
                            text = text + "<wcl=\"0x" + Integer.toHexString(0xCA0118) + "\" >" +
                                st + " </w>";
                        }
                        // Subtype 3 shows its soul-forge value; other items show their strength
                        // and refine levels in one colored tag when either is non-zero.
                        if (item.subType == 3) {
                            text = text + "\n\u94f8\u9b42\u7b49\u7ea7\uff1a" +
                                item.soulForgeValue + "\n</w>";
                        } else {
                            String strengthColor = "";
                            if (item.strengthLevel != 0) {
                                strengthColor = strengthColor + "\u5f3a" + item.strengthLevel;
                            }
                            if (item.refineLevel != 0) {
                                strengthColor = strengthColor + "\u70bc" + item.refineLevel;
                            }
                            if (strengthColor.length() > 0) {
                                text = text + "<wcl=\"0x" +
                                    Integer.toHexString(0xE6D3) + "\" >" + strengthColor + " </w>";
                            }
                        }
                    }
                    // Drawn centred here, then text is set to "" so the tail draws nothing more.
                    ByteUtil.drawTextAligned(g, text,
                        this.x + (this.width >> 1), this.scrollY + fixedY, this.innerWidth, 17);
                    text = "";
                } else if (item.parsed) {
                    // Parsed items supply their own description text.
                    text = item.toDescription();
                } else {
                    text = null;
                }
            } else if (StringBlock.class.isInstance(lookupEntity)) {
                text = ((StringBlock)lookupEntity).valueName;
            } else if (QuestNode.class.isInstance(lookupEntity)) {
                text = ((QuestNode)lookupEntity).description;
            } else if (Descriptor.class.isInstance(lookupEntity)) {
                text = ((Descriptor)lookupEntity).description;
            } else {
                text = null;
            }
        }

        // Tail for string bodies; null skips to drawing the children.
        if (text != null) {
            // A changed text throws away the wrapped lines and returns to page 0 and the top.
            if (!text.equals(this.lastText)) {
                this.lastText = text;
                this.textBuffer = null;
                this.pageIndex = 0;
                this.textHeight = this.scrollY = 0;
            }

            if (!text.equals("")) {
                if (this.scrollable) {
                    // Scrollbar is used only if the last measured height overflows and at least 37
                    // px of body are visible.
                    if (this.textHeight > this.y + this.padTop + this.innerHeight - fixedY &&
                        this.y + this.padTop + this.innerHeight - fixedY >= 37) {
                        if (this.textBuffer == null) {
                            this.textBuffer = new ObjectList();
                            // Wrapped 20 px narrower than in the no-scrollbar branch to leave room
                            // for the bar; the buffer is reused until the text changes.
                            ByteUtil.wrapText(text, this.innerWidth - 30, this.textBuffer);
                        }
                        // Centred lines shifted 10 px left; textHeight is re-measured each frame
                        // for the scrollbar.
                        this.textHeight = ByteUtil.drawLines(g, this.textBuffer,
                            this.x + this.padLeft + (this.innerWidth >> 1) - 10,
                            this.scrollY + fixedY, 0, this.textBuffer.size, 17);
                        this.scrollY = drawScrollbar(g, this.scrollY, this.textHeight,
                            this.x + this.padLeft + this.innerWidth - 10, fixedY,
                            this.y + this.padTop + this.innerHeight - fixedY,
                            this.innerWidth - 20, focused);
                    } else {
                        if (this.textBuffer == null) {
                            this.textBuffer = new ObjectList();
                            ByteUtil.wrapText(text, this.innerWidth - 10, this.textBuffer);
                        }
                        this.textHeight = ByteUtil.drawLines(g, this.textBuffer,
                            this.x + this.padLeft + (this.innerWidth >> 1),
                            this.scrollY + fixedY, 0, this.textBuffer.size, 17);
                    }
                } else if (this.paged) {
                    if (this.textBuffer == null) {
                        this.textBuffer = new ObjectList();
                        // Height comes from wrapping, done once per text.
                        this.textHeight = ByteUtil.wrapText(text, this.innerWidth - 10, this.textBuffer);
                    }
                    // With 200 px available and rowHeight 18, (200 - 20) / 18 gives 10 lines per
                    // page; the 20 px are kept for the page indicator.
                    int linesPerPage = (this.y + this.padTop + this.innerHeight -
                        fixedY - 20) / Game.rowHeight;

                    if (this.textHeight > this.y + this.padTop + this.innerHeight - fixedY &&
                        linesPerPage < this.textBuffer.size) {
                        // Returns to the first page if the index points past the last line.
                        if (this.pageIndex * linesPerPage > this.textBuffer.size) {
                            this.pageIndex = 0;
                        }

                        ByteUtil.drawLines(g, this.textBuffer,
                            this.x + this.padLeft, this.scrollY + fixedY,
                            this.pageIndex * linesPerPage, linesPerPage, 20);

                        g.setColor(0x102327);
                        g.fillRect(this.x + ((this.width - 110) >> 1),
                            this.y + this.padTop + this.innerHeight - 20, 110, 20);
                        drawFrame(g, this.x + ((this.width - 110) >> 1),
                            this.y + this.padTop + this.innerHeight - 20, 110, 20, 1);
                        // Page count rounds up, so 25 lines at 10 per page give (25 + 9) / 10 = 3.
                        ByteUtil.drawTextAligned(g,
                            "%N(1," + (this.pageIndex + 1) + "/" +
                            (((this.textBuffer.size + linesPerPage - 1) / linesPerPage)) + ")",
                            this.x + (this.width >> 1),
                            this.y + this.padTop + this.innerHeight - 10, 0, 3);

                        // Release on the left half of the indicator area goes back one page, never
                        // below 0, and draws the arrow pressed 1 px inward.
                        if (focused && IxviLix.SwordCanvas.isReleasedIn(
                            this.x + ((this.width - 130) >> 1),
                            this.y + this.padTop + this.innerHeight - 25,
                            this.x + (this.width >> 1),
                            this.y + this.padTop + this.innerHeight + 5)) {
                            this.pageIndex--;
                            if (this.pageIndex < 0) this.pageIndex = 0;
                            Game.separatorTiles.drawTileUnclipped(g, 0x29,
                                this.x + ((this.width - 110) >> 1) + 3,
                                this.y + this.padTop + this.innerHeight - 18, 4);
                        } else {
                            Game.separatorTiles.drawTileUnclipped(g, 0x29,
                                this.x + ((this.width - 110) >> 1) + 2,
                                this.y + this.padTop + this.innerHeight - 18, 4);
                        }

                        // Right half advances a page but steps back if that page would start past
                        // the end; with 25 lines and 10 per page, index 2 stays 2.
                        if (focused && IxviLix.SwordCanvas.isReleasedIn(
                            this.x + (this.width >> 1),
                            this.y + this.padTop + this.innerHeight - 25,
                            this.x + ((this.width + 130) >> 1),
                            this.y + this.padTop + this.innerHeight + 5)) {
                            this.pageIndex++;
                            if (this.pageIndex * linesPerPage >= this.textBuffer.size) {
                                this.pageIndex--;
                            }
                            Game.separatorTiles.drawTileAnchored(g, 0x29,
                                this.x + ((this.width + 110) >> 1) - 3,
                                this.y + this.padTop + this.innerHeight - 18, 24, 0);
                        } else {
                            Game.separatorTiles.drawTileAnchored(g, 0x29,
                                this.x + ((this.width + 110) >> 1) - 2,
                                this.y + this.padTop + this.innerHeight - 18, 24, 0);
                        }
                    } else {
                        // Text fits or fits one page, so all lines are drawn.
                        ByteUtil.drawLines(g, this.textBuffer,
                            this.x + this.padLeft, this.scrollY + fixedY, 0, this.textBuffer.size, 20);
                    }
                } else if (this.singleLine) {
                    // One unwrapped line that scrolls horizontally, sharing subScroll with the
                    // header name.
                    this.subScroll = ByteUtil.drawTextWithEllipsis(g, text,
                        this.x + this.padLeft, this.scrollY + fixedY,
                        this.subScroll, this.innerWidth, true);
                } else if (this.textHeight > this.y + this.padTop + this.innerHeight - fixedY &&
                           this.y + this.padTop + this.innerHeight - fixedY >= 37) {
                    // Overflowing plain text is wrapped 20 px narrower and gets a scrollbar, using
                    // the same 37 px minimum.
                    this.textHeight = ByteUtil.drawText(g, text,
                        this.x + this.padLeft, this.scrollY + fixedY, this.innerWidth - 20);
                    this.scrollY = drawScrollbar(g, this.scrollY, this.textHeight,
                        this.x + this.padLeft + this.innerWidth - 10, fixedY,
                        this.y + this.padTop + this.innerHeight - fixedY,
                        this.innerWidth - 20, focused);
                } else {
                    // textHeight is re-measured here, so the next frame can decide whether a
                    // scrollbar is needed.
                    this.textHeight = ByteUtil.drawText(g, text,
                        this.x + this.padLeft, this.scrollY + fixedY, this.innerWidth);
                }
            }
        } else if (this.children != null) {
            // Children are drawn only when there is no text; structured bodies set text to "" and
            // draw the children they need themselves.
            for (int i = 0; i < this.children.size; i++) {
                Widget child = (Widget)this.children.items[i];
                if (child != null) child.draw(g, focused);
            }
        }
    }
}
