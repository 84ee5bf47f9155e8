/*
 * Keeps the local hero's client-side state and turns server byte blocks and player input into it.
 * Parsers such as readSkillData, readSkillSlots and readEquipment fill the skill lists, bag rows,
 * worn items, action bar, quests, events, cards and templates. Most of them return the bytes they
 * consumed, while readTasks, readTaskEntries, readDungeons and readTitles return the new offset.
 * updateInput is the per-frame driver: it picks or drops the selected target, walks by keys or
 * taps through updateStance and moveTo, runs bar keys and auto fight, ticks cooldowns, and last
 * hands activeBuff to castSkill. castSkill either walks into range or sends the cast, restarts
 * cooldowns and plays the motion through applyBuff, while resetState clears the shared cast and
 * queue fields.
 */
package app.ui;

import app.ui3.Painter;
import java.lang.reflect.Array;

public final class BattleHero extends Actor {
    /**
     * The action bar page shown, 0 to pageCount - 1. Key 512 in updateInput steps it, and it
     * selects which gridCols-wide block of actionSlots the bar keys read.
     */
    public static byte pageIndex;
    /**
     * Path search mode passed to moveTo: a tap walk uses it as is, and a chase into skill range
     * uses it shifted left by 2, so 450 becomes 1800.
     */
    public static int maxRange = 450;
    /**
     * Length given to slotBytes when readSkillData's action bar section finds no combo array yet.
     */
    public static byte bufferSize = 5;
    /**
     * Columns on one action bar page. With pageCount 3 the actionSlots array holds 27 bars, and
     * page p starts at index gridCols * p.
     */
    public static byte gridCols = 9;
    public static byte pageCount = 3;
    /**
     * Capacity of frontCards. frontEnd and cardHead split the array between its two ends; see
     * addCard.
     */
    public static int maxNodes = 200;
    /**
     * Capacity of backCards, split by backEnd and cardTail the same way.
     */
    public static int maxSlots = 200;
    public static final String[] tagLabels = {"[\u4e3b]", "[\u652f]", "[\u7cbe]", "[\u5f15]", "[\u804c]", "[\u804c]",
            "[\u4fee]", "[\u6218]", "[\u9556]", "[\u5e2e]", "[\u6d4b]", "[\u73af]", "[\u65e5]"};
    /**
     * Set by moveTo to ByteUtil.nowMillis minus the frame time it has just stored in lastCastTime.
     * Being static, it is shared by every instance.
     */
    public static short lastLatency = 0;
    public boolean slotUsed;
    /**
     * True while a route read by readSlots is being walked. updateBuffQueue checks it, and
     * resetCasting clears it.
     */
    public boolean routeActive;
    /**
     * Number of equipment columns for which updateSkillBindings found a better item in bag row 0.
     */
    public byte buffCount;
    /**
     * Whether the hero is walking a path. It holds the result of each moveTo, and updateInput
     * refreshes it from isOnCurve at the start of every frame.
     */
    public boolean isCasting;
    public StringBlock[] marks;
    public int creationIndex;
    public ObjectList pendingBuffs;
    /**
     * Entity the current chase walk heads for. castSkill compares against it so that a walk toward
     * the same target is not restarted every frame.
     */
    public int lockTargetId;
    public int pathStepX;
    public byte statusByte;
    public int pathStepY;
    /**
     * Keeps an NPC selected beyond the drop range in updateInput and lets updateNearestTarget
     * retarget. It is cleared when no candidate scores under 200.
     */
    public boolean targetLocked;
    public long switchTime;
    /**
     * Owner id of the base skill. findSkill(imageId, 1) looks it up in canvasSkills whenever a
     * combo finds nothing or an attack repeats.
     */
    public int imageId;
    public GlowQueue buffQueue;
    public boolean chainAfterItem;
    public int prevCommand;
    public Item[] bagItems;
    public int pendingCommand;
    /**
     * Set by applyBuff while a held, stackable skill runs. castSkill then refuses any skill with a
     * nonzero slotCost or targetRadius.
     */
    public boolean inCasting;
    ObjectList bytesList;
    public short[] statusCodes;
    /**
     * The held skill whose holdTimer drawStatus draws. Its timer is zeroed whenever the hold is
     * cleared.
     */
    public Skill castingBuff;
    /**
     * Frame time of the last move or cast sent. updateInput waits ByteUtil.refreshDelay past it
     * before an automatic fight step.
     */
    public long lastCastTime;
    ObjectList slotBuffs;
    public Actor2[] subActors;
    public String title;
    public Item[] storeItems;
    public int rankValue;
    public boolean isStalling;
    /**
     * Entity id of the chosen target. It is 0 for none and -1 after a drop or clearTarget; target
     * cycling sets it to the hero's own id when nobody else is found.
     */
    public int selectedTargetId;
    public QuestNode[] templatesA;
    public QuestNode[] templatesB;
    public ItemGroup[] rewardGroups;
    /**
     * Together with rangeStart, a level range (rangeStart, rangeEnd] that hasInRange tests against
     * rewardGroups.
     */
    public int rangeEnd;
    public int rangeStart;
    int slotX;
    int slotY;
    int slotZ;
    ItemGroup focusGroup;
    ItemGroup lastGroup;
    ItemGroup nextGroup;
    public QuestNode[] slotTemplates;
    public ItemGroup[] slotGroups;
    public QuestNode[][] slotTemplateGrid;
    public ItemGroup[][] slotGroupGrid;
    public ProfileData profile;
    public StatusData status;
    public boolean hasBuffs;
    public boolean hasNewEvents;
    public short passiveCount;
    public int eventCount;
    public int secondaryEventCount;
    public ObjectList eventList;
    int castCounter;
    Item castState;
    int commandTick;
    int repeatTick;
    EffectData[] effects;
    short spareCode;
    String nameA;
    String nameB;
    String nameC;
    public Actor targetActor;
    SpriteData spriteA;
    public int castTargetId;
    public byte subActorCount;
    private int skillStatA;
    private int skillStatB;
    /**
     * Ids handed to the closest-target searches. addRecentTarget fills it from the last index
     * toward 0, and setting it to null starts a fresh search round.
     */
    private int[] recentTargets;
    public byte drawState;
    public int extraValue;
    public int groupId;
    /**
     * Position last sent with a cast. Setting lastPosX to -1 makes the next successful cast resend
     * the position.
     */
    public short lastPosX;
    public ObjectList lastBuffs;
    public String rgbText;
    public boolean sizeFlag;
    public int auxValue;
    ObjectList slotList;
    public int moveOffset;
    public int[] groupMarks;
    public byte subType;
    public String[] stateLabels;
    public int grade;
    public boolean channeling;
    public int eventValue;
    public long lastTime;
    public GlowQueue secondQueue;
    public TextData[] panels;
    public byte extraState;
    /**
     * Number of enabled cards, kept from index 0 upward in frontCards; the next one goes at this
     * index.
     */
    public int frontEnd;
    /**
     * Read in readSkillData's profile section. While it is set, updateInput makes automatic fight
     * steps through autoAct.
     */
    public boolean paintFlag;
    SpriteData spriteB;
    /**
     * Index into idList of the next route step that updateBuffQueue will walk to.
     */
    public int scanIndex;
    public int backEnd;
    public int statusValue;
    public String[] nameList;
    public int returnValue;
    public short lastPosY;
    public int clipValue;
    public String colorText;
    public int[] skipCounts;
    public Item[][] sleepSlots;
    public byte gearState;
    public long progressValue;
    public ObjectList extraCards;
    public String[] nameListB;
    public long stampValue;
    public byte[] tryFlags;
    /**
     * Together with anchorV, the hero's position when auto fight was switched on;
     * selectNearestTarget searches rangeCap around it.
     */
    public short anchorU;
    public short anchorV;
    /**
     * The auto fight switch. togglePause flips it and sends it as buildAutoFight's first argument;
     * while it is set, updateInput skips target cycling, tap selection and the target drop check.
     */
    public boolean paused;
    ObjectList tagNames;
    /**
     * When set, the base skill is queued again after a cast, so attacks repeat. castSkill also
     * suppresses cooldown messages while it is set.
     */
    public boolean pendingMove;
    public int timeout = 1000;
    public byte tickRate = 5;
    public Game context = null;
    private byte defaultFlag = 45;
    /** The hero's walking speed, sent with its moves; speedFactor is the current one, 0 at rest. */
    short motion;
    /**
     * Map ranges the hero currently stands in, so that collectItems reports each zone only once
     * per entry.
     */
    private ObjectList activeZones = new ObjectList();
    public byte stanceMode = -1;
    public byte trimMode = -1;
    public QuestSlot questSlot;
    public byte[] requestSeqs = new byte[3];
    public int targetMode;
    public int rebirthCount;
    public int challengeUsed;
    public int challengeLimit;
    public byte artifactVersion;
    public byte equipVersion;
    public byte teamMode;
    public boolean inCombat;
    public boolean shopOpen;
    public short[] statusShorts = new short[3];
    /**
     * Entity ids, stored as Integer, of nearby candidates; selectNearestTarget,
     * updateNearestTarget and hasAliveTarget walk them.
     */
    public ObjectList candidateIds = new ObjectList();
    /**
     * Skills of flagsA 1, looked up as category 1. The base skill lives here, and readSkillData's
     * skill list section refills it.
     */
    public ObjectList canvasSkills = new ObjectList();
    /**
     * Skills of flagsA 2, keyed by groupId and looked up as category 2. castSkill matches
     * interaction targets against them by the target's kind.
     */
    public ObjectList secondBuffs = new ObjectList();
    /**
     * Skills of flagsA 3, looked up as category 3.
     */
    public ObjectList indexSkills = new ObjectList();
    /**
     * Skills looked up as category 10. readSkillData's skill list section leaves them untouched,
     * but its cooldown section resets them too.
     */
    public ObjectList threadSkills = new ObjectList();
    public ObjectList linkList = new ObjectList();
    /**
     * Worn items by slot. The equipment readers clamp slot numbers to 15, and updateSkillBindings
     * compares bag items against these.
     */
    public Item[] equipSlots = new Item[16];
    public Item[] extraSlots = new Item[7];
    /**
     * Bag rows by item category. The constructor gives each row one slot, and readSkillSlots with
     * flags 1 replaces a row with one of the received size.
     */
    public Item[][] skillTable;
    public int[] skillCounts;
    /**
     * Largest bag row size received so far; it only ever grows.
     */
    public int maxSlotCount;
    public byte[] rowFlags;
    public int visibleRows;
    public byte modeIndex;
    public ObjectList sequenceList;
    public ObjectList reactList;
    ObjectList idList;
    public String targetName;
    public boolean pathFlag;
    public int[] effectValues;
    public String stateName;
    public RecordHeader[] frontCards;
    /**
     * Index of the next free slot at the back of frontCards, where disabled cards are kept. The
     * array is full once frontEnd passes it.
     */
    public int cardHead;
    public RecordHeader[] backCards;
    public int cardTail;
    public short rangeCap;
    public ObjectList auxList;
    /**
     * The action bars, gridCols per page. readSkillData's section 16 rebuilds them, and
     * updateInput reads the current page.
     */
    public SelectionState[] actionSlots;
    public int[] selectionIds;
    public int eventLimit;
    private byte lastFlag;
    byte stanceValue;
    /**
     * The skill queued for the selected target. updateInput passes it to castSkill at the end of
     * each frame.
     */
    Skill activeBuff;
    /**
     * Starts as a 7-byte array. castSkill and resetState set it to null, and applyBuff's
     * pendingMove and chainAfterItem rules depend on whether it is null.
     */
    byte[] pendingSkillBytes;
    public int[] minionIds;
    /**
     * The combo. Each nonzero byte is an actionSlots index that updateTarget tries in turn, and 0
     * marks an empty step.
     */
    public byte[] slotBytes;
    /**
     * True while a combo attack runs. While it holds and no skill is queued, updateInput lets
     * updateTarget choose activeBuff from slotBytes.
     */
    public boolean hasSlots;
    /**
     * Current position in slotBytes; castSkill moves it on after each successful cast.
     */
    public int slotCursor;
    public Actor castOwner;
    protected byte initFlag;
    public int positionCode;

    public byte activePet = -1;
    public ItemRecord2 mentor;
    public ItemRecord2 disciples;
    public Item[][] storage;
    public byte[] storageVersions;
    public int[] storageSizes;
    public Item[] stallItems;
    public int stallOwnerId;
    public String stallOwnerName;
    public String stallTitle;
    public String shopName;
    public int shopPage;
    public int shopCursor;
    public UnitSlots units;
    public ObjectList quests = new ObjectList();
    public ObjectList dailyQuests = new ObjectList();
    public ObjectList doneQuests = new ObjectList();
    public TaskRecord[] tasks;
    public QuestNode[][] taskEntries;
    public QuestNode[] dungeons;
    public TaskRecord[] challenges;
    public int challengeCooldown;
    public Table weeklyRewards;
    public Table dailyRewards;
    public Table rankRewards;
    public int weeklyScore;
    public int dailyScore;
    public short guildId;
    public String guildName;
    public String guildNotice;
    public String guildMotto;
    public ConfigEntry[] guildMembers;
    public int partnerId;
    public String partnerName;
    public int[] teamMembers = new int[5];
    public int teamSize;
    public int teamLeader;
    public short[] honorIds;
    public short[] honorSnapshot;
    public short titleId;
    public ObjectList titles = new ObjectList();
    public TreeNode[] huds;
    public SpriteGroup[] spriteGroups;
    public int spriteGroupCount;
    public RecordReader suitRecord;
    public RecordReader artifactRecord;
    public ObjectList recentContacts;
    public ObjectList pendingInvites;
    public ObjectList pendingReplies;
    public ObjectList cooldowns = new ObjectList();
    public java.util.Hashtable counters = new java.util.Hashtable();
    public int preferenceFlags;
    public long exp;
    public long lastEventTime;
    public boolean castKeyDown;
    public ShapeDecoder prevShadowAnim;
    public long lastPathTime;
    public boolean followingPath;
    public boolean autoWalking;
    public boolean showBusyIcon;
    public boolean showAwayIcon;
    public boolean showExtraIcon;
    public boolean activeFlag;
    public int hpReserve;
    public int mpReserve;
    public int homeChannel;

    /**
     * Builds a bare hero: the bag and storage tables get one slot per item category, and both card
     * arrays start empty with their back indices at the last slot. The 27 action bars stay null
     * until readSkillData fills them; the motion is preset to defaultFlag (45) and isNpc is set.
     */
    BattleHero(int kind) {
        super(null, kind, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 0, (byte) 0);
        // Dimensions for Array.newInstance: one row per item category, each one slot wide. The
        // storage table is built with the same shape.
        int[] dims = {Texts.itemCategories.length, 1};
        skillTable = (Item[][]) Array.newInstance(Item.class, dims);
        skillCounts = new int[]{1, 1, 1, 1, 1};
        maxSlotCount = 1;
        rowFlags = new byte[Texts.itemCategories.length];
        storage = (Item[][]) Array.newInstance(Item.class, dims);
        storageVersions = new byte[Texts.itemCategories.length];
        storageSizes = new int[Texts.itemCategories.length];
        visibleRows = 8;
        modeIndex = -1;
        sequenceList = quests; // the held quests (1647), the ones 任务 lists
        reactList = new ObjectList();
        idList = new ObjectList();
        targetName = "";
        pathFlag = false;
        effectValues = new int[5];
        stateName = "\u65e0";
        frontCards = new RecordHeader[maxNodes];
        // frontEnd starts at 0 and cardHead at 199, so both halves of the card array are empty;
        // see addCard.
        cardHead = maxNodes - 1;
        backCards = new RecordHeader[maxSlots];
        cardTail = maxSlots - 1;
        rangeCap = 200;
        auxList = new ObjectList();
        actionSlots = new SelectionState[gridCols * pageCount];
        selectionIds = new int[]{-1, -1, -1};
        eventLimit = 20;
        lastFlag = 0;
        stanceValue = 0;
        activeBuff = null;
        pendingSkillBytes = new byte[7];
        minionIds = null;
        slotBytes = new byte[5];
        hasSlots = false;
        slotCursor = 0;
        castOwner = null;
        initArrays();
        motion = defaultFlag;
        isNpc = true;
        initFlag = 0;
    }

