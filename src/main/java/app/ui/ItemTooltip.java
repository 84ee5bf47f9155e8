/*
 * Full-screen widget that draws a tooltip for either a fixed target or the selected entry of an
 * attached item list. draw builds the text in the wcl color markup from an Item's fields, or falls
 * back to the entry's description or the widget's own text, and passes it to Game.drawTooltip,
 * saving the painter's clip and color first and restoring them after.
 */
package app.ui;

import app.ui3.Painter;

public final class ItemTooltip extends Widget {
  byte slotType;
  ItemListView itemSlot;
  byte mode;
  boolean compact;
  Object target;
  int tooltipX;
  int tooltipY;
  boolean showDetail;

  ItemTooltip() {
    setBounds(0, 0, Game.screenWidth, Game.screenHeight);
    setPadding(0, 0, Game.screenWidth, Game.screenHeight);
    showDetail = false;
    compact = false;
  }

  @Override
  public final void draw(Painter painter, boolean focused) {
    String text = null;
    // Draws only when enabled and either no slot is attached or the slot is enabled.
    if (!(((!enabled) || (itemSlot == null) || (itemSlot.enabled)) && (enabled)))
      return;
    clipX = painter.getClipLeft();
    clipY = painter.getClipTop();
    clipWidth = painter.getClipWidth();
    clipHeight = painter.getClipHeight();
    int i = painter.getColor();
    ItemRecord listItem = itemSlot != null ? itemSlot.getSelectedItem() : null;
    if (listItem != null) {
      // The tooltip sits at the selected entry's cost + 20, sortOrder + 40; without a selection
      // the last position is reused.
      tooltipX = (listItem.cost + 20);
      tooltipY = (listItem.sortOrder + 40);
    }
    // target takes precedence over the selected entry's extra object.
    Object content = target;
    if ((listItem == null) && (content == null)) {
      text = this.text;
    } else {
      if (content == null)
        content = listItem.extra;
      if (content != null) {
        // Content that is not an Item leaves text null, so nothing is drawn.
        if (Item.class.isInstance(content)) {
          Item item = (Item) content;
          text = "<wcl=\"0x" + Integer.toHexString(ByteUtil.getColor(item.quality)) + "\" >" + item.name + "</w>";
          if (!compact) {
            // The level line's color depends on whether the hero's level reaches the item level,
            // which is masked to 0..255.
            int j = Game.hero.level >= (item.level & 0xFF) ? 16777215 : 13238552;
            text = text + "\n<wcl=\"0x" + Integer.toHexString(j) + "\" >" + (item.level & 0xFF) + "级 </w>";
            if ((mode == 0) && (!item.tradable)) {
              String status = "不可用";
              if (item.shattered) {
                status = "已碎裂";
              } else if (item.zeroDurability) {
                status = "0耐久";
              }
              text = text + "\n<wcl=\"0x" + Integer.toHexString(13238552) + "\" >" + status + "</w>";
            }
            // Strength and refine join on one line, e.g. strength 3 and refine 2 give "强3炼2".
            String upgrade = null;
            if (item.strengthLevel != 0)
              upgrade = "强" + item.strengthLevel;
            if (item.refineLevel != 0)
              upgrade = upgrade != null ? upgrade + "炼" + item.refineLevel : "炼" + item.refineLevel;
            if (upgrade != null)
              text = text + "\n<wcl=\"0x" + Integer.toHexString(59091) + "\" >" + upgrade + "</w>";
            // Mode 1 shows a fixed line or the sell price as %G(0,price); any other positive mode
            // shows %G(slotType,altValue); mode 0 shows neither.
            if (mode > 0)
              if (mode == 1) {
                if (!item.sellable)
                  text = text + "\n<wcl=\"0x" + Integer.toHexString(16777215) + "\" >不可卖店" + "</w>";
                else
                  text = text + "\n%G(0," + item.sellPrice + ")";
              } else
                text = text + "\n%G(" + slotType + "," + item.altValue + ")";
          }
          // A parsed item's full description replaces everything built above.
          if (item.parsed && !compact)
            text = item.toDescription(); // the item's details (1565)
        }
      } else
        text = listItem.description;
    }
    if (text != null)
      Game.drawTooltip(painter, text, tooltipX, tooltipY, x + padLeft, y + padTop, innerWidth, innerHeight);
    isPointerInside();
    painter.setColor(i);
    painter.setClip(clipX, clipY, clipWidth, clipHeight);
  }

}
