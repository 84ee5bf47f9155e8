/*
 * Holds one quest's data as decoded from server records and draws it in two forms: a one-line list
 * row and a full detail page. readState fills the fields from a byte record section by section,
 * guided by a mask byte, and can be called again so that later records update only the sections
 * they carry. It also copies the quest state into the current map's script blocks. drawSummary and
 * drawDetail only read these fields, except that drawDetail keeps per-condition scroll values in
 * lineWidths. isPreferredOver orders two quests by state, kind, repeat mode and level.
 */
package app.ui;

import app.ui3.Painter;

public class Quest {
   /**
    * Per-condition progress, indexed like conditionTexts; readState grows it but never shrinks it,
    * so older values survive a shorter condition list.
    */
   public short[] progress;
   public Item[] rewards;
   public Item[] choices;
   public byte state;
   public String description;
   public String summaryText;
   public String title;
   public String rewardText;
   public int descLength;
   public int targetValue;
   /**
    * Pairs of (type, amount): pair 0 is the money reward, and the pairs from 1 on come from the
    * record.
    */
   public int[] rewardCounts;
   public int timeLimit;
   public byte repeatable;
   public short levelReq;
   public int minLevel;
   public byte kind;
   byte extraFlagA;
   byte extraFlagB;
   public String[] conditionParts;
   public String[] conditionLabels;
   /**
    * UTF-8 text of each condition; conditionCounts holds the matching target and progress holds
    * the current amount.
    */
   public byte[][] conditionTexts;
   public short[] conditionCounts;
   public byte[] conditionKinds;
   public Item drawItem;
   public byte optFlags;
   public long expReward;
   public byte[] infoBytes;
   public int questId;
   public byte limitByte;
   public byte countByte;
   /**
    * Seconds from the record times 1000, read only when levelReq is above zero.
    */
   public long timeoutMs;
   public long deadline;
   public ObjectList entryList;
   /**
    * The last condition whose progress changed in the latest readState, or -1 when none did.
    */
   public byte changedIndex;
   int extraValue;
   final BattleHero context;
   /**
    * The value drawTextWithEllipsis returns for each condition line, fed back in on the next
    * frame; drawDetail creates it when first needed.
    */
   int[] lineWidths;

   public Quest(BattleHero context) {
      this.context = context;
      this.changedIndex = -1;
      this.lineWidths = null;
   }

   // Splits the decoded text at every "||"
   private static String[] splitParts(byte[] data) {
      int start = 0;
      String[] parts = null;
      if(data != null) {
         String text = ByteUtil.decodeUtf8(data, 0, -1);
         // The first pass only counts separators to size the array; e.g. "a||b||c" gives 3 parts,
         // and text with no separator gives one part holding the whole text. Null input returns
         // null.
         int count = 1;
         for(int index = text.indexOf("||"); index > 0; index += 2, index = text.indexOf("||", index)) {
            ++count;
         }

         parts = new String[count];
         int index = text.indexOf("||");
         int part = 0;
         while(index > 0) {
            parts[part] = text.substring(start, index);
            start = index + 2;
            index = text.indexOf("||", start);
            ++part;
         }

         // The text after the last separator fills the final slot and may be empty; e.g. "a||"
         // gives "a" and "".
         parts[part] = text.substring(start);
         return parts;
      }

      return parts;
   }

