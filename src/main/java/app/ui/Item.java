/*
 * Holds one inventory item decoded from a server byte record and turns it into icons, tooltips and
 * color-tagged text. readItem fills the fields section by section as a flag byte dictates, then
 * calls refreshState, which derives tradable, zeroDurability and nearBreak from the item's level,
 * condition bytes and durability, checked against Game.hero. drawSlot and the two drawTooltip
 * overloads paint through a Painter. toDescription, describeSetDiff and describeSetBonus build
 * strings with <wcl="0x..."> color spans through the static formatAttribute helpers. Several paths
 * read shared state from Game and Game.hero, such as suitRecord, artifactRecord, attackType and
 * currentTime.
 */
package app.ui;

import app.ui3.Painter;

public class Item {
  public static final String[] qualityFilterNames = new String[] {
      "全部", "白", "绿", "紫", "金", "红"
  };
  public static final String[] categoryNames = new String[] {
      "全部", "主动使用类", "武器装备", "普通类", "仙丹灵药", "镶嵌宝石",
      "游戏币兑换", "技能书", "任务书", "材料", "开孔材料",
      "开孔辅助", "强化材料", "强化辅助", "炼化材料", "炼化辅助", "背包仓库扩容",
      "饲料", "坐骑元魂"
  };
  /**
   * Indexed through Game.slotIndexOf(seriesIndex) in toDescription for quality 1 items; indices 8
   * and 11 carry the same label.
   */
  public static final String[] slotNames = new String[] {
      "披肩", "头盔", "胸甲", "护身符", "武器", "护手",
      "腰带", "护腿", "戒指", "鞋子", "时装", "戒指"
  };
  /**
   * Indexed directly by seriesIndex in toDescription when quality is 5 and itemType is 2, so
   * seriesIndex must lie in 0 to 6 there.
   */
  public static final String[] starNames = new String[] {
      "贪狼", "巨门", "禄存", "文曲", "廉贞", "武曲", "破军"
  };
  /**
   * Indexed by seriesIndex for items with itemType 2 and subType 3; seven entries, so valid
   * indices are 0 to 6.
   */
  public static final String[] seriesNames = new String[] {
      "圣翼", "幻刃", "灵脉", "精芒", "傲骨", "凌锋", "霜甲"
  };
  public static final String[] weaponTypeNames = new String[] {
      "刀", "枪", "幡", "杖", "剑", "斧"
  };

  short index;
  int typeId;
  /**
   * Icon code read by readItem. In drawSlot, bits 12 and up pick the icon sheet and the low 7 bits
   * pick the frame. It is also copied into a bound skill's iconCode.
   */
  short flags;
  String name;
  /**
   * Value 1 enables durability text, strengthen and refine text, and the tooltip upgrade line.
   * toDescription also uses it as a 1-based index into Texts.itemCategories.
   */
  byte quality;
  /**
   * Selects the type-specific tail that readItem parses: 1 carries a payload and an optional
   * skill, 2 a payload plus upgrade and set entries, 7 and 8 only a payload, and 9 one skipped
   * byte.
   */
  byte itemType;
  byte extraKind;
  int slotIndex = -1;
  short stackCount;
  boolean bound;
  boolean shattered;
  boolean marked;
  boolean noTrade;
  boolean sellable;
  boolean droppable;
  boolean locked;
  boolean hidden;
  byte level;
  byte rank;
  int sellPrice;
  /**
   * Price shown when drawTooltip is called with priceMode 2.
   */
  int altValue;
  String subtitle;
  String infoLine1;
  String infoLine2;
  String infoLine3;
  boolean parsed;
  byte seriesIndex;
  byte setIndex = -1;
  /**
   * Starts true and is recomputed by refreshState. When false, drawSlot draws a mark, the
   * non-compact tooltip adds a status line, and canReplace returns false.
   */
  boolean tradable = true;
  boolean zeroDurability;
  boolean nearBreak;
  /**
   * Both durability fields are -1 until readItem parses flag bit 32. refreshState raises no break
   * warning while maxDurability is not positive. toDescription shows durability for quality 1
   * whenever maxDurability is nonzero, -1 included.
   */
  short maxDurability = -1;
  short durability = -1;
  byte strengthMax;
  byte strengthLevel;
  byte refineMax;
  byte refineLevel;
  byte soulForgeLevel;
  byte soulForgeValue;
  int bonusA;
  int bonusB;
  /**
   * Condition bytes passed to ByteUtil.evaluateCondition in refreshState; when null or empty,
   * refreshState switches to a plain level check.
   */
  byte[] extraData;
  short extraId;
  String extraText;
  /**
   * Absolute expiry time compared against Game.currentTime. A value of 0 means no expiry, both in
   * drawSlot's mark and in canReplace.
   */
  long expireTime;
  long effectTimeA;
  long effectTimeB;
  Skill skill;
  boolean pending;
  boolean pinned;
  byte subType;
  /**
   * Currency drawTooltip uses when the caller passes -1.
   */
  byte defaultType;
  /**
   * Holds parsed attribute entries and text lines. readItem creates it on first need and reuses it
   * on later reads, and the copy constructor shares the same instance.
   */
  ScriptParser setEffect;
  /**
   * Horizontal scroll state for drawNameLine when the name is wider than its box. It is kept per
   * item so successive frames continue the scroll.
   */
  int ellipsisOffset;
  byte bagNumber;
  byte upgradeLevel;
  byte upgradeStars;
  byte gradeLevel;
  byte tag;
  byte subCode;
  boolean hasAura;
  boolean hasEnchant;
  boolean hasSocket;

  public Item() {
  }

