/*
 * Models one character on the map: its position and queued movement, appearance parts, status
 * effects, numeric attributes and its drawing. Server records enter through readUpdate, which
 * queues movement nodes with applyPathNode and sets attributes, appearance and status entries;
 * updateMove then advances the nodes each tick and the draw methods render the result. The static
 * state set by load and setMap is shared by every actor: the ResourceCache, the sprite manager and
 * the decoded animation sets. load must therefore run before any actor resolves parts or draws.
 * The mode byte packs the body type in bits 0-1 and the kind in bits 2-3; bits 5 and 6 mark the
 * targetId decoder and the attachment pair as drawable, and bit 7, which makes mode negative,
 * marks the actor ready. refreshSkills and updateLocks set these bits lazily as cache entries
 * arrive.
 */
package app.ui;

import app.ui3.Painter;
import java.io.InputStream;
import java.util.Hashtable;

public class Actor
{
    /**
     * Filled by load, which sets animCount to 1, so every lookup of the form animSets[(animIndex -
     * 1) % animCount] lands on slot 0. It is the fallback decoder whenever targetId is set but its
     * own decoder is not yet drawable.
     */
    static ShapeDecoder animSets[];
    static ShapeDecoder attackAnim;
    protected static TileMap mapGrid;
    protected static SpriteManager terrain;
    static ShapeDecoder shadowAnim;
    private static ShapeDecoder moveAnim;
    private static ResourceCache world;
    private static ShapeDecoder deathAnim;
    private static ShapeDecoder runAnim;
    public static final byte weightTable[] = {
        0, 3, 0, 7, 1, 3, 4, 0, 2, 6, 
        0, 3, 5, 2, 1, 2
    };
    public static byte animCount = 4;
    /**
     * Two whole-body decoders indexed by curForm (0 or 1), used for body type 0 or kind 0, each
     * drawn with a per-part resource array.
     */
    private static ShapeDecoder buffAnims[] = new ShapeDecoder[2];
    /**
     * Default part resources indexed [curForm][formIndex - 1][part], with 9 parts. load fills it
     * with the indices returned by world.request; a part with no loaded item shows the value
     * stored here.
     */
    private static short frameData[][][] = new short[2][2][9];
    public static final String currencyNames[] = {
        "\u6E38\u620F\u5E01", "\u4FA0\u4E49\u503C", "\u8363\u8A89\u503C", "\u4FEE\u4ED9\u503C", "\u5584\u6076\u503C", "\u5DE5\u8D44", "\u5E2E\u8D21", "\u5929\u7A7A\u5E01"
    };
    /**
     * Labels for attribute ids 0 to 56 as read by getAttrName; there are exactly 57 entries, so
     * the id is the array index.
     */
    private static final String attrNames[] = {
        "\u751f\u547d", "\u5185\u529b", "\u529b\u91cf", "\u4f53\u8d28", "\u672f\u6cd5",
        "\u611f\u77e5", "\u547d\u4e2d", "\u56de\u907f", "\u8fd0\u6c14", "\u6700\u5927\u7cbe\u529b",
        "\u6700\u5927\u751f\u547d", "\u6700\u5927\u9b54\u6cd5", "\u5916\u529f\u653b\u51fb\u529b",
        "\u5916\u529f\u9632\u5fa1\u529b", "\u5185\u529f\u653b\u51fb\u529b", "\u5185\u529f\u9632\u5fa1\u529b",
        "\u547d\u4e2d\u7387", "\u56de\u907f\u7387", "\u66b4\u51fb\u7387", "\u901f\u5ea6",
        "\u751f\u547d\u6062\u590d\u901f\u5ea6", "\u9b54\u6cd5\u6062\u590d\u901f\u5ea6",
        "\u5f53\u524d\u751f\u547d\u503c", "\u5f53\u524d\u9b54\u6cd5\u503c", "\u65e0\u654c\u72b6\u6001",
        "\u7761\u7720\u72b6\u6001", "\u5b9a\u8eab\u72b6\u6001", "\u7729\u6655\u72b6\u6001",
        "\u6c89\u9ed8\u72b6\u6001", "\u7269\u514d\u72b6\u6001", "\u9b54\u514d\u72b6\u6001",
        "\u9690\u8eab\u72b6\u6001", "\u7b49\u7ea7", "\u8f6c\u751f",
        "\u4f24\u5bb3\u51cf\u5c11\u5269\u4f59\u503c", "\u4f24\u5bb3\u5438\u6536\u5269\u4f59\u503c",
        "\u5438\u8840\u767e\u5206\u6bd4", "\u5438\u9b54\u767e\u5206\u6bd4", "\u9635\u8425", "", "\u6027\u522b",
        "\u65e0\u5c5e\u6027\u4f24\u5bb3", "\u706b\u4f24\u5bb3", "\u51b0\u4f24\u5bb3", "\u96f7\u4f24\u5bb3",
        "\u7075\u4f24\u5bb3", "\u6697\u4f24\u5bb3", "", "", "", "", "\u65e0\u5c5e\u6027\u6297\u6027",
        "\u706b\u6297\u6027", "\u51b0\u6297\u6027", "\u96f7\u6297\u6027", "\u7075\u6297\u6027",
        "\u6697\u6297\u6027"
    };
    /**
     * Labels for attribute ids 194 to 211, read by getAttrName at index id - 194.
     */
    private static final String extraAttrNames[] = {
        "\u7b49\u7ea7", "HP\u50a8\u503c", "MP\u50a8\u503c", "\u7ecf\u9a8c", "", "\u804c\u4e1a",
        "\u6e38\u620f\u5e01", "\u6700\u5927\u7ecf\u9a8c\u503c", "\u5f53\u524d\u5750\u6807x",
        "\u5f53\u524d\u5750\u6807y", "PK\u6a21\u5f0f", "\u73a9\u5bb6\u4fa0\u4e49\u503c",
        "\u5f71\u5b50\u7d22\u5f15", "\u8363\u8a89\u503c", "\u4fee\u4ed9\u503c", "\u5584\u6076\u503c",
        "\u5de5\u8d44", "\u7ea2\u540d\u503c"
    };

    /**
     * Server time of the most recently queued path node. updateStepScale measures its time budget
     * up to this value.
     */
    private long lastTick;
    /**
     * Frame passed to drawFrame: the action shifted left 2 plus the facing in bits 0-1, so 4 is
     * walking and 8 the idle flourish. updateMove rebuilds it every tick.
     */
    private short animState;
    /**
     * Level or type byte paired with each entry of skillIds. A slot's bound TileSet is kept only
     * while both the id and this byte still match it.
     */
    private byte skillLevels[];
    private byte lengthTypes[];
    /**
     * Cache slot and part-id list for each of the two attachments in lockTargets. A list is kept
     * only while world.entryIds still holds that same array.
     */
    private short lockIndex[];
    private int lockLists[][];
    /**
     * Copy of world.loadCount from the last refreshSkills run. Setting it one below the current
     * count forces the next run.
     */
    short lastLoadCount;
    /**
     * Marks when the wander picks its next heading; pushing it into the future marks a walking
     * phase.
     */
    private int lastActTime;
    public String titleLines[];
    /**
     * Two ints per title line, colour then border. A colour of -1 makes drawLabel pick a default.
     */
    public int titleColors[];
    /**
     * Bit flags read in readUpdate: 0x01 sets isNpc, 0x02 means an extra byte follows, 0x08
     * enables the quest lookup, 0x10 shows the name label, and 0x20 and 0x40 add extra body frames
     * in drawBody.
     */
    public byte flags;
    public boolean isNpc;
    public boolean isHidden;
    public int targetId;
    /**
     * Queued movement nodes. In each node the low byte of node[0] is the type and node[1], node[2]
     * the start point. Types 2 and 3 keep the direction in the high byte of node[3] and the speed
     * in its low byte, with the end point in node[4], node[5]. Type 7 swaps those two bytes and
     * lists its points from node[4].
     */
    protected short movePath[][];
    public short moveSpeed;
    public int baseStats[];
    public int elemStats[];
    public int ratioStats[];
    public int flatStats[];
    public int reboundRate;
    public int reboundDamageRate;
    public int reduceDamageChance;
    public int reduceDamageRatio;
    public int critBoost;
    public int antiBurst;
    public int splitRate;
    public int breakOuterDef;
    public int breakInnerDef;
    public int splitDamageCut;
    public int moveDelay;
    public byte extraFlag;
    public byte kind;
    public String nameText;
    public byte attackRange;
    public byte faction;
    /**
     * Chooses how drawMapIcon shows bubbleText: types 1, 2 and 3 as glyph text, type 10 as a frame
     * of Game.bubbleAnim.
     */
    byte bubbleType;
    byte bubbleText;
    public byte attackType;
    public int level;
    public long expValue;
    public long goldValue;
    public int cooldownA;
    public int cooldownB;
    public int attackPower;
    public int defensePower;
    /**
     * Status entries read by readPathItem. findStep searches them by id and readSkills removes
     * them.
     */
    public ObjectList buffEntries;
    public EntryRef stepItems[];
    /**
     * Distinct non-zero owner bytes of the current status entries. drawBody draws them as icons
     * above the head.
     */
    public byte ownerIds[];
    /**
     * Set through attribute 19. For the hero, its low byte is also written into the speed field of
     * every queued walk.
     */
    protected short teamId;
    public boolean isScripted;
    public int shieldValue;
    /**
     * Item id for each part slot, 0 when the slot is empty. For body type 1, updateLocks points it
     * at the cached keyId parts list instead.
     */
    private int skillIds[];
    public int barValue;
    /**
     * Values of attribute ids 205 and 207 to 213, keyed by small Integers; created by initArrays.
     */
    public Hashtable extraAttrs;
    public int soulValue;
    public int bloodValue;
    public int mindValue;
    public int defenseBurst;
    public boolean invincible;
    public boolean frozen;
    public boolean silenced;
    public boolean stunned;
    public byte shapeKind;
    public boolean hidden;
    public boolean rooted;
    public boolean flying;
    /**
     * Parallel lists filled by readNames: keyList holds Integer keys and valueList holds the text
     * at the same index.
     */
    public ObjectList keyList;
    public ObjectList valueList;
    /**
     * Horizontal side: 1 after a move toward larger x and 0 toward smaller x. It picks the
     * targetId decoder frame and whether the attachments are mirrored.
     */
    public byte facing;
    public boolean interactive;
    public boolean corpse;
    public byte pkMode;
    public boolean referenced;
    private byte lockTypes[];
    /**
     * Distance to the current target at the previous tick. It is reset to 0xffffff when a node or
     * segment starts, so the first reading always counts as approaching; a larger reading later
     * means the target was passed.
     */
    private int stepVersion;
    private byte animIndex;
    /**
     * Appearance key for body type 1, stored with the tag 0xb0000000. updateLocks finds its parts
     * list under keyId and its decoder under keyId - 0x10000000.
     */
    private int keyId;
    /**
     * Parts list and types for the targetId decoder; slotB is the cache slot it came from.
     */
    private int lengthIds[];
    /**
     * Ids of the two attachments drawn with the targetId decoder. Both must be non-zero for
     * anything to be resolved or drawn.
     */
    private int lockTargets[];
    private short slotA;
    private short slotB;
    /**
     * Copy of world.evictCount from the last refreshSkills run. setTarget lowers it to force the
     * next run.
     */
    private short lastEvictCount;
    /**
     * Frame of attackAnim drawn over the body. It is read with the slot 7 data in setSkillData.
     */
    private byte overlayId;
    /**
     * Index of the node being run. It is -1 after trimPath has cleared the whole path.
     */
    private short currentStep;
    private short lockSlots[];
    /**
     * Resource index bound to each part slot: 9 slots for body type 0, 1 for body type 2, null for
     * body type 1. refreshSkills fills it and falls back to the frameData defaults.
     */
    private short frameIds[];
    /**
     * Minimum node speed chosen by updateStepScale so that the queue finishes in time. 1 means no
     * catch-up; a value above 256 makes walks end at once.
     */
    private short speedFloor = 1;
    /**
     * Ranges from 1 to 8. Node durations and body animation time are scaled by stepDiv / 8, so 8
     * is normal pace and 1 is eight times faster.
     */
    private byte stepDiv = 8;
    /**
     * -1 until the current node has started. For type 7 it is twice the active segment index, and
     * it is odd for one tick after that segment's end is reached.
     */
    private short subStep = -1;
    public byte drawLayer = 1;
    /**
     * Two arrays of effect players. Index 0 holds effects started by action nodes (applyBuffs set
     * 1) and index 1 holds status effects (set 2). Entries may be null, and every reader skips
     * them.
     */
    private AnimPlayer effectSets[][] = new AnimPlayer[2][];
    /**
     * Floating texts added by addEffect, aged by updateEffects and drawn by drawEffectsOnTop.
     */
    public ObjectList effects = new ObjectList();
    public String name;
    public int entityId;
    /**
     * 1-based variant that selects frameData[curForm][formIndex - 1]. A value of 2 also lets
     * setSkillData accept the alternate part ids.
     */
    public byte formIndex;
    private byte curForm;
    /**
     * Height override read in readUpdate for body types other than 0. getHeight(true) returns it
     * doubled.
     */
    private byte reserve;
    public short posX;
    public short posY;
    /**
     * Movement speed in units per 1024 ms; only its low 12 bits are used when stepping.
     */
    public short speedFactor;
    /**
     * Bits 0-2 hold an 8-way direction for castRay, with bit 2 set for the diagonals 4 to 7. Bits
     * 3-5 hold the 4-way facing that goes into animState.
     */
    protected byte direction;
    public boolean moved;
    public boolean needsRefresh;
    /**
     * Bits 1 and 2 make applyPathNode drop the queue and jump to each new node. readUpdate clears
     * both at the end of every record.
     */
    public byte stateMask;
    /**
     * Both timestamp and moveClock are 28-bit millisecond clocks. Elapsed time is always
     * (0x10000000 + now - clock) & 0xfffffff, which stays correct across one wrap: clock 0xffffff0
     * and now 0x10 give 32 ms.
     */
    public int timestamp;
    private int moveClock;
    public byte mode;
    /**
     * Largest step allowed in one tick. The wander also uses it as its radius limit.
     */
    private byte stepCap;
    /**
     * 0 while waiting for the next idle flourish, 1 while the flourish plays.
     */
    private byte idleState;
    protected byte layer;
    /**
     * Bit 0 is set while a kind-8 loop path from readUpdate is active, and the record's repeat
     * byte is shifted in above it. updateMove restarts the path at node 0 when bit 1 is set.
     */
    private byte repeatFlags;
    /**
     * Cache slots of the targetId decoder and of the keyId decoder in world.objEntries; -1 means
     * not yet looked up.
     */
    private short linkedSlot;
    private short setIdx;

    /**
     * Starts a stationary actor at (word0, word1) with direction byte0; byte2 and byte3 go to
     * setMode as body type and kind. Both clocks start at the current 28-bit time.
     */
    Actor(String s, int i, short word0, short word1, byte byte0, 
            byte byte1, byte byte2, byte byte3)
    {
        name = s;
        entityId = i;
        formIndex = 1;
        curForm = 0;
        reserve = 0;
        posX = word0;
        posY = word1;
        speedFactor = 0;
        direction = byte0;
        moved = false;
        needsRefresh = false;
        stateMask = 0;
        timestamp = (int)(Game.currentTime & 0xfffffffL);
        moveClock = timestamp;
        // For body type 0 the low mode bits are made non-zero first, so setMode sees a switch from
        // another type and allocates the 9-slot part arrays. A fresh mode of 0 would skip that
        // step.
        if(byte2 == 0)
            mode = 5;
        setMode(byte2, byte3);
        mode |= 0x10;
        stepCap = 127;
        idleState = 0;
        layer = 1;
        repeatFlags = 0;
        // -1 means the targetId and keyId decoders have not been looked up yet.
        linkedSlot = -1;
        setIdx = -1;
    }

    /**
     * Maps an 8-way direction to a 4-way facing. With kind 0, values 0 to 3 pass through and the
     * diagonals become (d & 2) + 1, so 4 and 5 give 1 and 6 and 7 give 3. With other kinds, 0 to 3
     * are decremented and wrapped (0 gives 3, 1 gives 0) and 4 to 7 keep their low two bits.
     */
    private byte fixDirection(byte byte0)
    {
        if(getMode() == 0)
        {
            if(byte0 >= 4)
                byte0 = (byte)((byte)(byte0 & 2) + 1);
        } else
        {
            if(byte0 < 4)
                byte0--;
            byte0 &= 3;
        }
        return byte0;
    }

    /**
     * Kind field of mode (bits 2-3). The facing helpers use it whether or not the ready bit is
     * set.
     */
    private int getMode()
    {
        return mode >> 2 & 3;
    }

    /**
     * Searches buffEntries from the end, so the most recently added entry with that id is found;
     * it is removed when flag is set. Returns null when no entry matches or the list was never
     * created.
     */
    private EntryRef findStep(int i, boolean flag)
    {
        if(buffEntries != null)
        {
            for(int j = buffEntries.size; --j >= 0;)
            {
                EntryRef entry = (EntryRef)buffEntries.items[j];
                if(i == entry.id)
                {
                    if(flag)
                        buffEntries.removeAt(j);
                    return entry;
                }
            }

        }
        return null;
    }

    /**
     * Distance to move along the major axis of a straight segment since moveClock. The segment's
     * length is approximated as major + minor / 2, so the raw distance is scaled by 2*major /
     * (2*major + minor), and moveClock then advances by exactly the time those units cost,
     * carrying the remainder. Example: speed 64, 160 ms elapsed, segment 8 by 4 gives a raw 10 and
     * moved 10 * 16 / 20 = 8, and moveClock advances (20 * 8 << 10) / (16 * 64) = 160 ms.
     */
    private short calcSpeed(int now, int dx, int dy)
    {
        short step = 0;
        if(speedFactor == 0)
        {
            // A stopped actor keeps its clock at now, so a later speed does not count the time
            // spent standing.
            moveClock = now;
        } else
        {
            // After the swap, dy holds the larger delta and dx the smaller one.
            if(dx >= dy)
            {
                int swap = dy;
                dy = dx;
                dx = swap;
            }
            // A zero-length segment moves nothing and leaves moveClock untouched.
            if(dy != 0)
            {
                int twice = dy << 1;
                int moved = ((0x10000000 + now - moveClock & 0xfffffff) * (speedFactor & 0xfff) >> 10) * twice / (twice + dx);
                moveClock = ((twice + dx) * moved << 10) / (twice * (speedFactor & 0xfff)) + moveClock;
                moveClock &= 0xfffffff;
                step = (short)moved;
            }
        }
        return step;
    }

