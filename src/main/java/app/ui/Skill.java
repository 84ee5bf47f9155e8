/*
 * Holds one skill's definition decoded from a flagged byte record together with its live cooldown
 * and cast-hold state. readFromBytes fills the fields section by section and stores each group
 * cooldown in the shared static timerTable under timerKey. That entry must exist before
 * evaluateTarget, restartCooldown or setCooldownOffset run for the key, because they unbox the
 * table lookup directly. The cooldown methods push timers onto the hero's other skills that share
 * the same timerKey. update counts remaining down each tick, and the draw methods render the icon
 * with a cooldown overlay.
 */
package app.ui;

import app.ui3.Painter;
import java.util.Hashtable;

public class Skill {

    // external controls
    public static boolean compactFormat = true;
    /**
     * Maps each timerKey to its group cooldown as read in readFromBytes; a later record with the
     * same key overwrites the earlier value.
     */
    static Hashtable timerTable = new Hashtable();

    // serialized fields
    String name;
    short iconCode;
    boolean usable;
    byte flagsA;
    byte extraFlag;
    short groupId;
    String description;
    byte[] script;
    int minX;
    int minY;
    int maxX;
    byte kindType;
    byte kindValue;
    boolean noInterrupt = true;
    boolean visible = true;
    boolean canCancel;
    boolean autoCast;
    byte targetFlags;
    boolean needsTarget;
    short range;
    int baseCooldown;
    short timerKey;
    byte priority;
    boolean hasCastCost;
    short costExtra;
    short slotCost;
    short targetRadius;
    byte[] extraBytes;
    byte[] optionalData;
    boolean stackable;
    int holdSeconds;
    short stackMin;
    short stackMax;
    byte[] stackLeadData;
    byte[] stackTailData;
    byte[] leadData;
    byte[] midData;
    byte[] tailData;
    byte tierA;
    byte tierB;
    byte extraByte;

    // runtime state
    int remaining;
    int maxCooldown;
    int barWidth;
    int barHeight;
    int ownerId;
    boolean announced;
    boolean enabled = true;
    byte lockMode;
    boolean justStarted;
    int holdTimer;
    boolean dirty;
    boolean reservedFlag;
    short reservedValue;
    boolean learned;
    boolean usableWhileStunned;
    boolean usableWhileFrozen;
    boolean quietCooldown;
    boolean keepsMoving;
    short linkIndex;
    int blockFlags;

    private void startTimer(int maxValue, int elapsed) {
        // A longer incoming cooldown replaces maxCooldown, but remaining is always recomputed from
        // whichever maximum stands, plus 200. For example, remaining 0, maxValue 3000 and elapsed
        // 100 give 3100.
        if (remaining < maxValue) {
            maxCooldown = maxValue;
        }
        remaining = maxCooldown - elapsed;
        remaining += 200;
    }
 