   /**
    * Draws one list row: an icon chosen from state and repeat mode, the description clipped with
    * an ellipsis, and optionally a state marker. Returns the row height, or 0 when there is no
    * description, in which case nothing is drawn.
    */
   public final int drawSummary(Painter g, int x, int y, int width, boolean scroll, boolean selected, boolean showStateIcon) {
      int height = 0;
      if(this.description != null) {
         String text = this.description;
         // Colour by the quest level relative to the player level
         int levelDiff = this.minLevel - this.context.level;
         // The five bands cover every difference, so a colour is always set; e.g. minLevel 12
         // against player level 10 gives 2, which falls in the second band.
         if(levelDiff >= 5) {
            g.setColor(15663104);
         } else if(levelDiff >= 2 && levelDiff <= 4) {
            g.setColor(16737280);
         } else if(levelDiff >= -1 && levelDiff <= 1) {
            g.setColor(15257344);
         } else if(levelDiff >= -4 && levelDiff <= -2) {
            g.setColor(65280);
         } else if(levelDiff <= -5) {
            g.setColor(10329501);
         }

         int icon = -1;
         // States 0, 2 and 3 pick a different icon when repeatable is 1; states 1 and 5 share one
         // icon; any other state draws no icon.
         switch(this.state) {
            case 0:
            case 2:
               if(this.repeatable == 1) {
                  icon = 8;
               } else {
                  icon = 6;
               }
               break;
            case 1:
               icon = 4;
               break;
            case 3:
               if(this.repeatable == 1) {
                  icon = 2;
               } else {
                  icon = 0;
               }
               break;
            case 5:
               icon = 4;
               break;
            default:
               break;
         }

         int textX;
         int iconWidth;
         // The icon's width moves the text to the right and is taken off the text width.
         if(icon != -1) {
            Game.questIcons.drawTile(g, icon, x, y, 0);
            iconWidth = Game.questIcons.frames[icon].getWidth();
            textX = x + iconWidth;
         } else {
            iconWidth = 0;
            textX = x;
         }

         int textWidth = width - iconWidth;
         // The marker is anchored at x + width, the row's right edge, and its width is taken from
         // the space left for text.
         if(showStateIcon) {
            int stateIcon = 0;
            if(this.state == 1) {
               stateIcon = 158;
            } else if(this.state == 3) {
               stateIcon = 159;
            } else if(this.state == 5) {
               stateIcon = 163;
            }

            if(stateIcon != 0) {
               Game.uiSprites.drawTileAnchored(g, stateIcon, x + textWidth + iconWidth, y, 24, 0);
               textWidth -= Game.uiSprites.frames[stateIcon].getWidth();
            }
         }

         // frameCounter is shared scroll state: it is passed in and stored back so the clipped
         // text can move across frames.
         ByteUtil.frameCounter = ByteUtil.drawTextWithEllipsis(g, text, textX, y - 1, ByteUtil.frameCounter, textWidth, scroll);
         height = Game.lineHeight;
      }

      return height;
   }