    /**
     * byte0 is the body type (negative is ignored), byte1 the fallback kind. Lowering lastLoadCount
     * makes the next refreshSkills run.
     */
    private void setMode(byte byte0, byte byte1)
    {
        if(byte0 < 0)
            return;
        needsRefresh = true;
        if(world != null)
            lastLoadCount = (short)(world.loadCount - 1);
        // Body type 0 needs 9 part slots. They are rebuilt only when switching in from another
        // type, starting from the defaults of form 0 and the current formIndex.
        if((byte0 & 3) == 0)
        {
            if((mode & 3) != 0)
            {
                curForm = 0;
                frameIds = new short[9];
                skillIds = new int[9];
                skillLevels = new byte[9];
                System.arraycopy(frameData[curForm][formIndex - 1], 0, frameIds, 0, 9);
            }
        } else
        {
            // Leaving body type 0 drops the 9-slot arrays. Body type 2 then gets a single slot
            // whose resource index starts at 0.
            if((mode & 3) == 0)
            {
                frameIds = null;
                skillIds = null;
                skillLevels = null;
            }
            if(byte0 == 2)
            {
                frameIds = new short[1];
                frameIds[0] = 0;
                skillIds = new int[1];
                skillLevels = new byte[1];
            }
        }
        // Only bits 0-6 are compared, so the ready flag alone does not count as a change. A real
        // change replaces the whole byte, leaving bits 4 to 7 clear when byte1 is below 4, and it
        // forgets the keyId decoder.
        if((mode & 0x7f) != (byte)(byte1 << 2 | byte0))
        {
            mode = (byte)(byte1 << 2 | byte0);
            keyId = 0;
            setIdx = -1;
        }
    }

    /**
     * Keeps the nodes from currentStep on and drops the last i of them. Example: 6 nodes with
     * currentStep 2 and i 1 keep nodes 2 to 4 as the new 0 to 2. If nothing would remain, the path
     * is cleared: speed and pace are reset, the action effects (set 0) are stopped and animState
     * keeps only its facing. When nodes remain, subStep is left alone, so the node in progress
     * goes on.
     */
    private void trimPath(int i)
    {
        if(movePath == null)
            return;
        if(currentStep + i >= movePath.length)
        {
            movePath = null;
            speedFactor = 0;
            speedFloor = 1;
            stepDiv = 8;
            currentStep = -1;
            subStep = -1;
            clearEffectSets((byte)1);
            animState &= 3;
        } else
        {
            short rest[][] = new short[movePath.length - i - currentStep][];
            System.arraycopy(movePath, currentStep, rest, 0, rest.length);
            movePath = rest;
            currentStep = 0;
            animState = 0;
        }
    }

    // Chooses stepDiv and speedFloor so the remaining path fits into the time left.
    private final void updateStepScale(long now)
    {
        // Budget in ms is the time until lastTick plus 3000; with lastTick 2000 ms ahead, the
        // budget is 5000.
        int budget = (int)(lastTick - ByteUtil.adjustTime(now)) + 3000;
        int waitTime;
        // Pause time counts wander nodes (type 4, low byte of node[3]) and action nodes (type 5,
        // high byte of node[4]) in units of 100 ms. Only nodes after the current one and before
        // the last are counted.
        if(movePath != null)
        {
            waitTime = 0;
            for(int j = movePath.length - 2; j > currentStep; j--)
            {
                short node[] = movePath[j];
                byte type = (byte)(node[0] & 0xff);
                if(type == 4)
                    waitTime += (node[3] & 0xff) * 100;
                else
                if(type == 5)
                    waitTime += (node[4] >> 8 & 0xff) * 100;
            }

            // The current node adds only what is left of its pause: its full length minus the
            // 28-bit time since timestamp, floored at 0.
            if(currentStep < movePath.length)
            {
                short node[] = movePath[currentStep];
                byte type = (byte)(node[0] & 0xff);
                if(type == 4)
                    waitTime = (int)(waitTime + ((node[3] & 0xff) * 100 - ((0xfffffffL & now) + 0x10000000L - timestamp & 0xfffffffL)));
                else
                if(type == 5)
                    waitTime = (int)(waitTime + ((node[4] >> 8 & 0xff) * 100 - ((0xfffffffL & now) + 0x10000000L - timestamp & 0xfffffffL)));
                if(waitTime < 0)
                    waitTime = 0;
            }
        } else
        {
            waitTime = 0;
        }
        int distance;
        // Remaining travel uses the Manhattan length for type 2 nodes and ByteUtil.distance for
        // type 3 nodes and for each segment of a type 7 polyline, again leaving out the last node.
        if(movePath != null)
        {
            distance = 0;
            for(int j = movePath.length - 2; j > currentStep; j--)
            {
                short node[] = movePath[j];
                byte type = (byte)(node[0] & 0xff);
                if(type == 2)
                    distance = distance + Math.abs(node[4] - node[1]) + Math.abs(node[5] - node[2]);
                else
                if(type == 3)
                    distance += ByteUtil.distance(node[4] - node[1], node[5] - node[2]);
                else
                if(type == 7)
                {
                    distance += ByteUtil.distance(node[4] - node[1], node[5] - node[2]);
                    int p = 4;
                    int segments = node[3] & 0xff;
                    // The low byte of node[3] is the segment count, and the point pairs start at
                    // node[4].
                    while(--segments > 0) 
                    {
                        distance += ByteUtil.distance(node[p + 2] - node[p], node[p + 3] - node[p + 1]);
                        p += 2;
                    }
                }
            }

            // For the current node only the part still ahead counts: from the actor's position to
            // the node's end, or for a polyline to the active segment's end plus every later
            // segment.
            if(currentStep < movePath.length)
            {
                short node[] = movePath[currentStep];
                byte type = (byte)(node[0] & 0xff);
                if(type == 2)
                {
                    distance += Math.abs(node[4] - posX);
                    distance += Math.abs(node[5] - posY);
                } else
                if(type == 3)
                    distance += ByteUtil.distance(node[4] - posX, node[5] - posY);
                else
                if(type == 7)
                {
                    // p walks the segment offsets from the last one down. Segment p runs from
                    // node[p + 2], node[p + 3] to node[p + 4], node[p + 5], and segment 0 starts
                    // at the node's start point.
                    int p = (node[3] & 0xff) - 1 << 1;
                    while(true)
                    {
                        if(p <= 0)
                        {
                            distance += ByteUtil.distance(node[4] - posX, node[5] - posY);
                            break;
                        }
                        int q = p + 2;
                        if(subStep == p)
                        {
                            distance += ByteUtil.distance(node[q + 2] - posX, node[q + 3] - posY);
                            break;
                        }
                        distance += ByteUtil.distance(node[q + 2] - node[q], node[q + 3] - node[q + 1]);
                        p -= 2;
                    }
                }
            }
        } else
        {
            distance = 0;
        }
        // Distance weighs 2048 per unit and pause 128 per ms, while the budget weighs 1024 per ms;
        // one unit therefore costs as much as 2 ms of budget and 16 ms of pause.
        int total = (distance << 11) + (waitTime << 7);
        if(total <= 0)
        {
            stepDiv = 8;
            speedFloor = 1;
        } else
        {
            int scaled = budget << 10;
            // When even the fastest pace cannot fit, animations run eight times faster. speedFloor
            // 512 lies above the 256 at which type 2 walks end at once.
            if(scaled < total)
            {
                stepDiv = 1;
                speedFloor = 512;
            } else
            {
                // Example: a budget of 4000 ms, distance 100 and no pause give total 204800 and
                // scaled 4096000, so div is 21 clamped to 8. speedFloor is then 819200 / 32001 =
                // 25, and 100 units at 25 per 1024 ms take about 4096 ms.
                int div = scaled / total + 1;
                if(div > 8)
                    div = 8;
                else
                if(div <= 0)
                    div = 1;
                stepDiv = (byte)div;
                speedFloor = (short)((distance << 13) / ((scaled >> 7) + 1 - waitTime * stepDiv));
            }
        }
    }

    public static void setMap(TileMap map)
    {
        mapGrid = map;
    }

    /**
     * Moves step units along the major axis of the line from (fromX, fromY) to (toX, toY),
     * starting from the current coordinate curX or curY. The other axis is set by rounded
     * interpolation, (t * minor + major / 2) / major, and reaching or passing the end snaps to it.
     * Example: from (0, 0) to (10, 4) with curX 3 and step 2 gives x 5 and y (5 * 4 + 5) / 10 = 2.
     */
    private void moveToward(short fromX, short fromY, short toX, short toY, 
            short curX, short curY, int step)
    {
        // sign sets the direction along the minor axis; the branch taken sets the direction along
        // the major axis.
        int sign = 1;
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        if(dx >= dy)
        {
            if(toY < fromY)
                sign = -1;
            if(toX >= fromX)
            {
                short next = (short)(curX + step);
                if(next >= toX)
                {
                    posX = toX;
                    posY = toY;
                } else
                {
                    posX = next;
                    posY = (short)(sign * (((next - fromX) * dy + (dx >> 1)) / dx) + fromY);
                }
            } else
            {
                short next = (short)(curX - step);
                if(next <= toX)
                {
                    posX = toX;
                    posY = toY;
                } else
                {
                    posX = next;
                    posY = (short)(sign * (((fromX - next) * dy + (dx >> 1)) / dx) + fromY);
                }
            }
        } else
        {
            if(toX < fromX)
                sign = -1;
            if(toY >= fromY)
            {
                short next = (short)(curY + step);
                if(next >= toY)
                {
                    posX = toX;
                    posY = toY;
                } else
                {
                    posY = next;
                    posX = (short)(sign * (((next - fromY) * dx + (dy >> 1)) / dy) + fromX);
                }
            } else
            {
                short next = (short)(curY - step);
                if(next <= toY)
                {
                    posX = toX;
                    posY = toY;
                } else
                {
                    posY = next;
                    posX = (short)(sign * (((fromY - next) * dx + (dy >> 1)) / dy) + fromX);
                }
            }
        }
    }

    /**
     * Reads the actor resource record in order and requests every resource it names from the
     * cache: one leading entry, 36 default parts into frameData, the remaining count entries with
     * their extra bytes, then the fixed decoders. An entry is a 4-byte big-endian id, a type byte,
     * one ignored byte and a length-prefixed block; a decoder entry is an id and 2 ignored bytes,
     * and world.request returns its index in world.objEntries. The layout is positional, so the
     * read order must be kept. world and terrain are set even when the record is missing.
     */
    public static boolean load(ResourceCache cache, SpriteManager manager)
    {
        world = cache;
        terrain = manager;
        InputStream inputstream = ResourceCache.openRecord(-1342177280);
        if(inputstream == null)
            return false;
        int id = 0;
        try
        {
            inputstream.skip(6L);
            // The bytes after the 6-byte header are inflated by TileSet.inflate before parsing.
            inputstream = TileSet.inflate(inputstream);
            int count = inputstream.read();
            // With animCount 1, animSets has one slot, and any (animIndex - 1) % animCount is 0,
            // including for animIndex 0.
            animCount = 1;
            animSets = new ShapeDecoder[1];
            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            byte type = (byte)inputstream.read();
            inputstream.read();
            // The length-prefixed block is skipped for the leading entry and for the 36 part
            // entries.
            inputstream.skip(inputstream.read());
            world.request(id, type, TileSet.unit, null, (byte)10);
            inputstream.skip(28L);
            // the first entry and the 36 frame entries are counted from index 5
            int entryIndex = 5;
            for(int form = 0; form < 2; form++)
            {
                for(int variant = 0; variant < 2; variant++)
                {
                    for(int part = 0; part < 9; part++)
                    {
                        id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
                        type = (byte)inputstream.read();
                        inputstream.read();
                        inputstream.skip(inputstream.read());
                        frameData[form][variant][part] = (short)world.request(id, type, TileSet.unit, null, (byte)10);
                        entryIndex++;
                    }

                }

            }

            for(; entryIndex < count; entryIndex++)
            {
                id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
                type = (byte)inputstream.read();
                inputstream.read();
                // Later entries keep their block and pass it to world.request as extra data; a
                // length of 0 passes null.
                int extraLength = inputstream.read();
                byte extra[] = null;
                if(extraLength > 0)
                {
                    extra = new byte[extraLength];
                    inputstream.read(extra);
                }
                world.request(id, type, TileSet.unit, extra, (byte)10);
            }

            inputstream.read();
            for(int k = 0; k < buffAnims.length; k++)
            {
                id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
                inputstream.skip(2L);
                buffAnims[k] = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            }

            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            inputstream.skip(2L);
            shadowAnim = world.objEntries[world.request(id, (byte)0, (byte)1, null, (byte)10)];
            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            inputstream.skip(2L);
            moveAnim = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            inputstream.skip(2L);
            runAnim = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            inputstream.skip(2L);
            attackAnim = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
            inputstream.skip(2L);
            deathAnim = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            if(animCount == 4)
                inputstream.skip(6L);
            for(int j = 0; j < animCount; j++)
            {
                id = inputstream.read() << 24 | inputstream.read() << 16 | inputstream.read() << 8 | inputstream.read();
                inputstream.skip(2L);
                animSets[j] = world.objEntries[world.request(id, (byte)0, (byte)0, null, (byte)10)];
            }

            inputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            // Any failure closes the stream, ignoring a second failure there, logs the id reached
            // in hex and returns false.
            try
            {
                inputstream.close();
            }
            catch(Exception exception1) { }
            ByteUtil.logMessage(22, (new StringBuffer()).append(Integer.toHexString(id)).append(",").append(exception.toString()).toString());
        }
        return false;
    }

    /**
     * Moves up to step units in the 8-way direction held in direction bits 0-2 through
     * mapGrid.castRay, which returns the reached point as x << 16 | y. Facing follows the sign of
     * the x change. Returns false only when a step of 2 or more left the position entirely
     * unchanged; a purely vertical move, or any step below 2, counts as progress.
     */
    private boolean stepTowards(short step)
    {
        int packed = mapGrid.castRay((int)posX, (int)posY, (byte)(direction & 7), (int)step);
        short oldX = posX;
        short oldY = posY;
        posX = (short)(packed >> 16);
        posY = (short)(packed & 0xffff);
        if(posX - oldX > 0)
            facing = 1;
        else
        if(posX - oldX < 0)
            facing = 0;
        else
        if(step >= 2 && oldY == posY)
            return false;
        return true;
    }

    /**
     * Tests whether (x2, y2) lies roughly along the segment from (x0, y0) to (x1, y1). Its
     * ByteUtil.distance from the start must not exceed the segment length, and it must lie within
     * 3 of the point that far along the segment's direction. A zero-length segment matches only
     * its own start. applyPathNode uses this to decide whether a new node can extend a queued
     * line.
     */
    private static boolean isClearLine(short x0, short y0, short x1, short y1, 
            short x2, short y2)
    {
        boolean flag = true;
        short dx = (short)(x1 - x0);
        short dy = (short)(y1 - y0);
        int length = ByteUtil.distance(dx, dy);
        short px = (short)(x2 - x0);
        short py = (short)(y2 - y0);
        if(length == 0)
        {
            if(px != 0 || py != 0)
                flag = false;
        } else
        {
            int along = ByteUtil.distance(px, py);
            if(along > length)
                flag = false;
            else
            if(ByteUtil.distance((short)(px - dx * along / length), (short)(py - dy * along / length)) >= 3)
                flag = false;
        }
        return flag;
    }

    public static TileMap getMapGrid()
    {
        return mapGrid;
    }

    /**
     * Frame count (getSegLen) of animation i in the decoder that draws this actor. When ready
     * (mode negative), the body type picks it: 0 the form's body decoder, 1 the keyId decoder if
     * loaded, runAnim otherwise. Before that the kind picks it: 0 body, 1 moveAnim, 2 runAnim, and
     * 3 gives 0.
     */
    private int resolveFrame(int i)
    {
        int j;
        if(mode < 0)
        {
            int k = mode & 3;
            j = k == 0 ? buffAnims[curForm].getSegLen(i) : k == 1 && world.objEntries[setIdx] != null ? world.objEntries[setIdx].getSegLen(i) : runAnim.getSegLen(i);
        } else
        {
            int l = mode >> 2 & 3;
            j = l == 0 ? buffAnims[curForm].getSegLen(i) : l == 1 ? moveAnim.getSegLen(i) : l == 2 ? runAnim.getSegLen(i) : 0;
        }
        return j;
    }

    /**
     * Clears the whole queue and stops; rewindPath(true) also restarts moveClock.
     */
    private void resetPath()
    {
        rewindPath(true);
        speedFactor = 0;
    }

