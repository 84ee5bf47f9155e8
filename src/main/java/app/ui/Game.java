package app.ui;

import IxviLix.SwordCanvas;
import IxviLix.SwordMIDlet;
import app.platform.PlatformHost;
import app.ui3.Bitmap;
import app.ui3.Painter;
import app.ui3.TextMetrics;
import midp.core.midlet.Midlet;

/**
 * The game's state (statics) and its screen controller (the one instance, ArtifactScreen, that
 * SwordCanvas creates): a stack of screens by id, menus, notices, chat log and HUD helpers.
 */
public class Game {

    // ---- run state / screen flow
    public static int runState;
    public static Game controller;
    public static Stage stage = new Stage(0, null), screen = stage;
    public static int state, nextState, returnState, screenState, loadStage;
    public static boolean awaitingReply, replyFlag, overlayOpen;
    public static int awaitedCommand;
    public static byte[] pendingData;
    public static boolean inputActive, inputConfirmed, editMode, menuLocked, keysEnabled = true, cursorVisible,
            disconnected, mapReady, skipMovement, sortEnabled = true, accountRequestPending;
    public static int busyCount, busyFlag, taskFlag, respawnMode, autoFlags;
    public static byte loginMode;
    public static InputDialog dialog;

    // ---- player / world
    public static BattleHero hero;
    /** Input flags for the frame: bit 0 while a direction is held. */
    public static InputState inputState = new InputState();
    /** On/off state of the menu's switch entry (menu id 310): 1 on, 2 off. */
    public static Switches settings = new Switches();
    public static SpriteManager actors, scene;
    public static TileMap world, mapData, questBook;
    public static ObjectList questCache = new ObjectList();
    public static SelectionState[] quickSlots;
    public static QuestNode rootNode, topNode;
    public static NodeEntry[][] nodes;
    public static Header[] options;
    public static byte[] optionSelections;
    public static int optionsId;
    public static String optionsTitle;
    public static ObjectList prompts = new ObjectList(), announcements = new ObjectList(),
            numberedNotices = new ObjectList(), eventNotices = new ObjectList();
    public static String noticeTitle;
    public static EventLog eventLog = new EventLog();

    // ---- account / server
    public static String account = "", password = "";
    public static byte[] sessionKey;
    public static ServerInfo serverInfo;
    public static ServerInfo profile;
    public static int serverCode;
    public static String serverText;
    public static int idleTimeout = -1;
    public static long lastTalkTime;
    public static String appVersion;
    public static byte[] versionParts = new byte[3];
    public static int version;

    // ---- network
    public static PacketConnection net;
    /** The packet handler the connection hands each packet to (null at exit). */
    public static PacketHandler reader;
    public static PlatformHost host;
    public static int hostMode;
    public static Clock clock = new Clock();

    // ---- timing
    public static long currentTime, now, gameTime, frameTime, tickTime, serverTime;
    public static int frameTick, frameTicks, frameCount, missedFrames, animTick;

    // ---- resources, caches and budgets
    public static ResourceCache resources;
    public static ObjectCache imageCache, textCache;
    public static LayoutCache layoutCache = new LayoutCache();
    public static int spriteCacheSize = 128, animCacheSize = 64, textureBudget = 600000, cacheTimeout = 4000,
            mapBudget = 21000, memoryBudget = 400000, effectLimit = 5;
    public static int memKb;
    public static int lastLogCode;
    public static String lastLogMessage, logLine;

    // ---- screen metrics
    public static short screenWidth = 480, screenHeight = 320, halfWidth = 240, halfHeight = 160;
    public static int canvasWidth, canvasHeight, limitC, clip2X;
    public static int bottomBarY, bottomY, centerX, cameraX, cameraY, mapScale = 1;
    public static int lineHeight = 18, fontHeight = 16, rowHeight = 20, spaceWidth = 4, minRowHeight = 20,
            slotColumns = 6, footerY, menuFlipY, textAreaTop;
    public static short[] slotTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    public static boolean showTooltips = true;
    /** Left edge of the boxed panels (tips, quest conditions). */
    public static int panelStyle = 20;
    public static int tipX, tipY;
    /** The left and right of the item tooltip last drawn (drawTooltip), which a panel's menu opens beside. */
    static int tooltipLeft, tooltipRight;

    // ---- code tables (PacketHandler.readCodeTables)
    public static byte[] categoryCodes, classCodes, colorCodes, gradeCodes, groupCodes, stateCodes, typeCodes,
            helpCodes, itemTypeCodes;
    public static String[] categoryNames, classNames, colorNames, gradeNames, groupNames, stateNames, typeNames,
            helpTitles, helpTexts, itemTypeNames;
    public static SpriteHeader2[] sprites, extraSprites;
    public static byte spriteMode, extraSpriteMode, goodsMode;

    // ---- drawing assets (loaded from the resource cache; every helper draws plainly without them)
    public static TextMetrics font, defaultFont, textFont;
    public static TileSet mainTiles, extraTiles, uiTiles, digitTiles, itemIcons, uiImages, iconSheet, damageFont,
            levelIcons, listLevelIcons, badges, cornerIcons, numberSprites, highlightFrames, markerFrames,
            iconSheet0, iconSheet1, iconSheet2, iconSheet3, iconSheet4, iconSheet7, separatorTiles, stateTiles,
            buttonTiles, uiSheet, slotSheet, markSheet, hud, uiSprites, questIcons, listIcons, iconSetA, iconSetB,
            iconSetC, iconSetD, iconSetE;
    public static ShapeDecoder[] defaultAnimSets;
    public static ShapeDecoder markerAnim, bubbleAnim, statusAnim, barEffect, cursorSprites, spriteRenderer,
            animator, overlays;
    public static int overlayFlags, spriteFrame, animFrame;

    public static final class Switches {
        public int switchState = 1;
    }

    public static final class InputState {
        public int flags;
    }

    /** Server clock: the offset between the server's time and this device's. */
    public static final class Clock {
        public long offset;

        public long adjust(long time) {
            return time + offset;
        }

        public long now() {
            return adjust(ByteUtil.timeMillis());
        }
    }

    /** Cached text layouts, dropped when the screen size changes. */
    public static final class LayoutCache {
        final java.util.Hashtable lines = new java.util.Hashtable();

        public void invalidate() {
            lines.clear();
        }

        /** The lines of text wrapped at width, computed once per screen size. */
        public ObjectList wrap(String text, int width) {
            String key = width + "|" + text;
            ObjectList l = (ObjectList) lines.get(key);
            if (l == null) {
                l = new ObjectList();
                ByteUtil.wrapText(text, width, l);
                lines.put(key, l);
            }
            return l;
        }
    }

    /** Requests the client posts for later sending, e.g. queries for actors that scrolled in. */
    public static final class EventLog {
        private final ObjectList queue = new ObjectList();

        public synchronized void post(int command, int id) {
            for (int i = 0; i < queue.size; i++) {
                int[] e = (int[]) queue.items[i];
                if (e[0] == command && e[1] == id) {
                    return;
                }
            }
            queue.add(new int[] {command, id});
        }