    /**
     * Returns a status code: 50 if unusable, 6 while cooling down, 7 if input blocks an
     * interruptible cast, 3 if the source's cooldownA or cooldownB values fall below minX or minY,
     * 2 if out of range, and otherwise 0, 1, 4 or 5 from the target rules.
     */
    public final int evaluateTarget(Actor source, Actor target) {
        int result;
        if (!usable) {
            result = 50;
        } else {
            ByteUtil.evaluateCondition(script, 0);
            // value is discarded
            ((Integer) timerTable.get(new Integer(timerKey))).intValue();
            // Reaching here requires the timerTable entry, since unboxing a missing key throws.
            if (remaining != 0) {
                result = 6;
            } else {
                // Without needsTarget or targetFlags bit 4, no target is examined at all.
                if (!needsTarget && (targetFlags & 4) == 0) {
                    result = 1;
                } else {
                    if (target == null) {
                        target = Game.hero;
                    }
                    // Only targets with flag bit 4 go through the faction tests below; any other
                    // target gets 5.
                    if ((target.flags & 4) != 0) {
                        if ((targetFlags & 1) != 0 && target.entityId != Game.hero.entityId) {
                            if (target.faction != 3) {
                                result = 0;
                            } else {
                                result = 5;
                            }
                        } else {
                            result = 5;
                        }
                        // Bit 8 restricts non-hero targets to those in the party list.
                        if (result != 0 && (targetFlags & 8) != 0) {
                            if (target.entityId != Game.hero.entityId) {
                                if (target.isInPartyList()) {
                                    result = 0;
                                } else {
                                    result = 5;
                                }
                            }
                        }
                        // Bits 2, 0x10 and 0x20 are tested in that priority, and only the first
                        // one set applies.
                        if (result != 0) {
                            if ((targetFlags & 2) != 0) {
                                if (target.faction == 1) {
                                    result = 5;
                                } else if (source == target) {
                                    result = 5;
                                } else {
                                    result = 0;
                                }
                                if (BattleHero.isValidTarget(target)) {
                                    result = 0;
                                }
                            } else if ((targetFlags & 0x10) != 0) {
                                if (target.faction == 3 && target.isHidden) {
                                    result = 0;
                                }
                            } else if ((targetFlags & 0x20) != 0) {
                                if (target.faction == 1) {
                                    result = 5;
                                } else if (source == target) {
                                    result = 5;
                                } else {
                                    result = 0;
                                }
                                if (BattleHero.isValidTarget(target)) {
                                    if (target.isNpc) {
                                        result = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        result = 5;
                    }
                    // Later adjustments only act on a 5: bit 4 turns it into 1, a match between
                    // ownerId and the hero's teamId turns it into 4, and a skill with no target
                    // flags turns it into 0.
                    if ((targetFlags & 4) != 0 && result == 5) {
                        result = 1;
                    }
                    if (result == 5 && ownerId == Game.hero.teamId) {
                        result = 4;
                    }
                    if (result == 5 && targetFlags == 0) {
                        result = 0;
                    }
                }
                if (result <= 1 && (Game.inputState.flags & 1) != 0 && !noInterrupt) {
                    result = 7;
                } else if (result < 5) {
                    // A 3 here can overwrite a 1 as well as a 0 or 4.
                    if (source.cooldownA < minX || source.cooldownB < minY) {
                        result = 3;
                    }
                    if (result == 0 || result == 4) {
                        if (range != 0 && target != null) {
                            int dx = source.posX - target.posX;
                            int dy = source.posY - target.posY;
                            int dist = ByteUtil.distance(dx, dy);
                            // Range allows 5 units of slack: with range 100, a distance of 105
                            // passes and 106 gives 2.
                            if (dist > range + 5) {
                                result = 2;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Flag bit 16 carries the owner id, bit 1 the header, bit 2 the description and bit 4 the full
     * body. The return value is the number of bytes consumed, so callers can advance past this
     * record.
     */
    public final int readFromBytes(byte[] data, int offset, byte flags) {
        int start = offset;
        if ((flags & 16) != 0) {
            ownerId = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
        }
        if ((flags & 1) != 0) {
            // Name and description lengths are read unsigned (0 to 255), whereas the later lengths
            // read as signed bytes copy data only for values from 1 to 127.
            int nameLen = data[offset++] & 0xff;
            name = ByteUtil.decodeUtf8(data, offset, nameLen);
            offset += nameLen;
            iconCode = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            barWidth = Game.hud.frames[33].getWidth();
            barHeight = Game.hud.frames[33].getHeight();
            usable = data[offset++] == 1;
            flagsA = data[offset++];
            extraFlag = data[offset++];
            groupId = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            lockMode = data[offset++];
            enabled = data[offset++] != 0;
            // announced turns on once both name and description have been seen, in whichever order
            // they arrive.
            if (!announced && description != null) {
                announced = true;
            }
        }
        if ((flags & 2) != 0) {
            int descLen = data[offset++] & 0xff;
            description = ByteUtil.decodeUtf8(data, offset, descLen);
            offset += descLen;
            if (!announced && name != null) {
                announced = true;
            }
        }
        if ((flags & 4) != 0) {
            int scriptLen = ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            script = new byte[scriptLen];
            java.lang.System.arraycopy(data, offset, script, 0, scriptLen);
            offset += scriptLen;
            minX = ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            minY = ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            maxX = ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            kindType = data[offset++];
            // kindValue is present in the stream only when kindType is 3; otherwise the field
            // keeps its previous value.
            if (kindType == 3) {
                kindValue = data[offset++];
            }
            noInterrupt = data[offset++] != 0;
            visible = data[offset++] != 0;
            canCancel = data[offset++] != 0;
            autoCast = data[offset++] != 0;
            targetFlags = data[offset++];
            needsTarget = data[offset++] != 0;
            range = (short) ByteUtil.readBigEndian(data, offset, 2);
            // In compact format a positive range loses 15, so 100 becomes 85 before the 5-unit
            // slack used in evaluateTarget.
            if (range > 0 && compactFormat) {
                range -= 15;
            }
            offset += 2;
            baseCooldown = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
            timerKey = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            int groupCooldown = ByteUtil.readBigEndian(data, offset, 4);
            offset += 4;
            timerTable.put(new Integer(timerKey), new Integer(groupCooldown));
            priority = data[offset++];
            hasCastCost = data[offset++] != 0;
            if (hasCastCost) {
                costExtra = (short) ByteUtil.readBigEndian(data, offset, 2);
                offset += 2;
            }
            slotCost = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            targetRadius = (short) ByteUtil.readBigEndian(data, offset, 2);
            offset += 2;
            int extraLen = data[offset++] & 0xff;
            if (extraLen > 0) {
                extraBytes = new byte[extraLen];
                java.lang.System.arraycopy(data, offset, extraBytes, 0, extraLen);
                offset += extraLen;
            }
            int optLen = data[offset++];
            if (optLen > 0) {
                optionalData = new byte[optLen];
                java.lang.System.arraycopy(data, offset, optionalData, 0, optLen);
                offset += optLen;
            }
            stackable = data[offset++] != 0;
            if (stackable) {
                holdSeconds = data[offset++] & 0xff;
                // Compact format extends the hold by 2; update compares holdTimer against
                // holdSeconds times 100.
                if (compactFormat) {
                    holdSeconds += 2;
                }
                stackMin = (short) ByteUtil.readBigEndian(data, offset, 2);
                offset += 2;
                stackMax = (short) ByteUtil.readBigEndian(data, offset, 2);
                offset += 2;
                int stackLeadLen = data[offset++];
                if (stackLeadLen > 0) {
                    stackLeadData = new byte[stackLeadLen];
                    java.lang.System.arraycopy(data, offset, stackLeadData, 0, stackLeadLen);
                    offset += stackLeadLen;
                }
                int stackTailLen = data[offset++];
                if (stackTailLen > 0) {
                    stackTailData = new byte[stackTailLen];
                    java.lang.System.arraycopy(data, offset, stackTailData, 0, stackTailLen);
                    offset += stackTailLen;
                }
            }
            int leadLen = data[offset++];
            if (leadLen > 0) {
                leadData = new byte[leadLen];
                java.lang.System.arraycopy(data, offset, leadData, 0, leadLen);
                offset += leadLen;
            }
            int midLen = data[offset++];
            if (midLen > 0) {
                midData = new byte[midLen];
                java.lang.System.arraycopy(data, offset, midData, 0, midLen);
                offset += midLen;
            }
            int tailLen = data[offset++];
            if (tailLen > 0) {
                tailData = new byte[tailLen];
                java.lang.System.arraycopy(data, offset, tailData, 0, tailLen);
                offset += tailLen;
            }
            // The first byte is only a presence marker: when it is nonzero it is overwritten by
            // the real tierA, followed by tierB and, unless tierA is 1, one extra byte.
            tierA = data[offset++];
            if (tierA != 0) {
                tierA = data[offset++];
                tierB = data[offset++];
                if (tierA != 1) {
                    extraByte = data[offset++];
                }
            }
        }
        return offset - start;
    }

    public final void syncCooldownGroup(int elapsed) {
        // baseCooldown is scaled by 100, so 30 becomes 3000; the cooldown is only ever lengthened,
        // then clamped at zero.
        int newMax = baseCooldown * 100;
        if (remaining < newMax) {
            maxCooldown = newMax;
            remaining = maxCooldown - elapsed;
        }
        if (remaining < 0) {
            remaining = 0;
        }
        dirty = true;
        // Every other hero skill with a different ownerId but the same timerKey and groupId
        // receives this cooldown through startTimer, which adds its 200 padding.
        ObjectList[] lists = new ObjectList[] {
                Game.hero.indexSkills,
                Game.hero.secondBuffs,
                Game.hero.canvasSkills,
                Game.hero.threadSkills
        };
        int i = lists.length;
        while (--i >= 0) {
            int j = lists[i].size;
            while (--j >= 0) {
                Skill other = (Skill) lists[i].items[j];
                if (other != null && other.ownerId != ownerId && other.timerKey == timerKey && other.groupId == groupId) {
                    other.startTimer(maxCooldown, elapsed);
                    other.dirty = true;
                }
            }
        }
    }

    public final void sendTo(Actor target) {
        int action;
        byte[] payload = null;
        // Owner id 1 is sent as action 3 with no payload; any other owner is sent as action 1 with
        // the id as 4 bytes.
        if (ownerId == 1) {
            action = 3;
        } else {
            action = 1;
            payload = ByteUtil.longToBytes(ownerId, 4);
        }
        Game.net.send(action, target.entityId, payload);
    }

    public final void drawBar(Painter g, int x, int y, int barWidth, int barHeight) {
        // Parameters shadow the fields of the same name. Height scales with remaining over
        // maxCooldown and is drawn down from y: 1500 of 3000 with height 30 gives 15.
        if (remaining != 0) {
            if (maxCooldown != 0) {
                int maxVal = maxCooldown;
                g.setColor(0xffffff);
                g.fillRect(x, y, barWidth, remaining * barHeight / maxVal);
            }
        }
    }

    public final void drawIcon(Painter g, int x, int y, boolean showCooldown) {
        drawWithFrame(g, x, y, showCooldown, true);
    }

    public final void drawWithFrame(Painter g, int x, int y, boolean showCooldown, boolean drawFrame) {
        // The bits from 12 upward pick the tile set and the low 7 bits pick the tile, so 0x2005
        // draws tile 5 from set C. Categories 3, 5 and 6 share set D, and a category above 6
        // leaves tileSet null.
        int category = iconCode >> 12 & 0xFF;
        int iconIdx = iconCode & 0x7F;
        TileSet tileSet = null;
        switch (category) {
        case 0: tileSet = Game.iconSetA; break;
        case 1: tileSet = Game.iconSetB; break;
        case 2: tileSet = Game.iconSetC; break;
        case 3: tileSet = Game.iconSetD; break;
        case 4: tileSet = Game.iconSetE; break;
        case 5: tileSet = Game.iconSetD; break;
        case 6: tileSet = Game.iconSetD; break;
        default: break;
        }
        if (drawFrame) {
            Game.hud.drawTile(g, 33, x, y, 0);
        }
        // The icon sits 4 pixels inside the frame, and the cooldown bar uses the frame size less 2
        // in each dimension.
        tileSet.drawTileUnclipped(g, iconIdx, x + 3 + 1, y + 3 + 1, 0);
        int fw = Game.hud.frames[33].getWidth();
        int fh = Game.hud.frames[33].getHeight();
        if (showCooldown) {
            drawBar(g, x, y, fw - 2, fh - 2);
        }
    }

    public final void restartCooldown(boolean force) {
        // Unless forced, the group cooldown is raised to at least baseCooldown; forcing uses the
        // table value as is.
        int cd = ((Integer) timerTable.get(new Integer(timerKey))).intValue();
        if (!force) {
            cd = cd <= baseCooldown ? baseCooldown : cd;
            dirty = true;
        }
        ObjectList[] lists = new ObjectList[] {
                Game.hero.threadSkills,
                Game.hero.canvasSkills,
                Game.hero.indexSkills,
                Game.hero.secondBuffs
        };
        int i = lists.length;
        while (--i >= 0) {
            int j = lists[i].size;
            while (--j >= 0) {
                Skill other = (Skill) lists[i].items[j];
                // Unlike syncCooldownGroup, entries are not null-checked here, so every slot below
                // size must hold a Skill. Skills in another group, or all matches when forced,
                // restart from their own group cooldown through setCooldownOffset(0).
                if (other.timerKey == timerKey && other.ownerId != ownerId) {
                    if (groupId != other.groupId || force) {
                        other.setCooldownOffset(0);
                    } else {
                        other.startTimer(cd * 100, 0);
                        other.dirty = true;
                    }
                }
            }
        }
        // This skill's own cooldown is only ever lengthened, to cd times 100, with no elapsed
        // offset.
        if (remaining < cd * 100) {
            maxCooldown = cd * 100;
            remaining = maxCooldown;
        }
    }

    public final void update(int elapsed) {
        if (remaining != 0) {
            remaining -= elapsed;
            // Overshooting zero clears maxCooldown too, so drawBar stops drawing; for example,
            // remaining 50 with elapsed 80 ends at 0.
            if (remaining < 0) {
                remaining = 0;
                maxCooldown = 0;
            }
            if (remaining == 0) {
                dirty = false;
                justStarted = false;
            }
        }
        if (Game.hero.inCasting) {
            // Hold time accumulates only while the hero is casting this owner's skill; for
            // holdSeconds 5, casting ends once holdTimer reaches 500.
            if (Game.hero.castingBuff.ownerId == ownerId) {
                holdTimer += elapsed;
                if (holdTimer >= holdSeconds * 100) {
                    Game.hero.inCasting = false;
                    Game.hero.castKeyDown = false;
                    if (Game.hero.castingBuff != null) {
                        Game.hero.animSets = Game.defaultAnimSets;
                        Game.hero.prevShadowAnim = Game.hero.shadowAnim;
                        // The group cooldown syncs with zero elapsed before the buff is applied,
                        // and castingBuff is cleared last so the calls above can still read it.
                        Game.hero.castingBuff.syncCooldownGroup(0);
                        Game.hero.applyBuff(Game.hero.castingBuff, Game.hero.castOwner, false);
                        Game.hero.castingBuff.holdTimer = 0;
                        Game.hero.castingBuff = null;
                    }
                }
            }
        }
    }

    public final void setCooldownOffset(int offset) {
        // The group cooldown is scaled by 100 and reduced by offset, so 20 with offset 300 gives
        // max 2000 and remaining 1700. It applies only when it is longer than what remains, and it
        // marks the timer as just started.
        int groupCd = ((Integer) timerTable.get(new Integer(timerKey))).intValue();
        int newMax = groupCd * 100;
        int newRemaining = newMax - offset;
        if (newMax >= 0 && remaining < newMax) {
            maxCooldown = newMax;
            remaining = newRemaining;
            justStarted = true;
        }
    }
}