    /**
     * Resolves the parts of up to three extra decoders and returns which are complete: bit 0 for
     * the keyId decoder, bit 1 for the targetId decoder and bit 2 for the attachment pair. For
     * each decoder, the parts list is an array in world.entryIds and the decoder an entry in
     * world.objEntries, both found by ResourceCache.findIndex, whose low 16 bits serve as the
     * slot. A cached list is dropped when world.entryIds no longer holds that array, and a cached
     * slot when its header no longer matches, so a replaced cache entry is looked up again on the
     * next call.
     */
    private byte updateLocks()
    {
        byte result;
        if(keyId != 0)
        {
            if(skillIds == null)
            {
                // The keyId parts list is stored under keyId itself, and its decoder under keyId -
                // 0x10000000.
                int found = ResourceCache.findIndex(keyId, (byte)0);
                if(found != -1)
                {
                    slotA = (short)(found & 0xffff);
                    skillIds = world.entryIds[slotA];
                    skillLevels = world.entryTypes[slotA];
                }
            } else
            if(skillIds != world.entryIds[slotA])
            {
                skillIds = null;
                skillLevels = null;
            }
            if(setIdx < 0)
            {
                int found = ResourceCache.findIndex(keyId - 0x10000000, (byte)0);
                if(found != -1)
                    setIdx = (short)(found & 0xffff);
            } else
            if(world.objEntries[setIdx] == null || world.objEntries[setIdx].header != keyId - 0x10000000)
                setIdx = -1;
            // Each part keeps its handle while the TileSet there still has the wanted id
            // (dataLength) and level (frameX); otherwise it is looked up again. One missing part
            // leaves bit 0 clear, but the other parts are still resolved.
            if(setIdx >= 0 && skillIds != null && world.isLoaded(keyId))
            {
                result = 1;
                for(int k = skillIds.length; --k >= 0;)
                {
                    if(world.objEntries[setIdx].handleIds[k] >= 0)
                    {
                        TileSet tiles = world.memEntries[world.objEntries[setIdx].handleIds[k]];
                        if(tiles != null && tiles.dataLength == skillIds[k] && tiles.frameX == skillLevels[k])
                            continue;
                    }
                    int found = ResourceCache.findIndex(skillIds[k], skillLevels[k]);
                    if(found != -1)
                        world.objEntries[setIdx].handleIds[k] = (short)(found & 0xffff);
                    else
                        result = 0;
                }

            } else
            {
                result = 0;
            }
        } else
        {
            result = 0;
        }
        if(targetId != 0)
        {
            if(lengthIds == null)
            {
                // The targetId offsets are reversed: its parts list is under targetId + 0x10000000
                // and its decoder under targetId itself.
                int found = ResourceCache.findIndex(targetId + 0x10000000, (byte)0);
                if(found != -1)
                {
                    slotB = (short)(found & 0xffff);
                    lengthIds = world.entryIds[slotB];
                    lengthTypes = world.entryTypes[slotB];
                }
            } else
            if(lengthIds != world.entryIds[slotB])
            {
                lengthIds = null;
                lengthTypes = null;
            }
            if(linkedSlot < 0)
            {
                int found = ResourceCache.findIndex(targetId, (byte)0);
                if(found != -1)
                    linkedSlot = (short)(found & 0xffff);
            } else
            if(world.objEntries[linkedSlot] == null || world.objEntries[linkedSlot].header != targetId)
                linkedSlot = -1;
            if(linkedSlot >= 0 && lengthIds != null && world.isLoaded(targetId + 0x10000000))
            {
                result |= 2;
                for(int k = lengthIds.length; --k >= 0;)
                {
                    if(world.objEntries[linkedSlot].handleIds[k] >= 0)
                    {
                        TileSet tiles = world.memEntries[world.objEntries[linkedSlot].handleIds[k]];
                        if(tiles != null && tiles.dataLength == lengthIds[k] && tiles.frameX == lengthTypes[k])
                            continue;
                    }
                    int found = ResourceCache.findIndex(lengthIds[k], lengthTypes[k]);
                    if(found != -1)
                        world.objEntries[linkedSlot].handleIds[k] = (short)(found & 0xffff);
                    else
                        result &= 0xfd;
                }

            }
        }
        // The attachments are handled only when both targets are non-zero; otherwise the result
        // never has bit 2.
        if(lockTargets == null || lockTargets[0] == 0 || lockTargets[1] == 0)
            return result;
        // Created lazily with both slots at -1, meaning not looked up yet.
        if(lockLists == null)
        {
            lockLists = new int[2][];
            lockIndex = new short[2];
            lockSlots = new short[2];
            lockSlots[0] = -1;
            lockSlots[1] = -1;
        }
        for(int n = 0; n < 2; n++)
        {
            if(lockLists[n] == null)
            {
                int found = ResourceCache.findIndex(lockTargets[n] + 0x10000000, lockTypes[n]);
                if(found != -1)
                {
                    lockIndex[n] = (short)(found & 0xffff);
                    lockLists[n] = world.entryIds[lockIndex[n]];
                }
            } else
            if(lockLists[n] != world.entryIds[lockIndex[n]])
                lockLists[n] = null;
            if(lockSlots[n] < 0)
            {
                int found = ResourceCache.findIndex(lockTargets[n], lockTypes[n]);
                if(found != -1)
                    lockSlots[n] = (short)(found & 0xffff);
            } else
            if(world.objEntries[lockSlots[n]] == null || world.objEntries[lockSlots[n]].header != lockTargets[n])
                lockSlots[n] = -1;
            // Bit 2 is raised once, for the first attachment, and any failure in either attachment
            // clears it. It therefore ends set only when both attachments resolved, and every part
            // of each uses that attachment's lockTypes byte as its level.
            if(n == 0)
                result |= 4;
            if(lockSlots[n] >= 0 && lockLists[n] != null && world.isLoaded(lockTargets[n] + 0x10000000))
            {
                for(int k = lockLists[n].length; --k >= 0;)
                {
                    if(world.objEntries[lockSlots[n]].handleIds[k] >= 0)
                    {
                        TileSet tiles = world.memEntries[world.objEntries[lockSlots[n]].handleIds[k]];
                        if(tiles != null && tiles.dataLength == lockLists[n][k] && tiles.frameX == lockTypes[n])
                            continue;
                    }
                    int found = ResourceCache.findIndex(lockLists[n][k], lockTypes[n]);
                    if(found != -1)
                        world.objEntries[lockSlots[n]].handleIds[k] = (short)(found & 0xffff);
                    else
                        result &= 0xfb;
                }

            } else
            {
                result &= 0xfb;
            }
        }

        return result;
    }

    /**
     * Distance to move since moveClock for direction-based walking: the elapsed ms times the low
     * 12 bits of speedFactor, shifted right by 10. For diagonal directions (bit 2), steps below 2
     * are held back and larger steps are made even. The step is capped at stepCap, and moveClock
     * advances by exactly its cost. Example: speed 20 and 300 ms give 300 * 20 >> 10 = 5, made 4
     * on a diagonal; moveClock grows by 4096 / 20 = 204, so 96 ms carry over.
     */
    private short advanceTime(int now)
    {
        short step = (short)((0x10000000 + now - moveClock & 0xfffffff) * (speedFactor & 0xfff) >> 10);
        if(step < 2)
        {
            if(speedFactor == 0)
            {
                moveClock = now;
                return 0;
            }
            if((direction & 4) != 0)
                return 0;
        }
        if(step > stepCap)
            step = stepCap;
        if((direction & 4) != 0)
            step &= 0xfe;
        moveClock += (step << 10) / (speedFactor & 0xfff);
        moveClock &= 0xfffffff;
        return step;
    }

    /**
     * Display label for attribute id i: ids 0 to 56 come from attrNames, ids of 194 and up from
     * extraAttrNames at i - 194, and the switch covers a few ids in between. Any other id gives an
     * empty string.
     */
    public static String getAttrName(int i)
    {
        String s;
        if(i <= 56)
            s = attrNames[i];
        else
        if(i >= 194)
            s = extraAttrNames[i - 194];
        else
            switch(i)
            {
            case 62:
                s = "\u53CD\u5F39\u7387";
                break;

            case 63:
                s = "\u589E\u66B4";
                break;

            case 64:
                s = "\u62C6\u62DB\u7387";
                break;

            case 65:
                s = "\u7834\u5916\u9632";
                break;

            case 66:
                s = "\u7834\u5185\u9632";
                break;

            case 67:
                s = "\u62C6\u62DB\u4F24\u5BB3\u51CF\u5C11";
                break;

            case 69:
                s = "\u6740\u602A\u7ECF\u9A8C\u52A0\u6210";
                break;

            case 86:
                s = "\u53CD\u5F39\u4F24\u5BB3\u6BD4\u7387";
                break;

            case 87:
                s = "\u51CF\u5C11\u4F24\u5BB3\u6982\u7387";
                break;

            case 88:
                s = "\u51CF\u5C11\u4F24\u5BB3\u6BD4\u4F8B";
                break;

            case 94:
                s = "\u51CF\u66B4";
                break;

            case 95:
                s = "\u9632\u66B4";
                break;

            case 84:
                s = "\u6740\u602A\u91D1\u94B1\u52A0\u6210";
                break;

            case 85:
                s = "\u4EFB\u52A1\u91D1\u94B1\u52A0\u6210";
                break;

            case 83:
                s = "\u4EFB\u52A1\u7ECF\u9A8C\u52A0\u6210";
                break;

            default:
                s = "";
                break;
            }
        return s;
    }

    /**
     * True when entityId is among Game.hero.candidateIds; drawLabel then colours the name
     * 0xff0000.
     */
    public final boolean inTargetList()
    {
        for(int i = Game.hero.candidateIds.size; --i >= 0;)
            if(entityId == ((Integer)Game.hero.candidateIds.items[i]).intValue())
                return true;

        return false;
    }

    /**
     * True for an actor whose isHidden is false and that is neither the hero nor in the hero's
     * team list.
     */
    public final boolean isInvisible()
    {
        return !isHidden && entityId != Game.hero.entityId && !isInPartyList();
    }

    /**
     * 8-way direction from this actor toward (word0, word1). The result is vertical when 2|dx| <
     * |dy| (0 for negative dy, 2 otherwise) and horizontal when |dx| > 4|dy| (1 for negative dx, 3
     * otherwise). In between it is diagonal: 4 for -x -y, 5 for -x +y, 6 for +x +y, 7 for +x -y.
     * Example: dx 10, dy 3 passes neither test and gives 6.
     */
    public final byte getDirectionTo(short word0, short word1)
    {
        short word2 = (short)(word0 - posX);
        short word3 = (short)(word1 - posY);
        int i = Math.abs(word2);
        int j = Math.abs(word3);
        if(i << 1 < j)
            return word3 >= 0 ? (byte)2 : 0;
        if(i > j << 2)
            return word2 >= 0 ? (byte)3 : 1;
        return word2 >= 0 ? word3 >= 0 ? (byte)6 : 7 : word3 >= 0 ? (byte)5 : 4;
    }

    /**
     * 4-way facing from the first point toward the second. With kind 0 the larger axis decides,
     * ties going to x: 0 for negative dy, 2 for positive dy, 3 for dx of 0 or more, 1 otherwise.
     * Other kinds use quadrants: dx > 0 gives 3 for negative dy and 2 otherwise; dx of 0 or less
     * gives 0 for negative dy and 1 otherwise.
     */
    public final byte getFacingBetween(short word0, short word1, short word2, short word3)
    {
        short word4 = (short)(word2 - word0);
        short word5 = (short)(word3 - word1);
        if(getMode() == 0)
        {
            if(Math.abs((int)word5) > Math.abs((int)word4))
                return word5 < 0 ? (byte)0 : 2;
            if(word4 >= 0)
                return 3;
        } else
        {
            if(word4 > 0)
                return word5 < 0 ? (byte)3 : 2;
            if(word5 < 0)
                return 0;
        }
        return 1;
    }

    /**
     * Draws frame (action << 2 | facing) at (x, y) and returns the body decoder's drawWith result,
     * or -1 when nothing is drawn; drawBody treats -2 as a missing frame. When ready, the body
     * type picks the decoder; otherwise the kind does.
     */
    public final int drawFrame(Painter g, int frame, int time, int x, int y)
    {
        int result = -1;
        int kind;
        if(mode < 0)
            kind = mode & 3;
        else
            kind = mode >> 2 & 3;
        if(kind == 0)
        {
            // Only frames below 12 and frames 20 to 23 carry the attackAnim overlay. The test uses
            // the frame before any targetId remapping.
            boolean overlay = frame < 12 || frame >= 20 && frame <= 23;
            if(targetId != 0)
            {
                // The targetId decoder has two frames per action, one for each facing: (frame >> 1
                // & 0xfffe) + facing. Example: frame 13 (action 3) with facing 1 gives 7.
                int mountFrame = (frame >> 1 & 0xfffe) + facing;
                ShapeDecoder mount;
                if(linkedSlot >= 0 && (mode & 0x20) != 0)
                    mount = world.objEntries[linkedSlot];
                else
                    mount = animSets[(animIndex - 1) % animCount];
                // This first draw only finds the drawn frame index, so that its anchor can be
                // read. A negative result falls back to frame 0 and clears mode bit 1.
                int drawn = mount.drawWith(g, mountFrame, time, x, y, null);
                if(drawn < 0)
                {
                    drawn = 0;
                    mode &= 0xfd;
                }
                // getExtra packs the anchor offset: x in the low 16 bits and y in the high 16.
                int offset = mount.getExtra(mountFrame, drawn);
                short offX = (short)(0xffff & offset);
                short offY = (short)(offset >> 16);
                // Attachment 1 is drawn under the targetId decoder, which is why the decoder is
                // drawn a second time after it; attachment 0 is drawn over the decoder. Facing 0
                // draws them unmirrored.
                if(lockSlots != null && lockSlots[0] >= 0 && lockSlots[1] >= 0 && world.objEntries[lockSlots[1]] != null)
                    if(facing == 0)
                        world.objEntries[lockSlots[1]].drawWith(g, 0, time, x + offX, y + offY, null);
                    else
                        world.objEntries[lockSlots[1]].drawMirrored(g, 0, time, x + offX, y + offY, null);
                mount.drawWith(g, mountFrame, time, x, y, null);
                y += offY;
                x += offX;
                // The body then uses its seated frames, which start at 68.
                frame = mountFrame + 68;
                if(lockSlots != null && lockSlots[0] >= 0 && lockSlots[1] >= 0 && world.objEntries[lockSlots[0]] != null)
                    if(facing == 0)
                        world.objEntries[lockSlots[0]].drawWith(g, 0, time, x, y, null);
                    else
                        world.objEntries[lockSlots[0]].drawMirrored(g, 0, time, x, y, null);
            }
            // Part resources come from frameIds, or from the defaults of the current form and
            // variant when frameIds is null.
            short parts[] = frameIds != null ? frameIds : frameData[curForm][formIndex - 1];
            result = buffAnims[curForm].drawWith(g, frame, time, x, y, parts);
            if(overlay && overlayId != 0 && attackAnim != null)
            {
                int offset = buffAnims[curForm].getExtra(frame, result);
                attackAnim.drawWith(g, overlayId, time, x + (short)(0xffff & offset), y + (short)(offset >> 16), null);
            }
        } else
        if(kind == 1)
            result = mode < 0 ? world.objEntries[setIdx].drawWith(g, frame, time, x, y, null) : moveAnim.drawWith(g, frame, time, x, y, null);
        else
        if(kind == 2)
        {
            short parts[] = mode < 0 ? frameIds : null;
            result = runAnim.drawWith(g, frame, time, x, y, parts);
        }
        return result;
    }

    /**
     * Returns the difference between entry columns (base | 2) and base of a decoder frame, where
     * base is 0 when flag is set and 1 otherwise; flag1 picks the decoder's last glyph instead of
     * frame 0. Kind 0 without targetId returns fixed values: 25 with flag1, otherwise 55 or 25.
     * With targetId and flag set, it returns 35 minus the y anchor of the targetId decoder's first
     * frame.
     */
    public final int getRangeValue(boolean flag, boolean flag1)
    {
        int j = 0;
        int base = flag ? 0 : 1;
        byte byte0 = (byte)(base | 2);
        int i;
        if(mode < 0)
            i = mode & 3;
        else
            i = mode >> 2 & 3;
        ShapeDecoder anim;
        if(i == 0)
        {
            if(flag1)
                return 25;
            if(targetId == 0)
                return flag ? 55 : 25;
            anim = linkedSlot >= 0 && (mode & 0x20) != 0 && world.objEntries[linkedSlot] != null ? world.objEntries[linkedSlot] : animSets[(animIndex - 1) % animCount];
            if(flag)
                return 35 - (anim.getExtra(0, 0) >> 16);
        } else
        if(i == 1)
            anim = mode < 0 && world.objEntries[setIdx] != null ? world.objEntries[setIdx] : moveAnim;
        else
            anim = runAnim;
        if(anim != null)
        {
            if(flag1)
                j = anim.glyphCount - 1;
            j = anim.getEntry(j, byte0) - anim.getEntry(j, base);
        }
        return j;
    }

    /**
     * Removes status entries and stops the effects that no remaining entry still uses. With data,
     * a count byte and that many 4-byte ids name the entries; with fromList, every entry in
     * buffEntries is taken. The links of removed entries are collected without duplicates,
     * ownerIds is rebuilt from the entries that remain, and links still held by a remaining entry
     * are zeroed. Each link left stops the matching player in effectSets[1] and clears matching
     * stepItems ids. Returns 1 + 4 * count bytes with data and 0 without.
     */
    public final int readSkills(byte data[], int offset, boolean fromList)
    {
        int count = 0;
        int pos;
        if(data != null)
        {
            pos = offset + 1;
            count = data[offset] & 0xff;
        } else
        {
            pos = offset;
        }
        if(fromList && buffEntries != null)
            count = buffEntries.size;
        // Room for four links per entry, and at least 20; the array grows by 10 whenever it is
        // full.
        short links[] = count <= 5 ? new short[20] : new short[count << 2];
        EntryRef entry = null;
        int linkCount = 0;
        while(--count >= 0)
        {
            if(data != null)
            {
                int id = ByteUtil.readBigEndian(data, pos, 4);
                pos += 4;
                entry = findStep(id, true);
            }
            if(fromList)
            {
                entry = (EntryRef)buffEntries.items[count];
                buffEntries.removeAt(count);
            }
            short entryLinks[] = entry != null ? entry.links : null;
            if(entryLinks != null)
            {
                for(int n = 0; n < entryLinks.length; n++)
                {
                    short link = entryLinks[n];
                    int k = linkCount;
                    // Linear search for a duplicate; k below 0 means the link is new.
                    while(--k >= 0 && link != links[k]) { }
                    if(k < 0)
                    {
                        if(linkCount >= links.length)
                        {
                            short grown[] = new short[links.length + 10];
                            System.arraycopy(links, 0, grown, 0, links.length);
                            links = grown;
                        }
                        links[linkCount] = link;
                        linkCount++;
                    }
                }

            }
        }
        if(buffEntries != null)
        {
            byte owners[] = new byte[buffEntries.size];
            int ownerCount = 0;
            for(int n = 0; n < buffEntries.size; n++)
            {
                EntryRef other = (EntryRef)buffEntries.items[n];
                if(other.owner != 0)
                {
                    int k = ownerCount;
                    while(--k >= 0 && owners[k] != other.owner) { }
                    if(k < 0)
                    {
                        owners[ownerCount] = other.owner;
                        ownerCount++;
                    }
                }
                for(int m = 0; m < other.links.length; m++)
                {
                    short link = other.links[m];
                    for(int k = linkCount; --k >= 0;)
                    {
                        if(link == links[k])
                        {
                            // 0 marks a link as still in use, so a link id of 0 never stops
                            // anything.
                            links[k] = 0;
                            break;
                        }
                    }

                }

            }

            byte trimmed[] = new byte[ownerCount];
            System.arraycopy(owners, 0, trimmed, 0, ownerCount);
            ownerIds = trimmed;
        }
        int kept = 0;
        while(--linkCount >= 0)
        {
            if(links[linkCount] != 0)
            {
                AnimPlayer players[] = effectSets[1];
                short link = links[linkCount];
                if(players != null)
                {
                    for(int k = players.length; --k >= 0;)
                        if(players[k] != null && players[k].frameIndex == link)
                        {
                            players[k].frameIndex = -1;
                            break;
                        }

                }
                for(int n = 0; stepItems != null && n < stepItems.length; n++)
                    if(stepItems[n].id == links[linkCount])
                        stepItems[n].id = 0;

            }
        }
        // stepItems is compacted only when at least one id survives. Otherwise the old array
        // stays, with every id at 0.
        for(int n = 0; stepItems != null && n < stepItems.length; n++)
            if(stepItems[n].id != 0)
                kept++;
        if(kept > 0)
        {
            EntryRef items[] = new EntryRef[kept];
            kept = 0;
            for(int n = 0; stepItems != null && n < stepItems.length; n++)
                if(stepItems[n].id != 0)
                    items[kept++] = stepItems[n];

            stepItems = items;
        }
        return pos - offset;
    }

