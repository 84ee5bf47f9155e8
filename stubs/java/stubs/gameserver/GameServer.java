package stubs.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A stand-in game server for local runs and tests, not the real one. It speaks stubs/PROTOCOL.md
 * over TCP (and the same packets in HTTP POST bodies for the client's WAP mode), keeps accounts,
 * roles and positions in memory, answers each request from its content and that state, relays
 * moves and chat to the other players, and serves resource records from the app's assets.
 *
 * Usage: java stubs.gameserver.GameServer PORT [--assets DIR] [--platform HOST:PORT] [account:password ...]
 * (PORT 0 picks a free one; it prints "listening on 127.0.0.1:PORT" once ready).
 */
public final class GameServer {

	static final int ACK = 1850;
	static final int ERR_UNSUPPORTED = 1;
	static final int ERR_PASSWORD = 1001;
	static final int ERR_NO_ACCOUNT = 1002;
	static final int ERR_ACCOUNT_TAKEN = 1003;
	static final int ERR_NAME = 1004;
	static final int ERR_ROLES_FULL = 1005;
	static final int ERR_NOT_LOGGED_IN = 1006;
	static final int ERR_SESSION = 1007;

	static final int MAP_ID = 1;
	static final int SPAWN_X = 160;
	static final int SPAWN_Y = 160;
	static final int SERVER_VERSION = 1100;

	/** Requests of later game jobs that need no more than an acknowledgement for now. */
	static final int[] ACKED = {1607, 1733, 1737};

	final ServerSocket socket;
	final File assets;
	final SecureRandom random = new SecureRandom();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, Session> links = new HashMap<>();
	final List<Session> online = new ArrayList<>();
	/** The malls of the world menu's 商城 (Texts.shopTabs): 天空商城 in 天空币 (currency 10), 工资商城 in 工资 (5). */
	final List<Shop> malls = List.of(new Shop(1201, "天空商城", List.of(new Item(1, 0, 2003, "大还丹", 1, 6, 20, 2, 20))),
			new Shop(1202, "工资商城", List.of(new Item(1, 0, 2001, "金疮药", 1, 1, 1, 0, 5),
					new Item(1, 0, 2002, "回气丹", 1, 2, 5, 1, 15))));
	/** The id of the next lot put on sale at the auction. */
	int nextLot = 601;
	int nextAccount = 1;
	int nextRole = 10001;
	/** The platform server (host:port) that vouches for the sids of platform logins; null: none accepted. */
	public String platform;
	/** The level ranking (1854) and the events (1890) every player is sent at world entry. */
	final List<Rank> ranks = new ArrayList<>(List.of(new Rank(20101, "剑无名", 0, 0, 60, 9800000),
			new Rank(20102, "紫萱", 1, 1, 55, 7600000), new Rank(20103, "风清扬", 0, 0, 50, 5200000),
			new Rank(20104, "月如", 1, 1, 48, 4100000), new Rank(20105, "小虎", 0, 0, 45, 3500000),
			new Rank(20106, "阿奴", 1, 1, 42, 2900000), new Rank(20107, "天河", 0, 0, 40, 2600000),
			new Rank(20108, "梦璃", 1, 1, 38, 2200000), new Rank(20109, "云飞", 0, 0, 35, 1800000),
			new Rank(20110, "雪见", 1, 1, 30, 1200000)));
	/** The rankings' page tree (1837): each ranking's id, its table's kind (1 1854, 2 1872, 3 1896) and name. */
	final List<Ranking> rankings = List.of(new Ranking(1, 1, "等级排行"), new Ranking(2, 2, "竞技排行"),
			new Ranking(3, 3, "帮会排行"));
	/** The arena ranking (1872) and the guild ranking (1896). */
	final List<ArenaRank> arenaRanks = List.of(new ArenaRank(20102, "紫萱", 55, 1, 30, 4, 3000),
			new ArenaRank(20101, "剑无名", 60, 0, 25, 9, 2400));
	final List<GuildRank> guildRanks = List.of(new GuildRank(20101, "剑无名", 3, 701, "天剑门", 5, 1, 52000),
			new GuildRank(20103, "风清扬", 2, 702, "逍遥派", 3, 1, 31000));
	/** The guilds (1874): each with its notice (1719), motto (1727) and members (1717), the roles that joined last. */
	final List<Guild> guilds = List.of(
			new Guild(701, "天剑门", 5, 52000, "本周六晚八点帮战，全员到齐。", "以剑会友，仗义江湖",
					new ArrayList<>(List.of(new GuildMember(20101, "剑无名", 6, 60, 320, 85), new GuildMember(20104, "月如", 5, 48, 150, 40)))),
			new Guild(702, "逍遥派", 3, 31000, "新人入帮请先拜见长老。", "逍遥天地间",
					new ArrayList<>(List.of(new GuildMember(20103, "风清扬", 6, 50, 210, 60)))));
	/** The dungeons and challenges (2012), and the daily and weekly rewards (2019: the score each takes, two each). */
	final List<Dungeon> dungeons = List.of(new Dungeon(801, "野狼洞"));
	final List<Challenge> challenges = List.of(new Challenge(901, "连斩野狼", 10));
	/** The challenges' daily tries, sent in 2013. */
	static final int CHALLENGE_LIMIT = 5;
	/** The score (积分) each challenge entered adds to the role's, which the rewards take (2019). */
	static final int CHALLENGE_SCORE = 50;
	final List<RankReward> dailyRewards = List.of(new RankReward(50, new Item(1, 0, 2001, "金疮药", 5, 1, 1, 0, 10)),
			new RankReward(100, new Item(1, 0, 2002, "回气丹", 5, 2, 5, 1, 30)));
	final List<RankReward> weeklyRewards = List.of(new RankReward(300, new Item(1, 0, 2003, "大还丹", 2, 6, 20, 2, 200)),
			new RankReward(600, new Item(1, 0, 2003, "大还丹", 5, 6, 20, 2, 200)));
	/** The ranks' rewards (2023): a rank and its item. */
	final List<RankReward> rankRewards = List.of(new RankReward(1, new Item(1, 0, 2003, "大还丹", 5, 6, 20, 2, 200)),
			new RankReward(2, new Item(1, 0, 2002, "回气丹", 1, 2, 5, 1, 30)));
	final List<Event> events = new ArrayList<>(List.of(
			new Event(1, "签到有礼", "每天登录游戏即可领取一份签到礼包。", System.currentTimeMillis()),
			new Event(2, "野狼围村", "每晚八点野狼成群来袭新手村，击退它们可得丰厚经验。", System.currentTimeMillis())));
	/** The notices (1741, kind 1 runs across the HUD, kind 2 numbered) and the daily activities (1893), sent at world entry. */
	final List<Notice> notices = List.of(new Notice(1, "欢迎来到傲世天下！", "", 1),
			new Notice(2, "服务器维护", "每周二早上六点至八点停机维护。", 2), new Notice(3, "防骗提示", "官方不会索取您的密码。", 2));
	final List<Activity> activities = List.of(new Activity(1, "每日签到", "每天登录领取签到礼包。", 1),
			new Activity(2, "野狼围村", "晚上八点击退来袭的野狼。", 10));
	/**
	 * The NPCs of the maps: each a 1527 sprite whose function records are its menu, and a 1511 actor. Their record types
	 * (ScriptBlock.readRecords): FN_QUEST a quest (given, or handed in here), the others with a u16 panel id (0 if none).
	 */
	final List<Npc> npcs = List.of(
			new Npc(3001, "村长", MAP_ID, 200, 150,
					List.of(new Quest(102, "拜访铁匠", "铁匠铺的王铁匠托人带话，说有事相求，去铁匠铺找他。", 1, 3003, "王铁匠",
							new String[] {"拜访王铁匠"}, new int[] {1}, new int[] {0}, 150, 300, List.of(), List.of())),
					List.of(new Function(1, "传送", FN_PROMPT, new Prompt("要传送到哪里？", List.of(new Choice("村口", 1, 168, 280),
							new Choice("铁匠铺", 2, 240, 120), new Choice("取消", 0, 0, 0)))),
							new Function(3, "拍卖", FN_AUCTION, new Auction(new ArrayList<>(List.of(new Lot(501, "李逍遥",
									new Item(0, 0, 1102, "青锋剑", 1, 7, 10, 2, 300), 1500, 3000, null), new Lot(502, "赵灵儿",
									new Item(2, 0, 3101, "铁矿", 10, 5, 1, 0, 2), 60, 100, null))))),
							new Function(9, "离开", FN_LEAVE, null))),
			new Npc(3002, "药店老板", MAP_ID, 60, 200, List.of(),
					List.of(new Function(1, "买药", FN_SHOP, new Shop(2001, "药店", List.of(new Item(1, 0, 2001, "金疮药", 1, 1, 1, 0, 10),
							new Item(1, 0, 2002, "回气丹", 1, 2, 5, 1, 30), new Item(1, 0, 2003, "大还丹", 1, 6, 20, 2, 200)))),
							new Function(2, "药材收购", FN_GOODS, new GoodsList(2002, "药材收购", List.of(new Goods(1, "狼皮", 5),
									new Goods(2, "草药", 2)))),
							new Function(3, "仓库", FN_STORE, null),
							new Function(9, "离开", FN_LEAVE, null))),
			new Npc(3003, "王铁匠", MAP_ID, 270, 120, List.of(),
					List.of(new Function(1, "打造", FN_CRAFT, new Craft(2003, "打造", List.of(new Recipe(3, 1, 100,
							new Item(0, 0, 1101, "铁剑", 1, 3, 1, 0, 50), List.of(new Item(2, 0, 3101, "铁矿", 3, 5, 1, 0, 2)))))),
							new Function(2, "告示", FN_PANEL, new Board(2004, "铁匠铺告示",
									List.of("本铺打造各式兵器，材料自备。", "铁矿可在村外矿洞采得。"))),
							new Function(9, "离开", FN_LEAVE, null))),
			new Npc(3004, "武师", MAP_ID, 240, 230, List.of(),
					List.of(new Function(1, "学习技能", FN_SKILLS, new SkillShop(2005, "武馆",
							List.of(new SkillDef(102, "旋风斩", 2, 1, 20, 120, 30)))),
							new Function(9, "离开", FN_LEAVE, null))));
	/** The loading tips (1869: id, text) and those the loading screen picks from (1870). */
	final List<String> tips = List.of("点击NPC或走到NPC身边按确定键即可与之对话。", "菜单中的任务可查看已接任务的条件和奖励。");
	/**
	 * The settings screen's options (1887) and the account's values of them (1856): the client's key (ByteUtil: 0 sound,
	 * 8 other players' names, 10 auto-act delay in 100 ms), label, values (the first the default) and their labels.
	 */
	record Option(int key, String label, int[] values, String[] labels) {
	}

	static final List<Option> OPTIONS = List.of(new Option(0, "声音", new int[] {1, 0}, new String[] {"开启", "关闭"}),
			new Option(8, "其他玩家名字", new int[] {1, 0}, new String[] {"开启", "关闭"}),
			new Option(10, "自动攻击间隔", new int[] {10, 5, 20}, new String[] {"1秒", "0.5秒", "2秒"}));
	/** The idle limit told at world entry (2021), in seconds. */
	static final int IDLE_SECONDS = 1800;

	static final class Account {
		final String name;
		String password;
		/** The advanced password (1019). */
		String safeLock;
		/** The safe lock's password (1932), null while the lock is not active. */
		String lock;
		final List<Role> roles = new ArrayList<>();
		final Map<Integer, Integer> settings = new HashMap<>();

		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	static final class Role {
		int id;
		String name;
		int job;
		int gender;
		int hair;
		int hairColor;
		int level = 1;
		int mapId = MAP_ID;
		int x = SPAWN_X;
		int y = SPAWN_Y;
		int dir;
		int speed;
		int invitedBy; // the role whose team invitation (1702) is open
		int leader; // the leader of the role's team, 0 for none
		Guild guild; // the guild the role joined (1717), or null
		// What the game's panels show (sent at world entry, worldData): bag, held quests, mail, friends.
		final int[] bagSizes = {24, 24, 24, 24, 24};
		final List<Item> bag = new ArrayList<>(List.of(new Item(1, 0, 2001, "金疮药", 5, 1, 1, 0, 10),
				new Item(1, 1, 2002, "回气丹", 3, 2, 5, 1, 30), new Item(0, 0, 1101, "铁剑", 1, 3, 1, 0, 50),
				new Item(0, 1, 1201, "布衣", 1, 4, 1, 0, 40).shatter(), new Item(0, 3, 1202, "青布甲", 1, 4, 5, 2, 80).shatter(),
				new Item(0, 5, 1402, "乾坤圈", 1, 6, 10, 3, 120), new Item(4, 0, 5101, "火灵珠", 1, 7, 1, 1, 20),
				new Item(4, 1, 5201, "白马元魂", 1, 10, 1, 2, 0)));
		/** The warehouse (1622): its rows' sizes and items (row and slot are the warehouse's). */
		final int[] storeSizes = {24, 24, 24, 24, 24};
		final List<Item> store = new ArrayList<>(List.of(new Item(3, 0, 4001, "旧信", 1, 9, 1, 0, 1)));
		/** Worn equipment by slot (Texts.equipmentSlotNames index), and the gold (attribute 196). */
		final Map<Integer, Item> worn = new HashMap<>();
		long gold = 1000;
		/** Artifacts (法宝) worn by slot (hero.extraSlots index, 2005), and the mounts (1763). */
		final Map<Integer, Item> artifacts = new HashMap<>(Map.of(1, new Item(0, 0, 1401, "紫金葫芦", 1, 6, 1, 2, 100)));
		final List<Mount> mounts = new ArrayList<>(List.of(new Mount(5001, "白马", 3, 0, 12, 20, List.of(MOUNT_SKILL)),
				new Mount(5002, "黑风驹", 5, 2, 20, 30, List.of(MOUNT_SKILL))));
		int ridden; // the id of the mount ridden, 0 for none
		int mountRoom = 5; // the places for mounts (1763, 1784)
		/** Each mount's beads (灵珠) by its id: BEAD_SLOTS 灵穴, null where empty. */
		final Map<Integer, Item[]> beads = new HashMap<>();
		/** The titles held, and the worn one's id (0 none). */
		final List<Title> titles = List.of(new Title(1, "初出茅庐"), new Title(2, "野狼克星"));
		int wornTitle;
		/** Life and mana (内力), and their maxima (attributes 22, 23, 10, 11). */
		int life = 100, mana = 50, maxLife = 100, maxMana = 50;
		/** The 工资 (attribute 210, currency 5) the 工资商城 takes. */
		long wages = 500;
		/** The own shop (摆摊): the bag cells put on it, each with a count and price, and whether it is open for business. */
		final List<ShopSlot> shop = new ArrayList<>();
		boolean shopOpen;
		/** The role's side of the trade it is in (1405), or null. */
		TradeSide trade;
		/** The own shop's name (修改店名), null for the default; its sales, the last one last. */
		String shopName;
		final List<Sale> sales = new ArrayList<>();
		/** The daily and weekly rewards claimed (2018). */
		final List<RankReward> claimed = new ArrayList<>();
		int score; // the score (积分) the rewards take, raised by each challenge entered
		/** The times each challenge was entered (2014), by challenge id. */
		final Map<Integer, Integer> challengesDone = new HashMap<>();
		/** The times each dungeon was entered (2011), by dungeon id: its progress (2012, 2010). */
		final Map<Integer, Integer> dungeonsDone = new HashMap<>();
		final List<Quest> quests = new ArrayList<>(List.of(new Quest(101, "除掉野狼", "村口的野狼伤了不少村民，去除掉五只野狼。",
				1, 3001, "村长", new String[] {"击杀野狼"}, new int[] {5}, new int[] {0}, 200, 500,
				List.of(new Item(1, 0, 2001, "金疮药", 2, 1, 1, 0, 10)), List.of()),
				new Quest(103, "初入江湖", "初到新手村，先去拜见村长。", 1, 3001, "村长", new String[] {"拜见村长"}, new int[] {1},
						new int[] {1}, 100, 200, List.of(), List.of(new Item(0, 0, 1101, "铁剑", 1, 3, 1, 0, 50),
								new Item(0, 0, 1201, "布衣", 1, 4, 1, 0, 40)))));
		final List<Mail> mails = new ArrayList<>(List.of(new Mail(1, "村长", 30, "欢迎来到新手村",
				"少侠初来乍到，先去村口除掉几只野狼练练手吧。", LocalDateTime.now(),
				new Item(1, 0, 2001, "金疮药", 1, 1, 1, 0, 10), false)));
		final List<Friend> friends = new ArrayList<>(List.of(new Friend(20001, "李逍遥", 12, 0, 0, true),
				new Friend(20002, "赵灵儿", 10, 1, 1, false)));
		// the black list (黑名单) and the enemies (仇敌)
		final List<Friend> blackList = new ArrayList<>();
		final List<Friend> enemies = new ArrayList<>(List.of(new Friend(20003, "黑风寨主", 15, 0, 0, false)));
		// what another player sees inspecting this role (1758): its equipment (slot in the equipment slots)
		final List<Item> equipment = new ArrayList<>(List.of(new Item(0, 11, 1301, "铜戒指", 1, 7, 1, 1, 20)));
		// The fight: skills learned (the first is the base skill), the action bar (position -> skill id), exp, and the
		// life of the map's monster as this role meets it.
		final List<SkillDef> skills = new ArrayList<>(List.of(BASE_SKILL));
		final Map<Integer, Integer> bar = new HashMap<>(Map.of(1, BASE_SKILL.id()));
		/** The bag items on the action bar: position -> item id (1609 type 2). */
		final Map<Integer, Integer> barItems = new HashMap<>();
		long exp;
		int monsterLife = MONSTER_LIFE;
	}

	/** A skill: id, name, icon, level, damage dealt (its own value), range, cooldown (in 100 ms). */
	record SkillDef(int id, String name, int icon, int level, int damage, int range, int cooldown) {
	}

	static final SkillDef BASE_SKILL = new SkillDef(101, "普通攻击", 1, 1, 10, 120, 10);
	/** The map's monster (one per role): id, name, place, life; its death gives MONSTER_EXP, a level each LEVEL_EXP. */
	static final int MONSTER_ID = 4001, MONSTER_X = 120, MONSTER_Y = 220, MONSTER_LIFE = 30, MONSTER_EXP = 60,
			LEVEL_EXP = 100;
	static final String MONSTER_NAME = "野狼";
	/** What the monster strikes back with at each cast it takes (the hero's life falls by it), and the revival request. */
	static final int MONSTER_STRIKE = 34, REVIVE = 1515;
	/** The bar's auto fight switch (BattleHero.togglePause, 1733): its position (key 8) and mark. */
	static final int AUTO_POS = 7, AUTO_MARK = 101;
	/** What the monster's death gives (材, a bag row 2 item). */
	static final Item MONSTER_REWARD = new Item(2, 0, 3201, "狼皮", 0, 5, 1, 0, 5);

	/**
	 * A bag item (Item.readItem section 4): bag row (0 装, 1 药, 2 材, 3 杂, 4 灵; the item's category byte is row + 1),
	 * slot, kind id, name, count, icon (sheet << 12 | frame), level, colour grade (0 white .. 5), sell price.
	 */
	static final class Item {
		final int row, slot, id, icon, level, grade, price;
		final String name;
		int count;
		int upgrade, stars; // an artifact's level and stars (1791)
		/** Shattered (item flag 2) until mended (修复碎裂, 1602). */
		boolean shattered;
		/** A 坐骑元魂's cultivation (培养元魂, 1789): its start and end (ms), 0 for none. */
		long grownFrom, grownUntil;

		Item(int row, int slot, int id, String name, int count, int icon, int level, int grade, int price) {
			this.row = row;
			this.slot = slot;
			this.id = id;
			this.name = name;
			this.count = count;
			this.icon = icon;
			this.level = level;
			this.grade = grade;
			this.price = price;
		}

		/** The same item, count of it, at slot of bag row row. */
		Item at(int row, int slot, int count) {
			Item it = new Item(row, slot, id, name, count, icon, level, grade, price);
			it.upgrade = upgrade;
			it.stars = stars;
			it.shattered = shattered;
			it.grownFrom = grownFrom;
			it.grownUntil = grownUntil;
			return it;
		}

		Item shatter() {
			shattered = true;
			return this;
		}
	}

	/** A mount: id, name, level, colour grade (Actor2.colorNames), strength (力量), speed, skills. */
	record Mount(int id, String name, int level, int colour, int strength, int speed, List<SkillDef> skills) {
		Mount withSkills(List<SkillDef> k) {
			return new Mount(id, name, level, colour, strength, speed, k);
		}
	}

	static final SkillDef MOUNT_SKILL = new SkillDef(601, "疾驰", 1, 1, 0, 0, 0);
	/** The skills a mount can learn (1921), and each one's description; a mount holds MOUNT_SKILL_SLOTS at most. */
	static final List<SkillDef> MOUNT_SKILLS = List.of(MOUNT_SKILL, new SkillDef(602, "踏云", 2, 1, 0, 0, 0),
			new SkillDef(603, "铁蹄", 3, 1, 0, 0, 0));
	static final Map<Integer, String> MOUNT_SKILL_TEXT = Map.of(601, "骑乘时移动速度提高", 602, "骑乘时可越过矮墙", 603,
			"骑乘时受到的伤害降低");
	static final int MOUNT_SKILL_SLOTS = 4, BEAD_SLOTS = 3;
	/** The kind ids of beads (灵珠, bag row 4), which a mount's 灵穴 take. */
	static final List<Integer> BEAD_IDS = List.of(5101);
	/** An artifact's stars (its upgrades, 1791) that make a level. */
	static final int STARS_PER_LEVEL = 2;

	/** The kind ids of artifacts (法宝): item type 2, sub-type 3. */
	static final List<Integer> ARTIFACT_IDS = List.of(1401, 1402);
	/** The kind ids of 坐骑元魂 (Item.categoryNames 18, the category byte they carry); 培养元魂 grows one for SOUL_GROWTH ms. */
	static final List<Integer> SOUL_IDS = List.of(5201);
	static final long SOUL_GROWTH = 24 * 3600 * 1000L;
	/** The kind ids of the items used on oneself (药): item type 1 with a use skill (its id the item's, cooldown 1 s). */
	static final List<Integer> USED_IDS = List.of(2001, 2002, 2003);

	/** Where each piece of equipment is worn (Texts.equipmentSlotNames index): 铁剑 武器, 布衣 胸甲. */
	static final Map<Integer, Integer> WEAR = Map.of(1101, 4, 1201, 2);
	/** Each piece of equipment's durability (1565's section 32; nothing wears it down here). */
	static final Map<Integer, Integer> DURABILITY = Map.of(1101, 60, 1201, 40);
	/** Each piece of equipment's details (1565): its text and, after "|", the line under it. */
	static final Map<Integer, String> DETAILS = Map.of(1101, "村里铁匠打的剑|攻击+5", 1201, "粗布缝的衣服|防御+3", 2001,
			"止血疗伤的药粉|生命+50", 2002, "调息回气的丹药|内力+30", 2003, "疗伤圣药|生命+300");

	/** The item at slot of bag row row, or null. */
	static Item bagItem(Role r, int row, int slot) {
		return cell(r.bag, row, slot);
	}

	/** The item of items (a bag or warehouse) at slot of row row, or null. */
	static Item cell(List<Item> items, int row, int slot) {
		for (Item it : items) {
			if (it.row == row && it.slot == slot) {
				return it;
			}
		}
		return null;
	}

	/**
	 * A quest (held, or given by an NPC): level, the NPC to hand it in to, its conditions (counts needed and done), rewards
	 * and the rewards to choose one of.
	 */
	record Quest(int id, String title, String text, int level, int npc, String npcName, String[] conditions,
			int[] needed, int[] done, long exp, int money, List<Item> rewards, List<Item> choices) {

		/** All its conditions are met: it can be handed in. */
		boolean met() {
			for (int i = 0; i < needed.length; i++) {
				if (done[i] < needed[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/** A mail: its sender, title, body, attached item (or null), and whether it was read. */
	record Mail(int id, String sender, int senderLevel, String title, String body, LocalDateTime sent, Item attached,
			boolean read) {
	}

	record Title(int id, String name) {
	}

	record Friend(int id, String name, int level, int job, int gender, boolean online) {
	}

	record Rank(int id, String name, int job, int gender, int level, long score) {
	}

	record Ranking(int id, int kind, String name) {
	}

	static final class Guild {
		final int id, level;
		final long score;
		final String name;
		String notice, motto;
		final List<GuildMember> members;
		/** The wages to share (1795) and each rank's quota (1821, ranks 1..6). */
		long wages = 5000;
		final int[] quotas = new int[6];

		Guild(int id, String name, int level, long score, String notice, String motto, List<GuildMember> members) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.score = score;
			this.notice = notice;
			this.motto = motto;
			this.members = members;
		}
	}

	/** A guild member: its rank is an index of the client's ItemRecord2.names (1 帮众 .. 6 帮主); its contribution last week and this one. */
	record GuildMember(int id, String name, int rank, int level, int lastWeek, int thisWeek) {
		GuildMember ranked(int r) {
			return new GuildMember(id, name, r, level, lastWeek, thisWeek);
		}
	}

	record ArenaRank(int id, String name, int level, int job, int wins, int losses, long score) {
	}

	record GuildRank(int id, String name, int grade, int guildId, String guildName, int level, int state, long score) {
	}

	record RankReward(int rank, Item item) {
	}

	record Dungeon(int id, String name) {
	}

	record Challenge(int id, String name, int target) {
	}

	record Event(int id, String title, String text, long time) {
	}

	record Notice(int id, String caption, String text, int kind) {
	}

	record Activity(int id, String name, String text, int level) {
	}

	/**
	 * The record types of an NPC's functions (1527): a quest, shop 1563, goods list 1638, crafting 1632, panel 1687,
	 * prompt 1528, leave 1751, auction (the search dialog), skill shop 1597.
	 */
	static final int FN_QUEST = 1, FN_SHOP = 2, FN_GOODS = 3, FN_CRAFT = 9, FN_PANEL = 10, FN_PROMPT = 12, FN_LEAVE = 13,
			FN_AUCTION = 14, FN_SKILLS = 15, FN_STORE = 38;
	/** The client's warehouse screen (ArtifactScreen.WAREHOUSE), which the record of FN_STORE opens (script op 2). */
	static final int STORE_SCREEN = 1129;

	/** An NPC: id, name, map and place, the quests it gives, and its other functions. */
	record Npc(int id, String name, int mapId, int x, int y, List<Quest> gives, List<Function> functions) {
	}

	/** A function of an NPC, one entry of its menu: id (its request names it), label, record type, and what it shows. */
	record Function(int id, String label, int type, Object shows) {
	}

	/** A shop (1563): items for sale, each at its price. */
	record Shop(int panel, String title, List<Item> goods) {
	}

	/** A bag cell on the own shop: count of it at price in currency (0 gold, 100 天空币). */
	record ShopSlot(int row, int slot, int count, int currency, int price) {
	}

	/** One side of a trade: its role, the other side, its bag cells offered by trade slot with their counts, its money. */
	static final class TradeSide {
		final Role role;
		TradeSide other;
		final Item[] cells = new Item[8];
		final int[] counts = new int[8];
		int money;
		boolean locked, confirmed;

		TradeSide(Role role) {
			this.role = role;
		}

		/** The flags of 1405 and 1415 as this side sees them: 1 own lock, 2 the other's, 4 own confirmation, 8 the other's. */
		int flags() {
			return (locked ? 1 : 0) | (other.locked ? 2 : 0) | (confirmed ? 4 : 0) | (other.confirmed ? 8 : 0);
		}
	}

	/** A sale from the own shop: when (ms), to whom, which item, how many, in which currency, for how much in all. */
	record Sale(long time, int buyerId, String buyer, int itemId, String item, int count, int currency, long paid) {
	}

	/** A skill shop (1597): the skills it teaches. */
	record SkillShop(int panel, String title, List<SkillDef> skills) {
	}

	/** A goods list (1638): names and prices. */
	record GoodsList(int panel, String title, List<Goods> goods) {
	}

	record Goods(int id, String name, int price) {
	}

	/** Crafting (1632): recipes by tab (Texts.craftCategoryNames index). */
	record Craft(int panel, String title, List<Recipe> recipes) {
	}

	record Recipe(int tab, int id, int cost, Item product, List<Item> materials) {
	}

	/** An auction (its entry opens the search dialog, InputDialog kind 19; 1661 asks, 1662 answers): items on sale. */
	record Auction(List<Lot> lots) {
	}

	/** An item on sale at the auction: its id, seller and price. */
	record Lot(int id, String seller, Item item, int price, int buyout, String bidder) {
	}

	/** A server panel (1687): lines of text. */
	record Board(int panel, String title, List<String> lines) {
	}

	/** A server prompt (1528): a question and its choices; choosing a place (value not 0) takes the player there. */
	record Prompt(String text, List<Choice> choices) {
	}

	record Choice(String label, int value, int x, int y) {
	}

	/** One client: a socket, or an HTTP link polled by X-Link. */
	final class Session {
		final OutputStream out;
		final ByteArrayOutputStream queue = new ByteArrayOutputStream();
		final InetAddress local;
		long lastSeen = System.currentTimeMillis();
		Account account;
		Role role;
		byte[] key;
		boolean inWorld;
		/** The mall whose goods (1563) were shown last. */
		Shop mall;

		Session(OutputStream out, InetAddress local) {
			this.out = out;
			this.local = local;
		}

		synchronized void push(byte[] packet) {
			try {
				if (out != null) {
					out.write(packet);
					out.flush();
				} else {
					queue.write(packet);
				}
			} catch (IOException e) {
				log("write failed: " + e);
			}
		}

		synchronized byte[] drain() {
			byte[] b = queue.toByteArray();
			queue.reset();
			return b;
		}
	}

	/** A packet being written: [u16 length][u8 kind][u16 command][u8 seq] payload. */
	static final class Out {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Out u8(int v) {
			b.write(v);
			return this;
		}

		Out u16(int v) {
			b.write(v >> 8);
			b.write(v);
			return this;
		}

		Out u32(int v) {
			return u16(v >>> 16).u16(v);
		}

		Out u64(long v) {
			return u32((int) (v >>> 32)).u32((int) v);
		}

		Out bytes(byte[] v) {
			b.write(v, 0, v.length);
			return this;
		}

		/** A string with a one-byte length. */
		Out str(String s) {
			byte[] e = utf16(s);
			return u8(e.length).bytes(e);
		}

		/** A string with a two-byte length. */
		Out text(String s) {
			byte[] e = utf16(s);
			return u16(e.length).bytes(e);
		}

		byte[] packet(int command, int seq) {
			byte[] payload = b.toByteArray();
			byte[] p = new byte[6 + payload.length];
			p[0] = (byte) (p.length >> 8);
			p[1] = (byte) p.length;
			p[2] = 1;
			p[3] = (byte) (command >> 8);
			p[4] = (byte) command;
			p[5] = (byte) seq;
			System.arraycopy(payload, 0, p, 6, payload.length);
			return p;
		}
	}

	/** Reads a request's payload. */
	static final class In {
		final byte[] d;
		int p;

		In(byte[] d, int p) {
			this.d = d;
			this.p = p;
		}

		int u8() {
			return d[p++] & 0xff;
		}

		In skip(int n) {
			p += n;
			return this;
		}

		int u16() {
			return u8() << 8 | u8();
		}

		int s16() {
			return (short) u16();
		}

		int u32() {
			return u16() << 16 | u16();
		}

		String str() {
			return string(u8());
		}

		String text() {
			return string(u16());
		}

		String string(int length) {
			String s = decode(d, p, length);
			p += length;
			return s;
		}

		byte[] rest() {
			byte[] r = new byte[d.length - p];
			System.arraycopy(d, p, r, 0, r.length);
			p = d.length;
			return r;
		}
	}

	/** UTF-16 big-endian with the FE FF mark, as the client's ByteUtil.encodeUtf16 writes it. */
	static byte[] utf16(String s) {
		if (s == null || s.isEmpty()) {
			return new byte[0];
		}
		byte[] body = s.getBytes(StandardCharsets.UTF_16BE);
		byte[] e = new byte[body.length + 2];
		e[0] = (byte) 0xFE;
		e[1] = (byte) 0xFF;
		System.arraycopy(body, 0, e, 2, body.length);
		return e;
	}

	/** FE FF marks big-endian; anything else is read as a little-endian mark and text. */
	static String decode(byte[] d, int p, int length) {
		if (length < 2) {
			return "";
		}
		boolean big = (d[p] & 0xff) == 0xFE && (d[p + 1] & 0xff) == 0xFF;
		return new String(d, p + 2, length - 2, big ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_16LE);
	}

	public GameServer(int port, File assets) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.assets = assets;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Accepts clients on a background thread. */
	public void start() {
		Thread t = new Thread(this::serve, "gameserver");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		socket.close();
	}

	/** Adds an account that can log in at once. */
	public synchronized void addAccount(String name, String password) {
		accounts.put(name, new Account(name, password));
	}

	void serve() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> client(s), "gameserver-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!socket.isClosed()) {
					log("accept failed: " + e);
				}
			}
		}
	}

	void client(Socket s) {
		Session session = null;
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] head = new byte[4];
			in.readFully(head);
			if (new String(head, StandardCharsets.ISO_8859_1).equals("POST")) {
				http(in, sock);
				return;
			}
			session = new Session(sock.getOutputStream(), sock.getLocalAddress());
			int length = (head[0] & 0xff) << 8 | head[1] & 0xff;
			byte[] first = new byte[length];
			System.arraycopy(head, 0, first, 0, 4);
			in.readFully(first, 4, length - 4);
			handle(session, first);
			while (true) {
				length = in.readUnsignedShort();
				byte[] packet = new byte[length];
				packet[0] = (byte) (length >> 8);
				packet[1] = (byte) length;
				in.readFully(packet, 2, length - 2);
				handle(session, packet);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (session != null) {
				leave(session);
			}
		}
	}

	/** The WAP mode: each POST carries the client's packets and takes back those queued for its link. */
	void http(DataInputStream in, Socket sock) throws IOException {
		String link = null;
		int length = 0;
		String line = readLine(in);
		while (!(line = readLine(in)).isEmpty()) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = line.substring(colon + 1).trim();
			if (name.equals("x-link")) {
				link = value;
			} else if (name.equals("content-length")) {
				length = Integer.parseInt(value);
			}
		}
		byte[] body = new byte[length];
		in.readFully(body);
		Session session;
		synchronized (this) {
			long now = System.currentTimeMillis();
			links.values().removeIf(o -> {
				boolean stale = now - o.lastSeen > 60000;
				if (stale) {
					leave(o);
				}
				return stale;
			});
			session = link == null ? null : links.get(link);
			if (session == null && link != null) {
				session = new Session(null, sock.getLocalAddress());
				links.put(link, session);
			}
		}
		byte[] answer = new byte[0];
		if (session != null) {
			session.lastSeen = System.currentTimeMillis();
			for (int p = 0; p + 2 <= body.length;) {
				int n = (body[p] & 0xff) << 8 | body[p + 1] & 0xff;
				byte[] packet = new byte[n];
				System.arraycopy(body, p, packet, 0, n);
				handle(session, packet);
				p += n;
			}
			answer = session.drain();
		}
		OutputStream out = sock.getOutputStream();
		out.write(("HTTP/1.1 " + (session == null ? "400 Bad Request" : "200 OK")
				+ "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + answer.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(answer);
		out.flush();
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	void handle(Session s, byte[] packet) {
		int command = (packet[3] & 0xff) << 8 | packet[4] & 0xff;
		int seq = packet[5];
		try {
			synchronized (this) {
				request(s, command, seq, new In(packet, 6));
			}
		} catch (RuntimeException e) {
			log("request " + command + " failed: " + e);
			error(s, command, ERR_UNSUPPORTED);
		}
	}

	void request(Session s, int command, int seq, In in) {
		switch (command) {
		case 1009:
			login(s, seq, in.str(), in.str(), in.p + 12 < in.d.length ? in.skip(12).str() : "");
			return;
		case 1011: {
			String name;
			do {
				name = "guest" + nextAccount++;
			} while (accounts.containsKey(name));
			String password = Integer.toString(100000 + random.nextInt(900000));
			accounts.put(name, new Account(name, password));
			log("quick registration " + name);
			s.push(new Out().str(name).str(password).packet(1013, seq));
			return;
		}
		case 1014: {
			String name = in.str();
			String password = in.str();
			if (accounts.containsKey(name)) {
				notice(s, seq, ERR_ACCOUNT_TAKEN, "账号已存在");
				return;
			}
			accounts.put(name, new Account(name, password));
			log("registered " + name);
			s.push(new Out().str(name).str(password).packet(1013, seq));
			return;
		}
		case 1015: {
			Account a = accounts.get(in.str());
			String old = in.str();
			String password = in.str();
			if (a == null || !a.password.equals(old)) {
				notice(s, seq, ERR_PASSWORD, "账号或密码错误");
				return;
			}
			a.password = password;
			s.push(new Out().str(password).packet(1016, seq));
			return;
		}
		case 1019:
		case 1021: {
			Account a = accounts.get(in.str());
			String old = in.str();
			String lock = in.str();
			if (a == null || !(command == 1019 ? a.password : a.safeLock == null ? "" : a.safeLock).equals(old)) {
				notice(s, seq, ERR_PASSWORD, "账号或密码错误");
				return;
			}
			a.safeLock = lock;
			notice(s, seq, 0, "高级密码设置成功");
			return;
		}
		case 1022:
		case 1024:
		case 1025: {
			Account a = accounts.get(in.str());
			if (a == null || !a.password.equals(in.str())) {
				notice(s, seq, ERR_PASSWORD, "账号或密码错误");
				return;
			}
			notice(s, seq, 0, command == 1022 ? "绑定成功" : command == 1024 ? "账号已冻结" : "账号已解冻");
			return;
		}
		case 1007:
			log("logout " + (s.account == null ? "-" : s.account.name));
			leave(s);
			s.account = null;
			return;
		case 1301:
			chat(s, in);
			return;
		case 1501:
			resources(s, in);
			return;
		case 1504:
			if (s.role != null) {
				s.push(new Out().u8(1).u8(0).str("村口").u8(0).packet(1518, seq));
			}
			return;
		case 1505:
		case 1506:
			move(s, command, in);
			return;
		case 1525:
			if (in.u8() == 1 && s.role != null) {
				boolean entering = !s.inWorld;
				List<byte[]> entries = new ArrayList<>();
				for (Session o : online) {
					if (o.role.id != s.role.id && o.inWorld && o.role.mapId == s.role.mapId) {
						entries.addAll(player(o.role));
					}
				}
				for (Npc n : npcs) {
					if (n.mapId() == s.role.mapId) {
						entries.add(entry(n));
					}
				}
				if (s.role.mapId == MAP_ID) {
					// a monster killed is back when the role enters the map again
					if (s.role.monsterLife <= 0) {
						s.role.monsterLife = MONSTER_LIFE;
					}
					entries.add(monster(s.role));
				}
				s.push(sprites(s.role));
				s.push(new Out().u16(s.role.x).u16(s.role.y).u8(0).packet(1650, 0));
				if (!entries.isEmpty()) {
					s.push(update(entries, 0));
				}
				// the titles worn over the heads of the others, and of this one for them (1876)
				for (Session o : online) {
					if (o.role.id != s.role.id && o.inWorld && o.role.mapId == s.role.mapId && o.role.wornTitle != 0) {
						s.push(titleLines(o.role));
					}
				}
				s.inWorld = true;
				relay(s, update(player(s.role), 0));
				relay(s, titleLines(s.role));
				if (entering) {
					worldData(s);
				}
			}
			return;
		case 1526:
			log((s.role == null ? "-" : s.role.name) + " entered region " + in.u32());
			return;
		case 1639: {
			int id = in.u32();
			for (Session o : online) {
				if (o.inWorld && o.role.id == id) {
					s.push(update(player(o.role), seq));
				}
			}
			Npc n = s.role != null ? npc(s.role.mapId, id) : null;
			if (n != null) {
				s.push(update(List.of(entry(n)), seq));
			}
			return;
		}
		case 1605:
			// Sent right after the login; after a failed one the login's notice stands alone.
			if (s.account != null) {
				Out o = new Out().bytes(new byte[16]).u8(s.account.roles.size());
				for (Role r : s.account.roles) {
					role(o, r);
				}
				s.push(o.packet(1606, seq));
			}
			return;
		case 1608:
			enter(s, seq, in.u32());
			return;
		case 1614:
			createRole(s, seq, in);
			return;
		case 1617:
			if (loggedIn(s, seq)) {
				int id = in.u32();
				s.account.roles.removeIf(r -> r.id == id);
				log("deleted role " + id + " of " + s.account.name);
				s.push(new Out().u32(id).packet(1618, seq));
			}
			return;
		case 1550:
			readMail(s, seq, in.u32());
			return;
		case 1507:
			useItem(s, seq, in);
			return;
		case 1610:
			barItem(s, seq, in.u32());
			return;
		case 1602:
			repair(s, seq, in.u8(), in.u8(), in.u8());
			return;
		case 1789:
			growSoul(s, seq, in.u8(), in.u8(), in.u8());
			return;
		case 1573:
			equip(s, seq, in.u8(), in.u8());
			return;
		case 1988:
			swapArtifact(s, seq, in.u8(), in.skip(1).u8(), in.u8());
			return;
		case 1791:
			upgradeArtifact(s, seq, in.u8(), in.skip(1).u8());
			return;
		case 2025:
			inherit(s, seq, in);
			return;
		case 2008:
			dropArtifact(s, seq, in.skip(1).u8());
			return;
		case 1764:
			mountSkills(s, seq, in.u32());
			return;
		case 1781:
			releaseMount(s, seq, in.u32());
			return;
		case 1776:
			rideMount(s, seq, in.u32(), in.u8() == 1);
			return;
		case 1918:
			upgradeMountSkill(s, seq, in.u32(), in.u8());
			return;
		case 1766:
			forgetMountSkill(s, seq, in.u32(), in.u8());
			return;
		case 1920:
			mountOffers(s, seq, in.u32());
			return;
		case 1922:
			learnMountSkill(s, seq, in.u32(), in.u32());
			return;
		case 1769:
			mountBeads(s, seq, in.u32());
			return;
		case 1772:
			setBead(s, seq, in.u32(), in.u8(), in.skip(1).u8(), in.u8());
			return;
		case 1783:
			// one place more for mounts (no payload): 1784 (u8 places)
			if (s.role != null && s.role.mountRoom < 255) {
				s.role.mountRoom++;
			}
			s.push(new Out().u8(s.role != null ? s.role.mountRoom : 0).packet(1784, seq));
			return;
		case 1572:
		case 1629:
			tidy(s, seq, command, in.u8());
			return;
		case 1578:
		case 1626: {
			// a bag (1578) or warehouse (1626) row 8 cells larger: u8 row; 1697 / 1698 (u8 n, n x (u8 row, u8 version, u8 size))
			int row = in.u8();
			int[] sizes = s.role == null || row >= 5 ? null : command == 1578 ? s.role.bagSizes : s.role.storeSizes;
			if (sizes == null || sizes[row] + 8 > 255) {
				s.push(new Out().packet(ACK, seq));
				return;
			}
			sizes[row] += 8;
			s.push(new Out().u8(1).u8(row).u8(0).u8(sizes[row]).packet(command == 1578 ? 1697 : 1698, seq));
			return;
		}
		case 1623:
			takeOut(s, seq, in.u8(), in.u8(), in.u8());
			return;
		case 1624:
			putIn(s, seq, in.u8(), in.u8(), in.u8());
			return;
		case 1630: {
			// the item at slot of warehouse row row dropped (u8 row, u8 version, u8 slot): 1625 empties its cell
			int row = in.u8();
			in.u8();
			int slot = in.u8();
			Item it = s.role != null ? storeItem(s.role, row, slot) : null;
			if (it != null) {
				s.role.store.remove(it);
			}
			s.push(it != null ? storeSlot(it, row, slot, 0).packet(1625, seq) : new Out().packet(ACK, seq));
			return;
		}
		case 1627:
			move(s, seq, true, in);
			return;
		case 1577:
			takeOff(s, seq, in.u8(), in.u8());
			return;
		case 1564:
			details(s, seq, in.u8(), in.u8());
			return;
		case 1566: {
			// an item's details by its kind id (u32), of the bag or the rewards: 1565 as for 1564; 1850 for another
			int id = in.u32();
			Item it = Stream.of(s.role != null ? s.role.bag : List.<Item>of(), Stream.of(dailyRewards, weeklyRewards, rankRewards)
					.flatMap(List::stream).map(RankReward::item).toList()).flatMap(List::stream).filter(x -> x.id == id)
					.findFirst().orElse(null);
			s.push(it == null ? new Out().packet(ACK, seq) : details(it).packet(1565, seq));
			return;
		}
		case 1575:
			move(s, seq, false, in);
			return;
		case 1571:
			drop(s, seq, in.u8(), in.u8(), in.u8());
			return;
		case 1655:
			buy(s, seq, in);
			return;
		case 1633:
			craft(s, seq, in.u16(), in.u16());
			return;
		case 1661:
			auction(s, seq, in);
			return;
		case 1944:
			shopItem(s, seq, in);
			return;
		case 1946:
			if (s.role != null) {
				// opened for business, or closed: its goods come off
				s.role.shopOpen = in.u8() == 1;
				if (!s.role.shopOpen) {
					s.role.shop.clear();
				}
				s.push(shop(s.role).packet(1945, seq));
			}
			return;
		case 1951:
			stall(s, seq, in.u32());
			return;
		case 1943:
			if (s.role != null) {
				s.role.shopName = in.str();
				notice(s, seq, 0, "店名已改为" + s.role.shopName);
			}
			return;
		case 1948:
			if (s.role != null) {
				sales(s, seq, in.u16());
			}
			return;
		case 1949:
			shops(s, seq, in.u16());
			return;
		case 1955:
			buyFromStall(s, seq, in.u32(), in.u16(), in.u16());
			return;
		case 1201: {
			// a mall's goods: a shop (1563) of mode 1, in its currency
			int i = in.u8();
			if (s.role == null || i >= malls.size()) {
				s.push(new Out().packet(ACK, seq));
				return;
			}
			Shop p = s.mall = malls.get(i);
			Out o = new Out().u16(p.panel()).str(p.title()).u8(1).u8(i == 0 ? 10 : 5).u8(p.goods().size());
			for (Item it : p.goods()) {
				item(o.u32(it.id), it).u8(0).str("").u32(it.price).u16(0).u16(0).u8(0).u8(0);
			}
			s.push(o.packet(1563, seq));
			return;
		}
		case 1663:
			sellLot(s, seq, in);
			return;
		case 1664:
			lotAction(s, seq, in);
			return;
		case 1508:
			act(s, seq, in);
			return;
		case 1757:
			inspect(s, seq, in.u32());
			return;
		case 1762:
			wearTitle(s, seq, in.u16());
			return;
		case 1598:
			learn(s, seq, in.u16(), in.u32());
			return;
		case 1592:
			skillDetails(s, seq, in.u32());
			return;
		case REVIVE:
			revive(s, seq, in.u8());
			return;
		case 1519:
			answerQuest(s, seq, in.u16(), in.u8());
			return;
		case 1521:
			if (s.role != null) {
				int id = in.u16();
				s.role.quests.removeIf(q -> q.id() == id);
				s.push(new Out().u16(id).u8(0).packet(1520, seq));
			}
			return;
		case 1522:
			if (s.role != null) {
				// a held quest's travel: the role beside its hand-in NPC (1650, and its move to the others)
				int id = in.u16();
				Quest q = s.role.quests.stream().filter(x -> x.id() == id).findFirst().orElse(null);
				Npc n = q == null ? null : npcs.stream().filter(x -> x.id() == q.npc()).findFirst().orElse(null);
				if (n == null || n.mapId() != s.role.mapId) {
					s.push(new Out().packet(ACK, seq));
					return;
				}
				s.role.x = n.x() - 32;
				s.role.y = n.y() + 16;
				s.push(new Out().u16(s.role.x).u16(s.role.y).u8(0).packet(1650, seq));
				relay(s, update(List.of(entry(s.role, false)), 0));
			}
			return;
		case 1530: {
			String name = in.str();
			for (Session o : online) {
				if (s.role != null && o != s && o.role.name.equals(name)) {
					o.role.invitedBy = s.role.id;
					o.push(new Out().u16(0).text(s.role.name + "邀请你加入队伍").packet(1702, 0));
				}
			}
			s.push(new Out().packet(ACK, seq));
			return;
		}
		case 1535:
			if (s.role != null && in.u8() == 1) {
				team(s);
			}
			return;
		case 1536:
			if (s.role != null && s.role.leader != 0) {
				teamAction(s, in.u8(), in.u32());
			}
			return;
		case 1406:
			tradeInvite(s, seq, in.u32());
			return;
		case 1407:
			tradeAnswer(s, seq, in.u32(), in.u8());
			return;
		case 1409:
			tradeItem(s, seq, in.u8(), in.u8(), in.u16());
			return;
		case 1403:
			tradeMoney(s, seq, in.u32());
			return;
		case 1414:
			tradeLock(s, seq, in.u8());
			return;
		case 1412:
			if (s.role != null && s.role.trade != null) {
				endTrade(s.role.trade);
			}
			return;
		case 1552:
			sendMail(s, seq, in.str(), in.str(), in.text());
			return;
		case 1546:
			addFriend(s, seq, in.str());
			return;
		case 1554:
			if (s.role != null) {
				// the mails deleted: 1555 with their ids
				Out o = new Out();
				int n = in.u8();
				o.u8(n);
				for (; n > 0; n--) {
					int id = in.u32();
					s.role.mails.removeIf(m -> m.id() == id);
					o.u32(id);
				}
				s.push(o.packet(1555, seq));
			}
			return;
		case 1553:
		case 1556:
			if (s.role != null) {
				int id = in.u32();
				for (Mail m : List.copyOf(s.role.mails)) {
					if (m.id() == id && command == 1556) {
						// returned: out of the list (1555), and to its sender when that is a role
						s.role.mails.remove(m);
						s.push(new Out().u8(1).u32(id).packet(1555, seq));
						if (accounts.values().stream().anyMatch(a -> a.roles.stream().anyMatch(r -> r.name.equals(m.sender())))) {
							sendMail(s, 0, m.sender(), m.title(), m.body());
						}
					} else if (m.id() == id && m.attached() != null) {
						// the attachment into the bag (1570), the mail without it (1551)
						addToBag(s, seq, m.attached(), m.attached().count);
						s.role.mails.set(s.role.mails.indexOf(m), new Mail(id, m.sender(), m.senderLevel(), m.title(), m.body(),
								m.sent(), null, m.read()));
						readMail(s, seq, id);
					}
				}
			}
			return;
		case 1541:
			if (s.role != null) {
				int id = in.u32(), list = in.u8();
				(list == 1 ? s.role.friends : s.role.blackList).removeIf(f -> f.id() == id);
				s.push(new Out().u32(id).u8(list).packet(1542, seq));
			}
			return;
		case 1543:
			if (s.role != null) {
				// the friend or role of that name to the black list once: a friend out of list 1 (1542), into list 2 (1547)
				String name = in.str();
				Friend f = s.role.friends.stream().filter(x -> x.name().equals(name)).findFirst().orElse(null);
				for (Account a : accounts.values()) {
					for (Role r : a.roles) {
						if (f == null && r.name.equals(name) && r != s.role) {
							f = new Friend(r.id, r.name, r.level, r.job, r.gender, false);
						}
					}
				}
				if (f == null) {
					notice(s, seq, ERR_NAME, "没有这个玩家");
				} else {
					if (s.role.friends.removeIf(x -> x.name().equals(name))) {
						s.push(new Out().u32(f.id()).u8(1).packet(1542, seq));
					}
					s.role.blackList.removeIf(x -> x.name().equals(name));
					s.role.blackList.add(f);
					s.push(relation(new Out().u8(2), f).packet(1547, seq));
				}
			}
			return;
		case 1937:
			if (s.role != null) {
				int id = in.u32();
				s.role.enemies.removeIf(f -> f.id() == id);
				s.push(new Out().u32(id).packet(1938, seq));
			}
			return;
		case 2014: {
			// a challenge entered: its times done rise by one (2013: u8 times used, u8 limit, u8 1, the challenge's
			// u32 id, u8 times done, u8 progress 0)
			int id = in.u32();
			if (s.role == null || challenges.stream().noneMatch(c -> c.id() == id)) {
				s.push(new Out().packet(ACK, seq));
				return;
			}
			int done = s.role.challengesDone.merge(id, 1, Integer::sum);
			int used = s.role.challengesDone.values().stream().mapToInt(Integer::intValue).sum();
			s.push(new Out().u8(used).u8(CHALLENGE_LIMIT).u8(1).u32(id).u8(done).u8(0).packet(2013, seq));
			s.role.score += CHALLENGE_SCORE;
			for (int kind = 1; kind <= 2; kind++) {
				s.push(rewards(s.role, kind).packet(2019, 0));
			}
			return;
		}
		case 2011: {
			// a dungeon entered: its progress rises by one (2010: u8 1, the dungeon's u32 id, u8 progress)
			int id = in.u32();
			if (s.role == null || dungeons.stream().noneMatch(d -> d.id() == id)) {
				s.push(new Out().packet(ACK, seq));
				return;
			}
			s.push(new Out().u8(1).u32(id).u8(s.role.dungeonsDone.merge(id, 1, Integer::sum)).packet(2010, seq));
			return;
		}
		case 2018: {
			// the kind's first reward not yet claimed into the bag (1570), then the kind's rewards left (2019); one
			// whose score the role's has not reached is refused
			int kind = in.u8();
			for (RankReward k : s.role == null ? List.<RankReward>of() : kind == 1 ? dailyRewards : weeklyRewards) {
				if (!s.role.claimed.contains(k) && k.rank() > s.role.score) {
					notice(s, seq, 0, "积分不足");
					return;
				}
				if (!s.role.claimed.contains(k)) {
					s.role.claimed.add(k);
					addToBag(s, seq, k.item(), k.item().count);
					s.push(rewards(s.role, kind).packet(2019, 0));
					return;
				}
			}
			s.push(new Out().packet(ACK, seq));
			return;
		}
		case 1841:
			notice(s, seq, 0, "您的问题已提交，客服会尽快答复");
			return;
		case 1843:
			notice(s, seq, 0, "充值失败：卡号或密码无效，未扣费");
			return;
		case 1836:
			if (s.role != null) {
				rankPages(s);
			}
			return;
		case 1853:
			if (s.role != null) {
				ranking(s, in.u32(), in.u16());
			}
			return;
		case 1718:
		case 1726:
			if (s.role != null && s.role.guild != null && in.u16() == s.role.guild.id) {
				Guild g = s.role.guild;
				if (command == 1718) {
					g.notice = in.text();
				} else {
					g.motto = in.text();
				}
				byte[] p = new Out().u16(g.id).text(command == 1718 ? g.notice : g.motto).packet(command + 1, 0);
				online.stream().filter(o -> o.role != null && o.role.guild == g).forEach(o -> o.push(p));
			}
			return;
		case 1877:
			if (s.role != null) {
				int id = in.u16();
				Guild g = guild(id);
				if (s.role.guild == null || g == null || g == s.role.guild) {
					notice(s, seq, ERR_NAME, s.role.guild == null ? "你还没有帮会" : "不能向这个帮会宣战");
				} else {
					log("guild war " + s.role.guild.name + " on " + g.name + ": " + in.text());
					notice(s, seq, 0, "已向" + g.name + "发起帮战");
				}
			}
			return;
		case 1820:
			if (s.role != null && s.role.guild != null) {
				for (int n = in.u8(); n > 0; n--) {
					int rank = in.u8(), quota = in.u16();
					if (rank >= 1 && rank <= 6) {
						s.role.guild.quotas[rank - 1] = quota;
					}
				}
				s.push(quotas(s.role.guild).packet(1821, seq));
			}
			return;
		case 1879:
			if (s.role != null && s.role.guild != null) {
				Guild g = s.role.guild;
				int id = in.u16(), rank = in.u8();
				// a new 帮主: the old one steps down to 副帮主
				g.members.replaceAll(m -> m.id() == id ? m.ranked(rank) : rank == 6 && m.rank() == 6 ? m.ranked(5) : m);
				online.stream().filter(o -> o.role != null && o.role.guild == g).forEach(this::guild);
			}
			return;
		case 1873:
			if (s.role != null) {
				guildList(s);
			}
			return;
		case 1794:
			if (s.role != null && s.role.guild != null && in.u16() == s.role.guild.id) {
				leaveGuild(s.role.guild, s.role.id);
			}
			return;
		case 1808:
			if (s.role != null && s.role.guild != null) {
				int id = in.u32();
				s.push(new Out().u32(id).packet(1809, seq));
				leaveGuild(s.role.guild, id);
			}
			return;
		case 1818:
			if (s.role != null && s.role.guild != null) {
				contributions(s, seq, in.u8() == 1);
			}
			return;
		case 1875:
			if (s.role != null) {
				joinGuild(s, seq, in.u16());
			}
			return;
		case 1857:
			if (loggedIn(s, seq)) {
				for (int n = in.u8(); n > 0; n--) {
					s.account.settings.put(in.u8(), in.u8());
				}
				s.push(settings(s.account).packet(1856, seq));
			}
			return;
		case 1932: {
			String advanced = in.str();
			String lock = in.str();
			if (!loggedIn(s, seq)) {
				return;
			}
			if (!advanced.equals(s.account.safeLock)) {
				notice(s, seq, ERR_PASSWORD, "高级密码错误");
				return;
			}
			s.account.lock = lock;
			notice(s, seq, 0, "安全锁已激活");
			return;
		}
		case 1933:
		case 1934:
			if (loggedIn(s, seq)) {
				if (s.account.lock == null || !s.account.lock.equals(in.str())) {
					notice(s, seq, ERR_PASSWORD, "安全锁密码错误");
					return;
				}
				if (command == 1934) {
					s.account.lock = null;
				}
				notice(s, seq, 0, command == 1933 ? "安全锁已解除" : "安全锁已关闭");
			}
			return;
		case 1959: {
			byte[] order = in.rest();
			for (int i = 0; i < order.length; i++) {
				order[i] ^= (s.key == null ? 0 : s.key[i & 7]) ^ i;
			}
			String id = new String(order, StandardCharsets.UTF_8);
			log("payment order " + id + ": unpaid");
			notice(s, seq, 0, "订单" + id + "未支付");
			return;
		}
		default:
			for (int acked : ACKED) {
				if (acked == command) {
					s.push(new Out().packet(ACK, seq));
					return;
				}
			}
			log("unsupported request " + command);
			error(s, command, ERR_UNSUPPORTED);
		}
	}

	void login(Session s, int seq, String name, String password, String sid) {
		Account a = accounts.get(name);
		if (name.isEmpty() && !sid.isEmpty()) {
			// a platform login: the platform names the account of a live sid, and the game account bound to it
			String ucid = verify(sid);
			if (ucid == null) {
				notice(s, seq, ERR_SESSION, "平台登录已失效，请重新登录");
				return;
			}
			a = accounts.computeIfAbsent("uc" + ucid, k -> new Account(k, Long.toHexString(random.nextLong())));
		} else if (a == null) {
			notice(s, seq, ERR_NO_ACCOUNT, "账号不存在");
			return;
		} else if (!a.password.equals(password)) {
			log("wrong password for " + name);
			notice(s, seq, ERR_PASSWORD, "密码错误");
			return;
		}
		s.account = a;
		s.key = new byte[8];
		random.nextBytes(s.key);
		log("login " + a.name);
		s.push(new Out().bytes(s.key).u8(1).u8(1).u8(1).str("本地服务器").u8(0).u16(SERVER_VERSION)
				.packet(1010, seq));
		s.push(new Out().u32(random.nextInt()).packet(1012, seq));
		if (s.local.getAddress().length == 4) {
			s.push(new Out().u8(1).bytes(s.local.getAddress()).u16(getPort()).packet(1018, seq));
		}
		s.push(new Out().str(a.password).packet(1016, seq));
		s.push(helpTree());
	}

	/**
	 * The game's help (kept by the client in store "mainmenu"): node 1 and its entries, [title, text], an entry with
	 * entries of its own under it.
	 */
	static final String[][] HELP_TREE = {{"游戏帮助", ""}, {"新手入门", "新手注册后创建角色即可进入新手村，跟随任务指引熟悉游戏。"},
			{"基本操作", "方向键行走，确定键与身边的人物交谈，点地面寻路，菜单键打开菜单。"},
			{"常见问题", ""}, {"登录不上", "请检查网络后重试，或在开始菜单修复游戏。"}, {"忘记密码", "在开始菜单的账号服务中用高级密码重置账号密码。"}};
	/** Each help node's parent (0: none). */
	static final int[] HELP_PARENTS = {0, 1, 1, 1, 4, 4};

	/** 1867 node tree (PacketHandler.readNodeTree): u64 version, u16 n, n × (u32 id, u32 parent, u16 order, u8 kind, title, text). */
	static byte[] helpTree() {
		Out o = new Out().u64(1).u16(HELP_TREE.length);
		for (int i = 0; i < HELP_TREE.length; i++) {
			o.u32(i + 1).u32(HELP_PARENTS[i]).u16(i).u8(0).str(HELP_TREE[i][0]).text(HELP_TREE[i][1]);
		}
		return o.packet(1867, 0);
	}

	/** The platform account (ucid) of a live sid, asked of the platform server in its envelope; null if refused. */
	String verify(String sid) {
		if (platform == null) {
			return null;
		}
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + platform + "/").openConnection();
			c.setDoOutput(true);
			org.json.JSONObject request = new org.json.JSONObject().put("id", System.currentTimeMillis())
					.put("service", "account.verifySession").put("data", new org.json.JSONObject().put("sid", sid));
			try (OutputStream out = c.getOutputStream()) {
				out.write(cn.uc.gamesdk.util.codec.Codec.encode(request.toString()));
			}
			try (InputStream in = c.getInputStream()) {
				org.json.JSONObject reply = new org.json.JSONObject(cn.uc.gamesdk.util.codec.Codec.decode(in.readAllBytes()));
				return reply.getJSONObject("state").getInt("code") == 1 ? reply.getJSONObject("data").getString("ucid") : null;
			}
		} catch (Exception e) {
			log("sid check failed: " + e);
			return null;
		}
	}

	boolean loggedIn(Session s, int seq) {
		if (s.account == null) {
			notice(s, seq, ERR_NOT_LOGGED_IN, "请先登录");
			return false;
		}
		return true;
	}

	void createRole(Session s, int seq, In in) {
		if (!loggedIn(s, seq)) {
			return;
		}
		String name = in.str();
		if (name.isEmpty() || name.length() > 12) {
			notice(s, seq, ERR_NAME, "角色名长度应在1-12个字之间");
			return;
		}
		for (Account a : accounts.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(name)) {
					notice(s, seq, ERR_NAME, "角色名已存在");
					return;
				}
			}
		}
		if (s.account.roles.size() >= 4) {
			notice(s, seq, ERR_ROLES_FULL, "角色数量已满");
			return;
		}
		Role r = new Role();
		r.id = nextRole++;
		r.name = name;
		r.job = in.u8();
		r.gender = in.u8();
		r.hair = in.u8();
		r.hairColor = in.u8();
		s.account.roles.add(r);
		log("created role " + r.id + " " + name + " for " + s.account.name);
		s.push(role(new Out(), r).packet(1615, seq));
	}

	/** A role block as BattleHero.readTemplates reads it. */
	static Out role(Out o, Role r) {
		return o.u8(1).u32(r.id).str(r.name).text((r.job == 0 ? "侠士" : "术士") + " " + (r.gender == 0 ? "男" : "女")
				+ " " + r.level + "级").u8(r.level).u32(r.mapId).u8(r.job).u8(r.gender);
	}

	void enter(Session s, int seq, int id) {
		if (!loggedIn(s, seq)) {
			return;
		}
		Role role = null;
		for (Role r : s.account.roles) {
			if (r.id == id) {
				role = r;
			}
		}
		if (role == null) {
			notice(s, seq, ERR_NAME, "角色不存在");
			return;
		}
		leave(s);
		s.role = role;
		online.add(s);
		log(role.name + " enters map " + role.mapId);
		session(s);
		s.push(new Out().u32(1).u32(random.nextInt()).u16(role.mapId).str("新手村").u8(0).str("东区").u8(0).str("村口")
				.u16(role.x).u16(role.y).packet(1503, seq));
		s.push(profile(new Out(), role, "").packet(1585, 0));
		s.push(codeTables());
	}

	/**
	 * What the game's panels show, sent once the hero is in the world (the first 1525 after 1608): the level 1752, the
	 * bag 1579, the held quests 1647, the mail list 1549 and each mail's content 1551, the friends 1544, the level
	 * ranking 1854 and the events 1890. stubs/PROTOCOL.md, "World entry data", has the layouts.
	 */
	void worldData(Session s) {
		Role r = s.role;
		// the level first: the client weighs each item's level against it as it reads the item
		s.push(level(r).packet(1752, 0));
		// bag rows, each: row, version, size, n items (slot, count, item)
		s.push(rows(r.bag, r.bagSizes, 0, r.bagSizes.length).packet(1579, 0));
		// the warehouse rows, laid out as the bag's, then a u64 stamp
		s.push(rows(r.store, r.storeSizes, 0, r.storeSizes.length).u64(0).packet(1622, 0));
		// the held quests (1647): u8 n, n × quest state
		Out held = new Out().u8(r.quests.size());
		for (Quest q : r.quests) {
			held.bytes(quest(q, q.met() ? 3 : 1).b.toByteArray());
		}
		s.push(held.packet(1647, 0));
		// mail list: capacity, n, 0 kept; each: id, flags (1 read), sender id, sender, level, 转, title, date
		Out o = new Out().u8(20).u8(r.mails.size()).u8(0);
		for (Mail m : r.mails) {
			LocalDateTime t = m.sent();
			o.u32(m.id()).u8(m.read() ? 1 : 0).u32(0).str(m.sender()).u8(m.senderLevel()).u8(0).str(m.title())
					.u16((t.getYear() - 2000) * 372 + (t.getMonthValue() - 1) * 31 + t.getDayOfMonth());
		}
		s.push(o.packet(1549, 0));
		// friends (list 1): id, name, level, class, gender, online
		o = new Out().u8(1).u16(r.friends.size());
		for (Friend f : r.friends) {
			relation(o, f);
		}
		s.push(o.packet(1544, 0));
		// enemies (1936 mode 0): each as a friend, then u32, u32 (0); the black list (list 2)
		o = new Out().u8(0).u16(r.enemies.size());
		for (Friend f : r.enemies) {
			relation(o, f).u32(0).u32(0);
		}
		s.push(o.packet(1936, 0));
		o = new Out().u8(2).u16(r.blackList.size());
		for (Friend f : r.blackList) {
			relation(o, f);
		}
		s.push(o.packet(1544, 0));
		presence(s, true);
		// ranking: type, title, category, header, sub-header, 0, page 0, total, rows
		o = new Out().u8(1).str("等级排行").u8(0).str("名次 玩家 等级").str("").u8(0).u16(0).u32(ranks.size()).u8(ranks.size());
		for (Rank k : ranks) {
			o.u32(k.id()).str(k.name()).u8(k.job()).u8(k.gender()).u8(0).u8(k.level()).u8(0).u64(k.score());
		}
		s.push(o.packet(1854, 0));
		online.stream().filter(k -> k.inWorld && r.guild != null && k.role.guild == r.guild).forEach(this::guild);
		o = new Out().u8(events.size());
		for (Event e : events) {
			o.u16(e.id()).str(e.title()).text(e.text()).u64(e.time());
		}
		s.push(o.packet(1890, 0));
		// 1741: title, u8 n, n × Descriptor (u16 id, caption, `text`, u8 kind, u8 0, u32 0, u16 0, u16 0, u16 0 no condition)
		o = new Out().text("公告").u8(notices.size());
		for (Notice k : notices) {
			o.u16(k.id()).str(k.caption()).text(k.text()).u8(k.kind()).u8(0).u32(0).u16(0).u16(0).u16(0);
		}
		s.push(o.packet(1741, 0));
		// 1893: title, u8 mode 0, u8 n, n × (u16 id, name, `text`, u8 level, u8 state, u8 type, u8 reward, u8 icon)
		o = new Out().str("日常活动").u8(0).u8(activities.size());
		for (Activity a : activities) {
			o.u16(a.id()).str(a.name()).text(a.text()).u8(a.level()).u8(0).u8(0).u8(0).u8(0);
		}
		s.push(o.packet(1893, 0));
		// 2012: u8 n, n × (u32 dungeon id, name, u8 progress 0); u8 m, m × (u32 challenge id, name, u16 progress 0,
		// u16 target, u8 status 0, u8 times done)
		o = new Out().u8(dungeons.size());
		for (Dungeon d : dungeons) {
			o.u32(d.id()).str(d.name()).u8(r.dungeonsDone.getOrDefault(d.id(), 0));
		}
		o.u8(challenges.size());
		for (Challenge c : challenges) {
			o.u32(c.id()).str(c.name()).u16(0).u16(c.target()).u8(0).u8(r.challengesDone.getOrDefault(c.id(), 0));
		}
		s.push(o.packet(2012, 0));
		// 2019: u8 kind (1 daily, 2 weekly), u16 the role's score, twice u8 1 and (u16 score needed, u32 item id, name, u16 flags,
		// u8 count)
		for (int kind = 1; kind <= 2; kind++) {
			s.push(rewards(r, kind).packet(2019, 0));
		}
		s.push(gold(r).packet(1752, 0));
		// the artifact slots (2005): state 0, 7 slots, n x (slot, the item with parts 8, 16 and 32 empty; slot 0 then
		// 10 bytes of look, none)
		o = new Out().u8(0).u8(7).u8(r.artifacts.size());
		for (Map.Entry<Integer, Item> e : r.artifacts.entrySet()) {
			item(o.u8(e.getKey()), e.getValue()).u8(0).u8(0).u8(0).u8(0).u8(0).u16(100).u16(100).u16(0).u16(0).u32(0)
					.u16(0).u16(0).u8(0).u8(0);
			if (e.getKey() == 0) {
				o.bytes(new byte[10]);
			}
		}
		s.push(o.packet(2005, 0));
		// the mounts (1763): capacity 5, n x (id, name, form 0, index, mount look 0 0, mode 0, key 0, no extra item;
		// attributes: level as attribute 31, ridden as attribute 29)
		o = new Out().u8(r.mountRoom).u8(r.mounts.size());
		for (int i = 0; i < r.mounts.size(); i++) {
			Mount m = r.mounts.get(i);
			mountAttrs(r, m, o.u32(m.id()).str(m.name()).u8(0).u16(i).u8(0).u8(0).u8(0).u32(0).u8(0));
		}
		s.push(o.packet(1763, 0));
		s.push(vitals(r).packet(1752, 0));
		// the titles held and the worn one (1749), and the hero's lines over its head (1876)
		o = new Out().u8(r.titles.size());
		for (Title t : r.titles) {
			o.u16(t.id());
		}
		s.push(o.u16(r.wornTitle).packet(1749, 0));
		s.push(titleLines(r));
		// the hero's states (1739): u8 n, n x (name, value, text description)
		s.push(new Out().u8(1).str("新手保护").str(r.level < 10 ? "开启" : "关闭").text("10级以前不会受到其他玩家的攻击")
				.packet(1739, 0));
		// the fight: skill lists, the action bar, cooldowns (1613: no group or skill running; 1882: each skill's)
		s.push(skillList(r));
		s.push(marks());
		s.push(actionBar(r));
		// a role that fell and left unrevived is asked again
		if (r.life == 0) {
			s.push(fallen());
		}
		s.push(new Out().u8(0).u8(0).packet(1613, 0));
		o = new Out().u16(r.skills.size());
		for (SkillDef k : r.skills) {
			o.u16(k.id()).u16(k.cooldown());
		}
		s.push(o.packet(1882, 0));
		// the settings screen's options and the account's values
		s.push(options(s.account));
		s.push(settings(s.account).packet(1856, 0));
	}

	/**
	 * An item used (1507: u8 kind, u32 target, u8 n, n slot bytes: bag row, version, slot, u32 item id): one fewer of
	 * it, told by 1570.
	 */
	void useItem(Session s, int seq, In in) {
		in.u8();
		in.u32();
		in.u8();
		int row = in.u8();
		in.u8();
		Item it = s.role != null ? bagItem(s.role, row, in.u8()) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		it.count--;
		if (it.count == 0) {
			s.role.bag.remove(it);
		}
		s.push(bagSlot(it, null, 0).packet(1570, seq));
	}

	/**
	 * A bag item put on the action bar (1610: u32 item id; the bag's 添至快捷栏): on its first free position (1..7), told by
	 * the bar 1609; an item not in the bag, or one already there: 1850; no position free: a notice.
	 */
	void barItem(Session s, int seq, int id) {
		Role r = s.role;
		if (r == null || r.bag.stream().noneMatch(it -> it.id == id) || r.barItems.containsValue(id)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		for (int pos = 1; pos < AUTO_POS; pos++) {
			if (!r.bar.containsKey(pos) && !r.barItems.containsKey(pos)) {
				r.barItems.put(pos, id);
				s.push(actionBar(r));
				return;
			}
		}
		notice(s, seq, ERR_UNSUPPORTED, "快捷栏已满");
	}

	/**
	 * A shattered item mended (1602: u8 kind as 1603's, 1 a worn slot, 2 a cell of bag row 0; u8 version, u8 slot): a worn
	 * one is sent again by 1681 (u8 equipment version 0, u8 slot, u16 count 1, u16 0, u8 1, the item), a bag one by 1570 as
	 * new there; an empty slot or an item not shattered: 1850.
	 */
	void repair(Session s, int seq, int kind, int version, int slot) {
		Item it = s.role == null ? null : kind == 1 ? s.role.worn.get(slot) : kind == 2 ? bagItem(s.role, 0, slot) : null;
		if (it == null || !it.shattered) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		it.shattered = false;
		s.push(kind == 1 ? item(new Out().u8(0).u8(slot).u16(1).u16(0).u8(1), it).packet(1681, seq)
				: bagSlot(it, it, 0).packet(1570, seq));
	}

	/**
	 * A 坐骑元魂 cultivated (1789: u8 bag row, u8 its version, u8 slot; the bag's 培养元魂) for SOUL_GROWTH: 1790 (u8 row,
	 * u8 version 0, u8 slot, u32 item id, u8 kind 1, u64 start, u64 end, in ms) and a notice; another item, an empty cell or
	 * a 元魂 growing: a notice.
	 */
	void growSoul(Session s, int seq, int row, int version, int slot) {
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		long now = System.currentTimeMillis();
		if (it == null || !SOUL_IDS.contains(it.id) || it.grownUntil > now) {
			notice(s, seq, ERR_UNSUPPORTED, it != null && it.grownUntil > now ? "元魂正在培养中" : "只能培养坐骑元魂");
			return;
		}
		it.grownFrom = now;
		it.grownUntil = now + SOUL_GROWTH;
		s.push(new Out().u8(row).u8(0).u8(slot).u32(it.id).u8(1).u64(it.grownFrom).u64(it.grownUntil).packet(1790, seq));
		notice(s, 0, 0, it.name + "开始培养，" + SOUL_GROWTH / 3600000 + "小时后完成");
	}

	/**
	 * 1570, one bag cell: row, version 0, slot, u16 count, u16 added, then (count not 0) u8 1 and the item when it is
	 * new there (item not null), else u8 0.
	 */
	static Out bagSlot(Item it, Item fresh, int added) {
		Out o = new Out().u8(it.row).u8(0).u8(it.slot).u16(it.count).u16(added);
		if (it.count != 0) {
			o.u8(fresh != null ? 1 : 0);
			if (fresh != null) {
				item(o, fresh);
			}
		}
		return o;
	}

	/**
	 * Bag row 0's item at slot worn (1573: u8 version, u8 slot): it and what was worn in its place change places,
	 * told by 1574 (u8 bag version 0, u8 slot, u8 equipment version 0, u8 equipment slot, u8 bound 0).
	 */
	void equip(Session s, int seq, int version, int slot) {
		Item it = s.role != null ? bagItem(s.role, 0, slot) : null;
		Integer at = it != null ? WEAR.get(it.id) : null;
		if (at == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.bag.remove(it);
		Item off = s.role.worn.put(at, it);
		if (off != null) {
			s.role.bag.add(off.at(0, slot, off.count));
		}
		s.push(new Out().u8(0).u8(slot).u8(0).u8(at).u8(0).packet(1574, seq));
	}

	/**
	 * A bag cell and an artifact slot swapped (1988: u8 bag, u8 version, u8 slot, u8 artifact slot): the artifact in the
	 * cell, if any, is worn there and the one worn there goes to the cell, told by 1989 (u8 bag, u8 version 0, u8 slot,
	 * u8 artifact version 0, u8 artifact slot, u8 bound 0).
	 */
	void swapArtifact(Session s, int seq, int bag, int slot, int index) {
		Role r = s.role;
		Item it = r != null ? bagItem(r, bag, slot) : null;
		if (r == null || it != null && !ARTIFACT_IDS.contains(it.id)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		Item off = r.artifacts.remove(index);
		if (it != null) {
			r.bag.remove(it);
			r.artifacts.put(index, it);
		}
		if (off != null) {
			r.bag.add(off.at(bag, slot, 1));
		}
		s.push(new Out().u8(bag).u8(0).u8(slot).u8(0).u8(index).u8(0).packet(1989, seq));
	}

	/**
	 * An artifact dropped (2008: u8 artifact version, u8 artifact slot): the role no longer has it, told by 2006 (u8
	 * artifact version 0, u8 artifact slot, u16 count 0, u16 0).
	 */
	void dropArtifact(Session s, int seq, int index) {
		if (s.role != null) {
			s.role.artifacts.remove(index);
		}
		s.push(new Out().u8(0).u8(index).u16(0).u16(0).packet(2006, seq));
	}

	/**
	 * A mount's skills asked for (1764: u32 mount id), told by 1765: the mount as in 1763 up to its attributes, then u8 n,
	 * n x (u8 index, u8 1, u32 skill id, skill header: name, u16 icon, u8 1, u8 0, u8 level, u16 0, u8 0, u8 1; and its
	 * description: the name).
	 */
	void mountSkills(Session s, int seq, int id) {
		List<Mount> mounts = s.role != null ? s.role.mounts : List.of();
		for (int i = 0; i < mounts.size(); i++) {
			Mount m = mounts.get(i);
			if (m.id() == id) {
				// every skill slot, the empty ones as u8 0, so that a skill forgotten leaves its slot empty
				Out o = new Out().u32(m.id()).str(m.name()).u8(0).u16(i).u8(0).u8(0).u8(0).u32(0).u8(0).u8(MOUNT_SKILL_SLOTS);
				for (int k = 0; k < MOUNT_SKILL_SLOTS; k++) {
					if (k < m.skills().size()) {
						mountSkill(o.u8(k).u8(1), m.skills().get(k));
					} else {
						o.u8(k).u8(0);
					}
				}
				s.push(o.packet(1765, seq));
				return;
			}
		}
		s.push(new Out().packet(ACK, seq));
	}

	/** A mount's skill as 1765, 1919 and 1921 carry it: u32 id, then its header and description (Skill section 3). */
	static Out mountSkill(Out o, SkillDef x) {
		return o.u32(x.id()).str(x.name()).u16(x.icon()).u8(1).u8(0).u8(x.level()).u16(0).u8(0).u8(1)
				.str(MOUNT_SKILL_TEXT.getOrDefault(x.id(), x.name()));
	}

	/** The role's mount of that id, or null. */
	static Mount mount(Role r, int id) {
		return r == null ? null : r.mounts.stream().filter(m -> m.id() == id).findFirst().orElse(null);
	}

	/**
	 * A mount's skill forgotten (1766: u32 mount id, u8 slot): the skills after it move up a slot, and 1765 (as for
	 * 1764) tells them; 1850 for no skill there.
	 */
	void forgetMountSkill(Session s, int seq, int id, int slot) {
		Mount m = mount(s.role, id);
		if (m == null || slot >= m.skills().size()) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		List<SkillDef> skills = new ArrayList<>(m.skills());
		skills.remove(slot);
		s.role.mounts.set(s.role.mounts.indexOf(m), m.withSkills(skills));
		mountSkills(s, seq, id);
	}

	/**
	 * The skills a mount can learn (1920: u32 mount id): 1921 (u32 mount id, u8 n, n x the skill as in 1765), those of
	 * MOUNT_SKILLS it does not hold; a 1303 notice when it has none to learn or no slot free.
	 */
	void mountOffers(Session s, int seq, int id) {
		Mount m = mount(s.role, id);
		List<SkillDef> offers = m == null ? List.of() : MOUNT_SKILLS.stream().filter(x -> m.skills().stream()
				.noneMatch(k -> k.id() == x.id())).toList();
		if (offers.isEmpty() || m.skills().size() >= MOUNT_SKILL_SLOTS) {
			notice(s, seq, 0, "没有可以学习的技能");
			return;
		}
		Out o = new Out().u32(id).u8(offers.size());
		offers.forEach(x -> mountSkill(o, x));
		s.push(o.packet(1921, seq));
	}

	/**
	 * A skill learned by a mount (1922: u32 mount id, u32 skill id), one it does not hold of MOUNT_SKILLS, into its
	 * next slot: 1919 (as for 1918); 1850 for another skill or no slot free.
	 */
	void learnMountSkill(Session s, int seq, int id, int skill) {
		Mount m = mount(s.role, id);
		SkillDef x = MOUNT_SKILLS.stream().filter(k -> k.id() == skill).findFirst().orElse(null);
		if (m == null || x == null || m.skills().contains(x) || m.skills().size() >= MOUNT_SKILL_SLOTS) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		List<SkillDef> skills = new ArrayList<>(m.skills());
		skills.add(x);
		s.role.mounts.set(s.role.mounts.indexOf(m), m.withSkills(skills));
		s.push(mountSkill(new Out().u32(id).u8(skills.size() - 1), x).packet(1919, seq));
	}

	/**
	 * A mount's beads (1769: u32 mount id): 1770 (u32 mount id, u8 0, u8 BEAD_SLOTS, u8 n, n x (u8 灵穴, the bead as
	 * in the bag)); 1850 for no such mount.
	 */
	void mountBeads(Session s, int seq, int id) {
		if (mount(s.role, id) == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		Item[] b = s.role.beads.computeIfAbsent(id, k -> new Item[BEAD_SLOTS]);
		Out o = new Out().u32(id).u8(0).u8(BEAD_SLOTS).u8((int) Stream.of(b).filter(x -> x != null).count());
		for (int k = 0; k < b.length; k++) {
			if (b[k] != null) {
				item(o.u8(k), b[k]);
			}
		}
		s.push(o.packet(1770, seq));
	}

	/**
	 * A bead put into a mount's 灵穴 (1772: u32 mount id, u8 bag row, u8 version, u8 slot, u8 灵穴): the bead there, if
	 * any, takes the bag cell; 1773 (u32 mount id, u8 row, u8 version 0, u8 slot, u8 0, u8 灵穴, u8 bound 0); 1850 for a
	 * cell holding no bead.
	 */
	void setBead(Session s, int seq, int id, int row, int slot, int at) {
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		if (mount(s.role, id) == null || it == null || !BEAD_IDS.contains(it.id) || at >= BEAD_SLOTS) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		Item[] b = s.role.beads.computeIfAbsent(id, k -> new Item[BEAD_SLOTS]);
		s.role.bag.remove(it);
		if (b[at] != null) {
			s.role.bag.add(b[at].at(row, slot, 1));
		}
		b[at] = it;
		s.push(new Out().u32(id).u8(row).u8(0).u8(slot).u8(0).u8(at).u8(0).packet(1773, seq));
	}

	/**
	 * An artifact in the bag upgraded (1791: u8 row, u8 version, u8 slot): a star more, STARS_PER_LEVEL of them a level;
	 * 1792 (u8 row, u8 version 0, u8 slot, u8 level, u8 stars); 1850 for a cell holding no artifact.
	 */
	void upgradeArtifact(Session s, int seq, int row, int slot) {
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		if (it == null || !ARTIFACT_IDS.contains(it.id)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (++it.stars == STARS_PER_LEVEL) {
			it.upgrade++;
			it.stars = 0;
		}
		s.push(new Out().u8(row).u8(0).u8(slot).u8(it.upgrade).u8(it.stars).packet(1792, seq));
	}

	/**
	 * An artifact's level passed to another (2025: the source's u8 row, u8 version, u8 slot, then the target's): the
	 * target takes the source's level and stars, the source goes back to 0; 2026, for each (u8 row, u8 version 0, u8
	 * slot, name, u8 colour grade, u8 level); 1850 unless both are artifacts of the bag, two different ones.
	 */
	void inherit(Session s, int seq, In in) {
		Item a = s.role != null ? bagItem(s.role, in.u8(), in.skip(1).u8()) : null;
		Item b = s.role != null ? bagItem(s.role, in.u8(), in.skip(1).u8()) : null;
		if (a == null || b == null || a == b || !ARTIFACT_IDS.contains(a.id) || !ARTIFACT_IDS.contains(b.id)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		b.upgrade = a.upgrade;
		b.stars = a.stars;
		a.upgrade = a.stars = 0;
		Out o = new Out();
		for (Item it : List.of(a, b)) {
			o.u8(it.row).u8(0).u8(it.slot).str(it.name).u8(it.grade).u8(it.upgrade);
		}
		s.push(o.packet(2026, seq));
	}

	/**
	 * A mount's attributes as Actor.readAttrs reads them: 1-byte values level (31), ridden (29), colour (26), strength
	 * (2, 力量) and speed (27), no wider ones.
	 */
	static Out mountAttrs(Role r, Mount m, Out o) {
		return o.u8(5).u8(31).u8(m.level()).u8(29).u8(r.ridden == m.id() ? 1 : 0).u8(26).u8(m.colour()).u8(2).u8(m.strength())
				.u8(27).u8(m.speed()).u8(0).u8(0).u8(0).u8(0);
	}

	/**
	 * A mount ridden or got off (1776: u32 mount id, u8 1 上马 / 0 下马): the role rides it or none; 1780 (u32 id,
	 * attributes) tells each mount whose ridden state changed, then 1777 (u32 id, look: u8 0, u32 0, u8 body 0, u8 0,
	 * u32 key 0, u8 0) the one asked for.
	 */
	void rideMount(Session s, int seq, int id, boolean ride) {
		Role r = s.role;
		if (r == null || r.mounts.stream().noneMatch(m -> m.id() == id)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		int before = r.ridden;
		r.ridden = ride ? id : before == id ? 0 : before;
		for (Mount m : r.mounts) {
			if (m.id() == before || m.id() == id) {
				s.push(mountAttrs(r, m, new Out().u32(m.id())).packet(1780, 0));
			}
		}
		s.push(new Out().u32(id).u8(0).u32(0).u8(0).u8(0).u32(0).u8(0).packet(1777, seq));
	}

	/**
	 * A mount's skill a level up (1918: u32 mount id, u8 slot): told by 1919 (u32 mount id, u8 slot, u32 skill id and the
	 * skill as in 1765).
	 */
	void upgradeMountSkill(Session s, int seq, int id, int slot) {
		List<Mount> mounts = s.role != null ? s.role.mounts : List.of();
		for (int i = 0; i < mounts.size(); i++) {
			Mount m = mounts.get(i);
			if (m.id() == id && slot < m.skills().size()) {
				List<SkillDef> skills = new ArrayList<>(m.skills());
				SkillDef x = skills.get(slot);
				x = new SkillDef(x.id(), x.name(), x.icon(), x.level() + 1, x.damage(), x.range(), x.cooldown());
				skills.set(slot, x);
				mounts.set(i, m.withSkills(skills));
				s.push(new Out().u32(id).u8(slot).u32(x.id()).str(x.name()).u16(x.icon()).u8(1).u8(0).u8(x.level()).u16(0)
						.u8(0).u8(1).str(x.name()).packet(1919, seq));
				return;
			}
		}
		s.push(new Out().packet(ACK, seq));
	}

	/** A mount released (1781: u32 mount id): the role no longer has it, told by 1782 (u32 mount id). */
	void releaseMount(Session s, int seq, int id) {
		if (s.role != null) {
			s.role.mounts.removeIf(m -> m.id() == id);
		}
		s.push(new Out().u32(id).packet(1782, seq));
	}

	/**
	 * Row row's item at slot from moved to slot to, and what was there to from: the bag's (1575, told by 1576) or the
	 * warehouse's (1627, told by 1628); u8 row, u8 version, u8 from, u8 to.
	 */
	void move(Session s, int seq, boolean store, In in) {
		int row = in.u8();
		in.u8();
		int from = in.u8(), to = in.u8();
		List<Item> items = s.role == null ? null : store ? s.role.store : s.role.bag;
		Item a = items != null ? cell(items, row, from) : null;
		if (a == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		Item b = cell(items, row, to);
		items.remove(a);
		items.add(a.at(row, to, a.count));
		if (b != null) {
			items.remove(b);
			items.add(b.at(row, from, b.count));
		}
		s.push(new Out().u8(row).u8(0).u8(from).u8(to).packet(store ? 1628 : 1576, seq));
	}

	/** Rows from..to - 1 of a bag or warehouse (1579, 1622): u8 n, n x (u8 row, u8 version 0, u8 size, u8 m, m x (u8 slot, u16 count, item)). */
	static Out rows(List<Item> all, int[] sizes, int from, int to) {
		Out o = new Out().u8(to - from);
		for (int row = from; row < to; row++) {
			int k = row;
			List<Item> items = all.stream().filter(it -> it.row == k).toList();
			o.u8(row).u8(0).u8(sizes[row]).u8(items.size());
			for (Item it : items) {
				item(o.u8(it.slot).u16(it.count), it);
			}
		}
		return o;
	}

	/** A bag (1572) or warehouse (1629) row tidied: its items, in the order of their cells, into the first cells; 1579 / 1622. */
	void tidy(Session s, int seq, int command, int row) {
		List<Item> all = s.role == null || row >= 5 ? null : command == 1572 ? s.role.bag : s.role.store;
		if (all == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		List<Item> items = all.stream().filter(it -> it.row == row).sorted(Comparator.comparingInt(it -> it.slot)).toList();
		all.removeAll(items);
		for (int i = 0; i < items.size(); i++) {
			all.add(items.get(i).at(row, i, items.get(i).count));
		}
		Out o = rows(all, command == 1572 ? s.role.bagSizes : s.role.storeSizes, row, row + 1);
		s.push((command == 1572 ? o : o.u64(0)).packet(command == 1572 ? 1579 : 1622, seq));
	}

	/** The item at slot of warehouse row row, or null. */
	static Item storeItem(Role r, int row, int slot) {
		return cell(r.store, row, slot);
	}

	/** 1625, one warehouse cell: row, version 0, slot, u16 count, u16 0, then (count not 0) u8 1 and the item. */
	static Out storeSlot(Item it, int row, int slot, int count) {
		Out o = new Out().u8(row).u8(0).u8(slot).u16(count).u16(0);
		return count != 0 ? item(o.u8(1), it) : o;
	}

	/** The item at slot of warehouse row row taken out (1623) into the bag: 1625 empties its cell, 1570 adds it. */
	void takeOut(Session s, int seq, int row, int version, int slot) {
		Item it = s.role != null ? storeItem(s.role, row, slot) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.store.remove(it);
		s.push(storeSlot(it, row, slot, 0).packet(1625, 0));
		addToBag(s, seq, it, it.count);
	}

	/** The item at slot of bag row row put into the warehouse (1624), into the row's first free cell: 1570 and 1625. */
	void putIn(Session s, int seq, int row, int version, int slot) {
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.bag.remove(it);
		int to = 0;
		while (storeItem(s.role, row, to) != null) {
			to++;
		}
		s.role.store.add(it.at(row, to, it.count));
		s.push(storeSlot(it, row, to, it.count).packet(1625, 0));
		s.push(bagSlot(it.at(row, slot, 0), null, 0).packet(1570, seq));
	}

	/** The item at slot of bag row row dropped (1571): it leaves the bag, 1570 with count 0. */
	void drop(Session s, int seq, int row, int version, int slot) {
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.bag.remove(it);
		it.count = 0;
		s.push(bagSlot(it, null, 0).packet(1570, seq));
	}

	/**
	 * The item worn at slot taken off (1577: u8 equipment version, u8 slot) into bag row 0's first free slot, told by 1574
	 * as a swap with that empty cell (u8 bag version 0, u8 bag slot, u8 equipment version 0, u8 slot, u8 bound 0).
	 */
	void takeOff(Session s, int seq, int version, int at) {
		Item it = s.role != null ? s.role.worn.remove(at) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		int slot = 0;
		while (bagItem(s.role, 0, slot) != null) {
			slot++;
		}
		s.role.bag.add(it.at(0, slot, it.count));
		s.push(new Out().u8(0).u8(slot).u8(0).u8(at).u8(0).packet(1574, seq));
	}

	/**
	 * The details of the item worn at slot (1564: u8 equipment version, u8 slot), 1565 (details(Item)).
	 */
	void details(Session s, int seq, int version, int at) {
		Item it = s.role != null ? s.role.worn.get(at) : null;
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.push(details(it).packet(1565, seq));
	}

	/**
	 * 1565's body: the item (section 4), its text (section 8: text "|" the line under it), two more lines (section 16:
	 * empty) and, for a type 2 item (an artifact, a piece of equipment), section 32: u8 0, u8 0 (no extra text), u16 max
	 * and u16 current durability (DURABILITY, both), u16 0, strength, refine and soul maxima and value 0, two u16 0,
	 * no set entries, no records.
	 */
	static Out details(Item it) {
		Out o = item(new Out(), it).str(DETAILS.getOrDefault(it.id, "")).str("").str("");
		if (!ARTIFACT_IDS.contains(it.id) && !WEAR.containsKey(it.id)) {
			return o;
		}
		int max = DURABILITY.getOrDefault(it.id, 0);
		return o.u8(0).u8(0).u16(max).u16(max).u16(0).u8(0).u8(0).u8(0).u8(0).u16(0).u16(0).u8(0).u8(0);
	}

	/** The item added to the role's bag: onto a stack of it in its row, else into the row's first free slot; 1570 tells it. */
	void addToBag(Session s, int seq, Item it, int count) {
		Role r = s.role;
		Item had = null;
		for (Item b : r.bag) {
			if (b.row == it.row && b.id == it.id) {
				had = b;
			}
		}
		Item fresh = null;
		if (had == null) {
			int slot = 0;
			while (bagItem(r, it.row, slot) != null) {
				slot++;
			}
			r.bag.add(had = fresh = it.at(it.row, slot, 0));
		}
		had.count += count;
		s.push(bagSlot(had, fresh, count).packet(1570, seq));
	}

	/** The daily (kind 1) or weekly (2) rewards, 2019: a reward claimed is sent as u8 0. */
	Out rewards(Role r, int kind) {
		Out w = new Out().u8(kind).u16(r.score);
		for (RankReward k : kind == 1 ? dailyRewards : weeklyRewards) {
			if (r.claimed.contains(k)) {
				w.u8(0);
			} else {
				w.u8(1).u16(k.rank()).u32(k.item().id).str(k.item().name).u16(0).u8(k.item().count);
			}
		}
		return w;
	}

	/** The role's gold and 工资, 1752: its id, kind 1 (attributes), groups of widths 1, 2, 3, 4, 8: two u32, attributes 196 and 210. */
	Out gold(Role r) {
		return new Out().u32(r.id).u8(1).u8(0).u8(0).u8(0).u8(2).u8(196).u32((int) r.gold).u8(210).u32((int) r.wages).u8(0);
	}

	/**
	 * 1762, a title worn (u16 id, 0 none): the role's lines over its head (1876, to the map too) and the worn title
	 * (1761: u16 id); a title not held: a notice.
	 */
	void wearTitle(Session s, int seq, int id) {
		Role r = s.role;
		if (r == null || id != 0 && r.titles.stream().noneMatch(t -> t.id() == id)) {
			notice(s, seq, ERR_UNSUPPORTED, "没有这个称号");
			return;
		}
		r.wornTitle = id;
		s.push(titleLines(r));
		relay(s, titleLines(r));
		s.push(new Out().u16(id).packet(1761, seq));
	}

	/** 1876, the role's title lines: u32 role id, u8 n, n x (u8 slot, u16 title id, name, u32 colour, u32 border). */
	static byte[] titleLines(Role r) {
		Out o = new Out().u32(r.id);
		r.titles.stream().filter(t -> t.id() == r.wornTitle)
				.forEach(t -> o.u8(1).u8(1).u16(t.id()).str(t.name()).u32(0xffe080).u32(0x402000));
		return (r.wornTitle == 0 ? o.u8(0) : o).packet(1876, 0);
	}

	/** 1752 kind 1 with the role's level as attribute 32, one byte (Actor.attackType, which items' levels are weighed against). */
	Out level(Role r) {
		return new Out().u32(r.id).u8(1).u8(1).u8(32).u8(r.level).u8(0).u8(0).u8(0).u8(0);
	}

	/** 1752 kind 1 with the role's life, mana and their maxima: four u32 attributes (22, 23, 10, 11). */
	Out vitals(Role r) {
		return new Out().u32(r.id).u8(1).u8(0).u8(0).u8(0).u8(4).u8(22).u32(r.life).u8(23).u32(r.mana).u8(10)
				.u32(r.maxLife).u8(11).u32(r.maxMana).u8(0);
	}

	/**
	 * One of an NPC shop's goods bought (1655: u32 npc, u8 bag version, u8 bag, u8 slot: the goods' index, u16 count,
	 * u8 flags, u8 mode: 1 for a mall's goods, u8, u8): into the bag (1570), the gold (a mall's: the 工资) lowered by its price (1752).
	 */
	void buy(Session s, int seq, In in) {
		Npc n = s.role != null ? npc(s.role.mapId, in.u32()) : null;
		in.u8();
		int bag = in.u8();
		int i = in.u8();
		int count = in.u16();
		if (s.role != null && (in.u8() & 1) != 0) {
			sell(s, seq, bag, i, count);
			return;
		}
		boolean mall = in.u8() == 1; // the mode of a mall's goods
		Shop shop = mall && s.role != null ? s.mall : null;
		for (Function f : n != null && !mall ? n.functions() : List.<Function>of()) {
			if (f.shows() instanceof Shop p) {
				shop = p;
			}
		}
		if (shop == null || i >= shop.goods().size()) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (shop == malls.get(0)) {
			notice(s, seq, 0, "天空币不足"); // the role has none: a charge stays unpaid
			return;
		}
		Item g = shop.goods().get(i);
		if (mall) {
			s.role.wages -= (long) g.price * count;
		} else {
			s.role.gold -= (long) g.price * count;
		}
		addToBag(s, seq, g, count);
		s.push(gold(s.role).packet(1752, 0));
	}

	/** count of the item at slot of bag row row sold (1655 with flag 1): out of the bag (1570), its sell price paid (1752). */
	void sell(Session s, int seq, int row, int slot, int count) {
		Item it = bagItem(s.role, row, slot);
		if (it == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		count = Math.min(count, it.count);
		it.count -= count;
		if (it.count == 0) {
			s.role.bag.remove(it);
		}
		s.role.gold += (long) it.price * count;
		s.push(bagSlot(it, null, 0).packet(1570, seq));
		s.push(gold(s.role).packet(1752, 0));
	}

	/** A recipe crafted (1633: u16 panel, u16 recipe): its product into the bag (1570), its cost paid (1752), 1634 no materials saved. */
	void craft(Session s, int seq, int panel, int id) {
		Recipe x = null;
		for (Npc n : npcs) {
			for (Function f : n.functions()) {
				if (f.shows() instanceof Craft c && c.panel() == panel) {
					x = c.recipes().stream().filter(k -> k.id() == id).findFirst().orElse(null);
				}
			}
		}
		if (s.role == null || x == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.gold -= x.cost();
		addToBag(s, 0, x.product(), 1);
		s.push(gold(s.role).packet(1752, 0));
		s.push(new Out().u8(0).packet(1634, seq));
	}

	/**
	 * An auction list asked for (1661: u16 npc, u32 role, then a search: u16 list 1, u8 first row, u8 1 when a name
	 * etc. follow, u8 length, the name (FE FF, UTF-16BE), ...; or 10 bytes asking for the role's bids or sales, which
	 * the stand-in has none of). 1662 answers: u16 list, name, 5 bytes 0 (no info bytes), u32 total, u16 0, u8 0, u8 n,
	 * n x entry (ObjectDefinition.readFrom: u32 id, u32 kind id, name, u16 icon, u8 grade, u8 0, u16 0, u8 0,
	 * u32 0, u32 0, u32 count, u32 price, u8 0): the auction's items whose name holds the searched one.
	 */
	void auction(Session s, int seq, In in) {
		in.u16();
		in.u32();
		byte[] d = in.rest();
		String name = d.length > 5 && d[3] == 1 ? new In(d, 4).str() : "";
		String role = s.role != null ? s.role.name : "";
		List<Lot> found = new ArrayList<>();
		for (Lot l : lots()) {
			if (d.length != 10 ? l.item().name.contains(name) : d[9] == 1 ? role.equals(l.bidder()) : role.equals(l.seller())) {
				found.add(l);
			}
		}
		// the fee 5 %, 1 to 48 hours, and one info byte: the money type 0 (gold) of a sale
		Out o = new Out().u16(d.length >= 2 ? ((d[0] & 0xff) << 8 | d[1] & 0xff) : 1).str("").u8(5).u8(1).u8(48).u8(0).u8(1).u8(0)
				.u32(found.size()).u16(0).u8(0).u8(found.size());
		for (Lot l : found) {
			lot(o, l);
		}
		s.push(o.packet(1662, seq));
	}

	/**
	 * A bag cell put on the own shop, or its count and price changed, count 0 taking it off (1944: u8 bag row, u8 slot,
	 * u16 count, u8 currency, u32 price): a new one is told by the whole shop (1945), a change by its slot (1954).
	 */
	void shopItem(Session s, int seq, In in) {
		int row = in.u8(), slot = in.u8(), count = in.u16(), currency = in.u8(), price = in.u32();
		Item it = s.role != null ? bagItem(s.role, row, slot) : null;
		if (it == null || count > it.count) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		List<ShopSlot> shop = s.role.shop;
		ShopSlot x = new ShopSlot(row, slot, count, currency, price);
		for (int i = 0; i < shop.size(); i++) {
			if (shop.get(i).row() == row && shop.get(i).slot() == slot) {
				if (count == 0) {
					shop.remove(i);
				} else {
					shop.set(i, x);
				}
				s.push(shopSlot(new Out(), s.role, x).packet(1954, seq));
				return;
			}
		}
		if (count > 0) {
			shop.add(x);
		}
		s.push(shop(s.role).packet(1945, seq));
	}

	/** The online role of that id, or null. */
	Session online(int id) {
		for (Session o : online) {
			if (o.role != null && o.role.id == id) {
				return o;
			}
		}
		return null;
	}

	/**
	 * A player's shop asked for (1951: u32 owner id): 1952, title, u32 owner id, owner name, u8 n, n x (u16 position:
	 * bag row << 8 | slot, item, u16 count, u8 currency, u32 price); a notice when it is not open.
	 */
	void stall(Session s, int seq, int id) {
		Session o = online(id);
		if (o == null || !o.role.shopOpen) {
			notice(s, seq, 0, "对方没有开店");
			return;
		}
		Role r = o.role;
		Out out = new Out().str(shopTitle(r)).u32(r.id).str(r.name).u8(r.shop.size());
		for (ShopSlot x : r.shop) {
			item(out.u16(x.row() << 8 | x.slot()), bagItem(r, x.row(), x.slot())).u16(x.count()).u8(x.currency()).u32(x.price());
		}
		s.push(out.packet(1952, seq));
	}

	/**
	 * Bought from a player's shop (1955: u32 owner id, u16 position, u16 count): the goods leave the owner's bag (1570)
	 * and shop (1954) into the buyer's bag (1570), the gold goes from buyer to owner (1752 each); the buyer gets 1956
	 * (u32 owner, u16 position, u16 count left). 天空币 the buyer has none of: a notice.
	 */
	void buyFromStall(Session s, int seq, int id, int position, int count) {
		Session o = online(id);
		ShopSlot x = null;
		for (ShopSlot y : o != null && o.role.shopOpen ? o.role.shop : List.<ShopSlot>of()) {
			if ((y.row() << 8 | y.slot()) == position && y.count() >= count) {
				x = y;
			}
		}
		Item it = x != null ? bagItem(o.role, x.row(), x.slot()) : null;
		if (it == null || s.role == null || count <= 0) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (x.currency() != 0) {
			notice(s, seq, 0, "天空币不足"); // the buyer has none: a charge stays unpaid
			return;
		}
		Role seller = o.role;
		long paid = (long) x.price() * count;
		s.role.gold -= paid;
		seller.gold += paid;
		seller.sales.add(new Sale(System.currentTimeMillis(), s.role.id, s.role.name, it.id, it.name, count, x.currency(), paid));
		it.count -= count;
		if (it.count == 0) {
			seller.bag.remove(it);
		}
		List<ShopSlot> shop = seller.shop;
		ShopSlot left = new ShopSlot(x.row(), x.slot(), x.count() - count, x.currency(), x.price());
		if (left.count() == 0) {
			shop.remove(x);
		} else {
			shop.set(shop.indexOf(x), left);
		}
		o.push(shopSlot(new Out(), seller, left).packet(1954, 0));
		o.push(bagSlot(it, null, 0).packet(1570, 0));
		o.push(gold(seller).packet(1752, 0));
		addToBag(s, seq, it, count);
		s.push(gold(s.role).packet(1752, 0));
		s.push(new Out().u32(id).u16(position).u16(left.count()).packet(1956, 0));
	}

	/**
	 * A player asked to trade (1406: u32 role id): its client gets a prompt 1528 whose choice (接受 1, 拒绝 0) is sent as
	 * 1407 with the asker's id; the asker 1850. A role not online, or either in a trade already: no prompt.
	 */
	void tradeInvite(Session s, int seq, int id) {
		Session o = online(id);
		if (o != null && o != s && s.role != null && s.role.trade == null && o.role.trade == null) {
			o.push(new Out().u8(0).u8(0).u8(2).u8(2).text(s.role.name + "想与你交易").u8(0).u8(0).u16(1407).u8(4).u32(s.role.id)
					.u8(5).u8(2).str("接受").u8(1).str("拒绝").u8(0).packet(1528, 0));
		}
		s.push(new Out().packet(ACK, seq));
	}

	/** The answer to a trade prompt (1407: u32 asker id, u8 value): 接受 (1) opens the trade on both sides (1405), 拒绝 tells the asker. */
	void tradeAnswer(Session s, int seq, int id, int value) {
		Session o = online(id);
		if (o == null || s.role == null || s.role.trade != null || o.role.trade != null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (value != 1) {
			notice(o, 0, 0, s.role.name + "拒绝了交易");
			return;
		}
		TradeSide a = s.role.trade = new TradeSide(s.role), b = o.role.trade = new TradeSide(o.role);
		a.other = b;
		b.other = a;
		for (TradeSide t : List.of(a, b)) {
			// u8 1 open, u8 kind 0, u8 flags, u32 own money, the other's name and u32 id, u8 0 own cells, u32 the other's money, u8 0 items
			online(t.role.id).push(new Out().u8(1).u8(0).u8(t.flags()).u32(t.money).str(t.other.role.name).u32(t.other.role.id)
					.u8(0).u32(t.other.money).u8(0).packet(1405, t == a ? seq : 0));
		}
	}

	/**
	 * A bag cell offered in the trade (1409: u8 row, u8 slot, u16 count; count 0 takes it back), in its trade slot or the
	 * first free one: 1410 (u8 0, u8 trade slot, u8 row, u8 slot, u16 count), and to the other side 1408 (u8 0, u8 trade
	 * slot, u16 count, item) or, taken back, 1411 (u8 0, u8 trade slot, u16 0). A locked side, an empty cell, more than it
	 * holds, or no free slot: 1850.
	 */
	void tradeItem(Session s, int seq, int row, int slot, int count) {
		TradeSide t = s.role != null ? s.role.trade : null;
		Item it = t != null && !t.locked ? bagItem(s.role, row, slot) : null;
		List<Item> cells = Arrays.asList(t != null ? t.cells : new Item[0]);
		int k = cells.contains(it) ? cells.indexOf(it) : count > 0 ? cells.indexOf(null) : -1;
		if (it == null || k < 0 || count > it.count) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		t.cells[k] = count > 0 ? it : null;
		t.counts[k] = count;
		s.push(new Out().u8(0).u8(k).u8(row).u8(slot).u16(count).packet(1410, seq));
		online(t.other.role.id).push(count > 0 ? item(new Out().u8(0).u8(k).u16(count), it).packet(1408, 0)
				: new Out().u8(0).u8(k).u16(0).packet(1411, 0));
	}

	/** The money offered in the trade (1403: u32, at most the role's gold, a side not locked): 1404 (u8 0, u32 own money, u32 the other's) to both. */
	void tradeMoney(Session s, int seq, int money) {
		TradeSide t = s.role != null ? s.role.trade : null;
		if (t == null || t.locked || money < 0 || money > s.role.gold) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		t.money = money;
		s.push(new Out().u8(0).u32(t.money).u32(t.other.money).packet(1404, seq));
		online(t.other.role.id).push(new Out().u8(0).u32(t.other.money).u32(t.money).packet(1404, 0));
	}

	/**
	 * The trade locked (1414: u8 1), unlocked (0, both confirmations drop) or confirmed (2; while the other side is not
	 * locked too, 1850): 1415 (u8 0, u8 flags) to both. Both confirmed, it is done: 1405 u8 0 after the 1415 with all four
	 * flags (the offered counts stay out of the cells), each side's cells into the other's bag (1570 each), the money with
	 * them (1752), 1303 交易成功.
	 */
	void tradeLock(Session s, int seq, int action) {
		TradeSide t = s.role != null ? s.role.trade : null;
		if (t == null || action == 2 && !(t.locked && t.other.locked)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		t.locked = action != 0;
		t.confirmed = action == 2;
		t.other.confirmed &= action != 0;
		Session o = online(t.other.role.id);
		s.push(new Out().u8(0).u8(t.flags()).packet(1415, seq));
		o.push(new Out().u8(0).u8(t.other.flags()).packet(1415, 0));
		if (t.confirmed && t.other.confirmed) {
			endTrade(t);
			give(s, o, t);
			give(o, s, t.other);
			for (Session x : List.of(s, o)) {
				x.push(gold(x.role).packet(1752, 0));
				notice(x, 0, 0, "交易成功");
			}
		}
	}

	/** Side t's offered cells leave its role's bag (1570) into the other's (as addToBag), and its money with them. */
	void give(Session from, Session to, TradeSide t) {
		for (int k = 0; k < t.cells.length; k++) {
			Item it = t.cells[k];
			if (it != null) {
				it.count -= t.counts[k];
				if (it.count == 0) {
					from.role.bag.remove(it);
				}
				from.push(bagSlot(it, null, 0).packet(1570, 0));
				addToBag(to, 0, it, t.counts[k]);
			}
		}
		from.role.gold -= t.money;
		to.role.gold += t.money;
	}

	/** The trade ends (1412, a side leaving the world, or done): 1405 u8 0 to both sides online; unfinished, their offered counts go back. */
	void endTrade(TradeSide t) {
		for (TradeSide x : List.of(t, t.other)) {
			x.role.trade = null;
			Session o = online(x.role.id);
			if (o != null) {
				o.push(new Out().u8(0).packet(1405, 0));
			}
		}
	}

	/** The title others see on r's shop: its name, else "NAME的旺铺". */
	static String shopTitle(Role r) {
		return r.shopName != null ? r.shopName : r.name + "的旺铺";
	}

	/**
	 * A page of 8 of the own shop's sales, the last first (1948: u16 page): 1947, u16 page, u32 total, u8 n, n x (u64
	 * time, u32 buyer id, buyer name, u32 item kind id, item name, u16 count, u8 currency, u32 paid).
	 */
	void sales(Session s, int seq, int page) {
		List<Sale> all = new ArrayList<>(s.role.sales);
		Collections.reverse(all);
		List<Sale> shown = all.subList(Math.min(page * 8, all.size()), Math.min(page * 8 + 8, all.size()));
		Out o = new Out().u16(page).u32(all.size()).u8(shown.size());
		for (Sale x : shown) {
			o.u64(x.time()).u32(x.buyerId()).str(x.buyer()).u32(x.itemId()).str(x.item()).u16(x.count()).u8(x.currency())
					.u32((int) x.paid());
		}
		s.push(o.packet(1947, seq));
	}

	/**
	 * A page of 8 of the shops open for business (1949: u16 page): 1950, u16 page, u32 total, u8 n, n x (title, u32
	 * owner id, owner name, u8 the goods on it).
	 */
	void shops(Session s, int seq, int page) {
		List<Role> open = new ArrayList<>();
		for (Session o : online) {
			if (o.role != null && o.role.shopOpen) {
				open.add(o.role);
			}
		}
		List<Role> shown = open.subList(Math.min(page * 8, open.size()), Math.min(page * 8 + 8, open.size()));
		Out out = new Out().u16(page).u32(open.size()).u8(shown.size());
		for (Role r : shown) {
			out.str(shopTitle(r)).u32(r.id).str(r.name).u8(r.shop.size());
		}
		s.push(out.packet(1950, seq));
	}

	/** The own shop, 1945: u8 1 (set up: it holds goods or is open for business), u8 n, n slots; or u8 0 (closed). */
	static Out shop(Role r) {
		Out o = new Out().u8(r.shopOpen || !r.shop.isEmpty() ? 1 : 0);
		if (r.shopOpen || !r.shop.isEmpty()) {
			o.u8(r.shop.size());
			for (ShopSlot x : r.shop) {
				shopSlot(o, r, x);
			}
		}
		return o;
	}

	/** One own-shop slot (as 1954): u8 bag row, u8 slot, u16 the bag cell's count, u16 count on sale, u8 currency, u32 price. */
	static Out shopSlot(Out o, Role r, ShopSlot x) {
		Item it = bagItem(r, x.row(), x.slot());
		return o.u8(x.row()).u8(x.slot()).u16(it != null ? it.count : 0).u16(x.count()).u8(x.currency()).u32(x.price());
	}

	/** The auction's items on sale (村长's). */
	List<Lot> lots() {
		for (Npc n : npcs) {
			for (Function f : n.functions()) {
				if (f.shows() instanceof Auction a) {
					return a.lots();
				}
			}
		}
		return new ArrayList<>();
	}

	/** An auction entry (ObjectDefinition.readFrom): u32 id, u32 kind id, name, u16 icon, u8 grade, u8 0, u16 0, u8 0, u32 0, u32 0, u32 count, u32 price, u8 0. */
	static Out lot(Out o, Lot l) {
		Item it = l.item();
		return o.u32(l.id()).u32(it.id).str(it.name).u16(it.icon).u8(it.grade).u8(0).u16(0).u8(0).u32(0).u32(0).u32(it.count)
				.u32(l.price()).u8(0);
	}

	/**
	 * A bag item put on sale (1663: u16 npc, u32 role, u8 bag row, u8 version, u8 slot, u32 item id, u16 count,
	 * u8 money type, u32 price, u32 buyout, u8 hours): the count leaves the bag (1570), the lot joins the auction (1671).
	 */
	void sellLot(Session s, int seq, In in) {
		in.u16();
		in.u32();
		int row = in.u8();
		in.u8();
		Item it = s.role != null ? bagItem(s.role, row, in.u8()) : null;
		in.u32();
		int count = in.u16();
		in.u8();
		int price = in.u32(), buyout = in.u32();
		if (it == null || count > it.count) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		it.count -= count;
		if (it.count == 0) {
			s.role.bag.remove(it);
		}
		s.push(bagSlot(it, null, 0).packet(1570, seq));
		Lot l = new Lot(nextLot++, s.role.name, it.at(it.row, 0, count), price, buyout, null);
		lots().add(l);
		s.push(lot(new Out(), l).packet(1671, 0));
	}

	/**
	 * An auction entry acted on (1664: u16 npc, u32 role, u32 entry id, u8 action): 0 a bid, the price a tenth higher
	 * (1666 u8 0, u32 id, u32 price); 1 bought out: into the bag (1570), the gold lowered by the buyout (1752),
	 * 1666 u8 1, u32 id, u32 price, and 1668 u32 id to the seller; 2 the role's own sale taken back into the bag, 1668.
	 */
	void lotAction(Session s, int seq, In in) {
		in.u16();
		in.u32();
		int id = in.u32(), action = in.u8();
		List<Lot> lots = lots();
		int i = 0;
		while (i < lots.size() && lots.get(i).id() != id) {
			i++;
		}
		Lot l = i < lots.size() ? lots.get(i) : null;
		if (l == null || s.role == null || action == 2 && !l.seller().equals(s.role.name)) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (action == 0) {
			lots.set(i, l = new Lot(id, l.seller(), l.item(), l.price() + Math.max(1, l.price() / 10), l.buyout(), s.role.name));
			s.push(new Out().u8(0).u32(id).u32(l.price()).packet(1666, seq));
			return;
		}
		lots.remove(i);
		addToBag(s, seq, l.item(), l.item().count);
		if (action == 1) {
			s.role.gold -= l.buyout();
			s.push(gold(s.role).packet(1752, 0));
			s.push(new Out().u8(1).u32(id).u32(l.buyout()).packet(1666, 0));
		}
		for (Session o : online) {
			if (o.role != null && o.role.name.equals(l.seller())) {
				o.push(new Out().u32(id).packet(1668, 0));
			}
		}
	}

	/**
	 * A mail asked for in full (1550): it is marked read and sent as 1551 with parts 1 (flags) and 4 (content: minute
	 * of the day, body, no gold, the attached item if any, value 0, price 0).
	 */
	void readMail(Session s, int seq, int id) {
		List<Mail> mails = s.role != null ? s.role.mails : List.of();
		for (int i = 0; i < mails.size(); i++) {
			Mail m = mails.get(i);
			if (m.id() == id) {
				mails.set(i, m = new Mail(m.id(), m.sender(), m.senderLevel(), m.title(), m.body(), m.sent(), m.attached(), true));
				Out o = new Out().u32(id).u8(1 | 4).u8(1).u16(m.sent().getHour() * 60 + m.sent().getMinute()).text(m.body())
						.u32(0).u8(m.attached() != null ? 1 : 0);
				if (m.attached() != null) {
					item(o.u8(m.attached().count), m.attached());
				}
				s.push(o.u32(0).u32(0).packet(1551, seq));
				return;
			}
		}
		error(s, 1550, ERR_UNSUPPORTED);
	}

	/**
	 * An item as Item.readItem section 4 reads it: kind id, name, icon, flags 16 | 32 (sellable, droppable), level,
	 * colour grade, sell price, category (bag row + 1), type 0 (plain) or 2 (an artifact, with its part).
	 */
	static Out item(Out o, Item it) {
		boolean used = USED_IDS.contains(it.id);
		o.u32(it.id).str(it.name).u16(it.icon).u16(16 | 32 | (it.shattered ? 2 : 0) | (used ? 128 : 0)).u8(it.level).u8(it.grade)
				.u32(it.price).u8(SOUL_IDS.contains(it.id) ? 18 : it.row + 1);
		// a used item: type 1, kind 0, no extra data; its skill: id, quantity 1, format 2 (u32 cooldown, u16 group,
		// u32 group cooldown, u8 priority, u8 shown), which a bar key casts on the hero (1507)
		if (used) {
			return o.u8(1).u8(0).u16(0).u32(it.id).u16(1).u8(2).u32(1000).u16(it.id).u32(0).u8(0).u8(1);
		}
		// an artifact: type 2, no extra data, sub-type 3, series 0, soul value 0, refine level 0, no set entries; a piece of
		// equipment: type 2 as well, sub-type 0, series the slot it is worn in (WEAR), strength 0
		return ARTIFACT_IDS.contains(it.id) ? o.u8(2).u16(0).u8(3).u8(0).u8(0).u8(0).u8(0)
				: WEAR.containsKey(it.id) ? o.u8(2).u16(0).u8(0).u8(WEAR.get(it.id)).u8(0).u8(0).u8(0) : o.u8(0);
	}

	/**
	 * A quest state 1520 (Quest.readState) with every part (mask 0x1f, read in the order 2, 4, 8, 16, 1): list label,
	 * level, kind 1 (主), hand-in NPC id and name, no time limit, title, not repeatable, no timer; condition targets and
	 * places (split at "||"; empty ones would make the client throw), description; conditions (kind, text, count);
	 * rewards (exp, money, items with counts, and the items to choose one of, if any); the state (1 accepted, 2 offered,
	 * 3 conditions met) and, when held (1 or 3), the progress of each condition.
	 */
	static Out quest(Quest q, int state) {
		int n = q.conditions().length;
		Out o = new Out().u16(q.id()).u8(0x1f).str(q.title()).u8(q.level()).u8(1).u32(q.npc()).str(q.npcName()).u32(0)
				.str(q.title()).u8(0).u16(0).text(String.join("||", q.conditions()))
				.text(String.join("||", Collections.nCopies(n, "新手村"))).text(q.text()).u8(n);
		for (int i = 0; i < n; i++) {
			o.u8(1).str(q.conditions()[i]).u16(q.needed()[i]);
		}
		o.u8(1 | 2 | 4 | (q.choices().isEmpty() ? 0 : 16)).u64(q.exp()).u32(q.money()).u8(q.rewards().size());
		for (Item it : q.rewards()) {
			item(o, it).u16(it.count);
		}
		if (!q.choices().isEmpty()) {
			o.u8(q.choices().size());
			for (Item it : q.choices()) {
				item(o, it).u16(it.count);
			}
		}
		o.u8(state);
		if (state != 2) {
			o.u8(q.done().length);
			for (int d : q.done()) {
				o.u16(d);
			}
		}
		return o;
	}

	/** Chat channel codes and names, as the client's chat dialog numbers its channel list. */
	static final String[] CHANNELS = {"1:当前", "2:帮会", "3:队伍", "4:喇叭", "5:世界"};
	/** The help table's entries, [title, text]. */
	static final String[][] HELP = {{"聊天", "菜单中的聊天可在各频道发言，私聊填写对方名字。"}, {"背包", "背包分装、药、材、杂、灵五栏，点物品查看说明。"}};

	/**
	 * The code tables 1642 (PacketHandler.readCodeTables): seven tables of [u8 n] n x ([u8 code] name),
	 * then help [u8 n] n x ([u8 code] title, text). Only the third, the chat channel names, and the help are filled.
	 */
	static byte[] codeTables() {
		Out o = new Out().u8(0).u8(0).u8(CHANNELS.length);
		for (String c : CHANNELS) {
			o.u8(c.charAt(0) - '0').str(c.substring(2));
		}
		o.u8(0).u8(0).u8(0).u8(0).u8(HELP.length);
		for (int i = 0; i < HELP.length; i++) {
			o.u8(i + 1).str(HELP[i][0]).text(HELP[i][1]);
		}
		return o.packet(1642, 0);
	}

	/**
	 * An actor update entry: [u8 mask][u32 id][u8 2][u64 ms][s16 x][s16 y][u8 dir][u8 speed] (mask 1, move record 2);
	 * a full one (mask 0x83) adds the name section and a player's look, as an unknown actor needs.
	 */
	static byte[] entry(Role r, boolean full) {
		long t = System.currentTimeMillis();
		Out o = new Out().u8(full ? 0x83 : 1).u32(r.id).u8(2).u32((int) (t >>> 32)).u32((int) t).u16(r.x).u16(r.y).u8(r.dir)
				.u8(r.speed);
		if (full) {
			// name, flags without 0x10 (the client adds an unknown actor so), attack range, kind, faction, form (gender + 1),
			// layer; look: anim, target, body 0 and kind 0 sent plus one, no part records
			o.str(r.name).u8(PLAYER & ~0x10).u8(0).u8(0).u8(0).u8(r.gender + 1).u8(1).u8(0).u32(0).u8(1).u8(1).u8(0);
		}
		return o.b.toByteArray();
	}

	/** A player's flags: 1 a player (Actor.isNpc: 其他玩家名字 shows its name), 8 a tap picks it, 0x10 its label is drawn. */
	static final int PLAYER = 1 | 8 | 0x10;

	/** A player as another client first sees it: its full entry, then its section 2 (mask 2) with every flag of PLAYER. */
	static List<byte[]> player(Role r) {
		return List.of(entry(r, true), new Out().u8(2).u32(r.id).str(r.name).u8(PLAYER).u8(0).u8(0).u8(0).u8(r.gender + 1).u8(1)
				.b.toByteArray());
	}

	/** Actor updates 1511: [u8 n] entries. */
	static byte[] update(List<byte[]> entries, int seq) {
		Out o = new Out().u8(entries.size());
		for (byte[] e : entries) {
			o.bytes(e);
		}
		return o.packet(1511, seq);
	}

	void move(Session s, int command, In in) {
		if (s.role == null || !s.inWorld) {
			return;
		}
		if (command == 1505) {
			s.role.x = in.s16();
			s.role.y = in.s16();
			s.role.dir = in.u8();
			s.role.speed = in.u8();
		} else {
			int n = in.u8();
			s.role.x = in.s16();
			s.role.y = in.s16();
			for (int i = 0; i < n - 1; i++) {
				s.role.x = in.s16();
				s.role.y = in.s16();
			}
			s.role.speed = 0;
		}
		log("move " + s.role.name + " to " + s.role.x + "," + s.role.y + (command == 1506 ? " (path)" : " speed " + s.role.speed));
		relay(s, update(List.of(entry(s.role, false)), 0));
	}

	/** Sends a packet to every other role's player in the sender's map. */
	void relay(Session from, byte[] packet) {
		for (Session o : online) {
			if (o.role.id != from.role.id && o.inWorld && o.role.mapId == from.role.mapId) {
				o.push(packet);
			}
		}
	}

	void chat(Session s, In in) {
		if (s.role == null) {
			return;
		}
		int type = in.u8();
		int channel = in.u8();
		String target = in.str();
		String text = in.text();
		byte[] message = new Out().u8(1).u32(s.role.id).str(s.role.name).u8(channel).u8(type).text(text).u8(0)
				.packet(1302, 0);
		log("chat " + s.role.name + (type == 5 ? " to " + target : "") + ": " + text);
		for (Session o : online) {
			if (type == 5 && o == s) {
				// the sender's own private line names the receiver where the others' name their sender
				o.push(new Out().u8(1).u32(s.role.id).str(target).u8(channel).u8(type).text(text).u8(0).packet(1302, 0));
			} else if (type != 5 || o.role.name.equals(target)) {
				o.push(message);
			}
		}
	}

	/** The rankings' page tree (1837), the ranks' rewards (2023) and the first ranking's first page. */
	void rankPages(Session s) {
		Out o = new Out().u32(0).str("排行榜").u16(0).u16(0).u8(rankings.size());
		for (Ranking k : rankings) {
			o.u8(k.kind()).u32(k.id()).str(k.name());
		}
		s.push(o.packet(1837, 0));
		o = new Out().u16(rankRewards.size());
		for (RankReward r : rankRewards) {
			o.u16(r.rank()).u32(r.item().id).str(r.item().name).u16(0).u8(r.item().count);
		}
		s.push(o.packet(2023, 0));
		ranking(s, rankings.get(0).id(), 0);
	}

	static final int RANK_PAGE = 8;

	/** A page of 8 rows of the ranking with this id, in its kind's message: 1854, 1872 or 1896. */
	void ranking(Session s, int id, int page) {
		Ranking k = rankings.stream().filter(r -> r.id() == id).findFirst().orElse(rankings.get(0));
		List<?> rows = k.kind() == 1 ? ranks : k.kind() == 2 ? arenaRanks : guildRanks;
		List<?> shown = rows.subList(Math.min(rows.size(), page * RANK_PAGE), Math.min(rows.size(), page * RANK_PAGE + RANK_PAGE));
		// type (the ranking's id), title, [category], header, sub-header, 0, page, total, rows
		Out o = new Out().u8(k.id()).str(k.name());
		if (k.kind() == 1) {
			o.u8(0);
		}
		o.str("").str("").u8(0).u16(page).u32(rows.size()).u8(shown.size());
		for (Object row : shown) {
			if (row instanceof Rank r) {
				o.u32(r.id()).str(r.name()).u8(r.job()).u8(r.gender()).u8(0).u8(r.level()).u8(0).u64(r.score());
			} else if (row instanceof ArenaRank r) {
				o.u32(r.id()).str(r.name()).u8(r.level()).u8(r.job()).u16(r.wins()).u16(r.losses()).u64(r.score());
			} else if (row instanceof GuildRank r) {
				o.u32(r.id()).str(r.name() + "(" + r.grade() + ")").u32(r.guildId()).str(r.guildName()).u8(r.level())
						.u8(r.state()).u64(r.score());
			}
		}
		s.push(o.packet(k.kind() == 1 ? 1854 : k.kind() == 2 ? 1872 : 1896, 0));
	}

	/** 1821: u8 n, n × (u8 rank, u16 0, u16 the rank's wage quota). */
	static Out quotas(Guild g) {
		Out o = new Out().u8(g.quotas.length);
		for (int i = 0; i < g.quotas.length; i++) {
			o.u8(i + 1).u16(0).u16(g.quotas[i]);
		}
		return o;
	}

	/** The guild list (1874): u8 page, u16 total, u8 n, n × (u16 id, u8 level, name, u32 score); then each one's note (1878). */
	void guildList(Session s) {
		Out o = new Out().u8(0).u16(guilds.size()).u8(guilds.size());
		for (Guild g : guilds) {
			o.u16(g.id).u8(g.level).str(g.name).u32((int) g.score);
		}
		s.push(o.packet(1874, 0));
		// 1878 each guild's note, its motto: u16 guild id, u8 0, name, `text`
		for (Guild g : guilds) {
			s.push(new Out().u16(g.id).u8(0).str(g.name).text(g.motto).packet(1878, 0));
		}
	}

	/** The guild with this id, or null. */
	Guild guild(int id) {
		return guilds.stream().filter(k -> k.id == id).findFirst().orElse(null);
	}

	/**
	 * The application is accepted: the role joins as 帮众; it and the members online get the guild (1717), its notice
	 * (1719) and motto (1727).
	 */
	void joinGuild(Session s, int seq, int id) {
		Guild g = guild(id);
		if (g == null || s.role.guild != null) {
			notice(s, seq, ERR_NAME, g == null ? "没有这个帮会" : "你已有帮会");
			return;
		}
		s.role.guild = g;
		g.members.add(new GuildMember(s.role.id, s.role.name, 1, s.role.level, 0, 0));
		notice(s, seq, 0, "已加入" + g.name);
		online.stream().filter(o -> o.role != null && o.role.guild == g).forEach(this::guild);
	}

	/**
	 * The role's guild: 1717 (u16 guild id, name, u8 n, n × (u16 id, name, u8 online, u16 rank, u16 level, u32 0, u16 0,
	 * u16 0)), 1719 notice and 1727 motto (u16 guild id, `text`).
	 */
	void guild(Session s) {
		Guild g = s.role.guild;
		Out o = new Out().u16(g.id).str(g.name).u8(g.members.size());
		for (GuildMember m : g.members) {
			boolean on = online.stream().anyMatch(k -> k.role != null && k.role.id == m.id());
			o.u16(m.id()).str(m.name()).u8(on ? 1 : 0).u16(m.rank()).u16(m.level()).u32(0).u16(0).u16(0);
		}
		s.push(o.packet(1717, 0));
		GuildMember me = g.members.stream().filter(m -> m.id() == s.role.id).findFirst().orElse(g.members.get(0));
		GuildMember head = g.members.get(0);
		// 1795: u8 1, then the record's sections 1 (u32 id, name, u8 type, u8 the role's rank, u16 level, u16 members),
		// 2 (u8 0, detail), 0x10 (`text`), 4 (u32 leader id, leader name), 0x800 (u64 wages)
		s.push(new Out().u8(1).u32(g.id).str(g.name).u8(0).u8(me.rank()).u16(g.level).u16(g.members.size()).u8(0).str("")
				.text("").u32(head.id()).str(head.name()).u64(g.wages).packet(1795, 0));
		s.push(quotas(g).packet(1821, 0));
		s.push(new Out().u16(g.id).text(g.notice).packet(1719, 0));
		s.push(new Out().u16(g.id).text(g.motto).packet(1727, 0));
	}

	/**
	 * The member with this id leaves the guild (1794) or is expelled (1808): a role of it, online, gets 1717 with no guild
	 * (id 0, no name, no members) and 1795 (u8 0); the members left get the guild anew.
	 */
	void leaveGuild(Guild g, int id) {
		g.members.removeIf(m -> m.id() == id);
		accounts.values().forEach(a -> a.roles.stream().filter(r -> r.id == id && r.guild == g).forEach(r -> r.guild = null));
		for (Session o : online) {
			if (o.role != null && o.role.id == id) {
				o.push(new Out().u16(0).str("").u8(0).packet(1717, 0));
				o.push(new Out().u8(0).packet(1795, 0));
			} else if (o.role != null && o.role.guild == g) {
				guild(o);
			}
		}
	}

	/**
	 * A week's contributions (1819): section 0x400 (u64 stamp 0, u64 游戏币 0, 工资 the wages to share, 帮贡 the week's sum,
	 * 战争积分 0, 帮会总积分 the score), u16 page 0, u16 total, section 0x100 (u8 n, n × (u32 id, name, u8 rank, u16 level,
	 * u32 contribution)).
	 */
	void contributions(Session s, int seq, boolean thisWeek) {
		Guild g = s.role.guild;
		List<Integer> week = g.members.stream().map(m -> thisWeek ? m.thisWeek() : m.lastWeek()).toList();
		Out o = new Out().u64(0).u64(0).u64(g.wages).u64(week.stream().mapToInt(Integer::intValue).sum()).u64(0).u64(g.score)
				.u16(0).u16(g.members.size()).u8(g.members.size());
		for (int i = 0; i < g.members.size(); i++) {
			GuildMember m = g.members.get(i);
			o.u32(m.id()).str(m.name()).u8(m.rank()).u16(m.level()).u32(week.get(i));
		}
		s.push(o.packet(1819, seq));
	}

	/** A mail to the role of that name joins its list; online, it gets it as 1551 (parts 1 and 2); the sender a notice. */
	void sendMail(Session s, int seq, String to, String title, String body) {
		if (s.role == null) {
			return;
		}
		for (Account a : accounts.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(to)) {
					Mail m = new Mail(r.mails.stream().mapToInt(Mail::id).max().orElse(0) + 1, s.role.name, s.role.level,
							title, body, LocalDateTime.now(), null, false);
					r.mails.add(0, m);
					LocalDateTime t = m.sent();
					byte[] p = new Out().u32(m.id()).u8(1 | 2).u8(0).u32(s.role.id).str(m.sender()).u8(m.senderLevel()).u8(0)
							.str(title).u16((t.getYear() - 2000) * 372 + (t.getMonthValue() - 1) * 31 + t.getDayOfMonth())
							.packet(1551, 0);
					online.stream().filter(o -> o.role == r).forEach(o -> o.push(p));
					notice(s, seq, 0, "邮件已发送");
					return;
				}
			}
		}
		notice(s, seq, ERR_NAME, "没有这个玩家");
	}

	/**
	 * The invited role joins its inviter's team: it gets 1531 with the leader and all the members; a team already there
	 * gets the new member as 1532, an inviter without a team 1531 as well.
	 */
	void team(Session s) {
		Session inviter = online.stream().filter(o -> o.role.id == s.role.invitedBy).findFirst().orElse(null);
		s.role.invitedBy = 0;
		if (inviter == null) {
			notice(s, 0, 0, "队伍已不存在");
			return;
		}
		int leader = inviter.role.leader != 0 ? inviter.role.leader : inviter.role.id;
		inviter.role.leader = leader;
		List<Session> team = online.stream().filter(o -> o.role.leader == leader && o != s).toList();
		Out o = new Out().u32(leader).u8(0).u8(team.size() + 1);
		for (Session m : team) {
			member(o, m.role);
		}
		byte[] p = member(o, s.role).packet(1531, 0);
		s.push(p);
		for (Session m : team) {
			m.push(m == inviter && team.size() == 1 ? p : member(new Out(), s.role).packet(1532, 0));
		}
		s.role.leader = leader;
	}

	/**
	 * A team member (1531, 1532): id, section 2 (name, flags PLAYER as in 1511, range, kind, faction, form, layer), section
	 * 0x20 (u8 level, max life, max mana), life, max life: the member's own, as the HUD reads them for the hero.
	 */
	static Out member(Out o, Role r) {
		return o.u32(r.id).str(r.name).u8(PLAYER).u8(0).u8(0).u8(0).u8(r.gender + 1).u8(1).u8(r.level).u32(r.maxLife).u32(r.maxMana)
				.u32(r.life).u32(r.maxLife);
	}

	/**
	 * A team action (1536) on a member: 0 the asker leaves, 1 the member is put out, 2 the member leads (1534 to the
	 * team), 3 the team is disbanded. The team gets 1533 with the role that goes; for that role, or all in a disband,
	 * with the flag 1 that ends the team.
	 */
	void teamAction(Session s, int action, int id) {
		int leader = s.role.leader;
		List<Session> team = online.stream().filter(o -> o.role.leader == leader).toList();
		int out = action == 1 ? id : s.role.id;
		for (Session o : team) {
			if (action == 2) {
				o.role.leader = id;
				o.push(new Out().u32(id).packet(1534, 0));
				continue;
			}
			boolean gone = action == 3 || o.role.id == out;
			o.push(new Out().u32(out).u8(gone ? 1 : 0).packet(1533, 0));
			if (gone) {
				o.role.leader = 0;
			}
		}
	}

	/**
	 * Adds the asker's enemy of that name, or the role of that name, to its friends once (a black-listed role out of list
	 * 2, 1542) and sends it as 1547 (list 1); a 1303 notice when there is none.
	 */
	void addFriend(Session s, int seq, String name) {
		if (s.role == null) {
			return;
		}
		for (Friend e : s.role.enemies) {
			if (e.name().equals(name)) {
				// an enemy (仇敌's 加为好友), once
				if (!s.role.friends.contains(e)) {
					s.role.friends.add(e);
				}
				s.push(relation(new Out().u8(1), e).packet(1547, seq));
				return;
			}
		}
		for (Account a : accounts.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(name) && r != s.role) {
					boolean on = online.stream().anyMatch(o -> o.role == r);
					Friend f = new Friend(r.id, r.name, r.level, r.job, r.gender, on);
					s.role.friends.removeIf(x -> x.id() == r.id);
					s.role.friends.add(f);
					if (s.role.blackList.removeIf(x -> x.id() == r.id)) {
						s.push(new Out().u32(r.id).u8(2).packet(1542, seq));
					}
					s.push(new Out().u8(1).u32(f.id()).str(f.name()).u8(f.level()).u8(f.job()).u8(f.gender())
							.u8(on ? 1 : 0).packet(1547, seq));
					return;
				}
			}
		}
		notice(s, seq, ERR_NAME, "没有这个玩家");
	}

	/** Sends 1502 with each record the assets hold, named /0h/XXXXXXXX as the client's archive names them. */
	void resources(Session s, In in) {
		for (int n = in.u16(); n > 0; n--) {
			int key = in.u32();
			String hex = String.format("%08X", key);
			File f = new File(assets, "0" + hex.charAt(7) + "/" + hex);
			try {
				byte[] record = Files.readAllBytes(f.toPath());
				s.push(new Out().bytes(record).packet(1502, 0));
			} catch (IOException e) {
				log("no resource " + hex);
			}
		}
	}

	/** A relation entry: id, name, level, class, gender, online (a role on the stand-in: whether it is in the world). */
	Out relation(Out o, Friend f) {
		boolean on = f.id() < 20000 ? online.stream().anyMatch(x -> x.inWorld && x.role.id == f.id()) : f.online();
		return o.u32(f.id()).str(f.name()).u8(f.level()).u8(f.job()).u8(f.gender()).u8(on ? 1 : 0);
	}

	/** The roles in the world that list this role as friend or black-listed get its online state (1540). */
	void presence(Session s, boolean on) {
		for (Session o : online) {
			if (o != s && o.inWorld && Stream.concat(o.role.friends.stream(), o.role.blackList.stream())
					.anyMatch(f -> f.id() == s.role.id)) {
				o.push(new Out().u32(s.role.id).u8(on ? 1 : 0).packet(1540, 0));
			}
		}
	}

	/**
	 * Takes a player off the map, unless another session holds its role (a new link of it): the others get its entry
	 * with mask 4 and life -1, which drops the actor, and its guild's members online get the guild anew.
	 */
	synchronized void leave(Session s) {
		online.remove(s);
		if (s.inWorld && online.stream().noneMatch(o -> o.role.id == s.role.id)) {
			presence(s, false);
			relay(s, update(List.of(new Out().u8(4).u32(s.role.id).u32(-1).u32(0).bytes(new byte[4]).b.toByteArray()), 0));
			online.stream().filter(o -> o.inWorld && s.role.guild != null && o.role.guild == s.role.guild).forEach(this::guild);
		}
		s.inWorld = false;
		if (s.role != null && s.role.trade != null) {
			endTrade(s.role.trade); // the other side's trade closes
		}
	}

	/**
	 * What the session's client keeps, sent at world entry before the map (1503): the loading tips (1869: u64 version,
	 * u16 n, n x (u16 id, text); 1870: u8 mode, u8 n, n x u16 id), the idle limit (2021: u32 seconds), the server's code
	 * (1962: u32, its id), text (1965: u8 length, UTF-8, its name) and settings (1966: u8 n, n x (u8 key, u32 value); key 1
	 * its version).
	 */
	void session(Session s) {
		Out o = new Out().u64(1).u16(tips.size());
		for (int i = 0; i < tips.size(); i++) {
			o.u16(i + 1).text(tips.get(i));
		}
		s.push(o.packet(1869, 0));
		o = new Out().u8(0).u8(tips.size());
		for (int i = 0; i < tips.size(); i++) {
			o.u16(i + 1);
		}
		s.push(o.packet(1870, 0));
		s.push(new Out().u32(IDLE_SECONDS).packet(2021, 0));
		s.push(new Out().u32(1).packet(1962, 0));
		byte[] name = "本地服务器".getBytes(StandardCharsets.UTF_8);
		s.push(new Out().u8(name.length).bytes(name).packet(1965, 0));
		s.push(new Out().u8(1).u8(1).u32(SERVER_VERSION).packet(1966, 0));
	}

	/** The NPC id on map mapId, or null. */
	Npc npc(int mapId, int id) {
		for (Npc n : npcs) {
			if (n.mapId() == mapId && n.id() == id) {
				return n;
			}
		}
		return null;
	}

	/** The quest the role holds with this id, or null. */
	static Quest held(Role r, int id) {
		for (Quest q : r.quests) {
			if (q.id() == id) {
				return q;
			}
		}
		return null;
	}

	/**
	 * An NPC's menu as role r sees it, one entry per function record: the quests it takes that r holds with their
	 * conditions met (state 3; no script: the client opens the held quest's dialog), the quests it gives that r does not
	 * hold (state 2), then its functions.
	 */
	static List<Entry> menu(Npc n, Role r) {
		List<Entry> m = new ArrayList<>();
		for (Quest q : r.quests) {
			if (q.npc() == n.id() && q.met()) {
				m.add(new Entry(q.id(), q.title() + "（交付）", FN_QUEST, new byte[] {(byte) (q.id() >> 8), (byte) q.id(), 3, 0, 0}, false));
			}
		}
		for (Quest q : n.gives()) {
			if (held(r, q.id()) == null) {
				m.add(new Entry(q.id(), q.title() + "（可接）", FN_QUEST, new byte[] {(byte) (q.id() >> 8), (byte) q.id(), 2, 0, 0}, true));
			}
		}
		for (Function f : n.functions()) {
			int panel = f.shows() instanceof Shop p ? p.panel() : f.shows() instanceof GoodsList p ? p.panel()
					: f.shows() instanceof Craft p ? p.panel() : f.shows() instanceof Board p ? p.panel()
					: f.shows() instanceof SkillShop p ? p.panel() : 0;
			m.add(new Entry(f.id(), f.label(), f.type(), new byte[] {(byte) (panel >> 8), (byte) panel}, true));
		}
		return m;
	}

	/** A menu entry of an NPC (one function record): its id, label, record type and trailer, and whether it has a script. */
	record Entry(int id, String label, int type, byte[] trailer, boolean script) {
	}

	/**
	 * The map sprites 1527 of r's map (TileMap.loadSprites): u8 n, n x (u32 id, u32 source id (the NPC id, a quest's
	 * hand-in NPC), label, u8 count, count records). A record (ScriptBlock.readRecords): u8 length, the menu entry as
	 * MenuItem2.parse reads it, u8 type, the type's trailer (a quest: u16 quest id, u8 state, u8 0, u8 repeat 0; the
	 * others: u16 panel id). The entry: u16 command id (the function or quest id: Quest.readState finds a quest's record by
	 * it and writes the quest's state into byte 2, the high byte of the argument), u16 argument (a quest's state << 8),
	 * label, u8 prefix 0, u16 menu id, then its script (u16 length, records): op 1 with [u16 1508][u8 0 talk][u32 NPC id]
	 * [u16 function id], or none (length 0).
	 */
	byte[] sprites(Role r) {
		List<Npc> here = npcs.stream().filter(n -> n.mapId() == r.mapId).toList();
		Out o = new Out().u8(here.size());
		for (Npc n : here) {
			List<Entry> m = menu(n, r);
			o.u32(n.id()).u32(n.id()).str(n.name()).u8(m.size());
			for (int i = 0; i < m.size(); i++) {
				Entry e = m.get(i);
				Out entry = new Out().u16(e.id()).u16(e.type() == FN_QUEST ? e.trailer()[2] << 8 : 0).str(e.label()).u8(0).u16(i);
				if (e.type() == FN_AUCTION) {
					entry.u16(4).u8(8).u16(1).u8(19); // op 8: the auction's search dialog
				} else if (e.type() == FN_STORE) {
					entry.u16(5).u8(2).u16(2).u16(STORE_SCREEN); // op 2: the warehouse screen
				} else if (e.script()) {
					byte[] request = new Out().u16(1508).u8(0).u32(n.id()).u16(e.id()).b.toByteArray();
					entry.u16(3 + request.length).u8(1).u16(request.length).bytes(request);
				} else {
					entry.u16(0);
				}
				byte[] b = entry.b.toByteArray();
				o.u8(b.length).bytes(b).u8(e.type()).bytes(e.trailer());
			}
		}
		return o.packet(1527, 0);
	}

	/**
	 * An NPC's actor entry (mask 0x83): its place, then its name with flags 0x18 (a labelled NPC the player can pick;
	 * Actor.drawLabel draws the name and its quest mark) and a look as a player's.
	 */
	static byte[] entry(Npc n) {
		long t = System.currentTimeMillis();
		return new Out().u8(0x83).u32(n.id()).u8(2).u64(t).u16(n.x()).u16(n.y()).u8(0).u8(0).str(n.name()).u8(0x18).u8(0)
				.u8(0).u8(0).u8(1).u8(1).u8(0).u32(0).u8(1).u8(1).u8(0).b.toByteArray();
	}

	/**
	 * 1508, an action on a target: [u8 action][u32 target] payload. Talk (action 0) to an NPC of the player's map: plain
	 * (Game.interact) is answered with the NPC's menu options 1852 (u8 n, n x (u8 id, label)); with a function id (an
	 * entry's script) by what the function shows; with a choice after it (the answer to its prompt) by that choice. Other
	 * actions are acknowledged (1850).
	 */
	void act(Session s, int seq, In in) {
		int action = in.u8();
		if (action == 1 && s.role != null && s.inWorld) {
			int target = in.u32();
			hit(s, seq, target, in.u32());
			return;
		}
		Npc n = s.role != null && s.inWorld && action == 0 ? npc(s.role.mapId, in.u32()) : null;
		if (n == null) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (in.p >= in.d.length) {
			List<Entry> m = menu(n, s.role);
			Out o = new Out().u8(m.size());
			for (Entry e : m) {
				o.u8(e.id()).str(e.label());
			}
			s.push(o.packet(1852, seq));
			return;
		}
		int id = in.u16();
		for (Quest q : n.gives()) {
			if (q.id() == id) {
				Quest h = held(s.role, id);
				s.push(quest(h != null ? h : q, h != null ? (h.met() ? 3 : 1) : 2).packet(1520, seq));
				return;
			}
		}
		Function f = n.functions().stream().filter(x -> x.id() == id).findFirst().orElse(null);
		if (f == null) {
			error(s, 1508, ERR_UNSUPPORTED);
		} else if (in.p < in.d.length) {
			choose(s, seq, f, in.u8());
		} else {
			show(s, seq, n, f);
		}
	}

	/**
	 * 1508 action 1, a skill cast at a target: on the monster, its life drops by the skill's damage and comes back as
	 * 1511 (mask 4); the first hit starts the fight (1517: in combat, no enemy list: the hero keeps its target, and the
	 * client fights on by itself); at 0 the monster dies,
	 * the fight ends (1517 0), the role gains its exp (1582: exp, gained), at each LEVEL_EXP a level (1611: level,
	 * no attribute gains), and MONSTER_REWARD (1570, 1849). Any other cast is acknowledged.
	 */
	void hit(Session s, int seq, int target, int skillId) {
		Role r = s.role;
		SkillDef k = r.skills.stream().filter(x -> x.id() == skillId).findFirst().orElse(null);
		if (target != MONSTER_ID || k == null || r.monsterLife <= 0 || r.life <= 0) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		if (r.monsterLife == MONSTER_LIFE) {
			s.push(new Out().u8(1).u8(0).packet(1517, 0));
		}
		r.monsterLife = Math.max(0, r.monsterLife - k.damage());
		r.life = Math.max(0, r.life - MONSTER_STRIKE);
		s.push(update(List.of(new Out().u8(4).u32(MONSTER_ID).bytes(life(r)).b.toByteArray(), heroLife(r)), seq));
		if (r.monsterLife == 0) {
			s.push(new Out().u8(0).packet(1517, 0));
			int level = r.level;
			r.exp += MONSTER_EXP;
			r.level = 1 + (int) (r.exp / LEVEL_EXP);
			s.push(new Out().u64(r.exp).u64(MONSTER_EXP).packet(1582, 0));
			if (r.level > level) {
				s.push(new Out().u8(r.level).u8(0).packet(1611, 0));
				// the new level, and the bag again, whose items the client weighs against it as it reads them
				s.push(level(r).packet(1752, 0));
				s.push(rows(r.bag, r.bagSizes, 0, r.bagSizes.length).packet(1579, 0));
			}
			// the kill's reward: into the bag (1570), and told (1849: u8 n, n x (u16 count, item))
			addToBag(s, 0, MONSTER_REWARD, 1);
			s.push(item(new Out().u8(1).u16(1), MONSTER_REWARD).packet(1849, 0));
		}
		if (r.life == 0) {
			// the hero fell: out of combat, and a prompt whose choice is sent as REVIVE [u8 value]
			if (r.monsterLife > 0) {
				s.push(new Out().u8(0).packet(1517, 0));
			}
			s.push(fallen());
		}
	}

	/** The prompt 1528 of the hero's fall (as an NPC's, command REVIVE, no payload): one choice, 复活 (1). */
	static byte[] fallen() {
		return new Out().u8(0).u8(0).u8(2).u8(2).text("你被" + MONSTER_NAME + "打倒了").u8(0).u8(0).u16(REVIVE).u8(0).u8(5)
				.u8(1).str("复活").u8(1).packet(1528, 0);
	}

	/** REVIVE, the answer to the prompt of the hero's fall (u8 value, 1 复活): its life back at its maximum (1511 mask 4). */
	void revive(Session s, int seq, int value) {
		Role r = s.role;
		if (r == null || r.life > 0 || value == 0) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		r.life = r.maxLife;
		s.push(update(List.of(heroLife(r)), seq));
	}

	/**
	 * 1598, a skill learned at a skill shop (u16 shop panel id, u32 skill id): it joins the role's skills and the first
	 * free bar position (1..7), and comes back as 1599 (u32 id, u8 learned 1, skill header, cooldown (u16 id, u32
	 * duration), skill body) and the bar 1609. A skill held or not taught there: a notice.
	 */
	void learn(Session s, int seq, int shop, int id) {
		Role r = s.role;
		SkillDef k = npcs.stream().flatMap(n -> n.functions().stream()).map(Function::shows)
				.filter(x -> x instanceof SkillShop p && p.panel() == shop).flatMap(x -> ((SkillShop) x).skills().stream())
				.filter(x -> x.id() == id).findFirst().orElse(null);
		if (r == null || k == null || r.skills.stream().anyMatch(x -> x.id() == id)) {
			notice(s, seq, ERR_UNSUPPORTED, "无法学习该技能");
			return;
		}
		r.skills.add(k);
		for (int pos = 1; pos < AUTO_POS; pos++) {
			if (!r.bar.containsKey(pos) && !r.barItems.containsKey(pos)) {
				r.bar.put(pos, id);
				break;
			}
		}
		s.push(body(header(new Out().u32(id).u8(1), k).u16(id).u32(k.cooldown()), k).packet(1599, seq));
		s.push(actionBar(r));
	}

	/**
	 * 1592, a skill's details (u32 skill id; a skill shop's 查看): 1593 with u32 id, the skill header, its description
	 * (from its damage) and its body. A skill the stand-in does not know: error 1.
	 */
	void skillDetails(Session s, int seq, int id) {
		SkillDef k = Stream.concat(Stream.of(BASE_SKILL), npcs.stream().flatMap(n -> n.functions().stream())
				.map(Function::shows).filter(x -> x instanceof SkillShop).flatMap(x -> ((SkillShop) x).skills().stream()))
				.filter(x -> x.id() == id).findFirst().orElse(null);
		if (k == null) {
			error(s, 1592, ERR_UNSUPPORTED);
			return;
		}
		s.push(body(header(new Out().u32(id), k).str("对目标造成" + k.damage() + "点伤害"), k).packet(1593, seq));
	}

	/**
	 * 1757, another player on the map inspected: 1758 with u32 role id; equipment brief (u8 0, u8 0, u8 n, n x (u8 slot,
	 * item), slots past 8 carrying no look); profile (u8 section flags 1, then as 1585 with the worn title's name); u8 0
	 * no mount; u8 0 no guild; u8 n skills (u32 id, skill header); u8 0 no group; u8 0 marks. Anyone else: error 1.
	 */
	void inspect(Session s, int seq, int id) {
		for (Session o : online) {
			Role r = o.role;
			if (o.inWorld && s.role != null && r.id == id && r.mapId == s.role.mapId) {
				Out p = new Out().u32(id).u8(0).u8(0).u8(r.equipment.size());
				for (Item it : r.equipment) {
					item(p.u8(it.slot), it);
				}
				String title = r.titles.stream().filter(t -> t.id() == r.wornTitle).map(Title::name).findFirst()
						.orElse("");
				profile(p.u8(1), r, title).u8(0).u8(0).u8(r.skills.size());
				for (SkillDef k : r.skills) {
					header(p.u32(k.id()), k);
				}
				s.push(p.u8(0).u8(0).packet(1758, seq));
				return;
			}
		}
		error(s, 1757, ERR_UNSUPPORTED);
	}

	/**
	 * A role's profile (BattleHero.readSkillData section 1): name, status, title, level, u64 exp, u64 time, rank, grade,
	 * auto, status value, title state, no titles.
	 */
	static Out profile(Out o, Role r, String title) {
		return o.str(r.name).u8(0).str(title).u8(r.level).u64(r.exp).u64(0).u32(0).u32(0).u8(0).u32(0).u8(0).u8(0);
	}

	/** The account's values of the options (1856): u8 n, n x (u8 key, u8 value). */
	static Out settings(Account a) {
		Out o = new Out().u8(OPTIONS.size());
		for (Option k : OPTIONS) {
			o.u8(k.key()).u8(a.settings.getOrDefault(k.key(), k.values()[0]));
		}
		return o;
	}

	/**
	 * The settings screen 1209's options (1887): u16 screen id, title, u8 n, 16 bytes 0, n x (label, u8 flags 0 (the value
	 * sent, not the client's own), u8 key, u8 value, u8 m, m x (u8 value, label)).
	 */
	static byte[] options(Account a) {
		Out o = new Out().u16(1209).str("设置").u8(OPTIONS.size()).bytes(new byte[16]);
		for (Option k : OPTIONS) {
			o.str(k.label()).u8(0).u8(k.key()).u8(a.settings.getOrDefault(k.key(), k.values()[0])).u8(k.values().length);
			for (int i = 0; i < k.values().length; i++) {
				o.u8(k.values()[i]).str(k.labels()[i]);
			}
		}
		return o.packet(1887, 0);
	}

	/** The monster's life section (Actor.readUpdate mask 4): life, max life, 3 bytes, speed. */
	static byte[] life(Role r) {
		return new Out().u32(r.monsterLife).u32(MONSTER_LIFE).u8(0).u8(0).u8(0).u8(0).b.toByteArray();
	}

	/** The hero's life entry (1511 mask 4, its own id): life, mana, 3 bytes, speed; at 0 the client's handleDeath. */
	static byte[] heroLife(Role r) {
		return new Out().u8(4).u32(r.id).u32(r.life).u32(r.mana).u8(0).u8(0).u8(0).u8(0).b.toByteArray();
	}

	/**
	 * The monster's actor entry (mask 0x87): its place; name with flags 1 | 4 | 8 (an NPC combatant
	 * the hero can target, which auto fight goes on hitting), range,
	 * kind, faction 0, form, layer; a look as a player's; its life.
	 */
	static byte[] monster(Role r) {
		return new Out().u8(0x87).u32(MONSTER_ID).u8(2).u64(System.currentTimeMillis()).u16(MONSTER_X).u16(MONSTER_Y).u8(0)
				.u8(0).str(MONSTER_NAME).u8(1 | 4 | 8).u8(0).u8(0).u8(0).u8(1).u8(1).u8(0).u32(0).u8(1).u8(1).u8(0).bytes(life(r))
				.b.toByteArray();
	}

	/**
	 * A skill as the client reads it (Skill.readFromBytes): u32 id; header 1: name, u16 icon, u8 usable 1, u8 kind 1
	 * (canvasSkills), u8 level, u16 group 0, u8 lock 0, u8 enabled 1; body 4: no script, u16 minX, minY, maxX 0, u8 kind
	 * type 0, u8 not interruptible 1, visible 1, cancel 0, auto 0, target flags 1 (an enemy), needs a target 1, u16 range
	 * + 15, u32 cooldown, u16 timer key (the id), u32 group cooldown 0, u8 priority 0, no cost, u16 0, u16 0, no effect
	 * tables, not stackable, no tiers.
	 */
	static Out skill(Out o, SkillDef k) {
		return body(header(o.u32(k.id()), k), k);
	}

	static Out header(Out o, SkillDef k) {
		return o.str(k.name()).u16(k.icon()).u8(1).u8(1).u8(k.level()).u16(0).u8(0).u8(1);
	}

	static Out body(Out o, SkillDef k) {
		return o.u16(0).u16(0).u16(0).u16(0).u8(0).u8(1).u8(1).u8(0).u8(0).u8(1).u8(1).u16(k.range() + 15).u32(k.cooldown())
				.u16(k.id()).u32(0).u8(0).u8(0).u16(0).u16(0).u8(0).u8(0).u8(0).u8(0).u8(0).u8(0).u8(0);
	}

	/** The role's skill lists 1589 (readSkillData section 4): u32 base skill id, u8 0 links, u8 n, n skills. */
	static byte[] skillList(Role r) {
		Out o = new Out().u32(BASE_SKILL.id()).u8(0).u8(r.skills.size());
		for (SkillDef k : r.skills) {
			skill(o, k);
		}
		return o.packet(1589, 0);
	}

	/**
	 * The action bar 1609 (readSkillData section 16): u8 n, n x (u8 position, u8 type 1 (a skill) or 2 (a bag item), u32
	 * id, u16 icon), then auto fight on AUTO_POS: u8 position, u8 type 5, u16 mark 101, u16 icon (its mark, 1968, sent before).
	 */
	static byte[] actionBar(Role r) {
		Out o = new Out().u8(r.bar.size() + r.barItems.size() + 1);
		r.bar.forEach((pos, id) -> o.u8(pos).u8(1).u32(id)
				.u16(r.skills.stream().filter(k -> k.id() == id).findFirst().map(SkillDef::icon).orElse(0)));
		r.barItems.forEach((pos, id) -> o.u8(pos).u8(2).u32(id)
				.u16(r.bag.stream().filter(it -> it.id == id).findFirst().map(it -> it.icon).orElse(0)));
		return o.u8(AUTO_POS).u8(5).u16(AUTO_MARK).u16(0).packet(1609, 0);
	}

	/** The marks 1968 (readMarks): u8 n, n x (u8 type, u8 subtype, name, value, u16 icon, u16 0): auto fight (type 5). */
	static byte[] marks() {
		return new Out().u8(1).u8(5).u8(AUTO_MARK).str("自动战斗").str("").u16(0).u16(0).packet(1968, 0);
	}

	/**
	 * What function f shows: a shop 1563 (u16 panel id, title, u8 mode 0, u8 currency 0, u8 n, n x (u32 goods id, item,
	 * u8 0, item section 8: text, u32 price, u16 0, u16 0, u8 bound 0, u8 0)), a goods list 1638 (u16 panel id, title,
	 * u8 n, n x (u16 id, name, u32 price)), crafting 1632 (u16 panel id, title, u8 layout 0, u8 n tabs, n x (u8 tab, u8 m,
	 * m x (u16 id, u32 cost, product item, u8 k, k x (u16 count, material item)))), a panel 1687 (u16 panel id, title,
	 * u8 n, n x (u8 type 0, u16 length, text)), a prompt 1528 (below), or leaving: the menu closed 1751.
	 */
	void show(Session s, int seq, Npc n, Function f) {
		Out o;
		if (f.shows() instanceof SkillShop p) {
			o = new Out().u16(p.panel()).str(p.title()).u8(p.skills().size());
			for (SkillDef k : p.skills()) {
				header(o.u32(k.id()), k).u16(0);
			}
			s.push(o.packet(1597, seq));
		} else if (f.shows() instanceof Shop p) {
			o = new Out().u16(p.panel()).str(p.title()).u8(0).u8(0).u8(p.goods().size());
			for (Item it : p.goods()) {
				item(o.u32(it.id), it).u8(0).str("").u32(it.price).u16(0).u16(0).u8(0).u8(0);
			}
			s.push(o.packet(1563, seq));
		} else if (f.shows() instanceof GoodsList p) {
			o = new Out().u16(p.panel()).str(p.title()).u8(p.goods().size());
			for (Goods g : p.goods()) {
				o.u16(g.id()).str(g.name()).u32(g.price());
			}
			s.push(o.packet(1638, seq));
		} else if (f.shows() instanceof Craft p) {
			List<Integer> tabs = p.recipes().stream().map(Recipe::tab).distinct().toList();
			o = new Out().u16(p.panel()).str(p.title()).u8(0).u8(tabs.size());
			for (int tab : tabs) {
				List<Recipe> rs = p.recipes().stream().filter(x -> x.tab() == tab).toList();
				o.u8(tab).u8(rs.size());
				for (Recipe x : rs) {
					item(o.u16(x.id()).u32(x.cost()), x.product()).u8(x.materials().size());
					for (Item it : x.materials()) {
						item(o.u16(it.count), it);
					}
				}
			}
			s.push(o.packet(1632, seq));
		} else if (f.shows() instanceof Board p) {
			o = new Out().u16(p.panel()).str(p.title()).u8(p.lines().size());
			for (String line : p.lines()) {
				byte[] text = utf16(line);
				o.u8(0).u16(text.length).bytes(text);
			}
			s.push(o.packet(1687, seq));
		} else if (f.shows() instanceof Prompt p) {
			// type 0, a byte, style 2, flags 2 (choices follow), text, no time limit, icon 0, the command its choice is sent
			// with and its payload (this function: the choice is added after it), input type 5 with n choices (label, value)
			byte[] payload = new Out().u8(0).u32(n.id()).u16(f.id()).b.toByteArray();
			o = new Out().u8(0).u8(0).u8(2).u8(2).text(p.text()).u8(0).u8(0).u16(1508).u8(payload.length).bytes(payload).u8(5)
					.u8(p.choices().size());
			for (Choice c : p.choices()) {
				o.str(c.label()).u8(c.value());
			}
			s.push(o.packet(1528, seq));
		} else {
			s.push(new Out().packet(1751, seq));
		}
	}

	/** The answer to a prompt: a place chosen takes the player there (1650, and its move to the others); value 0 cancels. */
	void choose(Session s, int seq, Function f, int value) {
		Choice c = f.shows() instanceof Prompt p ? p.choices().stream().filter(x -> x.value() == value).findFirst().orElse(null) : null;
		log(s.role.name + " answers " + f.label() + ": " + (c == null ? value : c.label()));
		if (c == null || value == 0) {
			s.push(new Out().packet(ACK, seq));
			return;
		}
		s.role.x = c.x();
		s.role.y = c.y();
		s.push(new Out().u16(c.x()).u16(c.y()).u8(0).packet(1650, seq));
		relay(s, update(List.of(entry(s.role, false)), 0));
	}

	/**
	 * 1519, the quest dialog's 接受任务 / 完成任务: [u16 quest id][u8 chosen reward, 255 none]. A held quest with its
	 * conditions met is handed in (1520: id, mask 1, state 4); one an NPC of the map gives is taken (1520 with every part,
	 * state 1). Then the map's sprites (1527) follow with the menus that leaves; anything else gets a notice.
	 */
	void answerQuest(Session s, int seq, int id, int choice) {
		Role r = s.role;
		Quest h = r != null ? held(r, id) : null;
		Quest given = null;
		for (Npc n : npcs) {
			for (Quest q : n.gives()) {
				given = r != null && n.mapId() == r.mapId && q.id() == id ? q : given;
			}
		}
		if (h != null && h.met()) {
			r.quests.remove(h);
			log(r.name + " hands in quest " + id + (choice < h.choices().size() ? ", choosing " + h.choices().get(choice).name : ""));
			s.push(new Out().u16(id).u8(1).u8(4).packet(1520, seq));
		} else if (h == null && given != null) {
			Quest q = new Quest(given.id(), given.title(), given.text(), given.level(), given.npc(), given.npcName(),
					given.conditions(), given.needed(), given.done().clone(), given.exp(), given.money(), given.rewards(),
					given.choices());
			r.quests.add(q);
			log(r.name + " takes quest " + id);
			s.push(quest(q, 1).packet(1520, seq));
		} else {
			notice(s, seq, 0, "任务条件尚未达成");
			return;
		}
		s.push(sprites(r));
	}

	/** Notice 1303: [u8 colour][u16 code][u16 length][text]; code 0 is plain information. */
	static void notice(Session s, int seq, int code, String text) {
		s.push(new Out().u8(code == 0 ? 2 : 5).u16(code).text(text).packet(1303, seq));
	}

	/** Error reply: [u16 7][u8 0][u16 command][u16 code]. */
	static void error(Session s, int command, int code) {
		s.push(new byte[] {0, 7, 0, (byte) (command >> 8), (byte) command, (byte) (code >> 8), (byte) code});
	}

	static void log(String message) {
		System.out.println("[gameserver] " + message);
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: GameServer PORT [--assets DIR] [--platform HOST:PORT] [account:password ...]");
			System.exit(2);
		}
		File assets = new File("src/main/assets");
		String platform = null;
		List<String> seeds = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--assets")) {
				assets = new File(args[++i]);
			} else if (args[i].equals("--platform")) {
				platform = args[++i];
			} else {
				seeds.add(args[i]);
			}
		}
		GameServer server = new GameServer(Integer.parseInt(args[0]), assets);
		server.platform = platform;
		for (String seed : seeds) {
			int colon = seed.indexOf(':');
			server.addAccount(seed.substring(0, colon), seed.substring(colon + 1));
		}
		System.out.println("listening on " + server.socket.getInetAddress().getHostAddress() + ":" + server.getPort());
		server.serve();
	}
}