   /**
    * Lays out the detail page: the title and state, the description, then a panel of conditions
    * and rewards pushed toward the screen bottom, handling taps on reward items. Returns the
    * selected slot in the low 8 bits and the content height above them.
    */
   public final int drawDetail(Painter g, int top, boolean busy, int selected) {
      int titleY = top + 40;
      int textWidth = Game.screenWidth - 50;
      g.setColor(16777215);
      int y;
      if(this.description != null) {
         g.drawText(this.description, 20, titleY, 0);
         int stateY = titleY + Game.lineHeight;
         String stateText = "完成状态：";
         if(this.state == 1) {
            stateText = (new StringBuffer(String.valueOf("完成状态："))).append(" 未完成").toString();
         } else if(this.state == 3) {
            stateText = (new StringBuffer(String.valueOf("完成状态："))).append(" 已完成").toString();
         } else if(this.state == 5) {
            stateText = (new StringBuffer(String.valueOf("完成状态："))).append(" 已失败").toString();
         }

         g.drawText(stateText, 20, stateY, 0);
         y = Game.lineHeight + stateY;
      } else {
         y = titleY;
      }

      if(Game.screenHeight >= 240) {
         g.drawText("任务描述：", 20, y, 0);
         y += Game.lineHeight;
      }

      if(this.infoBytes != null) {
         y += ByteUtil.drawText(g, ByteUtil.decodeUtf8(this.infoBytes, 0, -1), 20, y, textWidth);
      }

      g.setColor(16777215);
      int panelWidth = textWidth + 10;
      int padding = Game.lineHeight * 2;
      // One line per condition plus one, or 2 lines when there are none, plus 2 padding lines;
      // e.g. 3 conditions with lineHeight 16 give 4*16 + 32 = 96.
      int boxHeight = (this.conditionTexts != null && this.conditionTexts.length > 0 ? this.conditionTexts.length + 1 : 2) * Game.lineHeight + padding;
      if(this.rewards != null) {
         boxHeight += Game.itemIcons.frames[0].getHeight();
      }

      // Fixed rewards add one icon row; choices add a row at least one text line tall.
      if(this.choices != null) {
         int iconHeight = Game.itemIcons.frames[0].getHeight();
         boxHeight = (Game.lineHeight > iconHeight ? Game.lineHeight : iconHeight) + boxHeight;
      }

      // Keep the box at the bottom of the screen
      if(y < Game.screenHeight - 40 - boxHeight) {
         y = Game.screenHeight - 40 - boxHeight;
      }

      // Measured from the title line to the panel bottom, after any push down.
      int contentHeight = y + boxHeight - titleY;
      Game.drawPanel(g, 20, y, panelWidth, boxHeight, 2121805);
      ArtifactScreen layer = IxviLix.SwordCanvas.renderer;
      Game.drawPanelFrame(g, Game.panelStyle, y, panelWidth, boxHeight, 17, 7);
      int lineY = y + 5;
      // While the pointer is held, the passed selection is dropped, because a tap can only pick a
      // slot while selected is below zero.
      if(IxviLix.SwordCanvas.pressed) {
         selected = -1;
      }

      int labelHeight = ByteUtil.drawText(g, "条件：", 30, lineY, -1);
      int conditionX = ByteUtil.textWidth("条件：") + 30;
      if(this.conditionTexts != null && this.conditionTexts.length > 0) {
         // Reallocated only when too short, so scroll values carry over from frame to frame.
         if(this.lineWidths == null || this.lineWidths.length < this.conditionTexts.length) {
            this.lineWidths = new int[this.conditionTexts.length];
         }

         for(int n = 0; n < this.conditionTexts.length; n++) {
            String condition = ByteUtil.decodeUtf8(this.conditionTexts[n], 0, -1);
            // Drawn as "text progress/count"; progress must have at least as many entries as
            // conditionTexts, which readState ensures when it reads conditions.
            this.lineWidths[n] = ByteUtil.drawTextWithEllipsis(g, (new StringBuffer(String.valueOf(condition))).append(" ").append(this.progress[n]).append("/").append(this.conditionCounts[n]).toString(), conditionX, lineY, this.lineWidths[n], panelWidth - conditionX, true);
            lineY += Game.lineHeight;
         }
      } else {
         ByteUtil.drawText(g, "无", conditionX, lineY, -1);
         lineY += labelHeight;
      }

      int rewardX = ByteUtil.textWidth("奖励：") + 30;
      // Experience that is a nonzero multiple of 10000 is shown in units of 万; e.g. 50000 becomes
      // 5万经验, otherwise the full number is shown. The text height plus 3 places the line with
      // rewardText.
      int rewardY = lineY + (ByteUtil.drawText(g,
            this.expReward % 10000L == 0L && this.expReward != 0L
            ? (new StringBuffer(String.valueOf("奖励："))).append(this.expReward / 10000L).append("万经验").toString()
            : (new StringBuffer(String.valueOf("奖励："))).append(this.expReward).append("经验").toString(), 30, lineY, -1) + 3);
      ByteUtil.frameCounter = ByteUtil.drawTextWithEllipsis(g, this.rewardText, rewardX, rewardY, ByteUtil.frameCounter, panelWidth - rewardX, true);
      int itemY = rewardY + Game.lineHeight;
      int itemX = ByteUtil.textWidth("奖励：") + 30;
      // Bit 1: fixed rewards, bit 2: rewards to choose from
      byte groups = 0;
      if(this.rewards != null) {
         groups = 1;
      }

      if(this.choices != null) {
         groups |= 2;
      }

      // Each pass clears the bit it handled, so fixed rewards are drawn first and then choices,
      // each on its own row.
      while(groups > 0) {
         int group;
         Item[] items;
         if((groups & 1) != 0) {
            items = this.rewards;
            group = 0;
            groups &= 0xfe;
         } else if((groups & 2) != 0) {
            ByteUtil.drawText(g, "选择：", 30, itemY, -1);
            items = this.choices;
            group = 1;
            groups &= 0xfd;
         } else {
            group = 0;
            items = null;
         }

         if(items != null) {
            // Slots sit 40 pixels apart, and each has a 38-pixel square hit area.
            for(int n = 0; n < items.length; n++) {
               if(items[n] != null) {
                  items[n].drawSlot(g, itemX + n * 40, itemY, 0, true, false);
                  // A tap on a slot selects it. Tapping the slot that already matches the
                  // context's selectedIndex also sets pressed key 131072, and so does a release
                  // inside the selected slot.
                  if(!busy && selected < 0 && IxviLix.SwordCanvas.isTapInRegion(n * 40 + itemX, itemY, n * 40 + itemX + 38, itemY + 38)) {
                     if(this.context.context.selectedIndex == n) {
                        IxviLix.SwordCanvas.setPressedKeys(131072);
                     }

                     selected = n;
                  }

                  if(!busy && selected == n && IxviLix.SwordCanvas.isReleasedIn(n * 40 + itemX, itemY, n * 40 + itemX + 38, itemY + 38)) {
                     IxviLix.SwordCanvas.setPressedKeys(131072);
                  }

                  // The cursor and item tip appear only on the row of the active group, and only
                  // while that row sits above screenHeight - 58.
                  if(this.context.context.selectedGroup == group && selected == n && itemY < Game.screenHeight - 58) {
                     Game.cursorSprites.drawWith(g, 13, Game.animTick, itemX - 2 + n * 40, itemY - 2, null);
                     Game tipOwner = this.context.context;
                     Game.setTipPosition(n * 40 + itemX + 19, itemY + 38 + 2);
                     this.context.context.drawItemTip(g, items, n, itemX, 0, panelWidth, itemY, (byte)0, (byte)0, true, false);
                  }
               }
            }

            itemY += Game.itemIcons.frames[0].getHeight() + 5;
         }
      }

      // E.g. selected 2 with contentHeight 300 gives 2 + 76800 = 76802; selected -1 becomes 255 in
      // the low byte.
      return (selected & 255) + (contentHeight << 8);
   }