    /**
     * Sets one part id for body type 0, with level 0. Clearing the ready bit and lowering
     * lastLoadCount makes the next refreshSkills resolve the slot again. Out-of-range slots and
     * other body types are ignored.
     */
    public final void setSkillSlot(byte byte0, int i, byte byte1)
    {
        if((mode & 3) != 0)
            return;
        if(skillIds == null || skillIds.length <= byte0)
        {
            return;
        } else
        {
            skillIds[byte0] = i;
            skillLevels[byte0] = 0;
            mode &= 0x7f;
            lastLoadCount = (short)(world.loadCount - 1);
            return;
        }
    }

    /**
     * Reads one appearance slot for body type 0 from abyte0 at i. Slots of 100 and up describe the
     * attachments: slot 100 reads a 4-byte id and a type byte twice for initTargets, and null data
     * clears them. Lower slots read a 4-byte id and a level. Slot 7 (slot 8 is mapped to it) then
     * reads the slot 8 pair, a form byte stored minus 1 and the overlay frame. Other slots read a
     * second id, which replaces the first only for formIndex 2.
     */
    public final void setSkillData(byte byte0, byte abyte0[], int i)
    {
        if((mode & 3) != 0)
            return;
        if(byte0 >= 100)
        {
            if(abyte0 != null)
            {
                int first = ByteUtil.readBigEndian(abyte0, i, 4);
                int p = i + 4;
                byte firstType = abyte0[p];
                int second = ByteUtil.readBigEndian(abyte0, p + 1, 4);
                byte secondType = abyte0[p + 1 + 4];
                if(byte0 == 100)
                    initTargets(first, firstType, second, secondType);
            } else
            {
                initTargets(0, (byte)0, 0, (byte)0);
            }
            if(world != null)
                lastLoadCount = (short)(world.loadCount - 1);
        } else
        {
            // The bound is checked before slot 8 is mapped to 7, so slot 8 needs all 9 slots.
            if(skillIds == null || skillIds.length <= byte0)
                return;
            if(abyte0 != null)
            {
                if(byte0 == 8)
                    byte0--;
                skillIds[byte0] = ByteUtil.readBigEndian(abyte0, i, 4);
                skillLevels[byte0] = abyte0[i + 4];
                int p = i + 5;
                if(byte0 == 7)
                {
                    skillIds[byte0 + 1] = ByteUtil.readBigEndian(abyte0, p, 4);
                    skillLevels[byte0 + 1] = abyte0[p + 4];
                    p += 5;
                    setForm((byte)(abyte0[p] - 1));
                    overlayId = abyte0[p + 1];
                    // A zero second id makes slot 8 copy slot 7.
                    if(skillIds[byte0 + 1] == 0)
                    {
                        skillIds[byte0 + 1] = skillIds[byte0];
                        skillLevels[byte0 + 1] = skillLevels[byte0];
                    }
                } else
                if(ByteUtil.readBigEndian(abyte0, p, 4) != 0 && formIndex == 2)
                {
                    skillIds[byte0] = ByteUtil.readBigEndian(abyte0, p, 4);
                    skillLevels[byte0] = abyte0[p + 4];
                }
            } else
            {
                skillIds[byte0] = 0;
                skillLevels[byte0] = 0;
                if(byte0 == 8)
                {
                    skillIds[byte0 - 1] = 0;
                    skillLevels[byte0 - 1] = 0;
                    setForm((byte)0);
                    overlayId = 0;
                }
            }
            // Any change clears the ready bit and forces the next refreshSkills run.
            mode &= 0x7f;
            if(world != null)
                lastLoadCount = (short)(world.loadCount - 1);
        }
    }

    /**
     * Replaces both attachment targets and types and drops their cached slots and lists, so
     * updateLocks looks them up again. mode &= 0x3f clears the attachment-ready and ready bits.
     */
    public final void initTargets(int i, byte byte0, int j, byte byte1)
    {
        mode &= 0x3f;
        lockTargets = new int[2];
        lockTypes = new byte[2];
        lockSlots = null;
        lockLists = null;
        lockIndex = null;
        lockTargets[0] = i;
        lockTypes[0] = byte0;
        lockTargets[1] = j;
        lockTypes[1] = byte1;
    }

    // Path node types: 2 walk, 3 straight move, 4 wander, 5 action, 7 polyline, 9 turn.
    public final void updateMove(int now, long serverTime)
    {
        // Runs once per tick: advances the current node, or plays the idle flourish when no path
        // is queued, then rebuilds animState from the action and the facing in direction bits 3-5.
        // An exception drops the path and is logged.
        try
        {
            animState = 0;
            if(movePath != null)
            {
                if(currentStep < movePath.length)
                {
                    short node[] = movePath[currentStep];
                    byte type = (byte)(node[0] & 0xff);
                    // First tick of a node: jump to its start, reset the clocks, and set
                    // stepVersion high so the first distance reading counts as approaching.
                    if(subStep < 0)
                    {
                        posX = node[1];
                        posY = node[2];
                        stepVersion = 0xffffff;
                        subStep = 0;
                        timestamp = now;
                        moveClock = now;
                        lastActTime = now;
                        if(currentStep != movePath.length - 1 && repeatFlags == 0)
                        {
                            // Intermediate nodes are skipped, one per tick and without motion,
                            // while the game is busy or skipping movement, or when both this
                            // node's start and the next node's start are out of view. The last
                            // node and looping paths always run.
                            if(Game.busyCount > 0 || Game.skipMovement || terrain != null && !terrain.isInView(posX, posY) && !terrain.isInView(movePath[currentStep + 1][1], movePath[currentStep + 1][2]))
                            {
                                currentStep++;
                                subStep = -1;
                                return;
                            }
                            // Other intermediate nodes rescale the pace so that the queue ends in
                            // time; the last node runs at normal pace.
                            updateStepScale(serverTime);
                        } else
                        {
                            speedFloor = 1;
                            stepDiv = 8;
                        }
                        // An action node starts its effects once. The low byte of node[4] counts
                        // the buff ids at node[5] onward, and the short after them holds an effect
                        // kind in its high byte. Kind 2 keeps a count in its low byte and plays
                        // that many ids on the actor. Kind 3 is followed by a target x, y, a count
                        // and the ids, played at that point.
                        if(type == 5)
                        {
                            int p = 5;
                            if((node[4] & 0xff) > 0)
                            {
                                short buffs[] = new short[node[4] & 0xff];
                                System.arraycopy(node, 5, buffs, 0, buffs.length);
                                applyBuffs(buffs, 1, false, now, 0);
                                p = (node[4] & 0xff) + 5;
                            }
                            if(node[p] >> 8 == 2)
                            {
                                int q = p + 1;
                                for(int n = node[p] & 0xff; n > 0; n--)
                                {
                                    AnimPlayer player = new AnimPlayer();
                                    player.start(node[q], this, false, posX, posY, now, 0);
                                    terrain.addOverlay(player);
                                    q++;
                                }

                            } else
                            if(node[p] >> 8 == 3)
                            {
                                p++;
                                short targetX = node[p];
                                short targetY = node[p + 1];
                                int q = p + 3;
                                for(int n = node[p + 2] & 0xff; n > 0; n--)
                                {
                                    AnimPlayer player = new AnimPlayer();
                                    player.start(node[q], null, false, targetX, targetY, now, 0);
                                    terrain.addOverlay(player);
                                    q++;
                                }

                            }
                        }
                    }
                    // Type 2 walks in the 8-way direction held in the high byte of node[3], at the
                    // speed in its low byte, through mapGrid.
                    if(type == 2)
                    {
                        direction = (byte)(node[3] >> 8 & 0xff);
                        speedFactor = (short)(node[3] & 0xff);
                        boolean arrived = false;
                        stepCap = 127;
                        // A walk that applyPathNode gave an end point (6 shorts) ends there when
                        // its distance grows, when a step is blocked, or when the actor has
                        // strayed to about twice the node's length away. A rushing pace
                        // (speedFloor above 256), a distance under 4 or a speed of 0 ends it at
                        // once.
                        if(node.length > 4)
                        {
                            int dist = distanceTo(node[4], node[5]);
                            if(dist > stepVersion)
                                arrived = true;
                            stepVersion = dist;
                            if(speedFloor <= 256 && dist >= 4 && speedFactor != 0)
                            {
                                if(speedFactor < speedFloor)
                                    speedFactor = speedFloor;
                                // The Manhattan distance to the end plus 2 also caps the step, so
                                // one tick cannot go far past the end.
                                int remaining = Math.abs(posX - node[4]) + Math.abs(posY - node[5]) + 2;
                                if(remaining < 127)
                                    stepCap = (byte)remaining;
                                short step = advanceTime(now);
                                if(step > 0)
                                {
                                    if(!stepTowards(step))
                                    {
                                        arrived = true;
                                    } else
                                    {
                                        remaining -= 10;
                                        if(remaining >> 1 > Math.abs(node[1] - node[4]) + Math.abs(node[2] - node[5]))
                                            arrived = true;
                                    }
                                }
                                animState = 4;
                            } else
                            {
                                arrived = true;
                            }
                            if(arrived)
                            {
                                posX = node[4];
                                posY = node[5];
                                currentStep++;
                                subStep = -1;
                            }
                        } else
                        if(speedFactor == 0)
                        {
                            // An open-ended walk at speed 0 is a stop: snap to the node start and
                            // move on.
                            posX = node[1];
                            posY = node[2];
                            currentStep++;
                            subStep = -1;
                        } else
                        {
                            // An open-ended walk goes on until it is blocked. The hero stays on
                            // the node even then and keeps pushing.
                            short step = advanceTime(now);
                            if(step > 0 && !stepTowards(step) && this != Game.hero)
                            {
                                currentStep++;
                                subStep = -1;
                            }
                            animState = 4;
                        }
                    } else
                    if(type == 3)
                    {
                        // Type 3 follows a straight line from the node start to node[4], node[5].
                        // A growing distance means the target was passed, so it counts as 0 and
                        // the node ends.
                        int dist = distanceTo(node[4], node[5]);
                        if(dist > stepVersion)
                            dist = 0;
                        stepVersion = dist;
                        direction = (byte)(node[3] >> 8 & 0xff);
                        // The raw direction and the facing take the same value here.
                        direction |= direction << 3;
                        if(dist < 4)
                        {
                            posX = node[4];
                            posY = node[5];
                            currentStep++;
                            subStep = -1;
                        } else
                        {
                            speedFactor = (short)(node[3] & 0xff);
                            if(speedFactor < speedFloor)
                                speedFactor = speedFloor;
                            if(dist < 127)
                                stepCap = (byte)dist;
                            else
                                stepCap = 127;
                            short step = calcSpeed(now, Math.abs(node[1] - node[4]), Math.abs(node[2] - node[5]));
                            if(step > 0)
                                moveToward(node[1], node[2], node[4], node[5], posX, posY, step);
                            animState = 4;
                        }
                    } else
                    if(type == 4)
                    {
                        // Type 4 wanders near the centre node[1], node[2], within radius node[3]
                        // >> 8, for (node[3] & 0xff) * 100 ms scaled by stepDiv / 8, less 500 ms.
                        // Example: duration 30 at stepDiv 8 ends after 2500 ms. When it ends, the
                        // following node is overwritten by a straight walk from the current
                        // position back to the centre at speed 20.
                        if((0x10000000 + now - timestamp & 0xfffffff) + 500 << 3 >= stepDiv * 100 * (node[3] & 0xff))
                        {
                            currentStep++;
                            subStep = -1;
                            if(currentStep < movePath.length)
                            {
                                short walk[] = {
                                    3, posX, posY, (short)(fixDirection(getDirectionTo(node[1], node[2])) << 8 | 0x14), node[1], node[2]
                                };
                                movePath[currentStep] = walk;
                            }
                        } else
                        if(now - lastActTime > 1000)
                        {
                            // Each second the wander picks a new heading. Outside the radius it
                            // heads toward the centre, with bit 2 flipped by the clock,
                            // alternating between directions 0-3 and 4-7; inside it uses a
                            // pseudo-random direction from position and time. lastActTime is then
                            // pushed 0 to 511 ms ahead, and until that time the next branch walks.
                            if(distanceTo(node[1], node[2]) >= (node[3] >> 8 & 0xff))
                            {
                                direction = getDirectionTo(node[1], node[2]);
                                direction ^= now >> 5 & 4;
                            } else
                            {
                                direction = (byte)(posX + now >> 5 & 7);
                            }
                            direction |= fixDirection(direction) << 3;
                            moveClock = now;
                            lastActTime = (posY + now & 0x1ff) + now;
                            stepCap = (byte)(node[3] >> 8 & 0xff);
                        } else
                        if(now - lastActTime < 0)
                        {
                            // Walking phase at speed 20. A step that leaves the radius, held in
                            // stepCap, is undone.
                            short oldX = posX;
                            short oldY = posY;
                            speedFactor = 20;
                            short step = advanceTime(now);
                            if(step > 0)
                                stepTowards(step);
                            if(distanceTo(node[1], node[2]) > stepCap)
                            {
                                posX = oldX;
                                posY = oldY;
                            } else
                            {
                                animState = 4;
                            }
                        }
                    } else
                    if(type == 5)
                    {
                        // Type 5 plays action node[3] & 0xff, facing node[3] >> 8, for (node[4] >>
                        // 8) - 1 frames of 100 ms scaled by stepDiv / 8. Example: 5 frames at
                        // stepDiv 8 end after 400 ms.
                        direction = (byte)(node[3] >> 8 & 7);
                        direction |= direction << 3;
                        animState = (short)((node[3] & 0xff) << 2);
                        if((0x10000000 + now - timestamp & 0xfffffff) << 3 >= stepDiv * 100 * ((node[4] >> 8 & 0xff) - 1))
                        {
                            currentStep++;
                            subStep = -1;
                        }
                    } else
                    if(type == 9)
                    {
                        // Type 9 only turns, and ends on the same tick.
                        direction = (byte)(node[3] >> 8 & 7);
                        direction |= direction << 3;
                        currentStep++;
                        subStep = -1;
                    } else
                    if(type == 7)
                    {
                        // Type 7 walks a polyline: the low byte of node[3] is the segment count
                        // and its high byte the speed. With 2 segments, reaching the end of
                        // segment 1 gives subStep 3, and (3 + 1) >> 1 = 2 ends the node.
                        if(subStep + 1 >> 1 >= (node[3] & 0xff))
                        {
                            currentStep++;
                            subStep = -1;
                        } else
                        {
                            short fromX;
                            short fromY;
                            if(subStep == 0)
                            {
                                fromX = node[1];
                                fromY = node[2];
                            } else
                            if((subStep & 1) != 0)
                            {
                                // On the tick after a segment ends, subStep becomes even again and
                                // the actor snaps to the next segment's start.
                                subStep++;
                                fromX = node[subStep + 2];
                                fromY = node[subStep + 3];
                                posX = fromX;
                                posY = fromY;
                                stepVersion = 0xffffff;
                            } else
                            {
                                fromX = node[subStep + 2];
                                fromY = node[subStep + 3];
                            }
                            short toX = node[subStep + 4];
                            short toY = node[subStep + 5];
                            // With targetId set, facing follows the segment's x direction, except
                            // when the segment ends at the current y.
                            if(targetId != 0 && toY != posY)
                                if(toX > posX)
                                    facing = 1;
                                else
                                if(toX < posX)
                                    facing = 0;
                            int dist = distanceTo(toX, toY);
                            if(dist > stepVersion)
                                dist = 0;
                            stepVersion = dist;
                            direction = getFacingBetween(fromX, fromY, toX, toY);
                            direction |= direction << 3;
                            if(dist < 4)
                            {
                                posX = toX;
                                posY = toY;
                                subStep++;
                            } else
                            {
                                speedFactor = (short)(node[3] >> 8 & 0xff);
                                if(speedFactor < speedFloor)
                                    speedFactor = speedFloor;
                                if(dist < 127)
                                    stepCap = (byte)dist;
                                else
                                    stepCap = 127;
                                short step = calcSpeed(now, Math.abs(fromX - toX), Math.abs(fromY - toY));
                                if(step > 0)
                                    moveToward(fromX, fromY, toX, toY, posX, posY, step);
                                else
                                if(speedFactor > 256)
                                {
                                    // No step was taken yet, but at a rushing speed above 256 the
                                    // segment finishes at once.
                                    posX = toX;
                                    posY = toY;
                                }
                                animState = 4;
                            }
                        }
                    }
                } else
                if((repeatFlags & 2) != 0)
                {
                    // Past the last node, a looping path restarts from node 0; any other path is
                    // dropped.
                    currentStep = 0;
                    subStep = -1;
                } else
                {
                    movePath = null;
                }
            } else
            if(idleState == 0)
            {
                // Idle: after 5 s plus a pseudo-random 0 to 16383 ms derived from timestamp,
                // direction and position, the idle flourish starts.
                if((0x10000000 + now - timestamp & 0xfffffff) - 5000 > (timestamp + (direction << 10) + (posX << 10) + (posY << 10) & 0x3fff))
                {
                    timestamp = now;
                    idleState = 1;
                }
            } else
            if(idleState == 1 && (0x10000000 + now - timestamp & 0xfffffff) < resolveFrame((direction >> 3 & 3) + 8) * 100)
            {
                // The flourish is action 2 (animState 8). It is held for its frame count at 100 ms
                // a frame.
                animState = 8;
            } else
            {
                timestamp = now;
                idleState = 0;
            }
            // The facing from direction bits 3-5 goes into the low two bits of animState.
            animState += direction >> 3 & 3;
            // With targetId set, facings 1 and 3 set facing to 0 and 1; facings 0 and 2 keep the
            // last side.
            if(targetId != 0 && (direction & 0x38) != 0 && (direction & 0x38) != 16)
                facing = (byte)(direction >> 4 & 1);
            // Effect players follow the actor's new position.
            for(int k = 0; k <= 1; k++)
            {
                if(effectSets[k] != null)
                {
                    for(int n = effectSets[k].length; --n >= 0;)
                        if(effectSets[k][n] != null)
                            effectSets[k][n].updatePosition();

                }
            }

            // A scripted actor with nothing left to animate stops being drawn.
            if(isScripted && movePath == null && effectSets[0] == null && effectSets[1] == null)
                needsRefresh = false;
        }
        catch(Exception exception)
        {
            currentStep = 0;
            subStep = -1;
            ByteUtil.logMessage(21, (new StringBuffer()).append(entityId).append(",").append(currentStep).append(",").append(movePath).append(",").append(exception.toString()).toString());
            movePath = null;
        }
    }