  /**
   * Copies the listed fields one by one. extraData gets a fresh array, so edits stay per copy,
   * while skill and setEffect remain shared references. index, subType, extraId, extraText and the
   * effect times are not assigned here and keep their initial values.
   */
  public Item(Item source) {
    this();
    this.typeId = source.typeId;
    this.flags = source.flags;
    this.name = source.name;
    this.quality = source.quality;
    this.itemType = source.itemType;
    this.extraKind = source.extraKind;
    this.slotIndex = source.slotIndex;
    this.setIndex = source.setIndex;
    this.stackCount = source.stackCount;
    this.bound = source.bound;
    this.shattered = source.shattered;
    this.marked = source.marked;
    this.noTrade = source.noTrade;
    this.sellable = source.sellable;
    this.droppable = source.droppable;
    this.locked = source.locked;
    this.hidden = source.hidden;
    this.level = source.level;
    this.rank = source.rank;
    this.sellPrice = source.sellPrice;
    this.subtitle = source.subtitle;
    this.infoLine1 = source.infoLine1;
    this.infoLine2 = source.infoLine2;
    this.infoLine3 = source.infoLine3;
    this.parsed = source.parsed;
    this.tradable = source.tradable;
    this.seriesIndex = source.seriesIndex;
    this.maxDurability = source.maxDurability;
    this.durability = source.durability;
    this.strengthMax = source.strengthMax;
    this.strengthLevel = source.strengthLevel;
    this.refineMax = source.refineMax;
    this.refineLevel = source.refineLevel;
    this.soulForgeLevel = source.soulForgeLevel;
    this.soulForgeValue = source.soulForgeValue;
    this.bonusA = source.bonusA;
    this.bonusB = source.bonusB;
    if (source.extraData != null) {
      this.extraData = new byte[source.extraData.length];
      System.arraycopy(source.extraData, 0, this.extraData, 0, this.extraData.length);
    }

    this.expireTime = source.expireTime;
    this.skill = source.skill;
    this.pinned = source.pinned;
    this.setEffect = source.setEffect;
  }

  /**
   * Renders one attribute as text: an optional name from Actor.getAttrName, then the value.
   * signNegative true adds "+" for zero or positive heights and keeps the sign. Flag 2 and ids 86,
   * 63, 94, 67 and 88 get a "%" suffix, ids 62, 64 and 87 go through formatPercent, and ids 16 to
   * 18 are divided by 10 first. Ids above 8 get a color span when colorCode is set.
   */
  private static String formatAttribute(Link attr, boolean includeName, boolean signNegative, boolean colorCode) {
    String text = "";
    if (includeName) {
      text = text + Actor.getAttrName(attr.value);
    }

    if (signNegative) {
      text = text + (attr.height >= 0 ? "+" : "");
    } else {
      // Writes into the caller's Link: a height of -30 becomes 30 and stays 30 after return, which
      // is why describeSetDiff passes a fresh Link here.
      attr.height = Math.abs(attr.height);
    }

    if (attr.flag == 2) {
      text = text + attr.height + "%";
    } else if (attr.value != 16 && attr.value != 17 && attr.value != 18) {
      if (attr.value != 62 && attr.value != 64 && attr.value != 87) {
        if (attr.value == 86 || attr.value == 63 || attr.value == 94 || attr.value == 67 || attr.value == 88) {
          text = text + attr.height + "%";
        } else {
          text = text + attr.height;
        }
      } else {
        text = text + ByteUtil.formatPercent(Math.abs(attr.height), 100);
      }
    } else {
      // Integer division happens before formatting: a height of 125 becomes 12.
      text = text + ByteUtil.formatPercent(Math.abs(attr.height) / 10, 100);
    }

    if (attr.value > 8 && colorCode) {
      text = "<wcl=\"0x" + Integer.toHexString(61198) + "\">" + text + "</w>";
    }

    return text;
  }

  /**
   * Uses the same value rules as formatAttribute, one newline-terminated line per entry, but adds
   * "+" only for heights above zero and never modifies the Links. With includeColor, the whole
   * block sits in one span of the given color and per-entry spans are dropped. Without it, ids
   * above 8 get their own span. A null list yields an empty string.
   */
  private static String formatAttributeList(ObjectList list, boolean includeColor, int color) {
    String text = "";
    if (list != null) {
      if (includeColor) {
        text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">";
      }

      for (int i = 0; i < list.size; ++i) {
        Link attr = (Link) list.items[i];
        String attrName = Actor.getAttrName(attr.value);
        String line;
        if (attr.flag == 2) {
          line = attrName + (attr.height > 0 ? "+" : "") + attr.height + "%";
        } else if (attr.value != 16 && attr.value != 17 && attr.value != 18) {
          if (attr.value != 62 && attr.value != 64 && attr.value != 87) {
            if (attr.value == 86 || attr.value == 63 || attr.value == 94 || attr.value == 67 || attr.value == 88) {
              line = attrName + (attr.height > 0 ? "+" : "") + attr.height + "%";
            } else {
              line = attrName + (attr.height > 0 ? "+" : "") + attr.height;
            }
          } else {
            line = attrName + (attr.height > 0 ? "+" : "") + ByteUtil.formatPercent(Math.abs(attr.height), 100);
          }
        } else {
          line = attrName + (attr.height > 0 ? "+" : "") + ByteUtil.formatPercent(Math.abs(attr.height) / 10, 100);
        }

        if (attr.value > 8) {
          if (includeColor) {
            text = text + line;
          } else {
            text = text + "<wcl=\"0x" + Integer.toHexString(61198) + "\">" + line + "</w>";
          }
        } else {
          text = text + line;
        }

        text = text + "\n";
      }

      if (includeColor) {
        text = text + "</w>";
      }

      return text;
    }
    else return "";
  }