        /** Sends what was posted; called once per frame. */
        public synchronized void flush() {
            while (queue.size > 0 && net != null) {
                int[] e = (int[]) queue.removeAt(0);
                net.queryBytes(e[0], e[1]);
            }
        }
    }

    /** One screen of the stack: its id, the screen it goes back to, and its list state. */
    public static final class Stage {
        public final int id;
        public Stage below;
        public int returnTo;
        public Item activeItem;
        public final Pane panel = new Pane();
        /** The panel's widgets (ArtifactScreen.panelOf), null for screens drawn otherwise. */
        public DecodeContext ui;
        public boolean dirty = true;
        public int param;
        public long openedAt = ByteUtil.timeMillis();

        Stage(int id, Stage below) {
            this.id = id;
            this.below = below;
        }
    }

    /** Paging and selection of a screen's list. */
    public static final class Pane {
        public int page, row, count, scroll;
    }

    /** Guild texts the guild screen shows (packets set notice and motto). */
    public static final class GuildInfo {
        public String notice, motto;
    }

    /** Auto-move and auto-follow along the path of Game.mapB (screens 1158 and 1154). */
    public static final class Playback {
        public int autoMoveSteps, autoFollowSteps, step;
        public boolean pending;
        public long startedAt;

        public void restart() {
            step = 0;
            startedAt = ByteUtil.timeMillis();
        }
    }

    // Requests sent here directly (the others go through PacketConnection's builders); talking to
    // an NPC is action 0 of PacketConnection's action request.
    static final int REQ_MAP_DATA = 1504, ACT_TALK = 0;
    /** Resource keys of a map record and its list of tile sets. */
    static final int MAP_KEY = 0x30000000, MAP_LIST_KEY = 0x40000000;

    // ---- login
    public int loginToken, serverId;
    public Object loginData;
    public ServerInfo[] servers;
    public ServerInfo currentServer;
    /** The account a login or an account request (InputDialog) names; 1016 saves it with its password. */
    public String accountName;
    // ---- loading
    public int loadReason;
    public long idleTime;
    public boolean dataReady;
    public String waitText;
    public long treeVersion, worldVersion;
    public int loadStep;
    // ---- map
    public int mapId, lastMapId, mapInstance, lastInstance, mapSeed, currentMapId, selectedNpc = -1;
    public MapSection mapA, mapB;
    public Playback playback = new Playback();
    // ---- party (role list)
    public BattleHero[] partyMembers = new BattleHero[4];
    public int partyCount;
    public boolean partyLoaded;
    // ---- menu
    public MenuEntry[] menuEntries;
    public int menuIndex;
    public boolean menuOpen;
    public byte menuLayout, menuColumns, menuPageCount;
    public byte[] menuPageStarts, menuOptionIds;
    public String[] menuOptionNames;
    // ---- paging
    public int pageIndex, pageCount, pageSize = 8, totalCount, headerRows, listIndex, rowsPerPage = 8;
    // ---- inspect / selection
    public BattleHero inspected;
    public Actor2 inspectedPet;
    public Item inspectItem, selectedItem, trackedItem, upgradeSource, upgradeTarget, linkedItem;
    public Skill inspectSkill;
    public Quest trackedQuest, linkedTask;
    public int trackedTypeId, trackedTotal, selectedGroup = -1, selectedIndex = -1;
    // ---- chat
    public int chatType, chatChannel;
    public String chatTarget, chatTag;
    public final ObjectList chatLog = new ObjectList(), tradeLog = new ObjectList();
    // ---- notices
    public String noticeText;
    public byte noticeColor;
    public short noticeCode;
    public int noticeVersion;
    public long noticeTime, alertTime;
    public boolean hasNotice, alertActive;
    // ---- crafting
    public MenuSub craftGuide;
    public int craftStep;
    public long craftTimer, craftTime;
    public boolean craftDone, craftFailed;
    public String craftResultText;
    // ---- rankings
    public int[] rankIds, rankGuildIds;
    public String[] rankNames, rankGuildNames;
    public byte[] rankJobs, rankGenders, rankFactions, rankLevels, rankTitles, rankGrades, rankStates;
    public long[] rankScores;
    public short[] rankWins, rankLosses;
    public TreeNode rankPage, activeRank;
    public int rankCursor, rankCategory;
    public byte rankType;
    public String rankTitle, rankHeader, rankSubHeader;
    // ---- activities, events, guilds, goods
    public int[] activityIds;
    public String[] activityNames, activityTexts;
    public byte[] activityLevels, activityStates, activityTypes, activityIcons, activityRewards;
    public String activityTitle;
    public byte activityMode;
    public int[] eventIds;
    public String[] eventTitles, eventTexts;
    public long[] eventTimes;
    public short[] guildIds;
    public byte[] guildLevels;
    public String[] guildNames, guildNotes;
    public int[] guildScores;
    public GuildInfo guildPanel = new GuildInfo();
    public GoodsEntry[] goodsList;
    public int[] goodsIds;
    public Item[] goodsItems;
    public byte goodsCurrency;
    // ---- misc panels
    public int panelId;
    public String panelTitle;
    public ObjectList panelBlocks, entryHeaders, entryIds, entryNames, entryFlags;
    public ItemRecord2[] mentorList;
    /** The mentor record the mentor panel shows; packet 1804 refreshes it. */
    public ItemRecord2 mentorBlock = new ItemRecord2();
    public byte[] mentorFlags;
    public byte mentorRank, mentorState;
    public ObjectList skillOffers, learnableSkills;
    public int skillOfferCount, skillShopId;
    public java.util.Hashtable learnedIds = new java.util.Hashtable();
    public RecordTable records;
    public short[] tipIds;
    public int tipIndex, tipMode;
    public SpriteGroup battleGroup;
    public int eventCursor, buffScore, equipScore;
    public int cardOperator = 1, cardValueIndex;
    public long cardValue;
    public short auctioneerId;
    public boolean auctionListLoaded, shopSelling;
    public byte[] lastSearchRequest;
    public int musicTrack;
    public String inviteText;
    public final java.util.Hashtable tipTexts = new java.util.Hashtable();

    // ---- messages on screen
    /** The notice in the middle, the message above the bottom bar and the banner: each replaces the last of its place. */
    HudElement notice, message, banner;
    /** Texts rising from the hero or a place, eight at most. */
    final ObjectList floating = new ObjectList();
    String confirmText;
    String[] confirmLabels;
    /** What a yes in the confirm box does (null: nothing). */
    Runnable confirmYes;
    int confirmIndex;
    int dialogKind;

    protected Game() {
        controller = this;
        reader = new PacketHandler(this);
        profile = serverInfo = new ServerInfo();
    }

    /** A page that shows an input dialog's view in place of the canvas. */
    static final class DialogPage extends app.ui3.BasePage {
        final InputDialog input;

        DialogPage(InputDialog input) {
            this.input = input;
        }

        @Override
        public void attach(app.screen.Screen s) {
        }

        @Override
        public android.view.View getView() {
            return input.rootView;
        }

        @Override
        public void detachView() {
        }
    }

    // =====================================================================
    // Boot
    // =====================================================================

