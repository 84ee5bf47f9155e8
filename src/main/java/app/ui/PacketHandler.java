/*
 * Decodes the server's binary packets for the game client and applies each one to shared state:
 * the static Game fields (hero, actors, notices, world, options) and the Game instance passed to
 * the constructor. handlePacket checks the declared length, reads the command number from bytes 3
 * and 4, and sends numbers up to 1600 to handleLow and higher ones to handleHigh. Both handlers
 * first read a status byte that gives either the payload start or an error code. Each case then
 * reads its fields in order with a moving offset p, updates hero or client fields, and usually
 * asks the client to refresh the screen id that shows them. Once a handler returns, handlePacket
 * ends any request-and-reply wait the client was blocked on.
 */
package app.ui;

public final class PacketHandler {

	/**
	 * Sequence byte copied from byte 5 of the last successful reply; case 1662 compares it with
	 * the hero's three requestSeqs to learn which quest slot request is being answered.
	 */
	byte flag;

	/**
	 * The client instance whose UI fields, paging counters and screens the handlers update; Game's
	 * static members are reached through the class instead.
	 */
	Game client;

	PacketHandler(Game client) {
		this.client = client;
	}

	/**
	 * Reads count entries of one code byte, one length byte and that many UTF-8 bytes into the
	 * parallel codes and names arrays, which the caller allocates with at least count elements.
	 * Returns the bytes consumed so the caller can advance; for example, two entries with names of
	 * 3 and 1 bytes take (2 + 3) + (2 + 1) = 8 bytes.
	 */
	private static int readStringArray(byte[] data, int pos, int count,
			byte[] codes, String[] names) {
		int p = pos;
		for (int i = 0; count > 0 && i < count; i++) {
			codes[i] = data[p++];
			int l = data[p++];
			names[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
		}
		return p - pos;
	}

	/**
	 * Applies one shop listing record keyed by a bag row type and slot. With index -1 it looks up
	 * the existing listing for that bag item; otherwise it fills items[index], creating the Item
	 * from the bag item when that position is empty. Returns the bytes consumed so readShop can
	 * walk consecutive records.
	 */
	private static int readItemSlot(byte[] data, int pos, Item[] items, int index) {
		int p = pos;
		byte type = data[p++];
		int slot = data[p++] & 0xff;
		// The bag item the listing refers to; its stackCount and pinned flag change together with
		// the listing below.
		Item source = Game.hero.skillTable[type][slot];
		if (index != -1 && items[index] == null) {
			items[index] = new Item(source);
		} else if (index == -1) {
			// Matches on both setIndex and slotIndex because a slot number only identifies an item
			// within one bag row.
			for (int j = 0; j < items.length; j++) {
				if (items[j] != null && items[j].setIndex == type
						&& items[j].slotIndex == slot) {
					index = j;
					break;
				}
			}
		}
		int read;
		// An applied record reads two 2-byte counts, one type byte and a 4-byte value after the 2
		// key bytes, 11 bytes in all.
		if (index != -1 && source != null) {
			source.stackCount = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			items[index].stackCount = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			items[index].defaultType = data[p++];
			items[index].altValue = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			// Pinned marks the bag item as listed; a listing whose stackCount drops to 0 is
			// removed from the hero's store and its bag item is released.
			source.pinned = true;
			if (items[index].stackCount == 0) {
				Game.hero.storeItems[index] = null;
				source.pinned = false;
			}
			read = p - pos;
		} else {
			if (index != -1) {
				Game.hero.storeItems[index] = null;
			}
			// When the record is not applied, the reported length is the 2 key bytes plus 8 more,
			// and any listing found at index is dropped from the store.
			read = p + 8 - pos;
		}
		return read;
	}

	/**
	 * Handles command numbers above 1600. Byte 2 is a status: 1 means success, with a sequence
	 * byte at 5 and the payload from 6; 0 means failure, with a 2-byte error code at 5 and 6 and
	 * the payload from 7; any other value leaves p at 0.
	 */
	private void handleHigh(int hdr, byte[] data) {
		int p;
		int error;
		if (data[2] == 1) {
			flag = data[5];
			p = 6;
			error = 0;
		} else if (data[2] == 0) {
			error = ByteUtil.readBigEndian(data, 5, 2);
			p = 7;
		} else {
			p = 0;
			error = 0;
		}
		// A nonzero error code is handed to the network layer and no payload is parsed; a failure
		// status whose code reads 0 falls through and is parsed from byte 7.
		if (error != 0) {
			if (Game.net != null) {
				Game.net.handleEvent(error);
			}
			return;
		}
		// Every case returns straight away except 1967 and 1968, which break out of the switch and
		// so are the only commands that reach the readMarks call after it.
		switch (hdr) {
		// Durability updates chosen by a kind byte: 1 and 2 set one equip slot or one slot of bag
		// row 0, 3 and 4 trigger refreshes, and 5 and 6 carry lists of the same updates. Whatever
		// the kind, refreshSkills2 runs afterwards.
		case 1603: {
			int kind = data[p++];
			switch (kind) {
			case 1: {
				int slot = data[p++] & 0xff;
				// Only kind 1 checks the slot against the equip array and for null; an
				// out-of-range or empty slot leaves everything unchanged.
				if (slot < Game.hero.equipSlots.length && Game.hero.equipSlots[slot] != null) {
					Game.hero.equipSlots[slot].durability = (short) ByteUtil.readBigEndian(data, p, 2);
				}
				break;
			}
			case 2: {
				// Kind 2 reads the slot without advancing p, so the durability is taken from p +
				// 1.
				int slot = data[p] & 0xff;
				Game.hero.skillTable[0][slot].durability = (short) ByteUtil.readBigEndian(data, p + 1, 2);
				break;
			}
			case 3:
				Game.hero.refreshItemSlots();
				break;
			case 4:
				Game.hero.refreshCooldowns();
				break;
			case 5:
				// Each listed entry is a slot byte plus a 2-byte durability, so n = 2 consumes 1 +
				// 2 * 3 = 7 bytes.
				for (int n = data[p++] & 0xff; n > 0; n--) {
					int slot = data[p++] & 0xff;
					Game.hero.equipSlots[slot].durability = (short) ByteUtil.readBigEndian(data, p, 2);
					p += 2;
				}
				break;
			case 6:
				for (int n = data[p++] & 0xff; n > 0; n--) {
					int slot = data[p++] & 0xff;
					Game.hero.skillTable[0][slot].durability = (short) ByteUtil.readBigEndian(data, p, 2);
					p += 2;
				}
				break;
			default:
				break;
			}
			Game.hero.refreshSkills2();
			return;
		}
		// Rebuilds the party (character) list: every member slot is cleared, 16 bytes are skipped,
		// then a count byte is followed by that many member records.
		case 1606: {
			for (int j = 0; client.partyMembers != null && j < client.partyMembers.length; j++) {
				client.partyMembers[j] = null;
			}
			client.partyCount = 0;
			client.partyLoaded = false;
			p += 16;
			client.partyCount = 0;
			int n = data[p++] & 0xff;
			// partyLoaded is set before the members are read, so it is true even when the count is
			// 0.
			client.partyLoaded = true;
			if (n > 0) {
				for (int j = 0; j < n; j++) {
					client.partyMembers[j] = new BattleHero(0);
					// readTemplates returns the length of the record it read, which lets members
					// be packed one after another.
					p += client.partyMembers[j].readTemplates(data, p);
					client.partyCount++;
				}
			}
			return;
		}
		case 1609:
			Game.hero.readSkillData(data, p, (byte) 16);
			return;
		// Level-up: a level byte, then n bonus pairs of an attribute index byte and a 2-byte
		// value. Each pair appends the attribute's name, a plus sign and the value to bonus, so
		// attribute 3 with value 12 adds attributeNames[3] + "+12".
		case 1611: {
			Actor hero = Game.hero;
			hero.level = data[p++];
			int n = data[p++] & 0xff;
			String bonus = " ";
			for (; n > 0; n--) {
				int attr = data[p++] & 0xff;
				bonus = bonus + Texts.attributeNames[attr];
				int value = ByteUtil.readBigEndian(data, p, 2);
				bonus = bonus + "+" + value;
				p += 2;
			}
			(new byte[1])[0] = 0;
			(new byte[1])[0] = 5;
			short[] effects = {3};
			// Only the low 28 bits of Game.now are kept, as in case 1511; for example 0x123456789
			// becomes 0x3456789.
			int time = (int) (Game.now & 0xfffffffL);
			// Applies effect id 3 to the hero before the level-up line is posted to chat as a
			// system message.
			Game.hero.applyBuffs(effects, 2, false, time, 0);
			ChatMessage msg = new ChatMessage();
			msg.setMessage("恭喜你升级了！升到了" + Game.hero.level + "级！" + bonus,
					(byte) 9, 0, (byte) 0, "系统", null);
			client.addMessage(msg);
			return;
		}
		case 1613:
			Game.hero.readSkillData(data, p, (byte) 2);
			return;
		// Adds a newly created character at position partyCount and asks the server for its
		// details with a 1607 query sent under command 1850 and a timeout argument of 300000.
		case 1615: {
			client.partyMembers[client.partyCount] = new BattleHero(0);
			client.partyMembers[client.partyCount].readTemplates(data, p);
			byte[] request = Game.net.queryBytes(1607,
					client.partyMembers[client.partyCount].entityId);
			Game.net.send(1850, (byte) 0, request, 300000);
			// The first character created also becomes Game.hero and is registered in Game.actors.
			if (Game.hero == null) {
				Game.hero = new BattleHero(
						client.partyMembers[client.partyCount].entityId, client);
				Game.actors.addItem(Game.hero);
			}
			client.loadReason = 0;
			client.idleTime = 0L;
			Game.loadStage = 2;
			client.switchScreen(15);
			// Moves partyCount past the new member and any filled slots after it, stopping at 4;
			// with partyCount 1 and slot 2 taken but slot 3 empty it ends at 3.
			do {
				client.partyCount++;
			} while (client.partyCount < 4
					&& client.partyMembers[client.partyCount] != null);
			return;
		}
		// Removes a character by 4-byte id: each matching slot found by the scan is closed up by
		// moving the later members forward, the last slot is cleared and partyCount drops by one.
		case 1618: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			for (byte j = 0; j < client.partyMembers.length; j++) {
				if (client.partyMembers[j] != null && Game.roleId(client.partyMembers[j]) == id) {
					// the roles after it move up
					System.arraycopy(client.partyMembers, j + 1, client.partyMembers, j, client.partyMembers.length - j - 1);
					client.partyMembers[client.partyMembers.length - 1] = null;
					client.partyCount--;
				}
			}
			return;
		}
		case 1622:
			// Reads the hero's slot rows in mode 2; the next lines then point the warehouse fields
			// at the hero's sleep arrays.
			Game.hero.readSkillSlots(data, p, 2);
			// the warehouse rows are the ones 1625, 1628 and 1698 change and the warehouse screen shows
			Game.hero.storage = Game.hero.sleepSlots;
			// These are reference assignments, so writes through storage, storageVersions and
			// storageSizes in 1625, 1628 and 1698 also change sleepSlots, tryFlags and skipCounts.
			Game.hero.storageVersions = Game.hero.tryFlags;
			Game.hero.storageSizes = Game.hero.skipCounts;
			client.refreshScreen(ArtifactScreen.WAREHOUSE);
			return;
		case 1625:
			readStorageItem(data, p);
			client.refreshScreen(ArtifactScreen.WAREHOUSE);
			return;
		case 1628:
			swapSleepSlots(data, p);
			client.refreshScreen(ArtifactScreen.WAREHOUSE);
			return;
		// Panel commands first read their panel data and then call openPanel, which clears the
		// data of the other panel kinds before opening client.panelId.
		case 1632:
			readMenuEntries(data, p);
			openPanel(1632);
			return;
		case 1634:
			showCraftResult(data, p, client.craftGuide);
			return;
		case 1638:
			readGoodsList(data, p);
			openPanel(1638);
			return;
		case 1642:
			readCodeTables(data, p);
			return;
		// These three commands share one layout, each replacing mapA with a freshly read basic
		// section.
		case 1645:
		case 1652:
		case 1656:
			client.mapA = new MapSection();
			client.mapA.readBasic(data, p);
			return;
		case 1647:
			Game.hero.readSkillData(data, p, (byte) 64);
			client.refreshScreen(1122);
			return;
		// Hero position update: two 2-byte coordinates, then an optional byte that decides whether
		// the hero's state is reset.
		case 1650: {
			short x = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			short y = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			// While the hero is casting it walks to the point with range maxRange << 2 (four times
			// maxRange, so 30 gives 120); otherwise it is placed there directly.
			if (Game.hero.isCasting) {
				Game.hero.moveTo(x, y, Game.hero.stanceValue, BattleHero.maxRange << 2);
			} else {
				Game.hero.setPos(x, y, (byte) 0, (byte) 0);
			}
			Game.hero.lastEventTime = Game.hero.nowTime();
			// A trailing byte of 0 or less keeps the current state; a positive byte, or no byte at
			// all, calls resetAll.
			if (data.length > p && data[p] <= 0) {
				return;
			}
			Game.hero.resetAll();
			return;
		}
		// Replaces mapB with a compact section; 1654 opens screen 1158 and sets the auto-move step
		// count, 1658 opens screen 1154 and sets the auto-follow step count, both from the section
		// size.
		case 1654:
		case 1658:
			client.mapB = new MapSection();
			client.mapB.readCompact(data, p);
			if (hdr == 1654) {
				client.switchScreenNow(1158);
				client.playback.autoMoveSteps = client.mapB.size;
			} else if (hdr == 1658) {
				client.switchScreenNow(1154);
				client.playback.autoFollowSteps = client.mapB.size;
			}
			// Playback waiting on this data is restarted once, and its pending flag is cleared
			// first.
			if (client.playback.pending) {
				client.playback.pending = false;
				client.playback.restart();
			}
			return;
		// Matches the header's sequence byte against the three outstanding quest slot requests; a
		// reply that matches none of them is ignored.
		case 1662: {
			int i = -1;
			if (flag == Game.hero.requestSeqs[0]) {
				i = 0;
			} else if (flag == Game.hero.requestSeqs[1]) {
				i = 1;
			} else if (flag == Game.hero.requestSeqs[2]) {
				i = 2;
			}
			if (i != -1) {
				// The request's sequence is set to -1 so a repeated reply carrying the same
				// sequence is not applied twice.
				Game.hero.requestSeqs[i] = -1;
				client.dataReady = true;
				if (Game.hero.questSlot == null) {
					Game.hero.questSlot = new QuestSlot(Game.hero);
				}
				Game.hero.questSlot.readSlot(data, p, i);
				client.refreshScreen(1205);
			}
			return;
		}
		// Item state change: a sold flag byte, a 4-byte key and a 4-byte value. A sold entry gets
		// flag 2, is appended to slotEntries, and slotValues[1] counts it.
		case 1666: {
			boolean sold = data[p++] == 1;
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			ObjectDefinition entry = Game.hero.questSlot.findEntryByKey(id, 0);
			if (entry != null) {
				entry.value = ByteUtil.readBigEndian(data, p, 4);
				if (sold) {
					entry.flag = 2;
					if (Game.hero.questSlot.slotEntries != null) {
						Game.hero.questSlot.slotEntries.add(entry);
						Game.hero.questSlot.slotValues[1]++;
					}
				}
			}
			// Screen 1205 is refreshed whether or not the key was found.
			client.refreshScreen(1205);
			return;
		}
		case 1668:
			Game.hero.questSlot.removeEntry(ByteUtil.readBigEndian(data, p, 4));
			client.refreshScreen(1205);
			return;
		case 1670:
			client.dataReady = true;
			if (Game.hero.questSlot == null) {
				Game.hero.questSlot = new QuestSlot(Game.hero);
			}
			Game.hero.questSlot.readEntries(data, p);
			return;
		// Adds one new entry to the pending list, which is created on first use, counts it in
		// slotValues[2], shows a notice, and asks again for slot data 0 and 2 using their current
		// rates.
		case 1671: {
			ObjectDefinition entry = new ObjectDefinition();
			entry.readFrom(data, p);
			if (Game.hero.questSlot.pendingEntries == null) {
				Game.hero.questSlot.pendingEntries = new ObjectList();
			}
			Game.hero.questSlot.pendingEntries.add(entry);
			Game.hero.questSlot.slotValues[2]++;
			client.showNotice("添加拍卖物品成功!", (byte) 2, 0);
			Game.hero.questSlot.requestSlotData(0, Game.hero.questSlot.slotRates[0]);
			Game.hero.questSlot.requestSlotData(2, Game.hero.questSlot.slotRates[2]);
			return;
		}
		case 1677:
			readItemEntries(data, p);
			return;
		// Lock change: kind, version, slot, locked flag and bag row type. Kind 1 addresses a bag
		// slot and records the row version; kind 3 addresses an equip slot and records the equip
		// version.
		case 1680: {
			byte kind = data[p++];
			byte version = data[p++];
			byte slot = data[p++];
			boolean locked = data[p++] != 0;
			// The type byte is the last field read, so p is not advanced past it.
			byte type = data[p];
			Item item = null;
			if (kind == 1) {
				Game.hero.rowFlags[type] = version;
				Game.hero.skillTable[type][slot].locked = locked;
				item = Game.hero.skillTable[type][slot];
			} else if (kind == 3) {
				Game.hero.equipVersion = version;
				Game.hero.equipSlots[slot].locked = locked;
				item = Game.hero.equipSlots[slot];
			}
			boolean tracked = false;
			byte trackedBag = 0;
			if (client.trackedItem != null) {
				tracked = true;
				// bagNumber is one-based while bag rows are indexed from 0, so bag number 1 maps
				// to row 0, as in case 1570.
				trackedBag = (byte) (client.trackedItem.bagNumber - 1);
			}
			// On screen 1154 an item that is now unlocked is sent straight on as a shop item
			// action (the row version is sent as 0 when selling) and the screen closes.
			if (Game.screen.id == 1154 && !item.locked) {
				byte bagVersion = !client.shopSelling ? Game.hero.rowFlags[type] : (byte) 0;
				Game.net.sendItemAction(Game.hero.targetId, bagVersion, item, client.shopSelling,
						true, tracked, (byte) 0, trackedBag, client.trackedItem, PacketConnection.SHOP_ITEM);
				client.closeScreen();
			}
			Game.hero.refreshLook();
			return;
		}
		// Equip slot update: version, slot, a 2-byte count and 2 more bytes that are skipped. A
		// count of 0 empties the slot and returns before the equipment screen is refreshed.
		case 1681: {
			BattleHero hero = Game.hero;
			hero.equipVersion = data[p++];
			int slot = data[p++] & 0xff;
			short count = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2 + 2;
			if (count == 0) {
				Game.hero.equipSlots[slot] = null;
				return;
			}
			if (data[p++] != 0) {
				// a fresh Item, as 1570 makes: readItem only ever sets its flags (a mended item is no longer shattered)
				Item old = Game.hero.equipSlots[slot];
				Item item = Game.hero.equipSlots[slot] = new Item();
				item.readItem(data, p, (byte) 4, 0);
				item.slotIndex = slot;
				if (Game.screen.ui != null && Game.screen.ui.popup != null && Game.screen.ui.popup.target == old) {
					// the open tooltip shows the new Item, its details asked for again (1565)
					Game.screen.ui.popup.target = client.inspectItem = item;
					// Game.slotCode maps the equip slot index to the code the query sends.
					Game.net.sendEquipQuery(hero.equipVersion, Game.slotCode(slot));
				}
			}
			client.refreshScreen(ArtifactScreen.EQUIPMENT);
			return;
		}
		// Player-kill modes: a 2-byte count of records, each a 4-byte actor id and a mode byte
		// that is stored on that actor when it is found in Game.actors.
		case 1682: {
			int n = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			for (int j = 0; j < n; j++) {
				int id = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Actor a = Game.actors.findById(id);
				if (a != null) {
					a.pkMode = data[p++];
				}
			}
			return;
		}
		// Generic panel: a 2-byte panel id, a title, then n raw blocks. Each block is a tag byte,
		// a 2-byte body length and the body, so size is that length + 3; bytes 7, 0, 5 give an
		// 8-byte block, which is copied whole.
		case 1687: {
			client.panelId = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int l = data[p++] & 0xff;
			client.panelTitle = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			int n = data[p++] & 0xff;
			client.panelBlocks = new ObjectList();
			for (; n > 0; n--) {
				int size = ByteUtil.readBigEndian(data, p + 1, 2) + 3;
				byte[] block = new byte[size];
				System.arraycopy(data, p, block, 0, size);
				p += size;
				client.panelBlocks.add(block);
			}
			openPanel(1687);
			return;
		}
		case 1694:
			Game.hero.preferenceFlags = ByteUtil.readBigEndian(data, p, 4);
			client.showNotice("设置成功！", (byte) 2, 0);
			return;
		// Resizes bag rows: for each row it reads the row index, a version byte and a new length,
		// and replaces the row with an array of that length whose first elements are the old row's
		// items.
		case 1697: {
			int n = data[p++] & 0xff;
			for (int i = 0; i < n; i++) {
				int ptype = data[p++] & 0xff;
				byte version = data[p++];
				int len0 = data[p++] & 0xff;
				Item[] nitem = new Item[len0];
				System.arraycopy(Game.hero.skillTable[ptype], 0, nitem, 0,
						Game.hero.skillTable[ptype].length);
				Game.hero.skillTable[ptype] = nitem;
				Game.hero.rowFlags[ptype] = version;
				Game.hero.skillCounts[ptype] = len0;
				// maxSlotCount only ever grows here, so it holds the longest row length seen so
				// far.
				if (len0 > Game.hero.maxSlotCount) {
					Game.hero.maxSlotCount = len0;
				}
			}
			client.refreshScreen(1127);
			return;
		}
		// Same resize for the warehouse rows; when storage has not been set up by 1622 the entries
		// are left unread and only the refresh happens.
		case 1698: {
			int n = data[p++] & 0xff;
			if (Game.hero.storage != null) {
				for (int i = 0; i < n; i++) {
					int ptype = data[p++] & 0xff;
					byte version = data[p++];
					int len0 = data[p++] & 0xff;
					Item[] nitem = new Item[len0];
					System.arraycopy(Game.hero.storage[ptype], 0, nitem, 0,
							Game.hero.storage[ptype].length);
					Game.hero.storage[ptype] = nitem;
					Game.hero.storageVersions[ptype] = version;
					Game.hero.storageSizes[ptype] = len0;
				}
			}
			client.refreshScreen(ArtifactScreen.WAREHOUSE);
			return;
		}
		// Team invitation: 2 bytes are skipped, then a 2-byte length and the UTF-8 invitation text
		// shown in the confirmation.
		case 1702:
		case 1704: {
			p += 2;
			int l = ByteUtil.readBigEndian(data, p, 2);
			client.inviteText = ByteUtil.decodeUtf8(data, p + 2, l);
			// the invitation asks: its second label accepts, the first or Back declines
			Game.showConfirm(client.inviteText, new String[] {"取消", Texts.teamAcceptActions[1]}, new Runnable() {
				public void run() {
					Game.net.acceptTeam();
				}
			});
			return;
		}
		// Guild data: a 2-byte id, a name, then n member records of a 2-byte id, a name, a flag
		// byte and 2, 2, 4, 2 and 2-byte numbers, which is 16 bytes plus the name length each.
		case 1717: {
			Game.hero.guildId = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int cl = data[p++] & 0xff;
			Game.hero.guildName = ByteUtil.decodeUtf8(data, p, cl);
			p += cl;
			int n = data[p++] & 0xff;
			// A count of 0 leaves any earlier member array in place instead of replacing it with
			// an empty one.
			if (n > 0) {
				Game.hero.guildMembers = new ConfigEntry[n];
			}
			for (int j = 0; j < n; j++) {
				Game.hero.guildMembers[j] = new ConfigEntry();
				Game.hero.guildMembers[j].id = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				int l = data[p++] & 0xff;
				Game.hero.guildMembers[j].name = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				ConfigEntry entry = Game.hero.guildMembers[j];
				entry.members = data[p++] == 1;
				Game.hero.guildMembers[j].sortOrder = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.hero.guildMembers[j].maxLevel = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.hero.guildMembers[j].minLevel = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Game.hero.guildMembers[j].minLevel2 = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.hero.guildMembers[j].lastActive = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
			}
			client.refreshScreen(1190);
			client.refreshScreen(1194);
			return;
		}
		// Guild notice text, read after 2 skipped bytes with a 2-byte length; it is kept on the
		// hero and copied to the guild panel.
		case 1719: {
			p += 2;
			String text = ByteUtil.decodeUtf8(data, p + 2, ByteUtil.readBigEndian(data, p, 2));
			Game.hero.guildNotice = text;
			client.guildPanel.notice = text;
			client.refreshScreen(1190);
			return;
		}
		// Guild motto with the same layout as 1719's notice.
		case 1727: {
			p += 2;
			String text = ByteUtil.decodeUtf8(data, p + 2, ByteUtil.readBigEndian(data, p, 2));
			Game.hero.guildMotto = text;
			client.guildPanel.motto = text;
			client.refreshScreen(1190);
			return;
		}
		// Partner link: a flag byte of 1 is followed by a 4-byte id and a name; any other value
		// clears the id and stores a fixed placeholder name.
		case 1731: {
			if (data[p++] == 1) {
				Game.hero.partnerId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				int l = data[p] & 0xff;
				Game.hero.partnerName = ByteUtil.decodeUtf8(data, p + 1, l);
				return;
			}
			Game.hero.partnerId = 0;
			Game.hero.partnerName = "无";
			return;
		}
		case 1735:
			Game.hero.readNames(data, p);
			return;
		case 1739:
			Game.hero.readNameLists(data, p);
			return;
		// Rebuilds both notice lists from scratch. A 2-byte-length title is followed by n
		// descriptors; a descriptor is kept only when its payload condition evaluates to 0 or
		// more, and goes to announcements for kind 1 or to numbered notices for kind 2.
		case 1741: {
			Game.announcements = new ObjectList();
			Game.numberedNotices = new ObjectList();
			int l = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			Game.noticeTitle = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			for (int n = data[p++] & 0xff; n > 0; n--) {
				Descriptor d = new Descriptor();
				p += d.readFull(data, p);
				if (ByteUtil.evaluateCondition(d.payload, 0) >= 0) {
					if (d.kind == 1) {
						Game.announcements.add(d);
					} else if (d.kind == 2) {
						Game.numberedNotices.add(d);
						// Numbered captions get their one-based position in the list, so the third
						// kept notice is shown as "3." plus its caption.
						d.caption = Game.numberedNotices.size + "." + d.caption;
					}
				}
			}
			// noticeVersion counts rebuilds and wraps from 31 back to 8, so the sequence runs 29,
			// 30, 8, 9 and so on.
			client.noticeVersion++;
			if (client.noticeVersion > 30) {
				client.noticeVersion = 8;
			}
			return;
		}
		// Inserts or replaces one notice, matched on index within the list chosen by its kind;
		// unlike 1741 no condition is checked and no number is added to the caption.
		case 1742: {
			Descriptor d = new Descriptor();
			d.readFull(data, p);
			ObjectList list;
			if (d.kind == 1) {
				list = Game.announcements;
			} else if (d.kind == 2) {
				list = Game.numberedNotices;
			} else {
				list = null;
			}
			// A descriptor of any other kind ends up in no list the client keeps.
			if (list == null) {
				new ObjectList().add(d);
				return;
			}
			boolean replaced = false;
			for (int j = 0; j < list.size; j++) {
				if (((Descriptor) list.items[j]).index == d.index) {
					list.set(d, j);
					replaced = true;
					break;
				}
			}
			if (!replaced) {
				list.add(d);
			}
			return;
		}
		// Removes the notice with a 2-byte index, checking announcements first; the numbered list
		// is searched only when no announcement matched, and at most one entry is removed.
		case 1743: {
			int id = ByteUtil.readBigEndian(data, p, 2);
			boolean removed = false;
			if (Game.announcements != null && Game.announcements.size > 0) {
				for (int j = 0; j < Game.announcements.size; j++) {
					if (((Descriptor) Game.announcements.items[j]).index == id) {
						removed = true;
						Game.announcements.removeAt(j);
						break;
					}
				}
			}
			if (!removed && Game.numberedNotices != null && Game.numberedNotices.size > 0) {
				for (int j = 0; j < Game.numberedNotices.size; j++) {
					if (((Descriptor) Game.numberedNotices.items[j]).index == id) {
						Game.numberedNotices.removeAt(j);
						return;
					}
				}
			}
			return;
		}
		// Same filtering as 1741 but without a title or version bump; both lists must already
		// exist because they are cleared, not recreated.
		case 1744: {
			int n = data[p++] & 0xff;
			Game.announcements.clear();
			Game.numberedNotices.clear();
			for (; n > 0; n--) {
				Descriptor d = new Descriptor();
				p += d.readFull(data, p);
				if (ByteUtil.evaluateCondition(d.payload, 0) >= 0) {
					if (d.kind == 1) {
						Game.announcements.add(d);
					} else if (d.kind == 2) {
						Game.numberedNotices.add(d);
						d.caption = Game.numberedNotices.size + "." + d.caption;
					}
				}
			}
			return;
		}
		// Replaces the daily quest list; each Quest reads its own state and returns its length so
		// the next one starts right after it.
		case 1747: {
			Game.hero.dailyQuests.clear();
			int n = data[p++] & 0xff;
			while (--n >= 0) {
				Quest qs = new Quest(Game.hero);
				p += qs.readState(data, p);
				Game.hero.dailyQuests.add(qs);
			}
			return;
		}
		case 1749:
			Game.hero.readTitles(data, p);
			return;
		case 1751:
			client.closeMenu();
			return;
		// Actor detail by kind: 1 reads attributes, 2 reads skills and refreshes screen 1131; an
		// unknown actor or other kind is ignored.
		case 1752: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			byte kind = data[p++];
			Actor a = Game.actors.findById(id);
			if (a != null) {
				if (kind == 1) {
					a.readAttrs(data, p);
					return;
				}
				if (kind == 2) {
					a.readSkills(data, p, false);
					client.refreshScreen(1131);
					return;
				}
			}
			return;
		}
		// Reads an update with mask 0x80; when the actor is not known it is read into a new Actor
		// that is not added to Game.actors.
		case 1753: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			Actor a = Game.actors.findById(id);
			(a == null ? new Actor(null, id, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0)
					: a).readUpdate(data, p + 4, (byte) 0x80);
			return;
		}
		// Per-actor skill data for one slot: a flag byte of 1 means the data follows, anything
		// else clears the slot with null.
		case 1754: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor a = Game.actors.findById(id);
			if (a == null) {
				a = new Actor(null, id, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
			}
			byte slot = data[p++];
			if (data[p++] == 1) {
				a.setSkillData(slot, data, p);
				return;
			}
			a.setSkillData(slot, null, 0);
			return;
		}
		// Reads n headers and keeps only those whose id is not -1, in arrival order; ids 5, -1 and
		// 7 leave huds holding the first and third. A count of 0 leaves huds as an empty array.
		case 1756: {
			int n = data[p++] & 0xff;
			TreeNode[] bends = new TreeNode[n];
			Game.hero.huds = bends;
			if (n > 0) {
				int cl = 0;
				for (int i = 0; i < n; i++) {
					bends[i] = new TreeNode(0);
					p += bends[i].readHeader(data, p);
					if (bends[i].id != -1) {
						cl++;
					}
				}
				Game.hero.huds = new TreeNode[cl];
				int ta = 0;
				for (int i = 0; i < n; i++) {
					if (bends[i].id != -1) {
						Game.hero.huds[ta++] = bends[i];
					}
				}
			}
			client.refreshScreen(1131);
			return;
		}
		// Inspected player's details, read in a fixed order with each reader returning its length:
		// id, equipment, skill data, optional pet, optional mentor, skill list, optional sprite
		// group and marks.
		case 1758:
			if (client.inspected != null) {
				client.inspected.entityId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				p += client.inspected.readEquipmentBrief(data, p);
				p += client.inspected.readSkillData(data, p, (byte) -1);
				// A pet flag of 1 reads into the existing inspectedPet and applies its mount to
				// the inspected player; otherwise inspectedPet is dropped.
				if (data[p++] == 1) {
					p += client.inspectedPet.readCore(data, p);
					client.inspected.setMount(client.inspectedPet.extraA, client.inspectedPet.extraB);
					client.refreshScreen(1178);
				} else {
					client.inspectedPet = null;
				}
				if (data[p++] == 1) {
					client.inspected.mentor = new ItemRecord2();
					client.inspected.mentor.id = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					int l = data[p++] & 0xff;
					client.inspected.mentor.title = ByteUtil.decodeUtf8(data, p, l);
					p += l;
				} else {
					client.inspected.indexSkills = null;
				}
				int n = data[p++] & 0xff;
				if (n > 0) {
					client.inspected.indexSkills = new ObjectList();
					for (; n > 0; n--) {
						Skill sd = new Skill();
						// Each skill in the list is read twice in a row, with modes 16 and 1, and
						// both lengths are added to p.
						p += sd.readFromBytes(data, p, (byte) 16);
						p += sd.readFromBytes(data, p, (byte) 1);
						client.inspected.indexSkills.add(sd);
					}
				}
				if (data[p++] == 1) {
					client.inspected.spriteGroups = new SpriteGroup[1];
					client.inspected.spriteGroups[0] = new SpriteGroup();
					p += client.inspected.spriteGroups[0].readData(data, p, true);
				}
				client.inspected.readMarks(data, p);
			}
			return;
		case 1761: {
			short title = (short) ByteUtil.readBigEndian(data, p, 2);
			Game.hero.setTitle(title, true);
			client.refreshScreen(1131);
			return;
		}
		// Sub-actor (pet) list: the array gets the capacity from the first byte but only the count
		// from the second byte is filled. Each enabled pet sets the hero's mount and activePet, so
		// the last enabled one wins.
		case 1763: {
			int capacity = data[p++] & 0xff;
			BattleHero hero = Game.hero;
			hero.subActorCount = data[p++];
			Game.hero.subActors = new Actor2[capacity];
			for (int j = 0; j < Game.hero.subActorCount; j++) {
				Game.hero.subActors[j] = new Actor2(null, 0);
				p += Game.hero.subActors[j].readCore(data, p);
				p += Game.hero.subActors[j].readAttrs(data, p);
				if (Game.hero.subActors[j].enabled) {
					Game.hero.setMount(Game.hero.subActors[j].extraA, Game.hero.subActors[j].extraB);
					Game.hero.activePet = (byte) j;
				}
				int mountId = Game.hero.subActors[j].extraA;
				// A pet with extraA 0 gets bit 0x10 set; otherwise setKeyPressed is called with
				// that value.
				if (mountId == 0) {
					Game.hero.subActors[j].flags |= 0x10;
				} else {
					Game.hero.subActors[j].setKeyPressed(mountId);
				}
			}
			client.refreshScreen(1178);
			return;
		}
		// readCore returns its length, so the item data is read from p plus that length.
		case 1765: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			Actor2 pet = Game.hero.findSubActor(id);
			if (pet != null) {
				pet.readItems(data, pet.readCore(data, p) + p);
				pet.flagged = true;
				client.refreshScreen(1178);
			}
			return;
		}
		case 1770: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor2 pet = Game.hero.findSubActor(id);
			if (pet != null) {
				pet.readEffects(data, p);
				client.refreshScreen(1178);
			}
			return;
		}
		// Swaps a bag item with a pet's bead slot: pet id, row type, row version, bag slot, pet
		// tag, bead slot and a bound flag. Both items get their slot fields fixed after the swap.
		case 1773: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor2 pet = Game.hero.findSubActor(id);
			byte ptype = data[p++];
			Game.hero.rowFlags[ptype] = data[p++];
			int slot = data[p++] & 0xff;
			pet.tag = data[p++];
			int beadSlot = data[p++] & 0xff;
			Item src = pet.slots[beadSlot];
			pet.slots[beadSlot] = Game.hero.skillTable[ptype][slot];
			Game.hero.skillTable[ptype][slot] = src;
			if (Game.hero.skillTable[ptype][slot] != null) {
				Game.hero.skillTable[ptype][slot].slotIndex = slot;
				Game.hero.skillTable[ptype][slot].setIndex = ptype;
			}
			if (pet.slots[beadSlot] != null) {
				pet.slots[beadSlot].slotIndex = beadSlot;
				pet.slots[beadSlot].bound = data[p] == 1;
			}
			ChatMessage msg = new ChatMessage();
			msg.setMessage("更换坐骑灵珠成功", (byte) 9, 0, (byte) 0, null, null);
			client.addMessage(msg);
			client.refreshScreen(1178);
			return;
		}
		// Updates one pet with mask 0x80, then sets activePet to the first enabled pet, or -1 if
		// none is enabled.
		case 1777: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor a = Game.hero.findSubActor(id);
			if (a != null) {
				a.readUpdate(data, p, (byte) 0x80);
			}
			client.refreshScreen(1178);
			Game.hero.activePet = -1;
			for (int j = 0; Game.hero.subActors != null && j < Game.hero.subActorCount; j++) {
				if (Game.hero.subActors[j].enabled) {
					Game.hero.activePet = (byte) j;
					return;
				}
			}
			return;
		}
		case 1780: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			Game.hero.findSubActor(id).readAttrs(data, p + 4);
			client.refreshScreen(1178);
			return;
		}
		case 1782: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			Game.hero.removeMinion(id);
			client.refreshScreen(1178);
			return;
		}
		// Resizes the pet array to the new capacity byte, keeping the existing pets at the front.
		case 1784: {
			Actor2[] pets = new Actor2[data[p] & 0xff];
			System.arraycopy(Game.hero.subActors, 0, pets, 0, Game.hero.subActors.length);
			Game.hero.subActors = pets;
			client.refreshScreen(1178);
			return;
		}
		// Appends a new pet at subActorCount and increments the count.
		case 1787: {
			Actor2 pet = new Actor2("", 0);
			pet.readCore(data, p);
			Game.hero.subActors[Game.hero.subActorCount++] = pet;
			client.refreshScreen(1178);
			return;
		}
		// Item timer update: row index, row version and one byte that is skipped (hence p += 2),
		// then a 4-byte item id; a found item gets an extra kind byte and two 8-byte times.
		case 1790: {
			int ptype = data[p++] & 0xff;
			Game.hero.rowFlags[ptype] = data[p];
			p += 1 + 1;
			int itemId = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Item sd = Game.hero.findSkillHelper(itemId, ptype);
			if (sd != null) {
				sd.extraKind = data[p++];
				sd.effectTimeA = ByteUtil.readLong(data, p, 8);
				sd.effectTimeB = ByteUtil.readLong(data, p + 8, 8);
			}
			return;
		}
		// Upgrade result for one bag slot: level and star bytes are stored, the slot becomes the
		// upgrade target with no source, and parsed is cleared on it.
		case 1792: {
			int ptype = data[p++] & 0xff;
			Game.hero.rowFlags[ptype] = data[p++];
			int slot = data[p++] & 0xff;
			Game.hero.skillTable[ptype][slot].upgradeLevel = data[p];
			Game.hero.skillTable[ptype][slot].upgradeStars = data[p + 1];
			client.upgradeSource = null;
			client.upgradeTarget = Game.hero.skillTable[ptype][slot];
			client.upgradeTarget.parsed = false;
			client.refreshScreen(1254);
			return;
		}
		// Mentor data: a nonzero flag makes or reuses the mentor record and reads three bodies in
		// a row with masks 19, 4 and 2048, each starting where the last ended.
		case 1795: {
			if (data[p++] != 0) {
				if (Game.hero.mentor == null) {
					Game.hero.mentor = new ItemRecord2();
				}
				Game.hero.mentor.flagged = true;
				int q = Game.hero.mentor.readBody(data, p, 19) + p;
				int r = q + Game.hero.mentor.readBody(data, q, 4);
				Game.hero.mentor.readBody(data, r, 2048);
				return;
			}
			Game.hero.mentor = null;
			// With no mentor, the client returns to screen 1100 only when one of the screens 1190,
			// 1194 or 1193 is showing.
			if (Game.screen.id != 1190 && Game.screen.id != 1194 && Game.screen.id != 1193) {
				return;
			}
			Game.loadStage = 2;
			client.switchScreen(1100);
			return;
		}
		case 1799:
			Game.hero.mentor.unlink(ByteUtil.readBigEndian(data, p, 4), (byte) 2);
			return;
		// Mentor list page: rank, state, a flag array, page index and total count, then n records.
		// pageCount is the rounded-up total / pageSize, so 25 rows at 10 a page give (25 - 1) / 10
		// + 1 = 3, and 0 rows still give 1.
		case 1802: {
			client.mentorRank = data[p++];
			client.mentorState = data[p++];
			int cl = data[p++] & 0xff;
			client.mentorFlags = new byte[cl];
			System.arraycopy(data, p, client.mentorFlags, 0, cl);
			p += cl;
			client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.totalCount = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			if (client.totalCount == 0) {
				client.pageCount = 1;
			} else {
				client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
			}
			int n = data[p++] & 0xff;
			client.dataReady = true;
			// The list is replaced only when the page has entries; an empty page keeps the earlier
			// array.
			if (n > 0) {
				client.mentorList = new ItemRecord2[n];
				for (int j = 0; j < n; j++) {
					client.mentorList[j] = new ItemRecord2();
					p += client.mentorList[j].readBody(data, p, 1);
				}
			}
			return;
		}
		case 1804:
			client.mentorBlock.flagged = true;
			client.mentorBlock.readBody(data, p, 13);
			return;
		// Sets byte 3 of the raw record for the given id to the byte after that id.
		case 1806: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			int index = Game.hero.mentor.indexOf(id, (byte) 1);
			((byte[]) Game.hero.mentor.itemData.items[index])[3] = data[p + 4];
			return;
		}
		case 1809:
			Game.hero.mentor.unlink(ByteUtil.readBigEndian(data, p, 4), (byte) 1);
			return;
		// Three paged lists share one header; 1812 uses a 2-byte total and mask 64, 1811 a 4-byte
		// total and mask 32, 1926 a 4-byte total and mask 4096.
		case 1811:
		case 1812:
		case 1926: {
			client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int m = 0;
			if (hdr == 1812) {
				client.totalCount = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				m = 64;
			} else {
				client.totalCount = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				if (hdr == 1811) {
					m = 32;
				} else if (hdr == 1926) {
					m = 4096;
				}
			}
			if (client.totalCount == 0) {
				client.pageCount = 1;
			} else {
				client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
			}
			client.dataReady = true;
			// The body goes to the disciples record when it exists, and to the mentor record only
			// otherwise.
			if (Game.hero.disciples != null) {
				Game.hero.disciples.readBody(data, p, m);
				return;
			}
			if (Game.hero.mentor != null) {
				Game.hero.mentor.readBody(data, p, m);
			}
			return;
		}
		case 1814:
			Game.hero.mentor.readBody(data, p, 16);
			return;
		case 1816:
			Game.hero.mentor.readBody(data, p, 8);
			return;
		// Contribution page: a body with mask 1024 is read first and its length skipped, then the
		// page header, then a body with mask 256 from the same point.
		case 1819: {
			p += Game.hero.mentor.readBody(data, p, 1024);
			client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.totalCount = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			if (client.totalCount == 0) {
				client.pageCount = 1;
			} else {
				client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
			}
			// Extra leading pages for the header rows: 4 / pageSize + 1, so a page size of 3 gives
			// 2 and a page size of 5 gives 1.
			client.headerRows = (byte) (4 / client.pageSize + 1);
			// With 12 rows at 5 a page, pageCount 3 becomes 4 and a requested page 2 becomes 3;
			// page 1 is never shifted.
			if (client.pageIndex > 1 && client.totalCount > 0) {
				client.pageIndex += client.headerRows;
			}
			if (client.totalCount > 0) {
				client.pageCount += client.headerRows;
			}
			client.dataReady = true;
			Game.hero.mentor.readBody(data, p, 256);
			client.refreshScreen(ArtifactScreen.CONTRIBUTION);
			return;
		}
		case 1821:
			Game.hero.mentor.readBody(data, p, 128);
			return;
		case 1825:
			Game.hero.mentor.points = ByteUtil.readBigEndian(data, p, 4);
			return;
		case 1831:
			Game.hero.mentor.readLinks(data, p, 1);
			return;
		case 1832:
			Game.hero.mentor.readLinks(data, p, 2);
			return;
		// Ranking tree page. The first page that arrives while dataReady is false opens screen
		// 1210, makes this page the active ranking, resets the cursor and sizes rankScores to its
		// child count.
		case 1837:
			if (client.rankPage == null) {
				client.rankPage = new TreeNode(0);
			}
			client.rankPage.read(data, p);
			if (!client.dataReady) {
				client.openScreenFull(1210, false, 0, 0, 0, false, false, true);
				client.activeRank = client.rankPage;
				client.rankCursor = 0;
				ByteUtil.rankScores = new int[client.activeRank.getChildren().size];
				ByteUtil.rankTimestamp = 0L;
			}
			client.dataReady = true;
			return;
		case 1839:
			if (client.rankPage == null) {
				client.rankPage = new TreeNode(0);
			}
			client.rankPage.readHeader(data, p);
			client.dataReady = true;
			return;
		case 1846:
			Game.hero.counters.put(new Integer(100), new Integer(ByteUtil.readBigEndian(data, p, 4)));
			return;
		case 1849:
			client.showRewards(data, p, true, 0, null);
			return;
		case 1852: {
			int n = data[p++] & 0xff;
			if (n > 0) {
				client.menuOptionIds = new byte[n];
				client.menuOptionNames = new String[n];
				for (int j = 0; j < n; j++) {
					byte id = data[p++];
					client.menuOptionIds[j] = id;
					int l = data[p++] & 0xff;
					String name = ByteUtil.decodeUtf8(data, p, l);
					client.menuOptionNames[j] = name;
					p += l;
				}
			}
			return;
		}
		case 1854:
			readItemInfo(data, p, 1);
			return;
		case 1856:
			applySettings(data, p);
			client.refreshScreen(1209);
			return;
		case 1859:
			Game.hero.mentor.readHeader(data, p);
			return;
		case 1865:
			Game.hero.readRewardGroups(data, p);
			return;
		// The same bytes go both to readNodeTree and to loadCompressed with mode 2.
		case 1867:
			readNodeTree(data, p);
			ByteUtil.loadCompressed(data, p, (byte) 2);
			return;
		// Compressed world data is loaded only when readWorldData changed worldVersion, so a
		// repeated version is not loaded twice.
		case 1869: {
			long version = client.worldVersion;
			client.readWorldData(data, p);
			if (client.worldVersion != version) {
				ByteUtil.loadCompressed(data, p, (byte) 1);
			}
			return;
		}
		case 1870:
			readShortTable(data, p);
			return;
		case 1872:
			readItemInfo(data, p, 2);
			return;
		case 1874:
			readGuildList(data, p);
			client.refreshScreen(1131);
			client.refreshScreen(1193);
			return;
		case 1876:
			readHonors(data, p);
			return;
		case 1878:
			updateGuildNote(data, p);
			client.refreshScreen(1131);
			client.refreshScreen(1193);
			return;
		case 1882:
			updateCooldowns(data, p);
			return;
		case 1884:
			readLearnableSkills(data, p);
			return;
		case 1887:
			readOptions(data, p);
			return;
		case 1890:
			readTrailing(data, p);
			return;
		case 1893:
			readActivities(data, p);
			return;
		case 1896:
			readItemInfo(data, p, 3);
			return;
		case 1897:
			Game.hero.readSlotGroups(data, p);
			return;
		case 1902:
			Game.hero.readSlots(data, p);
			return;
		// An open battle group takes these packets; otherwise each hero sprite group whose id
		// matches the leading 4 bytes reads them. The boolean passed is true for 1906 and false
		// for 1917.
		case 1906:
		case 1917:
			if (client.battleGroup != null) {
				client.battleGroup.readData(data, p, hdr == 1906);
				return;
			}
			if (Game.hero.spriteGroups != null) {
				int id = ByteUtil.readBigEndian(data, p, 4);
				for (int j = 0; j < Game.hero.spriteGroups.length; j++) {
					if (Game.hero.spriteGroups[j] != null && id == Game.hero.spriteGroups[j].groupId) {
						Game.hero.spriteGroups[j].readData(data, p, hdr == 1906);
					}
				}
			}
			return;
		// Hero sprite groups: the array is sized by the first byte, or set to null for 0, while
		// the second (signed) byte is the number of groups read and is stored as spriteGroupCount.
		case 1908: {
			int n = data[p++] & 0xff;
			if (n > 0) {
				Game.hero.spriteGroups = new SpriteGroup[n];
			} else {
				Game.hero.spriteGroups = null;
			}
			byte cl = data[p++];
			Game.hero.spriteGroupCount = cl;
			for (int i = 0; i < cl; i++) {
				Game.hero.spriteGroups[i] = new SpriteGroup();
				p += Game.hero.spriteGroups[i].readData(data, p, true);
			}
			return;
		}
		// Removes the group with the given id, searching down from the last used index and
		// returning when none matches. Later groups move down one place, so with 3 groups and a
		// match at 0 the groups at 1 and 2 move to 0 and 1, index 2 is cleared and the count
		// becomes 2.
		case 1910: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			int cl = Game.hero.spriteGroupCount;
			do {
				if (--cl < 0) {
					return;
				}
			} while (Game.hero.spriteGroups[cl].groupId != id);
			for (; cl < Game.hero.spriteGroupCount - 1; cl++) {
				Game.hero.spriteGroups[cl] = Game.hero.spriteGroups[cl + 1];
			}
			Game.hero.spriteGroups[cl] = null;
			Game.hero.spriteGroupCount--;
			client.selectedGroup = -1;
			return;
		}
		// Sets the flag on each group with the given id from the byte after it.
		case 1912: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			boolean enabled = data[p + 4] != 0;
			int cl = Game.hero.spriteGroupCount;
			while (--cl >= 0) {
				if (Game.hero.spriteGroups[cl].groupId == id) {
					Game.hero.spriteGroups[cl].flagged = enabled;
				}
			}
			return;
		}
		// Replaces one pet skill slot when the pet exists and the slot is within its item array;
		// the notice is shown even when nothing was replaced.
		case 1919: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor2 pet = Game.hero.findSubActor(id);
			int slot = data[p++] & 0xff;
			if (pet != null && pet.items != null && slot < pet.items.length) {
				pet.items[slot] = new Skill();
				pet.items[slot].ownerId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				pet.items[slot].readFromBytes(data, p, (byte) 3);
			}
			client.refreshScreen(1178);
			client.showNotice("技能升级成功", (byte) 2, 3000);
			return;
		}
		// Pet skill offers: each is read twice, with modes 16 and 3. client.skillOffers then
		// refers to the same list as the pet's widgets.
		case 1921: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor2 pet = Game.hero.findSubActor(id);
			int cl = data[p++] & 0xff;
			if (cl > 0) {
				pet.widgets = new ObjectList();
			} else {
				pet.widgets = null;
			}
			for (; cl > 0; cl--) {
				Skill e = new Skill();
				p += e.readFromBytes(data, p, (byte) 16);
				p += e.readFromBytes(data, p, (byte) 3);
				pet.widgets.add(e);
			}
			client.skillOffers = pet.widgets;
			client.skillOfferCount = client.skillOffers != null ? client.skillOffers.size : 0;
			return;
		}
		case 1923:
			Game.hero.suitRecord = new RecordReader();
			Game.hero.suitRecord.readFull(data, p);
			return;
		case 1928:
			client.records = new RecordTable();
			client.records.parse(data, p);
			return;
		// Rebuilds the contact list that extraCards and recentContacts now share. In mode 1 a
		// leading record is read and added first, and later records with the same id are skipped.
		case 1936: {
			byte mode = data[p++];
			RecordHeader mds = new RecordHeader();
			RecordHeader md2 = new RecordHeader();
			Game.hero.extraCards = Game.hero.recentContacts = new ObjectList(); // the 仇敌 tab's list
			if (mode == 1) {
				mds.format = 3;
				p = mds.readFrom(data, p) + p;
				Game.hero.recentContacts.add(mds);
			} else {
				// In other modes the comparison record is a fresh RecordHeader that read nothing.
				mds = md2;
			}
			short cl = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			for (short j = cl; j > 0; j--) {
				RecordHeader md = new RecordHeader();
				md.format = 3;
				p += md.readFrom(data, p);
				if (mds.id != md.id) {
					Game.hero.recentContacts.add(md);
				}
			}
			client.refreshScreen(1137);
			return;
		}
		case 1938: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			Game.hero.removeCard(id, 3);
			client.refreshScreen(1137);
			return;
		}
		case 1945:
			readShop(data, p);
			client.refreshScreen(1134);
			return;
		case 1947:
			readTradeLog(data, p);
			client.openDialog(ArtifactScreen.TRADE_LOG, 1100);
			return;
		// Shop list page: clears the hero's slot list, reads the page header and total, then calls
		// readSkillNames once per record, each call returning its length.
		case 1950: {
			Game.hero.slotList = null;
			client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.totalCount = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			if (client.totalCount == 0) {
				client.pageCount = 1;
			} else {
				client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
			}
			int n = data[p++] & 0xff;
			client.dataReady = true;
			if (n > 0) {
				for (int j = 0; j < n; j++) {
					p += Game.hero.readSkillNames(data, p);
				}
			}
			client.openDialog(ArtifactScreen.SHOPS, 1100);
			return;
		}
		case 1952:
			readStall(data, p);
			client.openDialog(ArtifactScreen.STALL, 1100);
			return;
		case 1954:
			readItemSlot(data, p, Game.hero.storeItems, -1);
			client.refreshScreen(1134);
			return;
		case 1956:
			updateStallItem(data, p);
			client.refreshScreen(ArtifactScreen.STALL);
			return;
		case 1962:
			Game.serverCode = ByteUtil.readBigEndian(data, p, 4);
			return;
		// Server text from a length byte; any exception while building the string keeps the
		// earlier text.
		case 1965: {
			int cl = data[p++] & 0xff;
			try {
				Game.serverText = ByteUtil.newString(data, p, cl);
				return;
			} catch (Exception e2) {
				return;
			}
		}
		case 1966:
			(Registry.config = new ServerConfig()).read(data, p);
			return;
		// Clears pending invites and replies; like 1968 this breaks out of the switch, so
		// readMarks reads the rest of the payload.
		case 1967:
			if (Game.hero != null) {
				Game.hero.pendingInvites = new ObjectList();
				Game.hero.pendingReplies = new ObjectList();
			}
			break;
		case 1968:
			break;
		// Replaces the event notices with n short descriptors. Remaining bytes then carry m full
		// descriptors that replace every announcement whose flag is nonzero, appended without the
		// condition check of 1741.
		case 1969: {
			int n = data[p++] & 0xff;
			Game.eventNotices.clear();
			for (; n > 0; n--) {
				Descriptor d = new Descriptor();
				p += d.readShort(data, p);
				Game.eventNotices.add(d);
			}
			if (p < data.length) {
				int m = data[p++] & 0xff;
				for (int j = Game.announcements.size - 1; j >= 0; j--) {
					if (((Descriptor) Game.announcements.items[j]).flag != 0) {
						Game.announcements.removeAt(j);
					}
				}
				for (; m > 0; m--) {
					Descriptor d = new Descriptor();
					p += d.readFull(data, p);
					Game.announcements.add(d);
				}
			}
			return;
		}
		// Speech bubbles: a 2-byte count of records, each a 4-byte actor id, a type byte and extra
		// bytes by type. Type 1 adds the next byte to the type and reads a text byte, so bytes 1,
		// 3, 9 give type 4 and text 9; type 2 becomes 10 with one text byte.
		case 1972: {
			int n = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			for (int j = 0; j < n; j++) {
				int id = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Actor a = Game.actors.findById(id);
				if (a != null) {
					a.bubbleType = data[p++];
					if (a.bubbleType == 1) {
						byte base = a.bubbleType;
						a.bubbleType = (byte) (base + data[p++]);
						a.bubbleText = data[p++];
					} else if (a.bubbleType == 2) {
						a.bubbleType = 10;
						a.bubbleText = data[p++];
					}
				} else {
					byte s = data[p++];
					if (s == 1) {
						p += 2;
					} else if (s == 2) {
						p++;
					}
				}
			}
			return;
		}
		// Node table for one group: a signed count of entries, each a name, a 4-byte id, icon,
		// locked and stage bytes; a stage above 0 adds three 4-byte rewards and two more bytes, 14
		// bytes in all.
		case 1973: {
			byte type = data[p++];
			byte cl = data[p++];
			Game.nodes[type] = new NodeEntry[cl];
			for (int j = 0; j < cl; j++) {
				Game.nodes[type][j] = new NodeEntry();
				NodeEntry eh = Game.nodes[type][j];
				eh.group = type;
				int l = data[p++];
				eh.name = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				eh.id = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				eh.icon = data[p++];
				eh.locked = data[p++] == 1;
				eh.stage = data[p++];
				if (eh.stage > 0) {
					eh.reward1 = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					eh.reward2 = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					eh.reward3 = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					eh.rewardType = data[p++];
					eh.rewardCount = data[p++];
				}
			}
			return;
		}
		// Sprite headers: a mode byte, then a count byte that sizes the array; each header returns
		// its length.
		case 1975: {
			Game.spriteMode = data[p++];
			Game.sprites = new SpriteHeader2[data[p++]];
			for (int i = 0; i < Game.sprites.length; i++) {
				Game.sprites[i] = new SpriteHeader2();
				p += Game.sprites[i].readHeader(data, p);
			}
			return;
		}
		case 1981: {
			Game.extraSpriteMode = data[p++];
			Game.extraSprites = new SpriteHeader2[data[p++]];
			for (int i = 0; i < Game.extraSprites.length; i++) {
				Game.extraSprites[i] = new SpriteHeader2();
				p += Game.extraSprites[i].readHeader(data, p);
			}
			return;
		}
		// Swaps a bag item with an artifact slot and records the row and artifact versions. The
		// first artifact slot also sets skill data 100 from any trailing bytes, and emptying it
		// resets targets with initTargets.
		case 1989: {
			byte ptype = data[p++];
			Game.hero.rowFlags[ptype] = data[p++];
			int slot = data[p++] & 0xff;
			BattleHero hero = Game.hero;
			hero.artifactVersion = data[p++];
			int index = data[p++] & 0xff;
			boolean bound = data[p++] != 0;
			Item src = Game.hero.extraSlots[index];
			Game.hero.extraSlots[index] = Game.hero.skillTable[ptype][slot];
			Game.hero.skillTable[ptype][slot] = src;
			if (Game.hero.skillTable[ptype][slot] != null) {
				Game.hero.skillTable[ptype][slot].slotIndex = slot;
				Game.hero.skillTable[ptype][slot].setIndex = ptype;
			}
			if (Game.hero.extraSlots[index] != null) {
				if (p < data.length && index == 0) {
					Game.hero.setSkillData((byte) 100, data, p);
				}
				Game.hero.extraSlots[index].bound = bound;
				Game.hero.extraSlots[index].slotIndex = index;
			} else if (index == 0) {
				Game.hero.initTargets(0, (byte) 0, 0, (byte) 0);
			}
			ChatMessage msg = new ChatMessage();
			msg.setMessage("更换神器成功", (byte) 9, 0, (byte) 0, null, null);
			client.addMessage(msg);
			client.refreshScreen(1254);
			return;
		}
		// These commands build mapA with readSection, passing the command number so the reader can
		// tell the layouts apart.
		case 1991:
		case 1995:
		case 1999:
			client.mapA = new MapSection();
			client.mapA.readSection((short) hdr, data, p);
			return;
		// The matching mapB commands use readRecord with the command number in the same way.
		case 1993:
		case 1997:
		case 2001:
			client.mapB = new MapSection();
			client.mapB.readRecord((short) hdr, data, p);
			return;
		case 2004:
			Game.hero.artifactRecord = new RecordReader();
			Game.hero.artifactRecord.readCompact(data, p);
			return;
		case 2005:
			Game.hero.readExtraSlots(data, p);
			client.refreshScreen(1254);
			return;
		// Artifact slot update with the same layout as 1681: version, slot, a 2-byte count, 2
		// skipped bytes and a flag for a fresh item.
		case 2006: {
			BattleHero hero = Game.hero;
			hero.artifactVersion = data[p++];
			byte index = data[p++];
			short cl = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			if (cl != 0) {
				// A zero flag keeps the existing Item and only updates its count and slot fields.
				if (data[p++] != 0) {
					Game.hero.extraSlots[index] = new Item();
					Item item = Game.hero.extraSlots[index];
					item.readItem(data, p, (byte) 4, 0);
				}
				Game.hero.extraSlots[index].stackCount = cl;
				Game.hero.extraSlots[index].slotIndex = index;
				Game.hero.extraSlots[index].setIndex = 0;
			} else if (Game.hero.extraSlots[index] != null) {
				Game.hero.extraSlots[index].stackCount = 0;
				Game.hero.extraSlots[index] = null;
			}
			// Whenever the slot ends up empty, initTargets resets the hero's targets.
			if (Game.hero.extraSlots[index] == null) {
				Game.hero.initTargets(0, (byte) 0, 0, (byte) 0);
			}
			client.refreshScreen(1254);
			return;
		}
		// Skill data 100 for another actor: only a first byte of 0 is handled, then a second byte
		// of 0 clears the data and any other value reads it from the next byte.
		case 2007: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor a = Game.actors.findById(id);
			if (a != null) {
				if (data[p++] == 0) {
					if (data[p++] == 0) {
						a.setSkillData((byte) 100, null, 0);
						return;
					}
					a.setSkillData((byte) 100, data, p);
					return;
				}
			}
			return;
		}
		case 2009:
			Game.hero.readGroups(data, p);
			return;
		// Dungeon progress: a signed count of (4-byte id, progress byte) pairs applied to every
		// dungeon with that id, and only when the dungeon list is loaded.
		case 2010:
			if (Game.hero.dungeons != null) {
				byte n = data[p++];
				for (int j = 0; j < n; j++) {
					int id = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					int value = data[p++] & 0xff;
					for (int k = 0; k < Game.hero.dungeons.length; k++) {
						if (Game.hero.dungeons[k].id == id) {
							Game.hero.dungeons[k].progress = value;
						}
					}
				}
				client.refreshScreen(1112);
			}
			return;
		case 2012:
			Game.hero.readDungeons(data, p);
			// An alert is raised once, with its start time, while challenges remain unused and no
			// alert is running; 2013 applies the same rule.
			if (Game.hero.challengeUsed < Game.hero.challengeLimit && !client.alertActive) {
				client.alertActive = true;
				client.alertTime = Game.now;
			}
			return;
		// Challenge counts: used and limit bytes, then, when the challenge list exists, a signed
		// count of (id, count, progress) records.
		case 2013: {
			BattleHero hero = Game.hero;
			hero.challengeUsed = data[p++] & 0xff;
			hero.challengeLimit = data[p++] & 0xff;
			if (Game.hero.challenges != null) {
				byte n = data[p++];
				for (int j = 0; j < n; j++) {
					int id = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					int count = data[p++] & 0xff;
					int progress = data[p++] & 0xff;
					for (int k = 0; k < Game.hero.challenges.length; k++) {
						if (Game.hero.challenges[k].id == id) {
							Game.hero.challenges[k].count = count;
							Game.hero.challenges[k].progress = progress;
						}
					}
				}
			}
			if (Game.hero.challengeUsed < Game.hero.challengeLimit && !client.alertActive) {
				client.alertActive = true;
				client.alertTime = Game.now;
			}
			client.refreshScreen(1112);
			return;
		}
		case 2016:
			// The server sends seconds and the field holds milliseconds, so 30 becomes 30000.
			Game.hero.challengeCooldown = ByteUtil.readBigEndian(data, p, 4) * 1000;
			return;
		// Weekly (type 2) or daily reward table: a 2-byte score, then two optional entries, each a
		// present flag followed by a 2-byte index, a 4-byte type id, a name, 2-byte flags and a
		// count byte.
		case 2019: {
			Table rewards;
			if ((data[p++] & 0xff) == 2) {
				if (Game.hero.weeklyRewards == null) {
					Game.hero.weeklyRewards = new Table();
				}
				rewards = Game.hero.weeklyRewards;
				Game.hero.weeklyScore = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
			} else {
				if (Game.hero.dailyRewards == null) {
					Game.hero.dailyRewards = new Table();
				}
				rewards = Game.hero.dailyRewards;
				Game.hero.dailyScore = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
			}
			rewards.entries = new Item[2];
			rewards.indices = new int[2];
			if (data[p++] == 1) {
				rewards.indices[0] = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Item item = new Item();
				item.typeId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				int l = data[p++] & 0xff;
				item.name = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				item.flags = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				item.stackCount = (short) (data[p++] & 0xff);
				rewards.entries[0] = item;
			}
			if (data[p++] == 1) {
				rewards.indices[1] = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Item item = new Item();
				item.typeId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				int l = data[p++] & 0xff;
				item.name = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				item.flags = (short) ByteUtil.readBigEndian(data, p, 2);
				item.stackCount = (short) (data[p + 2] & 0xff);
				rewards.entries[1] = item;
			}
			client.refreshScreen(1112);
			return;
		}
		case 2021:
			// A timeout of 0 becomes -1 before scaling, so it is stored as -1000; 30 becomes
			// 30000.
			if ((Game.idleTimeout = ByteUtil.readBigEndian(data, p, 4)) == 0) {
				Game.idleTimeout = -1;
			}
			Game.idleTimeout *= 1000;
			return;
		// Rank reward table with a 2-byte entry count, each entry using the same layout as 2019.
		case 2023: {
			int n = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			if (Game.hero.rankRewards == null) {
				Game.hero.rankRewards = new Table();
			}
			Table rewards = Game.hero.rankRewards;
			rewards.entries = new Item[n];
			rewards.indices = new int[n];
			for (int j = 0; j < n; j++) {
				rewards.indices[j] = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Item item = new Item();
				item.typeId = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				int l = data[p++] & 0xff;
				item.name = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				item.flags = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				item.stackCount = (short) (data[p++] & 0xff);
				rewards.entries[j] = item;
			}
			return;
		}
		// Rename and rank change for two bag slots, each given by row, version, slot, name, rank
		// and grade; the first becomes upgradeSource and the second upgradeTarget.
		case 2026: {
			byte ptype = data[p++];
			Game.hero.rowFlags[ptype] = data[p++];
			int slot = data[p++] & 0xff;
			int l = data[p++] & 0xff;
			Game.hero.skillTable[ptype][slot].name = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			Game.hero.skillTable[ptype][slot].rank = data[p++];
			Game.hero.skillTable[ptype][slot].gradeLevel = data[p++];
			client.upgradeSource = Game.hero.skillTable[ptype][slot];
			byte ptype2 = data[p++];
			Game.hero.rowFlags[ptype2] = data[p++];
			int slot2 = data[p++] & 0xff;
			int l2 = data[p++] & 0xff;
			Game.hero.skillTable[ptype2][slot2].name = ByteUtil.decodeUtf8(data, p, l2);
			p += l2;
			Game.hero.skillTable[ptype2][slot2].rank = data[p];
			Game.hero.skillTable[ptype2][slot2].gradeLevel = data[p + 1];
			client.upgradeTarget = Game.hero.skillTable[ptype2][slot2];
			client.refreshScreen(1254);
			return;
		}
		case 2028:
			Game.hero.readTasks(data, p);
			return;
		case 2030:
			Game.hero.readTaskEntries(data, p);
			return;
		// Task progress: a found task gets progress, target and status, and when its entries are
		// loaded a 2-byte count of (entry id, state) pairs updates every entry with that id.
		case 2033: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			int index = Game.hero.taskIndex(id);
			if (index >= 0) {
				Game.hero.tasks[index].progress = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.hero.tasks[index].target = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				TaskRecord task = Game.hero.tasks[index];
				task.status = data[p++];
				if (Game.hero.taskEntries[index] != null) {
					int n = ByteUtil.readBigEndian(data, p, 2);
					p += 2;
					for (int j = 0; j < n; j++) {
						int entryId = ByteUtil.readBigEndian(data, p, 4);
						p += 4;
						byte state = data[p++];
						for (int k = 0; k < Game.hero.taskEntries[index].length; k++) {
							if (Game.hero.taskEntries[index][k].id == entryId) {
								Game.hero.taskEntries[index][k].state = state;
							}
						}
					}
					return;
				}
			}
			return;
		}
		default:
			return;
		}
		if (Game.hero != null) {
			Game.hero.readMarks(data, p);
		}
	}

	/**
	 * Ranking page in one of three layouts given by kind: 1 per-player, 2 win/loss, 3 per-guild.
	 * All share a header of type, title, header texts, one skipped byte, page index, total count
	 * and a row count.
	 */
	private void readItemInfo(byte[] data, int pos, int kind) {
		int p = pos;
		client.rankType = data[p++];
		int l = data[p++] & 0xff;
		client.rankTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		if (kind == 1) {
			client.rankCategory = data[p++] & 0xff;
		}
		l = data[p++] & 0xff;
		client.rankHeader = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		l = data[p++] & 0xff;
		client.rankSubHeader = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		// One header byte is skipped here without being stored.
		p++;
		client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		client.totalCount = ByteUtil.readBigEndian(data, p, 4);
		p += 4;
		if (client.totalCount == 0) {
			client.pageCount = 1;
		} else {
			client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
		}
		int n = data[p++] & 0xff;
		client.dataReady = true;
		// An empty page resets only rankNames; the other rank arrays keep their earlier contents.
		if (n <= 0) {
			client.rankNames = new String[0];
		} else if (kind == 1) {
			client.rankIds = new int[n];
			client.rankNames = new String[n];
			client.rankJobs = new byte[n];
			client.rankGenders = new byte[n];
			client.rankFactions = new byte[n];
			client.rankLevels = new byte[n];
			client.rankTitles = new byte[n];
			client.rankScores = new long[n];
			for (int i = 0; i < n; i++) {
				client.rankIds[i] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				l = data[p++] & 0xff;
				client.rankNames[i] = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				client.rankJobs[i] = data[p++];
				client.rankGenders[i] = data[p++];
				client.rankFactions[i] = data[p++];
				client.rankLevels[i] = data[p++];
				client.rankTitles[i] = data[p++];
				client.rankScores[i] = ByteUtil.readLong(data, p, 8);
				p += 8;
			}
		} else if (kind == 2) {
			client.rankIds = new int[n];
			client.rankNames = new String[n];
			client.rankJobs = new byte[n];
			client.rankLevels = new byte[n];
			client.rankWins = new short[n];
			client.rankLosses = new short[n];
			client.rankScores = new long[n];
			for (int i = 0; i < n; i++) {
				client.rankIds[i] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				l = data[p++] & 0xff;
				client.rankNames[i] = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				client.rankLevels[i] = data[p++];
				client.rankJobs[i] = data[p++];
				client.rankWins[i] = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				client.rankLosses[i] = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				client.rankScores[i] = ByteUtil.readLong(data, p, 8);
				p += 8;
			}
		} else if (kind == 3) {
			client.rankIds = new int[n];
			client.rankNames = new String[n];
			client.rankGuildIds = new int[n];
			client.rankGuildNames = new String[n];
			client.rankLevels = new byte[n];
			client.rankStates = new byte[n];
			client.rankGrades = new byte[n];
			client.rankScores = new long[n];
			for (int i = 0; i < n; i++) {
				client.rankIds[i] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				l = data[p++] & 0xff;
				String temps = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				// Names in layout 3 may carry a grade in brackets; "Foo(2)" stores the name "Foo"
				// and grade 2, using only the single character after the opening bracket.
				int ii = temps.indexOf('(');
				if (ii >= 0) {
					client.rankNames[i] = temps.substring(0, ii);
					client.rankGrades[i] = (byte) Integer.parseInt(temps.substring(
							ii + 1, ii + 2));
				} else {
					client.rankNames[i] = temps;
				}
				client.rankGuildIds[i] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				l = data[p++] & 0xff;
				client.rankGuildNames[i] = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				client.rankLevels[i] = data[p++];
				client.rankStates[i] = data[p++];
				client.rankScores[i] = ByteUtil.readLong(data, p, 8);
				p += 8;
			}
		}
		client.refreshScreen(1210);
	}

	/**
	 * Shows a crafting success. The payload lists n saved materials as (4-byte type id, count
	 * byte); each is matched to the recipe's first material of that type and recorded in saved,
	 * and its name and count are added to the result text.
	 */
	private void showCraftResult(byte[] data, int pos, MenuSub craftGuide) {
		int n = data[pos++] & 0xff;
		client.craftResultText = "恭喜你！成功获得该物品！\n";
		if (n != 0) {
			client.craftResultText += "节省材料：";
		}
		for (int i = 0; i < n; i++) {
			int id = ByteUtil.readBigEndian(data, pos, 4);
			pos += 4;
			int count = data[pos++] & 0xff;
			for (int j = 0; j < craftGuide.materials.length; j++) {
				if (craftGuide.materials[j].typeId != id) {
					continue;
				}
				craftGuide.saved[j] = count;
				client.craftResultText += craftGuide.materials[j].name + count + "个 ";
				break;
			}
		}
		// Resets the crafting progress fields and stamps craftTime before the product notice is
		// shown.
		client.craftFailed = false;
		client.craftTimer = 0L;
		client.craftStep = 0;
		client.craftDone = true;
		client.craftTime = Game.now;
		client.showNotice(craftGuide.product.name, (byte) 36, 0);
		for (int i = 0; i < craftGuide.materials.length; i++) {
			// Each material's owned count drops by its required stack minus what was saved; a
			// stack of 5 with 2 saved lowers owned by 3.
			craftGuide.owned[i] -= craftGuide.materials[i].stackCount - craftGuide.saved[i];
		}
	}

	/**
	 * Shows the server panel just read (1563 goods, 1638 goods list, 1632 crafting, 1687 blocks) as
	 * screen panelId over the world; the other kinds' data goes, so the screen is built from this one.
	 */
	private void openPanel(int kind) {
		if (kind != 1563) {
			client.goodsItems = null;
		}
		if (kind != 1638) {
			client.goodsList = null;
		}
		if (kind != 1632) {
			client.menuEntries = null;
		}
		if (kind != 1687) {
			client.panelBlocks = null;
		}
		client.openDialog(client.panelId, 1100);
	}

	/**
	 * Tip ids: a mode byte and a count byte of 2-byte ids; a random start index is picked only
	 * when at least one id arrives.
	 */
	private void readShortTable(byte[] data, int pos) {
		int p = pos;
		client.tipMode = data[p++] & 0xff;
		int n = data[p++] & 0xff;
		if (n > 0) {
			client.tipIds = new short[n];
			for (int i = 0; i < n; i++) {
				client.tipIds[i] = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
			}
			client.tipIndex = ByteUtil.randomInt(0, client.tipIds.length - 1);
		}
	}

	/**
	 * Another player's stall: title, owner id and name, then n items, each a 2-byte position, item
	 * details, a 2-byte count, a type byte and a 4-byte value. The item array is replaced only
	 * when n is above 0.
	 */
	private static void readStall(byte[] data, int pos) {
		int p = pos;
		int l = data[p++] & 0xff;
		Game.hero.stallTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		Game.hero.stallOwnerId = ByteUtil.readBigEndian(data, p, 4);
		p += 4;
		l = data[p++] & 0xff;
		Game.hero.stallOwnerName = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		int n = data[p++] & 0xff;
		if (n > 0) {
			Game.hero.stallItems = new Item[n];
			for (int i = 0; i < n; i++) {
				Game.hero.stallItems[i] = new Item();
				Game.hero.stallItems[i].index = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				p += Game.hero.stallItems[i].readItem(data, p, (byte) 4, 0);
				Game.hero.stallItems[i].stackCount = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.hero.stallItems[i].defaultType = data[p++];
				Game.hero.stallItems[i].altValue = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
			}
		}
	}

	/**
	 * Swaps two warehouse slots in one row after storing the row version; equal slot numbers leave
	 * the row unchanged.
	 */
	private static void swapSleepSlots(byte[] data, int pos) {
		int p = pos;
		byte type = data[p++];
		Game.hero.storageVersions[type] = data[p++];
		int slot0 = data[p] & 0xff;
		int slot = data[p + 1] & 0xff;
		if (slot != slot0) {
			int pg = type;
			Item src;
			if (Game.hero.storage[pg][slot] != null) {
				src = Game.hero.storage[pg][slot];
			} else {
				src = null;
			}
			Game.hero.storage[pg][slot] = Game.hero.storage[pg][slot0];
			if (src != null) {
				Game.hero.storage[pg][slot0] = src;
			} else {
				Game.hero.storage[pg][slot0] = null;
			}
		}
	}

	/**
	 * Goods list panel: a 2-byte panel id, a title and a signed count of entries, each a 2-byte
	 * id, a name and a 4-byte price.
	 */
	private void readGoodsList(byte[] data, int pos) {
		int p = pos;
		client.panelId = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		int l = data[p++];
		client.panelTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		byte n = data[p++];
		client.goodsList = new GoodsEntry[n];
		for (int i = 0; i < n; i++) {
			client.goodsList[i] = new GoodsEntry();
			GoodsEntry entry = client.goodsList[i];
			entry.id = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			l = data[p++] & 0xff;
			entry.name = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			entry.price = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
		}
	}

	/**
	 * Crafting menu: panel id, title and layout, then n entries of subentries, each holding a
	 * cost, a product item and its materials, where every material is a 2-byte needed count
	 * followed by item details.
	 */
	private void readMenuEntries(byte[] data, int pos) {
		int p = pos;
		client.panelId = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		int l = data[p++];
		client.panelTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		client.menuLayout = data[p++];
		// Layout 1 fits as many icon cells as the text width allows; a 240-wide screen with
		// 12-wide characters and 20-wide frames gives width 240 - 30 - 36 = 174 and cell 45, so 3
		// columns.
		if (client.menuLayout == 1) {
			int width = Game.screenWidth - 20 - 10 - ByteUtil.textWidth("宽") * 3;
			int cell = Game.uiImages.frames[46].getWidth() * 2 + 5;
			client.menuColumns = (byte) (width / cell);
			client.menuPageCount = 0;
			client.menuPageStarts = null;
		}
		int n = data[p++] & 0xff;
		if (n > 0) {
			client.menuEntries = new MenuEntry[n];
			client.menuPageStarts = new byte[n];
		}
		int fii = -1;
		for (int i = 0; i < n; i++) {
			client.menuEntries[i] = new MenuEntry();
			MenuEntry me = client.menuEntries[i];
			me.id = data[p++];
			if (client.menuEntries[i].id == Game.profileValue(4)) {
				fii = i;
			}
			int cl = data[p++] & 0xff;
			if (cl > 0) {
				if (client.menuLayout == 1) {
					// Each entry takes the rounded-up subentries / columns pages; with 3 columns,
					// entries of 4 and 2 subentries take 2 and 1 pages, start at pages 0 and 2,
					// and the count ends at 3.
					int pn = (cl - 1) / client.menuColumns + 1;
					client.menuPageStarts[i] = client.menuPageCount;
					client.menuPageCount = (byte) (pn + client.menuPageCount);
				}
				client.menuEntries[i].count = cl;
				client.menuEntries[i].subs = new MenuSub[cl];
			}
			for (int j = 0; j < cl; j++) {
				client.menuEntries[i].subs[j] = new MenuSub();
				MenuSub ms = client.menuEntries[i].subs[j];
				ms.id = (short) ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				ms.cost = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				ms.product = new Item();
				p += ms.product.readItem(data, p, (byte) 4, 0);
				int dn = data[p++] & 0xff;
				// owned and saved are allocated at zero for each recipe, which showCraftResult
				// later updates.
				ms.materials = new Item[dn];
				ms.owned = new int[dn];
				ms.saved = new int[dn];
				for (int z = 0; z < dn; z++) {
					ms.materials[z] = new Item();
					ms.materials[z].stackCount = (short) ByteUtil.readBigEndian(data, p, 2);
					p += 2;
					p += ms.materials[z].readItem(data, p, (byte) 4, 0);
				}
			}
		}
		// the player's own entry is moved to the front
		if (fii > 0) {
			MenuEntry tme = client.menuEntries[0];
			client.menuEntries[0] = client.menuEntries[fii];
			client.menuEntries[fii] = tme;
		}
	}

	/**
	 * Timed event list: n records of a 2-byte id, a title with a 1-byte length, a text with a
	 * 2-byte length and an 8-byte time.
	 */
	private void readTrailing(byte[] data, int pos) {
		int p = pos;
		int n = data[p++] & 0xff;
		client.eventIds = new int[n];
		client.eventTitles = new String[n];
		client.eventTexts = new String[n];
		client.eventTimes = new long[n];
		for (int i = 0; i < n; i++) {
			client.eventIds[i] = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int l = data[p++] & 0xff;
			client.eventTitles[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			l = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.eventTexts[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			client.eventTimes[i] = ByteUtil.readLong(data, p, 8);
			p += 8;
		}
	}

	/**
	 * Activity list: a title and mode, then n records of a 2-byte id, a name, a text with a 2-byte
	 * length and five single bytes.
	 */
	private void readActivities(byte[] data, int pos) {
		int p = pos;
		int l = data[p++] & 0xff;
		client.activityTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		client.activityMode = data[p++];
		int n = data[p++] & 0xff;
		client.activityIds = new int[n];
		client.activityNames = new String[n];
		client.activityTexts = new String[n];
		client.activityLevels = new byte[n];
		client.activityStates = new byte[n];
		client.activityTypes = new byte[n];
		client.activityRewards = new byte[n];
		client.activityIcons = new byte[n];
		for (int i = 0; i < n; i++) {
			client.activityIds[i] = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			l = data[p++] & 0xff;
			client.activityNames[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			l = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.activityTexts[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			client.activityLevels[i] = data[p++];
			client.activityStates[i] = data[p++];
			client.activityTypes[i] = data[p++];
			client.activityRewards[i] = data[p++];
			client.activityIcons[i] = data[p++];
		}
	}

	/**
	 * One warehouse slot: row, version, slot, a 2-byte count and 2 skipped bytes. A count of 0
	 * empties the slot; otherwise the count is set and a detail flag of 1 re-reads the item into
	 * the existing or new Item.
	 */
	private static void readStorageItem(byte[] data, int pos) {
		int p = pos;
		int type = data[p++] & 0xff;
		Game.hero.storageVersions[type] = data[p++];
		int slot = data[p++] & 0xff;
		short count = (short) ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		if (count != 0) {
			if (Game.hero.storage[type][slot] == null) {
				Game.hero.storage[type][slot] = new Item();
			}
			Game.hero.storage[type][slot].stackCount = count;
			if (data[p++] == 1) {
				Game.hero.storage[type][slot].readItem(data, p, (byte) 4, 0);
			}
		} else {
			Game.hero.storage[type][slot] = null;
		}
	}

	/**
	 * Four parallel lists, one element per entry, kept aligned by adding null when an entry has no
	 * id/name pairs.
	 */
	private void readItemEntries(byte[] data, int pos) {
		client.entryHeaders = new ObjectList();
		client.entryFlags = new ObjectList();
		client.entryIds = new ObjectList();
		client.entryNames = new ObjectList();
		int n = data[pos] & 0xff;
		int p = pos + 1;
		for (; n > 0; n--) {
			// The header's length is its byte at offset 12 plus 13, so a value of 5 there gives an
			// 18-byte header.
			byte[] tr = new byte[(data[p + 12] & 0xff) + 13];
			System.arraycopy(data, p, tr, 0, tr.length);
			p += tr.length;
			client.entryHeaders.add(tr);
			byte[] flags = new byte[4];
			System.arraycopy(data, p, flags, 0, flags.length);
			p += flags.length;
			client.entryFlags.add(flags);
			// The fourth flag byte is the number of (4-byte id, name) pairs that follow.
			int cl = flags[3] & 0xff;
			if (cl > 0) {
				int[] ia = new int[cl];
				String[] sa = new String[cl];
				for (int i = 0; i < cl; i++) {
					ia[i] = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					int l = data[p++] & 0xff;
					sa[i] = ByteUtil.decodeUtf8(data, p, l);
					p += l;
				}
				client.entryIds.add(ia);
				client.entryNames.add(sa);
			} else {
				client.entryIds.add(null);
				client.entryNames.add(null);
			}
		}
	}

	/**
	 * Guild list page: a one-byte page index and a 2-byte total, then n guilds of a 2-byte id,
	 * level, name and 4-byte score.
	 */
	private void readGuildList(byte[] data, int pos) {
		int p = pos;
		client.pageIndex = data[p++] & 0xff;
		client.totalCount = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		if (client.totalCount == 0) {
			client.pageCount = 1;
		} else {
			client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
		}
		int n = data[p++] & 0xff;
		client.dataReady = true;
		client.guildIds = new short[n];
		client.guildLevels = new byte[n];
		client.guildNames = new String[n];
		client.guildScores = new int[n];
		// Notes start empty here and are filled one guild at a time by updateGuildNote.
		client.guildNotes = new String[n];
		for (int i = 0; i < n; i++) {
			client.guildIds[i] = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			client.guildLevels[i] = data[p++];
			int l = data[p++] & 0xff;
			client.guildNames[i] = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			client.guildScores[i] = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
		}
	}

	/**
	 * Shop goods: panel id, title, goods mode, currency, then a signed count of items, each a
	 * 4-byte id, item details in modes 4 and 8 with one skipped byte between, a 4-byte value, 4
	 * skipped bytes, a bound flag and a type byte.
	 */
	private void readShopGoods(byte[] data, int pos) {
		int p = pos;
		client.panelId = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		int l = data[p++];
		client.panelTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		Game.goodsMode = data[p++];
		client.goodsCurrency = data[p++];
		byte cl = data[p++];
		client.goodsItems = new Item[cl];
		client.goodsIds = new int[cl];
		for (int i = 0; i < cl; i++) {
			client.goodsItems[i] = new Item();
			client.goodsIds[i] = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			p += client.goodsItems[i].readItem(data, p, (byte) 4, 0) + 1;
			p += client.goodsItems[i].readItem(data, p, (byte) 8, 0);
			client.goodsItems[i].altValue = ByteUtil.readBigEndian(data, p, 4);
			p += 4 + 2 + 2;
			client.goodsItems[i].bound = data[p++] != 0;
			byte cn = data[p++];
			// Types 2 and 3 carry 6 more bytes, which are skipped.
			if (cn == 2) {
				p += 6;
			} else if (cn == 3) {
				p += 6;
			}
		}
	}

	/**
	 * Handles command numbers up to 1600 with the same status header as handleHigh; every case
	 * breaks, so nothing runs after the switch.
	 */
	private void handleLow(int hdr, byte[] data) {
		int p;
		int error;
		if (data[2] == 1) {
			flag = data[5];
			p = 6;
			error = 0;
		} else if (data[2] == 0) {
			error = ByteUtil.readBigEndian(data, 5, 2);
			p = 7;
		} else {
			p = 0;
			error = 0;
		}
		if (error != 0) {
			if (Game.net != null) {
				Game.net.handleEvent(error);
			}
			return;
		}
		// Holds the displaced item during the slot swap in case 1576.
		Item temp = null;
		switch (hdr) {
		// Server list: an 8-byte session key, a preferred server id that is used only when none is
		// chosen yet, then n server records; the one with the chosen id becomes currentServer.
		case 1010: {
			Game.sessionKey = new byte[8];
			System.arraycopy(data, p, Game.sessionKey, 0, 8);
			p += 8;
			if (client.serverId == 0) {
				client.serverId = data[p++] & 0xff;
			} else {
				p++;
			}
			int n = data[p++] & 0xff;
			client.servers = new ServerInfo[n];
			for (int i = 0; i < n; i++) {
				client.servers[i] = new ServerInfo();
				p += client.servers[i].read(data, p);
				if (client.servers[i].id == client.serverId) {
					client.currentServer = client.servers[i];
				}
			}
			client.loadReason = 51;
			break;
		}
		// Stores the login token and compares the device's SMS centre property with threadText.
		// When timeB lies within 432000000 ms (five days) before now and the two match, nothing
		// else changes; otherwise smsState is set to 1 and the password and time are recorded.
		case 1012: {
			client.loginToken = ByteUtil.readBigEndian(data, p, 4);
			String center = ByteUtil.getSystemProperty("wireless.messaging.sms.smsc");
			String smsc = center == null ? "" : center;
			if (Game.now <= ByteUtil.timeB + 432000000L && ByteUtil.timeB <= Game.now
					&& ByteUtil.threadText.equals(smsc)) {
				break;
			}
			RecordConnection.smsState = 1;
			ByteUtil.closeText = Game.password;
			ByteUtil.timeB = ByteUtil.getTimeMillis();
			break;
		}
		// Account and password from the packet, each with a length byte, and login mode 2.
		case 1013: {
			int l = data[p++] & 0xff;
			Game.account = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			Game.password = ByteUtil.decodeUtf8(data, p + 1, data[p] & 0xff);
			Game.loginMode = 2;
			break;
		}
		// Takes the new password and the client's account name and writes them to the "login"
		// record store. An empty store first gets an 8-byte header record; a store holding only
		// that record gets account, password and mode appended, and a larger store has records 2
		// to 4 overwritten.
		case 1016: {
			Game.password = ByteUtil.decodeUtf8(data, p + 1, data[p] & 0xff);
			Game.account = client.accountName;
			client.closeScreen();
			byte[] accountBytes = ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(Game.account), 0, -1);
			byte[] passwordBytes = ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(Game.password), 0, -1);
			lib.rms.store.RecordFile store = null;
			try {
				store = lib.rms.store.RecordFile.open("login", true);
				if (store.count() == 0) {
					store.add(ByteUtil.buildHeader(), 0, 8);
				}
				byte[] mode = {Game.loginMode};
				if (store.count() == 1) {
					store.add(accountBytes, 0, accountBytes.length);
					store.add(passwordBytes, 0, passwordBytes.length);
					store.add(mode, 0, mode.length);
				} else {
					store.set(2, accountBytes, 0, accountBytes.length);
					store.set(3, passwordBytes, 0, passwordBytes.length);
					store.set(4, mode, 0, mode.length);
				}
			} catch (Exception e2) {
			} finally {
				if (store != null) {
					try {
						store.close();
					} catch (Exception e3) {
					}
				}
			}
			break;
		}
		// Connection addresses: n records of four number bytes and a 2-byte big-endian port, so
		// port bytes 0x1F and 0x90 give 8080. The index is reset to -1 and the list is saved.
		case 1018: {
			int n = data[p++] & 0xff;
			String[] addresses = new String[n];
			for (int i = 0; i < n; i++) {
				addresses[i] = Integer.toString(data[p++] & 0xff) + '.';
				addresses[i] = addresses[i] + Integer.toString(data[p++] & 0xff) + '.';
				addresses[i] = addresses[i] + Integer.toString(data[p++] & 0xff) + '.';
				addresses[i] = addresses[i] + Integer.toString(data[p++] & 0xff) + ':';
				int high = (data[p++] & 0xff) << 8;
				addresses[i] = addresses[i] + Integer.toString((data[p++] & 0xff) + high);
			}
			RecordConnection.addresses = addresses;
			RecordConnection.addressIndex = -1;
			ByteUtil.saveSettings();
			break;
		}
		case 1093:
			client.switchScreenNow(5);
			break;
		// Chat messages: a count byte, then each message parses itself and returns its length.
		case 1302: {
			int q = p + 1;
			for (int n = data[p] & 0xff; n > 0; n--) {
				ChatMessage msg = new ChatMessage();
				q += msg.parse(data, q);
				client.addMessage(msg);
			}
			break;
		}
		// Notice: colour, 2-byte code and a text with a 2-byte length. One exact text is
		// suppressed entirely; any other is shown and then acted on by code or current screen.
		case 1303: {
			client.noticeColor = data[p++];
			client.noticeCode = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int l = ByteUtil.readBigEndian(data, p, 2);
			client.noticeText = ByteUtil.decodeUtf8(data, p + 2, l);
			if (!client.noticeText.equals("任务状态不满足")) {
				client.showNotice(client.noticeText, client.noticeColor, 0);
				// Code 5203 outside state 1003 sends the client to screen 12.
				if (client.noticeCode == 5203 && Game.state != 1003) {
					client.switchScreen(12);
					client.loadReason = 0;
					break;
				}
				if (Game.screen.id == 39) {
					client.closeScreen();
					client.loadReason = 0;
					client.idleTime = 0L;
					break;
				}
				// On screen 40 the notice also ends the network session and clears the current
				// connection.
				if (Game.screen.id == 40) {
					client.switchScreen(12);
					client.loadReason = 0;
					client.idleTime = 0L;
					Game.net.closeSession();
					Game.net = null;
					RecordConnection.current = null;
					break;
				}
				if (Game.screen.id == 42) {
					client.closeMenu();
					client.showNotice(client.noticeText, client.noticeColor, 0);
				}
			}
			break;
		}
		case 1404:
			Game.hero.units.readRange(data, p);
			client.refreshScreen(1134);
			break;
		// Unit slots: created on first use and loaded. Enabled slots open screen 1134 unless the
		// client is already in that state; disabled ones are released, dropped, the music is
		// restored if a track was playing, and screen 1100 opens.
		case 1405:
			if (Game.hero.units == null) {
				Game.hero.units = new UnitSlots(Game.hero);
			}
			Game.hero.units.load(data, p);
			if (Game.hero.units.enabled && Game.state != 1134) {
				client.menuIndex = 0;
				client.menuOpen = false;
				client.switchScreenNow(1134);
				break;
			}
			if (!Game.hero.units.enabled) {
				Game.hero.units.releaseAll(Game.hero.units.visible && Game.hero.units.fixed
						&& Game.hero.units.looping && Game.hero.units.stacking);
				Game.hero.units = null;
				if (client.musicTrack != 0) {
					client.restoreMusic();
				}
				client.switchScreen(1100);
			}
			break;
		case 1408:
			Game.hero.units.readPending(data, p);
			break;
		case 1410:
			Game.hero.units.readSlot(data, p);
			break;
		case 1411:
			Game.hero.units.readUpdate(data, p);
			break;
		case 1415:
			Game.hero.units.readFlags(data, p);
			client.refreshScreen(1134);
			break;
		// Removes cached records: a 2-byte count (high byte first, so 1 and 2 give 258) followed
		// by 4-byte ids.
		case 1500: {
			int high = (data[p++] & 0xff) << 8;
			for (int n = (data[p++] & 0xff) + high; n > 0; n--) {
				ResourceCache.removeRecord(ByteUtil.readBigEndian(data, p, 4));
				p += 4;
			}
			break;
		}
		case 1502:
			// Stores everything after the header as one cached record.
			ResourceCache.storeRecord(data, p, data.length - p, false);
			break;
		// Map entry: instance, seed, 2-byte map id, map, area and region names with their type
		// bytes, and the hero's position.
		case 1503: {
			client.closeInput();
			client.selectedNpc = -1;
			client.mapInstance = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			client.mapSeed = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			client.mapId = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int l = data[p++] & 0xff;
			TileMap.mapName = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			TileMap.mapType = data[p++] & 0xff;
			l = data[p++] & 0xff;
			TileMap.areaName = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			TileMap.areaType = data[p++] & 0xff;
			l = data[p++] & 0xff;
			TileMap.regionName = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			short mx = (short) ByteUtil.readBigEndian(data, p, 2);
			short my = (short) ByteUtil.readBigEndian(data, p + 2, 2);
			Game.hero.setPos(mx, my, (byte) 0, (byte) 0);
			Game.hero.lastEventTime = Game.hero.nowTime();
			// A new nonzero map id that differs from the last one and is not the loaded world's
			// map clears pending loads, leaves the map and goes to loading screen 10 with load
			// reason 20.
			if (client.mapId != 0 && client.lastMapId != client.mapId
					&& (Game.world != null && TileMap.unitSize != client.mapId || Game.world == null)) {
				ResourceCache.clearPending();
				Game.hero.leaveMap();
				client.loadReason = 20;
				client.resetView();
				client.switchScreen(10);
			} else if (Game.screen.id != 10 && Game.screen.id != 7 && Game.screen.id != 8
					&& Game.screen.id != 6 && Game.world != null && TileMap.unitSize == client.mapId) {
				TileMap.instanceId = client.mapInstance;
				TileMap.unitSize = client.mapId;
				byte[] request = Game.net.buildRequest(Game.REQ_MAP_DATA);
				Game.net.send(0, request[5], request, 60000);
			}
			client.lastMapId = client.mapId;
			client.lastInstance = client.mapInstance;
			break;
		}
		// Actor updates: n records of a seal type byte, a 4-byte id and an update whose length the
		// reader returns. A new actor is kept in Game.actors only when bit 0x10 is clear and it
		// has a name; otherwise, unless scripted, a 1639 query is built for it.
		case 1511: {
			int n = data[p++] & 0xff;
			while (true) {
				n--;
				if (n < 0) {
					break;
				}
				byte sealType = data[p++];
				int id = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Actor a = Game.actors.findById(id);
				if (a == null) {
					a = new Actor(null, id, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1, (byte) 1);
					p = a.readUpdate(data, p, sealType) + p;
					if ((a.flags & 0x10) == 0 && a.name != null) {
						Game.actors.addItem(a);
					} else if (!a.isScripted) {
						Game.net.queryBytes(1639, a.entityId);
					}
				} else {
					p = a.readUpdate(data, p, sealType) + p;
				}
				// Keeps the world sprite for the actor in step with its name and position.
				ScriptBlock sg = Game.world.findSpriteById(a.entityId);
				if (sg != null) {
					sg.tagName = a.name;
					sg.baseX = a.posX;
					sg.baseY = a.posY;
				}
				// A scripted actor loses its world sprite; if it was the hero's target the hero
				// gets a new target within 300 and its path and state are reset.
				if (a.isScripted) {
					if (sg != null) {
						Game.world.removeSprite(a.entityId);
					}
					if (a.entityId == Game.hero.targetId) {
						Game.hero.targetId = Game.actors.findClosestTarget(new int[]{Game.hero.targetId}, 300,
								Game.hero.posX, Game.hero.posY, true);
						if (Game.hero.paintFlag) {
							Game.hero.selectNearestTarget();
						}
						Game.hero.resetState();
						Game.hero.setHalted(false);
						Game.hero.movePath = null;
					}
					a.setHalted(true);
					a.rewindPath(true);
					if (a.corpse) {
						a.applyBuffs(new short[]{Texts.byteValueB}, 2, false, (int) (Game.now & 0xfffffffL), 0);
					}
					// With respawnMode 0 or less and no cooldown the actor is marked as a corpse
					// and its needsRefresh flag is left as it was.
					if (Game.respawnMode <= 0 && a.cooldownA == 0) {
						a.corpse = true;
						continue;
					}
					a.needsRefresh = false;
				}
			}
			break;
		}
		case 1512:
			Game.hero.cooldownA = ByteUtil.readBigEndian(data, p, 4);
			Game.hero.attackPower = ByteUtil.readBigEndian(data, p + 4, 4);
			break;
		// Combat state: a banner marks entering or leaving combat. Only in combat are candidate
		// ids read, and entering with at least one candidate picks the nearest target; leaving
		// clears paintFlag.
		case 1517: {
			boolean wasInCombat = Game.hero.inCombat;
			BattleHero hero = Game.hero;
			hero.inCombat = data[p++] == 1;
			if (!wasInCombat && Game.hero.inCombat) {
				client.showBanner("进入战斗", (byte) 42, 2000, 0, Game.screenHeight * 3 / 4, 16777215);
			} else if (wasInCombat && !Game.hero.inCombat) {
				client.showBanner("脱离战斗", (byte) 42, 2000, 0, Game.screenHeight * 3 / 4, 16777215);
			}
			if (Game.hero.inCombat && !wasInCombat) {
				Game.hero.paintFlag = true;
			}
			Game.hero.candidateIds.clear();
			if (Game.hero.inCombat) {
				for (int n = data[p++] & 0xff; n > 0; n--) {
					int id = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					Game.hero.candidateIds.add(new Integer(id));
				}
				if (Game.hero.inCombat && !wasInCombat && Game.hero.candidateIds.size > 0) {
					Game.hero.selectNearestTarget();
				}
				break;
			}
			Game.hero.paintFlag = false;
			break;
		}
		// Loads map blocks and acknowledges with command 1525 and the first payload byte before
		// marking the map ready.
		case 1518: {
			byte b = data[p];
			Game.world.loadBlocks(data, p + 1);
			Game.net.sendAck(1525, b);
			Game.mapReady = true;
			break;
		}
		// Quest state by 2-byte id. A known quest is re-read and moved to its sorted place; an
		// unknown one comes from the quest cache or a new Quest and is added when accepted.
		case 1520: {
			int qd = ByteUtil.readBigEndian(data, p, 2);
			int qidx = Game.hero.questIndex(qd);
			if (qidx != -1) {
				Quest qs = (Quest) Game.hero.quests.items[qidx];
				qs.readState(data, p);
				Game.hero.quests.removeAt(qidx);
				int at;
				// Moves down from the end while the quest is preferred over the one before it; in
				// a list A, B, C a quest preferred over C and B but not A goes in at 1.
				for (at = Game.hero.quests.size; at > 0
						&& qs.isPreferredOver((Quest) Game.hero.quests.items[at - 1]); at--) {
				}
				Game.hero.quests.insert(qs, at);
				byte tidx = qs.changedIndex;
				if (tidx >= 0 && qs.state != 4) {
					// Progress on the changed condition is shown as its text followed by
					// progress/count.
					String prefix = ByteUtil.decodeUtf8(qs.conditionTexts[tidx], 0, -1) + " ";
					client.showNotice(prefix + qs.progress[tidx] + "/" + qs.conditionCounts[tidx], (byte) 38, 0);
				}
				if (qs.state == 4) {
					ChatMessage msg = new ChatMessage();
					msg.setMessage("完成任务：" + qs.title, (byte) 9, 0, (byte) 0, null, null);
					client.addMessage(msg);
					Game.hero.completeQuest(qs.questId);
					client.trackedQuest = null;
					// After a completion, the last quest in state 3 with the same targetValue
					// becomes tracked and its dialog opens.
					for (int k = Game.hero.quests.size; k > 0; k--) {
						Quest q2 = (Quest) Game.hero.quests.items[k - 1];
						if (q2.state == 3 && q2.targetValue == qs.targetValue) {
							client.trackedQuest = q2;
							client.openDialog(1120, 1100);
							break;
						}
					}
				}
			} else {
				Quest qs = Game.cachedQuest(qd);
				if (client.trackedQuest != null && client.trackedQuest.questId == qd && qs != client.trackedQuest) {
					qs = client.trackedQuest;
					Game.questCache.add(qs);
					// The cache is kept below 10 entries by dropping the oldest from the front
					// after each addition.
					while (Game.questCache.size >= 10) {
						Game.questCache.removeAt(0);
					}
				}
				if (qs == null) {
					qs = new Quest(Game.hero);
					Game.questCache.add(qs);
					while (Game.questCache.size >= 10) {
						Game.questCache.removeAt(0);
					}
				}
				qs.readState(data, p);
				if (qs.state == 1 || qs.state == 3) {
					int at;
					for (at = Game.hero.quests.size; at != 0
							&& qs.isPreferredOver((Quest) Game.hero.quests.items[at - 1]); at--) {
					}
					Game.hero.quests.insert(qs, at);
					ChatMessage msg = new ChatMessage();
					msg.setMessage("接受任务：" + qs.title, (byte) 9, 0, (byte) 0, null, null);
					client.addMessage(msg);
					Game.hero.acceptQuest(qs.questId);
					if (qs.state == 3) {
						ScriptBlock sg = Game.world.findSpriteById(Game.hero.targetId);
						if (sg != null && sg.sourceId == qs.targetValue) {
							client.trackedQuest = qs;
							client.openDialog(1120, 1100);
						}
					}
				} else if (qs.state == 2 || qs.state == 6) {
					Actor a = Game.actors.findById(Game.hero.targetId);
					// For states 2 and 6 the dialog opens at once unless a targeted actor, a
					// summary text and no talk in the last 20 seconds are all present; then it
					// opens only when the actor's name equals the summary and the hero's path is
					// finished.
					if (a != null && qs.summaryText != null
							&& (Game.lastTalkTime <= 0L || Game.now - Game.lastTalkTime > 20000L)) {
						if (a.name.equals(qs.summaryText) && Game.hero.isPathDone()) {
							client.trackedQuest = qs;
							client.openDialog(1120, 1100);
						}
					} else {
						client.trackedQuest = qs;
						client.openDialog(1120, 1100);
					}
				}
			}
			client.refreshScreen(1122);
			break;
		}
		// A failure to load world sprites is logged, the client goes to loading screen 10 with
		// reason 21, and the connection is closed once.
		case 1527:
			try {
				Game.world.loadSprites(data, p);
				break;
			} catch (Exception e2) {
				ByteUtil.logMessage(10000, e2.toString());
				client.loadReason = 21;
				client.switchScreenNow(10);
				if (!Game.disconnected && Game.net != null) {
					Game.disconnected = true;
					Game.net.disconnect();
				}
				break;
			}
		// Prompt box: type, one skipped byte, style, flags, a text with a 2-byte length, duration
		// in seconds, icon, command id and an optional payload. Flag bits 2, 8 and 4 add choices,
		// attachments and a target, in that order.
		case 1528: {
			PromptBox prompt = new PromptBox();
			prompt.type = data[p];
			p += 1 + 1;
			prompt.style = data[p++];
			prompt.flags = data[p++];
			int l = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			if (client.noticeText != null) {
				client.noticeText = null;
			}
			prompt.text = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			// Duration arrives in seconds and is kept in milliseconds, so 5 becomes 5000.
			prompt.duration = (data[p++] & 0xff) * 1000;
			prompt.startTime = Game.now;
			prompt.icon = data[p++];
			prompt.commandId = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int payloadLength = data[p++] & 0xff;
			if (payloadLength != 0) {
				prompt.payload = new byte[payloadLength];
				System.arraycopy(data, p, prompt.payload, 0, payloadLength);
				p += payloadLength;
			}
			if ((prompt.flags & 2) != 0) {
				int q = p + 1;
				prompt.inputType = data[p];
				// The input type sets how many choices follow: 1 and unknown types none, 2 two, 3
				// and 4 one, 5 the count in the next byte.
				if (prompt.inputType == 1) {
					prompt.choiceCount = 0;
				}
				if (prompt.inputType == 2) {
					prompt.choiceCount = 2;
					p = q;
				} else if (prompt.inputType != 3 && prompt.inputType != 4) {
					if (prompt.inputType == 5) {
						p = q + 1;
						prompt.choiceCount = data[q];
					} else {
						p = q;
					}
				} else {
					prompt.choiceCount = 1;
					p = q;
				}
				if (prompt.choiceCount > 0) {
					prompt.choiceLabels = new String[prompt.choiceCount];
					prompt.choiceValues = new byte[prompt.choiceCount];
					for (int k = 0; k < prompt.choiceCount; k++) {
						int cl = data[p++] & 0xff;
						prompt.choiceLabels[k] = ByteUtil.decodeUtf8(data, p, cl);
						p += cl;
						prompt.choiceValues[k] = data[p++];
						// A choice whose value is 0 marks the prompt as having a cancel option.
						if (prompt.choiceValues[k] == 0) {
							prompt.hasCancel = true;
						}
					}
				}
			}
			if ((prompt.flags & 8) != 0) {
				int q = p + 1;
				int count = data[p];
				if (count > 0) {
					prompt.attachments = new byte[count][];
					while (true) {
						count--;
						if (count < 0) {
							break;
						}
						byte[] first = null;
						ObjectList blocks = new ObjectList();
						// Each attachment's size is the length of the first object read after its
						// lead byte, plus that byte; attachments are stored from the last index
						// down.
						Game.readObjects(data, q + 1, blocks, true, 0);
						if (blocks.size > 0) {
							first = (byte[]) blocks.items[0];
						}
						int size = first.length + 1;
						prompt.attachments[count] = new byte[size];
						System.arraycopy(data, q, prompt.attachments[count], 0, size);
						q += size;
					}
				}
				p = q;
			}
			if ((prompt.flags & 4) != 0) {
				prompt.targetKind = data[p++];
				prompt.targetMode = data[p++];
				int tl = data[p++] & 0xff;
				prompt.targetName = ByteUtil.decodeUtf8(data, p, tl);
				p += tl;
				// Target mode 1 carries two 4-byte coordinates; any other mode carries row and
				// column bytes.
				if (prompt.targetMode == 1) {
					prompt.targetX = ByteUtil.readBigEndian(data, p, 4);
					p += 4;
					prompt.targetY = ByteUtil.readBigEndian(data, p, 4);
				} else {
					prompt.targetRow = data[p];
					prompt.targetCol = data[p + 1];
				}
			}
			prompt.answered = false;
			prompt.startTime = Game.now;
			Game.prompts.add(prompt);
			break;
		}
		// Team list: a 4-byte leader id and a mode byte. A leader of 0 means no team and ends
		// there; otherwise each member record is read into its actor and added to teamMembers when
		// not already present.
		case 1531: {
			int leader = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			BattleHero hero = Game.hero;
			hero.teamMode = data[p++];
			if (leader != 0) {
				int n = data[p] & 0xff;
				int q = p + 1;
				while (n > 0) {
					int id = ByteUtil.readBigEndian(data, q, 4);
					q += 4;
					Actor a = Game.actors.findById(id);
					if (a == null) {
						a = Game.actors.createEntity(id);
					}
					q = a.readUpdate(data, q, (byte) 2) + q;
					q += a.readUpdate(data, q, (byte) 32);
					a.cooldownA = ByteUtil.readBigEndian(data, q, 4);
					q += 4;
					a.attackPower = ByteUtil.readBigEndian(data, q, 4);
					q += 4;
					if (BattleHero.indexOfReverse(id, Game.hero.teamMembers, Game.hero.teamSize) == -1) {
						Game.hero.teamMembers[Game.hero.teamSize++] = id;
					}
					n--;
					// Join messages are posted only while flag bit 4 is still clear, that is for
					// the list that forms the team; later lists add members without them.
					if ((Game.hero.flags & 4) == 0) {
						ChatMessage msg = new ChatMessage();
						msg.setMessage(a.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
						client.addMessage(msg);
					}
				}
				Game.hero.teamLeader = leader;
				Game.hero.flags |= 4;
			}
			break;
		}
		// A single member joins: the same record layout as in 1531, and a join message is always
		// posted.
		case 1532: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			Actor a = Game.actors.findById(id);
			if (a == null) {
				a = Game.actors.createEntity(id);
			}
			p = a.readUpdate(data, p, (byte) 2) + p;
			p += a.readUpdate(data, p, (byte) 32);
			a.cooldownA = ByteUtil.readBigEndian(data, p, 4);
			a.attackPower = ByteUtil.readBigEndian(data, p + 4, 4);
			if (BattleHero.indexOfReverse(id, Game.hero.teamMembers, Game.hero.teamSize) == -1) {
				Game.hero.teamMembers[Game.hero.teamSize++] = id;
			}
			ChatMessage msg = new ChatMessage();
			msg.setMessage(a.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
			client.addMessage(msg);
			break;
		}
		// A member leaves: its id is removed by moving later members forward and zeroing the freed
		// last slot. A following byte of 1 disbands the team, clearing flag bit 4 and zeroing
		// every member.
		case 1533: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			int i;
			for (i = 0; i < Game.hero.teamSize && Game.hero.teamMembers[i] != id; i++) {
			}
			if (i < Game.hero.teamSize) {
				for (; i < Game.hero.teamSize && i < 4; i++) {
					Game.hero.teamMembers[i] = Game.hero.teamMembers[i + 1];
				}
				Game.hero.teamMembers[--Game.hero.teamSize] = 0;
			}
			if (data[p] == 1) {
				Game.hero.flags &= 0xfb;
				while (Game.hero.teamSize > 0) {
					Game.hero.teamMembers[--Game.hero.teamSize] = 0;
				}
			}
			Actor a = Game.actors.findById(id);
			if (a != null) {
				ChatMessage msg = new ChatMessage();
				msg.setMessage(a.name + "离开队伍！", (byte) 4, 0, (byte) 0, null, null);
				client.addMessage(msg);
			}
			break;
		}
		case 1534:
			Game.hero.teamLeader = ByteUtil.readBigEndian(data, p, 4);
			break;
		// Toggles a contact card's enabled flag, checking the front list first and then the back
		// list, and re-adds the card so addCard places it again.
		case 1540: {
			int cid = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			int i = Game.hero.findCardIndex(cid, 1);
			if (i != -1) {
				Game.hero.frontCards[i].enabled = data[p] == 1;
				RecordHeader md = Game.hero.removeCard(cid, 1);
				Game.hero.addCard(md, 1);
			} else {
				int j = Game.hero.findCardIndex(cid, 2);
				if (j != -1) {
					Game.hero.backCards[j].enabled = data[p] == 1;
					RecordHeader md = Game.hero.removeCard(cid, 2);
					Game.hero.addCard(md, 2);
				}
			}
			client.refreshScreen(1137);
			break;
		}
		case 1542: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			byte type = data[p + 4];
			Game.hero.removeCard(id, type);
			client.refreshScreen(1137);
			break;
		}
		// Resets the front list for n = 1 and the back list otherwise, then reads a 2-byte count
		// of cards whose format is n.
		case 1544: {
			byte n = data[p++];
			if (n == 1) {
				Game.hero.frontCards = new RecordHeader[BattleHero.maxNodes];
				Game.hero.frontEnd = 0;
				Game.hero.cardHead = BattleHero.maxNodes - 1;
			} else {
				Game.hero.backCards = new RecordHeader[BattleHero.maxNodes];
				Game.hero.backEnd = 0;
				Game.hero.cardTail = BattleHero.maxSlots - 1;
			}
			short cl = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			for (; cl > 0; cl--) {
				RecordHeader md = new RecordHeader();
				md.format = n;
				p += md.readFrom(data, p);
				Game.hero.addCard(md, md.format);
			}
			client.refreshScreen(1137);
			break;
		}
		case 1547: {
			RecordHeader md = new RecordHeader();
			md.readFrom(data, p);
			Game.hero.addCard(md, md.format);
			client.refreshScreen(1137);
			break;
		}
		case 1549:
			Game.hero.readEvents(data, p);
			client.refreshScreen(1138);
			break;
		// Event upsert. A new event counts as marked before reading, so arriving with bit 1 clear
		// adds to passiveCount; a bit going from clear to set lowers the count, and going from set
		// to clear raises it and starts the alert if none is running.
		case 1551: {
			int id = ByteUtil.readBigEndian(data, p, 4);
			int i = Game.hero.findEvent(id);
			boolean wasMarked = true;
			SpriteHeader g;
			if (i != -1) {
				g = (SpriteHeader) Game.hero.eventList.items[i];
				wasMarked = (g.mask & 1) > 0;
			} else {
				g = new SpriteHeader();
				Game.hero.addEvent(g);
			}
			g.readFrom(data, p, -1);
			if (!wasMarked && (g.mask & 1) > 0) {
				Game.hero.passiveCount--;
			} else if (wasMarked && (g.mask & 1) == 0) {
				Game.hero.passiveCount++;
				if (!client.alertActive) {
					Game.hero.hasNewEvents = true;
					client.alertActive = true;
					client.alertTime = Game.now;
				}
			}
			client.refreshScreen(1138);
			break;
		}
		case 1555: {
			for (int n = data[p++] & 0xff; n > 0; n--) {
				int mt = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Game.hero.removeEvent(mt);
			}
			client.refreshScreen(1138);
			break;
		}
		case 1563:
			readShopGoods(data, p);
			openPanel(1563);
			break;
		// Item details for inspectItem, made on first use. The 4-byte value is read and discarded
		// while item reading starts at the same offset; type 2 items add mode 32 details and
		// quality 18 items add mode 64.
		case 1565: {
			ByteUtil.readBigEndian(data, p, 4);
			if (client.inspectItem == null) {
				client.inspectItem = new Item();
			}
			int q = client.inspectItem.readItem(data, p, (byte) 28, 0) + p;
			if (client.inspectItem.itemType == 2) {
				q += client.inspectItem.readItem(data, q, (byte) 32, 0);
			}
			if (client.inspectItem.quality == 18) {
				client.inspectItem.readItem(data, q, (byte) 64, 0);
			}
			client.inspectItem.parsed = true;
			break;
		}
		// Bag slot update: row, version, slot, a 2-byte count and a 2-byte amount gained. A
		// nonzero count with a detail flag reads a fresh Item; a zero count empties the slot.
		case 1570: {
			byte type = data[p++];
			Game.hero.rowFlags[type] = data[p++];
			byte slot = data[p++];
			short e2 = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			short ne = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			if (e2 != 0) {
				if (data[p++] != 0) {
					Game.hero.skillTable[type][slot] = new Item();
					Item item = Game.hero.skillTable[type][slot];
					item.readItem(data, p, (byte) 4, 0);
				}
				Game.hero.skillTable[type][slot].stackCount = e2;
				Game.hero.skillTable[type][slot].slotIndex = slot;
				Game.hero.skillTable[type][slot].setIndex = type;
			} else if (Game.hero.skillTable[type][slot] != null) {
				Game.hero.skillTable[type][slot].stackCount = 0;
				Game.hero.skillTable[type][slot] = null;
				// When a tracked item's slot empties, trackedTotal becomes the summed stack of all
				// items of trackedTypeId in the tracked bag row, and a tracked item whose count is
				// 0 is replaced by the last such item.
				if (client.trackedTypeId != 0 && client.trackedItem != null) {
					int btype = client.trackedItem.bagNumber - 1;
					Item last = null;
					int sum = 0;
					for (int i = 0; i < Game.hero.skillTable[btype].length; i++) {
						if (Game.hero.skillTable[btype][i] != null
								&& Game.hero.skillTable[btype][i].typeId == client.trackedTypeId) {
							last = Game.hero.skillTable[btype][i];
							sum += Game.hero.skillTable[btype][i].stackCount;
						}
					}
					client.trackedTotal = sum;
					if (client.trackedItem == null || client.trackedItem.stackCount == 0) {
						client.trackedItem = last;
					}
				}
			}
			if (Game.hero.actionSlots != null) {
				Game.hero.refreshItemSlots();
			}
			// A gain above 0 shows the slot's name and the amount as a notice unless the state is
			// 1149 or 1150.
			if (ne > 0 && Game.state != 1149 && Game.state != 1150) {
				client.showNotice(Game.hero.skillTable[type][slot].name + "*" + ne, (byte) 36, 0);
			}
			Game.hero.refreshLook();
			client.refreshScreen(1127);
			break;
		}
		// Swaps bag row 0 slot with an equip slot and records both versions. Equipped items with
		// trailing bytes set skill data for that slot; an empty slot up to 8, other than 6 and 7,
		// has its skill data cleared.
		case 1574: {
			Game.hero.rowFlags[0] = data[p++];
			int slot1 = data[p++] & 0xff;
			BattleHero hero = Game.hero;
			hero.equipVersion = data[p++];
			int index = data[p++] & 0xff;
			boolean bound = data[p++] != 0;
			Item src = Game.hero.equipSlots[index];
			Game.hero.equipSlots[index] = Game.hero.skillTable[0][slot1];
			Game.hero.skillTable[0][slot1] = src;
			if (Game.hero.skillTable[0][slot1] != null) {
				Game.hero.skillTable[0][slot1].slotIndex = slot1;
				Game.hero.skillTable[0][slot1].setIndex = 0;
			}
			if (Game.hero.equipSlots[index] != null && p < data.length) {
				Game.hero.equipSlots[index].slotIndex = index;
				Game.hero.setSkillData((byte) index, data, p);
			} else if (index <= 8 && index != 6 && index != 7) {
				Game.hero.setSkillData((byte) index, (byte[]) null, 0);
			}
			if (Game.hero.equipSlots[index] != null) {
				Game.hero.equipSlots[index].bound = bound;
				Game.hero.equipSlots[index].slotIndex = index;
				// Equipment not yet parsed becomes inspectItem and its details are asked for,
				// which 1565 fills in.
				if (!Game.hero.equipSlots[index].parsed) {
					client.inspectItem = Game.hero.equipSlots[index];
					Game.net.sendEquipQuery((int) Game.hero.equipVersion, Game.slotCode(index));
				}
			}
			Game.hero.refreshLook();
			client.refreshScreen(ArtifactScreen.EQUIPMENT);
			ChatMessage msg = new ChatMessage();
			msg.setMessage("更换装备成功", (byte) 9, 0, (byte) 0, null, null);
			client.addMessage(msg);
			break;
		}
		// Moves an item within one bag row by swapping the two slots and fixing their slot
		// indexes; equal slots change nothing and post no message.
		case 1576: {
			byte type = data[p++];
			Game.hero.rowFlags[type] = data[p++];
			int slot1 = data[p] & 0xff;
			int slot2 = data[p + 1] & 0xff;
			if (slot2 != slot1) {
				if (Game.hero.skillTable[type][slot2] != null) {
					temp = Game.hero.skillTable[type][slot2];
				}
				Game.hero.skillTable[type][slot2] = Game.hero.skillTable[type][slot1];
				if (temp != null) {
					Game.hero.skillTable[type][slot1] = temp;
					Game.hero.skillTable[type][slot1].slotIndex = slot1;
				} else {
					Game.hero.skillTable[type][slot1] = null;
				}
				if (Game.hero.skillTable[type][slot2] != null) {
					Game.hero.skillTable[type][slot2].slotIndex = slot2;
				}
				if (Game.hero.actionSlots != null) {
					Game.hero.refreshItemSlots();
				}
				ChatMessage msg = new ChatMessage();
				msg.setMessage("物品移动成功", (byte) 9, 0, (byte) 0, null, null);
				client.addMessage(msg);
			}
			break;
		}
		case 1579:
			Game.hero.readSkillSlots(data, p, 1);
			client.refreshScreen(1127);
			break;
		case 1580:
			Game.hero.readSkillSlots(data, p, 0);
			client.refreshScreen(1127);
			break;
		// Experience: the new 8-byte total and an 8-byte gain, shown as a rising effect only when
		// the gain is 0 or more.
		case 1582: {
			Game.hero.exp = ByteUtil.readLong(data, p, 8);
			long gained = ByteUtil.readLong(data, p + 8, 8);
			if (gained >= 0L) {
				Game.hero.addEffect(gained, (byte) 100, Game.centerX, Game.bottomY - 50, 0, (byte) 1);
			}
			client.refreshScreen(1131);
			break;
		}
		case 1583:
			Game.hero.readUpdate(data, p, (byte) 0x10);
			client.refreshScreen(1131);
			break;
		case 1584:
			Game.hero.readEquipmentBrief(data, p);
			break;
		case 1585:
			Game.hero.readSkillData(data, p, (byte) 1);
			break;
		case 1589:
			Game.hero.readSkillData(data, p, (byte) 4);
			break;
		// Skill details for a 4-byte id. If the open skill view has that id the details go into
		// it; otherwise a new Skill replaces the hero's existing one of that id or group but is
		// never added when absent.
		case 1593: {
			int skillID = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			if (client.inspectSkill != null && client.inspectSkill.ownerId == skillID) {
				int q = client.inspectSkill.readFromBytes(data, p, (byte) 3) + p;
				if (client.inspectSkill.enabled) {
					client.inspectSkill.readFromBytes(data, q, (byte) 4);
				}
				break;
			}
			Skill e = new Skill();
			e.ownerId = skillID;
			int q = e.readFromBytes(data, p, (byte) 3) + p;
			if (e.enabled) {
				e.readFromBytes(data, q, (byte) 4);
			}
			// flagsA 2 marks a second buff, replaced by group id; 1 and 3 select canvasSkills and
			// indexSkills, replaced by skill id.
			if (e.flagsA != 1 && e.flagsA != 3) {
				if (e.flagsA == 2) {
					Skill e2 = Game.hero.findSecondBuff(e.groupId);
					if (e2 != null) {
						Game.hero.secondBuffs.remove(e2);
						Game.hero.secondBuffs.add(e);
					}
				}
				break;
			}
			Skill e2 = Game.hero.findSkillByKey(e.ownerId);
			ObjectList dskills = null;
			if (e.flagsA == 1) {
				dskills = Game.hero.canvasSkills;
			} else if (e.flagsA == 3) {
				dskills = Game.hero.indexSkills;
			}
			if (e2 != null) {
				dskills.remove(e2);
				dskills.add(e);
				int j = Game.hero.findActionSlot(e.ownerId);
				// An action slot result of 0 is treated as no slot, so slot 0 is never rebound
				// here.
				if (j != 0) {
					Game.hero.actionSlots[j].setTarget(e);
				}
			}
			break;
		}
		// Skill shop: id, title and n offers, each a 4-byte id, the skill data and a block with a
		// 2-byte length that is skipped. Offers the hero already has with an equal or higher
		// extraFlag are left out, so the count is recomputed after the loop.
		case 1597: {
			client.skillShopId = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			int l = data[p++] & 0xff;
			client.panelTitle = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			int n = data[p++] & 0xff;
			client.skillOfferCount = n;
			client.skillOffers = new ObjectList();
			for (; n > 0; n--) {
				boolean add = true;
				int id = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				Skill e = new Skill();
				int q = p + e.readFromBytes(data, p, (byte) 1);
				e.ownerId = id;
				int l0 = ByteUtil.readBigEndian(data, q, 2);
				p = q + 2;
				if (l0 != 0) {
					p += l0;
				}
				Skill owned = Game.hero.findSkillByKey(e.ownerId);
				if (owned != null && owned.extraFlag >= e.extraFlag) {
					add = false;
				}
				if (add) {
					client.skillOffers.add(e);
				}
			}
			client.skillOfferCount = client.skillOffers.size;
			client.openDialog(client.skillShopId, 1100);
			break;
		}
		// Learned skill: id, learned flag, skill data and a cooldown sheet that is updated or
		// created and gives the base cooldown. Learned skills are added when new, or replace an
		// owned one only when their extraFlag is higher.
		case 1599: {
			Skill e2 = new Skill();
			e2.ownerId = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			e2.learned = data[p++] != 0;
			p += e2.readFromBytes(data, p, (byte) 1);
			int coolId = ByteUtil.readBigEndian(data, p, 2);
			Cooldown coolSheet = Game.hero.findCooldown(coolId);
			if (coolSheet == null) {
				coolSheet = new Cooldown();
				Game.hero.cooldowns.add(coolSheet);
			}
			int q = p + coolSheet.read(data, p);
			e2.baseCooldown = (short) coolSheet.duration;
			if (e2.learned) {
				if (e2.enabled) {
					e2.readFromBytes(data, q, (byte) 4);
				}
				if (e2.flagsA != 1 && e2.flagsA != 3) {
					if (e2.flagsA == 2) {
						Skill e = Game.hero.findSecondBuff(e2.groupId);
						if (e == null) {
							Game.hero.secondBuffs.add(e2);
						} else if (e.extraFlag < e2.extraFlag) {
							Game.hero.secondBuffs.remove(e);
							Game.hero.secondBuffs.add(e2);
						}
					}
				} else {
					Skill e = Game.hero.findSkillByKey(e2.ownerId);
					ObjectList dskills = null;
					if (e2.flagsA == 1) {
						dskills = Game.hero.canvasSkills;
					} else if (e2.flagsA == 3) {
						dskills = Game.hero.indexSkills;
					}
					if (e == null) {
						dskills.add(e2);
						int j = Game.hero.findActionSlot(e2.ownerId);
						if (j != 0) {
							Game.hero.actionSlots[j].setTarget(e2);
						}
					} else if (e.extraFlag < e2.extraFlag) {
						dskills.remove(e);
						dskills.add(e2);
						int j = Game.hero.findActionSlot(e2.ownerId);
						if (j != 0) {
							Game.hero.actionSlots[j].setTarget(e2);
						}
					}
				}
				// Every action slot in state 1 that points at this skill id is rebound to the new
				// Skill.
				for (int j = 0; j < Game.hero.actionSlots.length; j++) {
					SelectionState au = Game.hero.actionSlots[j];
					if (au != null && au.state == 1 && au.target.ownerId == e2.ownerId) {
						au.setTarget(e2);
					}
				}
			}
			if (e2.name != null) {
				client.showNotice("习得" + e2.name, (byte) 2, 0);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads seven code/name tables in a fixed order, each replaced only when its count is nonzero,
	 * then a help table whose texts use 2-byte lengths.
	 */
	private void readCodeTables(byte[] data, int pos) {
		int p = pos;
		int n = data[p++] & 0xff;
		if (n != 0) {
			Game.categoryCodes = new byte[n];
			Game.categoryNames = new String[n];
			p += readStringArray(data, p, n, Game.categoryCodes, Game.categoryNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.typeCodes = new byte[n];
			Game.typeNames = new String[n];
			p += readStringArray(data, p, n, Game.typeCodes, Game.typeNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.classCodes = new byte[n];
			Game.classNames = new String[n];
			p += readStringArray(data, p, n, Game.classCodes, Game.classNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.gradeCodes = new byte[n];
			Game.gradeNames = new String[n];
			p += readStringArray(data, p, n, Game.gradeCodes, Game.gradeNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.colorCodes = new byte[n];
			Game.colorNames = new String[n];
			p += readStringArray(data, p, n, Game.colorCodes, Game.colorNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.stateCodes = new byte[n];
			Game.stateNames = new String[n];
			p += readStringArray(data, p, n, Game.stateCodes, Game.stateNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.groupCodes = new byte[n];
			Game.groupNames = new String[n];
			p += readStringArray(data, p, n, Game.groupCodes, Game.groupNames);
		}
		n = data[p++] & 0xff;
		if (n != 0) {
			Game.helpCodes = new byte[n];
			Game.helpTitles = new String[n];
			Game.helpTexts = new String[n];
			for (int i = 0; n > 0 && i < n; i++) {
				Game.helpCodes[i] = data[p++];
				int l = data[p++];
				Game.helpTitles[i] = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				int tl = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				Game.helpTexts[i] = ByteUtil.decodeUtf8(data, p, tl);
				p += tl;
			}
		}
	}

	/**
	 * Setting changes as key/value byte pairs. Keys 0, 1 and 3 are stored as 0 or 1, key 10 in
	 * hundreds (5 becomes 500), and any key other than 9 makes the settings be saved once at the
	 * end.
	 */
	private static void applySettings(byte[] data, int pos) {
		int p = pos;
		int n = data[p++] & 0xff;
		boolean changed = false;
		for (; n > 0; n--) {
			int key = data[p++] & 0xff;
			if (key != 9) {
				changed = true;
			}
			byte value = data[p++];
			switch (key) {
			case 0:
				ByteUtil.soundEnabled = (byte) (value == 0 ? 0 : 1);
				break;
			case 1:
				ByteUtil.musicEnabled = (byte) (value == 0 ? 0 : 1);
				break;
			case 2:
				ByteUtil.volumeLevel = value;
				break;
			case 3:
				ByteUtil.vibrationEnabled = (byte) (value == 0 ? 0 : 1);
				break;
			case 4:
				ByteUtil.brightnessLevel = value;
				break;
			case 6:
				ByteUtil.chatChannels = value;
				break;
			case 7:
				ByteUtil.pickupMode = value;
				break;
			case 8:
				ByteUtil.nameDisplay = value;
				break;
			case 10:
				ByteUtil.refreshDelay = (short) ((value & 0xff) * 100);
				break;
			default:
				break;
			}
			// With the options screen open, each option for this key selects the position of the
			// value in its choice list, or 0 when the value is not among them.
			if (Game.state == 1209 && Game.options != null) {
				for (int i = 0; i < Game.options.length; i++) {
					if (Game.options[i].kind == key) {
						Header option = Game.options[i];
						int k = 0;
						while (k < option.offset && value != option.data[k]) {
							k++;
						}
						if (k >= option.offset) {
							option.flagC = 0;
						} else {
							option.flagC = (byte) k;
						}
						Game.optionSelections[i] = Game.options[i].flagC;
					}
				}
			}
		}
		if (changed) {
			ByteUtil.saveSettings();
		}
	}

	/**
	 * Changes one item count in the stall being viewed, matched by owner and 2-byte position; a
	 * count of 0 removes the item and only the first match is changed.
	 */
	private static void updateStallItem(byte[] data, int pos) {
		int ownerId = ByteUtil.readBigEndian(data, pos, 4);
		int p = pos + 4;
		int position = ByteUtil.readBigEndian(data, p, 2);
		short count = (short) ByteUtil.readBigEndian(data, p + 2, 2);
		if (ownerId == Game.hero.stallOwnerId) {
			for (int i = 0; Game.hero.stallItems != null && i < Game.hero.stallItems.length; i++) {
				if (Game.hero.stallItems[i] != null && Game.hero.stallItems[i].index == position) {
					Game.hero.stallItems[i].stackCount = count;
					if (Game.hero.stallItems[i].stackCount == 0) {
						Game.hero.stallItems[i] = null;
					}
					return;
				}
			}
		}
	}

	/**
	 * Cooldowns: a 2-byte count of (2-byte skill id, 2-byte cooldown) pairs; ids the hero does not
	 * have are skipped.
	 */
	private static void updateCooldowns(byte[] data, int pos) {
		int len = ByteUtil.readBigEndian(data, pos, 2);
		int p = pos + 2;
		for (; len > 0; len--) {
			int skillID = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			short cooldown = (short) ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			Skill e = Game.hero.findSkillByKey(skillID);
			if (e != null) {
				e.baseCooldown = cooldown;
			}
		}
	}

	/**
	 * Own shop state. Opening sets a default shop name when there was no earlier store, sizes the
	 * store to bag row 0's slot count, resets paging and reads the listed slots through
	 * readItemSlot; closing an existing store calls closeShop.
	 */
	private void readShop(byte[] data, int pos) {
		int i = 0;
		BattleHero hero = Game.hero;
		int p = pos;
		hero.shopOpen = data[p++] == 1;
		if (Game.hero.shopOpen) {
			if (Game.hero.storeItems == null) {
				Game.hero.shopName = Game.hero.name + "的旺铺";
			}
			Game.hero.storeItems = new Item[Game.hero.skillCounts[0]];
			Game.hero.shopPage = 0;
			Game.hero.shopCursor = 0;
			int slot = data[p++] & 0xff;
			for (; i < slot; i++) {
				p += readItemSlot(data, p, Game.hero.storeItems, i);
			}
			return;
		}
		if (Game.hero.storeItems != null) {
			client.closeShop(true);
		}
	}

	/**
	 * Options screen: id, title, an option count and 16 skipped bytes, then per option a label,
	 * flags, kind, default value and choice list.
	 */
	private static void readOptions(byte[] data, int pos) {
		int p = pos;
		Game.optionsId = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		int l = data[p++] & 0xff;
		Game.optionsTitle = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		int n = data[p] & 0xff;
		p += 1 + 16;
		if (n > 0) {
			Game.options = new Header[n];
			Game.optionSelections = new byte[n];
			for (int k = 0; k < n; k++) {
				Game.options[k] = new Header();
				Header option = Game.options[k];
				l = data[p++] & 0xff;
				option.label = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				option.flagA = data[p++];
				option.kind = data[p++];
				option.flagB = data[p++];
				// Bit 1 of flagA replaces the server default with the client's current setting for
				// that kind before choices are matched.
				if ((option.flagA & 1) == 1) {
					switch (option.kind) {
					case 1:
						option.flagB = ByteUtil.displayMode;
						break;
					case 2:
						option.flagB = ByteUtil.fontSize;
						break;
					case 3:
						option.flagB = ByteUtil.effectsLevel != 0 && ByteUtil.effectsOverride == 0
								? (byte) 0 : (byte) 1;
						break;
					case 4:
						option.flagB = ByteUtil.mapDetail;
						break;
					case 5:
						option.flagB = ByteUtil.textSpeed;
						break;
					case 6:
						option.flagB = ByteUtil.keyLayout;
						break;
					default:
						break;
					}
				}
				option.offset = data[p++];
				if (option.offset > 0) {
					option.data = new byte[option.offset];
					option.lines = new String[option.offset];
					for (int i = 0; i < option.offset; i++) {
						option.data[i] = data[p++];
						// flagC becomes the index of the last choice equal to flagB; with no match
						// it keeps whatever value the new Header started with.
						if (option.flagB == option.data[i]) {
							option.flagC = (byte) i;
						}
						l = data[p++] & 0xff;
						option.lines[i] = ByteUtil.decodeUtf8(data, p, l);
						p += l;
					}
				}
				Game.optionSelections[k] = option.flagC;
			}
		}
	}

	/**
	 * Trade log page: records of an 8-byte time, seller id and name, 4 skipped bytes, item name,
	 * 2-byte count, a price type byte and a 4-byte price, 25 bytes plus the two name lengths each.
	 */
	private void readTradeLog(byte[] data, int pos) {
		int p = pos;
		client.pageIndex = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		client.totalCount = ByteUtil.readBigEndian(data, p, 4);
		p += 4;
		client.dataReady = true;
		int cl = data[p++] & 0xff;
		client.clearTradeLog();
		while (cl > 0) {
			ChatMessage msg = new ChatMessage();
			long time = ByteUtil.readLong(data, p, 8);
			p += 8;
			int sellerId = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			int l = data[p++] & 0xff;
			String sellerName = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			ByteUtil.readBigEndian(data, p, 4);
			p += 4;
			l = data[p++] & 0xff;
			String itemName = ByteUtil.decodeUtf8(data, p, l);
			p += l;
			String text = "购买了 " + itemName;
			int count = ByteUtil.readBigEndian(data, p, 2);
			p += 2;
			text += " X" + count + ",";
			byte ptype = data[p++];
			int price = ByteUtil.readBigEndian(data, p, 4);
			// The price is put into the text as a %G(type,price) field for setTimestampMessage to
			// handle.
			msg.setTimestampMessage(text + "价格 %G(" + ptype + "," + price + ")", time, sellerId, sellerName);
			client.addTradeLog(msg);
			cl--;
			p += 4;
		}
	}

	/**
	 * Honour titles for one actor: up to three lines, numbered 1 to 3, each with a 2-byte id, a
	 * text and two 4-byte colours stored at (number - 1) * 2 and the slot after it. A count of 0
	 * clears the actor's titles and zeroes the hero's honour ids.
	 */
	private static void readHonors(byte[] data, int pos) {
		int p = pos;
		int key = ByteUtil.readBigEndian(data, p, 4);
		p += 4;
		Actor a = Game.actors.findById(key);
		if (a != null) {
			int cl = data[p++] & 0xff;
			if (cl > 0) {
				a.titleLines = new String[3];
				a.titleColors = new int[6];
				if (key == Game.hero.entityId) {
					Game.hero.honorIds = new short[3];
				}
			} else {
				a.titleLines = null;
				a.titleColors = null;
				if (key == Game.hero.entityId) {
					for (int i = 0; i < Game.hero.honorIds.length; i++) {
						Game.hero.honorIds[i] = 0;
					}
				}
			}
			for (; cl > 0; cl--) {
				int nb = data[p++];
				int ss = ByteUtil.readBigEndian(data, p, 2);
				p += 2;
				if (key == Game.hero.entityId) {
					Game.hero.honorIds[nb - 1] = (short) ss;
				}
				int l = data[p++] & 0xff;
				a.titleLines[nb - 1] = ByteUtil.decodeUtf8(data, p, l);
				p += l;
				a.titleColors[(nb - 1) * 2] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
				a.titleColors[(nb - 1) * 2 + 1] = ByteUtil.readBigEndian(data, p, 4);
				p += 4;
			}
			// On screen state 1131 the hero's honour ids are copied into honorSnapshot.
			if (Game.state == 1131 && key == Game.hero.entityId) {
				if (Game.hero.honorIds == null) {
					Game.hero.honorSnapshot = null;
					return;
				}
				Game.hero.honorSnapshot = new short[Game.hero.honorIds.length];
				System.arraycopy(Game.hero.honorIds, 0, Game.hero.honorSnapshot, 0,
						Game.hero.honorIds.length);
			}
		}
	}

	/**
	 * Learnable skills page: page header, then skills each followed by a cooldown sheet (updated
	 * or created), one skipped byte and optional mode 4 data. A skill is marked learned when its
	 * id is in client.learnedIds.
	 */
	private void readLearnableSkills(byte[] data, int pos) {
		client.pageIndex = ByteUtil.readBigEndian(data, pos, 2);
		pos += 2;
		client.totalCount = ByteUtil.readBigEndian(data, pos, 2);
		pos += 2;
		if (client.totalCount == 0) {
			client.pageCount = 1;
		} else {
			client.pageCount = (client.totalCount - 1) / client.pageSize + 1;
		}
		int cl = data[pos++] & 0xff;
		client.dataReady = true;
		if (cl > 0) {
			client.learnableSkills = new ObjectList();
			for (; cl > 0; cl--) {
				Skill e = new Skill();
				int q = e.readFromBytes(data, pos, (byte) 17) + pos;
				int id = ByteUtil.readBigEndian(data, q, 2);
				Cooldown cs = Game.hero.findCooldown(id);
				if (cs == null) {
					cs = new Cooldown();
					Game.hero.cooldowns.add(cs);
				}
				int r = q + cs.read(data, q);
				e.baseCooldown = (short) cs.duration;
				pos = r + 1;
				if (e.enabled) {
					pos += e.readFromBytes(data, pos, (byte) 4);
				}
				client.learnableSkills.add(e);
				if (client.learnedIds.get(new Integer(e.ownerId)) != null) {
					e.learned = true;
				} else {
					e.learned = false;
				}
			}
		}
	}

	/**
	 * Updates one guild's note: a 2-byte guild id, one skipped byte, a name that is read and
	 * discarded, then the note with a 2-byte length; the search runs from the end and stops at the
	 * first match.
	 */
	private void updateGuildNote(byte[] data, int pos) {
		int id = ByteUtil.readBigEndian(data, pos, 2);
		int p = pos + 2 + 1;
		int l = data[p++] & 0xff;
		ByteUtil.decodeUtf8(data, p, l);
		p += l;
		String note = ByteUtil.decodeUtf8(data, p + 2, ByteUtil.readBigEndian(data, p, 2));
		int i = client.guildIds.length;
		while (--i >= 0) {
			if (client.guildIds[i] == id) {
				client.guildNotes[i] = note;
				break;
			}
		}
	}

	/**
	 * Entry point for one packet. Bytes 0 and 1 hold the declared length and bytes 3 and 4 the
	 * command; a packet declaring more bytes than it has is dropped without logging.
	 */
	public final void handlePacket(byte[] data) {
		int command = 0;
		Throwable error;
		failed: {
			int type;
			try {
				if (ByteUtil.readBigEndian(data, 0, 2) > data.length) {
					return;
				}
				type = ByteUtil.readBigEndian(data, 3, 2);
			} catch (Exception e2) {
				error = e2;
				break failed;
			}
			try {
				// Commands up to 1600 go to handleLow and higher ones to handleHigh.
				if (type <= 1600) {
					handleLow(type, data);
				} else {
					handleHigh(type, data);
				}
				// While the client waits for a reply in state 30, only the awaited command (or
				// 1650 when 1503 is awaited) finishes the wait; a 1303 notice also ends it unless
				// the awaited command is -2.
				if (Game.awaitingReply && Game.state == 30) {
					if (type != Game.awaitedCommand && (Game.awaitedCommand != 1503 || type != 1650)) {
						if (type == 1303 && Game.awaitedCommand != -2) {
							Game.awaitingReply = false;
							Game.awaitedCommand = 0;
							Game.replyFlag = false;
							if (Game.returnState == 12) {
								client.clearOverlay();
								client.switchScreenNow(12);
								return;
							}
							client.closeScreen();
						}
						return;
					}
					if (type == 1615) {
						client.loginData = null;
					}
					if (type != 1503) {
						// The awaited reply decides the next screen: 1606 stops loading and goes
						// to nextState, 1520 for a quest screen completes the quest whose id is in
						// the first 2 bytes of pendingData, and other replies show nextState.
						if (type == 1606) {
							client.stopLoading();
							command = Game.nextState;
							client.switchScreen(command);
						} else if (Game.nextState != 0) {
							if (type == 1520 && (Game.returnState == 1122 || Game.returnState == 1124)) {
								client.resetView();
								command = ByteUtil.readBigEndian(Game.pendingData, 0, 2);
								Game.hero.completeQuest(command);
								client.closeScreen();
								client.resetView();
								if (Game.returnState == 1124) {
									client.closeScreen();
								}
								client.refreshScreen(1122);
							} else {
								client.closeScreen();
								client.resetView();
								if (Game.nextState != 1143 && Game.nextState != 1229) {
									// A 1662 reply whose first slot level is 100 shows screen 1231
									// instead of nextState.
									if (type == 1662 && Game.hero.questSlot != null
											&& Game.hero.questSlot.slotLevels[0] == 100) {
										client.showScreen(1231, Game.replyFlag);
									} else {
										command = Game.nextState;
										client.showScreen(command, Game.replyFlag);
									}
								} else {
									command = Game.nextState;
									client.openScreenFull(command, Game.replyFlag, 0, 0, 0, false, true, false);
								}
							}
						} else if (type == 1650) {
							client.closeScreen();
						}
					}
					// Clears the wait fields and repaints so the wait message disappears.
					Game.awaitedCommand = 0;
					Game.awaitingReply = false;
					Game.replyFlag = false;
					client.waitText = null;
					IxviLix.SwordMIDlet.canvas.repaint();
				}
				return;
			} catch (Exception e2) {
				error = e2;
				command = type;
			}
		}
		// A failure is logged with the command (0 if the header could not be read), the current
		// screen id, a dump of the packet and the exception.
		ByteUtil.logMessage(100, command + ":" + Game.screen.id + ":" + ByteUtil.bytesToString(data, 100)
				+ ":" + error.toString());
	}

	/**
	 * Builds the quest node tree: an 8-byte version, a 2-byte node count, then nodes that are
	 * linked to earlier nodes in both directions, so a parent may arrive before or after its
	 * children.
	 */
	public final void readNodeTree(byte[] data, int pos) {
		client.treeVersion = ByteUtil.readLong(data, pos, 8);
		int p = pos + 8;
		int n = ByteUtil.readBigEndian(data, p, 2);
		ObjectList nodes = new ObjectList();
		p += 2;
		for (; n > 0; n--) {
			QuestNode node = new QuestNode(0, 0, "", 0, 0);
			p += node.read(data, p);
			for (int i = 0; i < nodes.size; i++) {
				QuestNode other = (QuestNode) nodes.items[i];
				if (node.parentId == other.id) {
					node.parent = other;
					if (other.children == null) {
						other.children = new ObjectList();
					}
					// Children stay sorted by order: the scan from the end inserts after the last
					// child with a smaller order, so orders 1, 3, 5 with a new 4 become 1, 3, 4, 5
					// and an equal order goes before the existing one.
					for (int k = other.children.size; k >= 0; k--) {
						QuestNode prev;
						if (k > 0) {
							prev = (QuestNode) other.children.items[k - 1];
						} else {
							prev = null;
						}
						if (prev == null || prev.order < node.order) {
							other.children.insert(node, k);
							break;
						}
					}
				}
				if (other.parentId == node.id) {
					other.parent = node;
					if (node.children == null) {
						node.children = new ObjectList();
					}
					for (int k = node.children.size; k >= 0; k--) {
						QuestNode prev;
						if (k > 0) {
							prev = (QuestNode) node.children.items[k - 1];
						} else {
							prev = null;
						}
						if (prev == null || prev.order < other.order) {
							node.children.insert(other, k);
							break;
						}
					}
				}
			}
			nodes.add(node);
			// Nodes with ids 1 and 1000 are stored as Game.rootNode and Game.topNode.
			if (node.id == 1) {
				Game.rootNode = node;
			}
			if (node.id == 1000) {
				Game.topNode = node;
			}
		}
		// Registry.refresh runs once after the whole tree is built.
		Registry.refresh();
	}
}