  /**
   * Builds the lower detail section in this order: setEffect's text lines, then the hero's suit
   * bonuses when Game.hero.suitRecord matches this item's extraId, then the describeSuitParts
   * block, the info lines, and the sell, drop and trade notes. color tracks the last suit block
   * drawn, so the info lines reuse it. Otherwise they keep the initial color.
   */
  private String describeSuit() {
    String text = "";
    int color = 16777215;
    if (this.setEffect != null && this.setEffect.stringTable != null) {
      for (int i = 0; i < this.setEffect.stringTable.size; ++i) {
        text = text + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">" + (String) this.setEffect.stringTable.items[i] + "</w>\n";
      }
    }

    RecordReader suit = Game.hero.suitRecord;
    if (suit != null && suit.numericId == this.extraId) {
      // setSize defaults to suit.kind, but the last flagBytes entry replaces it when flagBytes is
      // present. For example, flagBytes {2,4,6} with kind 3 gives a header of 3/6.
      int setSize = suit.kind;
      if (suit.flagBytes != null) {
        setSize = suit.flagBytes[suit.flagBytes.length - 1];
      }

      // The header color depends on whether a primary block exists. That color carries into the
      // info lines unless flagBytes tiers follow and override it.
      color = suit.primaryBlock != null ? 16737280 : 10329501;
      text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">套装作用(" + suit.kind + "/" + setSize + ")</w>\n";
      if (suit.primaryBlock != null) {
        text = text + formatAttributeList(suit.primaryBlock.entryList, true, 16737280);

        for (int j = 0; suit.primaryBlock.stringTable != null && j < suit.primaryBlock.stringTable.size; ++j) {
          text = text + "<wcl=\"0x" + Integer.toHexString(16737280) + "\">" + (String) suit.primaryBlock.stringTable.items[j] + "</w>\n";
        }
      }

      // Draws one tier per flagBytes entry, each paired with blocks[i], so blocks needs at least
      // as many entries as flagBytes.
      for (int i = 0; suit.flagBytes != null && i < suit.flagBytes.length; ++i) {
        text = text + "<wcl=\"0x" + Integer.toHexString(10329501) + "\">" + suit.flagBytes[i] + "件套</w>\n";
        text = text + formatAttributeList(suit.blocks[i].entryList, true, 10329501);

        for (int j = 0; suit.blocks[i].stringTable != null && j < suit.blocks[i].stringTable.size; ++j) {
          text = text + "<wcl=\"0x" + Integer.toHexString(10329501) + "\">" + (String) suit.blocks[i].stringTable.items[j] + "</w>\n";
        }

        color = 10329501;
      }
    }

    text = text + this.describeSuitParts();
    // infoLine1 is skipped when empty. infoLine2 and infoLine3 only need to be non-null, so an
    // empty one still adds a blank colored line.
    if (this.infoLine1 != null && !this.infoLine1.equals("")) {
      text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + this.infoLine1 + "</w>\n";
    }

    if (this.infoLine2 != null) {
      text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + this.infoLine2 + "</w>\n";
    }

    if (this.infoLine3 != null) {
      text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">" + this.infoLine3 + "</w>\n";
    }

    if (!this.sellable) {
      text = text + "不可卖店\n";
    } else {
      // The price is embedded as a %G(0,...) token in the string rather than formatted here.
      text = text + "卖店价格：%G(0," + this.sellPrice + ")\n";
    }

    if (!this.droppable) {
      text = text + "不可丢弃\n";
    }

    if (!this.noTrade) {
      text = text + "不可交易\n";
    }

    return text;
  }

  /**
   * Adds the hero's artifactRecord bonuses only for itemType 2 with subType 3: the primary block
   * under record.name and blocks[0] under record.secondaryName. Each block is a colored attribute
   * list followed by its string-table lines. Returns an empty string for other items or when the
   * record is null.
   */
  private String describeSuitParts() {
    String text = "";
    if (this.itemType == 2 && this.subType == 3) {
      RecordReader record = Game.hero.artifactRecord;
      if (record != null) {
        if (record.primaryBlock != null) {
          text = text + "<wcl=\"0x" + Integer.toHexString(16737280) + "\">" + record.name + "\n";
          text = text + formatAttributeList(record.primaryBlock.entryList, true, 16737280);

          for (int i = 0; record.primaryBlock.stringTable != null && i < record.primaryBlock.stringTable.size; ++i) {
            text = text + (String) record.primaryBlock.stringTable.items[i] + "</w>\n";
          }
        }

        if (record.blocks != null && record.blocks[0] != null) {
          text = text + "<wcl=\"0x" + Integer.toHexString(10329501) + "\">" + record.secondaryName + "\n";
          text = text + formatAttributeList(record.blocks[0].entryList, true, 10329501);

          for (int i = 0; record.blocks[0].stringTable != null && i < record.blocks[0].stringTable.size; ++i) {
            text = text + (String) record.blocks[0].stringTable.items[i] + "</w>\n";
          }
        }
      }
    }

    return text;
  }

  /**
   * Draws the name in the color ByteUtil.getColor gives for rank, adding "x" and stackCount when
   * withStack is set, then restores the painter's previous color. A positive width narrower than
   * the text switches to ByteUtil.drawTextWithEllipsis, stores its returned offset for the next
   * call, and returns Game.lineHeight. A width of 0 means no limit and returns the height from
   * drawTextAligned.
   */
  public final int drawNameLine(Painter g, int x, int y, int width, int align, boolean withStack) {
    int oldColor = g.getColor();
    int color = ByteUtil.getColor(this.rank);
    g.setColor(color);
    String text = this.name;
    if (withStack) {
      text = text + "x" + this.stackCount;
    }

    int height;
    int textWidth = ByteUtil.textWidth(text);
    if (textWidth > width && width > 0) {
      // Example: textWidth 120, width 100 and a stored offset of 30 give 90 < 100, so the scroll
      // restarts from 0.
      if (textWidth - this.ellipsisOffset < width) {
        this.ellipsisOffset = 0;
      }

      this.ellipsisOffset = ByteUtil.drawTextWithEllipsis(g, text, x, y, this.ellipsisOffset, width, true, align, color, (byte) 0, 0);
      g.setColor(oldColor);
      height = Game.lineHeight;
    } else {
      height = ByteUtil.drawTextAligned(g, text, x, y, width, align);
      g.setColor(oldColor);
    }

    return height;
  }

