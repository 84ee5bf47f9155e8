package app.ui;

import app.conn.Channel;
import app.conn.Connections;
import app.conn.InputSource;
import app.conn.OutputSink;
import app.conn.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The game server connection (stubs/PROTOCOL.md): frames requests, retries those awaiting a reply,
 * and hands each whole incoming packet to PacketHandler on its reader thread.
 */
public final class PacketConnection implements Runnable {

	/** The newest reader thread; null stops every reader. */
	public static Thread worker;

	/** HTTP polling through the carrier gateway (net type CMWAP) instead of a socket. */
	public static boolean useWap = ByteUtil.returnFlags == 1;

	/** Packets received since start. */
	public static int packetCounter;

	/** handleEvent codes for local failures: the link failed or dropped, a request got no reply. */
	public static final int LINK_LOST = -1;
	public static final int NO_REPLY = -2;

	static final int LOGIN = 1009;
	static final int QUICK_REGISTER = 1011;
	static final int REGISTER = 1014;
	static final int LOGOUT = 1007;
	static final int CHAT = 1301;
	static final int RESOURCES = 1501;
	static final int DELETE_ROLE = 1617;
	static final int ABANDON_QUEST = 1521;
	static final int ADD_FRIEND = 1546;
	static final int SEND_MAIL = 1552;
	static final int DELETE_MAIL = 1554;
	static final int REMOVE_RELATION = 1541;
	static final int BLACK_LIST = 1543;
	static final int TEAM_INVITE = 1530;
	static final int TEAM_ANSWER = 1535;
	static final int TEAM_ACTION = 1536;
	static final int RANK_PAGES = 1836;
	static final int RANKING = 1853;
	static final int GUILDS = 1873;
	static final int GUILD_APPLY = 1875;
	static final int GUILD_NOTICE = 1718;
	static final int GUILD_MOTTO = 1726;
	static final int GUILD_WAR = 1877;
	static final int GUILD_RANK = 1879;
	static final int GUILD_WAGES = 1820;
	static final int MOVE = 1505;
	static final int PATH = 1506;
	static final int ITEM_USE = 1507;
	static final int ACT = 1508;
	static final int EQUIP_QUERY = 1564;
	static final int ROLE_LIST = 1605;
	static final int ENTER_GAME = 1608;
	static final int CREATE_ROLE = 1614;
	static final int AUTO_FIGHT = 1733;
	static final int EQUIP = 1573;
	static final int BAG_MOVE = 1575;
	static final int TAKE_OFF = 1577;
	static final int STORE_TAKE = 1623;
	static final int STORE_PUT = 1624;
	static final int STORE_MOVE = 1627;
	static final int STORE_DROP = 1630;
	static final int BAG_EXPAND = 1578;
	static final int STORE_EXPAND = 1626;
	static final int BAG_TIDY = 1572;
	static final int STORE_TIDY = 1629;
	static final int DROP = 1571;
	static final int CRAFT = 1633;
	static final int SHOP_ITEM = 1655;
	static final int ARTIFACT = 1988;
	static final int RELEASE_MOUNT = 1781;
	static final int MOUNT_SKILLS = 1764;
	static final int RIDE_MOUNT = 1776;
	static final int MOUNT_SKILL_UP = 1918;
	static final int MOUNT_FORGET = 1766;
	static final int MOUNT_BEADS = 1769;
	static final int MOUNT_BEAD = 1772;
	static final int MOUNT_ROOM = 1783;
	static final int MOUNT_OFFERS = 1920;
	static final int MOUNT_LEARN = 1922;
	static final int ARTIFACT_UP = 1791;
	static final int INHERIT = 2025;
	static final int ITEM_DETAILS = 1566;
	static final int DUNGEON = 2011;
	static final int DROP_ARTIFACT = 2008;
	static final int WEAR_TITLE = 1762;
	static final int AUCTION_ACTION = 1664;
	static final int MALL = 1201;
	static final int OWN_SHOP_ITEM = 1944;
	static final int OWN_SHOP = 1946;
	static final int SHOP_NAME = 1943;
	static final int SALES = 1948;
	static final int SHOP_SEARCH = 1949;
	static final int STALL_BUY = 1955;
	/** The trade (UnitSlots): ask a player (u32 role id), the money offered (u32), lock (u8 0 unlock, 1 lock, 2 confirm), end it. */
	static final int TRADE_INVITE = 1406, TRADE_MONEY = 1403, TRADE_LOCK = 1414, TRADE_CANCEL = 1412;
	static final int TRADE_ITEM = 1409;