    /**
     * Sets attribute i to l, or adds l to it when flag is set. The sum starts from getAttribute,
     * which reads only some ids and gives 0 for the rest. Ids 0 to 8, 41 to 46 and 51 to 56 go to
     * the stat arrays and others through the switch; unknown ids change nothing. Values are cast
     * to int or narrower.
     */
    public void setAttribute(int i, long l, boolean flag)
    {
        initArrays();
        if(flag)
            l += getAttribute(i);
        if(i <= 8)
            baseStats[i] = (int)l;
        else
        if(i >= 41 && i <= 46)
            ratioStats[i - 41] = (int)l;
        else
        if(i >= 51 && i <= 56)
            flatStats[i - 51] = (int)l;
        else
        switch(i)
        {
        case 10:
            attackPower = (int)l;
            break;

        case 11:
            defensePower = (int)l;
            break;

        case 12:
        case 13:
        case 14:
        case 15:
            elemStats[i - 12] = (int)l;
            break;

        case 16:
            soulValue = (int)l;
            break;

        case 17:
            bloodValue = (int)l;
            break;

        case 18:
            mindValue = (int)l;
            break;

        case 19:
            // For the hero, the low byte of the value is also written as the speed of every queued
            // walk: the low byte of node[3] for types 2 and 3, and its high byte for type 7.
            teamId = (short)(int)l;
            if(Game.hero != null && entityId == Game.hero.entityId)
            {
                byte byte1 = (byte)teamId;
                if(movePath != null)
                {
                    for(int j = movePath.length; --j >= 0;)
                    {
                        short node[] = movePath[j];
                        byte byte0 = (byte)(node[0] & 0xff);
                        if(byte0 == 2 || byte0 == 3)
                        {
                            node[3] &= 0xff00;
                            node[3] |= byte1;
                        } else
                        if(byte0 == 7)
                        {
                            node[3] &= 0xff;
                            node[3] |= byte1 << 8;
                        }
                    }

                }
            }
            break;

        case 22:
            cooldownA = (int)l;
            break;

        case 23:
            cooldownB = (int)l;
            break;

        case 24:
            invincible = l != 0L;
            break;

        // Each of these three states also clears the whole queue and stops the actor.
        case 25:
            frozen = l != 0L;
            resetPath();
            break;

        case 26:
            silenced = l != 0L;
            resetPath();
            break;

        case 27:
            stunned = l != 0L;
            resetPath();
            break;

        case 28:
            shapeKind = (byte)(int)l;
            break;

        case 29:
            hidden = l != 0L;
            break;

        case 30:
            rooted = l != 0L;
            break;

        case 31:
            flying = l != 0L;
            break;

        case 32:
            attackType = (byte)(int)l;
            break;

        case 33:
            moveSpeed = (short)(int)l;
            break;

        case 38:
            attackRange = (byte)(int)l;
            break;

        case 40:
            formIndex = (byte)(int)l;
            break;

        case 62:
            reboundRate = (int)l;
            break;

        case 63:
            critBoost = (int)l;
            break;

        case 64:
            splitRate = (int)l;
            break;

        case 65:
            breakOuterDef = (int)l;
            break;

        case 66:
            breakInnerDef = (int)l;
            break;

        case 67:
            splitDamageCut = (int)l;
            break;

        case 86:
            reboundDamageRate = (int)l;
            break;

        case 87:
            reduceDamageChance = (int)l;
            break;

        case 88:
            reduceDamageRatio = (int)l;
            break;

        case 94:
            antiBurst = (int)l;
            break;

        case 95:
            defenseBurst = (int)l;
            break;

        // Writes a static SpriteManager limit shared by every actor: 15 plus the value.
        case 186:
            SpriteManager.farLimit = (int)(15L + l);
            break;

        case 187:
            SpriteManager.nearLimit = (int)(15L + l);
            break;

        case 189:
            shieldValue = (int)l;
            break;

        case 190:
            barValue = (int)l;
            break;

        case 191:
            moveDelay = (int)l;
            break;

        case 194:
            level = (int)l;
            break;

        case 195:
            expValue = l;
            break;

        case 196:
            goldValue = l;
            break;

        // Goes through setTarget so the decoder caches reset, keeping the current animIndex.
        case 198:
            targetId = (int)l;
            setTarget(targetId, animIndex);
            break;

        case 199:
            kind = (byte)(int)l;
            break;

        case 204:
            drawLayer = (byte)(int)l;
            break;

        // Ids 205 and 207 to 213 are kept in extraAttrs under keys 1, 2 to 6, 8 and 9; id 206 sets
        // layer instead.
        case 205:
            extraAttrs.put(new Integer(1), new Integer((int)l));
            break;

        case 206:
            layer = (byte)(int)l;
            break;

        case 207:
            extraAttrs.put(new Integer(2), new Integer((int)l));
            break;

        case 208:
            extraAttrs.put(new Integer(3), new Integer((int)l));
            break;

        case 209:
            extraAttrs.put(new Integer(4), new Integer((int)l));
            break;

        case 210:
            extraAttrs.put(new Integer(5), new Integer((int)l));
            break;

        case 211:
            extraAttrs.put(new Integer(6), new Integer((int)l));
            break;

        case 212:
            extraAttrs.put(new Integer(8), new Integer((int)l));
            break;

        case 213:
            extraAttrs.put(new Integer(9), new Integer((int)l));
            break;

        default:
            break;
        }
    }

    /**
     * Queues a FloatText for this actor. readUpdate passes the value, a font frame, x, y, 20 and a
     * drift kind.
     */
    public final void addEffect(long l, byte byte0, int i, int j, int k, byte byte1)
    {
        effects.add(new FloatText(this, l, byte0, i, j, k, byte1));
    }

    /**
     * Draws the non-blocking effect players of both sets, status set first, with draw layer 5.
     * Skipped while needsRefresh is false; an exception silently ends the pass.
     */
    public final void drawEffects(Painter g)
    {
        if(!needsRefresh)
            return;
        for(int i = 1; i >= 0; i--)
            try
            {
                if(effectSets[i] != null)
                {
                    for(int j = effectSets[i].length; --j >= 0;)
                        if(effectSets[i][j] != null && effectSets[i][j].frameIndex >= 0 && !effectSets[i][j].isBlocking())
                            effectSets[i][j].draw(g, (byte)5);

                }
            }
            catch(Exception exception)
            {
                return;
            }

    }

    /**
     * Advances and draws the non-blocking players of both sets with draw layer 0, passing (l, j,
     * i, 8) to update. A player whose update returns false is removed. Blocking players, which
     * applyBuffs handed to terrain.addOverlay, stay untouched. A set left with no players is
     * dropped, and an exception clears that whole set.
     */
    public final void drawBuffs(Painter g, int i, int j, int l)
    {
        if(!needsRefresh)
            return;
        for(int i1 = 1; i1 >= 0; i1--)
            try
            {
                if(effectSets[i1] != null)
                {
                    boolean empty = true;
                    for(int k = effectSets[i1].length; --k >= 0;)
                        if(effectSets[i1][k] != null)
                        {
                            if(!effectSets[i1][k].isBlocking())
                            {
                                if(!effectSets[i1][k].update(l, j, i, (byte)8))
                                {
                                    effectSets[i1][k] = null;
                                    continue;
                                }
                                effectSets[i1][k].draw(g, (byte)0);
                            }
                            empty = false;
                        }

                    if(empty)
                        effectSets[i1] = null;
                }
            }
            catch(Exception exception)
            {
                clearEffectSets((byte)(1 << i1));
            }

    }

    /**
     * Draws status icons from tiles at (i, j): entries with flag false on the first row and flag
     * true on a second row, at most 5 each. The icon index is slot & 0x7f; an index past the tile
     * set is skipped but still takes a column. Icons are spaced by their width plus 1, so 16-pixel
     * icons sit at i, i + 17 and i + 34.
     */
    public final void drawBubbles(Painter g, TileSet tiles, int i, int j)
    {
        if(buffEntries == null)
            return;
        int height = 0;
        byte column = 0;
        for(int l = 0; l < buffEntries.size; l++)
        {
            EntryRef entry = (EntryRef)buffEntries.items[l];
            if(entry.flag)
                continue;
            int index = entry.slot & 0x7f;
            if(index < tiles.frames.length)
            {
                int width = tiles.frames[index].getWidth();
                height = tiles.frames[index].getHeight();
                tiles.drawTileUnclipped(g, index, i + (width + 1) * column, j, 0);
            }
            column++;
            if(column == 5)
                break;
        }

        // The second row sits 2 pixels below the height of the last icon drawn on the first row;
        // with none drawn, it is at j + 2.
        int rowY = j + (height + 2);
        column = 0;
        for(int l = 0; l < buffEntries.size; l++)
        {
            EntryRef entry = (EntryRef)buffEntries.items[l];
            if(!entry.flag)
                continue;
            int index = entry.slot & 0x7f;
            if(index < tiles.frames.length)
                tiles.drawTileUnclipped(g, index, i + (tiles.frames[index].getWidth() + 1) * column, rowY, 0);
            column++;
            if(column == 5)
                return;
        }

    }

    /**
     * Places the actor directly. byte0 is read unsigned as the speed, and byte1 replaces the full
     * direction byte.
     */
    public final void setPos(short word0, short word1, byte byte0, byte byte1)
    {
        posX = word0;
        posY = word1;
        speedFactor = (short)(byte0 & 0xff);
        direction = byte1;
    }

    /**
     * With flag, clears the whole path, since trimPath with the full length always empties it, and
     * restarts moveClock at the current time. Without flag, drops every node after the current one
     * and keeps the node in progress; when no node follows it, nothing changes.
     */
    public void rewindPath(boolean flag)
    {
        if(movePath != null)
            if(flag)
            {
                trimPath(movePath.length);
                moveClock = (int)(Game.currentTime & 0xfffffffL);
            } else
            if(movePath.length - 1 - currentStep > 0)
                trimPath(movePath.length - 1 - currentStep);
    }

    /**
     * Reports the node in progress through Game.net. Type 2 sends the position, direction and
     * speed. Type 7 sends the current position followed by the ends of the unfinished segments,
     * with i being subStep. Other types send nothing.
     */
    public final void sendPath(short node[], int i)
    {
        byte byte0 = (byte)(node[0] & 0xff);
        if(byte0 == 2)
        {
            Game.net.sendMove(posX, posY, (byte)(node[3] >> 8 & 0xff), (short)(node[3] & 0xff), false, false);
            return;
        }
        if(byte0 == 7)
        {
            // j is the node's point count plus one and k the active segment index. The buffer is a
            // count byte followed by 2-byte x, y pairs. Example: 3 segments (10 shorts) at subStep
            // 2 give j 4, k 1 and count 3: the position, then node[6], node[7] and node[8],
            // node[9].
            int j = node.length - 2 >> 1;
            int k = i + 1 >> 1;
            byte abyte0[] = new byte[(j - k << 2) + 1];
            abyte0[0] = (byte)(j - k);
            ByteUtil.writeBigEndian(posX, 2, abyte0, 1);
            ByteUtil.writeBigEndian(posY, 2, abyte0, 3);
            int j1 = 5;
            for(int i1 = k + 1; i1 < j; i1++)
            {
                ByteUtil.writeBigEndian(node[(i1 << 1) + 2], 2, abyte0, j1);
                j1 += 2;
                ByteUtil.writeBigEndian(node[(i1 << 1) + 3], 2, abyte0, j1);
                j1 += 2;
            }

            Game.net.sendPathPoints(abyte0);
        }
    }

    /**
     * Adds effect ids to one set (setIndex 1 or 2 for effectSets[0] or [1]), starting an
     * AnimPlayer on this actor for each id. Players already due at now are stopped and removed
     * first. With merge, an id that is already playing only has its runLength raised to at least
     * expire, leaving a null gap instead of a new player. Null or empty buffs leave the set as it
     * is, without pruning.
     */
    public final void applyBuffs(short buffs[], int setIndex, boolean merge, int now, int expire)
    {
        // Scripted actors take only lists that start with Texts.byteValueA.
        if(isScripted && buffs != null && buffs.length > 0 && buffs[0] != Texts.byteValueA)
            return;
        int index = setIndex - 1;
        AnimPlayer current[] = effectSets[index];
        AnimPlayer updated[];
        if(buffs != null && buffs.length != 0)
        {
            int alive = 0;
            if(current != null)
            {
                for(int k = current.length; --k >= 0;)
                    if(current[k] != null)
                        if(current[k].isDue(now))
                        {
                            current[k].frameIndex = -1;
                            current[k] = null;
                        } else
                        {
                            alive++;
                        }

            }
            updated = new AnimPlayer[alive + buffs.length];
            int used = 0;
            if(current != null)
            {
                for(int k = current.length; --k >= 0;)
                    if(current[k] != null)
                    {
                        updated[used] = current[k];
                        used++;
                    }

            }
            for(int n = 0; n < buffs.length; n++)
            {
                int slot = used;
                boolean found = false;
                if(merge)
                {
                    for(int m = 0; m < used; m++)
                    {
                        if(updated[m] != null && updated[m].frameIndex == buffs[n])
                        {
                            slot = used + 1;
                            updated[used] = null;
                            found = true;
                            if(updated[m].runLength < expire)
                                updated[m].runLength = expire;
                            break;
                        }
                    }

                }
                if(!found)
                {
                    updated[slot] = new AnimPlayer();
                    updated[slot].start(buffs[n], this, true, posX, posY, now, expire);
                    // Blocking players are also handed to terrain.addOverlay.
                    if(updated[slot].isBlocking())
                        terrain.addOverlay(updated[slot]);
                    used = slot + 1;
                } else
                {
                    used = slot;
                }
            }

        } else
        {
            updated = current;
        }
        effectSets[index] = updated;
    }

    /**
     * Appends a server movement node to the queue, merging it into the last queued node where
     * possible and inserting a bridging node when the queue ends away from the new node's start.
     * The new queue holds the unfinished nodes, the bridge and the new node, with currentStep
     * reset to 0. The pace is rescaled when two or more nodes remain, and serverTime is stored as
     * lastTick.
     */
    protected final void applyPathNode(short node[], long serverTime)
    {
        if(node == null)
            return;
        short x = node[1];
        short y = node[2];
        // For halted or hidden actors (stateMask bits 1-2), actors not being drawn, and scripted
        // actors, animation is skipped: the queue is dropped and the actor jumps to the node's
        // start.
        if((stateMask & 6) != 0 || !needsRefresh || isScripted)
        {
            movePath = null;
            posX = x;
            posY = y;
        }
        int length = 0;
        if(movePath != null)
            length = movePath.length;
        // A queue already run to its end counts as empty.
        if(currentStep >= length)
            length = 0;
        // An action node lasts at least as many frames as its animation has, so the action is
        // never cut short.
        if((node[0] & 0xff) == 5)
        {
            int frames = resolveFrame(((node[3] & 0xff) << 2) + (node[3] >> 8 & 3));
            if((node[4] >> 8 & 0xff) < frames)
            {
                node[4] &= 0xff;
                node[4] = (short)(frames << 8 & 0xff00 | node[4]);
            }
        }
        short lastX;
        short lastY;
        if(length > 0)
        {
            short prev[] = movePath[length - 1];
            byte type = (byte)(prev[0] & 0xff);
            if(type == 2)
            {
                // Two stopped type 2 nodes at the same point collapse into one: only direction and
                // speed are updated, and nothing is appended.
                if((node[0] & 0xff) == 2 && (prev[3] & 0xff) == 0 && (node[3] & 0xff) == 0 && prev[1] == x && prev[2] == y)
                {
                    prev[3] = node[3];
                    return;
                }
                // An open-ended walk gets the new start as its end point, so it stops there. If
                // the actor is on that walk and more than 4 away, its direction, raw and facing,
                // turns toward that point.
                if(prev.length == 4)
                {
                    short extended[] = new short[6];
                    System.arraycopy(prev, 0, extended, 0, 4);
                    if(currentStep == movePath.length - 1 && distanceTo(x, y) > 4)
                    {
                        extended[3] &= 0xff;
                        extended[3] |= (getDirectionOf(x, y) | getDirectionOf(x, y) << 3) << 8;
                        stepVersion = 0xffffff;
                    }
                    extended[4] = x;
                    extended[5] = y;
                    movePath[length - 1] = extended;
                    lastY = y;
                    lastX = x;
                } else
                {
                    lastX = prev[4];
                    lastY = prev[5];
                }
            } else
            if(type == 3)
            {
                // A straight move whose line passes the new start is extended to end there. If the
                // actor is on it and already as far from its start as the new point is, the move
                // restarts from the current position with direction bit 1 flipped (0 and 2, 1 and
                // 3 swap), so the actor walks back.
                if(isClearLine(prev[1], prev[2], prev[4], prev[5], x, y))
                {
                    if(currentStep == length - 1 && ByteUtil.distance(posX - prev[1], posY - prev[2]) >= ByteUtil.distance(x - prev[1], y - prev[2]))
                    {
                        prev[1] = posX;
                        prev[2] = posY;
                        prev[3] ^= 0x200;
                        stepVersion = 0xffffff;
                    }
                    prev[4] = x;
                    prev[5] = y;
                    lastY = y;
                    lastX = x;
                } else
                {
                    lastX = prev[4];
                    lastY = prev[5];
                }
            } else
            if(type == 4)
            {
                // Ending a wander: when not looping, its duration becomes 0, so it finishes on its
                // next tick. The bridge then starts next to its centre, at x rounded down to a
                // multiple of 8, or 1 less when x already was one.
                if(repeatFlags == 0)
                    prev[3] = 0;
                lastX = (short)(prev[1] & 0xfff8);
                if(lastX == prev[1])
                    lastX--;
                lastY = prev[2];
            } else
            if(type == 5)
            {
                // When not looping, the action's duration is cut to its animation's frame count.
                if(repeatFlags == 0)
                {
                    int frames = resolveFrame(((prev[3] & 0xff) << 2) + (prev[3] >> 8 & 3));
                    if((prev[4] >> 8 & 0xff) > frames)
                    {
                        prev[4] &= 0xff;
                        prev[4] = (short)(frames << 8 & 0xff00 | prev[4]);
                    }
                }
                lastX = prev[1];
                lastY = prev[2];
            } else
            if(type == 9)
            {
                lastX = prev[1];
                lastY = prev[2];
            } else
            if(type == 7)
            {
                // For a polyline, the segments from the second one on are tested in order for one
                // whose line passes the new start; the first segment is tested afterwards.
                int seg = 2;
                int p = 4;
                boolean merged;
                while(true)
                {
                    if(seg >= (prev[3] & 0xff) << 1)
                    {
                        merged = false;
                        break;
                    }
                    if(!isClearLine(prev[p], prev[p + 1], prev[p + 2], prev[p + 3], x, y))
                    {
                        seg += 2;
                        p += 2;
                        continue;
                    }
                    // If the actor is past the new point on that segment, or already on a later
                    // segment, the node is rebuilt from the current position back through the
                    // passed points, in reverse, to the new point, and restarted.
                    if(currentStep == length - 1 && (subStep == seg && ByteUtil.distance(posX - prev[p], posY - prev[p + 1]) >= ByteUtil.distance(x - prev[p], y - prev[p + 1]) || subStep > seg))
                    {
                        subStep &= 0xfffe;
                        short rebuilt[] = new short[subStep - seg + 6];
                        rebuilt[0] = 7;
                        rebuilt[1] = posX;
                        rebuilt[2] = posY;
                        rebuilt[3] = (short)(prev[3] & 0xff00 | (subStep - seg >> 1) + 1);
                        int q = 4;
                        for(int r = subStep - 2; r >= seg; r -= 2)
                        {
                            rebuilt[q++] = prev[r + 4];
                            rebuilt[q++] = prev[r + 5];
                        }

                        rebuilt[q] = x;
                        rebuilt[q + 1] = y;
                        movePath[length - 1] = rebuilt;
                        subStep = -1;
                        stepVersion = 0xffffff;
                        merged = true;
                        break;
                    }
                    // Otherwise the polyline is cut after the matching segment and ends at the new
                    // point.
                    short cut[] = new short[seg + 6];
                    System.arraycopy(prev, 0, cut, 0, seg + 6);
                    cut[3] = (short)(prev[3] & 0xff00 | (seg >> 1) + 1);
                    cut[seg + 4] = x;
                    cut[seg + 5] = y;
                    movePath[length - 1] = cut;
                    merged = true;
                    break;
                }
                // The first segment gets the same rebuild when the actor has passed the point;
                // otherwise it becomes a one-segment node from the original start to the new
                // point.
                if(!merged && isClearLine(prev[1], prev[2], prev[4], prev[5], x, y))
                {
                    if(currentStep == length - 1 && (subStep == 0 && ByteUtil.distance(posX - prev[1], posY - prev[2]) >= ByteUtil.distance(x - prev[1], y - prev[2]) || subStep > 0))
                    {
                        merged = true;
                        short rebuilt[] = new short[subStep + 6];
                        rebuilt[0] = 7;
                        rebuilt[1] = posX;
                        rebuilt[2] = posY;
                        rebuilt[3] = (short)(prev[3] & 0xff00 | (subStep >> 1) + 1);
                        int q = 4;
                        for(int r = subStep - 2; r >= 0; r -= 2)
                        {
                            rebuilt[q++] = prev[r + 4];
                            rebuilt[q++] = prev[r + 5];
                        }

                        rebuilt[q] = x;
                        rebuilt[q + 1] = y;
                        movePath[length - 1] = rebuilt;
                        subStep = -1;
                        stepVersion = 0xffffff;
                    }
                    if(!merged)
                    {
                        merged = true;
                        short cut[] = new short[6];
                        System.arraycopy(prev, 0, cut, 0, 4);
                        cut[3] = (short)(prev[3] & 0xff00 | 1);
                        cut[4] = x;
                        cut[5] = y;
                        movePath[length - 1] = cut;
                    }
                }
                if(!merged)
                {
                    // With no match, the bridge starts from the polyline's last point.
                    lastX = prev[prev.length - 2];
                    lastY = prev[prev.length - 1];
                } else
                {
                    lastY = y;
                    lastX = x;
                }
            } else
            {
                lastY = y;
                lastX = x;
            }
        } else
        if(posX > 0 && posY > 0)
        {
            lastX = posX;
            lastY = posY;
        } else
        {
            posX = x;
            posY = y;
            lastY = y;
            lastX = x;
        }
        // a bridging node from the end of the current path to the new node
        short bridge[] = null;
        // A bridge is needed only when the queue ends away from the new start. The points are
        // compared in 8-unit cells.
        if(x != lastX || y != lastY)
        {
            short fromCol = (short)(lastX >> 3);
            short fromRow = (short)(lastY >> 3);
            short toCol = (short)(x >> 3);
            short toRow = (short)(y >> 3);
            // Within one cell, the bridge is a straight type 3 node at speed 0x3c facing the new
            // start. Across cells with line of sight, node[3] of 15363 is 0x3C03, speed 60 and 3
            // segments, running through both cell centres (cell * 8 + 3) to the new start.
            // Otherwise there is no bridge, and the actor jumps when the node begins.
            if(fromCol == toCol && fromRow == toRow)
                bridge = new short[] {
                    3, lastX, lastY, (short)(getFacingBetween(lastX, lastY, x, y) << 8 | 0x3c), x, y
                };
            else
            if(mapGrid != null && mapGrid.hasLineOfSight(fromCol, fromRow, toCol, toRow))
                bridge = new short[] {
                    7, lastX, lastY, 15363, (short)((fromCol << 3) + 3), (short)((fromRow << 3) + 3), (short)((toCol << 3) + 3), (short)((toRow << 3) + 3), x, y
                };
        }
        lastTick = serverTime;
        // A turn node never gets a bridge.
        if((node[0] & 0xff) == 9)
            bridge = null;
        // The new length is the unfinished nodes from currentStep on, plus 1 for the new node and
        // 1 for a bridge; the array is filled from its end backward.
        int size;
        if(currentStep >= 0)
            size = length - currentStep;
        else
            size = length;
        if(size <= 0)
            size = 1;
        else
            size++;
        if(bridge != null)
            size++;
        int last = size - 1;
        short path[][] = new short[size][];
        int src = length - 1;
        int dst = last - 1;
        path[last] = node;
        if(bridge != null)
        {
            path[dst] = bridge;
            dst--;
        }
        while(dst >= 0)
        {
            path[dst] = movePath[src];
            dst--;
            src--;
        }
        currentStep = 0;
        movePath = path;
        if(movePath.length >= 2)
        {
            updateStepScale(Game.currentTime);
            return;
        }
        speedFloor = 1;
        stepDiv = 8;
    }