  /**
   * Paints the item's icon cell and returns the icon height. The cell size always comes from
   * iconSheet2 frame 0, whatever sheet the icon uses. Align bits shift the origin: 32 by the full
   * height, 8 by the full width, 1 by half the width, 2 by half the height. Layers are drawn as
   * rank frame, icon, skill bar, stack count, bound mark, not-tradable mark, then expiry mark,
   * each over the last.
   */
  public final int drawSlot(Painter g, int x, int y, int align, boolean showStack, boolean showQuality) {
    // Example: flags 0x3042 gives sheet 3 and frame 0x42 (66). Sheets 5 and 6 reuse iconSheet3.
    int sheetIndex = this.flags >> 12 & 255;
    int iconIndex = this.flags & 127;
    TileSet icons = null;
    switch (sheetIndex) {
      case 0:
        icons = Game.iconSheet0;
        break;
      case 1:
        icons = Game.iconSheet1;
        break;
      case 2:
        icons = Game.iconSheet2;
        break;
      case 3:
        icons = Game.iconSheet3;
        break;
      case 4:
        icons = Game.iconSheet4;
        break;
      case 5:
        icons = Game.iconSheet3;
        break;
      case 6:
        icons = Game.iconSheet3;
        break;
      case 7:
        icons = Game.iconSheet7;
    }

    int iconHeight = Game.iconSheet2.frames[0].getHeight();
    int iconWidth = Game.iconSheet2.frames[0].getWidth();
    if ((align & 32) != 0) {
      y -= iconHeight;
    }

    if ((align & 8) != 0) {
      x -= iconWidth;
    }

    if ((align & 1) != 0) {
      x -= iconWidth / 2;
    }

    if ((align & 2) != 0) {
      y -= iconHeight / 2;
    }

    // rank 0 draws no rank frame. Otherwise frame rank-1 of iconSheet2 is drawn one pixel up and
    // left of the icon, which sits 3 pixels in from the origin.
    if (this.rank != 0) {
      Game.iconSheet2.drawTile(g, this.rank - 1, x + 3 - 1, y + 3 - 1, 0);
    }

    icons.drawTile(g, iconIndex, x + 3, y + 3, 0);
    if (this.skill != null && showQuality) {
      this.skill.drawBar(g, x - 1, y, Game.slotSheet.frames[33].getWidth() - 2, iconHeight - 2);
    }

    // itemType 2 never shows a count; for other types, showStack decides.
    if (showStack && this.itemType != 2) {
      ByteUtil.drawGlyphs(g, this.stackCount + "", (short) 21, x + iconWidth + 2, y + iconHeight + 4, 40);
    }

    if (this.bound) {
      Game.markSheet.drawTile(g, 2, x - 2, y - 2, 0);
    }

    if (!this.tradable) {
      Game.markSheet.drawTileAnchored(g, 0, x + iconWidth + 2, y - 1 - 2, 24, 0);
    }

    if (this.expireTime != 0L) {
      Game.markSheet.drawTileAnchored(g, 3, x - 2, y + iconWidth - 1 + 2 + 1, 36, 0);
    }

    return iconHeight;
  }