    /** One boot step per call while runState is below 6; the canvas draws nothing until world exists. */
    final void boot() {
        switch (runState) {
            case 0:
                defaultFont = font = textFont = TextMetrics.defaultFont();
                fontHeight = Math.round(font.getPaint().getFontSpacing() * font.getScale());
                lineHeight = fontHeight + 2;
                minRowHeight = rowHeight = lineHeight + 2; // list rows and the detail pane's rows hold a line
                spaceWidth = font.measure(' ');
                runState = 1;
                break;
            case 1:
                if (!ByteUtil.loadSettings()) {
                    // first start: the device is measured and the net type is asked for
                    ByteUtil.benchmark();
                    firstStart = true;
                }
                PacketConnection.useWap = ByteUtil.returnFlags == 1;
                if (Settings.savedNames != null && Settings.savedNames.length > 0) {
                    account = Settings.savedNames[0]; // the account last logged in
                }
                ByteUtil.applyDeviceProfile();
                runState = 2;
                break;
            case 2:
                resources = new ResourceCache(64, 96, textureBudget);
                resources.startThread();
                actors = scene = new SpriteManager(0, 0);
                loadActorData();
                if (imageCache == null) {
                    imageCache = new ObjectCache(spriteCacheSize, textureBudget >> 2, (byte) 0);
                }
                runState = 3;
                break;
            case 3:
                loadAssets();
                runState = 4;
                break;
            default:
                // The empty world lets the canvas draw the screens; a map replaces it on entry.
                if (world == null) {
                    world = mapData = questBook = new TileMap();
                }
                Actor.setMap(world);
                runState = 6;
                switchScreen(firstStart ? 2 : 12);
                break;
        }
    }

    /** Resource keys of the UI tile sheets and animations (records /0h/XXXXXXXX of the game data). */
    static final int[] SHEET_KEYS = {0x0F000001, 0x0F000002, 0x0F000003, 0x0F000004, 0x0F000005, 0x0F000006};
    static final int[] ANIM_KEYS = {0xAF000001, 0xAF000002, 0xAF000003, 0xAF000004, 0xAF000005, 0xAF000006};

    /**
     * Loads the UI sheets and animations that are present (missing ones are asked of the server);
     * each stays null until it loads, and the drawing helpers draw plainly meanwhile.
     */
    /** The cache index of a bundled UI record, or -1 when it is missing (then it is asked of the server). */
    private static int requestAsset(int key) {
        int idx = ResourceCache.hasPersistent(key) ? resources.request(key, (byte) 0, (byte) 0, null, (byte) 3) : -1;
        if (idx < 0) {
            ResourceCache.tryMarkFailed(key);
        }
        return idx;
    }

    static void loadAssets() {
        loadActorData();
        for (int i = 0; i < SHEET_KEYS.length; i++) {
            if (sheet(i) != null) {
                continue;
            }
            int idx = requestAsset(SHEET_KEYS[i]);
            if (idx < 0) {
                continue;
            }
            TileSet t = resources.memEntries[idx];
            switch (i) {
                case 0: mainTiles = uiSheet = slotSheet = t; break;
                case 1: extraTiles = separatorTiles = stateTiles = t; break;
                case 2: uiTiles = buttonTiles = markSheet = hud = t; break;
                case 3: digitTiles = numberSprites = damageFont = t; break;
                case 4: itemIcons = iconSheet0 = iconSheet1 = iconSheet2 = iconSheet3 = iconSheet4 = iconSheet7 = iconSetA
                        = iconSetB = iconSetC = iconSetD = iconSetE = listIcons = questIcons = t; break;
                default: uiImages = uiSprites = iconSheet = levelIcons = listLevelIcons = badges = cornerIcons
                        = highlightFrames = markerFrames = t; break;
            }
        }
        for (int i = 0; i < ANIM_KEYS.length; i++) {
            if (anim(i) != null) {
                continue;
            }
            int idx = requestAsset(ANIM_KEYS[i]);
            if (idx < 0) {
                continue;
            }
            ShapeDecoder d = resources.objEntries[idx];
            switch (i) {
                case 0: markerAnim = d; break;
                case 1: bubbleAnim = d; break;
                case 2: statusAnim = d; break;
                case 3: barEffect = d; break;
                case 4: cursorSprites = spriteRenderer = animator = d; break;
                default: overlays = d; break;
            }
        }
    }

    /** Whether the actors' shared record (0xB0000000) has loaded. */
    static boolean actorDataLoaded;

    /** Gives Actor the cache and the sprite manager, and loads the actors' shared record once it is present. */
    static void loadActorData() {
        if (!actorDataLoaded) {
            actorDataLoaded = Actor.load(resources, actors);
            if (!actorDataLoaded) {
                ResourceCache.tryMarkFailed(0xB0000000);
            }
        }
    }

    private static TileSet sheet(int i) {
        switch (i) {
            case 0: return mainTiles;
            case 1: return extraTiles;
            case 2: return uiTiles;
            case 3: return digitTiles;
            case 4: return itemIcons;
            default: return uiImages;
        }
    }

    private static ShapeDecoder anim(int i) {
        switch (i) {
            case 0: return markerAnim;
            case 1: return bubbleAnim;
            case 2: return statusAnim;
            case 3: return barEffect;
            case 4: return cursorSprites;
            default: return overlays;
        }
    }

    // =====================================================================
    // Screens
    // =====================================================================

    /** Replaces the whole stack with screen id; the view, menus and input start afresh. */
    public final void switchScreen(int id) {
        synchronized (this) {
            closeMenu();
            switchScreenNow(id);
            SwordCanvas.clearInput();
        }
    }

    /** Replaces the whole stack with screen id at once. */
    public final void switchScreenNow(int id) {
        synchronized (this) {
            if (id != 30) {
                awaitingReply = false;
                awaitedCommand = 0;
            }
            enter(new Stage(id, null));
        }
    }

    /** Pushes screen id over the current one. */
    public final void openScreen(int id) {
        openScreen(id, state);
    }

    /** Pushes screen id; closing it goes back to screen back. */
    public final void openScreen(int id, int back) {
        synchronized (this) {
            Stage s = new Stage(id, screen);
            s.returnTo = back;
            enter(s);
        }
    }

    /** Waits (screen 30) for reply awaited with the request's sequence byte seq, then shows screen next. */
    public final void openScreen(int awaited, int seq, int next) {
        synchronized (this) {
            awaitedCommand = awaited;
            nextState = next;
            returnState = state;
            replyFlag = seq != 0;
            awaitingReply = true;
            Stage s = new Stage(30, screen);
            s.returnTo = state;
            s.param = seq;
            enter(s);
        }
    }

    /**
     * Opens screen id with its list at page/row/count; clear drops the stack below, push keeps the
     * current screen under it, keepMenu leaves an open menu alone.
     */
    public final void openScreenFull(int id, boolean flag, int page, int row, int count, boolean clear,
            boolean push, boolean keepMenu) {
        synchronized (this) {
            if (!keepMenu) {
                closeMenu();
            }
            Stage s = new Stage(id, clear || !push ? (clear ? null : screen.below) : screen);
            s.returnTo = s.below != null ? s.below.id : 1100;
            s.panel.page = page;
            s.panel.row = row;
            s.panel.count = count;
            s.param = flag ? 1 : 0;
            enter(s);
        }
    }