    /**
     * True only when the point lies strictly on the side given by i: 0 for smaller y, 2 for larger
     * y, 1 for smaller x, 3 for larger x. Any other i gives false.
     */
    public final boolean isBlockedDir(short word0, short word1, int i)
    {
        boolean flag = true;
        short word2 = (short)(word1 - posY);
        if((i != 0 || word2 >= 0) && (i != 2 || word2 <= 0))
        {
            short word3 = (short)(word0 - posX);
            if((i != 1 || word3 >= 0) && (i != 3 || word3 <= 0))
                flag = false;
        }
        return flag;
    }

    public final int distanceTo(int i, int j)
    {
        return ByteUtil.distance(posX - i, posY - j);
    }

    /**
     * Draws every queued FloatText, passing i and j on unchanged.
     */
    public final void drawEffectsOnTop(Painter g, int i, int j)
    {
        for(int l = 0; l < effects.size; l++)
        {
            FloatText text = (FloatText)effects.items[l];
            if(text != null)
                text.draw(g, i, j);
        }

    }

    /**
     * Reads attribute i for ids 0 to 8 and the ids in the switch. Every other id reads 0,
     * including ids that setAttribute stores elsewhere.
     */
    public long getAttribute(int i)
    {
        long l;
        initArrays();
        if(i <= 8)
            l = baseStats[i];
        else
        switch(i)
        {
        case 10:
            l = attackPower;
            break;

        case 11:
            l = defensePower;
            break;

        case 12:
        case 13:
        case 14:
        case 15:
            l = elemStats[i - 12];
            break;

        case 22:
            l = cooldownA;
            break;

        case 23:
            l = cooldownB;
            break;

        case 32:
            l = attackType;
            break;

        case 33:
            l = moveSpeed;
            break;

        case 38:
            l = attackRange;
            break;

        case 40:
            l = formIndex;
            break;

        case 191:
            l = moveDelay;
            break;

        default:
            l = 0L;
            break;
        }
        return l;
    }

    /**
     * Bit 0 of byte0 clears set 0 and bit 1 clears set 1. Each player gets frameIndex -1 before
     * its array is dropped, so other references to the same player, such as terrain overlays, also
     * carry the stopped state.
     */
    public final void clearEffectSets(byte byte0)
    {
        for(int i = 1; i >= 0; i--)
            if((1 << i & byte0) != 0)
            {
                AnimPlayer players[] = effectSets[i];
                if(players != null)
                {
                    for(int j = players.length; --j >= 0;)
                        if(players[j] != null)
                            players[j].frameIndex = -1;

                }
                effectSets[i] = null;
            }

    }

    /**
     * Draws a preview of the actor at (i, j). For kind 0 only parts 0 and 6 are shown, plus part 1
     * once the actor is ready; every other part is set to -1, and frame 3 of the form's body
     * decoder is drawn 30 or 33 lower. Other kinds draw the last glyph of their decoder with
     * drawOffset.
     */
    public final void drawSkillPreview(Painter g, int i, int j)
    {
        if(mode < 0)
        {
            int k = mode & 3;
            if(k == 0)
            {
                short parts[] = frameIds != null ? frameIds : frameData[curForm][formIndex - 1];
                short shown[] = new short[parts.length];
                for(int l = 0; l < shown.length; l++)
                    if(l != 0 && l != 6 && l != 1)
                        shown[l] = -1;
                    else
                        shown[l] = parts[l];

                buffAnims[curForm].drawWith(g, 3, 0, i, j + 30, shown);
                return;
            }
            if(k == 1 && world.objEntries[setIdx] != null)
            {
                int last = world.objEntries[setIdx].glyphCount - 1;
                world.objEntries[setIdx].drawOffset(g, last, 0, i, j, null);
            } else
            {
                int last = runAnim.glyphCount - 1;
                runAnim.drawOffset(g, last, 0, i, j, frameIds);
            }
        } else
        {
            int k = mode >> 2 & 3;
            if(k == 0)
            {
                short parts[] = frameIds != null ? frameIds : frameData[curForm][formIndex - 1];
                short shown[] = new short[parts.length];
                for(int l = 0; l < shown.length; l++)
                    if(l != 0 && l != 6)
                        shown[l] = -1;
                    else
                        shown[l] = parts[l];

                buffAnims[curForm].drawWith(g, 3, 0, i, j + 33, shown);
                return;
            }
            if(k == 1)
            {
                int last = moveAnim.glyphCount - 1;
                moveAnim.drawOffset(g, last, 0, i, j, null);
            } else
            if(k == 2)
            {
                int last = runAnim.glyphCount - 1;
                runAnim.drawOffset(g, last, 0, i, j, null);
            }
        }
    }

    /**
     * Only actors flagged isNpc are looked up in Game.hero.teamMembers; any other actor, or a
     * missing hero, gives false.
     */
    public final boolean isInPartyList()
    {
        if(!isNpc || Game.hero == null)
            return false;
        for(int i = Game.hero.teamSize; --i >= 0;)
            if(Game.hero.teamMembers[i] == entityId)
                return true;

        return false;
    }

    /**
     * Runs the part-loading stages in order: hasLocks, then syncLocks to queue loads for unbound
     * parts, then refreshSkills to bind whatever has arrived.
     */
    public final void refreshLocks()
    {
        hasLocks();
        syncLocks();
        refreshSkills();
    }

    /**
     * True while the node in progress is a type 7 polyline. The whole first short is compared, not
     * only its low byte.
     */
    public final boolean isOnCurve()
    {
        return movePath != null && currentStep < movePath.length && movePath[currentStep] != null && movePath[currentStep][0] == 7;
    }

    /**
     * Reports the node in progress with the current subStep through sendPath.
     */
    public final void applyCurrentStep()
    {
        if(movePath != null && currentStep < movePath.length)
            sendPath(movePath[currentStep], subStep);
    }

    /**
     * Runs only when a cache version changed since the last run. Once ready, only a loadCount
     * change reruns it. The ready bit is set first and cleared by any part that cannot be
     * resolved.
     */
    public final void refreshSkills()
    {
        // Skipped when neither cache counter changed, or when the actor is ready and loadCount
        // alone is unchanged, so evictions alone never rebind a ready actor.
        if((lastEvictCount == world.evictCount && lastLoadCount == world.loadCount) || (mode < 0 && lastLoadCount == world.loadCount))
            return;
        lastEvictCount = world.evictCount;
        lastLoadCount = world.loadCount;
        try
        {
            // Body type 0: each of the 9 slots keeps its frameIds entry while that TileSet still
            // has the wanted id and level, and is looked up otherwise. A miss shows the default
            // part and clears ready; empty slots always show the default.
            if((mode & 3) == 0)
            {
                mode |= 0x80;
                int i = 9;
                while(--i >= 0)
                {
                    if(skillIds[i] != 0)
                    {
                        TileSet tiles = world.memEntries[frameIds[i]];
                        if(tiles != null && tiles.dataLength == skillIds[i] && tiles.frameX == skillLevels[i])
                            continue;
                        int found = ResourceCache.findIndex(skillIds[i], skillLevels[i]);
                        if(found == -1)
                        {
                            frameIds[i] = frameData[curForm][formIndex - 1][i];
                            mode &= 0x7f;
                        } else
                        {
                            frameIds[i] = (short)found;
                        }
                    } else
                    {
                        frameIds[i] = frameData[curForm][formIndex - 1][i];
                    }
                }
                // A targetId or attachment pair that is set but not yet resolved keeps the actor
                // not ready. Bits 5 and 6 record whether each one is drawable.
                byte loaded = updateLocks();
                if((loaded & 2) == 0)
                {
                    if(targetId != 0)
                        mode &= 0x7f;
                    mode &= 0xdf;
                } else
                {
                    mode |= 0x20;
                }
                if((loaded & 4) == 0)
                {
                    if(lockTargets != null && lockTargets[0] != 0 && lockTargets[1] != 0)
                        mode &= 0x7f;
                    mode &= 0xbf;
                } else
                {
                    mode |= 0x40;
                }
            } else
            if((mode & 3) == 2)
            {
                // Body type 2 has one slot, resolved the same way; an empty slot leaves the ready
                // bit unchanged.
                if(skillIds[0] != 0)
                {
                    TileSet tiles = world.memEntries[frameIds[0]];
                    mode |= 0x80;
                    if(tiles == null || tiles.dataLength != skillIds[0] || tiles.frameX != skillLevels[0])
                    {
                        int found = ResourceCache.findIndex(skillIds[0], skillLevels[0]);
                        if(found != -1)
                            frameIds[0] = (short)(found & 0xffff);
                        else
                            mode &= 0x7f;
                    }
                }
            } else
            if((updateLocks() & 1) > 0)
                mode |= 0x80;
            else
                mode &= 0x7f;
        }
        catch(Exception exception)
        {
            ByteUtil.logMessage(23, (new StringBuffer()).append(mode).append(",").append(exception.toString()).toString());
            mode &= 0x7f;
        }
    }

    /**
     * Switches curForm for body type 0, reloading the default resources of parts 7 and 8 and
     * clearing the overlay and the ready bit. The same form, or another body type, is ignored.
     */
    public final void setForm(byte byte0)
    {
        if((mode & 3) != 0 || byte0 == curForm)
        {
            return;
        } else
        {
            curForm = byte0;
            for(int i = 9; --i > 6;)
                frameIds[i] = frameData[curForm][formIndex - 1][i];

            overlayId = 0;
            mode &= 0x7f;
            return;
        }
    }

    /**
     * Draws tile 0 of default part 6 of the current form and variant from Game.resources at (i,
     * j).
     */
    public final void drawShadow(Painter g, int i, int j)
    {
        Game.resources.memEntries[frameData[curForm][formIndex - 1][6]].drawTileUnclipped(g, 0, i, j, 0);
    }

    /**
     * True when ResourceCache.packIds returns non-null for the part ids, or when any tryMarkFailed
     * call returns true for keyId, targetId or the attachment ids together with their offset
     * partners. The non-short-circuit | makes every tryMarkFailed call run.
     */
    public final boolean hasLocks()
    {
        boolean flag;
        if(skillIds != null)
            flag = ResourceCache.packIds(skillIds) != null;
        else
            flag = false;
        if(keyId != 0)
            flag = flag | ResourceCache.tryMarkFailed(keyId) | ResourceCache.tryMarkFailed(keyId - 0x10000000);
        if(targetId != 0)
            flag = flag | ResourceCache.tryMarkFailed(targetId) | ResourceCache.tryMarkFailed(targetId + 0x10000000);
        if(lockTargets != null && lockTargets[0] != 0 && lockTargets[1] != 0)
            flag = flag | ResourceCache.tryMarkFailed(lockTargets[0]) | ResourceCache.tryMarkFailed(lockTargets[0] + 0x10000000) | ResourceCache.tryMarkFailed(lockTargets[1]) | ResourceCache.tryMarkFailed(lockTargets[1] + 0x10000000);
        return flag;
    }

    /**
     * Done when there is no queue, when trimPath has marked it cleared with -1, or when every node
     * has run.
     */
    public final boolean isPathDone()
    {
        return movePath == null || currentStep == -1 || currentStep >= movePath.length;
    }

    /**
     * Same facing rules as getFacingBetween, measured from this actor's position.
     */
    public final byte getDirectionOf(short word0, short word1)
    {
        short word2 = (short)(word0 - posX);
        short word3 = (short)(word1 - posY);
        if(getMode() == 0)
        {
            if(Math.abs((int)word3) > Math.abs((int)word2))
                return word3 >= 0 ? (byte)2 : 0;
            if(word2 >= 0)
                return 3;
        } else
        {
            if(word2 > 0)
                return word3 < 0 ? (byte)3 : 2;
            if(word3 < 0)
                return 0;
        }
        return 1;
    }

    /**
     * Height above the feet used for labels, icons and hit numbers. With flag set and a non-zero
     * reserve, it is reserve * 2 read unsigned, so reserve 40 gives 80. Otherwise kind 0 gives 45,
     * or 30 minus the targetId decoder's y anchor when targetId is set, and other kinds give the
     * negated first entry of frame 0 of their decoder.
     */
    public final int getHeight(boolean flag)
    {
        int i;
        if(reserve != 0 && flag)
        {
            i = (reserve & 0xff) << 1;
        } else
        {
            i = 45;
            int j;
            if(mode < 0)
                j = mode & 3;
            else
                j = mode >> 2 & 3;
            if(j == 0)
            {
                if(targetId != 0)
                {
                    ShapeDecoder anim = linkedSlot >= 0 && (mode & 0x20) != 0 && world.objEntries[linkedSlot] != null ? world.objEntries[linkedSlot] : animSets[(animIndex - 1) % animCount];
                    i = 30 - (anim.getExtra(0, 0) >> 16);
                }
            } else
            if(j == 1)
                i = mode < 0 && world.objEntries[setIdx] != null ? -world.objEntries[setIdx].getEntry(0, 0) : -moveAnim.getEntry(0, 0);
            else
                i = -runAnim.getEntry(0, 0);
        }
        return i;
    }

    /**
     * Reads five groups of attributes whose values are 1, 2, 3, 4 and 8 bytes wide. Each group is
     * a count byte followed by that many (id byte, value) records, each passed to setAttribute.
     * Example: the bytes 1, 10, 7, 0, 0, 0, 0 set attribute 10 to 7, leave the other groups empty
     * and return 7.
     */
    public final int readAttrs(byte abyte0[], int i)
    {
        int width = 1;
        int k = i;
        while(width <= 5)
        {
            // After width 4 the width jumps to 8; the increment then makes it 9, which ends the
            // loop.
            if(width == 5)
                width = 8;
            int p = k + 1;
            for(int n = abyte0[k] & 0xff; n > 0; n--)
            {
                int q = p + 1;
                setAttribute(abyte0[p] & 0xff, ByteUtil.readLong(abyte0, q, width), false);
                p = q + width;
            }

            width++;
            k = p;
        }

        return k - i;
    }