  /**
   * Decodes one item record starting at offset and returns the number of bytes consumed, so a
   * caller can step to the next record. Each bit of flags enables one section, in fixed order: 1
   * skips 10 bytes (12 with protocol 8), 2 stackCount, 4 the main body, 8 infoLine1, 16 infoLine2
   * and infoLine3, 32 durability and upgrade data, 64 timing data. Integers are read big-endian
   * through ByteUtil.
   */
  public final int readItem(byte[] data, int offset, byte flags, int protocol) {
    int pos = offset;
    if ((flags & 1) != 0) {
      pos += 10;
      if (protocol == 8) {
        pos += 2;
      }
    }

    if ((flags & 2) != 0) {
      this.stackCount = (short) ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
    }

    if ((flags & 4) != 0) {
      this.typeId = ByteUtil.readBigEndian(data, pos, 4);
      pos += 4;
      // The length is read as an unsigned byte, so names run up to 255 bytes; 0xC8 counts as 200,
      // not -56.
      int nameLength = data[pos++] & 255;
      this.name = ByteUtil.decodeUtf8(data, pos, nameLength);
      pos += nameLength;
      this.flags = (short) ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
      // Bits 1, 2, 4, 8, 16, 32, 256 and 512 only ever set their booleans to true; none is reset
      // here. Bit 64 gates expireTime and bit 128 gates the bound skill record.
      short itemFlags = (short) ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
      if ((itemFlags & 1) != 0) {
        this.bound = true;
      }

      if ((itemFlags & 2) != 0) {
        this.shattered = true;
      }

      if ((itemFlags & 4) != 0) {
        this.marked = true;
      }

      if ((itemFlags & 8) != 0) {
        this.noTrade = true;
      }

      if ((itemFlags & 16) != 0) {
        this.sellable = true;
      }

      if ((itemFlags & 32) != 0) {
        this.droppable = true;
      }

      if ((itemFlags & 256) != 0) {
        this.locked = true;
      }

      if ((itemFlags & 512) != 0) {
        this.hidden = true;
      }

      this.level = data[pos++];
      this.rank = data[pos++];
      this.sellPrice = ByteUtil.readBigEndian(data, pos, 4);
      pos += 4;
      this.quality = data[pos++];
      this.itemType = data[pos++];
      if ((itemFlags & 64) != 0) {
        this.expireTime = ByteUtil.readLong(data, pos, 8);
        pos += 8;
      }

      // A zero payload length leaves extraData as it was. refreshState runs here with the
      // durability the item held before this call, because the bit-32 section is read later.
      if (this.itemType == 2) {
        int extraLength = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        if (extraLength > 0) {
          this.extraData = new byte[extraLength];
          System.arraycopy(data, pos, this.extraData, 0, extraLength);
          pos += extraLength;
        }

        this.subType = data[pos++];
        this.seriesIndex = data[pos++];
        // subType 3 stores this byte in soulForgeValue and any other subType stores it in
        // strengthLevel; the byte is consumed either way.
        if (this.subType == 3) {
          this.soulForgeValue = data[pos++];
        } else {
          this.strengthLevel = data[pos++];
        }

        this.refineLevel = data[pos++];
        this.refreshState(Game.hero);
        // readEntries returns the number of bytes it used, and pos advances by that amount.
        int entryCount = data[pos++] & 255;
        if (entryCount > 0) {
          if (this.setEffect == null) {
            this.setEffect = new ScriptParser();
          }

          pos += this.setEffect.readEntries(entryCount, data, pos);
        }
      }

      // Types 7 and 8 share one layout: a 2-byte length, then that many bytes. A length of 0
      // yields an empty array, which refreshState treats like no condition bytes.
      if (this.itemType == 7) {
        int extraLength = ByteUtil.readBigEndian(data, pos, 2);
        this.extraData = new byte[extraLength];
        System.arraycopy(data, pos + 2, this.extraData, 0, this.extraData.length);
        pos = pos + 2 + extraLength;
        this.refreshState(Game.hero);
      }

      if (this.itemType == 8) {
        int extraLength = ByteUtil.readBigEndian(data, pos, 2);
        this.extraData = new byte[extraLength];
        System.arraycopy(data, pos + 2, this.extraData, 0, this.extraData.length);
        pos = pos + 2 + extraLength;
        this.refreshState(Game.hero);
      }

      if (this.itemType == 9) {
        pos++;
      }

      // itemType 1 reads an extraKind byte and a length-prefixed payload, then marks the item
      // parsed. itemFlags bit 128 appends a skill record.
      if (this.itemType == 1) {
        this.extraKind = data[pos++];
        int extraLength = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        this.extraData = new byte[extraLength];
        System.arraycopy(data, pos, this.extraData, 0, extraLength);
        pos += extraLength;
        this.refreshState(Game.hero);
        this.parsed = true;
        if ((itemFlags & 128) != 0) {
          int skillId = ByteUtil.readBigEndian(data, pos, 4);
          pos += 4;
          short quantity = (short) ByteUtil.readBigEndian(data, pos, 2);
          pos += 2;
          boolean known = true;
          // Looks up the skill in the hero's lists with kind 1, then kind 10, and treats a hit in
          // either as known. Only when both fail is a new Skill created and later added to
          // Game.hero.threadSkills.
          this.skill = Game.hero.findSkill(skillId, (byte) 1);
          if (this.skill == null) {
            this.skill = Game.hero.findSkill(skillId, (byte) 10);
            known = false;
          }

          if (this.skill == null) {
            this.skill = new Skill();
          } else {
            known = true;
          }

          this.skill.ownerId = skillId;
          this.skill.reservedValue = quantity;
          byte skillFormat = data[pos++];
          // skillFormat 1 delegates to Skill.readFromBytes. Format 2 reads the base cooldown, a
          // timer key, a group cooldown stored in the static Skill.timerTable under that key, then
          // priority and a visibility byte. Other values read nothing further.
          if (skillFormat == 1) {
            pos += this.skill.readFromBytes(data, pos, (byte) 4);
          } else if (skillFormat == 2) {
            this.skill.baseCooldown = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            this.skill.timerKey = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            int groupCooldown = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            Skill.timerTable.put(new Integer(this.skill.timerKey), new Integer(groupCooldown));
            this.skill.priority = data[pos++];
            this.skill.visible = data[pos++] != 0;
          }

          this.skill.usable = true;
          // A skill without a name of its own takes the item's name.
          if (this.skill.name == null) {
            this.skill.name = this.name;
          }

          this.skill.iconCode = this.flags;
          if (!known) {
            ByteUtil.toUtf8Bytes(this.name);
            Game.hero.threadSkills.add(this.skill);
          }
        }
      }
    }

    // Example: a decoded "Sword|Rare" leaves infoLine1 "Sword" and subtitle "Rare". Only the first
    // '|' splits, so any later ones stay in the subtitle.
    if ((flags & 8) != 0) {
      int textLength = data[pos++] & 255;
      this.infoLine1 = ByteUtil.decodeUtf8(data, pos, textLength);
      pos += textLength;
      if (this.infoLine1 != null) {
        int separator = this.infoLine1.indexOf("|");
        if (separator != -1) {
          this.subtitle = this.infoLine1.substring(separator + 1);
          this.infoLine1 = this.infoLine1.substring(0, separator);
        }
      }
    }

    if ((flags & 16) != 0) {
      int textLength = data[pos++] & 255;
      this.infoLine2 = ByteUtil.decodeUtf8(data, pos, textLength);
      pos += textLength;
      textLength = data[pos++] & 255;
      this.infoLine3 = ByteUtil.decodeUtf8(data, pos, textLength);
      pos += textLength;
    }

    if ((flags & 32) != 0) {
      // The section's first byte is skipped. A following byte of 1 enables extraId and extraText;
      // any other value omits them.
      pos = pos + 1;
      boolean hasExtra = data[pos++] == 1;
      if (hasExtra) {
        this.extraId = (short) ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        int textLength = data[pos++] & 255;
        this.extraText = ByteUtil.decodeUtf8(data, pos, textLength);
        pos += textLength;
      }

      this.maxDurability = (short) ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
      this.durability = (short) ByteUtil.readBigEndian(data, pos, 2);
      // The two bytes after durability are skipped.
      pos = pos + 2 + 2;
      this.strengthMax = data[pos++];
      this.refineMax = data[pos++];
      this.soulForgeLevel = data[pos++];
      this.soulForgeValue = data[pos++];
      this.bonusA = ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
      this.bonusB = ByteUtil.readBigEndian(data, pos, 2);
      pos += 2;
      int entryCount = data[pos++] & 255;
      if (entryCount > 0) {
        if (this.setEffect == null) {
          this.setEffect = new ScriptParser();
        }

        pos += this.setEffect.readEntries(entryCount, data, pos);
      }

      entryCount = data[pos++] & 255;

      // skip the remaining variable-length records
      for (int i = 0; i < entryCount; ++i) {
        // Each skipped record is 1 byte, 4 bytes, a length byte, that many bytes and 2 more; a
        // length of 5 means 13 bytes in all.
        ++pos;
        pos += 4;
        int skippedLength = data[pos++] & 255;
        pos += skippedLength + 2;
      }
    }

    // Skips 4 bytes, 1 byte and a length-prefixed block, then reads two 8-byte times.
    if ((flags & 64) != 0) {
      pos += 4;
      ++pos;
      int skippedLength = data[pos++] & 255;
      pos += skippedLength;
      this.effectTimeA = ByteUtil.readLong(data, pos, 8);
      pos += 8;
      this.effectTimeB = ByteUtil.readLong(data, pos, 8);
      pos += 8;
    }

    return pos - offset;
  }