    /** Shows screen id over the current base screen (the reply to a wait). */
    public final void showScreen(int id, boolean flag) {
        openScreenFull(id, flag, 0, 0, 0, false, id != state, false);
    }

    /** Marks every open screen with this id for rebuilding from the data just read. */
    public final void refreshScreen(int id) {
        for (Stage s = screen; s != null; s = s.below) {
            if (s.id == id) {
                s.dirty = true;
            }
        }
    }

    /** Closes the top screen; with none below it goes to its return screen or the world. */
    public final void closeScreen() {
        synchronized (this) {
            Stage top = screen;
            if (top.id == 30) {
                awaitingReply = false;
                awaitedCommand = 0;
            }
            if (top.below != null) {
                screen = stage = top.below;
                state = screen.id;
                screen.dirty = true;
            } else if (top.returnTo != 0 && top.returnTo != top.id) {
                enter(new Stage(top.returnTo, null));
            } else if (hero != null && world != null && mapReady) {
                enter(new Stage(1100, null));
            } else {
                enter(new Stage(12, null));
            }
            SwordCanvas.clearInput();
        }
    }

    /** Back to the first page, first row of the current screen. */
    public final void resetView() {
        screen.panel.page = 0;
        screen.panel.row = 0;
        screen.panel.scroll = 0;
        pageIndex = 0;
        listIndex = 0;
        screen.dirty = true;
    }

    /** Drops messages, the confirm box and the menu over the screen. */
    public final void clearOverlay() {
        confirmText = null;
        overlayOpen = false;
        message = null;
        floating.clear();
        closeMenu();
    }

    public final void closeMenu() {
        menuOpen = false;
        menuIndex = 0;
        if (this instanceof ArtifactScreen) {
            ((ArtifactScreen) this).activeMenu = null;
        }
    }

    public final boolean isMenuOpen() {
        return menuOpen || confirmText != null;
    }

    /** Closes an open input dialog and returns to the canvas. */
    public final void closeInput() {
        if (inputActive || dialog != null) {
            hideInput();
        }
    }

    public final void hideInput() {
        inputActive = false;
        dialog = null;
        onUiThread(new Runnable() {
            public void run() {
                if (SwordMIDlet.appHandler != null && SwordMIDlet.canvas != null && !inputActive
                        && SwordMIDlet.appHandler.getPage() != SwordMIDlet.canvas) {
                    SwordMIDlet.appHandler.setPage(null);
                    SwordMIDlet.appHandler.showCanvas(SwordMIDlet.canvas);
                }
            }
        });
        SwordCanvas.clearInput();
    }

    /**
     * Shows input dialog kind with the given initial data in place of the canvas; OK sets
     * inputConfirmed. Views are made on the UI thread, so from another thread the dialog follows.
     */
    public final void showInput(final int kind, final byte[] data) {
        inputConfirmed = false;
        dialogKind = kind;
        inputActive = true;
        dialog = null;
        onUiThread(new Runnable() {
            public void run() {
                if (dialogKind != kind || !inputActive) {
                    return;
                }
                InputDialog d = new InputDialog(Game.this, kind, data, SwordMIDlet.canvas);
                dialog = d;
                if (d.rootView != null && SwordMIDlet.appHandler != null) {
                    SwordMIDlet.appHandler.setPage(new DialogPage(d));
                }
            }
        });
    }

    private static android.os.Handler uiHandler;

    /** Hands r to the UI thread to run after the current frame; page switches must not run inside a frame. */
    static void onUiThread(Runnable r) {
        if (uiHandler == null) {
            uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        uiHandler.post(r);
    }

    /** Opens an NPC dialog screen (e.g. 1120, a quest talk) that goes back to screen back. */
    public final void openDialog(int id, int back) {
        if (state != id) {
            openScreen(id, back);
        } else {
            screen.dirty = true;
        }
    }

    /** The loading screen is done with: its reason and idle count reset. */
    public final void stopLoading() {
        loadReason = 0;
        idleTime = 0L;
        loadStep = 0;
        waitText = null;
        if (state == 10) {
            screen.dirty = true;
        }
    }

    /** Closes the shop and the panels over the world (the server closed the shop, or the player sold out). */
    public final void closeShop(boolean selling) {
        if (hero != null) {
            hero.shopOpen = false;
            hero.storeItems = null;
        }
        shopSelling = false;
        while (state > 1100 && screen.below != null) {
            closeScreen();
        }
    }

    /** Talks to an NPC: the server answers with its dialog, shown over the world. */
    public final void interact(Actor npc) {
        selectedNpc = npc.entityId;
        if (net != null) {
            net.send(ACT_TALK, npc.entityId, null);
        }
        lastTalkTime = now;
    }

    /** No music plays in this runtime; the track is forgotten. */
    public final void restoreMusic() {
        musicTrack = 0;
    }

    /** The world data block (packet 1869, kept in store "stips"): version, u16 count, then tips (u16 id, u16 length, text). */
    public final void readWorldData(byte[] data, int pos) {
        worldVersion = ByteUtil.readLong(data, pos, 8);
        int p = pos + 8;
        int n = ByteUtil.readBigEndian(data, p, 2);
        p += 2;
        for (; n > 0 && p + 4 <= data.length; n--) {
            int id = ByteUtil.readBigEndian(data, p, 2);
            int l = ByteUtil.readBigEndian(data, p + 2, 2);
            tipTexts.put(new Integer(id), ByteUtil.decodeUtf8(data, p + 4, l));
            p += 4 + l;
        }
    }

    /** The tip the loading screen shows, or null. */
    final String currentTip() {
        if (tipIds == null || tipIndex < 0 || tipIndex >= tipIds.length) {
            return null;
        }
        return (String) tipTexts.get(new Integer(tipIds[tipIndex]));
    }

    /**
     * The tip of items[index] at the tip position (setTipPosition), kept inside x, y, w, h; the
     * item's selection becomes selectedIndex.
     */
    public final void drawItemTip(Painter g, Item[] items, int index, int x, int y, int w, int h, byte priceMode,
            byte currency, boolean compact, boolean detailed) {
        if (items == null || index < 0 || index >= items.length || items[index] == null) {
            return;
        }
        selectedIndex = index;
        items[index].drawTooltip(g, tipX, tipY, x, y, w, h, priceMode, currency, compact);
    }

    /** Shows the rewards of a packet (u8 n, n × [u16 count][item]) as a notice or a message for time ms (0: three seconds). */
    public final void showRewards(byte[] data, int pos, boolean announce, int time, String title) {
        int p = pos;
        int n = data[p++] & 0xff;
        StringBuffer sb = new StringBuffer(title != null ? title : "获得：");
        for (int i = 0; i < n && p < data.length; i++) {
            Item item = new Item();
            item.stackCount = (short) ByteUtil.readBigEndian(data, p, 2);
            p += 2;
            p += item.readItem(data, p, (byte) 4, 0);
            sb.append(i > 0 ? "，" : "").append(item.name).append('x').append(item.stackCount);
        }
        if (announce) {
            showNotice(sb.toString(), (byte) 2, time);
        } else {
            showMessage(sb.toString(), (byte) 2, time);
        }
    }

    final void enter(Stage s) {
        Stage old = screen;
        screen = stage = s;
        state = s.id;
        screenState = 0;
        s.dirty = true;
        if (old != null && old.id == 12 && s.id != 12 && dialogKind == 8) {
            closeInput();
        }
        onEnter(s);
    }

    /** What a screen needs when it opens: dialogs, requests, loading. */
    void onEnter(Stage s) {
        switch (s.id) {
            case 2:
                showInput(17, null);
                break;
            case 12:
                loginSent = false;
                if (autoLogin && account != null && account.length() > 0) {
                    // the account the server just made (1013) logs in at once
                    autoLogin = false;
                    sendLogin("");
                    break;
                }
                showInput(8, account != null && account.length() > 0 ? ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(account), 0, 0) : null);
                break;
            case 13:
                showInput(9, null);
                break;
            case 10:
                loadStep = 0;
                idleTime = 0L;
                break;
            case 15:
                rememberAccount();
                break;
            case 1100:
                overlayOpen = false;
                break;
            default:
                break;
        }
    }

