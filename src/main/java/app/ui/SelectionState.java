/*
 * Tracks what one hero currently has selected, either a single skill or a group of table slots,
 * and draws it. The state byte picks the mode: 1 or 3 for a single target skill, 2 for a group
 * gathered from one row of the hero's skillTable, and other values draw only the stored image. The
 * setters fill the text, image and key fields that the two draw methods read, so a setter must run
 * before drawing shows more than the defaults.
 */
package app.ui;

import app.ui3.Painter;

public class SelectionState {
    Skill target;
    String text;
    int keyCode;
    int imageId;
    int amount;
    byte state;
    int group;
    int row;
    int count;
    byte[] slotIndices;
    final BattleHero hero;

    SelectionState(BattleHero h) {
        this.hero = h;
        // A count of -1 and slot indices of -1 mean no group has been gathered yet.
        this.count = -1;
        this.slotIndices = new byte[h.maxSlotCount];
        for(int i=0; i<this.slotIndices.length; i++) {
            this.slotIndices[i] = -1;
        }
    }

    public final void selectAt(int pos) {
        StringBlock f=this.hero.findMark(pos);
        if(f!=null) {
            this.setFrom(f);
        }
    }

    public final void setTarget(Skill s) {
        if(s!=null) {
            this.keyCode = s.ownerId;
            this.imageId = s.iconCode;
            this.text = s.name;
            this.target = s;
            // A skill whose owner id matches the hero's own image id is tagged state 3; any other
            // owner gives state 1.
            if(s.ownerId==hero.imageId) {
                this.state=3;
            } else {
                this.state=1;
            }
        }
    }

    public final void setFrom(StringBlock f) {
        this.state=f.type;
        this.keyCode=f.subtype;
        this.imageId=f.code;
        this.text=f.keyName;
    }

    public final void drawTarget(Painter painter, int slot, int x, int y, int h) {
        if(this.state==2) {
            // Only the last gathered slot is drawn, and a cell whose skill is null draws nothing.
            if(this.count>0&&this.slotIndices!=null&&this.hero.skillTable[this.row][this.slotIndices[this.count-1]]!=null&&this.hero.skillTable[this.row][this.slotIndices[this.count-1]].skill!=null) {
                this.hero.skillTable[this.row][this.slotIndices[this.count-1]].skill.drawBar(painter, slot, x, y, h);
            }
        } else if((this.state==1||this.state==3)&&this.target!=null) {
            this.target.drawBar(painter, slot, x, y, h);
        }
    }

    public final void drawSelected(Painter painter, int sx, int sy, int w, int h, boolean flag) {
        if(this.state==2) {
            if(this.count>0) {
                if(this.slotIndices!=null&&this.hero.skillTable[this.row][this.slotIndices[this.count-1]]!=null) {
                    if(flag) {
                        Game.highlightFrames.drawTile(painter, 33, sx, sy, 0);
                    }
                    this.hero.skillTable[this.row][this.slotIndices[this.count-1]].drawSlot(painter, sx+1, sy+1, 0, false, false);
                    ByteUtil.drawGlyphs(painter, this.amount+"", (short)21, sx+w-10, sy+h-5, 40);
                } else {
                    Game.drawIcon(painter, this.imageId, sx, sy, 0, flag);
                }
            } else {
                // With no gathered slots the plain icon is shown, with the amount and a marker
                // tile on top.
                Game.drawIcon(painter, this.imageId, sx, sy, 0, flag);
                ByteUtil.drawGlyphs(painter, this.amount+"", (short)21, sx+w, sy+h, 40);
                Game.markerFrames.drawTile(painter, 7, sx, sy, 0);
            }
        } else if((this.state==1||this.state==3)&&this.target!=null) {
            this.target.drawWithFrame(painter, sx, sy, false, flag);
        } else {
            Game.drawIcon(painter, this.imageId, sx, sy, 0, flag);
        }
    }

    public final void selectGroup(int group) {
        int addr=-1;
        int addr2=-1;
        // The outer loop stops at the first row holding a cell of the requested type with a
        // positive stack count.
        for(int k=0; k<this.hero.skillTable.length&&addr==-1; k++) {
            for(int i=0; i<this.hero.skillTable[k].length; i++) {
                if(this.hero.skillTable[k][i]!=null&&this.hero.skillTable[k][i].typeId==group&&this.hero.skillTable[k][i].stackCount>0) {
                    addr=k;
                    addr2=i;
                    break;
                }
            }
        }
        // State becomes 2 even when no match is found; then count, amount and the other fields
        // keep their previous values.
        this.state=2;
        if(addr!=-1&&addr2!=-1) {
            this.count=0;
            this.amount=0;
            this.text=this.hero.skillTable[addr][addr2].name;
            this.imageId=this.hero.skillTable[addr][addr2].flags;
            this.row=addr;
            this.group=this.hero.skillTable[addr][addr2].typeId;
            this.target=this.hero.skillTable[addr][addr2].skill;
            // All cells in the matched row with that type are gathered, empty stacks included, and
            // their counts are summed. For example, matching cells at columns 2 and 4 with stacks
            // 3 and 0 give slotIndices 2 and 4, count 2 and amount 3, and both drawers then use
            // column 4.
            for(int i=0; i<this.hero.skillTable[addr].length; i++) {
                if(this.hero.skillTable[addr][i]!=null&&this.hero.skillTable[addr][i].typeId==this.hero.skillTable[addr][addr2].typeId) {
                    this.slotIndices[this.count++]=(byte)i;
                    this.amount+=this.hero.skillTable[addr][i].stackCount;
                }
            }
        }
    }

    public final void selectIndex(int addr) {
        this.setTarget(this.hero.findSkill(addr, (byte)1));
    }
}