  /**
   * Compares this item's set-effect entries with another's by attribute id, one line per entry. An
   * id present in both shows the other item's value, an arrow, and this item's magnitude in a
   * color chosen by its sign. An id present only here shows its own value. With includeFullSet,
   * ids only on the other item show as 0, an arrow, then their magnitude. If other has no entries,
   * describeSetBonus is returned instead.
   */
  public final String describeSetDiff(Item other, boolean includeFullSet) {
    String text = "";
    if (other != null && other.setEffect != null && other.setEffect.entryList != null) {
      if (this.setEffect != null && this.setEffect.entryList != null) {
        Link match;
        int i;
        for (i = 0; i < this.setEffect.entryList.size; ++i) {
          Link own = (Link) this.setEffect.entryList.items[i];
          if (own != null) {
            match = null;

            // The loop stops on the first matching id. If none matches, match ends as the last
            // entry, so the test after the loop rechecks the id.
            for (int j = 0; j < other.setEffect.entryList.size; ++j) {
              match = (Link) other.setEffect.entryList.items[j];
              if (match != null && match.value == own.value) {
                break;
              }
            }

            // Example: other has id 5 at 20 and this item has id 5 at 30. The line is the name,
            // "+20", then "->" and 30 inside the 0x54C2F7 span.
            if (match != null && match.value == own.value) {
              // A fresh Link is needed because formatAttribute with signNegative false overwrites
              // height with its absolute value, which would otherwise change this item's entry.
              Link diff = new Link();
              String line = formatAttribute(match, true, true, true);
              diff.value = own.value;
              diff.flag = own.flag;
              diff.height = own.height;
              if (diff.height >= 0) {
                line = line + "-><wcl=\"0x54C2F7\">";
              } else {
                line = line + "-><wcl=\"0xFF0000\">";
              }

              line = line + formatAttribute(diff, false, false, false) + "</w>";
              text = text + line + "\n";
            } else {
              String line = formatAttribute(own, true, true, true);
              text = text + line + "\n";
            }
          }
        }

        if (includeFullSet) {
          for (i = 0; i < other.setEffect.entryList.size; ++i) {
            Link theirs = (Link) other.setEffect.entryList.items[i];
            match = null;

            for (int j = 0; j < this.setEffect.entryList.size; ++j) {
              match = (Link) this.setEffect.entryList.items[j];
              if (match.value == theirs.value) {
                break;
              }
            }

            if (match == null || theirs.value != match.value) {
              Link diff = new Link();
              diff.value = theirs.value;
              diff.flag = theirs.flag;
              diff.height = 0;
              String line = formatAttribute(diff, true, true, true);
              line = line + "-><wcl=\"0x54C2F7\">";
              // Negating the height and then passing signNegative false prints the magnitude of
              // the other item's value.
              diff.height = -theirs.height;
              line = line + formatAttribute(diff, false, false, false) + "</w>";
              text = text + line + "\n";
            }
          }
        }
      } else if (includeFullSet) {
        for (int i = 0; i < other.setEffect.entryList.size; ++i) {
          Link theirs = (Link) other.setEffect.entryList.items[i];
          Link diff = new Link();
          diff.value = theirs.value;
          diff.flag = theirs.flag;
          diff.height = 0;
          String line = formatAttribute(diff, true, true, true);
          line = line + "-><wcl=\"0x54C2F7\">";
          diff.height = -theirs.height;
          line = line + formatAttribute(diff, false, false, false) + "</w>";
          text = text + line + "\n";
        }
      }

      return text;
    } else {
      return this.describeSetBonus();
    }
  }

  public final void clearSetEffect() {
    this.setEffect = null;
  }

  /**
   * With condition bytes, tradable holds if ByteUtil.evaluateCondition returns a non-negative
   * value. It also holds for items whose quality is not 1 when (result & 0x7FFFFFFF) >> 12 equals
   * 2048, i.e. bit 23 is set and the other bits from 12 to 30 are clear. Without condition bytes,
   * tradable is simply unsigned level <= actor.attackType. Being shattered or at zero durability
   * then forces it false.
   */
  public final void refreshState(Actor actor) {
    int condition = ByteUtil.evaluateCondition(this.extraData, 0);
    this.tradable = this.quality != 1 && (condition & Integer.MAX_VALUE) >> 12 == 2048 || condition >= 0;
    if (this.extraData == null || this.extraData.length == 0) {
      this.tradable = (this.level & 255) <= actor.attackType;
    }

    this.tradable = this.tradable && !this.shattered;
    // Example: maxDurability 100 with durability 9 sets nearBreak, since 9 < 10, and durability 0
    // sets zeroDurability. The default -1 values set neither.
    this.zeroDurability = this.durability == 0 && this.maxDurability != 0;
    this.nearBreak = this.maxDurability > 0 && this.durability < this.maxDurability / 10;
    this.tradable = this.tradable && !this.zeroDurability;
  }