    // =====================================================================
    // Notices, messages, floating text, banners, chat log
    // =====================================================================

    /**
     * A notice drawn as a HudElement of kind (HudElement.draw: 1, 2, 5, 6 boxed, 36, 37, 43 on a
     * strip, 38, 44 coloured, 42 rising, 4 running left, 20 plain, 40 the chat lines) at x, y in
     * colour rgb for time ms from its first frame; a boxed kind gets a box around its wrapped text.
     */
    static HudElement hudText(String text, int kind, int x, int y, int rgb, int time) {
        HudElement e = new HudElement();
        e.kind = (byte) kind;
        e.label = text;
        e.centerX = x;
        e.centerY = y;
        e.color = rgb;
        e.delay = (short) time;
        // a boxed kind is height wide and width tall
        e.height = screenWidth - 60;
        e.width = (ByteUtil.drawTextEffects(null, text, 0, 0, e.height - 20, 65535, 0, 0) & 0xffff) + 24;
        return e;
    }

    /** A notice of kind color in the middle of the screen for time ms (0: three seconds). */
    public final void showNotice(String text, byte color, int time) {
        if (text == null) {
            return;
        }
        notice = hudText(text, color, screenWidth >> 1, screenHeight >> 1, ByteUtil.getColor(color & 7), time > 0 ? time : 3000);
    }

    /** A message of kind color above the bottom bar for time ms (0: three seconds). */
    public final void showMessage(String text, byte color, int time) {
        int y = (bottomBarY > 0 ? bottomBarY : screenHeight) - (lineHeight << 1);
        message = text == null ? null : hudText(text, color, screenWidth >> 1, y, ByteUtil.getColor(color & 7), time > 0 ? time : 3000);
    }

    /** Text of kind color (42 rises) from the hero, or from x, y when given, for a second and a half. */
    public final void showFloatingText(String text, byte color, int x, int y, int rise, int rgb) {
        int fx = x != 0 ? x : hero != null ? hero.posX - cameraX : screenWidth >> 1;
        int fy = y != 0 ? y : hero != null ? hero.posY - cameraY - 60 : screenHeight >> 1;
        synchronized (floating) {
            floating.add(hudText(text, color, fx, fy, rgb != 65535 ? rgb : ByteUtil.getColor(color & 7), 1500));
            if (floating.size > 8) {
                floating.removeAt(0);
            }
        }
    }

    /** A banner of kind color for time ms, centred on x (0: the middle) at y. */
    public final void showBanner(String text, byte color, int time, int x, int y, int rgb) {
        banner = hudText(text, color, x != 0 ? x : screenWidth >> 1, y, rgb, time > 0 ? time : 4000);
    }

    /** The chat log keeps the last 50 messages. */
    public final void addMessage(ChatMessage msg) {
        synchronized (chatLog) {
            chatLog.add(msg);
            if (chatLog.size > 50) {
                chatLog.removeAt(0);
            }
        }
    }

    public final void addTradeLog(ChatMessage msg) {
        synchronized (tradeLog) {
            tradeLog.add(msg);
            if (tradeLog.size > 30) {
                tradeLog.removeAt(0);
            }
        }
    }

    public final void clearTradeLog() {
        synchronized (tradeLog) {
            tradeLog.clear();
        }
    }

    /** Sends a chat line of type on the current channel; a link tag goes in front of the text. */
    public final void sendChat(byte type, String tag, String target, String text) {
        // the channel the chat dialog opens on next: the reverse of its channel-to-type mapping (private chat keeps it)
        int channel = type >= 0 && type < 8 ? new byte[] {0, 1, 0, 5, 4, 0, 2, 3}[type] : 0;
        if (channel != 0) {
            chatChannel = channel;
        }
        // the item's and the quest's links become the tags ChatMessage reads: <w it="kind id"> and <w ts="quest id">
        if (text != null && linkedItem != null) {
            text = text.replace("/i" + linkedItem.name + "i/", "<w it=\"" + linkedItem.typeId + "\">[" + linkedItem.name + "]</w>");
        }
        if (text != null && linkedTask != null) {
            text = text.replace("/t" + linkedTask.title + "t/", "<w ts=\"" + linkedTask.questId + "\">[" + linkedTask.title + "]</w>");
        }
        if (net != null) {
            net.sendChat(type, (byte) chatChannel, target != null ? target : "",
                    tag != null && text != null && text.indexOf(tag) < 0 ? tag + text : text != null ? text : "");
        }
        linkedItem = null;
        linkedTask = null;
        chatTag = null;
    }

    /** Keeps linkedItem only while its "/iNAMEi/" link is still in the text. */
    public final void extractItemLink(String text) {
        if (linkedItem != null && (text == null || text.indexOf("/i" + linkedItem.name + "i/") < 0)) {
            linkedItem = null;
        }
        if (linkedItem == null && text != null && text.indexOf("/i") >= 0 && text.indexOf("i/", text.indexOf("/i") + 2) > 0) {
            // a typed link names no item of the bag: it is dropped from the tag
            chatTag = null;
        }
    }

    /** Keeps linkedTask only while its "/tTITLEt/" link is still in the text. */
    public final void extractTaskLink(String text) {
        if (linkedTask != null && (text == null || text.indexOf("/t" + linkedTask.title + "t/") < 0)) {
            linkedTask = null;
        }
    }

    /** Account operations before server version 1100 go through a fresh connection to the gateway. */
    public final void connectAccountServer() {
        if (net == null) {
            RecordConnection.connect();
        }
    }

    // ---- the host's platform services (Midlet.activity)

    /** Starts the platform login; pollPlatformLogin picks up its session id. */
    public final void startPlatformLogin() {
        if (Midlet.activity != null && Midlet.activity.isEmpty()) {
            Midlet.activity.reset();
            platformLoginPending = true;
        }
    }