	final PacketHandler handler;
	String address;
	private boolean wap;
	private Thread thread;
	private volatile boolean live = true;
	private Channel channel;
	private OutputStream out;
	private String link;
	private Timer timer;
	/** Set by closeSession: the link closes once the queue has gone out. */
	private volatile boolean closing;
	private byte seq;
	/** Packets waiting for the writer (socket) or the next exchange (HTTP). */
	private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
	/** The last packets built here, and whether each has gone out. */
	private final byte[][] built = new byte[16][];
	private final boolean[] sent = new boolean[16];
	private int builtIndex;
	/** Requests awaiting a reply: packet, deadline, and whether already resent. */
	private final byte[][] pending = new byte[16][];
	private final long[] deadlines = new long[16];
	private final int[] timeouts = new int[16];
	private final boolean[] resent = new boolean[16];

	public PacketConnection(PacketHandler handler) {
		this.handler = handler;
	}

	/** Starts the reader, which first opens the link to "host:port"; sends made before that wait for it. */
	public final void open(String address) {
		this.address = address;
		wap = useWap;
		thread = new Thread(this, "net");
		worker = thread;
		thread.start();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				checkTimeouts();
			}
		}, 1000, 1000);
	}

	public final void run() {
		Thread me = Thread.currentThread();
		try {
			if (me != thread) {
				writeLoop();
				return;
			}
			if (address == null || address.length() == 0) {
				throw new IOException("no server address");
			}
			if (wap) {
				link = Integer.toHexString(ByteUtil.random.nextInt() & 0x7fffffff);
				while (worker != null && live) {
					if (exchange() == 0) {
						synchronized (queue) {
							if (queue.size() == 0 && !closing) {
								queue.wait(300);
							}
						}
					}
					if (closing && queue.size() == 0) {
						disconnect();
					}
				}
				return;
			}
			channel = Connections.open("socket://" + address);
			DataInputStream din = new DataInputStream(((InputSource) channel).getInputStream());
			out = ((OutputSink) channel).getOutputStream();
			if (!live) {
				channel.close();
				return;
			}
			new Thread(this, "net-out").start();
			while (worker != null && live) {
				readPacket(din, din.readUnsignedShort());
			}
		} catch (Exception e) {
			lost();
		}
	}

	/** The socket writer: sends what is queued, and closes the link after a logout has gone. */
	private void writeLoop() throws Exception {
		while (worker != null && live) {
			byte[] b;
			synchronized (queue) {
				if (queue.size() == 0 && !closing) {
					queue.wait(1000);
				}
				b = queue.toByteArray();
				queue.reset();
			}
			if (b.length > 0) {
				out.write(b);
				out.flush();
			}
			if (closing && queue.size() == 0) {
				disconnect();
			}
		}
	}

	/** Reads the rest of a packet whose length has been read, and hands it on. */
	private void readPacket(DataInputStream din, int length) throws IOException {
		if (length < 6) {
			throw new IOException("bad packet length " + length);
		}
		byte[] packet = new byte[length];
		packet[0] = (byte) (length >> 8);
		packet[1] = (byte) length;
		din.readFully(packet, 2, length - 2);
		deliver(packet);
	}

	/** The link failed while in use: drop it and tell the game. */
	private void lost() {
		if (live && !closing) {
			disconnect();
			handleEvent(LINK_LOST);
		}
	}

	/** One HTTP round: posts what is queued, hands on the packets of the answer; returns how many moved. */
	private int exchange() throws IOException {
		byte[] body;
		synchronized (queue) {
			body = queue.toByteArray();
			queue.reset();
		}
		Request request = (Request) Connections.open("http://" + address + "/");
		int count = body.length;
		try {
			request.setMethod("POST");
			request.setHeader("X-Link", link);
			request.setHeader("Content-Type", "application/octet-stream");
			request.setHeader("Content-Length", Integer.toString(body.length));
			OutputStream o = request.getOutputStream();
			o.write(body);
			o.close();
			if (request.getStatus() != 200) {
				throw new IOException("HTTP " + request.getStatus());
			}
			DataInputStream din = new DataInputStream(request.getInputStream());
			int length;
			while ((length = din.read()) >= 0) {
				readPacket(din, length << 8 | din.readUnsignedByte());
				count++;
			}
		} finally {
			request.close();
		}
		return count;
	}

	/** Ends the wait for the request the packet answers, then hands it to PacketHandler. */
	final void deliver(byte[] packet) {
		packetCounter++;
		synchronized (pending) {
			for (int i = 0; i < pending.length; i++) {
				byte[] p = pending[i];
				if (p != null && (packet[2] == 1 ? packet[5] != 0 && packet[5] == p[5]
						: packet[2] == 0 && packet[3] == p[3] && packet[4] == p[4])) {
					pending[i] = null;
				}
			}
		}
		Object lock = Game.resources;
		try {
			if (lock != null) {
				synchronized (lock) {
					handler.handlePacket(packet);
				}
			} else {
				handler.handlePacket(packet);
			}
		} catch (Exception e) {
			if (Game.awaitingReply && Game.state == 30) {
				handleEvent(NO_REPLY);
			}
		}
	}

	/** Resends a request once when its reply is late; a second silence ends the game's wait for it. */
	final void checkTimeouts() {
		long now = System.currentTimeMillis();
		boolean lost = false;
		synchronized (pending) {
			for (int i = 0; i < pending.length; i++) {
				if (pending[i] == null || now < deadlines[i]) {
					continue;
				}
				if (!resent[i]) {
					resent[i] = true;
					deadlines[i] = now + timeouts[i];
					transmit(pending[i]);
				} else {
					pending[i] = null;
					lost = true;
				}
			}
		}
		if (lost && Game.awaitingReply && Game.state == 30) {
			handleEvent(NO_REPLY);
		}
	}

	private synchronized byte nextSeq() {
		seq = (byte) (seq % 127 + 1);
		return seq;
	}

	/** Frames a request: [u16 length][u8 kind 1][u16 command][u8 seq] payload. */
	private byte[] frame(int command, byte seq, byte[] payload) {
		int length = payload == null ? 0 : payload.length;
		byte[] packet = new byte[6 + length];
		ByteUtil.writeBigEndian(packet.length, 2, packet, 0);
		packet[2] = 1;
		ByteUtil.writeBigEndian(command, 2, packet, 3);
		packet[5] = seq;
		if (length > 0) {
			System.arraycopy(payload, 0, packet, 6, length);
		}
		synchronized (built) {
			built[builtIndex] = packet;
			sent[builtIndex] = false;
			builtIndex = (builtIndex + 1) % built.length;
		}
		return packet;
	}

	private byte[] frame(int command, byte[] payload) {
		return frame(command, nextSeq(), payload);
	}

	private int builtSlot(byte[] packet) {
		if (packet == null) {
			return -1;
		}
		synchronized (built) {
			for (int i = 0; i < built.length; i++) {
				if (built[i] == packet) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Queues a whole packet for the writer, or for the next HTTP exchange. */
	private void transmit(byte[] packet) {
		int i = builtSlot(packet);
		if (i >= 0) {
			sent[i] = true;
		}
		synchronized (queue) {
			queue.write(packet, 0, packet.length);
			queue.notifyAll();
		}
	}

	private static byte[] string(String s) {
		byte[] b = s == null || s.length() == 0 ? null : ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(s), 0, -1);
		return b == null ? new byte[0] : b;
	}

	/** Appends a string with a one-byte length, as the replies carry theirs. */
	private static void putString(ByteArrayOutputStream o, String s) {
		byte[] b = string(s);
		o.write(b.length);
		o.write(b, 0, b.length);
	}

	private static void putInt(ByteArrayOutputStream o, long value, int bytes) {
		byte[] b = ByteUtil.longToBytes(value, bytes);
		o.write(b, 0, bytes);
	}

	/** Sends a request with the given payload. */
	public final void send(int command, byte[] payload) {
		transmit(frame(command, payload));
	}

	/**
	 * Sends a request and expects an answer echoing its sequence within timeoutMs. data is a packet
	 * built here (sent now unless it went already), or a payload framed as command.
	 */
	public final void send(int command, byte seq, byte[] data, int timeoutMs) {
		byte[] packet = data;
		int i = builtSlot(data);
		if (i < 0) {
			packet = frame(command, seq != 0 ? seq : nextSeq(), data);
			i = builtSlot(packet);
		}
		synchronized (pending) {
			int free = 0;
			while (free < pending.length - 1 && pending[free] != null) {
				free++;
			}
			pending[free] = packet;
			timeouts[free] = timeoutMs;
			deadlines[free] = System.currentTimeMillis() + timeoutMs;
			resent[free] = false;
		}
		if (i < 0 || !sent[i]) {
			transmit(packet);
		}
	}

	/** Builds a request without payload; it goes out by a timed send. */
	public final byte[] buildRequest(int command) {
		return frame(command, null);
	}

	/** Builds a request addressed to an NPC for a role: [u16 npc][u32 role] data. */
	public final byte[] buildPacket(short npcId, int roleId, byte[] data, int command) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, npcId, 2);
		putInt(o, roleId, 4);
		if (data != null) {
			o.write(data, 0, data.length);
		}
		return frame(command, o.toByteArray());
	}

	public final byte[] sendTracked(short npcId, int roleId, byte[] data, int command) {
		byte[] packet = buildPacket(npcId, roleId, data, command);
		transmit(packet);
		return packet;
	}

	/** Sends a request about one id: [u32 id]. */
	public final byte[] queryBytes(int command, int id) {
		byte[] packet = frame(command, ByteUtil.longToBytes(id, 4));
		transmit(packet);
		return packet;
	}

	/** Sends a one-byte request. */
	public final void sendAck(int command, byte value) {
		send(command, new byte[] {value});
	}

	/** Position, direction and speed: [s16 x][s16 y][u8 dir][u8 speed][u8 flags]. */
	public final void sendMove(short x, short y, byte dir, int speed, boolean run, boolean force) {
		byte[] b = new byte[7];
		ByteUtil.writeBigEndian(x, 2, b, 0);
		ByteUtil.writeBigEndian(y, 2, b, 2);
		b[4] = dir;
		b[5] = (byte) speed;
		b[6] = (byte) ((run ? 1 : 0) | (force ? 2 : 0));
		send(MOVE, b);
	}

	/** The points of a path as Actor.sendPath packs them. */
	public final void sendPathPoints(byte[] points) {
		send(PATH, points);
	}

	/** [u8 kind][u32 target][u8 n] n slot bytes. */
	public final void sendItemUse(int kind, int targetId, byte[] slots) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(kind);
		putInt(o, targetId, 4);
		o.write(slots == null ? 0 : slots.length);
		if (slots != null) {
			o.write(slots, 0, slots.length);
		}
		send(ITEM_USE, o.toByteArray());
	}

	/** An action on a target: [u8 action][u32 target] payload. */
	public final void send(int action, int targetId, byte[] payload) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(action);
		putInt(o, targetId, 4);
		if (payload != null) {
			o.write(payload, 0, payload.length);
		}
		send(ACT, o.toByteArray());
	}

	/** Asks for an equipped item's details (reply 1565): [u8 equip version][u8 slot]. */
	public final void sendEquipQuery(int version, int slot) {
		send(EQUIP_QUERY, new byte[] {(byte) version, (byte) slot});
	}

	/** Wears bag row 0's item at slot (reply 1574): [u8 bag version][u8 slot]. */
	public final void sendEquip(byte bagVersion, int slot) {
		send(EQUIP, new byte[] {bagVersion, (byte) slot});
	}

	/** Swaps a bag cell and an artifact slot (reply 1989): [u8 bag][u8 bag version][u8 slot][u8 artifact slot]. */
	public final void sendArtifact(int bag, byte bagVersion, int slot, int index) {
		send(ARTIFACT, new byte[] {(byte) bag, bagVersion, (byte) slot, (byte) index});
	}

	/** Drops the artifact of an artifact slot (reply 2006): [u8 artifact version][u8 artifact slot]. */
	public final void dropArtifact(byte version, int index) {
		send(DROP_ARTIFACT, new byte[] {version, (byte) index});
	}

	/** Asks for a mount's skills (reply 1765): [u32 mount id]. */
	public final void mountSkills(int id) {
		queryBytes(MOUNT_SKILLS, id);
	}

	/** Rides a mount or gets off it (replies 1780, 1777): [u32 mount id][u8 1 上马, 0 下马]. */
	public final void rideMount(int id, boolean ride) {
		send(RIDE_MOUNT, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) (ride ? 1 : 0)});
	}

	/** Raises the skill at slot of a mount a level (reply 1919): [u32 mount id][u8 slot]. */
	public final void upgradeMountSkill(int id, int slot) {
		send(MOUNT_SKILL_UP, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) slot});
	}

	/**
	 * A mount's request: [u32 mount id] and more: 1766 遗忘技能 [u8 skill slot] (reply 1765), 1772 灵穴 [u8 bag row][u8 its
	 * version][u8 slot][u8 bead slot] (reply 1773), 1922 学习技能 [u32 skill id] (reply 1919).
	 */
	public final void sendMount(int command, int id, byte[] more) {
		byte[] b = new byte[4 + more.length];
		ByteUtil.writeBigEndian(id, 4, b, 0);
		System.arraycopy(more, 0, b, 4, more.length);
		send(command, b);
	}

	/** Releases a mount (reply 1782): [u32 mount id]. */
	public final void releaseMount(int id) {
		queryBytes(RELEASE_MOUNT, id);
	}

	/** Takes off the item worn at slot into the bag (reply 1574): [u8 equipment version][u8 slot]. */
	public final void sendTakeOff(byte version, int slot) {
		send(TAKE_OFF, new byte[] {version, (byte) slot});
	}

	/**
	 * Moves row row's item at slot from to slot to, of the bag (BAG_MOVE, reply 1576) or the warehouse (STORE_MOVE,
	 * reply 1628): [u8 row][u8 row version][u8 from][u8 to].
	 */
	public final void sendMove(int command, int row, byte version, int from, int to) {
		send(command, new byte[] {(byte) row, version, (byte) from, (byte) to});
	}

	/**
	 * Takes the item at slot of warehouse row row into the bag (STORE_TAKE, row's warehouse version), drops it
	 * (STORE_DROP), or puts the bag's into the warehouse (STORE_PUT, the bag row's version): [u8 row][u8 version][u8 slot];
	 * 1625 (and 1570) answer. DROP drops the bag's (reply 1570 with count 0).
	 */
	public final void sendStoreItem(int command, int row, byte version, int slot) {
		send(command, new byte[] {(byte) row, version, (byte) slot});
	}


	/** Crafts a recipe of a crafting panel (reply 1634): [u16 panel id][u16 recipe id]. */
	public final void sendCraft(int panelId, int recipeId) {
		byte[] b = new byte[4];
		ByteUtil.writeBigEndian(panelId, 2, b, 0);
		ByteUtil.writeBigEndian(recipeId, 2, b, 2);
		send(CRAFT, b);
	}

	/**
	 * Moves an item to or from an NPC's shop: [u32 npc][u8 bag version][u8 bag][u8 slot][u16 count]
	 * [u8 flags: 1 selling, 2 confirmed, 4 tracked][u8 mode][u8 tracked bag][u8 tracked slot].
	 */
	public final void sendItemAction(int npcId, byte bagVersion, Item item, boolean selling, boolean confirmed,
			boolean tracked, byte mode, byte trackedBag, Item trackedItem, int command) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, npcId, 4);
		o.write(bagVersion);
		o.write(item.setIndex);
		o.write(item.slotIndex);
		putInt(o, item.stackCount, 2);
		o.write((selling ? 1 : 0) | (confirmed ? 2 : 0) | (tracked ? 4 : 0));
		o.write(mode);
		o.write(trackedBag);
		o.write(trackedItem == null ? -1 : trackedItem.slotIndex);
		send(command, o.toByteArray());
	}

	/** Acts on an auction entry (replies 1666, 1668): [u16 npc][u32 role][u32 entry id][u8 action: 0 bid, 1 buy out, 2 take back]. */
	public final void sendAuctionAction(short npcId, int roleId, int entryId, int action) {
		sendTracked(npcId, roleId, new byte[] {(byte) (entryId >> 24), (byte) (entryId >> 16), (byte) (entryId >> 8),
				(byte) entryId, (byte) action}, AUCTION_ACTION);
	}

	/** Asks for a mall's goods (reply 1563): [u8 mall: the index of Texts.shopTabs]. */
	public final void requestMall(int mall) {
		send(MALL, new byte[] {(byte) mall});
	}

	/**
	 * Puts a bag item on the own shop, or sets its count and price; count 0 takes it off (reply 1945 / 1954):
	 * [u8 bag row][u8 slot][u16 count][u8 currency][u32 price].
	 */
	public final void sendShopItem(int row, int slot, int count, int currency, int price) {
		send(OWN_SHOP_ITEM, new byte[] {(byte) row, (byte) slot, (byte) (count >> 8), (byte) count, (byte) currency,
				(byte) (price >> 24), (byte) (price >> 16), (byte) (price >> 8), (byte) price});
	}

	/** Opens the own shop for business, or closes it (reply 1945): [u8 1 open, 0 close]. */
	public final void sendShopOpen(boolean open) {
		sendAck(OWN_SHOP, (byte) (open ? 1 : 0));
	}

	/** Names the own shop, the title others see on it (1952): [name]; answered by 1303. */
	public final void setShopName(String name) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, name);
		send(SHOP_NAME, o.toByteArray());
	}

	/** Asks for a page of the own shop's sales (SALES, reply 1947) or of the open shops (SHOP_SEARCH, reply 1950): [u16 page]. */
	public final void requestPage(int command, int page) {
		send(command, new byte[] {(byte) (page >> 8), (byte) page});
	}

	/** Buys from a player's shop (reply 1956): [u32 owner id][u16 position][u16 count]. */
	public final void buyFromStall(int ownerId, int position, int count) {
		send(STALL_BUY, new byte[] {(byte) (ownerId >> 24), (byte) (ownerId >> 16), (byte) (ownerId >> 8), (byte) ownerId,
				(byte) (position >> 8), (byte) position, (byte) (count >> 8), (byte) count});
	}

	/** Offers a bag cell in the trade, count 0 takes it back (reply 1410; the other side 1408 / 1411): [u8 row][u8 slot][u16 count]. */
	public final void tradeItem(int row, int slot, int count) {
		send(TRADE_ITEM, new byte[] {(byte) row, (byte) slot, (byte) (count >> 8), (byte) count});
	}

	/** Builds the auto-fight switch: [u8 paused][u8 auto]. */
	public final byte[] buildAutoFight(boolean paused, boolean auto) {
		return frame(AUTO_FIGHT, new byte[] {(byte) (paused ? 1 : 0), (byte) (auto ? 1 : 0)});
	}

	/** XORs each byte with the session key byte and its index; applied twice it gives the data back. */
	public final byte[] encrypt(byte[] data) {
		byte[] key = Game.sessionKey;
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (data[i] ^ (key == null ? 0 : key[i & 7]) ^ i);
		}
		return b;
	}

	/** Login: [account][password][u8 mode][3 version bytes][8-byte client header][platform sid]. */
	public final byte[] login(String account, String password, String sid) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, account);
		putString(o, password);
		o.write(Game.loginMode);
		o.write(Game.versionParts, 0, 3);
		o.write(ByteUtil.buildHeader(), 0, 8);
		putString(o, sid);
		return sendPacket(LOGIN, o.toByteArray());
	}

	/** Asks the server for a new account (reply 1013): [3 version bytes][8-byte client header]. */
	public final byte[] quickRegister() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(Game.versionParts, 0, 3);
		o.write(ByteUtil.buildHeader(), 0, 8);
		return sendPacket(QUICK_REGISTER, o.toByteArray());
	}

	/** Registers a chosen account (reply 1013): [account][password]. */
	public final byte[] register(String account, String password) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, account);
		putString(o, password);
		return sendPacket(REGISTER, o.toByteArray());
	}

	/** Asks for the account's roles (reply 1606). */
	public final byte[] requestRoles() {
		return sendPacket(ROLE_LIST, null);
	}

	/** Creates a role (reply 1615): [name][u8 class][u8 gender][u8 hair][u8 hair colour]. */
	public final byte[] createRole(String name, int job, int gender, int hair, int hairColor) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, name);
		o.write(job);
		o.write(gender);
		o.write(hair);
		o.write(hairColor);
		return sendPacket(CREATE_ROLE, o.toByteArray());
	}

	/** Enters the world with a role (reply 1503): [u32 role id]. */
	public final byte[] enterGame(int roleId) {
		return queryBytes(ENTER_GAME, roleId);
	}

	/** Deletes a role of the account: u32 role id; 1618 answers. */
	public final byte[] deleteRole(int roleId) {
		return queryBytes(DELETE_ROLE, roleId);
	}

	/** Wears title id, 0 for none: [u16 id]; answered by 1876 (the hero's title lines) and 1761. */
	public final void wearTitle(int id) {
		send(WEAR_TITLE, new byte[] {(byte) (id >> 8), (byte) id});
	}

	/** Asks to add the player of this name to the friend list: [name]; answered by 1547. */
	public final void addFriend(String name) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, name);
		send(ADD_FRIEND, o.toByteArray());
	}

	/** Puts the player of this name on the black list: [name]; answered by 1547 (list 2), a friend first by 1542. */
	public final void blackList(String name) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, name);
		send(BLACK_LIST, o.toByteArray());
	}

	/** Asks for a page of the ranking with this id (a child of the page tree 1837): [u32 id][u16 page]; answered by 1854, 1872 or 1896. */
	public final void requestRanking(int id, int page) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, id, 4);
		putInt(o, page, 2);
		send(RANKING, o.toByteArray());
	}

	/** Applies to join the guild with this id: [u16 id]; once accepted, 1717 (the guild and its members), 1719 and 1727 come. */
	public final void applyGuild(int id) {
		send(GUILD_APPLY, ByteUtil.longToBytes(id, 2));
	}

	/** Sets the guild's notice (GUILD_NOTICE, answered by 1719) or motto (GUILD_MOTTO, 1727): [u16 guild id][u16 length][text]. */
	public final void setGuildText(int command, int id, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, id, 2);
		byte[] b = string(text);
		putInt(o, b.length, 2);
		o.write(b, 0, b.length);
		send(command, o.toByteArray());
	}

	/** Declares a guild war on the guild with this id: [u16 guild id][u16 length][reason]. */
	public final void declareWar(int id, String reason) {
		setGuildText(GUILD_WAR, id, reason);
	}

	/** Gives the guild member with this id a rank (ItemRecord2.names index): [u16 member id][u8 rank]; answered by 1717. */
	public final void setGuildRank(int id, int rank) {
		send(GUILD_RANK, new byte[] {(byte) (id >> 8), (byte) id, (byte) rank});
	}

	/** Sets the guild's wage quota of each rank (ItemRecord2.names 1..6): [u8 n] n × [u8 rank][u16 quota]; answered by 1821. */
	public final void setGuildWages(int[] quotas) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(quotas.length);
		for (int i = 0; i < quotas.length; i++) {
			o.write(i + 1);
			putInt(o, quotas[i], 2);
		}
		send(GUILD_WAGES, o.toByteArray());
	}

	/** Invites the player of this name to the team: [name]; the player gets 1702. */
	public final void inviteTeam(String name) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, name);
		send(TEAM_INVITE, o.toByteArray());
	}

	/** Accepts the team invitation last received: [u8 1]; both get 1531. */
	public final void acceptTeam() {
		sendAck(TEAM_ANSWER, (byte) 1);
	}

	/** A team action on a member: [u8 action: 0 leave, 1 kick, 2 hand over, 3 disband][u32 role id]; answered by 1533 / 1534. */
	public final void teamAction(int action, int roleId) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(action);
		putInt(o, roleId, 4);
		send(TEAM_ACTION, o.toByteArray());
	}

	/** Sends a mail: [receiver][title][u16 length][content]; the receiver gets it as 1551. */
	public final void sendMail(String receiver, String title, String content) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putString(o, receiver);
		putString(o, title);
		byte[] b = string(content);
		putInt(o, b.length, 2);
		o.write(b, 0, b.length);
		send(SEND_MAIL, o.toByteArray());
	}

	/** Deletes the first n mails of ids: [u8 n][n × u32 mail id]; answered by 1555. */
	public final void deleteMails(int[] ids, int n) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(n);
		for (int i = 0; i < n; i++) {
			putInt(o, ids[i], 4);
		}
		send(DELETE_MAIL, o.toByteArray());
	}

	/** Removes a role from a relation list (1 friends, 2 black list): [u32 id][u8 list]; answered by 1542. */
	public final void removeRelation(int id, int list) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, id, 4);
		o.write(list);
		send(REMOVE_RELATION, o.toByteArray());
	}

	/** Abandons a held quest: [u16 quest id], waited for (the reply is 1520); returns the payload. */
	public final byte[] abandonQuest(int questId) {
		byte[] b = ByteUtil.longToBytes(questId, 2);
		send(ABANDON_QUEST, (byte) 0, b, 30000);
		return b;
	}

	/** Asks for resource records (replies 1502) in ResourceCache.flushPending's form: [u16 n] n×u32 key. */
	public final byte[] requestResources(byte[] ids) {
		return sendPacket(RESOURCES, ids);
	}

	/** [u8 type][u8 channel][target][u16 length][text]; the server relays it as 1302. */
	public final byte[] sendChat(byte type, byte channel, String target, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(type);
		o.write(channel);
		putString(o, target);
		byte[] b = string(text);
		putInt(o, b.length, 2);
		o.write(b, 0, b.length);
		return sendPacket(CHAT, o.toByteArray());
	}

	private byte[] sendPacket(int command, byte[] payload) {
		byte[] packet = frame(command, payload);
		transmit(packet);
		return packet;
	}

	/**
	 * A failed request (error reply code, or LINK_LOST / NO_REPLY): ends the game's wait for a reply
	 * as notice 1303 does, and tells the player.
	 */
	public final void handleEvent(int code) {
		Game client = handler.client;
		Object lock = Game.resources;
		synchronized (lock != null ? lock : handler) {
			if (code == LINK_LOST) {
				Game.disconnected = true;
			}
			if (Game.awaitingReply && Game.state == 30) {
				Game.awaitingReply = false;
				Game.awaitedCommand = 0;
				Game.replyFlag = false;
				client.waitText = null;
				if (Game.returnState == 12) {
					client.clearOverlay();
					client.switchScreenNow(12);
				} else {
					client.closeScreen();
				}
			}
			client.showNotice(code == LINK_LOST ? "网络连接失败，请检查网络后重试"
					: code == NO_REPLY ? "服务器没有响应，请稍后重试" : "操作失败（" + code + "）", (byte) 5, 0);
		}
	}

	/** Drops the link at once; the session key stays for a reconnect. */
	public final void disconnect() {
		live = false;
		if (timer != null) {
			timer.cancel();
		}
		synchronized (queue) {
			queue.notifyAll();
		}
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (Exception e) {
		}
	}

	/** Logs out: the link closes once the logout has gone out. */
	public final void closeSession() {
		send(LOGOUT, null);
		closing = true;
		synchronized (queue) {
			queue.notifyAll();
		}
		Game.sessionKey = null;
		if (RecordConnection.current == this) {
			RecordConnection.current = null;
		}
	}
}