  /**
   * Draws the hover tooltip near (x, y) inside the clip rectangle. Width is the widest of the
   * name, the price and the "按"0"查看" prompt, each plus 10, capped at 200. The box moves above or
   * to the left of the cursor when it would overflow, and the side chosen is passed as anchor bits
   * to ArtifactScreen.drawButton. In compact mode only the name line is drawn.
   */
  public final void drawTooltip(Painter g, int x, int y, int clipX, int clipY, int clipW, int clipH, byte priceMode, byte currency, boolean compact) {
    if (currency == -1) {
      currency = this.defaultType;
    }

    int cursorHeight = 5 + Game.uiSheet.frames[46].getHeight();
    int nameWidth = 10 + ByteUtil.textWidth(this.name);
    int priceTextWidth = 0;
    int price = 0;
    if (priceMode > 0) {
      if (priceMode == 1) {
        price = this.sellPrice;
      } else if (priceMode == 2) {
        price = this.altValue;
      }

      // priceMode 1 always measures in currency 0, or the not-sellable label width; any other
      // positive mode uses the given currency.
      if (priceMode == 1) {
        if (!this.sellable) {
          priceTextWidth = ByteUtil.textWidth("不可卖店");
        } else {
          priceTextWidth = Game.measureMoney((long) price, (byte) 0);
        }
      } else {
        priceTextWidth = Game.measureMoney((long) price, currency);
      }

      if (priceTextWidth + 10 > nameWidth) {
        nameWidth = priceTextWidth + 10;
      }
    }

    int width = 10 + ByteUtil.textWidth("按\"0\"查看");
    if (width <= nameWidth) {
      width = nameWidth;
    }

    if (width > 200) {
      width = 200;
    }

    // Compact boxes start at 30; others start at 30 plus two lineHeight. Example: lineHeight 16,
    // priceMode 1 and a quality-1 item with a strengthen level give 30+32+16+16 = 94.
    int height = 30 + Game.lineHeight;
    if (compact) {
      height -= Game.lineHeight;
    }

    if (!compact) {
      height += Game.lineHeight;
    }

    if (priceMode > 0) {
      height += Game.lineHeight;
    } else if (!this.tradable && !compact) {
      height += Game.lineHeight;
    }

    String upgradeText = null;
    // Only quality 1 gets upgrade text, joining the strengthen and refine levels; 3 and 2 give
    // "强3炼2". subType 3 appends the soul-forge value.
    if (this.quality != 1) {
      upgradeText = null;
    } else {
      if (this.strengthLevel != 0) {
        upgradeText = "强" + this.strengthLevel;
      }

      if (this.refineLevel != 0) {
        if (upgradeText != null) {
          upgradeText = upgradeText + "炼" + this.refineLevel;
        } else {
          upgradeText = "炼" + this.refineLevel;
        }
      }

      if (this.subType == 3) {
        upgradeText = (upgradeText != null ? upgradeText : "") + "铸魂等级：" + this.soulForgeValue + "\n";
      }

      if (upgradeText != null) {
        height += Game.lineHeight;
      }
    }

    byte anchor = 0;
    // Overflowing the bottom moves the box above the cursor. If that puts y at 15 or less, the box
    // is instead centered vertically in the clip area.
    if (y + height > clipY + clipH) {
      y -= cursorHeight + height;
      anchor = 32;
      if (y <= 15) {
        y = clipY + clipH / 2 - height / 2;
        anchor = 2;
      }
    } else {
      anchor = 16;
    }

    if (x + width > clipX + clipW) {
      x -= width;
      anchor = (byte) (anchor | 8);
      // If moving left leaves x at 5 or less, the box is centered on the screen width, and anchor
      // bit 8 is swapped for bit 1.
      if (x <= 5) {
        x = Game.screenWidth / 2 - width / 2;
        anchor = (byte) (anchor & -9 | 1);
      }
    } else {
      anchor = (byte) (anchor | 4);
    }

    Game.drawPanel(g, x, y, width, height, 6);
    ArtifactScreen.drawButton(g, x, y, width, height, 0, 12, anchor);
    g.setColor(16777215);
    x += 5;
    y += 5;
    width = width - 10;
    // A width of 0 makes drawNameLine draw without scrolling and return its line height, which
    // advances y.
    y += this.drawNameLine(g, x + width / 2, y, 0, 17, false);
    if (!compact) {
      if (Game.hero.attackType < (this.level & 255)) {
        g.setColor(13238552);
      } else {
        g.setColor(16777215);
      }

      y += ByteUtil.drawTextAligned(g, (this.level & 255) + "级", x + width / 2, y, 0, 17);
      // Status text priority is shattered, then zero durability, then the generic label.
      if (priceMode == 0 && !this.tradable) {
        g.setColor(13238552);
        String statusText = "不可用";
        if (this.shattered) {
          statusText = "已碎裂";
        } else if (this.zeroDurability) {
          statusText = "0耐久";
        }

        y += ByteUtil.drawTextAligned(g, statusText, x + width / 2, y, 0, 17);
      }

      g.setColor(16777215);
      if (this.quality == 1 && upgradeText != null) {
        g.setColor(59091);
        y += ByteUtil.drawTextAligned(g, upgradeText, x + width / 2, y, 0, 17);
        g.setColor(16777215);
      }

      if (priceMode > 0) {
        if (priceMode == 1) {
          if (!this.sellable) {
            ByteUtil.drawText(g, "不可卖店", (width - priceTextWidth) / 2 + x, y, 0);
          } else {
            Game.drawMoney(g, x + (width - priceTextWidth) / 2, y, price, (byte) 0, 4, false);
          }
        } else {
          Game.drawMoney(g, x + (width - priceTextWidth) / 2, y, price, currency, 4, false);
        }

        y += Game.lineHeight;
      }

      ByteUtil.drawTextAligned(g, "按\"0\"查看", x + width / 2, y, 0, 17);
    }
  }

  /**
   * Panel-based variant that sizes the box from the name and prompt only and never reads
   * priceMode, currency or compact. It draws just the frame and the name line. Vertical fit is
   * measured from 0 rather than clipY, and a box moved left past clipX is clamped to clipX.
   */
  public final void drawTooltip(Painter g, int x, int y, int clipX, int clipY, int clipW, int clipH, byte priceMode, byte currency, boolean compact, Widget panel) {
    int cursorHeight = 5 + Game.uiSheet.frames[46].getHeight();
    int nameWidth = 10 + ByteUtil.textWidth(this.name);
    int width = 10 + ByteUtil.textWidth("按\"0\"查看");
    if (width <= nameWidth) {
      width = nameWidth;
    }

    if (width > 200) {
      width = 200;
    }

    // lineHeight cancels out, leaving 30; quality-1 upgrade text adds one line.
    int height = Game.lineHeight + 30 - Game.lineHeight;
    boolean tradable = this.tradable;
    String upgradeText = null;
    if (this.quality != 1) {
      upgradeText = null;
    } else {
      if (this.strengthLevel != 0) {
        upgradeText = "强" + this.strengthLevel;
      }

      if (this.refineLevel != 0) {
        if (upgradeText != null) {
          upgradeText = upgradeText + "炼" + this.refineLevel;
        } else {
          upgradeText = "炼" + this.refineLevel;
        }
      }

      if (upgradeText != null) {
        height += Game.lineHeight;
      }
    }

    byte anchor = 0;
    if (y + height > 0 + clipH) {
      y -= cursorHeight + height;
      anchor = 32;
      if (y <= 15) {
        y = 0 + clipH / 2 - height / 2;
        anchor = 2;
      }
    } else {
      anchor = 16;
    }

    if (x + width > clipX + clipW) {
      x -= width;
      anchor = (byte) (anchor | 8);
      if (x <= clipX) {
        x = clipX;
        anchor = (byte) (anchor & -9 | 1);
      }
    } else {
      anchor = (byte) (anchor | 4);
    }

    panel.drawTiled(g, x, y, width, height, 6);
    ArtifactScreen.drawButton(g, x, y, width, height, 0, 12, anchor);
    g.setColor(16777215);
    x += 5;
    y += 5;
    width = width - 10;
    this.drawNameLine(g, x + width / 2, y, 0, 17, false);
  }