    /** The platform session id once its login callback has succeeded, else null. */
    public final String pollPlatformLogin() {
        if (!platformLoginPending || Midlet.activity == null) {
            return null;
        }
        String sid = Midlet.activity.getSessionId();
        if (sid != null) {
            platformLoginPending = false;
        }
        return sid;
    }

    /** The platform charge for amount (yuan) for the current role. */
    public final void platformCharge(int amount) {
        if (Midlet.activity != null && Midlet.activity.isEmpty()) {
            Midlet.activity.setSize(amount, hero != null ? hero.entityId : 0);
        } else {
            showNotice("充值服务暂不可用", (byte) 2, 0);
        }
    }

    /** Opens the platform's user center. */
    public final void openUserCenter() {
        if (Midlet.activity != null && Midlet.activity.isEmpty()) {
            Midlet.activity.refresh();
        } else {
            showNotice("用户中心暂不可用", (byte) 2, 0);
        }
    }

    boolean platformLoginPending, autoLogin;
    /** No settings were stored: the net type is asked for before the login. */
    static boolean firstStart;

    // =====================================================================
    // Login, roles, loading (run each frame by ArtifactScreen)
    // =====================================================================

    /** Connects if needed and sends the account login: account, password, session id, mode, server, version. */
    public final void sendLogin(String sid) {
        connectAccountServer();
        if (net == null) {
            showNotice("无法连接服务器", (byte) 2, 0);
            switchScreen(12);
            return;
        }
        accountName = account;
        partyLoaded = false;
        loginSent = true;
        net.login(account, password, sid);
        net.requestRoles();
        loadReason = 0;
        // Screen 40 (connecting) over the login: a notice (1303) there returns to the login, 1016
        // closes it, and the role list (1606, partyLoaded) shows the role choice.
        openScreen(40, 12);
        waitText = Texts.loginProgressMessages[0];
    }

    /** Set by sendLogin until the role list has come. */
    boolean loginSent;