    /**
     * Parses one actor update record at offset and returns its length. mask selects the sections,
     * which are always read in this order: 0x40 trim the queue, 0x01 a movement entry, 0x02 name
     * and identity, 0x80 appearance, 0x20 attack values, 0x04 vital values, 0x08 hit numbers, 0x10
     * status entries. A section missing from mask takes no bytes.
     */
    public final int readUpdate(byte data[], int offset, byte mask)
    {
        int k;
        if((mask & 0x40) != 0)
        {
            k = offset + 1;
            // A trim byte of 0 empties the queue; n drops its last n nodes.
            byte trim = data[offset];
            if(trim == 0)
                rewindPath(true);
            else
                trimPath((int)trim);
        } else
        {
            k = offset;
        }
        moved = false;
        if((mask & 1) != 0)
        {
            // Any movement kind other than 8 first ends a running loop path, and any kind other
            // than 1 clears isScripted.
            byte kindByte = data[k++];
            if(kindByte != 8 && repeatFlags > 0)
            {
                repeatFlags = 0;
                rewindPath(true);
            }
            if(kindByte != 1)
                isScripted = false;
            switch(kindByte)
            {
            case 1:
                moved = true;
                break;

            // Movement kinds 2 to 9 start with an 8-byte server time followed by the node's shorts
            // after its type: 3 for an open-ended walk, 5 for a straight move, 3 for a wander.
            case 2:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                short node[] = new short[4];
                node[0] = 2;
                for(int n = 1; n < node.length; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                applyPathNode(node, time);
                break;
            }

            case 3:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                short node[] = new short[6];
                node[0] = 3;
                for(int n = 1; n < node.length; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                applyPathNode(node, time);
                break;
            }

            case 4:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                short node[] = new short[4];
                node[0] = 4;
                for(int n = 1; n < node.length; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                applyPathNode(node, time);
                break;
            }

            case 5:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                // The action node is sized before reading. data[k + 7] is the low byte of its
                // fourth short, the buff count, and the effect kind byte follows the 4 shorts and
                // the buffs. Kind 2 adds its count; kind 3 adds its count plus the x, y and count
                // slots. Example: 2 buffs and kind 2 with 3 ids give 2 + 6 + 3 = 11 shorts.
                int buffCount = data[k + 7] & 0xff;
                int size = buffCount + 5 + 1;
                if(data[k + 8 + (buffCount << 1)] == 2)
                    size += data[(buffCount << 1) + (k + 8) + 1] & 0xff;
                else
                if(data[k + 8 + (buffCount << 1)] == 3)
                    size += (data[(buffCount << 1) + (k + 8) + 5] & 0xff) + 3;
                short node[] = new short[size];
                node[0] = 5;
                for(int n = 1; n <= 3; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                int index = 4;
                // The low byte of the next short is the buff count, so count + 1 shorts fill
                // node[4] and the buff ids.
                int count = data[k + 1] & 0xff;
                for(int n = 1; n <= count + 1; n++)
                {
                    node[index] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                    index++;
                }

                // Kind 1 stores only the kind. Kind 2 reads its kind-and-count short, then the
                // ids. Kind 3 stores the kind, then x, y, the count and the ids.
                if(data[k] == 1)
                {
                    node[index] = (short)(data[k] << 8);
                    k++;
                } else
                if(data[k] == 2)
                {
                    for(int n = data[k + 1] & 0xff; n >= 0; n--)
                    {
                        node[index] = (short)ByteUtil.readBigEndian(data, k, 2);
                        k += 2;
                        index++;
                    }

                } else
                if(data[k] == 3)
                {
                    node[index] = (short)(data[k] << 8);
                    k++;
                    index++;
                    for(int n = 2; n > 0; n--)
                    {
                        node[index] = (short)ByteUtil.readBigEndian(data, k, 2);
                        index++;
                        k += 2;
                    }

                    int effectCount = data[k] & 0xff;
                    node[index] = (short)effectCount;
                    k++;
                    index++;
                    for(; effectCount > 0; effectCount--)
                    {
                        node[index] = (short)ByteUtil.readBigEndian(data, k, 2);
                        k += 2;
                        index++;
                    }

                }
                applyPathNode(node, time);
                // An action for the hero also stops its auto walking, its path following and its
                // casting.
                if(entityId == Game.hero.entityId)
                {
                    Game.hero.lastPathTime = Game.currentTime;
                    Game.hero.followingPath = false;
                    Game.hero.autoWalking = false;
                    Game.hero.resetCasting();
                }
                break;
            }

            case 6:
            {
                // The ids are stored in reverse order and added to effectSets[1] without merging.
                byte count = data[k++];
                short buffs[] = new short[count];
                for(int n = count - 1; n >= 0; n--)
                {
                    buffs[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                applyBuffs(buffs, 2, false, (int)(Game.currentTime & 0xfffffffL), 0);
                break;
            }

            case 7:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                // data[k + 5] is the low byte of the third short, the segment count; the node
                // holds 3 shorts after its type plus 2 per point. Example: 2 segments give 8
                // shorts.
                int last = ((data[k + 5] & 0xff) << 1) + 3;
                short node[] = new short[last + 1];
                node[0] = 7;
                for(int n = 1; n <= last; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                applyPathNode(node, time);
                break;
            }

            case 8:
            {
                // A loop path: the first record sets the start point and repeatFlags to 1 | repeat
                // << 1, and drops the old queue. While repeatFlags is exactly 1 (no repeat), later
                // loop records are only read past.
                boolean replay = repeatFlags == 1;
                if(!replay)
                {
                    posX = (short)ByteUtil.readBigEndian(data, k, 2);
                    posY = (short)ByteUtil.readBigEndian(data, k + 2, 2);
                    k += 4;
                    repeatFlags = 1;
                    byte base = repeatFlags;
                    repeatFlags = (byte)(data[k] << 1 | base);
                    k++;
                    movePath = null;
                } else
                {
                    k += 5;
                }
                short curX = posX;
                short curY = posY;
                // Sub-records chain from the start point: 1 is a wander at the current point, 2 a
                // straight move to a new point that becomes the current point, and 3 an action
                // whose last short is 1, so it plays no effect list. The nodes are appended with
                // server time 0.
                for(int count = data[k++] & 0xff; count > 0; count--)
                {
                    short node[];
                    if(data[k] == 1)
                    {
                        node = new short[] {
                            4, curX, curY, (short)ByteUtil.readBigEndian(data, k + 1, 2)
                        };
                        k += 3;
                    } else
                    if(data[k] == 2)
                    {
                        node = new short[] {
                            3, curX, curY, (short)(data[k + 1] & 0xff), (short)ByteUtil.readBigEndian(data, k + 2, 2), (short)ByteUtil.readBigEndian(data, k + 4, 2)
                        };
                        short speed = node[3];
                        // The facing from the current point to the target goes in the high byte of
                        // node[3], above the speed byte.
                        node[3] = (short)(getFacingBetween(curX, curY, node[4], node[5]) << 8 | speed);
                        k += 6;
                        curX = node[4];
                        curY = node[5];
                    } else
                    if(data[k] == 3)
                    {
                        k++;
                        node = new short[(data[k + 3] & 0xff) + 6];
                        node[0] = 5;
                        node[1] = curX;
                        node[2] = curY;
                        node[3] = (short)ByteUtil.readBigEndian(data, k, 2);
                        node[4] = (short)ByteUtil.readBigEndian(data, k + 2, 2);
                        k += 4;
                        for(int n = 0; n < (node[4] & 0xff); n++)
                        {
                            node[n + 5] = (short)ByteUtil.readBigEndian(data, k, 2);
                            k += 2;
                        }

                        node[node.length - 1] = 1;
                    } else
                    {
                        node = null;
                    }
                    if(!replay)
                        applyPathNode(node, 0L);
                }

                break;
            }

            // A turn node: x, y, and a direction byte kept in the high byte of node[3].
            case 9:
            {
                long time = ByteUtil.readLong(data, k, 8);
                k += 8;
                short node[] = new short[4];
                node[0] = 9;
                for(int n = 1; n < 3; n++)
                {
                    node[n] = (short)ByteUtil.readBigEndian(data, k, 2);
                    k += 2;
                }

                node[3] = (short)(data[k] << 8);
                k++;
                applyPathNode(node, time);
                break;
            }

            default:
                break;
            }
        }
        // Identity: a length-prefixed UTF-8 name, then flags, where bit 0 sets isNpc and bit 1
        // adds an extraFlag byte, then the attack range, kind, faction, formIndex and layer bytes.
        if((mask & 2) != 0)
        {
            moved = false;
            needsRefresh = true;
            int nameLength = data[k++] & 0xff;
            name = ByteUtil.decodeUtf8(data, k, nameLength);
            k += nameLength;
            flags = data[k++];
            isNpc = (flags & 1) != 0;
            if((flags & 2) != 0)
                extraFlag = data[k++];
            attackRange = data[k++];
            kind = data[k++];
            faction = data[k++];
            formIndex = data[k++];
            layer = data[k++];
        }
        // Appearance: animIndex and a 4-byte targetId, then the body type and kind, each sent plus
        // 1.
        if((mask & 0x80) != 0)
        {
            animIndex = data[k++];
            targetId = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            setTarget(targetId, animIndex);
            byte bodyType = data[k++];
            byte modeType = data[k++];
            setMode((byte)(bodyType - 1), (byte)(modeType - 1));
            // Body type 0 (sent as 1): all 9 slots are cleared first, then each listed slot's data
            // is parsed twice, by setSkillData for the part ids and by item.readItem, whose return
            // value gives the length.
            if(bodyType == 1)
            {
                byte count = data[k++];
                Item item = new Item();
                for(int n = 9; --n >= 0;)
                {
                    skillIds[n] = 0;
                    skillLevels[n] = 0;
                    if(n == 8)
                    {
                        skillIds[n - 1] = 0;
                        skillLevels[n - 1] = 0;
                        setForm((byte)0);
                        overlayId = 0;
                    }
                }

                for(int n = count; n > 0; n--)
                {
                    byte slot = data[k++];
                    setSkillData(slot, data, k);
                    k += item.readItem(data, k, (byte)1, slot);
                }

            } else
            {
                // Other body types: a 4-byte key and the reserve byte. Key 0 sets mode bit 4; a
                // key that differs from keyId goes to setKeyPressed.
                int keyValue = ByteUtil.readBigEndian(data, k, 4);
                k += 4;
                reserve = data[k++];
                int fullKey = 0xb0000000 | keyValue;
                if(keyValue == 0)
                    mode |= 0x10;
                else
                if(fullKey != keyId)
                    setKeyPressed(keyValue);
            }
        }
        if((mask & 0x20) != 0)
        {
            attackType = data[k++];
            attackPower = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            defensePower = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
        }
        // Vitals: two 4-byte values, 3 skipped bytes and the move speed. cooldownA above 0 keeps
        // the actor normal and drawn; 0 or less marks it scripted and, for the hero, calls
        // handleDeath.
        if((mask & 4) != 0)
        {
            cooldownA = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            cooldownB = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            k += 3;
            moveSpeed = data[k++];
            if(cooldownA > 0)
            {
                isScripted = false;
                needsRefresh = true;
                moved = false;
            } else
            {
                moved = true;
                isScripted = true;
            }
            if(cooldownA <= 0 && entityId == Game.hero.entityId)
                Game.hero.handleDeath();
        }
        // Hit numbers: a flag byte and two 4-byte values, shown as floating text stacked upward
        // from the head, each line raising the next by its font frame's height (12 if the frame is
        // missing). When both values are 0 or less, the text drifts to side 2 or 3, depending on
        // whether the selected target (for the hero) or the hero lies to the right; otherwise the
        // drift is 1. Flag bit 0 adds 10 to the font and sets drift 4, and bits 1 and 3 add fixed
        // texts with frames 70 and 72.
        if((mask & 8) != 0)
        {
            byte hitFlags = data[k++];
            int first = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            int second = ByteUtil.readBigEndian(data, k, 4);
            k += 4;
            int height = getHeight(true);
            byte drift;
            if(first <= 0 && second <= 0)
            {
                if(entityId == Game.hero.entityId && Game.hero.selectedTargetId >= 0 && Game.scene.findById(Game.hero.selectedTargetId) != null)
                    drift = (byte)(Game.scene.findById(Game.hero.selectedTargetId).posX - posX > 0 ? 2 : 3);
                else
                    drift = (byte)(Game.hero.posX - posX > 0 ? 2 : 3);
            } else
            {
                drift = 1;
            }
            byte font;
            // Font frame for the first value: 50 for a negative value on the hero, 20 for a
            // negative value on other actors, 40 for zero or more.
            if(first < 0)
            {
                if(entityId == Game.hero.entityId)
                    font = 50;
                else
                    font = 20;
            } else
            {
                font = 40;
            }
            if((hitFlags & 1) != 0)
            {
                font += 10;
                drift = 4;
            }
            if(first != 0)
            {
                addEffect(first, font, posX, (posY - height) + 10, 20, drift);
                if(Game.damageFont.frames[font] != null)
                    height += Game.damageFont.frames[font].getHeight();
                else
                    height += 12;
            }
            byte font2;
            if(second < 0)
            {
                if(entityId == Game.hero.entityId)
                    font2 = 20;
                else
                    font2 = 20;
            } else
            {
                font2 = 0;
            }
            if((hitFlags & 1) != 0)
            {
                font2 += 10;
                drift = 4;
            }
            if(second != 0)
            {
                addEffect(second, font2, posX, (posY - height) + 10, 20, drift);
                if(Game.damageFont.frames[font2] != null)
                    height += Game.damageFont.frames[font2].getHeight();
                else
                    height += 12;
            }
            if((hitFlags & 2) != 0)
            {
                addEffect(0L, (byte)70, posX, (posY - height) + 10, 20, drift);
                if(Game.damageFont.frames[70] != null)
                    height += Game.damageFont.frames[70].getHeight();
                else
                    height += 12;
            }
            if((hitFlags & 8) != 0)
            {
                addEffect(0L, (byte)72, posX, (posY - height) + 10, 20, drift);
                if(Game.damageFont.frames[72] != null)
                    Game.damageFont.frames[72].getHeight();
            }
        }
        // Status section: every current entry is dropped through readSkills, then a count of new
        // entries is read.
        if((mask & 0x10) != 0)
        {
            readSkills(null, 0, true);
            int count = data[k++] & 0xff;
            for(; count > 0; count--)
                k += readPathItem(data, k);

        }
        // Every update clears stateMask bits 1 and 2.
        stateMask &= 0xf9;
        return k - offset;
    }

    /**
     * Switches the 1-based variant for body type 0 and reloads the default resources of parts 0 to
     * 7 (not part 8), clearing the ready bit. The same variant, or another body type, is ignored.
     */
    public final void setFormIndex(byte byte0)
    {
        if((mode & 3) != 0 || byte0 == formIndex)
            return;
        formIndex = byte0;
        for(int i = 7; i >= 0; i--)
            frameIds[i] = frameData[curForm][formIndex - 1][i];

        mode &= 0x7f;
    }

    /**
     * Clears bits 4 and 7 and the cached mount lookups. Lowering lastEvictCount makes the next
     * refreshSkills run.
     */
    public final void setTarget(int i, byte byte0)
    {
        mode &= 0x6f;
        targetId = i;
        linkedSlot = -1;
        animIndex = byte0;
        lengthIds = null;
        lengthTypes = null;
        lastEvictCount--;
    }

    /**
     * Draws a shadowAnim frame at the position minus (i, j): frame 3 while targetId is set,
     * otherwise frame layer; a layer of 0 or less draws nothing. Nothing is drawn for scripted
     * actors or actors not being drawn.
     */
    public final void drawNameTag(Painter g, int i, int j)
    {
        if(!needsRefresh || isScripted)
            return;
        if(targetId != 0 && layer > 0)
            shadowAnim.draw(g, 3, 0, posX - i, posY - j);
        else
        if(layer > 0)
            shadowAnim.draw(g, layer, 0, posX - i, posY - j);
    }

    /**
     * Draws the actor at its position minus (i, j), with l as the current 28-bit time: effect
     * layer 2 first, then the selection marker, then the body with its overlays and owner icons,
     * and finally effect layer 1 on top. Scripted actors get only the effects and the marker.
     */
    public final void drawBody(Painter g, int i, int j, int l)
    {
        if(!needsRefresh)
            return;
        try
        {
            for(int j1 = 1; j1 >= 0; j1--)
                if(effectSets[j1] != null)
                {
                    for(int i1 = effectSets[j1].length; --i1 >= 0;)
                        if(effectSets[j1][i1] != null && effectSets[j1][i1].frameIndex >= 0 && !effectSets[j1][i1].isBlocking())
                            effectSets[j1][i1].draw(g, (byte)2);

                }

            if(Game.hero.selectedTargetId == entityId && ((flags & 0x20) == 0 || mode >= 0 || isScripted))
                Game.markerAnim.draw(g, 22, Game.frameTick >> 1, posX - i, posY - j);
            if(!isScripted)
            {
                // ShapeDecoder time in frames is elapsed * 8 / (stepDiv * 100). At normal pace that
                // is one frame per 100 ms, so 450 ms gives 4.
                int time = ((0x10000000 + l - timestamp & 0xfffffff) << 3) / (stepDiv * 100);
                short previous = animState;
                // Flag 0x40 replaces the action by one chosen from cooldownA / attackPower:
                // (cooldownA * 10 / attackPower + 3) << 2. Example: 45 of 100 gives action 7,
                // frame 28 plus the facing. Equal values keep the facing-only frame.
                if((flags & 0x40) != 0)
                {
                    animState &= 3;
                    if(attackPower != 0 && cooldownA != attackPower)
                        animState += cooldownA * 10 / attackPower + 3 << 2;
                }
                // -2 means the frame is missing. For an idle frame the ready bit is cleared so the
                // parts are resolved again; otherwise the actor falls back to idle.
                if(drawFrame(g, animState, time, posX - i, posY - j) == -2)
                    if(animState < 4)
                        mode &= 0x7f;
                    else
                        animState &= 3;
                // With flag 0x40, when the actor is ready and its previous action was 3 or higher,
                // action 1 is drawn over the body.
                if((flags & 0x40) != 0 && mode < 0 && previous > 11)
                    drawFrame(g, (animState & 3) + 4, time, posX - i, posY - j);
                // A selected target with flag 0x20 that is ready also gets action 2 drawn over the
                // body.
                if(Game.hero.selectedTargetId == entityId && (flags & 0x20) != 0 && mode < 0)
                    drawFrame(g, (animState & 3) + 8, time, posX - i, posY - j);
                int drawX = posX - i;
                int drawY = posY - j;
                // Owner icons from deathAnim are centred over the head. The centring sums the
                // column-3 entry of each icon plus 1, while the icons are spaced by the column-3
                // entry alone.
                if(ownerIds != null && ownerIds.length != 0)
                {
                    int iconY = drawY - getHeight(true);
                    int totalWidth = 0;
                    if(ownerIds != null && ownerIds.length != 0 && deathAnim != null)
                    {
                        for(int k = ownerIds.length; --k >= 0;)
                            totalWidth += deathAnim.getEntry(ownerIds[k], 3) + 1;

                    }
                    int iconX = drawX - (totalWidth >> 1);
                    for(int k = 0; k < ownerIds.length; k++)
                    {
                        deathAnim.draw(g, ownerIds[k], time, iconX, iconY);
                        iconX += deathAnim.getEntry(ownerIds[k], 3);
                    }

                }
            }
            for(int j1 = 1; j1 >= 0; j1--)
                if(effectSets[j1] != null)
                {
                    for(int l1 = effectSets[j1].length; --l1 >= 0;)
                        if(effectSets[j1][l1] != null && effectSets[j1][l1].frameIndex >= 0 && !effectSets[j1][l1].isBlocking())
                            effectSets[j1][l1].draw(g, (byte)1);

                }

        }
        catch(Exception exception)
        {
            // A failure is logged and resets the animation as for -2, hides a scripted actor and
            // stops every effect.
            ByteUtil.logMessage(24, (new StringBuffer()).append(entityId).append(",").append(mode).append(",").append(animState).append(exception.toString()).toString());
            if(animState < 4)
                mode &= 0x7f;
            else
                animState &= 3;
            if(isScripted)
                needsRefresh = false;
            clearEffectSets((byte)3);
        }
    }

    /**
     * Reads a count byte, then for each entry a key byte, a length byte and UTF-8 text, into
     * keyList and valueList. A key already present has its text replaced instead of getting a
     * second entry. Returns the bytes read, e.g. 1 + 2 + 4 = 7 for one 4-byte text.
     */
    public final int readNames(byte abyte0[], int i)
    {
        int j = i;
        if(valueList == null)
            valueList = new ObjectList();
        if(keyList == null)
            keyList = new ObjectList();
        byte byte0 = abyte0[j++];
        for(int k = 0; k < byte0; k++)
        {
            byte byte1 = abyte0[j++];
            byte byte2 = abyte0[j++];
            String s = ByteUtil.decodeUtf8(abyte0, j, byte2);
            j += byte2;
            boolean flag = false;
            for(int l = 0; l < keyList.size; l++)
            {
                if(((Integer)keyList.items[l]).intValue() != byte1)
                    continue;
                valueList.items[l] = s;
                flag = true;
                break;
            }

            if(!flag)
            {
                keyList.add(new Integer(byte1));
                valueList.add(s);
            }
        }

        return j - i;
    }

    /**
     * Draws the name label above the head, for actors with flag 0x10 and always for the hero. The
     * colour comes from faction: 1 gives 0xff00, 2 gives 0xeac161 with border 0x542200, and 3
     * gives 0xff0000 and marks the actor hostile. Quest actors turn 0x48bcff, the hero 0xffff00,
     * and actors in the hero's candidate list 0xff0000. Only quest actors, the hero, the selected
     * target, and NPCs while ByteUtil.nameDisplay is non-zero are labelled.
     */
    public final void drawLabel(Painter g, int i, int j)
    {
        if((flags & 0x10) == 0 && entityId != Game.hero.entityId)
            return;
        int color = 0;
        int border = 0;
        boolean hostile;
        ScriptBlock quest;
        if(faction != 3)
        {
            if(faction == 1)
            {
                color = 0xff00;
            } else
            if(faction == 2)
            {
                color = 0xeac161;
                border = 0x542200;
            }
            // The quest lookup runs only for flag 8 actors whose flag bits 0-1 are clear.
            if((flags & 8) != 0 && (flags & 3) == 0)
            {
                quest = Game.questBook.findSpriteById(entityId);
                if(quest != null)
                {
                    color = 0x48bcff;
                    border = 0x83061;
                }
            } else
            {
                quest = null;
            }
            if(entityId == Game.hero.entityId)
                color = 0xffff00;
            hostile = false;
        } else
        {
            quest = null;
            border = 0;
            hostile = true;
            color = 0xff0000;
        }
        if(inTargetList())
            color = 0xff0000;
        int height = getHeight(true);
        // The label rises further by deathAnim's first entry when owner icons are shown above the
        // head.
        int offsetY = (ownerIds != null && ownerIds.length != 0 && deathAnim != null ? -deathAnim.getEntry(0, 0) : 0) + height;
        int drawX = posX - i;
        int drawY = posY - j - offsetY;
        if(quest == null && entityId != Game.hero.entityId && entityId != Game.hero.selectedTargetId && (!isNpc || ByteUtil.nameDisplay == 0))
            return;
        String label = name;
        String titles = "";
        boolean hasTitles = false;
        // Titles use the colour and border pairs in titleColors. A colour of -1 picks 0x2ce609 for
        // titles 0 and 1 and 0xe8cf00 for later ones, or red for hostile actors. Titles 0 and 1
        // form a line above the name; each later title is prefixed to the label built so far,
        // which is wrapped again in the name colour.
        if(titleLines != null)
        {
            for(int k = 0; k < titleLines.length; k++)
            {
                if(titleLines[k] == null)
                    continue;
                boolean defaultColor = false;
                int titleBorder = titleColors[k * 2 + 1];
                int titleColor = titleColors[k * 2];
                if(titleColor == -1)
                {
                    defaultColor = true;
                    if(k < 2)
                        titleColor = 0x2ce609;
                    else
                        titleColor = 0xe8cf00;
                    titleBorder = 0;
                }
                if(hostile && defaultColor)
                    titleColor = 0xff0000;
                // The <wcl=...bd=...> markup carries colour and border for ByteUtil's text
                // drawing.
                String tag = (new StringBuffer("<wcl=\"0x")).append(Integer.toHexString(titleColor)).append("\"bd=\"2,").append(Integer.toHexString(titleBorder)).append("\">").append(titleLines[k]).append("</w>").toString();
                if(k < 2)
                {
                    titles = (new StringBuffer()).append(titles).append(tag).toString();
                    hasTitles = true;
                } else
                {
                    String nameTag = (new StringBuffer("<wcl=\"0x")).append(Integer.toHexString(color)).append("\"bd=\"2,").append(Integer.toHexString(border)).append("\">").append(label).append("</w>").toString();
                    label = (new StringBuffer()).append(tag).append(" ").append(nameTag).toString();
                }
            }

        }
        ByteUtil.textColor = color;
        ByteUtil.textStyle = 2;
        ByteUtil.runColor = border;
        ByteUtil.drawTextEffects(g, label, drawX, drawY, 0, 0, 0, 33);
        if(hasTitles)
        {
            drawY -= Game.lineHeight;
            ByteUtil.drawTextAligned(g, titles, drawX, drawY, 0, 33);
        }
        // Quest marker frame from sortKey and subKey: 1 and 5 give 4, 2 gives 2 or 3, 3 gives 0 or
        // 1. It is lifted by the frame height taken from entries 2 and 0, minus 5.
        if(quest != null)
        {
            int icon = -1;
            switch(quest.sortKey)
            {
            case 1:
            case 5:
                icon = 4;
                break;

            case 2:
                if(quest.subKey == 1)
                    icon = 2;
                else
                    icon = 3;
                break;

            case 3:
                if(quest.subKey == 1)
                    icon = 0;
                else
                    icon = 1;
                break;

            default:
                break;
            }
            if(icon != -1)
            {
                int lift = Game.markerAnim.getEntry(icon, 2) - Game.markerAnim.getEntry(icon, 0) - 5;
                Game.markerAnim.draw(g, icon, Game.frameTick >> 1, drawX, drawY - lift);
            }
        }
        // The hero's status icon is checked in order: busy, away, auto-walking, the extra icon,
        // else frame 3.
        if(entityId == Game.hero.entityId)
        {
            int icon = 3;
            if(Game.hero.showBusyIcon)
                icon = 1;
            else
            if(Game.hero.showAwayIcon)
                icon = 2;
            else
            if(Game.hero.autoWalking)
                icon = 0;
            else
            if(Game.hero.showExtraIcon)
                icon = 4;
            if(icon != -1)
                Game.statusAnim.draw(g, icon, Game.frameTick >> 1, drawX, drawY - Game.lineHeight);
        }
    }

    /**
     * Reads one status entry: a 4-byte id, a 2-byte slot, an owner byte, a flag byte (1 means
     * true), a link count and 2-byte links, 9 + 2 * links bytes in all. An id already present is
     * read past without changes. Otherwise its links start as status effects in effectSets[1],
     * merged with those already playing, with expire 0xfffffff; its owner is added to ownerIds if
     * new, and the entry is appended to buffEntries.
     */
    public final int readPathItem(byte abyte0[], int i)
    {
        int j = i;
        EntryRef entry = new EntryRef();
        entry.id = ByteUtil.readBigEndian(abyte0, j, 4);
        j += 4;
        entry.slot = (short)ByteUtil.readBigEndian(abyte0, j, 2);
        j += 2;
        entry.owner = abyte0[j++];
        entry.flag = abyte0[j++] == 1;
        short links[] = new short[abyte0[j++] & 0xff];
        for(int k = 0; k < links.length; k++)
        {
            links[k] = (short)ByteUtil.readBigEndian(abyte0, j, 2);
            j += 2;
        }

        entry.links = links;
        if(findStep(entry.id, false) != null)
            return j - i;
        applyBuffs(links, 2, true, (int)Game.currentTime & 0xfffffff, 0xfffffff);
        if(entry.owner != 0)
        {
            if(ownerIds == null)
                ownerIds = new byte[0];
            int l = ownerIds.length;
            while(--l >= 0 && ownerIds[l] != entry.owner) { }
            if(l < 0)
            {
                byte abyte1[] = new byte[ownerIds.length + 1];
                System.arraycopy(ownerIds, 0, abyte1, 0, ownerIds.length);
                abyte1[ownerIds.length] = entry.owner;
                ownerIds = abyte1;
            }
        }
        if(buffEntries == null)
            buffEntries = new ObjectList();
        buffEntries.add(entry);
        return j - i;
    }

    /**
     * Queues loads for parts not yet bound, unless the actor is ready. For body types 0 and 2,
     * every part whose frameIds entry still equals the default resource is queued, plus the
     * targetId parts list and both attachment lists when set. For odd body types only keyId is
     * queued.
     */
    public final void syncLocks()
    {
        if(mode < 0)
            return;
        if((mode & 1) == 0)
        {
            for(int i = skillIds.length; --i >= 0;)
                if(skillIds[i] != 0 && frameIds[i] == frameData[curForm][formIndex - 1][i])
                    ResourceCache.markPending(skillIds[i], skillLevels[i], (byte)0, true);

            if(targetId != 0)
                ResourceCache.markPending(targetId + 0x10000000, (byte)0, (byte)0, false);
            if(lockTargets != null && lockTargets[0] != 0 && lockTargets[1] != 0)
            {
                ResourceCache.markPending(lockTargets[0] + 0x10000000, lockTypes[0], (byte)0, false);
                ResourceCache.markPending(lockTargets[1] + 0x10000000, lockTypes[1], (byte)0, false);
            }
            return;
        }
        if(keyId != 0)
            ResourceCache.markPending(keyId, (byte)0, (byte)0, false);
    }

    /**
     * Sets the single part resource from Game.slotTable, read as rows of Game.slotColumns at row
     * i, column j. Example: 4 columns, row 2, column 1 gives index 9.
     */
    public final void setSlotPair(int i, int j)
    {
        frameIds[0] = Game.slotTable[Game.slotColumns * i + j];
    }

    /**
     * Draws this actor's mark on the small map at its position divided by Game.mapScale, plus (i,
     * j). A bubble (bubbleType above 0) shows bubbleText through drawGlyphs or as a bubbleAnim
     * frame, kept between 80 and 12 pixels from the screen's right edge. Without a bubble, NPCs
     * get squares: red for hostile, yellow for the hero, green for a team member, and 3 pixels for
     * faction 1. Quest actors with flag bits 3 and 4 get a marker, or a blue dot when no marker
     * frame applies.
     */
    public final void drawMapIcon(Painter g, int i, int j)
    {
        if(bubbleType > 0)
        {
            int top = 75;
            int iconX = (posX / Game.mapScale + i) - 2;
            int iconY = (posY / Game.mapScale + j) - 4;
            if(iconX > Game.screenWidth - 12)
                iconX = Game.screenWidth - 12;
            if(iconX < Game.screenWidth - 80)
                iconX = Game.screenWidth - 80;
            // The bubble's y is the icon's y capped at 75, then raised to at least 10.
            if(iconY <= 75)
                top = iconY;
            if(top < 10)
                top = 10;
            if(bubbleType == 2)
                ByteUtil.drawGlyphs(g, (new StringBuffer()).append(bubbleText).toString(), (short)76, iconX, top, 3);
            else
            if(bubbleType == 1)
                ByteUtil.drawGlyphs(g, (new StringBuffer()).append(bubbleText).toString(), (short)99, iconX, top, 3);
            else
            if(bubbleType == 3)
                ByteUtil.drawGlyphs(g, (new StringBuffer()).append(bubbleText).toString(), (short)99, iconX, top, 3);
            else
            if(bubbleType == 10)
                Game.bubbleAnim.drawOffset(g, bubbleText, Game.frameTick, iconX, top, null);
            return;
        }
        if(isNpc)
        {
            int iconX = (posX / Game.mapScale + i) - 2;
            int iconY = (posY / Game.mapScale + j) - 4;
            if(faction == 3)
            {
                g.setColor(0xff0000);
                g.fillRect(iconX, iconY, 4, 4);
            } else
            if(entityId == Game.hero.entityId)
            {
                g.setColor(0xfff000);
                g.fillRect(iconX, iconY, 4, 4);
            } else
            if(isInPartyList())
            {
                g.setColor(0xff00);
                g.fillRect(iconX, iconY, 4, 4);
            } else
            if(faction == 1)
            {
                g.setColor(0x9241);
                g.fillRect(iconX, iconY, 3, 3);
            }
        } else
        if((flags & 3) == 0 && (flags & 0x18) == 24)
        {
            ScriptBlock quest = Game.questBook.findSpriteById(entityId);
            if(quest != null)
            {
                int iconX = (posX / Game.mapScale + i) - 2;
                int iconY = (posY / Game.mapScale + j) - 4;
                int icon = -1;
                switch(quest.sortKey)
                {
                case 1:
                case 5:
                    icon = 18;
                    break;

                case 2:
                    if(quest.subKey == 1)
                        icon = 20;
                    else
                        icon = 19;
                    break;

                case 3:
                    if(quest.subKey == 1)
                        icon = 17;
                    else
                        icon = 16;
                    break;

                default:
                    break;
                }
                if(icon != -1)
                {
                    // Same clamps as for bubbles; the marker is then drawn 2 pixels right of and
                    // 10 below the clamped point.
                    if(iconX > Game.screenWidth - 12)
                        iconX = Game.screenWidth - 12;
                    int clampedX = iconX < Game.screenWidth - 80 ? Game.screenWidth - 80 : iconX;
                    if(iconY > 75)
                        iconY = 75;
                    int drawX = clampedX + 2;
                    int drawY = (iconY >= 10 ? iconY : 10) + 10;
                    Game.markerAnim.draw(g, icon, Game.frameTick >> 1, drawX, drawY);
                } else
                {
                    g.setColor(0xff);
                    iconX++;
                    g.fillRect(iconX, iconY + 1, 2, 2);
                }
            }
        }
    }

    /**
     * Creates all the stat arrays and extraAttrs together on first use, testing only baseStats.
     * setAttribute and getAttribute call it first.
     */
    public final void initArrays()
    {
        if(baseStats == null)
        {
            baseStats = new int[9];
            elemStats = new int[4];
            ratioStats = new int[6];
            flatStats = new int[6];
            extraAttrs = new Hashtable();
        }
    }

    /**
     * Ages every floating text and removes those whose update returns false, walking backward so a
     * removal does not skip an entry.
     */
    public final void updateEffects()
    {
        for(int i = effects.size; --i >= 0;)
        {
            FloatText text = (FloatText)effects.items[i];
            if(!text.update())
                effects.remove(text);
        }

    }

    public final byte getCurForm()
    {
        return curForm;
    }

    /**
     * Stores the appearance key tagged with 0xb0000000. For body type 1, the old decoder and parts
     * are dropped and refreshSkills runs at once, with lastLoadCount lowered so it cannot skip.
     * Other body types only keep the key.
     */
    public final void setKeyPressed(int i)
    {
        keyId = 0xb0000000 | i;
        if((mode & 3) == 1)
        {
            mode &= 0x7f;
            setIdx = -1;
            skillIds = null;
            lastLoadCount = (short)(world.loadCount - 1);
            refreshSkills();
        }
    }

    /** Sets or clears stateMask bit 2: a halted actor drops its path backlog and is no target. */
    public final void setHalted(boolean halted)
    {
        if(halted)
            stateMask |= 2;
        else
            stateMask &= 0xfd;
    }

    /** The body animation set drawn for the current form, or null before one is chosen. */
    public final ShapeDecoder currentAnim()
    {
        // The loaded targetId decoder wins once bit 5 marks it drawable; an animIndex of 0 gives
        // null.
        if(linkedSlot >= 0 && (mode & 0x20) != 0 && world != null && world.objEntries[linkedSlot] != null)
            return world.objEntries[linkedSlot];
        return animSets != null && animIndex > 0 ? animSets[(animIndex - 1) % animCount] : null;
    }

    /**
     * Stops and removes every player in both sets but keeps the emptied arrays, whereas
     * clearEffectSets drops them.
     */
    public final void clearEffects()
    {
        for(int i = 1; i >= 0; i--)
            if(effectSets[i] != null)
            {
                for(int j = effectSets[i].length; --j >= 0;)
                    if(effectSets[i][j] != null)
                    {
                        effectSets[i][j].frameIndex = -1;
                        effectSets[i][j] = null;
                    }

            }

    }

    /**
     * Text stored by readNames for key i. A fixed fallback string is returned when the key is
     * missing or nothing has been read.
     */
    public final String getExtraValueName(int i)
    {
        if(keyList != null)
        {
            for(int j = 0; j < keyList.size; j++)
                if(((Integer)keyList.items[j]).intValue() == i)
                    return (String)valueList.items[j];

            return "\u6682\u65E0";
        } else
        {
            return "\u6682\u65E0";
        }
    }
}