  /**
   * Returns true only when this item is tradable and unexpired. With no other item, that alone
   * suffices. Otherwise both items must share seriesIndex, and this one must be strictly better in
   * level or rank without being worse in the other, with levels compared unsigned. Level 40 rank 3
   * against level 40 rank 2 is true; equal level and rank is false.
   */
  public final boolean canReplace(Item other) {
    boolean result = false;
    if (this.tradable && (this.expireTime == 0L || this.expireTime - Game.currentTime > 0L)) {
      if (other == null) {
        result = true;
      } else if (this.seriesIndex == other.seriesIndex && (
          (this.level & 255) >= (other.level & 255)
              && this.rank > other.rank
              || (this.level & 255) > (other.level & 255)
              && this.rank >= other.rank
      )) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Builds the full detail text as markup in this order: title in the rank color, level and
   * category, remaining time, binding state, shattered note, durability for quality 1, subtitle,
   * upgrade levels, set-effect attributes, then describeSuit. The level text changes color when it
   * exceeds Game.hero.attackType.
   */
  public final String toDescription() {
    String text = "";
    int color = ByteUtil.getColor(this.rank);
    String title = "<wcl=\"0x" + Integer.toHexString(color) + "\">" + this.name + "</w>";
    text = text + title + "\n";
    String category = "";
    if (this.itemType == 2 && this.subType == 3) {
      category = "(器-" + seriesNames[this.seriesIndex] + ")";
    } else {
      // quality is read as a 1-based index into Texts.itemCategories. seriesIndex then selects a
      // slotNames label through Game.slotIndexOf for quality 1, or a starNames label for quality 5
      // with itemType 2; other quality-5 items get a fixed suffix.
      category = category + "(" + Texts.itemCategories[this.quality - 1];
      if (this.quality == 1) {
        category = category + "-" + slotNames[Game.slotIndexOf(this.seriesIndex)];
      } else if (this.quality == 5) {
        if (this.itemType == 2) {
          category = category + "-" + starNames[this.seriesIndex];
        } else {
          category = category + "-其他";
        }
      }

      category = category + ")";
    }

    if ((this.level & 255) > Game.hero.attackType) {
      text = text + "<wcl=\"0x" + Integer.toHexString(16718339) + "\">" + (this.level & 255) + "级</w>";
    } else {
      text = text + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">" + (this.level & 255) + "级</w>";
    }

    text = text + category;
    text = text + "\n";
    if (this.expireTime != 0L) {
      text = text + "有效时间：";
      text = text + "\n";
      // Example: 90061 seconds gives 1 day, 1 hour and 1 minute. Exactly 3600 seconds gives 0
      // minutes, raised to 1, so it shows one hour and one minute. A remaining time at or below
      // zero shows the expired label.
      long secondsLeft = (this.expireTime - Game.currentTime) / 1000L;
      text = text + "<wcl=\"0xff0000\">";
      if (secondsLeft > 0L) {
        int minutes = (int) (secondsLeft / 60L % 60L);
        if (minutes == 0) {
          minutes = 1;
        }

        int hours = (int) (secondsLeft / 3600L % 24L);
        int days = (int) (secondsLeft / 3600L / 24L);
        if (days > 0) {
          text = text + "%N(0," + days + ")天";
        }

        if (hours > 0) {
          text = text + "%N(0," + hours + ")时";
        }

        if (minutes > 0) {
          text = text + "%N(0," + minutes + ")分钟";
        }

        text = text + "</w>";
      } else {
        text = text + "已过期</w>";
      }

      text = text + "\n";
    }

    if (this.bound) {
      text = text + "已绑定";
      text = text + "\n";
    } else {
      text = text + "未绑定";
      text = text + "\n";
    }

    if (this.shattered) {
      text = text + "<wcl=\"0x" + Integer.toHexString(16718339) + "\">碎裂" + "</w>";
      text = text + "\n";
    }

    if (this.quality == 1 && this.maxDurability != 0) {
      text = text + "耐久：";
      // Durability below one fifth of the max, exactly at the max, and anything between each get a
      // different color; with max 50, durability 9 is below 10.
      if (this.durability < this.maxDurability / 5) {
        text = text + "<wcl=\"0x" + Integer.toHexString(16718339) + "\">" + this.durability + "</w>";
      } else if (this.durability == this.maxDurability) {
        text = text + "<wcl=\"0x" + Integer.toHexString(2939913) + "\">" + this.durability + "</w>";
      } else {
        text = text + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">" + this.durability + "</w>";
      }

      text = text + "/" + this.maxDurability;
      text = text + "\n";
    }

    if (this.subtitle != null) {
      text = text + this.subtitle + "\n";
    }

    if (this.strengthMax != 0) {
      text = text + "<wcl=\"0x" + Integer.toHexString(59091) + "\">强化等级：";
      text = text + this.strengthLevel + "/" + this.strengthMax + "</w>" + "\n";
    }

    if (this.refineMax != 0) {
      text = text + "<wcl=\"0x" + Integer.toHexString(59091) + "\">炼化等级：";
      text = text + this.refineLevel + "/" + this.refineMax + "</w>" + "\n";
    }

    // Shown when soulForgeLevel is nonzero; the number printed is soulForgeValue.
    if (this.soulForgeLevel != 0) {
      text = text + "<wcl=\"0x" + Integer.toHexString(59091) + "\">铸魂等级：";
      text = text + this.soulForgeValue + "</w>" + "\n";
    }

    text = text + "";
    if (this.setEffect != null && this.setEffect.entryList != null) {
      text = text + formatAttributeList(this.setEffect.entryList, false, 0);
    }

    text = text + this.describeSuit();
    return text;
  }

  /**
   * Returns only the set-effect attributes, with no block-level color span, or an empty string
   * when there are none; describeSetDiff falls back to it.
   */
  public final String describeSetBonus() {
    String text = "";
    if (this.setEffect != null && this.setEffect.entryList != null) {
      text = text + formatAttributeList(this.setEffect.entryList, false, 0);
    }

    return text;
  }

  /**
   * Re-derives tradable and the durability flags against the current Game.hero.
   */
  public final void refresh() {
    this.refreshState(Game.hero);
  }
}