    /** Screen 12: the login dialog's answer, or the platform's session id. */
    final void updateLogin() {
        String sid = pollPlatformLogin();
        if (sid != null) {
            loginMode = 3;
            account = "";
            password = "";
            sendLogin(sid);
            return;
        }
        if (inputConfirmed && dialogKind == 8 && dialog != null) {
            inputConfirmed = false;
            String name = dialog.readText("id.inputName").trim();
            String pwd = dialog.readText("id.InputPassword");
            if (name.length() == 0 || pwd.length() == 0) {
                showNotice("请输入账号和密码", (byte) 2, 0);
                showInput(8, name.length() > 0 ? ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(name), 0, 0) : null);
                return;
            }
            dialog = null;
            account = name;
            password = pwd;
            loginMode = 1;
            sendLogin("");
        } else if (dialogKind == 9 && dialog != null && !inputActive) {
            // the registration dialog raises no inputConfirmed: closed with its view kept means OK
            inputConfirmed = false;
            String name = dialog.readText("id.inputName").trim();
            String pwd = dialog.readText("id.InputPassword");
            if (!pwd.equals(dialog.readText("id.NewPassword"))) {
                showNotice("两次输入的密码不一致。", (byte) 2, 0);
                showInput(9, null);
                return;
            }
            dialog = null;
            account = name;
            password = pwd;
            loginMode = 2;
            connectAccountServer();
            if (net != null) {
                net.register(name, pwd);
                sendLogin("");
            }
        }
    }

    /** The account that logged in goes first in the saved names (at most five), kept in the settings. */
    static void rememberAccount() {
        if (account == null || account.length() == 0) {
            return;
        }
        String[] old = Settings.savedNames != null ? Settings.savedNames : new String[0];
        if (old.length > 0 && account.equals(old[0])) {
            return;
        }
        ObjectList names = new ObjectList();
        names.add(account);
        for (int i = 0; i < old.length && names.size < 5; i++) {
            if (!account.equals(old[i])) {
                names.add(old[i]);
            }
        }
        Settings.savedNames = new String[names.size];
        System.arraycopy(names.items, 0, Settings.savedNames, 0, names.size);
        ByteUtil.saveSettings();
    }

    /** Screen 2: the net type was chosen (InputDialog saved it); the login follows. */
    final void updateNetType() {
        if (inputConfirmed && dialogKind == 17) {
            inputConfirmed = false;
            dialog = null;
            switchScreen(12);
        }
    }

    /** Enters the world with role i of the list: the hero is that role, and 1503 is awaited. */
    public final void enterRole(int i) {
        BattleHero member = partyMembers[i];
        if (member == null || net == null) {
            return;
        }
        int roleId = roleId(member);
        if (hero == null || hero.entityId != roleId) {
            hero = new BattleHero(roleId, this);
            actors.addItem(hero);
        }
        net.enterGame(roleId);
        lastMapId = 0;
        openScreen(1503, 0, 1100);
        waitText = Texts.loginProgressMessages[4];
    }

    /** A listed role's id: its entity id, else the id its role block (readTemplates) starts with. */
    static int roleId(BattleHero member) {
        if (member.entityId == 0 && member.templatesA != null && member.templatesA.length > 0) {
            return member.templatesA[0].id;
        }
        return member.entityId;
    }

    /** Screen 16: the name typed for a new role, sent with class and sex; 1615 answers. */
    final void updateRoleCreate() {
        if (inputConfirmed && dialogKind == 1 && dialog != null) {
            inputConfirmed = false;
            String name = dialog.readText("id.inputName").trim();
            dialog = null;
            if (name.length() == 0 || net == null) {
                switchScreen(15);
                return;
            }
            net.createRole(name, createJob, createSex, 0, 0);
            openScreen(1615, 0, 15);
            waitText = "创建角色";
        }
    }

    int createJob, createSex;

    /**
     * Screen 10: loads the map of mapId (record MAP_KEY + mapId, its tile-set list MAP_LIST_KEY +
     * mapId), then asks for the map's data (1504) and shows the world.
     */
    final void updateLoading() {
        idleTime += 1;
        if (loadReason == 21) {
            // the world list could not be read and the link was dropped: log in again
            loadReason = 0;
            net = null;
            switchScreen(12);
            showNotice("连接中断，请重新登录", (byte) 5, 0);
            return;
        }
        if (mapId == 0 || hero == null) {
            return;
        }
        int key = MAP_KEY + mapId, list = MAP_LIST_KEY + mapId;
        switch (loadStep) {
            case 0:
                if (ResourceCache.hasPersistent(key) && ResourceCache.hasPersistent(list)) {
                    loadStep = 1;
                } else {
                    ResourceCache.tryMarkFailed(key);
                    ResourceCache.tryMarkFailed(list);
                }
                break;
            case 1:
                if (resources.request(list, (byte) 0, (byte) 0, null, (byte) 4) >= 0) {
                    loadStep = 2;
                }
                break;
            case 2:
                if (resources.isLoaded(list)) {
                    loadStep = 3;
                }
                break;
            case 3: {
                java.io.InputStream is = ResourceCache.openRecord(key);
                if (is == null) {
                    loadStep = 0;
                    break;
                }
                TileMap map = new TileMap();
                if (!map.load(is, resources.memEntries, resources.objEntries, (byte) 0, false)) {
                    loadStep = 0;
                    break;
                }
                world = mapData = questBook = map;
                Actor.setMap(map);
                TileMap.unitSize = mapId;
                TileMap.instanceId = mapInstance;
                mapReady = false;
                loadAssets();
                loadStep = 4;
                break;
            }
            default:
                if (net != null) {
                    byte[] request = net.buildRequest(REQ_MAP_DATA);
                    net.send(0, request[5], request, 60000);
                }
                stopLoading();
                switchScreen(1100);
                break;
        }
    }

    /** Asks the server for the records found missing, at most every half second. */
    final void requestResources() {
        if (net == null || currentTime - lastResourceRequest < 500) {
            return;
        }
        lastResourceRequest = currentTime;
        byte[] ids = ResourceCache.flushPending(frameTick, true);
        if (ids != null && ids.length > 2) {
            net.requestResources(ids);
        }
    }

    long lastResourceRequest;

    /** Shows dialog id (18: the quit question showConfirm set up) over the canvas; modal ones take Back. */
    public final void showDialog(int id, boolean modal) {
        overlayOpen = modal && confirmText != null;
    }

    public final void closeOverlay() {
        confirmText = null;
        overlayOpen = false;
        closeInput();
    }

    /** Closes the connection and ends the MIDlet, after the current frame (exitGame locks the cache). */
    public final void quit() {
        onUiThread(new Runnable() {
            public void run() {
                SwordMIDlet.exitGame();
            }
        });
    }

    /** A yes/no box; quits answers a yes by quitting. */
    public static void showConfirm(String text, String[] labels, boolean quits) {
        showConfirm(text, labels, !quits ? null : new Runnable() {
            public void run() {
                controller.quit();
            }
        });
    }

    /** A yes/no box whose yes runs yes. */
    public static void showConfirm(String text, String[] labels, Runnable yes) {
        Game g = controller;
        g.confirmText = text;
        g.confirmLabels = labels;
        g.confirmYes = yes;
        g.confirmIndex = 0;
    }

    // =====================================================================
    // Scripts: a script is [u16 length][records], each record [u8 op][u16 length][body]
    // =====================================================================

    /** Reads one script (u16 length and its records) at pos into list; returns the bytes used. */
    public static int readObjects(byte[] data, int pos, ObjectList list, boolean single, int ownerId) {
        if (data == null || pos + 2 > data.length) {
            return 0;
        }
        int l = ByteUtil.readBigEndian(data, pos, 2);
        if (l > 0) {
            byte[] script = new byte[l + 2];
            System.arraycopy(data, pos, script, 0, script.length);
            list.add(script);
        }
        return l + 2;
    }

    // =====================================================================
    // Metrics and lookups
    // =====================================================================

    public static int lineHeight() {
        return lineHeight;
    }

    public static int fontHeight() {
        return fontHeight;
    }

    public static int iconWidth() {
        return itemIcons != null && itemIcons.frames != null && itemIcons.frames.length > 0 && itemIcons.frames[0] != null
                ? itemIcons.frames[0].getWidth() : 24;
    }

    public static int iconSlotSize() {
        return iconWidth() + 4;
    }

    public static int slotWidth() {
        return iconSlotSize() + 2;
    }

    /** The equipment slot code of slot index i (the slot table maps view order to codes). */
    public static int slotCode(int i) {
        return i >= 0 && i < slotTable.length ? slotTable[i] : i;
    }

    /** The slot index whose code is code, or 0. */
    public static int slotIndexOf(byte code) {
        for (int i = 0; i < slotTable.length; i++) {
            if (slotTable[i] == code) {
                return i;
            }
        }
        return 0;
    }

    /** The hero's profile values: 0 level, 1 job, 2 sex, 3 camp, 4 own role id. */
    public static int profileValue(int i) {
        if (hero == null) {
            return -1;
        }
        switch (i) {
            case 0: return hero.level;
            case 4: return hero.entityId;
            default: return hero.getAttribute(i) == 0 ? 0 : (int) hero.getAttribute(i);
        }
    }

    /** The quest of id kept in the quest cache, or null. */
    public static Quest cachedQuest(int id) {
        for (int i = 0; i < questCache.size; i++) {
            Quest q = (Quest) questCache.items[i];
            if (q.questId == id) {
                return q;
            }
        }
        return null;
    }

    /** The name of code in code table kind (0 category, 1 type, 2 class, 3 grade, 4 color, 5 state, 6 group); "未知" or null when absent. */
    public static String lookupName(byte kind, byte code, boolean orUnknown) {
        byte[] codes;
        String[] names;
        switch (kind) {
            case 0: codes = categoryCodes; names = categoryNames; break;
            case 1: codes = typeCodes; names = typeNames; break;
            case 2: codes = classCodes; names = classNames; break;
            case 3: codes = gradeCodes; names = gradeNames; break;
            case 4: codes = colorCodes; names = colorNames; break;
            case 5: codes = stateCodes; names = stateNames; break;
            default: codes = groupCodes; names = groupNames; break;
        }
        for (int i = 0; codes != null && i < codes.length; i++) {
            if (codes[i] == code && names[i] != null) {
                return names[i];
            }
        }
        return orUnknown ? "未知" : null;
    }

    // =====================================================================
    // Drawing helpers (plain shapes where a sheet has not loaded)
    // =====================================================================

    public static void setFont(Painter g, TextMetrics f) {
        if (f != null) {
            // g is null when ByteUtil.textHeight only measures
            if (g != null) {
                g.setFont(f);
            }
            font = f;
        }
    }

    /** Fills in rgb; the painter keeps its colour for the text that follows (the scrollbars' callers). */
    public static void fillColorRect(Painter g, int x, int y, int w, int h, int rgb) {
        int c = g.getColor();
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
        g.setColor(c);
    }

    /** A filled panel with a light border. */
    public static void drawPanel(Painter g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
        g.setColor(0x9a8a5a);
        g.strokeRect(x, y, w - 1, h - 1);
    }

    /** A frame of style around x, y, w, h with corner marks of size corner. */
    public static void drawPanelFrame(Painter g, int x, int y, int w, int h, int style, int corner) {
        g.setColor(style == 17 ? 0xd8c890 : 0x9a8a5a);
        g.strokeRect(x, y, w - 1, h - 1);
        g.fillRect(x, y, corner, 2);
        g.fillRect(x + w - corner, y + h - 2, corner, 2);
    }

    /** The blinking selection cursor around a cell. */
    public static void drawCursor(Painter g, int x, int y, int w, int h) {
        if ((frameTick & 4) != 0 || !cursorVisible) {
            g.setColor(0xffff00);
            g.strokeRect(x, y, w - 1, h - 1);
            g.strokeRect(x + 1, y + 1, w - 3, h - 3);
        }
    }

    public static void drawHighlight(Painter g, int x, int y, int w, int h) {
        g.setColor(0x3a5a8a);
        g.fillRect(x, y, w, h);
    }

    /** A text box at the tip position tx, ty (the item list's tooltip), as wide as its lines and kept inside x, y, w, h. */
    public static void drawTooltip(Painter g, String text, int tx, int ty, int x, int y, int w, int h) {
        ObjectList lines = layoutCache.wrap(text, Math.min(w, screenWidth >> 1) - 8);
        int bw = 0;
        for (int i = 0; i < lines.size; i++) {
            bw = Math.max(bw, ByteUtil.textWidth((String) lines.items[i]));
        }
        bw += 8;
        int bh = lines.size * lineHeight + 8;
        int bx = Math.max(x, Math.min(tx, x + w - bw)), by = Math.max(y, Math.min(ty, y + h - bh));
        drawPanel(g, bx, by, bw, bh, 0x101828);
        tooltipLeft = bx;
        tooltipRight = bx + bw;
        g.setColor(0xffffff);
        ByteUtil.drawLines(g, lines, bx + 4, by + 4, 0, lines.size, 20);
    }

    public static void setTipPosition(int x, int y) {
        tipX = x;
        tipY = y;
    }

    /** Icon iconId of the item sheet, or a numbered square while the sheet is missing. */
    public static void drawIcon(Painter g, int iconId, int x, int y, int anchor, boolean dim) {
        if (itemIcons != null && iconId >= 0 && itemIcons.frames != null && iconId < itemIcons.frames.length
                && itemIcons.frames[iconId] != null) {
            itemIcons.drawTile(g, iconId, x, y, anchor);
        } else {
            int s = iconWidth();
            int ax = (anchor & 1) != 0 ? x - (s >> 1) : (anchor & 8) != 0 ? x - s : x;
            int ay = (anchor & 2) != 0 ? y - (s >> 1) : (anchor & 32) != 0 ? y - s : y;
            g.setColor(dim ? 0x303030 : 0x505070);
            g.fillRect(ax, ay, s, s);
            g.setColor(0xc0c0c0);
            g.strokeRect(ax, ay, s - 1, s - 1);
        }
    }

    public static void drawIconById(Painter g, int iconId, int x, int y, int anchor) {
        drawIcon(g, iconId, x, y, anchor, false);
    }

    /** Icon set kind with variant: the first icon of the set plus the variant. */
    public static void drawIconSet(Painter g, byte kind, byte variant, int x, int y, int anchor) {
        drawIcon(g, (kind & 0xff) * 8 + (variant & 7), x, y, anchor, false);
    }

    /** An item slot: frame, icon and the count in the corner. */
    public static void drawSlot(Painter g, int x, int y, int iconId, byte color, int count, boolean selected) {
        int s = iconSlotSize();
        g.setColor(selected ? 0xffff00 : ByteUtil.getColor(color & 0xff));
        g.strokeRect(x, y, s - 1, s - 1);
        drawIcon(g, iconId, x + 2, y + 2, 0, false);
        if (count > 1) {
            g.setColor(0xffffff);
            g.drawText(Integer.toString(count), x + s - 2, y + s - 2, 40);
        }
    }

    /** Money in currency: gold splits into 金/银/铜 (100 each), others use their currency name. */
    public static String moneyText(long amount, byte currency) {
        if (currency == 0) {
            long gold = amount / 10000, silver = amount / 100 % 100, copper = amount % 100;
            StringBuffer sb = new StringBuffer();
            if (gold > 0) {
                sb.append(gold).append("金");
            }
            if (silver > 0) {
                sb.append(silver).append("银");
            }
            if (copper > 0 || sb.length() == 0) {
                sb.append(copper).append("铜");
            }
            return sb.toString();
        }
        int i = currency == 100 ? 10 : currency;
        return amount + (i >= 0 && i < Texts.currencyNames.length ? Texts.currencyNames[i] : "");
    }

    public static int measureMoney(long amount, byte currency) {
        return ByteUtil.textWidth(moneyText(amount, currency));
    }

    public static void drawMoney(Painter g, int x, int y, long amount) {
        drawMoney(g, x, y, amount, (byte) 0, 20, false);
    }

    /** Draws the money text at anchor; red when the hero cannot pay (short). */
    public static void drawMoney(Painter g, int x, int y, long amount, byte currency, int anchor, boolean shortOf) {
        g.setColor(shortOf ? 0xff4040 : 0xffe080);
        g.drawText(moneyText(amount, currency), x, y, anchor);
    }


    static byte moneyType;

    /** Selects the currency the price dialog works in. */
    public static void loadMoney(byte currency) {
        moneyType = currency;
    }

    /** The hero's balance in the currency: gold is goldValue, the others are kept in extraAttrs by currency. */
    public static String formatMoney(byte currency) {
        Object other = hero == null || hero.extraAttrs == null ? null : hero.extraAttrs.get(new Integer(currency));
        long amount = currency == 0 ? (hero != null ? hero.goldValue : 0) : other != null ? ((Integer) other).intValue() : 0;
        return moneyText(amount, currency);
    }

    /** Drawn every frame over the screen: banner, message line, floating text, notice, confirm box. */
    public static void paintOverlay(Painter g) {
        Game c = controller;
        if (c == null) {
            return;
        }
        int w = screenWidth;
        c.banner = drawNotice(g, c.banner);
        c.message = drawNotice(g, c.message);
        synchronized (c.floating) {
            for (int i = c.floating.size - 1; i >= 0; i--) {
                if (drawNotice(g, (HudElement) c.floating.items[i]) == null) {
                    c.floating.removeAt(i);
                }
            }
        }
        c.notice = drawNotice(g, c.notice);
        if (c.confirmText != null) {
            int by = drawChoiceBox(g, 3, c.confirmLabels, c.confirmLabels != null ? c.confirmLabels.length : 0, c.confirmIndex);
            g.setColor(0xffffff);
            g.drawText(c.confirmText, w >> 1, by + 8, 17);
        }
    }

    /** Draws notice e until its time is over; returns e, or null once it has expired (or was null). */
    private static HudElement drawNotice(Painter g, HudElement e) {
        if (e == null || e.startTime != 0 && currentTime - e.startTime > e.delay) {
            return null;
        }
        e.draw(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        return e;
    }

    /** Centre x of button i of n along the foot of a choice box. */
    static int choiceX(int i, int n) {
        return 40 + (screenWidth - 80) * (2 * i + 1) / (2 * n);
    }

    /** A centred choice box, lines high, with n labels as buttons along its foot; returns its top. */
    static int drawChoiceBox(Painter g, int lines, String[] labels, int n, int index) {
        int bh = lineHeight * lines + 20, by = (screenHeight - bh) >> 1;
        drawPanel(g, 40, by, screenWidth - 80, bh, 0x202838);
        for (int i = 0; i < n; i++) {
            int bx = choiceX(i, n);
            if (i == index) {
                drawHighlight(g, bx - 30, by + bh - lineHeight - 10, 60, lineHeight + 4);
            }
            g.setColor(0xffffff);
            g.drawText(labels[i] != null ? labels[i] : "", bx, by + bh - lineHeight - 8, 17);
        }
        return by;
    }
}