   /**
    * Decodes one quest record at data[off] and returns the number of bytes used. After a 2-byte id
    * and a mask byte, each section is read only when its mask bit is set, in this fixed order: bit
    * 2, 4, 8, 16, then 1, then 32. Sections that are absent leave the earlier field values in
    * place.
    */
   public final int readState(byte[] data, int off) {
      this.questId = ByteUtil.readBigEndian(data, off, 2);
      int pos = off + 2;
      byte mask = data[pos++];
      this.changedIndex = -1;
      if((mask & 2) != 0) {
         int len = data[pos++] & 255;
         this.description = null;
         byte[] raw = new byte[len];
         System.arraycopy(data, pos, raw, 0, len);
         this.description = ByteUtil.decodeUtf8(raw, 0, -1);
         pos += len;
         this.minLevel = data[pos++] & 255;
         this.kind = data[pos++];
         this.targetValue = ByteUtil.readBigEndian(data, pos, 4);
         pos += 4;
         len = data[pos++] & 255;
         this.summaryText = ByteUtil.decodeUtf8(data, pos, len);
         pos += len;
         this.timeLimit = ByteUtil.readBigEndian(data, pos, 4);
         pos += 4;
         len = data[pos++] & 255;
         this.title = ByteUtil.decodeUtf8(data, pos, len);
         pos += len;
         this.repeatable = data[pos++];
         this.levelReq = (short)ByteUtil.readBigEndian(data, pos, 2);
         pos += 2;
         // The description becomes "[minLevel]" plus a kind label plus the text. Kinds outside
         // 1..tagLabels.length get no label, and kind 12 with repeatable 1 uses tagLabels[1]; e.g.
         // minLevel 30 and kind 2 give "[30]" + tagLabels[1] + text.
         String levelTag = (new StringBuffer("[")).append(this.minLevel).append("]").toString();
         String kindTag = this.kind <= 0 || this.kind > BattleHero.tagLabels.length ? "" : BattleHero.tagLabels[this.kind - 1];
         String label = this.kind == 12 && this.repeatable == 1 && BattleHero.tagLabels.length > 1 ? BattleHero.tagLabels[1] : kindTag;
         this.description = (new StringBuffer(String.valueOf(levelTag))).append(label).append(this.description).toString();
      }

      if((mask & 4) != 0) {
         // Three blocks, each with a 2-byte length: condition parts and condition labels, both
         // split at "||", then the info text, which is also parsed into entryList.
         int len = ByteUtil.readBigEndian(data, pos, 2);
         pos += 2;
         byte[] raw = new byte[len];
         System.arraycopy(data, pos, raw, 0, len);
         pos += len;
         this.conditionParts = splitParts(raw);
         len = ByteUtil.readBigEndian(data, pos, 2);
         pos += 2;
         raw = new byte[len];
         System.arraycopy(data, pos, raw, 0, len);
         pos += len;
         this.conditionLabels = splitParts(raw);
         len = ByteUtil.readBigEndian(data, pos, 2);
         pos += 2;
         this.infoBytes = null;
         this.infoBytes = new byte[len];
         System.arraycopy(data, pos, this.infoBytes, 0, len);
         pos += len;
         if(this.infoBytes != null) {
            this.entryList = ItemTagParser.parse(ByteUtil.decodeUtf8(this.infoBytes, 0, -1));
         }

         // repeatable comes from the bit 2 section of this record or an earlier one, and decides
         // whether a limit, a count and a deadline follow, or only a deadline.
         if(this.repeatable == 3) {
            this.limitByte = data[pos++];
            this.countByte = data[pos++];
            this.deadline = ByteUtil.readLong(data, pos, 8);
            pos += 8;
         } else if(this.repeatable == 4) {
            this.deadline = ByteUtil.readLong(data, pos, 8);
            pos += 8;
         }
      }

      if((mask & 8) != 0) {
         int count = data[pos++] & 255;
         this.conditionKinds = null;
         this.conditionCounts = null;
         if(this.conditionTexts != null) {
            for(int n = 0; n < this.conditionTexts.length && this.conditionTexts[n] != null; n++) {
               this.conditionTexts[n] = null;
            }

            this.conditionTexts = null;
         }

         // The condition arrays are rebuilt at the new count, while progress is only grown, so
         // existing progress values survive.
         this.conditionKinds = new byte[count];
         this.conditionCounts = new short[count];
         this.conditionTexts = new byte[count][];
         if(this.progress == null || this.progress.length < count) {
            short[] grown = new short[count];
            if(this.progress != null) {
               System.arraycopy(this.progress, 0, grown, 0, this.progress.length);
            }

            this.progress = grown;
         }

         // Each condition is a kind byte, a length-prefixed text and a 2-byte target count.
         for(int n = 0; n < count; ++n) {
            this.conditionKinds[n] = data[pos++];
            int len = data[pos++] & 255;
            if(this.conditionTexts[n] == null) {
               this.conditionTexts[n] = new byte[len];
            }

            System.arraycopy(data, pos, this.conditionTexts[n], 0, len);
            pos += len;
            this.conditionCounts[n] = (short)ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
         }
      }

      if((mask & 16) != 0) {
         this.optFlags = data[pos++];
         if((this.optFlags & 1) != 0) {
            this.expReward = ByteUtil.readLong(data, pos, 8);
            pos += 8;
         }

         int money;
         if((this.optFlags & 2) != 0) {
            money = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
         } else {
            money = 0;
         }

         if((this.optFlags & 4) != 0) {
            int count = data[pos++] & 255;
            if(count > 0) {
               this.rewards = new Item[count];
            }

            for(int n = 0; n < count; ++n) {
               this.rewards[n] = new Item();
               pos += this.rewards[n].readItem(data, pos, (byte)4, 0);
               this.rewards[n].stackCount = (short)ByteUtil.readBigEndian(data, pos, 2);
               this.rewards[n].refresh();
               pos += 2;
            }
         }

         if((this.optFlags & 8) != 0) {
            int count = data[pos] & 255;
            // Sized for the pairs read here plus pair 0, which holds money; the type byte is read
            // as a signed value.
            this.rewardCounts = new int[(count + 1) * 2];
            pos++;
            for(int n = 1; n <= count; ++n) {
               this.rewardCounts[n * 2] = data[pos++];
               this.rewardCounts[n * 2 + 1] = ByteUtil.readBigEndian(data, pos, 4);
               pos += 4;
            }
         }

         if((this.optFlags & 16) != 0) {
            int count = data[pos++] & 255;
            if(count > 0) {
               this.choices = new Item[count];
            }

            for(int n = 0; n < count; ++n) {
               this.choices[n] = new Item();
               pos += this.choices[n].readItem(data, pos, (byte)4, 0);
               this.choices[n].stackCount = (short)ByteUtil.readBigEndian(data, pos, 2);
               this.choices[n].refresh();
               pos += 2;
            }
         }

         // Without bit 8 in this record, an earlier array is kept and only its pair 0 is
         // refreshed.
         if(this.rewardCounts == null) {
            this.rewardCounts = new int[2];
         }

         // Slot 0 holds the money reward, the others hold (type, amount) pairs
         this.rewardCounts[0] = 0;
         this.rewardCounts[1] = money;
         this.descLength = 0;
         this.rewardText = "";

         // Each nonzero pair adds "%G(type,amount)" to rewardText and adds its measured width,
         // plus the comma width, plus 3 to descLength; e.g. money 500 and one pair (2, 10) give
         // "%G(0,500), %G(2,10)".
         for(int n = 0; n < this.rewardCounts.length / 2; ++n) {
            if(this.rewardCounts[n * 2 + 1] != 0) {
               this.descLength += Game.measureMoney((long)this.rewardCounts[n * 2 + 1], (byte)this.rewardCounts[n * 2 + 0]) + ByteUtil.textWidth(",") + 3;
               this.rewardText = (new StringBuffer(String.valueOf(this.rewardText))).append("%G(").append(this.rewardCounts[n * 2 + 0]).append(",").append(this.rewardCounts[n * 2 + 1]).append(")").toString();
               if(n != this.rewardCounts.length / 2 - 1) {
                  this.rewardText = (new StringBuffer(String.valueOf(this.rewardText))).append(", ").toString();
               }
            }
         }
      }

      if((mask & 1) != 0) {
         this.state = data[pos++];
         // State 2 becomes 6 when repeatable 3 is still before its deadline and the count has
         // reached the limit, or when repeatable 4 is past its deadline.
         if(this.state == 2) {
            if(this.repeatable == 3) {
               if(this.deadline > Game.serverTime && this.countByte >= this.limitByte) {
                  this.state = 6;
               }
            } else if(this.repeatable == 4 && this.deadline < Game.serverTime) {
               this.state = 6;
            }
         }

         // Writes the new state into byte 2 of each script record on the map whose first two bytes
         // hold this quest id, then re-sorts every block. The scan of a block's records stops at
         // the first null record.
         TileMap map = Actor.getMapGrid();
         if(map != null) {
            int index = map.spriteList.size;

            while(true) {
               --index;
               if(index < 0) {
                  break;
               }

               ScriptBlock block = (ScriptBlock)map.spriteList.items[index];

               for(int r = 0; r < block.count && block.data[r] != null; ++r) {
                  if(ByteUtil.readBigEndian(block.data[r], 0, 2) == this.questId) {
                     block.data[r][2] = this.state;
                  }
               }

               block.sortRecords();
            }
         }

         // Progress values follow only for states 1 and 3.
         if(this.state == 1 || this.state == 3) {
            int count = data[pos++] & 255;
            if(this.progress == null || this.progress.length < count) {
               short[] grown = new short[count];
               if(this.progress != null) {
                  System.arraycopy(this.progress, 0, grown, 0, this.progress.length);
               }

               this.progress = grown;
            }

            // changedIndex ends as the last condition whose value differs from the stored one.
            for(int n = 0; n < count; ++n) {
               short value = (short)(int)ByteUtil.readLong(data, pos, 2);
               pos += 2;
               if(this.progress[n] != value) {
                  this.progress[n] = value;
                  this.changedIndex = (byte)n;
               }
            }

            if(this.levelReq > 0) {
               // The record gives seconds; e.g. 90 becomes 90000.
               this.timeoutMs = ByteUtil.readBigEndian(data, pos, 4) * 1000;
               pos += 4;
            }
         }
      }

      // Two flag bytes and a 4-byte value, read after every other section.
      if((mask & 32) != 0) {
         this.extraFlagA = data[pos++];
         this.extraFlagB = data[pos++];
         this.extraValue = ByteUtil.readBigEndian(data, pos, 4);
         pos += 4;
      }

      return pos - off;
   }

   /**
    * A higher state wins and a lower state loses. On equal state, a lower kind wins unless other
    * has repeatable 3, this does not, and this kind is not 1; a higher kind loses unless this has
    * repeatable 3, other does not, and other's kind is not 1. On equal kind, repeatable 3 beats
    * any other mode, then the higher minLevel wins. Fully equal quests give false.
    */
   public final boolean isPreferredOver(Quest other) {
      boolean preferred = true;
      if(this.state <= other.state) {
         if(this.state < other.state) {
            preferred = false;
         } else if(this.kind < other.kind) {
            if(other.repeatable == 3 && this.repeatable != 3 && this.kind != 1) {
               preferred = false;
            }
         } else {
            if(this.kind > other.kind) {
               if(this.repeatable == 3 && other.repeatable != 3 && other.kind != 1) {
                  return preferred;
               }
            } else {
               if(this.repeatable == 3 && other.repeatable != 3) {
                  return preferred;
               }

               if(this.repeatable != 3 && other.repeatable == 3) {
                  return false;
               }

               if(this.minLevel > other.minLevel) {
                  return preferred;
               }
            }

            preferred = false;
         }
      }

      return preferred;
   }
}