    /**
     * Also binds the game and fits the number of visible list rows to the screen: a height of 320
     * gives (320 - 40) / 42 = 6 rows.
     */
    BattleHero(int kind, Game g) {
        this(kind);
        context = g;
        positionCode = positionHash();
        visibleRows = (Game.screenHeight - 40) / 42;
    }

    /**
     * Scans values downward from startIndex - 1 to 0 and returns the highest index below
     * startIndex that holds value, or -1. A startIndex of 0 returns -1 at once.
     */
    public static int indexOfReverse(int value, int[] values, int startIndex) {
        for (int index = startIndex; --index >= 0; ) {
            if (values[index] == value) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Sends a facing or stance only when stance or faceFlag differs from the last one sent, so
     * calling it every frame with the same values sends nothing.
     */
    private void updateStance(byte stance, short faceFlag) {
        if ((lastFlag != (byte) faceFlag) || (stanceValue != stance)) {
            lastFlag = (byte) faceFlag;
            stanceValue = stance;
            // The stance fills bits 0-2 and again bits 3-5, so stance 5 gives 5 << 3 | 5 = 45. The
            // path node below packs this value above faceFlag's low byte.
            byte dir = (byte) ((stance << 3) | (stance));
            applyPathNode(new short[]{2, posX, posY, (short) ((dir << 8) | (faceFlag & 255))},
                    ByteUtil.getTimeMillis());
            // A move counts as activity, so automatic fight steps in updateInput wait refreshDelay
            // after it.
            lastCastTime = Game.frameTime;
            Game.net.sendMove(posX, posY, dir, faceFlag, false, false);
        }
    }

    /**
     * Tries to claim an equipment column for a bag row 0 item. combo[column] holds the row 0 index
     * of the best bag item so far, or -1. The first candidate must beat the worn item in
     * equipSlots, and later ones must beat the bag item already chosen; the return value says
     * whether the item took the column.
     */
    private boolean trySkillSlot(Item skill, int column, byte[] combo) {
        int btag = skill.index;
        if (combo[column] == -1) {
            if (skill.canReplace(equipSlots[column])) {
                combo[column] = (byte) btag;
                return true;
            }
        } else if (skill.canReplace(skillTable[0][combo[column]])) {
            combo[column] = (byte) btag;
            return true;
        }
        return false;
    }

    /**
     * A target counts only when it exists, has flag bit 0x4, and either is not of faction 1 or is
     * in the target list.
     */
    public static boolean isValidTarget(Actor other) {
        return (other != null)
                && ((other.flags & 0x0004) != 0)
                && ((other.faction != 1) || (other.inTargetList()));
    }

    /**
     * Remembers an id so that later closest-target searches receive it; an id already present is
     * not stored again.
     */
    private void addRecentTarget(int target) {
        if (recentTargets == null) {
            recentTargets = new int[10];
        }
        // The filled entries sit at the end of the array, so the loop checks each of them for a
        // duplicate on its way down. With slots 9 and 8 taken, index ends at 7 and the id is
        // stored there.
        int index = recentTargets.length;
        // stops at the first free slot counted from the end
        while (--index >= 0 && recentTargets[index] != 0) {
            if (target == recentTargets[index]) {
                return;
            }
        }
        if (index >= 0) {
            recentTargets[index] = target;
        } else {
            int[] newTargets = new int[recentTargets.length + 10];
            System.arraycopy(recentTargets, 0, newTargets, 10, recentTargets.length);
            recentTargets = newTargets;
            recentTargets[9] = target;
        }
    }

    /**
     * Ends route walking: the step list read by readSlots is dropped, and updateBuffQueue then
     * stops.
     */
    final void resetCasting() {
        routeActive = false;
        scanIndex = 0;
        idList.clear();
    }

    /**
     * Sums stackCount over every bag item, across all rows, whose typeId matches the template's.
     */
    public final int countSkillUses(Item template) {
        int total = 0;
        for (int category = 0; category < skillTable.length; category++) {
            for (int slot = 0; slot < skillTable[category].length; slot++) {
                total = (skillTable[category][slot] != null && skillTable[category][slot].typeId == template.typeId)
                        ? total + skillTable[category][slot].stackCount
                        : total;
            }
        }
        return total;
    }

    /**
     * Tries one cast of skill at actor, or at the hero when actor is null. It returns 50 when the
     * cast is refused before evaluation, otherwise the code from evaluateTarget, which picks the
     * branch: 2 walks into range, 1 or less sends the cast, and 3 to 7 show messages or start
     * interactions. A non-null slotIds marks an item use from useSkillSlot, which goes out through
     * sendItemUse instead of sendTo.
     */
    public final int castSkill(Actor actor, Skill skill, byte[] slotIds) {
        int result;
        if (skill == null) {
            pendingSkillBytes = null;
            result = 50;
        } else if (inCasting && ((skill.slotCost != 0) || (skill.targetRadius != 0))) {
            result = 50;
        } else if (((!skill.usableWhileStunned) && stunned)
                || ((!skill.usableWhileFrozen) && frozen)) {
            // Being stunned or frozen without the skill's matching allowance also drops the queued
            // cast.
            resetState();
            result = 50;
        } else {
            result = skill.evaluateTarget(this, actor);
            Actor act = ((actor == null) ? (this)
                    : (actor));
            if (result == 1) {
                act = this;
            }
            castOwner = act;
            // Out of range: walk toward the target, stopping 10 short of the skill's range. An
            // ongoing walk to the same entity is left alone, a walk to another one is rewound
            // first, and while stalling the cast is refused.
            if (result == 2) {
                if (isStalling) {
                    context.showMessage("\u6446\u644a\u72b6\u6001\u4e0b\u4e0d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c",
                            (byte) 1, 3000);
                    resetState();
                    return 50;
                }
                if (!isCasting) {
                    isCasting = moveTo(act.posX, act.posY,
                            skill.range - 10, maxRange << 2);
                    lockTargetId = act.entityId;
                } else if (lockTargetId != act.entityId) {
                    rewindPath(true);
                    isCasting = moveTo(act.posX, act.posY,
                            skill.range - 10, maxRange << 2);
                    lockTargetId = act.entityId;
                }
            } else {
                // Face the target. The direction keeps its 3-bit value in both halves, and
                // stanceValue is updated so that updateStance does not resend the same facing.
                if ((act != null) && (act.entityId != this.entityId)) {
                    direction = getDirectionTo(act.posX,
                            act.posY);
                    stanceValue = direction;
                    direction |= (direction << 3);
                } else if (result > 1) {
                    pendingSkillBytes = null;
                    activeBuff = null;
                    return result;
                }
                if (result == 7) {
                    // The condition reduces to "no queued skill, not pendingMove, or activeBuff is
                    // the base skill (imageId)". Otherwise the queued skill falls back to the base
                    // skill.
                    if ((activeBuff == null) || ((!pendingMove)
                            && (activeBuff.ownerId != imageId))
                            || (activeBuff.ownerId == imageId)) {
                        resetState();
                        targetLocked = false;
                        context.showMessage("\u5b89\u5168\u573a\u666f\uff0c\u4e0d\u80fd\u91ca\u653e\u8be5\u6280\u80fd",
                                (byte) 2, 0);
                        return result;
                    }
                    if (pendingMove) {
                        activeBuff = findSkill(imageId, (byte) 1);
                    }
                }
                // A cast stops any walk, except an item use from bag category 1, because
                // slotIds[0] holds the category written by useSkillSlot.
                if ((isCasting) && ((slotIds == null) || (slotIds[0] != 1))) {
                    isCasting = false;
                    rewindPath(true);
                }
                // Code 4 is an interaction: the position is sent and queued input is cleared. The
                // target is then handled by kind: interactive actors first, then actors with flag
                // bit 0x2, matched to a secondBuffs skill by their kind, then NPCs while the hero
                // is not targeting itself, which open screen 1133.
                if (result == 4) {
                    lastCastTime = Game.frameTime;
                    Game.net.sendMove(posX,
                            posY, direction, 0, false, false);
                    resetState();
                    IxviLix.SwordCanvas.clearInput();
                    if (act.interactive) {
                        castTargetId = act.entityId;
                        targetName = act.name;
                        targetActor = act;
                        context.interact(act);
                        lockTargetId = 0;
                    } else if ((act.flags & 0x0002) != 0) {
                        activeBuff = findSecondBuff(act.kind);
                        if (activeBuff == null) {
                            context.showMessage("\u9700\u8981\u76f8\u5e94\u7684\u751f\u6d3b\u6280\u80fd",
                                    (byte) 2, 0);
                        }
                    } else if (act.isNpc && selectedTargetId != this.entityId) {
                        castTargetId = act.entityId;
                        targetName = act.name;
                        targetActor = act;
                        context.openScreen(1133, 1100);
                    } else {
                        context.showFloatingText("\u8be5\u6280\u80fd\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01",
                                (byte) 42,
                                0, 0, 0, 65535);
                    }
                } else if (result == 5) {
                    resetState();
                    if (slotIds == null) {
                        context.showFloatingText("\u8be5\u6280\u80fd\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01",
                                (byte) 42,
                                0, 0, 0, 65535);
                    } else {
                        context.showFloatingText("\u8be5\u7269\u54c1\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01",
                                (byte) 42,
                                0, 0, 0, 65535);
                    }
                } else if (result == 3) {
                    resetState();
                    context.showFloatingText("MP\u4e0d\u8db3\uff01", (byte) 42,
                            0, 0, 0, 65535);
                    // While a combo runs, the fire key command (131072) is kept pending and the
                    // base skill is queued instead.
                    if (hasSlots) {
                        pendingCommand = 131072;
                        activeBuff = findSkill(imageId,
                                (byte) 1);
                        switchTime = Game.frameTime;
                        moveOffset = 0;
                    }
                } else if (result == 6) {
                    // The cooldown message is skipped while attacks repeat or for a quietCooldown
                    // skill. In that case resetState is not called either, so the queued skill is
                    // tried again next frame.
                    if ((!pendingMove) && (!skill.quietCooldown)) {
                        if (slotIds == null) {
                            context.showFloatingText("\u6280\u80fd\u8fd8\u5728\u51c6\u5907\u4e2d\uff01",
                                    (byte) 42,
                                    0, 0, 0, 65535);
                        } else {
                            context.showFloatingText("\u7269\u54c1\u8fd8\u5728\u51c6\u5907\u4e2d\uff01",
                                    (byte) 42,
                                    0, 0, 0, 65535);
                        }
                        resetState();
                    }
                } else if (result <= 1) {
                    // Success: the cast is sent, preceded by the position if the hero moved since
                    // the last cast.
                    pendingCommand = 0;
                    lastCastTime = Game.frameTime;
                    // Position is resent when either coordinate differs from the last sent
                    // ones.
                    if ((lastPosX != posX) || (lastPosY != posY)) {
                        Game.net.sendMove(posX, posY, direction, 0, false, false);
                        lastPosX = posX;
                        lastPosY = posY;
                    }
                    if ((act == null) || (result == 1)) {
                        act = this;
                    }
                    if (slotIds == null) {
                        skill.sendTo(act);
                        // The combo moves on to its next step and wraps around: with five steps,
                        // cursor 4 goes to 0.
                        if ((hasSlots) && (slotBytes != null)) {
                            slotCursor = ((slotCursor + 1) % slotBytes.length);
                        }
                        // A plain attack (kindType 1, not on self, targetFlags bits 0x1 and 0x8
                        // clear) queues the base skill after it, so the attack repeats.
                        if ((result != 1)
                                && (skill.kindType == 1)
                                && ((skill.targetFlags
                                & 1) == 0) && (((skill.targetFlags & 0x0008) == 0))) {
                            pendingMove = true;
                            activeBuff = findSkill(imageId,
                                    (byte) 1);
                        } else {
                            pendingMove = false;
                            activeBuff = null;
                        }
                    } else {
                        // Item use: the 7-byte command from useSkillSlot goes to the server
                        // together with the target's id.
                        int targetId = act.entityId;
                        Game.net.sendItemUse(2, targetId, slotIds);
                    }
                    switchTime = Game.frameTime;
                    moveOffset = 0;
                    // The cooldown restarts with the skill's stackable flag. applyBuff then plays
                    // the motion and, for a stackable skill, starts the hold.
                    if (skill.stackable) {
                        if (slotIds == null) {
                            skill.restartCooldown(true);
                        } else {
                            skill.restartCooldown(true);
                        }
                    } else {
                        skill.restartCooldown(false);
                    }
                    applyBuff(skill, act, skill.stackable);
                } else {
                    // Any code of 8 or above only clears the queue.
                    resetState();
                }
            }
            // The pending command bytes serve a single attempt only.
            pendingSkillBytes = null;
        }
        return result;
    }

    /**
     * Reads one record into four parallel lists, which are created on first use and dropped by
     * clearSkillNames: a name with a 1-byte length, a 4-byte value, a second name with a 1-byte
     * length, and one byte. It returns the bytes read, 1 + n1 + 4 + 1 + n2 + 1; names of 3 and 2
     * bytes give 12.
     */
    public final int readSkillNames(byte[] data, int start) {
        if (slotList == null) {
            slotList = new ObjectList();
            slotBuffs = new ObjectList();
            tagNames = new ObjectList();
            bytesList = new ObjectList();
        }
        int pos = start + 1;
        int nameLen = data[start] & 255;
        String s1 = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;
        int v1 = ByteUtil.readBigEndian(data, pos, 4);
        pos += 4;
        nameLen = data[pos++] & 255;
        String s2 = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;
        byte v2 = data[pos];
        slotList.add(s1);
        slotBuffs.add(new Integer(v1));
        tagNames.add(s2);
        bytesList.add(new Integer(v2));
        return pos + 1 - start;
    }

    /**
     * Reads the sections whose bits are set in flags, always in the order 1, 32, 2, 4, 8, 16, 64;
     * flags -1 means a flag byte comes first in data. It returns the bytes read, so callers such
     * as readSceneData depend on that order.
     */
    public final int readSkillData(byte[] data, int start, byte flags) {
        int pos;
        if (flags == -1) {
            pos = start + 1;
            flags = data[start];
        } else {
            pos = start;
        }
        // Profile: name, status byte, title, level, progressValue (8), lastTime (8), rankValue
        // (4), grade (4), paintFlag (1), statusValue (4) and drawState (1), then a 1-byte count of
        // 2-byte title ids.
        if ((flags & 1) != 0) {
            int len = data[pos++] & 255;
            name = ByteUtil.decodeUtf8(data, pos, len);
            pos += len;
            statusByte = data[pos++];
            len = data[pos++] & 255;
            title = ByteUtil.decodeUtf8(data, pos, len);
            pos += len;
            level = data[pos++];
            progressValue = ByteUtil.readLong(data, pos, 8);
            pos += 8;
            lastTime = ByteUtil.readLong(data, pos, 8);
            pos += 8;
            rankValue = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            grade = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            paintFlag = data[pos++] != 0;
            statusValue = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            drawState = data[pos++];
            applyTitle(drawState);
            for (int count = data[pos++] & 255; count > 0; count--) {
                pos += readTitleEntry(data, pos);
            }
        }
        if ((flags & 32) != 0) {
            pos += readUpdate(data, pos, (byte) 0x80);
        }
        // Cooldowns: Game.hero's hold ends, and every cooldown in this object's four lists is
        // zeroed. Then come a 1-byte count of groups, each an id (2) and a start time (8), and a
        // 1-byte count of skills, each an id (4) and a start time (8).
        if ((flags & 2) != 0) {
            long now = ByteUtil.getTimeMillis();
            Game.hero.inCasting = false;
            Game.hero.channeling = false;
            if (Game.hero.castingBuff != null) {
                Game.hero.castingBuff.holdTimer = 0;
                Game.hero.castingBuff = null;
            }
            ObjectList[] lists = {threadSkills, indexSkills, canvasSkills, secondBuffs};
            for (int k = lists.length; --k >= 0;) {
                for (int i = lists[k].size; --i >= 0;) {
                    Skill s = (Skill) lists[k].items[i];
                    if (s != null) {
                        s.remaining = 0;
                        s.maxCooldown = 0;
                    }
                }
            }
            int count = data[pos] & 255;
            int p = pos + 1;
            while (count > 0) {
                int group = ByteUtil.readBigEndian(data, p, 2);
                p += 2;
                long time = ByteUtil.readLong(data, p, 8);
                p += 8;
                // Elapsed time since the recorded start, in the units of ByteUtil.getTimeMillis().
                // Cooldowns are restarted from this offset rather than from zero.
                int offset = (int) (now - time);
                ObjectList[] groupLists = {indexSkills, secondBuffs, canvasSkills, threadSkills};
                // Every skill of the group, in any of the four lists, restarts from the same
                // offset: with now at 10000 and a start of 7500, they are all 2500 into their
                // cooldown.
                for (int k = groupLists.length; --k >= 0;) {
                    for (int j = groupLists[k].size; --j >= 0;) {
                        Skill s = (Skill) groupLists[k].items[j];
                        if ((s != null) && (s.groupId == group)) {
                            s.setCooldownOffset(offset);
                        }
                    }
                }
                count--;
            }
            // p rests on the skill count byte, so reading continues one byte past it.
            pos = p + 1;
            for (int n = data[p] & 255; n > 0; n--) {
                int id = ByteUtil.readBigEndian(data, pos, 4);
                pos += 4;
                long time = ByteUtil.readLong(data, pos, 8);
                pos += 8;
                Skill s = findAnySkill(id);
                if (s != null) {
                    s.syncCooldownGroup((int) (now - time));
                }
            }
            // The next cast will resend the position.
            lastPosX = -1;
        }
        // Skill lists: canvasSkills, secondBuffs and indexSkills are refilled, while threadSkills
        // is kept. The base skill id, a 1-byte count of links and a 1-byte count of skills follow;
        // each skill is read in parts 16 and 1, plus part 4 when it is enabled.
        if ((flags & 4) != 0) {
            canvasSkills.clear();
            secondBuffs.clear();
            indexSkills.clear();
            imageId = ByteUtil.readBigEndian(data, pos, 4);
            int p = pos + 4;
            int linkCount = data[p] & 255;
            p++;
            for (int i = 0; i < linkCount; i++) {
                Link ls = new Link();
                p = ls.readPair(data, p) + p;
                linkList.add(ls);
            }
            pos = p + 1;
            int count = data[p] & 255;
            for (int i = 0; i < count; i++) {
                Skill s = new Skill();
                int p1 = s.readFromBytes(data, pos, (byte) 16) + pos;
                int p2 = s.readFromBytes(data, p1, (byte) 1) + p1;
                // The skill's link is looked up by ownerId against Link.height and created empty
                // when missing; its value becomes the skill's linkIndex.
                Link ls = Game.hero.findLink(s.ownerId);
                if (ls == null) {
                    ls = new Link();
                    Game.hero.linkList.add(ls);
                }
                s.linkIndex = (short) ls.value;
                pos = s.enabled ? s.readFromBytes(data, p2, (byte) 4) + p2 : p2;
                // flagsA 2 goes to secondBuffs keyed by groupId, and 1 and 3 go to canvasSkills
                // and indexSkills keyed by ownerId; other values are read and dropped. When the
                // key is already present, the entry with the higher extraFlag wins and a tie keeps
                // the old one.
                if ((s.flagsA != 1) && (s.flagsA != 3)) {
                    if (s.flagsA == 2) {
                        Skill os = findSecondBuff(s.groupId);
                        if (os == null) {
                            secondBuffs.add(s);
                        } else if (os.extraFlag < s.extraFlag) {
                            secondBuffs.remove(os);
                            secondBuffs.add(s);
                        }
                    }
                } else {
                    Skill os = findSkillByKey(s.ownerId);
                    ObjectList list = null;
                    if (s.flagsA == 1) {
                        list = canvasSkills;
                    } else if (s.flagsA == 3) {
                        list = indexSkills;
                    }
                    if (os == null) {
                        list.add(s);
                        // Bars holding this owner id are pointed at the new skill object.
                        // findActionSlot returns 0 for no match, so bar 0 is never retargeted
                        // here.
                        int k = findActionSlot(s.ownerId);
                        if (k != 0) {
                            actionSlots[k].setTarget(s);
                        }
                    } else if (os.extraFlag < s.extraFlag) {
                        list.remove(os);
                        list.add(s);
                        int k = findActionSlot(s.ownerId);
                        if (k != 0) {
                            actionSlots[k].setTarget(s);
                        }
                    }
                }
            }
        }
        // Item rows: each group gives a kind and a row, then a row flag for kind 1 or gearState
        // otherwise, then read flags and an entry count. Kind 3 entries update equipSlots and kind
        // 1 entries update skillTable; out-of-range ids are read into a throwaway Item so the
        // offset stays right.
        if ((flags & 8) != 0) {
            int groups = data[pos] & 255;
            pos++;
            for (; groups > 0; groups--) {
                byte kind = data[pos++];
                int row = data[pos++] & 255;
                if (kind == 1) {
                    byte rowFlag = data[pos++];
                    if (row < rowFlags.length) {
                        rowFlags[row] = rowFlag;
                    }
                } else {
                    gearState = data[pos++];
                }
                byte readFlags = data[pos++];
                int entries = data[pos++] & 255;
                for (; entries > 0; entries--) {
                    int id = data[pos++] & 255;
                    Item s = null;
                    if (kind == 3) {
                        if (id >= equipSlots.length) {
                            s = new Item();
                        } else {
                            if (equipSlots[id] == null) {
                                equipSlots[id] = new Item();
                            }
                            s = equipSlots[id];
                        }
                    }
                    if (kind == 1) {
                        if ((row >= skillTable.length) || (id >= skillTable[row].length)) {
                            s = new Item();
                        } else {
                            if (skillTable[row][id] == null) {
                                skillTable[row][id] = new Item();
                            }
                            s = skillTable[row][id];
                        }
                    }
                    pos += s.readItem(data, pos, readFlags, id);
                }
            }
        }
        // Action bar: every bar is cleared, then each entry gives its index, its type and a
        // type-specific payload. Type 1 binds a skill by key, 2 an item group, 3 the base skill,
        // and 4 and 5 a key read as 1 or 2 bytes; entries whose index lies past the array are
        // parsed and dropped.
        if ((flags & 16) != 0) {
            for (int i = 0; i < actionSlots.length; i++) {
                actionSlots[i] = null;
            }
            int count = data[pos] & 255;
            pos++;
            for (; count > 0; count--) {
                int p = data[pos++] & 255;
                SelectionState bar = new SelectionState(this);
                byte type = data[pos++];
                bar.state = type;
                if (type == 1) {
                    bar.keyCode = ByteUtil.readBigEndian(data, pos, 4);
                    pos += 4;
                    bar.imageId = (short) ByteUtil.readBigEndian(data, pos, 2);
                    pos += 2;
                    bar.setTarget(findSkillByKey(bar.keyCode));
                }
                if (type == 2) {
                    bar.group = ByteUtil.readBigEndian(data, pos, 4);
                    pos += 4;
                    bar.imageId = (short) ByteUtil.readBigEndian(data, pos, 2);
                    pos += 2;
                    bar.selectGroup(bar.group);
                }
                if (type == 3) {
                    bar.keyCode = imageId;
                    bar.imageId = (short) ByteUtil.readBigEndian(data, pos, 2);
                    pos += 2;
                    bar.selectIndex(bar.keyCode);
                }
                if (type == 4) {
                    bar.keyCode = data[pos] & 255;
                    bar.imageId = (short) ByteUtil.readBigEndian(data, pos + 1, 2);
                    bar.selectAt(bar.keyCode);
                    pos += 3;
                }
                if (type == 5) {
                    bar.keyCode = ByteUtil.readBigEndian(data, pos, 2);
                    pos += 2;
                    bar.imageId = (short) ByteUtil.readBigEndian(data, pos, 2);
                    bar.selectAt(bar.keyCode);
                    pos += 2;
                }
                if (p < actionSlots.length) {
                    actionSlots[p] = bar;
                }
            }
            // Columns 0 and 8 share two fixed bars of state 50. With the defaults, one object sits
            // at 0, 9 and 18 and another at 8, 17 and 26.
            actionSlots[0] = new SelectionState(this);
            actionSlots[0].state = 50;
            actionSlots[0].imageId = 28680;
            actionSlots[(gridCols + 0)] = actionSlots[0];
            actionSlots[(gridCols * (pageCount - 1) + 0)] = actionSlots[0];
            actionSlots[8] = new SelectionState(this);
            actionSlots[8].state = 50;
            actionSlots[8].imageId = 28681;
            actionSlots[(gridCols + 8)] = actionSlots[8];
            actionSlots[(gridCols * (pageCount - 1) + 8)] = actionSlots[8];
            // A combo array is made only once, all zero, so every step stays empty until
            // readNameBuf fills it.
            if (slotBytes == null) {
                slotBytes = new byte[bufferSize];
                for (int i = 0; i < slotBytes.length; i++) {
                    slotBytes[i] = 0;
                }
            }
        }
        // Quests: the list is cleared, then each entry's 2-byte id is peeked, and readState
        // consumes it. A new quest is inserted by walking back from the end while it is preferred
        // over its predecessor, so the list stays ordered and ties keep arrival order; an id
        // repeated within one block is re-read in place and moved.
        if ((flags & 64) != 0) {
            sequenceList.clear();
            int p = pos + 1;
            for (int cnt = data[pos] & 255; cnt > 0; cnt--) {
                int j = findSequenceIndex(ByteUtil.readBigEndian(data, p, 2));
                if (j == -1) {
                    int at = sequenceList.size;
                    Quest q = new Quest(this);
                    p += q.readState(data, p);
                    for (; (at != 0) && (q.isPreferredOver((Quest) sequenceList.items[(at - 1)])); at--) {
                    }
                    sequenceList.insert(q, at);
                } else {
                    Quest q = (Quest) sequenceList.items[j];
                    p = q.readState(data, p) + p;
                    sequenceList.removeAt(j);
                    int at;
                    for (at = sequenceList.size;
                            (at > 0) && (q.isPreferredOver((Quest) sequenceList.items[(at - 1)]));
                            at--) {
                    }
                    sequenceList.insert(q, at);
                }
            }
            pos = p;
        }
        return pos - start;
    }

    /**
     * Reads bag rows: a count, then per row its index, row flag, size and an item count, each item
     * being a position byte plus data read with flags 6. Flags 1 replaces skillTable rows and
     * flags 2 replaces sleepSlots rows, created on first use; any other value updates the existing
     * skillTable rows in place. Returns the bytes read.
     */
    public final int readSkillSlots(byte[] data, int start, int flags) {
        int pos = start + 1;
        int count = data[start] & 255;
        Item[][] table;
        if (flags == 2) {
            if (this.sleepSlots == null) {
                this.tryFlags = new byte[Texts.itemCategories.length];
                int[] dims = {Texts.itemCategories.length, 1};
                this.sleepSlots = (Item[][]) Array.newInstance(Item.class, dims);
                this.skipCounts = new int[this.sleepSlots.length];
            }
            table = this.sleepSlots;
        } else {
            table = skillTable;
        }
        for (; count > 0; count--) {
            int idx = data[pos++] & 255;
            byte rowFlag = data[pos++];
            int rowSize = data[pos++] & 255;
            Item[] row = new Item[rowSize];
            if (flags == 1) {
                if ((idx < skillTable.length) && (idx < skillCounts.length) && (idx < rowFlags.length)) {
                    rowFlags[idx] = rowFlag;
                    skillCounts[idx] = rowSize;
                    if (skillCounts[idx] > maxSlotCount) {
                        maxSlotCount = skillCounts[idx];
                    }
                    skillTable[idx] = row;
                }
            } else if ((flags == 2) && (idx < sleepSlots.length) && (idx < tryFlags.length) && (idx < skipCounts.length)) {
                tryFlags[idx] = rowFlag;
                skipCounts[idx] = rowSize;
                sleepSlots[idx] = row;
            }
            // For flags 1 and 2 this picks up the fresh row just stored. An index past the table
            // leaves the fresh array unstored, so its items are read and discarded.
            if (idx < table.length) {
                row = table[idx];
            }
            for (int j = data[pos++] & 255; j > 0; j--) {
                int p = data[pos++] & 255;
                // Positions past the row still get parsed into a new Item, which keeps the offset
                // aligned.
                Item s = (p < row.length) ? row[p] : null;
                if (s == null) {
                    s = new Item();
                }
                s.index = (short) p;
                s.slotIndex = p;
                s.setIndex = (byte) idx;
                pos += s.readItem(data, pos, (byte) 6, p);
                if (p < row.length) {
                    row[p] = s;
                }
            }
        }
        // Flags 2 ends with an 8-byte stamp.
        if (flags == 2) {
            stampValue = ByteUtil.readLong(data, pos, 8);
            pos += 8;
        }
        // New bag rows change which items beat the worn ones and which groups the item bars show.
        if (flags == 1) {
            updateSkillBindings();
            if (actionSlots != null) {
                refreshItemSlots();
            }
        }
        return pos - start;
    }

    /**
     * Matches Link.height, not value, against categoryId; the first match from the start wins.
     */
    public final Link findLink(int categoryId) {
        if (linkList != null) {
            for (int i = 0; i < linkList.size; i++) {
                Link get = (Link) linkList.items[i];
                if (get.height == categoryId) {
                    return get;
                }
            }
        }
        return null;
    }

    /**
     * Searches from the end for the skill with this groupId.
     */
    public final Skill findSecondBuff(short node) {
        for (int i = secondBuffs.size; --i >= 0;) {
            Skill s = (Skill) secondBuffs.items[i];
            if (node == s.groupId) {
                return s;
            }
        }
        return null;
    }

    /**
     * The category code picks the list: 1 canvasSkills, 2 secondBuffs, 3 indexSkills, 10
     * threadSkills, and any other code finds nothing. Matching is by ownerId, searching from the
     * end.
     */
    public final Skill findSkill(int skillId, byte category) {
        ObjectList s;
        if (category == 1) {
            s = canvasSkills;
        } else if (category == 2) {
            s = secondBuffs;
        } else if (category == 3) {
            s = indexSkills;
        } else if (category == 10) {
            s = threadSkills;
        } else {
            s = null;
        }
        if (s != null) {
            for (int i = s.size; --i >= 0;) {
                Skill s1 = (Skill) s.items[i];
                if (skillId == s1.ownerId) {
                    return s1;
                }
            }
        }
        return null;
    }

    /**
     * Treats both ends of a card array as one list: enabled cards first in id order, then the
     * disabled ones, which addCard keeps ascending from the array's end. With 200 slots and
     * frontEnd 5, card 3 is frontCards[3], card 5 is frontCards[199] and card 7 is
     * frontCards[197]. Zone 3 indexes extraCards directly, and a negative id gives null.
     */
    public final RecordHeader getCard(int cardId, int zone) {
        if (cardId < 0) {
            return null;
        }
        switch (zone) {
            case 1:
                if (cardId < frontEnd) {
                    return frontCards[cardId];
                }
                return frontCards[(frontCards.length - 1 - (cardId - frontEnd))];
            case 2:
                if (cardId < backEnd) {
                    return backCards[cardId];
                }
                return backCards[(backCards.length - 1 - (cardId - backEnd))];
            default:
                return (RecordHeader) extraCards.items[cardId];
        }
    }

    public final void clearSkillNames() {
        slotList = null;
        slotBuffs = null;
        tagNames = null;
        bytesList = null;
    }

    /**
     * initArrays runs first. With accumulate the current value is added before storing, so super
     * is called with false to avoid adding twice. Code 200 is also mirrored into extraAttrs under
     * key 0, the key readCurrency uses for currency type 0.
     */
    @Override
    public final void setAttribute(int code, long value, boolean accumulate) {
        initArrays();
        if (accumulate) {
            value += getAttribute(code);
        }
        switch (code) {
            case 188: {
                returnValue = (int) value;
                // When the value equals the hero's group id, the hero's group marks are zeroed.
                if (returnValue == Game.hero.groupId) {
                    for (int i = 0; (Game.hero.groupMarks != null) && (i < Game.hero.groupMarks.length); i++) {
                        Game.hero.groupMarks[i] = 0;
                    }
                }
            }
            break;
            case 192: {
                skillStatA = (int) value;
            }
            break;
            case 193: {
                skillStatB = (int) value;
            }
            break;
            case 197: {
                progressValue = value;
            }
            break;
            case 200: {
                eventValue = (int) value;
                extraAttrs.put(new Integer(0), new Integer(eventValue));
            }
            break;
            case 201: {
                lastTime = value;
            }
            break;
            default:
                super.setAttribute(code, value, false);
        }
    }

    /**
     * Removes every skill with this owner id from the four lists. Walking each list backward keeps
     * removeAt from skipping entries.
     */
    public final void removeSkillsByKey(int key, boolean isBuff) {
        ObjectList[] lists = {threadSkills, indexSkills, canvasSkills, secondBuffs};
        for (int k = lists.length; --k >= 0;) {
            for (int i = lists[k].size; --i >= 0;) {
                if (((Skill) lists[k].items[i]).ownerId == key) {
                    lists[k].removeAt(i);
                }
            }
        }
    }

    /**
     * The newest event goes to index 0. If the event screen (1138) is open in state 1 with a
     * selection, the cursor moves down one to stay on the same event; it is then capped at the
     * list size.
     */
    public final void addEvent(SpriteHeader event) {
        if (eventList == null) {
            eventList = new ObjectList();
        }
        eventList.insert(event, 0);
        eventCount++;
        if ((Game.screen.id == 1138) && (Game.screenState == 1) && (context.eventCursor >= 0)) {
            context.eventCursor++;
        }
        if (context.eventCursor >= eventList.size) {
            context.eventCursor = eventList.size;
        }
    }

    /**
     * Picks activeBuff for the combo. Starting at slotCursor it tries at most slotBytes.length
     * steps, skipping zero steps and empty bars. A bar's skill is kept only if it is in
     * canvasSkills or indexSkills, evaluates to 2 or less (2 only when not silenced), and is not
     * blocked by shapeKind; the cursor stays on the chosen step. With slotBytes {3, 0, 5, 0, 0},
     * cursor 0 and bar 3 cooling down, it stops at cursor 2 on bar 5.
     */
    public final void updateTarget(Actor target) {
        if (slotBytes != null) {
            for (int i = 0; i < slotBytes.length; i++) {
                if (slotBytes[slotCursor] != 0) {
                    SelectionState bar = actionSlots[slotBytes[slotCursor]];
                    if (bar == null) {
                        slotCursor = ((slotCursor + 1) % slotBytes.length);
                    } else {
                        activeBuff = bar.target;
                        if ((activeBuff != null)
                                && (findSkill(activeBuff.ownerId, (byte) 1) == null)
                                && (findSkill(activeBuff.ownerId, (byte) 3) == null)) {
                            activeBuff = null;
                        }
                        if (activeBuff != null) {
                            int result = activeBuff.evaluateTarget(this, target);
                            if ((result > 2) || ((result == 2) && (silenced))) {
                                activeBuff = null;
                            }
                        }
                        if ((activeBuff != null) && ((activeBuff.blockFlags & shapeKind) == 0)) {
                            break;
                        }
                        if ((activeBuff != null) && ((activeBuff.blockFlags & shapeKind) != 0)) {
                            activeBuff = null;
                        }
                        slotCursor = ((slotCursor + 1) % slotBytes.length);
                    }
                } else {
                    slotCursor = ((slotCursor + 1) % slotBytes.length);
                }
            }
            // When no step qualifies, the base skill is used, unless shapeKind blocks it too, in
            // which case the fight ends.
            if (activeBuff == null) {
                activeBuff = findSkill(imageId, (byte) 1);
                if ((activeBuff.blockFlags & shapeKind) != 0) {
                    resetState();
                    return;
                }
            }
            return;
        }
        // Without a combo, only the base skill is queued.
        if (activeBuff == null) {
            activeBuff = findSkill(imageId, (byte) 1);
            if ((activeBuff.blockFlags & shapeKind) != 0) {
                resetState();
            }
        }
    }

    /**
     * Uses bag item slotIndex of row category on target, or on the hero when target is null. The
     * 7-byte command holds the category, the row flag, the slot, and the 4-byte big-endian typeId
     * at offsets 3 to 6. A slotIndex of -1 does nothing.
     */
    public final void useSkillSlot(Actor target, int category, int slotIndex) {
        if (slotIndex != -1) {
            Item slot = skillTable[category][slotIndex];
            Skill template = slot.skill;
            byte[] cmdData = new byte[7];
            cmdData[0] = (byte) category;
            cmdData[1] = rowFlags[category];
            cmdData[2] = (byte) slotIndex;
            ByteUtil.writeBigEndian(slot.typeId, 4, cmdData, 3);
            if (target == null) {
                castSkill(this, template, cmdData);
            } else {
                castSkill(target, template, cmdData);
            }
        }
    }

    /**
     * Finds the map zones, meaning ranges with scale 1, that the hero stands strictly inside,
     * testing each of a zone's rectangles with corners taken from history and samples. A zone
     * entered for the first time this stay is remembered and reported with the position and a 1526
     * query for its count. An invalid zone also opens screen 1503 and stops the walk; zones left
     * are forgotten, and standing in none clears the list.
     */
    public final void collectItems(PacketConnection entry) {
        int count = 0;
        int i = Game.mapData.blockTotal;
        while (--i >= 0) {
            if ((Game.mapData.valueRanges[i] == null) || (Game.mapData.valueRanges[i].scale != 1)) {
                continue;
            }
            boolean inZone = false;
            // j steps over coordinate pairs from the last rectangle down, so extent 2 gives j = 2
            // and then 0.
            for (int j = Game.mapData.valueRanges[i].extent << 1; (j -= 2) >= 0;) {
                if ((posX > Game.mapData.valueRanges[i].history[j])
                        && (posX < Game.mapData.valueRanges[i].samples[j])
                        && (posY > Game.mapData.valueRanges[i].history[j + 1])
                        && (posY < Game.mapData.valueRanges[i].samples[j + 1])) {
                    count++;
                    inZone = true;
                    break;
                }
            }
            if (inZone) {
                if (activeZones.indexOf(Game.mapData.valueRanges[i]) < 0) {
                    activeZones.add(Game.mapData.valueRanges[i]);
                    if (!Game.mapData.valueRanges[i].valid) {
                        context.openScreen(1503, 0, 1100);
                        targetMode = 0;
                        rewindPath(true);
                    }
                    entry.sendMove(posX, posY, direction, targetMode, false, false);
                    entry.queryBytes(1526, Game.mapData.valueRanges[i].count);
                }
            } else {
                activeZones.remove(Game.mapData.valueRanges[i]);
            }
        }
        if (count == 0) {
            activeZones.clear();
        }
    }

    /**
     * Builds a type 5 path node for the cast motion and plays it. With flag false the motion id is
     * slotCost in form 0 or targetRadius otherwise, and the target may also receive the skill's
     * mid and tail effects. With flag true the stack fields are used, the hold time goes into
     * source, and the skill becomes the held one; a motion id of 0 plays nothing.
     */
    public final void applyBuff(Skill skill, Actor target, boolean flag) {
        // Low 28 bits of the frame time, passed as the start time of the effects.
        int lo = (int) (Game.frameTime & 0xfffffffL);
        short resultId;
        byte source;
        short[] ids;
        short[] extra;
        if (!flag) {
            int i;
            if (getCurForm() == 0) {
                resultId = skill.slotCost;
                // Each 4-byte record holds a 2-byte id at offset 2, so 8 bytes give two ids, read
                // from bytes 2-3 and 6-7.
                ids = new short[(skill.extraBytes == null) ? (0)
                        : (skill.extraBytes.length >> 2)];
                for (i = ids.length; --i >= 0;) {
                    ids[i] = ((short) ByteUtil.readBigEndian(
                            skill.extraBytes, (i << 2) + 2, 2));
                }
            } else {
                resultId = skill.targetRadius;
                ids = new short[(skill.optionalData == null)
                        ? (0) : (skill.optionalData.length >> 2)];
                for (i = ids.length; --i >= 0;) {
                    ids[i] = ((short) ByteUtil.readBigEndian(
                            skill.optionalData, (i << 2) + 2, 2));
                }
            }
            extra = new short[(skill.leadData == null) ? 0 : skill.leadData.length >> 2];
            for (i = extra.length; --i >= 0;) {
                extra[i] = ((short) ByteUtil.readBigEndian(
                        skill.leadData, (i << 2) + 2, 2));
            }
            short[] targets = new short[(skill.midData == null) ? 0 : skill.midData.length >> 2];
            for (i = targets.length; --i >= 0;) {
                targets[i] = ((short) ByteUtil.readBigEndian(
                        skill.midData, (i << 2) + 2, 2));
            }
            if (!skill.stackable) {
                target.applyBuffs(targets, 2, false, lo, 0);
            }
            // Tail records keep their id in their first two bytes instead.
            if (skill.tailData != null) {
                targets = new short[skill.tailData.length >> 2];
                for (i = targets.length; --i >= 0;) {
                    targets[i] = ((short) ByteUtil.readBigEndian(
                            skill.tailData, i << 2, 2));
                }
                target.applyBuffs(targets, 2, false, lo, 0);
            }
            // pendingMove is raised when no command bytes are pending, or when some are and the
            // skill keeps moving with any of targetFlags bits 0x2, 0x10 or 0x20.
            if ((pendingSkillBytes == null) || ((pendingSkillBytes != null) && (skill.keepsMoving)
                    && (((skill.targetFlags & 0x0002) != 0) || ((skill.targetFlags & 0x0010) != 0) || ((skill.targetFlags & 0x0020) != 0)))) {
                pendingMove = true;
            }
            if ((pendingSkillBytes != null) && (chainAfterItem)) {
                pendingMove = true;
                activeBuff = findSkill(imageId, (byte) 1);
            }
            source = 0;
        } else {
            source = (byte) skill.holdSeconds;
            if (getCurForm() == 0) {
                resultId = skill.stackMin;
                ids = new short[(skill.stackLeadData == null)
                        ? 0 : skill.stackLeadData.length >> 2];
                for (int i = ids.length; --i >= 0;) {
                    ids[i] = ((short) ByteUtil.readBigEndian(
                            skill.stackLeadData, (i << 2) + 2, 2));
                }
            } else {
                resultId = skill.stackMax;
                ids = new short[(skill.stackTailData == null) ? 0 : (skill.stackTailData.length >> 2)];
                for (int i = ids.length; --i >= 0;) {
                    ids[i] = ((short) ByteUtil.readBigEndian(
                            skill.stackTailData, (i << 2) + 2, 2));
                }
            }
            extra = null;
            inCasting = true;
            castingBuff = skill;
            if (skill.groupId != 0) {
                channeling = true;
            }
        }
        // Layout: 5, x, y, facing bits above the motion id, source above the id count, the ids,
        // then either 256, or 768 followed by the target's position, the extra count and the
        // extras. Three ids without extras give 6 + 3 = 9 shorts; three ids with two extras give 9
        // + 2 + 3 = 14.
        int dataLen = 6 + ids.length;
        if ((extra != null) && (extra.length > 0)) {
            dataLen = dataLen + extra.length + 3;
        }
        if (resultId != 0) {
            short[] pkt = new short[(dataLen)];
            pkt[0] = 5;
            pkt[1] = posX;
            pkt[2] = posY;
            pkt[3] = (short) (direction >> 3 << 8 | resultId);
            pkt[4] = (short) (source << 8 | ids.length);
            System.arraycopy(ids, 0, pkt, 5, ids.length);
            if ((extra != null) && (extra.length > 0)) {
                pkt[ids.length + 5] = 768;
                pkt[ids.length + 6] = target.posX;
                pkt[ids.length + 7] = target.posY;
                pkt[ids.length + 8] = (short) extra.length;
                System.arraycopy(extra, 0, pkt, ids.length + 9, extra.length);
            } else {
                pkt[ids.length + 5] = 256;
            }
            // The motion is backdated by 500 ms plus 128 ms per queued path node.
            int delay = 500;
            if (movePath != null) {
                delay += (movePath.length << 7);
            }
            applyPathNode(pkt, ByteUtil.getTimeMillis() - delay);
        }
    }

    /**
     * Inserts a card only once, keeping each half sorted by id. Enabled cards shift larger ids up
     * one from the front; disabled cards shift larger ids toward the front from the end, so with 5
     * at 199, adding a disabled 3 moves 5 to 198 and puts 3 at 199. A full array, where frontEnd
     * has passed cardHead, drops the card.
     */
    public final void addCard(RecordHeader card, int zone) {
        if (findCardIndex(card.id, zone) != -1) {
            return;
        }
        int index;
        switch (zone) {
            case 1:
                if (frontEnd > cardHead) {
                    return;
                }
                if (card.enabled) {
                    index = frontEnd;
                    for (; (index > 0) && (frontCards[(index - 1)].id > card.id);
                            index--) {
                        frontCards[index] = frontCards[(index - 1)];
                    }
                    frontCards[index] = card;
                    frontEnd += 1;
                } else {
                    index = cardHead;
                    for (; (index < maxNodes - 1)
                            && (frontCards[(index + 1)].id > card.id);
                            index++) {
                        frontCards[index] = frontCards[(index + 1)];
                    }
                    frontCards[index] = card;
                    cardHead -= 1;
                }
                break;
            case 2:
                if (backEnd > cardTail) {
                    return;
                }
                if (card.enabled) {
                    index = backEnd;
                    for (; (index > 0) && (backCards[(index - 1)].id > card.id);
                            index--) {
                        backCards[index] = backCards[(index - 1)];
                    }
                    backCards[index] = card;
                    backEnd += 1;
                } else {
                    index = cardTail;
                    for (; (index < maxSlots - 1)
                            && (backCards[(index + 1)].id > card.id);
                            index++) {
                        backCards[index] = backCards[(index + 1)];
                    }
                    backCards[index] = card;
                    cardTail -= 1;
                }
                break;
        }
    }

    /**
     * Draws the hold bar only during a held skill: a black 60 by 5 box centred on x, then a white
     * fill of up to 56 px for holdTimer over 100 per hold second, capped when full. holdSeconds 3
     * and holdTimer 150 give 150 * 56 / 300 = 28 px.
     */
    public final void drawStatus(Painter g, int x, int y) {
        if (!inCasting) {
            return;
        }
        g.setColor(0);
        g.fillRect(x - 30, y, 60, 5);
        g.setColor(16777215);
        if (castingBuff == null) {
            return;
        }
        if (castingBuff.holdSeconds != 0) {
            int v = castingBuff.holdTimer;
            v = v >= 100 * castingBuff.holdSeconds
                    ? 100 * castingBuff.holdSeconds : v;
            int w = v * 56 / (100 * castingBuff.holdSeconds);
            g.fillRect(x - 30 + 2, y + 1, w, 3);
        }
    }

    /**
     * A full rewind also forgets the last facing sent, so updateStance sends the next one; any
     * rewind makes the next cast resend the position.
     */
    @Override
    public final void rewindPath(boolean reset) {
        super.rewindPath(reset);
        if (reset) {
            lastFlag = 0;
        }
        lastPosX = -1;
    }

    /**
     * Starts a walk to (startX, startY) that stops interval short, using mode for the path search,
     * and returns whether the walk started. It returns false at once when silenced, stunned or
     * frozen, or when already within interval. The facing is turned toward the point even if no
     * path is found.
     */
    public final boolean moveTo(short startX, short startY, int interval, int mode) {
        if ((!silenced) && (!stunned) && (!frozen)) {
            if (interval >= distanceTo(startX, startY)) {
                return false;
            }
            direction = getDirectionOf(startX, startY);
            direction |= direction << 3;
            ObjectList find = Actor.getMapGrid().findPath(posX, posY, startX,
                    startY, ((short) interval), mode);
            // A usable path needs the start plus at least one more point. The node is type 7:
            // start position, motion above the step count, then each further point, so three
            // points give 8 shorts and a count of 2; a null point leaves zeros.
            if ((find != null) && (find.size >= 2)) {
                int num = find.size;
                byte[] path = new byte[(num << 2) + 1];
                short[] info = new short[(num << 1) + 2];
                info[0] = 7;
                info[1] = posX;
                info[2] = posY;
                info[3] = (short) (((motion & 255) << 8) + (num - 1));
                path[0] = (byte) num;
                ByteUtil.writeBigEndian(posX, 2, path, 1);
                ByteUtil.writeBigEndian(posY, 2, path, 3);
                for (int i = 1; i < num; i++) {
                    short[] next = (short[]) find.items[i];
                    if (next == null) {
                        continue;
                    }
                    info[(i << 1) + 2] = next[0];
                    info[(i << 1) + 3] = next[1];
                }
                applyPathNode(info, ByteUtil.getTimeMillis());
                lastCastTime = Game.frameTime;
                lastLatency = (short) (int) (ByteUtil.nowMillis() - lastCastTime);
                applyPathNode(info, 0);
                // the server is told the walk: the path's points from here, as 1506
                sendPath(info, 0);
                lastPosX = -1;
                return true;
            }
            // No path: the walk and the queued cast end. For modes of 0 or less the player is told
            // which case it was: no path at all, or a path too short to walk.
            isCasting = false;
            resetState();
            if (mode <= 0) {
                if (find == null) {
                    context.showMessage("\u6ca1\u6709\u8def\u5f84\u53ef\u5230\u8fbe\u76ee\u6807\u5904\u6216\u8005\u60a8\u5df2\u5230\u8fbe\u76ee\u6807\u5904",
                            (byte) 2, 0);
                } else {
                    context.showMessage("\u60a8\u5df2\u5230\u8fbe\u76ee\u6807\u5904", (byte) 2, 0);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reads quest templates: a count, then per entry id (4), title (1-byte length), description
     * (2-byte length), progress (1), parent id (4), state (1) and reward (1). Returns the bytes
     * read.
     */
    public final int readTemplates(byte[] data, int start) {
        int pos = start + 1;
        int cnt = data[start] & 255;
        templatesA = new QuestNode[cnt];
        for (int i = 0; i < cnt; i++) {
            templatesA[i] = new QuestNode(ByteUtil.readBigEndian(data, pos, 4));
            pos += 4;
            int len = data[pos++] & 255;
            templatesA[i].title = ByteUtil.decodeUtf8(data, pos, len);
            pos += len;
            int len2 = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            templatesA[i].description = ByteUtil.decodeUtf8(data, pos, len2);
            pos += len2;
            templatesA[i].progress = (data[pos++] & 255);
            templatesA[i].parentId = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            templatesA[i].state = (data[pos++] & 255);
            templatesA[i].reward = (data[pos++] & 255);
        }
        return pos - start;
    }

    /**
     * Searches marks from the end for the given subtype; returns null when none matches or none
     * were read.
     */
    public final StringBlock findMark(int id) {
        if (marks != null) {
            int i = marks.length;
            do {
                if (--i < 0) {
                    return null;
                }
            } while (marks[i].subtype != id);
            return marks[i];
        }
        return null;
    }

    /**
     * True when any candidate id resolves in the terrain to an actor with isNpc set; null entries
     * are skipped.
     */
    public final boolean hasAliveTarget() {
        for (int i = candidateIds.size; --i >= 0; ) {
            Integer uid = (Integer) candidateIds.items[i];
            if (uid == null) {
                continue;
            }
            Actor actor = Actor.terrain.findById(uid);
            if ((actor != null) && (actor.isNpc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads an 8-byte stamp and returns that length.
     */
    public final int readHeader(byte[] data, int pos) {
        stampValue = ByteUtil.readLong(data, pos, 8);
        return 8;
    }

    /**
     * bagNumber is 1-based. The held count is returned to its table slot and unlocked.
     */
    public final void clearPending() {
        if (castState != null) {
            int tabBase = castState.bagNumber - 1;
            int slotIdx = castState.index;
            skillTable[tabBase][slotIdx].stackCount += castState.stackCount;
            skillTable[tabBase][slotIdx].locked = false;
            castState = null;
        }
        // The cast counters restart whether or not an item was held.
        castCounter = 0;
        commandTick = 0;
        repeatTick = 0;
    }

    public final void removeFromSequence(int seqId) {
        int i = findSequenceIndex(seqId);
        if (i != -1) {
            sequenceList.removeAt(i);
        }
    }

    /**
     * Reads the entity id (4) and the profile section, which carries no flag byte here, then a
     * 1-byte count of stat entries: a key byte plus 10 bytes, with 2 more for key 8. Keys 3 and 8
     * take 11 + 13 = 24 bytes. Returns the bytes read.
     */
    public final int readSceneData(byte[] data, int start) {
        entityId = ByteUtil.readBigEndian(data, start, 4);
        int pos = start + 4;
        pos += readSkillData(data, pos, (byte) 1);
        int size = data[pos] & 255;
        pos++;
        for (; size > 0; size--) {
            byte key = data[pos];
            setSkillData(key, data, pos + 1);
            pos += 1 + 10;
            if (key == 8) {
                pos += 2;
            }
        }
        return pos - start;
    }

    /**
     * Chooses a target and starts the combo on it. The first candidate that resolves, lacks flag
     * bit 8, is neither hidden nor scripted, needs refresh and is within 300 wins; otherwise the
     * closest search around the anchor runs with recentTargets. Players are selected directly and
     * NPCs only when in the target list. Rejected ids join recentTargets for the next search, and
     * finding nothing empties that list.
     */
    public final void selectNearestTarget() {
        resetState();
        selectedTargetId = 0;
        Actor target = null;
        int targetId = 0;
        for (int i = 0; (i < candidateIds.size) && (target == null); i++) {
            targetId = (Integer) candidateIds.items[i];
            if (targetId > 0) {
                target = Game.scene.findById(targetId);
                if ((target == null)
                        || ((target.flags & 8) != 0)
                        || (target.isHidden) || (target.isScripted)
                        || (!target.needsRefresh)
                        || (target.distanceTo(posX,
                        posY) > 300)) {
                    target = null;
                    targetId = 0;
                }
            }
        }
        if (targetId <= 0) {
            targetId = Game.scene.findClosestTarget(recentTargets, rangeCap, anchorU, anchorV, false);
        }
        if (targetId <= 0) {
            selectedTargetId = 0;
            recentTargets = null;
        } else {
            if (target == null) {
                target = Game.scene.findById(targetId);
            }
            if (isValidTarget(target)) {
                if (!target.isNpc) {
                    selectedTargetId = targetId;
                } else if (target.inTargetList()) {
                    selectedTargetId = targetId;
                } else {
                    addRecentTarget(targetId);
                }
            } else {
                addRecentTarget(targetId);
            }
        }
        if (selectedTargetId != 0) {
            slotCursor = 0;
            hasSlots = true;
        }
    }

    /**
     * Removes the first minion with this id by shifting the later entries down one and lowering
     * the count.
     */
    public final void removeMinion(int id) {
        if (subActors != null) {
            for (int i = subActors.length; --i >= 0;) {
                if ((subActors[i] == null)
                        || (subActors[i].entityId != id)) {
                    continue;
                }
                while (i < subActors.length - 1) {
                    subActors[i] = subActors[(i + 1)];
                    i++;
                }
                subActorCount -= 1;
                return;
            }
        }
    }

    /**
     * True when some reward group's level lies in (rangeStart, rangeEnd]: with 10 and 20, levels
     * 11 to 20 count and 10 does not. An empty range returns false without reading rewardGroups.
     */
    public final boolean hasInRange() {
        if (rangeEnd > rangeStart) {
            for (int i = 0; i < rewardGroups.length; i++) {
                if ((rewardGroups[i].level > rangeStart) && (rewardGroups[i].level <= rangeEnd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers the codes kept in fields here. Codes 188 and 197, which setAttribute also stores
     * here, fall through to super like all other codes.
     */
    @Override
    public final long getAttribute(int code) {
        switch (code) {
            case 192:
                return skillStatA;
            case 193:
                return skillStatB;
            case 200:
                return eventValue;
            case 201:
                return lastTime;
        }
        return super.getAttribute(code);
    }

    /**
     * Scans rows from the last to the first, looking only at the first skillCounts[i] slots of
     * each; category -1 searches every row. Returns the first item with this typeId.
     */
    public final Item findSkillHelper(int skillId, int category) {
        for (int i = this.skillTable.length; --i >= 0;) {
            if ((i == category) || (category == -1)) {
                for (int j = 0; j < this.skillCounts[i]; j++) {
                    if ((skillTable[i] != null)
                            && (skillTable[i][j] != null)
                            && (skillTable[i][j].typeId == skillId)) {
                        return skillTable[i][j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the event list: limit (1), count (1), secondary count (1), then each event in three
     * parts. Inserting at 0 leaves the last event read first. Events with mask bit 0 clear count
     * as passive, and any passive event raises the notice when none is showing.
     */
    public final void readEvents(byte[] data, int start) {
        eventList = new ObjectList();
        int pos = start + 1;
        eventLimit = data[start] & 255;
        eventCount = data[pos++] & 255;
        secondaryEventCount = data[pos++] & 255;
        passiveCount = 0;
        for (int i = 0; i < eventCount + secondaryEventCount; i++) {
            SpriteHeader event = new SpriteHeader();
            pos += event.readFrom(data, pos, 0);
            pos += event.readFrom(data, pos, 1);
            pos += event.readFrom(data, pos, 2);
            if ((event.mask & 1) == 0) {
                passiveCount++;
            }
            eventList.insert(event, 0);
        }
        if (!context.hasNotice && passiveCount > 0) {
            hasNewEvents = true;
            context.hasNotice = true;
            context.noticeTime = Game.frameTime;
        }
    }

    public final boolean actionSlotsEmpty() {
        int i = actionSlots.length;
        while (--i >= 0) {
            if (actionSlots[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks in canvasSkills, then threadSkills, secondBuffs and indexSkills, and returns the first
     * match.
     */
    public final Skill findAnySkill(int id) {
        Skill s = findSkill(id, (byte) 1);
        if (s == null) {
            s = findSkill(id, (byte) 10);
        }
        if (s == null) {
            s = findSkill(id, (byte) 2);
        }
        if (s == null) {
            s = findSkill(id, (byte) 3);
        }
        return s;
    }

    /**
     * While locked, picks the nearest candidate, counting NPCs 100 closer: a player at 150 loses
     * to an NPC at 230, which scores 130. A score below 200 makes it the target; otherwise the
     * lock and the target are dropped.
     */
    public final void updateNearestTarget() {
        if (targetLocked) {
            int nearest = 0;
            int minDist = 1000;
            for (int i = candidateIds.size; --i >= 0;) {
                int candId = (Integer) candidateIds.items[i];
                Actor cand = Actor.terrain.findById(candId);
                if (cand != null) {
                    int dis = ByteUtil.distance(cand.posX - posX,
                            cand.posY - posY);
                    if (cand.isNpc) {
                        dis -= 100;
                    }
                    if (dis < minDist) {
                        minDist = dis;
                        nearest = candId;
                    }
                }
            }
            if (minDist < 200) {
                selectedTargetId = nearest;
            } else {
                selectedTargetId = -1;
                targetLocked = false;
            }
        }
    }

    /**
     * Fills a fresh 5-step combo with up to 5 bytes after the count; the remaining steps stay 0.
     */
    public final void readNameBuf(byte[] data, int pos) {
        int cnt = data[pos++] & 255;
        slotBytes = new byte[5];
        for (int i = 0; (i < cnt) && (i < slotBytes.length); i++) {
            slotBytes[i] = data[pos++];
        }
    }

    public final void clearTarget() {
        selectedTargetId = -1;
        castTargetId = 0;
        targetName = "";
        targetActor = null;
        targetLocked = false;
    }

    /**
     * Stops walking and targeting, ends the held skill, and switches auto fight off, telling the
     * server if it was on, before rewinding the path.
     */
    public final void reset() {
        isCasting = false;
        clearTarget();
        paintFlag = false;
        channeling = false;
        activeBuff = null;
        resetAll();
        rewindPath(true);
    }

    /**
     * Searches only the first subActorCount entries, from the end.
     */
    public final Actor2 findSubActor(int id) {
        if (subActors != null) {
            int i = this.subActorCount;
            do {
                if (--i < 0) {
                    return null;
                }
            } while ((subActors[i] == null) || (subActors[i].entityId != id));
            return subActors[i];
        }
        return null;
    }

    /**
     * Flips auto fight. Switching on stores the position as the search anchor, and switching off
     * clears the cast state. The new state is sent together with the auto flag, using byte 5 of
     * the built request as the message id.
     */
    public final void togglePause() {
        paused = (!paused);
        if (paused) {
            anchorU = posX;
            anchorV = posY;
        } else {
            resetState();
        }
        if (Game.net != null) {
            byte[] b = Game.net.buildAutoFight(paused, Game.autoFlags > 0);
            Game.net.send(0, b[5], b, 120000);
        }
    }

    /**
     * Replaces marks with a count followed by that many parsed blocks.
     */
    public final void readMarks(byte[] data, int start) {
        int pos = start + 1;
        int size = data[start] & 255;
        marks = new StringBlock[size];
        for (int i = 0; i < size; i++) {
            marks[i] = new StringBlock();
            pos += marks[i].parse(data, pos);
        }
    }

    /**
     * Returns the highest bar index whose key matches, or 0 when none does; callers treat 0 as no
     * match.
     */
    public final int findActionSlot(int key) {
        if (actionSlots != null) {
            int i = actionSlots.length;
            do {
                if (--i < 0) {
                    return 0;
                }
            } while ((actionSlots[i] == null) || (actionSlots[i].keyCode != key));
            return i;
        }
        return 0;
    }

    /**
     * Reads worn items: gearState, a skipped byte and a count, then per item its slot (clamped to
     * the last slot) and the item read with flags 28. Item types 2 and 18 carry an extra part,
     * read with flags 32 and 64. Slots 0-8 other than 6 and 7 end with a stat block handed to
     * setSkillData and then consumed by readItem with flags 1. New slots start with a stack of 1;
     * returns the bytes read.
     */
    public final int readEquipment(byte[] data, int start) {
        gearState = data[start];
        int countPos = start + 1 + 1;
        int pos = countPos + 1;
        for (int count = data[countPos] & 255; count > 0; count--) {
            int slot = data[pos++] & 255;
            if (slot >= equipSlots.length) {
                slot = equipSlots.length - 1;
            }
            if (equipSlots[slot] == null) {
                equipSlots[slot] = new Item();
                equipSlots[slot].stackCount = 1;
            }
            pos = equipSlots[slot].readItem(data, pos, (byte) 28, 0) + pos;
            if (equipSlots[slot].itemType == 2) {
                pos += equipSlots[slot].readItem(data, pos, (byte) 32, 0);
            }
            if (equipSlots[slot].itemType == 18) {
                pos += equipSlots[slot].readItem(data, pos, (byte) 64, 0);
            }
            equipSlots[slot].parsed = true;
            if (slot <= 8 && slot != 6 && slot != 7) {
                setSkillData((byte) slot, data, pos);
                pos += equipSlots[slot].readItem(data, pos, (byte) 1, (byte) slot);
            }
            equipSlots[slot].index = (short) slot;
        }
        return pos - start;
    }

    /**
     * Refreshes all bag and worn items and sets hasBuffs when a worn item has an aura, enchant or
     * socket. Tradable items of type 1, subtype 6 from rows 2 up go into pendingBuffs. The sum of
     * their typeIds is compared with the game's stored score, and a higher sum raises the notice.
     */
    public final void refreshSkills2() {
        for (int col = 0; col < this.skillTable.length; col++) {
            for (int row = 0; (this.skillTable[col] != null)
                    && (row < this.skillCounts[col]); row++) {
                if (skillTable[col][row] == null) {
                    continue;
                }
                skillTable[col][row].refresh();
            }
        }
        int total;
        hasBuffs = false;
        for (int idx = 0; idx < this.equipSlots.length; idx++) {
            if (equipSlots[idx] == null) {
                continue;
            }
            equipSlots[idx].refresh();
            if ((equipSlots[idx].hasAura)
                    || (equipSlots[idx].hasEnchant)
                    || (equipSlots[idx].hasSocket)) {
                hasBuffs = true;
            }
        }
        pendingBuffs = new ObjectList();
        total = 0;
        for (int col = 2; col < this.skillTable.length; col++) {
            for (int row = 0; (this.skillTable[col] != null)
                    && (row < this.skillTable[col].length); row++) {
                if ((skillTable[col][row] == null)
                        || (skillTable[col][row].itemType != 1)
                        || (skillTable[col][row].subType != 6)
                        || (!skillTable[col][row].tradable)) {
                    continue;
                }
                pendingBuffs.add(skillTable[col][row]);
                total = total + skillTable[col][row].typeId;
            }
        }
        if (pendingBuffs.size != 0) {
            if (total > context.buffScore) {
                context.hasNotice = true;
            }
            context.noticeTime = Game.frameTime;
        }
        context.buffScore = total;
    }

    /**
     * Reads the level range from two bytes, then templates as in readTemplates but without
     * progress, ordered state, parent id, reward. Reward groups follow: level, item count, and per
     * item typeId (4), name (1-byte length), flags (2) and count (1). Returns the bytes read.
     */
    public final int readRewardGroups(byte[] data, int start) {
        int pos = start + 1;
        rangeStart = data[start] & 255;
        rangeEnd = data[pos++] & 255;
        int cnt = data[pos++] & 255;
        templatesB = new QuestNode[cnt];
        for (int i = 0; i < cnt; i++) {
            templatesB[i] = new QuestNode(ByteUtil.readBigEndian(data, pos, 4));
            pos += 4;
            int len = data[pos++] & 255;
            templatesB[i].title = ByteUtil.decodeUtf8(data, pos, len);
            templatesB[i].progress = 0;
            pos += len;
            int len2 = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            templatesB[i].description = ByteUtil.decodeUtf8(data, pos, len2);
            pos += len2;
            templatesB[i].state = data[pos++] & 255;
            templatesB[i].parentId = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            templatesB[i].reward = data[pos++] & 255;
        }
        int groupCount = data[pos++] & 255;
        rewardGroups = new ItemGroup[groupCount];
        for (int i = 0; i < groupCount; i++) {
            rewardGroups[i] = new ItemGroup();
            rewardGroups[i].level = data[pos++] & 255;
            int itemCount = data[pos++] & 255;
            rewardGroups[i].items = new Item[itemCount];
            for (int j = 0; j < itemCount; j++) {
                rewardGroups[i].items[j] = new Item();
                rewardGroups[i].items[j].typeId = ByteUtil.readBigEndian(data, pos, 4);
                pos += 4;
                int len = data[pos++] & 255;
                rewardGroups[i].items[j].name = ByteUtil.decodeUtf8(data, pos, len);
                pos += len;
                rewardGroups[i].items[j].flags = (short) ByteUtil.readBigEndian(data, pos, 2);
                pos += 2;
                rewardGroups[i].items[j].stackCount = (short) (data[pos++] & 255);
            }
        }
        return pos - start;
    }

    /** When updateInput last ran the skills' cooldowns down. */
    private long cooldownTime;

    /**
     * Runs one frame of hero control. The order matters because each step reads what the earlier
     * ones chose: target cycling and tap selection, the target drop, key walking, tap walking,
     * automatic steps, the fire key, page and bar keys, the cooldown tick, and last the cast of
     * activeBuff.
     */
    public final void updateInput() {
        isCasting = isOnCurve();
        if (!paused) {
            // Target cycling key: the current target is remembered and the closest other one
            // within 300 is taken. When none is left, the hero targets itself and the remembered
            // list is reset.
            if (((!Game.menuLocked) || (Widget.focusState != 0)) && IxviLix.SwordCanvas.isKeyPressed(2048)) {
                pendingCommand = 0;
                activeBuff = null;
                hasSlots = false;
                pendingSkillBytes = null;
                targetLocked = false;
                addRecentTarget(selectedTargetId);
                int next = Actor.terrain.findClosestTarget(recentTargets, 300, this.posX, this.posY, true);
                if (next < 0) {
                    selectedTargetId = entityId;
                    recentTargets = null;
                } else {
                    selectedTargetId = next;
                }
            }
            // While idle with a target mode set, the target follows the terrain's last hitter.
            if ((targetMode != 0) && (!isOnCurve()) && (!targetLocked)
                    && (pendingCommand == 0)) {
                recentTargets = null;
                selectedTargetId = Actor.terrain.lastHitId;
            }
            Actor a0;
            // A tap on an actor selects it and consumes the tap, so the tap walk below does not
            // also run. The fire key is released when the tap hits a player or the already
            // selected actor.
            if ((!context.isMenuOpen())
                    && (IxviLix.SwordCanvas.isInputEnabled())
                    && (IxviLix.SwordCanvas.pointerX >= 0)) {
                a0 = Actor.terrain.pickAt(IxviLix.SwordCanvas.pointerX
                                + Game.cameraX,
                        IxviLix.SwordCanvas.pointerY + Game.cameraY);
                if (a0 != null) {
                    if ((!a0.isNpc) || (selectedTargetId == a0.entityId)) {
                        IxviLix.SwordCanvas.releaseKey(131072);
                    }
                    if (selectedTargetId != a0.entityId) {
                        if (isCasting) {
                            isCasting = false;
                            rewindPath(true);
                        }
                        resetState();
                        selectedTargetId = a0.entityId;
                    }
                    recentTargets = null;
                    IxviLix.SwordCanvas.pointerX = -1;
                    IxviLix.SwordCanvas.pointerY = -1;
                    IxviLix.SwordCanvas.pressX = -1;
                    IxviLix.SwordCanvas.pressY = -1;
                }
            } else {
                a0 = null;
            }
            if ((a0 == null) && (selectedTargetId != 0)) {
                a0 = Actor.terrain.findById(selectedTargetId);
            }
            if (a0 != null) {
                short ax = a0.posX;
                short ay = a0.posY;
                int r = Game.halfWidth;
                // The drop range is the screen's half-width, never below twice its half-height.
                if (r < Game.halfHeight << 1) {
                    r = Game.halfHeight << 1;
                }
                // The target is dropped when its state bit 2 is set, or when it is farther than r
                // and is not a locked NPC. Half sizes of 120 and 160 give r = 320.
                if (((a0.stateMask & 2) != 0)
                        || ((ByteUtil.distance(ax - this.posX, ay - this.posY) > r)
                        && ((!a0.isNpc) || (!targetLocked)))) {
                    selectedTargetId = -1;
                    targetLocked = false;
                }
            }
        }
        // 122880 covers bits 13-16, the same four bits that heldKeys >> 13 & 15 turns into an
        // index into Actor.directions.
        if (IxviLix.SwordCanvas.isKeyHeld(122880) && !silenced && !stunned && !frozen) {
            // While stalling, movement is refused with a message and the frame ends here.
            if (isStalling) {
                context.showMessage("\u6446\u644a\u72b6\u6001\u4e0b\u4e0d\u80fd\u79fb\u52a8", (byte) 1,
                        3000);
                return;
            }
            pathFlag = false;
            pathStepY = 0;
            pathStepX = 0;
            lockTargetId = 0;
            resetAll();
            if (isCasting) {
                isCasting = false;
                lockTargetId = 0;
                rewindPath(true);
            } else if (IxviLix.SwordCanvas.isKeyPressed(122880)) {
                rewindPath(false);
            }
            resetCasting();
            if (inCasting && !paintFlag) {
                targetLocked = false;
            }
            // The held direction bits index weightTable for the stance, and motion goes along as
            // the face flag.
            updateStance(Actor.weightTable[((IxviLix.SwordCanvas.heldKeys >> 13) & 15)],
                    motion);
        }
        if ((!context.isMenuOpen())
                && (IxviLix.SwordCanvas.isInputEnabled())) {
            // Tap walk: the current walk and queue end, then the hero walks to the first walkable
            // spot around the tapped point with stop distance 0.
            if (IxviLix.SwordCanvas.pointerX >= 0) {
                if (isStalling) {
                    context.showMessage("\u6446\u644a\u72b6\u6001\u4e0b\u4e0d\u80fd\u79fb\u52a8",
                            (byte) 1, 3000);
                    return;
                }
                pathFlag = false;
                pathStepY = 0;
                pathStepX = 0;
                lockTargetId = 0;
                resetAll();
                if (isCasting) {
                    isCasting = false;
                    lockTargetId = 0;
                    rewindPath(true);
                } else {
                    rewindPath(false);
                }
                resetCasting();
                int dx = Game.cameraX + IxviLix.SwordCanvas.pointerX;
                int dy = Game.cameraY + IxviLix.SwordCanvas.pointerY;
                // the touch point is consumed: the walk goes on along its path, not restarted each frame
                IxviLix.SwordCanvas.pointerX = -1;
                // offsets probed around the tapped point, widening each round
                byte[] step = new byte[8];
                // The pairs are (0, -8), (-8, 0), (0, 8) and (8, 0), scaled by the round number,
                // so round 0 tests the tapped point itself and round 9 points 72 away. Bounds are
                // checked on coordinates shifted right by 4, walkability by 3.
                step[1] = -8;
                step[2] = -8;
                step[5] = 8;
                step[6] = 8;
                boolean found = false;
                for (int i = 0; (i < 10) && (!found); i++) {
                    int j = 0;
                    while (j < 8) {
                        int tx = dx + step[j++] * i;
                        int ty = step[j++] * i + dy;
                        if (Actor.mapGrid.inBounds(tx >> 4, ty >> 4) && Actor.mapGrid.isWalkable(tx >> 3, ty >> 3)) {
                            isCasting = moveTo((short) tx, (short) ty, 0,
                                    maxRange);
                            // Any walkable spot ends the search, even when moveTo then fails.
                            found = true;
                            break;
                        }
                    }
                }
                // A started walk shows effect 107 at the tapped point.
                if (isCasting) {
                    AnimPlayer effect = new AnimPlayer();
                    effect.start((short) 107, null, false, ((short) dx), (short) dy,
                            ((int) (Game.frameTime & 0xfffffffL)), 0);
                    Actor.terrain.addOverlay(effect);
                }
            } else if ((!IxviLix.SwordCanvas.isKeyHeld(122880))
                    && (!isCasting)) {
                // With no walking input, the current facing is sent with face flag 0; updateStance
                // sends it only once, when the walk stops.
                updateStance((byte) (direction & 7),
                        (short) 0);
            }
        } else if ((!IxviLix.SwordCanvas.isKeyHeld(122880)) && (!isCasting)) {
            updateStance((byte) (direction & 7), (short) 0);
        }
        // Automatic step, at most once per refreshDelay after the last move or cast. It runs when
        // the target is a hostile NPC with flag bit 0x4, or when any candidate is an NPC.
        if (paintFlag && (Game.frameTime - lastCastTime > ByteUtil.refreshDelay)) {
            Actor d0;
            if (selectedTargetId != 0) {
                d0 = Actor.terrain.findById(selectedTargetId);
            } else {
                d0 = null;
            }
            if ((d0 != null && d0.isNpc && (d0.flags & 4) != 0 && d0.faction != 1)
                    || hasAliveTarget()) {
                lastCastTime = Game.frameTime;
                autoAct();
            }
        }
        // Fire key on another selected actor: a valid target starts the combo from its first step;
        // otherwise the base skill is queued.
        if (((!Game.menuLocked) || (Widget.focusState != 0))
                && (IxviLix.SwordCanvas.isKeyPressed(131072))
                && (selectedTargetId >= 0)
                && (selectedTargetId != entityId)) {
            Actor p = Actor.terrain.findById(selectedTargetId);
            if (p != null) {
                if (isValidTarget(p)) {
                    slotCursor = 0;
                    hasSlots = true;
                } else {
                    activeBuff = findSkill(imageId, (byte) 1);
                }
            }
        }
        // Next page key. A page other than 0 whose middle columns are all empty is skipped, but
        // only once: with 3 pages, moving from 0 to an empty page 1 lands on 2.
        if (IxviLix.SwordCanvas.isKeyPressed(512)) {
            pageIndex = ((byte) ((pageIndex + 1) % pageCount));
            boolean emptyPage = true;
            for (int i = 1; i < gridCols - 1; i++) {
                if (actionSlots[(gridCols * pageIndex + i)] != null) {
                    emptyPage = false;
                    break;
                }
            }
            if (emptyPage && (pageIndex != 0)) {
                pageIndex = ((byte) ((pageIndex + 1) % pageCount));
            }
        }
        // Key 2 opens screen 1112 and clears the notice, unless the menu is locked without focus
        // or keys are off; in those cases the bar keys are read instead.
        if (((Game.menuLocked) && (Widget.focusState == 0))
                || (!IxviLix.SwordCanvas.isKeyPressed(2)) || (!Game.keysEnabled)) {
            // 131580 is the fire key bit 131072 plus 508, which covers the bit values 4 to 256.
            // Only columns 0 to gridCols - 1 pick a bar on the current page, and stalling blocks
            // only the 508 keys.
            if (IxviLix.SwordCanvas.isKeyPressed(131580) && IxviLix.SwordCanvas.isInputEnabled()) {
                if ((isStalling) &&
                        (IxviLix.SwordCanvas.isKeyPressed(508))) {
                    context.showMessage("\u6446\u644a\u72b6\u6001\u4e0b\u4e0d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c",
                            (byte) 1, 3000);
                } else {
                    prevCommand = pendingCommand;
                    pendingCommand = IxviLix.SwordCanvas.pressedKeys;
                    int index = ByteUtil.log2(pendingCommand) - 1;
                    if ((index >= 0) && (index < gridCols)) {
                        SelectionState bar = actionSlots[(index + pageIndex *
                                gridCols)];
                        if (bar != null) {
                            // Item group bar: its last listed slot is used on the selected target
                            // at once.
                            if (bar.state == 2) {
                                pendingCommand = 0;
                                if (bar.count > 0) {
                                    useSkillSlot(Game.scene.findById(selectedTargetId),
                                            bar.row, bar.slotIndices[(bar.count - 1)]);
                                }
                            } else {
                                // State 4 sends an acknowledgement with its key, and state 5 with
                                // key 101 toggles auto fight. States 1 and 3 queue their skill
                                // unless shapeKind blocks it, and any other state clears the
                                // command.
                                if ((bar.state != 1) && (bar.state != 3)) {
                                    if (bar.state == 4) {
                                        Game.net.sendAck(1737, (byte) bar.keyCode);
                                    } else if (bar.state == 5) {
                                        if (bar.keyCode == 101) {
                                            togglePause();
                                        }
                                    } else {
                                        pendingCommand = 0;
                                    }
                                } else {
                                    activeBuff = bar.target;
                                    if ((activeBuff != null) && ((activeBuff.blockFlags & shapeKind) != 0)) {
                                        activeBuff = null;
                                    }
                                }
                                slotUsed = false;
                            }
                        } else {
                            pendingCommand = 0;
                        }
                    }
                }
            }
        } else {
            context.openScreen(1112, 1100);
            context.hasNotice = false;
            hasNewEvents = false;
        }
        // The skills' cooldowns run down with the time between frames.
        int elapsed = (cooldownTime == 0) ? 0 : (int) (Game.frameTime - cooldownTime);
        // A stored time of 0 means there was no earlier frame, so the first tick passes 0 ms.
        cooldownTime = Game.frameTime;
        ObjectList[] lists = {threadSkills, indexSkills, canvasSkills, secondBuffs};
        for (int k = lists.length; --k >= 0;) {
            for (int i = lists[k].size; --i >= 0;) {
                ((Skill) lists[k].items[i]).update(elapsed);
            }
        }
        // The skill chosen above (a bar key, or the slot combo that fire or auto fight starts on a
        // target) is cast at the selected target; a dead target ends the fight.
        Actor target = Actor.terrain.findById(selectedTargetId);
        // A scripted target clears the cast state instead of being attacked.
        if ((target != null) && target.isScripted) {
            resetState();
        } else {
            // A running combo with no skill chosen yet picks one, provided the base skill exists.
            if (hasSlots && (activeBuff == null) && (findSkill(imageId, (byte) 1) != null)) {
                updateTarget(target);
            }
            if (activeBuff != null) {
                castSkill(target, activeBuff, null);
            }
        }
    }

    /**
     * Rebirths lower the level bar: one covers requirements up to 60, two up to 80, three up to
     * 120. Level 50 with one rebirth meets a requirement of 60, while a requirement of 100 needs
     * three rebirths or the level itself.
     */
    public final boolean meetsLevel(int requiredLevel) {
        return level >= requiredLevel
                || requiredLevel <= 60 && rebirthCount > 0
                || requiredLevel <= 80 && rebirthCount >= 2
                || requiredLevel <= 120 && rebirthCount >= 3;
    }

    /**
     * Reads three parallel string arrays, each entry holding two names with 1-byte lengths and a
     * text with a 2-byte length. A count of 0 keeps the old arrays. Returns the bytes read.
     */
    public final int readNameLists(byte[] data, int start) {
        int pos = start + 1;
        int cnt = data[start] & 255;
        if (cnt > 0) {
            nameList = new String[cnt];
            nameListB = new String[cnt];
            stateLabels = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                int len = data[pos++] & 255;
                nameList[i] = ByteUtil.decodeUtf8(data, pos, len);
                pos += len;
                len = data[pos++] & 255;
                nameListB[i] = ByteUtil.decodeUtf8(data, pos, len);
                pos += len;
                int sl = ByteUtil.readBigEndian(data, pos, 2);
                pos += 2;
                stateLabels[i] = ByteUtil.decodeUtf8(data, pos, sl);
                pos += sl;
            }
        }
        return pos - start;
    }

    /**
     * Removes the card from whichever half holds it and closes the gap: front cards after it shift
     * down one and frontEnd shrinks, while back cards between cardHead and it shift up one and
     * cardHead grows. The freed slot is nulled. Zones 1 and 2 return the card; zone 3 removes it
     * from extraCards and returns null, as does a missing id.
     */
    public final RecordHeader removeCard(int id, int zone) {
        RecordHeader c = null;
        int index = findCardIndex(id, zone);
        if (index != -1) {
            switch (zone) {
                case 1:
                    c = frontCards[index];
                    if (index < frontEnd) {
                        frontEnd -= 1;
                        for (; index < frontEnd; index++) {
                            frontCards[index] = frontCards[(index + 1)];
                        }
                    } else if (index > cardHead) {
                        cardHead += 1;
                        for (; index > cardHead; index--) {
                            frontCards[index] = frontCards[(index - 1)];
                        }
                    }
                    frontCards[index] = null;
                    return c;
                case 2:
                    c = backCards[index];
                    if (index < backEnd) {
                        backEnd -= 1;
                        for (; index < backEnd; index++) {
                            backCards[index] = backCards[(index + 1)];
                        }
                    } else if (index > cardTail) {
                        cardTail += 1;
                        for (; index > cardTail; index--) {
                            backCards[index] = backCards[(index - 1)];
                        }
                    }
                    backCards[index] = null;
                    return c;
                case 3:
                    extraCards.removeAt(index);
                    break;
                default:
                    break;
            }
            c = null;
        }
        return c;
    }

    /**
     * Rebuilds each item group bar (state 2) for the current bag, keeping its image and group. A
     * quick slot holding the old bar object is pointed at the new one.
     */
    public final void refreshItemSlots() {
        for (int i = 0; i < actionSlots.length; i++) {
            if ((actionSlots[i] != null) && (actionSlots[i].state == 2)) {
                int itemId = actionSlots[i].group;
                SelectionState bar = new SelectionState(this);
                bar.selectGroup(itemId);
                if (actionSlots[i] != null) {
                    bar.imageId = actionSlots[i].imageId;
                    bar.group = itemId;
                }
                if ((Game.quickSlots != null) && (Game.quickSlots[i] == actionSlots[i])) {
                    Game.quickSlots[i] = bar;
                }
                actionSlots[i] = bar;
            }
        }
    }

    /**
     * Removes the last event, counting from the end, whose crc equals type. It lowers eventCount,
     * and also passiveCount for an event with mask bit 0 clear, and returns whether one was found.
     */
    public final boolean removeEvent(int type) {
        if (eventList != null) {
            int i = eventList.size;
            SpriteHeader event;
            do {
                if (--i < 0) {
                    return false;
                }
                event = (SpriteHeader) eventList.items[i];
            } while ((event == null) || (event.crc != type));
            if ((event.mask & 1) == 0) {
                passiveCount--;
            }
            eventCount--;
            eventList.removeAt(i);
            return true;
        }
        return false;
    }

    /**
     * Index of the last event whose crc equals type, or -1.
     */
    public final int findEvent(int type) {
        if (eventList != null) {
            int i = eventList.size;
            SpriteHeader event;
            do {
                if (--i < 0) {
                    return -1;
                }
                event = (SpriteHeader) eventList.items[i];
            } while ((event == null) || (event.crc != type));
            return i;
        }
        return -1;
    }

    /**
     * Looks through the enabled part first, then the disabled part from the end down to just past
     * cardHead; zone 3 searches extraCards. Returns -1 when the card is absent.
     */
    public final int findCardIndex(int id, int zone) {
        int i;
        switch (zone) {
            case 1:
                i = frontEnd;
                while (--i >= 0) {
                    if (id == frontCards[i].id) {
                        return i;
                    }
                }
                i = maxNodes;
                while (--i > cardHead) {
                    if (id == frontCards[i].id) {
                        return i;
                    }
                }
                return -1;
            case 2:
                i = backEnd;
                while (--i >= 0) {
                    if (id == backCards[i].id) {
                        return i;
                    }
                }
                i = maxSlots;
                while (--i > cardTail) {
                    if (id == backCards[i].id) {
                        return i;
                    }
                }
                return -1;
            case 3:
                if (extraCards != null) {
                    for (i = 0; i < extraCards.size; i++) {
                        if (((RecordHeader) extraCards.items[i]).id == id) {
                            return i;
                        }
                    }
                }
                break;
        }
        return -1;
    }

    public final void clearNameLists() {
        nameList = null;
        nameListB = null;
        stateLabels = null;
    }

    /**
     * Reads a walking route into idList, replacing any running one: a flag byte for sizeFlag and a
     * 2-byte count, then per step a map id (2), a target kind (1) and a target id (4). A nonzero
     * count starts updateBuffQueue at step 0.
     */
    public final void readSlots(byte[] data, int start) {
        int i = 0;
        resetCasting();
        int pos = start + 1;
        sizeFlag = data[start] == 1;
        int count = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        if (count > 0) {
            scanIndex = 0;
            routeActive = true;
        }
        for (; i < count; i++) {
            Link link = new Link();
            link.value = (short) ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            link.flag = data[pos++];
            link.height = ByteUtil.readBigEndian(data, pos, 4);
            pos += 4;
            idList.add(link);
        }
    }

    /** Whether the point lies in the given 8-way facing as seen from the hero. */
    public final boolean calcSpeed(short x, short y, int facing) {
        return getDirectionTo(x, y) == facing;
    }

    /** The hero died: the cast, the target, auto fight and the walk all stop. */
    public final void handleDeath() {
        resetState();
        reset();
    }

    /**
     * One auto-fight step, as the fire key does: a valid selected target (else the nearest one)
     * starts the slot combo, otherwise the base skill is queued.
     */
    private void autoAct() {
        // The nearest search runs only when the current target is not valid.
        Actor p = Actor.terrain.findById(selectedTargetId);
        if (!isValidTarget(p)) {
            selectNearestTarget();
            p = Actor.terrain.findById(selectedTargetId);
        }
        if (isValidTarget(p)) {
            slotCursor = 0;
            hasSlots = true;
        } else {
            activeBuff = findSkill(imageId, (byte) 1);
        }
    }

    /**
     * Ends the held skill and clears the queued skill, the combo and the pending command; walking
     * and the target are left as they are.
     */
    public final void resetState() {
        inCasting = false;
        channeling = false;
        if (castingBuff != null) {
            castingBuff.holdTimer = 0;
            castingBuff = null;
        }
        pendingCommand = 0;
        activeBuff = null;
        hasSlots = false;
        pendingSkillBytes = null;
    }

    /**
     * Mixes the position into one int: the sum's low 12 bits, the difference's low 4 bits at bit
     * 12, and the XOR from bit 16. posX 100 and posY 40 give 140 | 12 << 12 | 76 << 16 = 0x4CC08C.
     */
    public final int positionHash() {
        return posX + posY & 0xfff | (posX - posY & 0xf) << 12 | (posX ^ posY) << 16;
    }

    /**
     * Same layout as readEquipment, but each item is read with flags 4 only, before the stat block
     * that slots 0-8 other than 6 and 7 carry.
     */
    public final int readEquipmentBrief(byte[] data, int start) {
        gearState = data[start];
        int countPos = start + 1 + 1;
        int count = data[countPos] & 255;
        int pos = countPos + 1;
        for (; count > 0; count--) {
            int slot = data[pos++] & 255;
            if (slot >= equipSlots.length) {
                slot = equipSlots.length - 1;
            }
            if (equipSlots[slot] == null) {
                equipSlots[slot] = new Item();
                equipSlots[slot].stackCount = 1;
            }
            pos += equipSlots[slot].readItem(data, pos, (byte) 4, (byte) slot);
            equipSlots[slot].index = (short) slot;
            if (slot <= 8 && slot != 6 && slot != 7) {
                setSkillData((byte) slot, data, pos);
                pos = equipSlots[slot].readItem(data, pos, (byte) 1, (byte) slot) + pos;
            }
        }
        return pos - start;
    }

    /**
     * Removes the last quest in reactList with this id, if there is one.
     */
    public final void removeSequence(int seqId) {
        int i;
        if (reactList != null) {
            i = reactList.size;
            do {
                if (--i < 0) {
                    break;
                }
            } while ((((Quest) reactList.items[i]) == null) || (
                    ((Quest) reactList.items[i]).questId != seqId));
        } else {
            i = -1;
        }
        if (i != -1) {
            reactList.removeAt(i);
        }
    }

    /**
     * Restores the durability of every worn item, and of every bag item in every row, to its
     * maximum.
     */
    public final void refreshCooldowns() {
        snapshotSwitches();
        for (int i = skillTable.length; --i >= 0;) {
            for (int j = skillTable[i].length; --j >= 0;) {
                if (skillTable[i][j] == null) {
                    continue;
                }
                skillTable[i][j].durability = skillTable[i][j].maxDurability;
            }
        }
    }

    public final int findSequenceIndex(int seqId) {
        int i = sequenceList.size;
        while (--i >= 0) {
            Quest s = (Quest) sequenceList.items[i];
            if (s.questId == seqId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops each event's laid-out text and line count and marks the event not loaded.
     */
    public final void resetEvents() {
        if (eventList != null) {
            int i = eventList.size;
            while (--i >= 0) {
                SpriteHeader sp = (SpriteHeader) eventList.items[i];
                if (sp == null) {
                    continue;
                }
                sp.lines = null;
                sp.lineCount = 0;
                sp.text = null;
                sp.loaded = false;
            }
        }
    }

    /**
     * Reads a currency type (1), an amount (4) and a gain (4), and stores the amount in extraAttrs
     * under its type; type 0 also goes to eventValue. A positive gain is shown as a coded message:
     * type 2 gaining 50 gives %G(2,50).
     */
    public final void readCurrency(byte[] data, int start) {
        int pos = start + 1;
        byte type = data[start];
        int amount = ByteUtil.readBigEndian(data, pos, 4);
        int gained = ByteUtil.readBigEndian(data, pos + 4, 4);
        if (type == 0) {
            eventValue = amount;
        }
        extraAttrs.put(new Integer(type), new Integer(amount));
        if (gained > 0) {
            context.showMessage(new StringBuffer("%G(").append(type).append(",").append(gained).append(")").toString(),
                    (byte) 37, 0);
        }
    }

    public final void clearFlag() {
        targetLocked = false;
    }

    /**
     * Reads extra slots: a state byte, the new array size and a count, then per item its slot
     * (clamped to the last), the item read with flags 60, and for slot 0 a 10-byte stat block
     * passed to setSkillData under key 100. Returns the bytes read.
     */
    public final int readExtraSlots(byte[] data, int start) {
        int pos = start + 1;
        extraState = data[start];
        extraSlots = new Item[data[pos++]];
        int count = data[pos++] & 255;
        for (; count > 0; count--) {
            int slot = data[pos++] & 255;
            if (slot >= extraSlots.length) {
                slot = extraSlots.length - 1;
            }
            if (extraSlots[slot] == null) {
                extraSlots[slot] = new Item();
                extraSlots[slot].stackCount = 1;
            }
            pos += extraSlots[slot].readItem(data, pos, (byte) 60, (byte) slot);
            extraSlots[slot].index = (short) slot;
            if (slot == 0) {
                setSkillData((byte) 100, data, pos);
                pos += 10;
            }
        }
        return pos - start;
    }

    /**
     * Looks in canvasSkills, then secondBuffs, then indexSkills; threadSkills is not searched.
     */
    public final Skill findSkillByKey(int key) {
        ObjectList[] lists = {indexSkills, secondBuffs, canvasSkills};
        for (int k = lists.length; --k >= 0;) {
            for (int i = lists[k].size; --i >= 0;) {
                Skill s = (Skill) lists[k].items[i];
                if (key == s.ownerId) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * After refreshing items, finds for each equipment column the best bag row 0 item of type 2 by
     * its seriesIndex; column 11 falls back to 13 when it cannot take column 11. buffCount and
     * lastBuffs list the winners, and the sum of their typeIds becomes the equipment score, so
     * winners with typeIds 10 and 20 give 30. A sum higher than the stored one raises the notice.
     */
    public final void updateSkillBindings() {
        refreshSkills2();
        byte[] combo = new byte[16];
        for (int i = 0; i < combo.length; i++) {
            combo[i] = -1;
        }
        buffCount = 0;
        for (int i = 0; i < skillTable[0].length; i++) {
            Item s = skillTable[0][i];
            if ((s == null) || (s.itemType != 2)) {
                continue;
            }
            byte column = s.seriesIndex;
            boolean success = trySkillSlot(s, column, combo);
            if ((column == 11) && (!success)) {
                trySkillSlot(s, 13, combo);
            }
        }
        lastBuffs = new ObjectList();
        int startVal = 0;
        for (int i = 0; i < combo.length; i++) {
            if (combo[i] != -1) {
                buffCount += 1;
                startVal = startVal + skillTable[0][combo[i]].typeId;
                lastBuffs.add(new Integer(combo[i]));
            }
        }
        if (buffCount != 0) {
            if (startVal > context.equipScore) {
                context.hasNotice = true;
            }
        } else {
            lastBuffs = null;
        }
        context.equipScore = startVal;
        if (context.hasNotice) {
            context.noticeTime = Game.frameTime;
        }
    }

    /**
     * Index of the slot template with this id, or -1.
     */
    public final int findSlotGroup(int id) {
        if (slotTemplates != null) {
            for (int i = 0; i < slotTemplates.length; i++) {
                if (slotTemplates[i].id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reads a 2-byte count of templates, each with id (4), title (1-byte length), parent, state
     * and reward (2 each), type (1) and an item group. The per-template grids are sized here and
     * filled by readGroups. Returns the bytes read.
     */
    public final int readSlotGroups(byte[] data, int start) {
        int cnt = ByteUtil.readBigEndian(data, start, 2);
        int pos = start + 2;
        slotTemplates = new QuestNode[cnt];
        slotGroups = new ItemGroup[cnt];
        slotTemplateGrid = new QuestNode[cnt][];
        slotGroupGrid = new ItemGroup[cnt][];
        for (int i = 0; i < cnt; i++) {
            slotTemplates[i] = new QuestNode(
                    ByteUtil.readBigEndian(data, pos, 4));
            pos += 4;
            int len = data[pos++] & 255;
            slotTemplates[i].title = ByteUtil.decodeUtf8(data, pos, len);
            pos += len;
            slotTemplates[i].parentId = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            slotTemplates[i].state = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            slotTemplates[i].reward = ByteUtil.readBigEndian(data, pos, 2);
            pos += 2;
            slotTemplates[i].type = data[pos++];
            slotGroups[i] = new ItemGroup();
            int len2 = data[pos++] & 255;
            slotGroups[i].items = new Item[len2];
            for (int j = 0; j < len2; j++) {
                slotGroups[i].items[j] = new Item();
                slotGroups[i].items[j].typeId = ByteUtil.readBigEndian(data, pos, 4);
                pos += 4;
                len = data[pos++] & 255;
                slotGroups[i].items[j].name = ByteUtil.decodeUtf8(
                        data, pos, len);
                pos += len;
                slotGroups[i].items[j].flags = ((short) ByteUtil.readBigEndian(data, pos, 2));
                pos += 2;
                slotGroups[i].items[j].stackCount = ((short) (data[pos++] & 255));
            }
        }
        return pos - start;
    }

    /**
     * Walks the next route step. The route ends when inactive or finished; it waits while the
     * step's map is not the current one, while already walking, or while the target is unresolved
     * at (0, 0). Kind 2 targets the centre of the map zone with that count, kind 1 a sprite's base
     * point. The last step stops 30 short, and the index moves on after every walk attempt.
     */
    public final void updateBuffQueue() {
        if ((!routeActive) || (scanIndex >= idList.size)) {
            resetCasting();
            return;
        }
        Link source = (Link) idList.items[scanIndex];
        if (source.value != context.currentMapId) {
            return;
        }
        short tx = 0;
        short ty = 0;
        if (source.flag == 2) {
            for (int i = 0; i < Game.mapData.blockTotal; i++) {
                if ((Game.mapData.valueRanges[i] == null) || (Game.mapData.valueRanges[i].count != source.height)) {
                    continue;
                }
                tx = Game.mapData.valueRanges[i].centerX;
                ty = Game.mapData.valueRanges[i].centerY;
                break;
            }
        } else if (source.flag == 1) {
            ScriptBlock desc = Game.mapData.findSpriteById(source.height);
            if (desc != null) {
                tx = desc.baseX;
                ty = desc.baseY;
            }
        }
        if (idList.size == 0) {
            return;
        }
        if (isCasting) {
            return;
        }
        if ((tx == 0) && (ty == 0)) {
            return;
        }
        if (scanIndex == idList.size - 1) {
            isCasting = moveTo(tx, ty, 30, 0);
        } else {
            isCasting = moveTo(tx, ty, 0, 0);
        }
        scanIndex += 1;
    }

    /**
     * Restores every worn item's durability to its maximum.
     */
    public final void snapshotSwitches() {
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] == null) {
                continue;
            }
            equipSlots[i].durability = equipSlots[i].maxDurability;
        }
    }

    /**
     * Reads the children of one slot template: template id (4) and count (2), then per child id
     * (4), title and description (1-byte lengths), type (1) and an item group. An unknown template
     * id reads nothing further and returns 6.
     */
    public final int readGroups(byte[] data, int start) {
        int id = ByteUtil.readBigEndian(data, start, 4);
        int pos = start + 4;
        int cnt = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        int idx = findSlotGroup(id);
        if (idx >= 0) {
            slotTemplateGrid[idx] = new QuestNode[cnt];
            slotGroupGrid[idx] = new ItemGroup[cnt];
            for (int i = 0; i < cnt; i++) {
                slotTemplateGrid[idx][i] = new QuestNode(
                        ByteUtil.readBigEndian(data, pos, 4));
                pos += 4;
                slotTemplateGrid[idx][i].parentId = id;
                int len = data[pos++] & 255;
                slotTemplateGrid[idx][i].title = ByteUtil.decodeUtf8(
                        data, pos, len);
                pos += len;
                int len2 = data[pos++] & 255;
                slotTemplateGrid[idx][i].description = ByteUtil.decodeUtf8(
                        data, pos, len2);
                pos += len2;
                slotTemplateGrid[idx][i].type = data[pos++];
                slotGroupGrid[idx][i] = new ItemGroup();
                int len3 = data[pos++] & 255;
                slotGroupGrid[idx][i].items = new Item[len3];
                for (int j = 0; j < len3; j++) {
                    slotGroupGrid[idx][i].items[j] = new Item();
                    slotGroupGrid[idx][i].items[j].typeId =
                            ByteUtil.readBigEndian(data, pos, 4);
                    pos += 4;
                    len = data[pos++] & 255;
                    slotGroupGrid[idx][i].items[j].name = ByteUtil.decodeUtf8(
                            data, pos, len);
                    pos += len;
                    slotGroupGrid[idx][i].items[j].flags =
                            ((short) ByteUtil.readBigEndian(data, pos, 2));
                    pos += 2;
                    slotGroupGrid[idx][i].items[j].stackCount =
                            ((short) (data[pos++] & 255));
                }
            }
        }
        return pos - start;
    }

    /**
     * Restores the 1000 timeout, clears the cast state and switches auto fight off, telling the
     * server only when it was on.
     */
    public final void resetAll() {
        timeout = 1000;
        resetState();
        if ((Game.net != null) && (paused)) {
            byte[] b = Game.net.buildAutoFight(false, Game.autoFlags > 0);
            Game.net.send(0, b[5], b, 120000);
        }
        paused = false;
    }

    public final long nowTime() {
        return ByteUtil.getTimeMillis();
    }

    /** Re-resolves the drawn parts after the equipment changed. */
    public final void refreshLook() {
        lastLoadCount = -1;
        refreshSkills();
    }

    /**
     * Searches from the end; returns -1 when the quest is not held.
     */
    public final int questIndex(int questId) {
        for (int i = quests.size - 1; i >= 0; i--) {
            if (((Quest) quests.items[i]).questId == questId) {
                return i;
            }
        }
        return -1;
    }

    public final Quest findQuest(int questId) {
        int i = questIndex(questId);
        return i == -1 ? null : (Quest) quests.items[i];
    }

    /** Drops the quest from the held list and remembers it as done. */
    public final void completeQuest(int questId) {
        int i = questIndex(questId);
        if (i != -1) {
            quests.removeAt(i);
        }
        if (doneQuests.indexOf(new Integer(questId)) == -1) {
            doneQuests.add(new Integer(questId));
        }
    }

    /** A quest taken again is no longer counted as done. */
    public final void acceptQuest(int questId) {
        int i = doneQuests.indexOf(new Integer(questId));
        if (i != -1) {
            doneQuests.removeAt(i);
        }
    }

    /**
     * Index of the task with this id, or -1 when it is absent or no tasks were read.
     */
    public final int taskIndex(int id) {
        for (int i = 0; tasks != null && i < tasks.length; i++) {
            if (tasks[i] != null && tasks[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Count (1) then one TaskRecord per task; the entry lists are reset. Returns the new offset. */
    public final int readTasks(byte[] data, int pos) {
        int n = data[pos++] & 0xff;
        tasks = new TaskRecord[n];
        taskEntries = new QuestNode[n][];
        for (int i = 0; i < n; i++) {
            tasks[i] = new TaskRecord();
            pos += tasks[i].read(data, pos);
        }
        return pos;
    }

    /** Task id (4), count (2), then per entry id (4), state (1), title (1-byte length). */
    public final int readTaskEntries(byte[] data, int pos) {
        // Entries for an unknown task id are still read, which keeps the offset right, and then
        // dropped.
        int index = taskIndex(ByteUtil.readBigEndian(data, pos, 4));
        pos += 4;
        int n = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        QuestNode[] entries = new QuestNode[n];
        for (int i = 0; i < n; i++) {
            entries[i] = new QuestNode(ByteUtil.readBigEndian(data, pos, 4));
            pos += 4;
            entries[i].state = data[pos++];
            int l = data[pos++] & 0xff;
            entries[i].title = ByteUtil.decodeUtf8(data, pos, l);
            pos += l;
        }
        if (index >= 0) {
            taskEntries[index] = entries;
        }
        return pos;
    }

    /**
     * Dungeons: count (1), then id (4), title (1-byte length), progress (1). Then challenges: count
     * (1), then one TaskRecord and the times done (1) each. Returns the new offset.
     */
    public final int readDungeons(byte[] data, int pos) {
        int n = data[pos++] & 0xff;
        dungeons = new QuestNode[n];
        for (int i = 0; i < n; i++) {
            dungeons[i] = new QuestNode(ByteUtil.readBigEndian(data, pos, 4));
            pos += 4;
            int l = data[pos++] & 0xff;
            dungeons[i].title = ByteUtil.decodeUtf8(data, pos, l);
            pos += l;
            dungeons[i].progress = data[pos++] & 0xff;
        }
        n = data[pos++] & 0xff;
        challenges = new TaskRecord[n];
        for (int i = 0; i < n; i++) {
            challenges[i] = new TaskRecord();
            pos += challenges[i].read(data, pos);
            challenges[i].count = data[pos++] & 0xff;
        }
        return pos;
    }

    /** Count (1), then id (2) per title held, then the worn title id (2). Returns the new offset. */
    public final int readTitles(byte[] data, int pos) {
        titles.clear();
        for (int n = data[pos++] & 0xff; n > 0; n--) {
            pos += readTitleEntry(data, pos);
        }
        setTitle((short) ByteUtil.readBigEndian(data, pos, 2), false);
        return pos + 2;
    }

    /** One title id (2); returns the bytes read. */
    public final int readTitleEntry(byte[] data, int pos) {
        // An id already held is not added a second time.
        Integer id = new Integer(ByteUtil.readBigEndian(data, pos, 2));
        if (titles.indexOf(id) == -1) {
            titles.add(id);
        }
        return 2;
    }

    /** Wears the title; a worn title is also added to the held ones when added is set. */
    public final void setTitle(short id, boolean added) {
        titleId = id;
        if (added && id != 0 && titles.indexOf(new Integer(id)) == -1) {
            titles.add(new Integer(id));
        }
    }

    /** The title shown over the head follows the draw state byte; 0 shows none. */
    public final void applyTitle(byte state) {
        if (state == 0) {
            titleId = 0;
        }
    }

    /**
     * First cooldown with this id, or null.
     */
    public final Cooldown findCooldown(int id) {
        for (int i = 0; i < cooldowns.size; i++) {
            if (((Cooldown) cooldowns.items[i]).id == id) {
                return (Cooldown) cooldowns.items[i];
            }
        }
        return null;
    }

    /** Forgets the walk and the target when the map is left. */
    public final void leaveMap() {
        rewindPath(true);
        clearTarget();
        lockTargetId = 0;
        isCasting = false;
    }

    /** Rides the mount of this id and style; id 0 dismounts. */
    public final void setMount(byte id, byte style) {
        setSlotPair(id, style);
        if (id == 0) {
            activePet = -1;
        }
    }
}
