/*
 * Caches game resources at two levels: loaded objects in memory (tile sets, shape decoders and
 * composite lists that name other resources), indexed by keyIndex, and raw resource bytes tracked
 * per id in the static table refData, backed by in-memory blobs, numbered record stores and
 * bundled resource files. loadEntry gets bytes through openRecord, which tries the blob, then the
 * record-store copy, then the bundled file, and marks the id failed when all three miss.
 * flushPending packs failed ids into a byte array, and storeRecord files new bytes under their id.
 * The background run loop works through loads queued by markPending, evicts when over the memory
 * limit, moves blobs into record stores one bucket at a time and persists the table through
 * saveIndex. Direct callers use request, which holds loadLock and sets directMode so the loop
 * pauses. All table state is static and shared by every instance, and the constructor resets it.
 */
package app.ui;

import platform.storage.records.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache implements Runnable {
	/** Held by the background loop and by request while one loads or evicts, not by packet handling. */
	private final Object loadLock = new Object();
	/**
	 * Tile sets for ids whose top four bits are 0; the slot is the low 16 bits of the keyIndex
	 * value.
	 */
	public TileSet[] memEntries;
	/**
	 * Shape decoders for ids whose top four bits are 10, built from tile sets already in
	 * memEntries.
	 */
	public ShapeDecoder[] objEntries;
	/**
	 * These five arrays share one slot per composite entry (ids with top bits 2, 4 or 11):
	 * entryIds/entryTypes list resources to load with optional extra bytes in refExtras, and
	 * refIds/refTypes list further resources to load without extras.
	 */
	public int[][] entryIds;
	public byte[][] entryTypes;
	public int[][] refIds;
	public byte[][] refTypes;
	public byte[][][] refExtras;
	/**
	 * Counted up on each load and release; nothing in this class reads them.
	 */
	public short loadCount;
	public short evictCount;
	/**
	 * Byte cap on the sum of all blockData blobs; storeBlob frees least recently used blobs beyond
	 * it, and setSizeLimit lowers it by 1000 after each out-of-memory error, never below 5000.
	 */
	public static int sizeLimit = 100000;
	/**
	 * Up to 128 blobs, each starting with its 4-byte id; a refData flag word points at its blob
	 * through its low 8 bits.
	 */
	private static byte[][] blockData;
	/**
	 * Running sum of tile-set areas and new shape lengths, compared with memLimit; evict
	 * recomputes it from the live objects when it cannot free enough.
	 */
	private static int totalBytes = 0;
	private static int memLimit;
	/**
	 * Value layout: bits 28-31 priority, bit 27 set once the entry is fully loaded, low 16 bits
	 * the slot.
	 */
	private static Hashtable keyIndex;
	/**
	 * Failed id to retry word; markFailed and flushPending define the word.
	 */
	private static Hashtable failedKeys;
	/**
	 * Long key to the highest priority requested so far.
	 */
	private static Hashtable pendingLoads;
	// Three ints per entry: resource id, (two header bytes << 16 | record id), flags and age
	private static int[][] refData;
	/**
	 * Per bucket, the number of blobs stored but not yet written to a record store; flushBlock
	 * decrements it and run flushes buckets where it is nonzero.
	 */
	public static byte[] blockUseCounts;
	/**
	 * Byte size of each record store "aodata_N"; bit 24 marks a store as full, and because that
	 * bit alone exceeds the 198000 cap, allocBlock never picks a marked store; usedSpace masks it
	 * out.
	 */
	private static int[] blockSizes;
	/**
	 * Bit 1: table content changed; bit 2: only ages changed. saveIndex writes only when bit 1 is
	 * set or when forced.
	 */
	private static byte dirtyFlags;
	/**
	 * Nonzero while request runs; the loop does no pending loads and no bucket maintenance
	 * meanwhile.
	 */
	private static byte directMode;

	public final void startThread() {
		new Thread(this).start();
	}

	public final void run() {
		// One bit per bucket that clearSlot has pruned; it is never reset, and pruning stops once
		// all 32 bits are set.
		int clearedMask = 0;
		// Byte counter that wraps to 0 after 256 idle increments, so a bucket without waiting
		// blobs is flushed on roughly one idle pass in 256.
		byte idleBlock = 0;
		// Loads done in the last load round; bucket maintenance runs only when it is 0, and the
		// starting -1 keeps it off until a load round has run.
		int recordRound = -1;
		int recordSlot = 0;
		long lastDrain = 0;
		// The loop ends once Game.resources points to another cache or null.
		while (Game.resources == this) {
			try {
				if (Game.taskFlag != 0) {
					// Caps the work done under loadLock at three loads per pass.
					int loadBudget = 3;
					for (Enumeration keys = pendingLoads.keys(); loadBudget > 0 && keys.hasMoreElements();) {
						// Wait while a direct request is running
						if (directMode > 0) continue;
						Long key = (Long) keys.nextElement();
						long keyBits = key.longValue();
						// The low 32 bits of the key are the id, and bits 40-47 are the type
						// passed to loadEntry.
						int refId = (int) (keyBits & -1L);
						synchronized (loadLock) {
						// Loads only nonzero ids that have a stored copy, and only while under
						// memLimit; other keys stay queued for later passes.
						if (refId != 0 && totalBytes < memLimit && hasPersistent(refId)) {
							Integer sl = (Integer) pendingLoads.get(key);
							// The key may have been removed since the enumeration began, for
							// example by clearPending.
							if (sl == null) {
								continue;
							}
							byte loadFlags = (byte) sl.intValue();
							int loadResult = loadEntry(key, refId, (byte) (keyBits >>> 40), TileSet.unit, null,
									loadFlags, false);
							// A negative result files the id in failedKeys so flushPending reports
							// it.
							if (loadResult < 0) {
								markFailed(refId);
							}
							pendingLoads.remove(key);
							loadBudget--;
						}
						// Tile sets are evicted first; if shapes must go too, the round ends.
						if (totalBytes > memLimit) {
							evict(totalBytes - memLimit, 0);
							if (totalBytes > memLimit) {
								evict(totalBytes - memLimit, 10);
								break;
							}
						}
						}
					}
					// Example: two loads leave a budget of 1, so recordRound becomes 2 and this
					// pass does no bucket maintenance.
					recordRound = 3 - loadBudget;
				}
				if (recordRound == 0 && directMode == 0 && (Game.profile.version < 1100
						|| Game.profile.version == 50 || Game.memKb > 10000)) {
					// The bucket has blobs not yet in a record store: flush them and save only
					// this bucket's table row, selected by its mask bit.
					if (blockUseCounts[recordSlot] != 0) {
						flushSlot(recordSlot);
						saveIndex(false, 1 << recordSlot);
					} else {
						idleBlock++;
						if (idleBlock == 0) {
							int flushed = flushSlot(recordSlot);
							// Rows were flushed, so save with forceAll, which also writes changes
							// that affected ages only.
							if (flushed != 0) {
								saveIndex(true, 1 << recordSlot);
							} else if (Game.memKb > 1000 && PacketConnection.packetCounter > 0 && clearedMask != -1
									&& Game.profile.version == 12) {
								clearSlot(recordSlot, false);
								clearedMask |= 1 << recordSlot;
							}
							// Cancels the increment below, so the same bucket is visited again
							// next pass.
							recordSlot--;
						}
					}
					recordSlot++;
					// Keeps the bucket index in 0..31.
					recordSlot = (byte) (recordSlot & 31);
				}
				if (recordRound > 0) {
					// On devices reporting under 4096 KB, check the heap after each load round and
					// evict when free memory stays under 100000 bytes after a collection.
					if (ByteUtil.memKb < 4096) {
						recordRound = 0;
						if (Runtime.getRuntime().freeMemory() < 50000) {
							System.gc();
							long freeMem = Runtime.getRuntime().freeMemory();
							if (freeMem < 100000 && Game.resources != null) {
								Game.resources.evict((int) (100000 - freeMem), 0);
								Game.resources.evict(3000, 10);
							}
						}
					}
				}
			} catch (OutOfMemoryError err) {
				// Frees up to 100000 bytes of tile sets and 3000 of shapes, and shrinks the blob
				// cap so later stores keep less in memory.
				if (Game.resources != null) {
					Game.resources.evict(100000, 0);
					Game.resources.evict(3000, 10);
					setSizeLimit(sizeLimit - 1000);
				}
				ByteUtil.logMessage(46, new StringBuffer(String.valueOf(totalBytes)).append(",")
						.append(err.toString()).toString());
			} catch (Exception e) {
				ByteUtil.logMessage(46, new StringBuffer(String.valueOf(recordRound)).append(";")
						.append(Game.profile.version).append(",").append(Game.memKb)
						.append(",").append(e.toString()).toString());
			}
			// Resetting lastDrain here makes the sleep below a full interval; otherwise it sleeps
			// only what is left of the interval since the last wake-up.
			if (IxviLix.SwordCanvas.fps <= 80 && Game.profile.version >= 1100) {
				lastDrain = ByteUtil.timeMillis();
			}
			Thread.yield();
			// The interval is 100 ms, or 200 ms while Game.busyFlag is positive.
			int i = 100;
			if (Game.busyFlag > 0) {
				i = 200;
			}
			// Sleep can return early or throw, so elapsed time is measured again until the
			// interval has passed.
			while (true) {
				long elapsed = ByteUtil.timeMillis() - lastDrain;
				if (elapsed >= i) {
					break;
				}
				try {
					Thread.sleep(i - elapsed);
				} catch (Exception ex2) {
				}
			}
			lastDrain = ByteUtil.timeMillis();
		}
	}

	/**
	 * cap sets the tile-set slots and maxObj both the shape and the composite slots. Because the
	 * hashtables are static, a new cache discards the failed, pending and key index of any earlier
	 * one, then reloads the stored table through init.
	 */
	public ResourceCache(int cap, int maxObj, int memCap) {
		memEntries = new TileSet[cap];
		objEntries = new ShapeDecoder[maxObj];
		entryIds = new int[maxObj][];
		entryTypes = new byte[maxObj][];
		refIds = new int[maxObj][];
		refTypes = new byte[maxObj][];
		refExtras = new byte[maxObj][][];
		keyIndex = new Hashtable();
		failedKeys = new Hashtable();
		pendingLoads = new Hashtable();
		memLimit = memCap;
		loadCount = 0;
		evictCount = 0;
		init();
	}

	// Keys hold the type in bits 40-47 and the id in the low 32 bits
	public static int findIndex(int resId, byte type) {
		// Example: id 0x1234 with type 2 gives key 0x0000020000001234.
		Long key = new Long(((long) (type & 255) << 8) << 32 | (resId & 0xFFFFFFFFL));
		return getIndex(key);
	}

	private static int getIndex(Long key) {
		Integer val = (Integer) keyIndex.get(key);
		return val == null ? -1 : val.intValue();
	}

	/**
	 * Raises only: bits 28-31 of the stored value become newPrio when that is higher, and the
	 * possibly updated value is returned, or -1 when the key is absent.
	 */
	private static int raisePriority(Long key, byte newPrio) {
		int el = getIndex(key);
		if (el != -1) {
			if (el >>> 28 < newPrio) {
				el = el & 268435455 | (newPrio & 15) << 28;
				keyIndex.put(key, new Integer(el));
			}
		}
		return el;
	}

	/**
	 * Loads one resource by the kind in the top four bits of resId and returns its slot, or -1.
	 * Composite kinds call loadEntryAt for every listed resource, so one call can load a whole
	 * tree; with forceRefs a failed child does not fail the parent.
	 */
	private int loadEntry(Long key, int resId, byte resType, byte unit, byte[] extra, byte priority,
			boolean forceRefs) {
		try {
			// Keeps 1000 bytes of headroom under memLimit before anything is read.
			if (totalBytes + 1000 > memLimit)
				evict(totalBytes + 1000 - memLimit, 0);
			int resPriority = resId >>> 28;
			if (resPriority == 0) {
				int el = raisePriority(key, priority);
				if (el != -1) {
					// Bit 27 clear means an earlier load was partial, so check whether the
					// requested tiles are present.
					if ((el & 0x8000000) == 0) {
						int idx = el & 65535;
						if (!memEntries[idx].hasTiles(extra)) {
							InputStream is = openRecord(resId);
							if (is == null) return -1;
							int prevArea = memEntries[idx].getArea();
							memEntries[idx].load(is, resType, true, unit, false, extra);
							// Adjusts the total by the area change only, since the tile set was
							// already counted.
							totalBytes = totalBytes + memEntries[idx].getArea() - prevArea;
							loadCount++;
						} else if (extra == null || memEntries[idx].hasTiles(null)) {
							el |= 0x8000000;
							keyIndex.put(key, new Integer(el));
						}
					}
					return el & 65535;
				}
				int slot;
				// Scans from the end for an empty slot; i ends at -1 when all are full.
				int i = memEntries.length;
				do {
					i--;
					if (i < 0) break;
				} while (memEntries[i] != null);
				slot = i;
				if (slot < 0) {
					// evict returns the slot of the last tile set it released, or -1 when it
					// released none.
					slot = evict(1, 0);
				}
				if (slot >= 0) {
					InputStream is = openRecord(resId);
					if (is == null) return -1;
					TileSet ts = new TileSet();
					if (ts.load(is, resType, true, unit, false, extra)) {
						if (memEntries[slot] == null) {
							memEntries[slot] = ts;
							totalBytes = totalBytes + memEntries[slot].getArea();
							// Only a load without extra bytes is marked complete; partial loads
							// leave bit 27 clear so later requests check again.
							if (extra == null) {
								keyIndex.put(key, new Integer(0x8000000 | slot | (priority & 0xf) << 28));
							} else {
								keyIndex.put(key, new Integer(slot | (priority & 0xf) << 28));
							}
							loadCount++;
							return slot;
						}
					}
					return -1;
				}
				return slot;
			}
			if (resPriority == 10) {
				int el = raisePriority(key, priority);
				// An existing shape keeps its slot and is decoded again only when a nonzero
				// priority is asked for.
				boolean loadObj = el == -1;
				int slot;
				if (loadObj) {
					int i = objEntries.length;
					do {
						i--;
						if (i < 0) break;
					} while (objEntries[i] != null);
					slot = i;
					if (slot < 0) {
						slot = evict(1, 10);
					}
				} else {
					slot = el & 65535;
				}
				if (slot >= 0 && (loadObj || priority != 0)) {
					InputStream is = openRecord(resId);
					if (is == null) {
						return -1;
					}
					ShapeDecoder so = new ShapeDecoder();
					// A new shape needs its slot still empty; its length is added to the total
					// only when it is new.
					if (so.load(is, memEntries, resType) && (!loadObj || objEntries[slot] == null)) {
						objEntries[slot] = so;
						if (loadObj) {
							totalBytes = totalBytes + so.getLength();
						}
						keyIndex.put(key, new Integer(0x8000000 | slot | (priority & 0xf) << 28));
						loadCount++;
						return slot;
					}
					slot = -1;
				}
				return slot;
			}
			// Any other kind is not loadable.
			if (resPriority != 2 && resPriority != 11 && resPriority != 4) {
				return -1;
			}
			int el = raisePriority(key, priority);
			if (el == -1) {
				InputStream oi = openRecord(resId);
				if (oi == null) return -1;
				int slot;
				int i = entryIds.length;
				do {
					i--;
					if (i < 0) break;
				} while (entryIds[i] != null);
				slot = i;
				if (slot < 0) {
					slot = evict(1, 10);
				}
				if (slot >= 0) {
					try {
						// Parsing starts from the 6-byte-skipped record, inflated: a count of
						// entries, each with a 4-byte big-endian id, a type, one ignored byte, a
						// length and that many extra bytes; then a count of refs, each with id,
						// type and one ignored byte.
						entryIds[slot] = new int[0];
						oi.skip(6);
						oi = TileSet.inflate(oi);
						int cnt = oi.read();
						entryIds[slot] = new int[cnt];
						entryTypes[slot] = new byte[cnt];
						refExtras[slot] = new byte[cnt][];
						int j = 0;
						while (j < cnt) {
							entryIds[slot][j] = oi.read() << 24 | oi.read() << 16 | oi.read() << 8 | oi.read();
							entryTypes[slot][j] = (byte) oi.read();
							oi.read();
							int extraLen = oi.read();
							refExtras[slot][j] = new byte[extraLen];
							oi.read(refExtras[slot][j]);
							j++;
						}
						cnt = oi.read();
						refIds[slot] = new int[cnt];
						refTypes[slot] = new byte[cnt];
						// Refs are filled from the last index down.
						while (--cnt >= 0) {
							refIds[slot][cnt] = oi.read() << 24 | oi.read() << 16 | oi.read() << 8 | oi.read();
							refTypes[slot][cnt] = (byte) oi.read();
							oi.read();
						}
						oi.close();
						keyIndex.put(key, new Integer(0x8000000 | slot | (priority & 0xf) << 28));
						loadCount++;
						el = slot;
					} catch (Exception e) {
						try {
							oi.close();
						} catch (Exception ignored) {
						}
						// Clears all five arrays at this slot so the free-slot scan sees it as
						// empty again.
						entryIds[slot] = null;
						entryTypes[slot] = null;
						refExtras[slot] = null;
						refIds[slot] = null;
						refTypes[slot] = null;
						ByteUtil.logMessage(44, new StringBuffer(String.valueOf(resId)).append(",")
								.append(e.toString()).toString());
						return -1;
					}
				} else {
					el = slot;
				}
			}
			// Second stage: entries first, then refs, each walked from the last index down.
			if (el != -1) {
				int slot = el & 65535;
				int li = entryIds[slot].length;
				while (true) {
					li--;
					if (li < 0) {
						int ri = refIds[slot].length;
						while (true) {
							ri--;
							if (ri < 0) {
								return slot;
							}
							// Only refs not yet cached are loaded; a failure returns -1 unless
							// forceRefs is set.
							if (findIndex(refIds[slot][ri], refTypes[slot][ri]) == -1
									&& loadEntryAt(refIds[slot][ri], refTypes[slot][ri], TileSet.unit, null,
											priority, forceRefs) < 0
									&& !forceRefs) {
								return -1;
							}
						}
					}
					// An entry already cached with no pending extra bytes needs no load.
					if (refExtras[slot][li] == null
							&& findIndex(entryIds[slot][li], entryTypes[slot][li]) != -1) {
						continue;
					}
					byte[] extraData = refExtras[slot][li];
					// A zero-length extra means the whole resource, the same as null.
					if (extraData != null && extraData.length == 0) {
						extraData = null;
					}
					if (loadEntryAt(entryIds[slot][li], entryTypes[slot][li], TileSet.unit, extraData,
							priority, forceRefs) >= 0) {
						// Nulling the extra marks the entry done for isLoaded and for later calls.
						refExtras[slot][li] = null;
						continue;
					}
					if (!forceRefs) {
						return -1;
					}
				}
			}
			return el;
		} catch (OutOfMemoryError err) {
			// Out of memory: frees a little tile-set memory, lowers the blob cap and returns -1.
			evict(10, 0);
			setSizeLimit(sizeLimit - 1000);
			ByteUtil.logMessage(49, new StringBuffer(String.valueOf(totalBytes)).append(",")
					.append(err.toString()).toString());
			System.gc();
		} catch (Throwable t) {
		}
		return -1;
	}

	public final int request(int slot, byte resType, byte unit, byte[] extra, byte priority) {
		return request(slot, resType, unit, extra, priority, false);
	}

	/**
	 * Builds the same key layout as findIndex and runs loadEntry under loadLock, with directMode
	 * set so the background loop holds back.
	 */
	public final int request(int slot, byte resType, byte unit, byte[] extra, byte priority, boolean forceRefs) {
		Long key = new Long((slot & 0xFFFFFFFFL) | ((long) (resType & 255) << 8) << 32);
		directMode = 1;
		int loadResult;
		synchronized (loadLock) {
			loadResult = loadEntry(key, slot, resType, unit, extra, priority, forceRefs);
		}
		directMode = 0;
		return loadResult;
	}

	/**
	 * Frees at least minFreeBytes from one kind (0 for tile sets, 10 for shapes) and returns the
	 * last slot freed, or -1. Entries with a nonzero priority are never freed here; entries older
	 * than 600 ticks go at once, then the oldest remaining one, repeating until enough is freed.
	 */
	public final int evict(int minFreeBytes, int forType) {
		// A 28-bit tick; ages wrap at 2^28, for example now 5 and last 268435400 give (5 +
		// 268435456 - 268435400) & mask = 61.
		int nowTicks = (int) (Game.frameTicks >>> 10 & 268435455L);
		int slot = -1;
		Enumeration keys = keyIndex.keys();
		Long oldKey = null;
		int oldAge = 1;
		while (minFreeBytes > 0 && keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			// Bits 28-31 of the key are the top four bits of the id, which name the kind.
			if ((key.longValue() >>> 28 & 15) != forType) {
				continue;
			}
			Integer entry = (Integer) keyIndex.get(key);
			if (entry == null) {
				continue;
			}
			int el = entry.intValue();
			if (el >>> 28 != 0) {
				continue;
			}
			int idx = el & 65535;
			int age;
			if (forType == 0) {
				age = (nowTicks + 268435456 - memEntries[idx].lastTick) & 268435455;
			} else {
				age = (nowTicks + 268435456 - objEntries[idx].state) & 268435455;
			}
			if (age > 600) {
				minFreeBytes -= releaseEntry(key, idx, forType);
				slot = idx;
				continue;
			}
			// oldAge starts at 1, so entries aged 0 or 1 are never picked as oldest.
			if (oldAge < age) {
				oldKey = key;
				oldAge = age;
			}
		}
		if (minFreeBytes > 0 && oldKey != null) {
			Integer entry = (Integer) keyIndex.get(oldKey);
			if (entry != null) {
				slot = entry.intValue() & 65535;
				minFreeBytes -= releaseEntry(oldKey, slot, forType);
			}
			if (minFreeBytes > 0) {
				evict(minFreeBytes, forType);
			}
		}
		// Could not free enough: recompute totalBytes from the live objects so the running total
		// matches them.
		if (minFreeBytes > 0) {
			if (memEntries != null) {
				int sum = 0;
				int i = memEntries.length;
				while (--i >= 0) {
					if (memEntries[i] != null) {
						sum = sum + memEntries[i].getArea();
					}
				}
				i = objEntries.length;
				while (--i >= 0) {
					if (objEntries[i] != null) {
						sum = sum + objEntries[i].getLength();
					}
				}
				totalBytes = sum;
				return slot;
			}
			totalBytes = 0;
		}
		return slot;
	}

	/**
	 * Removes the key, subtracts the object's size from totalBytes and returns the bytes freed.
	 */
	private int releaseEntry(Long key, int slot, int type) {
		int freed = 0;
		keyIndex.remove(key);
		evictCount++;
		if (type == 0) {
			if (memEntries[slot] != null) {
				freed = memEntries[slot].getArea();
				totalBytes = totalBytes - freed;
			}
			memEntries[slot] = null;
		} else {
			if (objEntries[slot] != null) {
				freed = objEntries[slot].getLength();
				totalBytes = totalBytes - freed;
				objEntries[slot].header = 0;
			} else {
				freed = 0;
			}
			objEntries[slot] = null;
			// Setting bit 28 turns kind 10 (1010) into kind 11 (1011), so the composite with the
			// same id is dropped along with the shape.
			Long lc = new Long(key.longValue() | 0x10000000L);
			Integer li = (Integer) keyIndex.remove(lc);
			if (li != null) {
				int lr = li.intValue() & 65535;
				entryIds[lr] = null;
				entryTypes[lr] = null;
				refIds[lr] = null;
				refTypes[lr] = null;
				refExtras[lr] = null;
			}
		}
		return freed;
	}

	/**
	 * Handles every key whose priority nibble equals type. Unless trimOnly is set, tile sets only
	 * drop to priority 0, which lets evict age them out later; other kinds are released outright.
	 */
	public final void evictType(byte type, int freed, boolean trimOnly) {
		for (Enumeration keys = keyIndex.keys(); keys.hasMoreElements();) {
			Long key = (Long) keys.nextElement();
			Integer entry = (Integer) keyIndex.get(key);
			int el = entry.intValue();
			int eType = (int) (key.longValue() >>> 28 & 15);
			if (el >>> 28 != type) {
				continue;
			} else if (!trimOnly && eType == 0) {
				keyIndex.put(key, new Integer(el & 268435455));
				continue;
			}
			keyIndex.remove(key);
			evictCount++;
			int slot = el & 65535;
			if (eType == 0) {
				totalBytes = totalBytes - memEntries[slot].getArea();
				memEntries[slot] = null;
			} else if (eType == 10) {
				totalBytes = totalBytes - objEntries[slot].getLength();
				objEntries[slot].header = 0;
				objEntries[slot] = null;
			} else {
				entryIds[slot] = null;
				entryTypes[slot] = null;
				refIds[slot] = null;
				refTypes[slot] = null;
				refExtras[slot] = null;
			}
		}
	}

	/**
	 * Shrinks a cached tile set to maxArea and adjusts totalBytes. An empty result frees the slot;
	 * otherwise the complete bit is cleared so later requests check its tiles again.
	 */
	public final void trimEntry(int refId, byte refType, int maxArea) {
		Long key = new Long(((long) (refType & 255) << 8) << 32 | (refId & 0xFFFFFFFFL));
		int el = getIndex(key);
		if (el == -1) {
			return;
		}
		int slot = el & 65535;
		int oldArea = memEntries[slot].getArea();
		memEntries[slot].setMode(maxArea);
		totalBytes = totalBytes + memEntries[slot].getArea() - oldArea;
		if (memEntries[slot].getArea() == 0) {
			memEntries[slot] = null;
			keyIndex.remove(key);
		} else if ((el & 0x8000000) != 0) {
			el &= 0xf7ffffff;
			keyIndex.put(key, new Integer(el));
		}
	}

	/**
	 * Looks up ref with type 0 and reads that slot in the composite arrays; returns true only when
	 * every ref and entry there is cached and no entry has pending extra bytes.
	 */
	public final boolean isLoaded(int ref) {
		boolean retval = false;
		int el = findIndex(ref, (byte) 0);
		if (el >= 0) {
			int slot = el & 65535;
			for (int refs = refIds[slot].length; --refs >= 0;) {
				if (findIndex(refIds[slot][refs], refTypes[slot][refs]) == -1) {
					return retval;
				}
			}
			for (int refs = entryIds[slot].length; --refs >= 0;) {
				if (refExtras[slot][refs] != null) {
					return retval;
				}
				if (findIndex(entryIds[slot][refs], entryTypes[slot][refs]) == -1) {
					return retval;
				}
			}
			return true;
		}
		return retval;
	}

	// Share of the ids in the array that are not marked as failed, in percent
	public static int availablePercent(byte[] ids) {
		if (ids != null && ids.length != 0) {
			int share = ids.length == 0 ? 0 : 6400 / ids.length;
			boolean noneFailed = true;
			int sum = 0;
			for (int o = ids.length - 4; o >= 0; o -= 4) {
				if (failedKeys.get(new Integer(ByteUtil.readBigEndian(ids, o, 4))) == null) {
					sum += share;
				} else {
					noneFailed = false;
				}
			}
			return noneFailed ? 100 : sum >> 4;
		}
		return 100;
	}

	/**
	 * Writes blob d of bucket b, row i, into open store id and returns the store to keep using, or
	 * null once it is closed. The blob stays in memory, so the row then has both the blob and the
	 * record bit.
	 */
	private static synchronized RecordStore flushBlock(int b, int i, byte[] d, int id, RecordStore rsi) {
		int[] info = refData[b];
		if ((info[i + 2] & 196608) == 65536) {
			int oldInd = info[i + 2] & 0xFF;
			// Writes only when the row's blob is still d and still starts with this row's id.
			if (blockData[oldInd] == d && info[i] == ByteUtil.readBigEndian(blockData[oldInd], 0, 4)) {
				int oldSize = d.length;
				// A store may not pass 198000 bytes; closing it makes the caller open another for
				// later rows.
				if (blockSizes[id] + oldSize > 198000) {
					try {
						rsi.close();
					} catch (Exception ignored) {
					}
					rsi = null;
				} else {
					try {
						int rid = rsi.addRecord(d, 0, oldSize);
						blockSizes[id] += oldSize;
						// Marks the store full at 195000 bytes or under 10000 bytes of free space.
						if (blockSizes[id] > 195000 || rsi.getSizeAvailable() < 10000) {
							blockSizes[id] |= 16777216;
						}
						info[i + 1] &= -65536;
						info[i + 1] |= rid;
						// Clears the store number (bits 10-15) and the header-only bit, then
						// records the new store and the record bit; the record id goes into the
						// low half of the second word.
						info[i + 2] &= ~0x4fc00;
						info[i + 2] |= id << 10 | 131072;
						blockUseCounts[b] -= 1;
					} catch (Exception e) {
						try {
							rsi.close();
						} catch (Exception ignored) {
						}
						ByteUtil.logMessage(48, new StringBuffer(String.valueOf(id)).append(",")
								.append(blockSizes[id]).append(",").append(e.toString()).toString());
						// A failed write frees the same amount of older record space.
						freeSpace(oldSize, false);
						rsi = null;
						return rsi;
					}
					dirtyFlags = ((byte) (dirtyFlags | 1));
				}
			} else {
				// The blob was replaced, so the row is dropped.
				info[i] = 0;
				info[i + 1] = 0;
				info[i + 2] = 2146959360;
				blockData[oldInd] = null;
				dirtyFlags = ((byte) (dirtyFlags | 1));
			}
		}
		return rsi;
	}

	/**
	 * Allocates empty blob slots, so every stored table row loses its blob bits in openIndex.
	 */
	public static void init() {
		blockData = new byte[128][];
		openIndex();
		dirtyFlags = 0;
	}

	/**
	 * With tryRefOnly, a key already complete at the same or higher priority is not queued;
	 * otherwise the queue keeps the highest priority asked for.
	 */
	public static void markPending(int oRef, byte oRefT, byte oRefPri, boolean tryRefOnly) {
		Long key = new Long((long) (oRefT & 0xFF) << 8 << 32 | (oRef & 0xFFFFFFFFL));
		if (tryRefOnly) {
			int el = getIndex(key);
			if (el != -1 && (el & 0x8000000) != 0 && el >>> 28 >= oRefPri) {
				return;
			}
		}
		Integer sl = (Integer) pendingLoads.get(key);
		if (sl == null || sl.intValue() < oRefPri)
			pendingLoads.put(key, new Integer(oRefPri));
	}

	/**
	 * Prunes stale rows of bucket s. Without clearAny, drops blob bits whose blob no longer
	 * matches and, on profile version 12 only, record bits whose record no longer starts with the
	 * id; other versions stop at the first record row. clearAny only drops the header-only bit.
	 */
	public static synchronized void clearSlot(int s, boolean clearAny) {
		int[] d = refData[s];
		for (int i = d.length - 3; i >= 0; i -= 3) {
			if (d[i] != 0) {
				int flags = d[i + 2];
				if (!clearAny) {
					if ((flags & 0x10000) != 0) {
						int oi = flags & 0xFF;
						if (blockData[oi] == null || ByteUtil.readBigEndian(blockData[oi], 0, 4) != d[i]) {
							d[i + 2] &= -65537;
							blockData[oi] = null;
							dirtyFlags = ((byte) (dirtyFlags | 1));
						}
					}
					if ((flags & 0x20000) != 0) {
						int changed = 1;
						if (Game.profile.version == 12) {
							RecordStore rs = null;
							try {
								rs = RecordStore.openStore("aodata_" + (flags >> 10 & 63), false);
								byte[] b = rs.readRecord(d[i + 1] & 65535);
								rs.close();
								changed = ByteUtil.readBigEndian(b, 0, 4) != d[i] ? 1 : 0;
							} catch (Exception ignored) {
								try {
									rs.close();
								} catch (Exception ignored2) {
								}
								changed = 1;
							}
							if (changed != 0) {
								d[i + 2] &= -131073;
								dirtyFlags = ((byte) (dirtyFlags | 1));
								shrinkRecord(flags >> 10 & 63, d[i + 1] & 65535);
							}
						} else {
							return;
						}
						Thread.yield();
					}
				} else if ((flags & 0x40000) != 0) {
					flags &= -262145;
					d[i + 2] = flags;
					dirtyFlags = ((byte) (dirtyFlags | 1));
				}
				// A row left without presence bits is reset to empty.
				if ((d[i + 2] & 458752) == 0) {
					d[i] = 0;
					d[i + 1] = 0;
					d[i + 2] = 2146959360;
				}
			}
		}
	}

	/**
	 * Files bytes whose first 4 bytes are the id and next 2 the header, in bucket id & 31.
	 * headerOnly records just the header; otherwise the bytes are copied into a blob and any older
	 * record copy is truncated.
	 */
	public static synchronized void storeRecord(byte[] data, int offset, int length, boolean headerOnly) {
		int key = ByteUtil.readBigEndian(data, offset, 4);
		int idx = indexOfSlot(key);
		int s = key & 31;
		int[] d = refData[s];
		if (idx < 0 || d[idx] != key) {
			idx = growRecord(s);
			// Repeats until the returned row is empty, then reloads d because growRecord can
			// replace the bucket array.
			while (refData[s][idx] != 0) {
				idx = growRecord(s);
			}
			d = refData[s];
			d[idx] = key;
			d[idx + 2] = 0;
		} else {
			if ((d[idx + 2] & 0x20000) != 0) {
				d[idx + 2] &= -131073;
				shrinkRecord(d[idx + 2] >> 10 & 63, d[idx + 1] & 65535);
			}
		}
		int i = idx;
		if (headerOnly) {
			d[i + 1] = ByteUtil.readBigEndian(data, offset + 4, 2) << 16;
			d[i + 2] = 2147221504;
		} else {
			byte[] b = new byte[length];
			System.arraycopy(data, offset, b, 0, length);
			// A row that already holds a blob reuses that blob slot.
			if ((d[i + 2] & 0x10000) != 0) {
				idx = d[i + 2] & 0xFF;
				blockData[idx] = b;
			} else {
				idx = storeBlob(b);
			}
			if (idx < 0) {
				int full;
				// No room for a blob: flushes the highest bucket with blobs waiting (bucket 0 when
				// none has) and tries once more.
				for (full = 31; full > 0 && blockUseCounts[full] == 0; full--) {
				}
				flushSlot(full);
				saveIndex(false, 1 << full);
				idx = storeBlob(b);
			}
			if (idx >= 0) {
				// The new blob awaits flushing, and the flag word holds the blob index, the blob
				// bit and the newest age.
				blockUseCounts[s] = ((byte) (blockUseCounts[s] + 1));
				d[i + 1] = ByteUtil.readBigEndian(data, offset + 4, 2) << 16;
				d[i + 2] = idx | 0x7FF90000;
				Integer key1 = new Integer(key);
				Integer val = (Integer) failedKeys.get(key1);
				// Once bytes arrive, the id is no longer reported as failed.
				if (val != null) {
					failedKeys.remove(new Integer(key));
					val.intValue();
				}
			}
		}
	}

	/**
	 * Writes the table to store "aodata_id": record 1 holds blockSizes and records 2 to 33 hold
	 * buckets 0 to 31, each written only when its mask bit is set. Returns false on failure, after
	 * freeing 30000 bytes of record space.
	 */
	public static synchronized boolean saveIndex(boolean forceAll, int mask) {
		boolean success = true;
		if (dirtyFlags != 0 && (forceAll || (dirtyFlags & 0x1) != 0)) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openStore("aodata_id", true);
				int free = rs.getSizeAvailable();
				if (free < 3000) {
					freeSpace(3000, false);
				}
				// Pads the store to 33 records so setRecord can address every bucket.
				while (rs.getNumRecords() < 33) {
					rs.addRecord(new byte[0], 0, 0);
				}
				dirtyFlags = 0;
				byte[] b = intsToBytes(blockSizes);
				rs.setRecord(1, b, 0, b.length);
				for (int i = 2; i <= 33; i++) {
					// Example: mask 1 << 5 writes only record 7, bucket 5.
					boolean changed = (mask >>> (i - 2) & 1) != 0;
					if (!changed) {
						continue;
					}
					b = intsToBytes(refData[i - 2]);
					rs.setRecord(i, b, 0, b.length);
				}
				rs.close();
				return success;
			} catch (Exception e) {
				ByteUtil.logMessage(47, new StringBuffer(String.valueOf(forceAll)).append(",")
						.append(e.toString()).toString());
				try {
					rs.close();
				} catch (Exception ignored) {
				}
				freeSpace(30000, false);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Truncates record store dataIndex at recordId, updates its size and clears the full mark when
	 * under both limits. Returns the bytes removed, at least 10, or 100 on failure, so freeSpace
	 * loops always move forward.
	 */
	private static int shrinkRecord(int dataIndex, int recordId) {
		int amountRemoved = 10;
		RecordStore rs = null;
		try {
			rs = RecordStore.openStore("aodata_" + dataIndex, false);
			int previous = rs.getSize();
			rs.truncate(recordId);
			blockSizes[dataIndex] = rs.getSize();
			int amountRemoved2 = previous - blockSizes[dataIndex];
			if (blockSizes[dataIndex] <= 195000 && rs.getSizeAvailable() >= 10000) {
				blockSizes[dataIndex] &= -16777217;
			}
			rs.close();
			if (amountRemoved2 >= 10) {
				amountRemoved = amountRemoved2;
			}
		} catch (Exception e) {
			amountRemoved = 100;
			ByteUtil.logMessage(42, new StringBuffer(String.valueOf(dataIndex)).append(",")
					.append(recordId).append(",").append(e.toString()).toString());
			try {
				rs.close();
			} catch (Exception e2) {
			}
		}
		return amountRemoved;
	}

	/**
	 * Forgets one id: truncates its record copy, drops its blob and resets the row.
	 */
	public static synchronized void removeRecord(int key) {
		int idx = indexOfSlot(key);
		int s = key & 31;
		int[] d = refData[s];
		if (idx < 0 || d[idx] != key) {
			return;
		}
		if ((d[idx + 2] & 0x20000) != 0) {
			int p = d[idx + 2] >> 10 & 63;
			int id = d[idx + 1] & 65535;
			shrinkRecord(p, id);
		}
		if ((d[idx + 2] & 0x10000) != 0) {
			int ptr = d[idx + 2] & 255;
			blockData[ptr] = null;
		}
		d[idx] = 0;
		d[idx + 2] = 2146959360;
		dirtyFlags = ((byte) (dirtyFlags | 0x1));
	}

	/**
	 * True when the id has a blob, a record copy or a header-only row.
	 */
	public static boolean hasPersistent(int key) {
		int s = key & 31;
		int idx = indexOfSlot(key);
		if (idx >= 0 && refData[s][idx] == key) {
			int[] d = refData[s];
			if ((d[idx + 2] & 0x70000) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a stream of the id's bytes, trying the blob, then the record store, then the bundled
	 * file; an id all three miss is marked failed and null is returned. A successful blob or
	 * record read marks the row most recently used.
	 */
	public static synchronized InputStream openRecord(int key) {
		int slot = key & 31;
		int idx = indexOfSlot(key);
		int[] d = refData[slot];
		if (idx >= 0 && d[idx] == key) {
			int type = d[idx + 2];
			if ((0x10000 & type) != 0) {
				int i = type & 255;
				if (blockData[i] != null && ByteUtil.readBigEndian(blockData[i], 0, 4) == key) {
					ageSlots(slot, idx);
					return new ByteArrayInputStream(blockData[i]);
				}
				// The blob was reused for another id; without a record copy the row is dropped.
				d[idx + 2] &= -65537;
				blockData[i] = null;
				if ((d[idx + 2] & 0x20000) == 0) {
					d[idx] = 0;
					d[idx + 2] = 2146959360;
					markFailed(key);
					return null;
				}
			}
			if ((0x20000 & type) != 0) {
				RecordStore rs = null;
				try {
					rs = RecordStore.openStore(new StringBuffer().append("aodata_").append(type >> 10 & 63)
							.toString(), false);
					byte[] data = rs.readRecord(d[idx + 1] & 65535);
					rs.close();
					if (ByteUtil.readBigEndian(data, 0, 4) != key) {
						throw new Exception("RMS Error");
					}
					// Caches the record as a blob; the row is checked again because storeBlob can
					// free rows through freeSpace, and this one may have been reset.
					int dataInd = storeBlob(data);
					if (dataInd >= 0) {
						if (d[idx] == key) {
							d[idx + 2] &= -256;
							d[idx + 2] |= 65536 | dataInd;
						} else {
							blockData[dataInd] = null;
						}
					}
					ageSlots(slot, idx);
					return new ByteArrayInputStream(data);
				} catch (Exception e) {
					try {
						rs.close();
					} catch (Exception ignored) {
					}
					d[idx] = 0;
					d[idx + 2] = 2146959360;
					shrinkRecord(type >> 10 & 63, d[idx + 1] & 65535);
					markFailed(key);
					ByteUtil.logMessage(45, new StringBuffer(String.valueOf(key)).append(",")
							.append(e.toString()).toString());
					return null;
				}
			}
		}
		// Example: id 0x12AB gives bucket 11 and path "/0B/000012AB".
		String id = Integer.toHexString(key).toUpperCase();
		while (id.length() < 8) {
			id = new StringBuffer().append("0").append(id).toString();
		}
		InputStream is = ByteUtil.openResource(new StringBuffer().append("/0")
				.append(Integer.toHexString(slot & 15).toUpperCase()).append("/").append(id).toString());
		if (is == null) {
			markFailed(key);
		}
		return is;
	}

	/**
	 * Marks an id failed only when it is neither failed already nor stored; returns whether it
	 * marked it.
	 */
	public static boolean tryMarkFailed(int logicalTile) {
		boolean mark = false;
		Integer key = new Integer(logicalTile);
		if (!failedKeys.containsKey(key) && !hasPersistent(logicalTile)) {
			markFailed(logicalTile);
			mark = true;
		}
		return mark;
	}

	private static void markFailed(int key) {
		Integer key1 = new Integer(key);
		Integer sl = (Integer) failedKeys.get(key1);
		if (sl == null) {
			// Top bit: due at once; bits 20-23: repeats left
			sl = new Integer(-2143289344);
			failedKeys.put(key1, sl);
		}
	}

	/**
	 * Fills the table from bundled resource "/FF": a 2-byte count n, n 2-byte headers, then n
	 * 4-byte ids, each filed header-only.
	 */
	public static synchronized void loadIndexTable() {
		ByteUtil.seedTime = 0L;
		InputStream is = null;
		try {
			is = ByteUtil.openResource("/FF");
			int recordCount = (is.read() << 8) + is.read();
			byte[] index = new byte[recordCount << 1];
			is.read(index);
			// Two spare bytes let the last 6-byte window fit.
			byte[] data = new byte[(recordCount << 2) + 2];
			ByteUtil.readFully(is, data, 0, data.length - 2);
			is.close();
			int i = data.length - 2;
			while (true) {
				i -= 4;
				if (i < 0) {
					return;
				}
				// Writing the header over the first bytes of the next id is harmless because the
				// walk runs backward and that id was already filed.
				data[i + 4] = index[i >> 1];
				data[i + 5] = index[(i >> 1) + 1];
				storeRecord(data, i, 6, true);
			}
		} catch (Exception e) {
			try {
				is.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Example: cap 100000, blobs totalling 98000 and 5000 new bytes give excess 3000, so freeSpace
	 * drops least recently used blobs until 3000 bytes are gone and reuses the last freed slot.
	 */
	private static int storeBlob(byte[] data) {
		int id;
		int excess = data.length - (sizeLimit - sumBlockSizes());
		if (excess <= 0) {
			id = blockData.length;
			do {
				id--;
				if (id < 0) break;
			} while (blockData[id] != null);
			if (id < 0) {
				id = freeSpace(1, true);
			}
		} else {
			id = freeSpace(excess, true);
		}
		if (id >= 0 && blockData[id] == null) {
			blockData[id] = data;
		} else {
			id = -1;
		}
		return id;
	}

	/**
	 * Repeatedly picks the row with the smallest flag word below 2146959360 that has the blob bit
	 * (checkBlobs) or the record bit, so the least recently used goes first, and drops that copy
	 * until bytesNeeded is met or none is left. Returns the last blob slot freed, or -1.
	 */
	public static synchronized int freeSpace(int bytesNeeded, boolean checkBlobs) {
		int col = 0;
		int lastFreed = -1;
		while (bytesNeeded > 0 && col >= 0) {
			int flag = 131072;
			if (checkBlobs) {
				flag = 65536;
			}
			int result = 2146959360;
			col = -1;
			// Pick the least recently used entry, which has the smallest flag word
			for (int k = 31; k >= 0; k--) {
				for (int s = refData[k].length - 1; s >= 0; s -= 3) {
					if ((refData[k][s] & flag) != 0 && refData[k][s] < result) {
						result = refData[k][s];
						col = (k << 16) + s;
					}
				}
			}
			if (col < 0) {
				return lastFreed;
			}
			int kol = col >> 16;
			int row = col & 65535;
			if (checkBlobs) {
				lastFreed = refData[kol][row] & 255;
				refData[kol][row] &= ~0x100ff;
				if (blockData[lastFreed] != null) {
					bytesNeeded -= blockData[lastFreed].length;
					blockData[lastFreed] = null;
				}
			} else {
				// The row's second word holds the record id in its low 16 bits.
				bytesNeeded -= shrinkRecord(refData[kol][row] >> 10 & 63, refData[kol][row - 1] & 65535);
				refData[kol][row] &= -131073;
				dirtyFlags = ((byte) (dirtyFlags | 0x1));
			}
			// A row with no copy left is reset.
			if ((refData[kol][row] & 458752) == 0) {
				refData[kol][row - 2] = 0;
				refData[kol][row] = 2146959360;
			}
		}
		return lastFreed;
	}

	/**
	 * Sums record-store sizes, ignoring the full mark in bit 24.
	 */
	public static int usedSpace() {
		int sum = 0;
		for (int i = blockSizes.length - 1; i >= 0; i--) {
			sum += blockSizes[i] & 16777215;
		}
		return sum;
	}

	/**
	 * Big-endian; bytes are taken in 4-byte groups from the end, so a leftover at the start is
	 * dropped.
	 */
	private static int[] bytesToInts(byte[] b) {
		int[] c = new int[b.length >> 2];
		int co = c.length;
		int o = b.length;
		while ((o -= 4) >= 0) {
			co--;
			c[co] = ByteUtil.readBigEndian(b, o, 4);
		}
		return c;
	}

	/**
	 * Big-endian, the inverse of bytesToInts.
	 */
	private static byte[] intsToBytes(int[] i) {
		byte[] b = new byte[i.length << 2];
		int o = b.length;
		for (int ci = i.length; --ci >= 0;) {
			int val = i[ci];
			o--;
			b[o] = (byte) val;
			val >>>= 8;
			o--;
			b[o] = (byte) val;
			val >>>= 8;
			o--;
			b[o] = (byte) val;
			val >>>= 8;
			o--;
			b[o] = (byte) val;
		}
		return b;
	}

	/**
	 * Frees blobs at once if they already exceed the new cap.
	 */
	public static void setSizeLimit(int maxData) {
		if (maxData < 5000) maxData = 5000;
		int sum = sumBlockSizes();
		if (sum > maxData)
			freeSpace(sum - maxData, true);
		sizeLimit = maxData;
	}

	private static int sumBlockSizes() {
		int sum = 0;
		if (blockData != null) {
			for (int i = blockData.length; --i >= 0;) {
				if (blockData[i] == null) {
					continue;
				}
				sum += blockData[i].length;
			}
		}
		return sum;
	}

	public static int totalUseCount() {
		int sum = 0;
		for (int i = 31; i >= 0; i--) {
			sum += blockUseCounts[i] & 255;
		}
		return sum;
	}

	private int loadEntryAt(int id, byte type, byte unit, byte[] extra, byte priority, boolean evictDivert) {
		Long key = new Long((id & 0xFFFFFFFFL) | (long) (type & 255) << 8 << 32);
		return loadEntry(key, id, type, unit, extra, priority, evictDivert);
	}

	/**
	 * Writes every blob-only row of bucket s into a record store picked by allocBlock and returns
	 * a count; zero means the bucket had no such rows, and its waiting count is then reset.
	 */
	private static synchronized int flushSlot(int s) {
		int[] d = refData[s];
		int b = -1;
		byte[] data = null;
		int cnt = 0;
		RecordStore rs = null;
		for (int i = d.length - 1; i >= 0; i -= 3) {
			if ((d[i] & 196608) == 65536 && d[i - 2] != 0) {
				data = blockData[d[i] & 255];
			}
			if (data != null) {
				if (rs == null) {
					b = allocBlock(data.length);
					if (b >= 0) {
						try {
							rs = RecordStore.openStore("aodata_" + b, true);
							blockSizes[b] = rs.getSize();
						} catch (Exception e) {
							freeSpace(1000, false);
							rs = null;
						}
					}
				}
				if (rs != null) {
					rs = flushBlock(s, i - 2, data, b, rs);
					TileSet.throttle(1);
				}
				cnt++;
			}
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception ex) {
			}
		}
		if (cnt == 0) {
			blockUseCounts[s] = 0;
		}
		return cnt;
	}

	/**
	 * Picks the highest store with room for length under 198000; with none and 63 stores, frees
	 * length * 8 bytes of records and returns -1, else adds a store with size 0. Example: length
	 * 5000 frees 40000 bytes.
	 */
	private static synchronized int allocBlock(int length) {
		int b = blockSizes.length;
		while (--b >= 0) {
			if (blockSizes[b] + length < 198000) {
				return b;
			}
		}
		if (blockSizes.length == 63) {
			freeSpace(length << 3, false);
			b = -1;
		} else {
			b = blockSizes.length;
			int[] tmp = new int[b + 1];
			System.arraycopy(blockSizes, 0, tmp, 0, b);
			blockSizes = tmp;
		}
		return b;
	}

	// Marks the entry as most recently used and ages all other entries
	private static void ageSlots(int s, int i) {
		// Skips the full rescan when the flag word is already within these bounds, so repeated
		// reads of a fresh row stay cheap.
		if (refData[s][i + 2] < 2139095040 || refData[s][i + 2] > 2146959360) {
			for (int s2 = 31; s2 >= 0; s2--) {
				for (int i2 = refData[s2].length - 1; i2 >= 0; i2 -= 3) {
					// Rows with a record copy or header only each lose one age step, down to a
					// floor; blob-only rows keep theirs.
					if ((refData[s2][i2] & 196608) != 65536 && refData[s2][i2 - 2] != 0
							&& refData[s2][i2] > -2130706433)
						refData[s2][i2] -= 524288;
				}
			}
			// Sets every age bit, making the row the newest.
			refData[s][i + 2] |= 0x7ff80000;
			dirtyFlags = ((byte) (dirtyFlags | 0x2));
		}
	}

	/**
	 * Returns the row offset of id in its bucket, or -1.
	 */
	private static int indexOfSlot(int id) {
		int s = id & 31;
		int[] d = refData[s];
		for (int i = d.length - 3; i >= 0; i -= 3) {
			if (refData[s][i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first empty row; when there is none, prepends ten empty rows and returns the old
	 * length, which storeRecord checks again.
	 */
	private static int growRecord(int s) {
		for (int i = 0; i < refData[s].length; i += 3) {
			if (refData[s][i] == 0) {
				return i;
			}
		}
		int i = refData[s].length;
		int[] d = new int[i + 30];
		for (int i2 = 29; i2 > 0; i2 -= 3) {
			d[i2] = 2146959360;
		}
		if (i > 0) {
			System.arraycopy(refData[s], 0, d, 30, i);
		}
		refData[s] = d;
		return i;
	}

	/**
	 * Loads the table from store "aodata_id". If it is missing, short or unreadable, deletes every
	 * store but "login", rebuilds the table from "/FF" and saves all buckets.
	 */
	private static synchronized void openIndex() {
		refData = new int[32][];
		blockUseCounts = new byte[32];
		RecordStore rs = null;
		try {
			rs = RecordStore.openStore("aodata_id", false);
			int r = rs.getNumRecords();
			if (r < 33) {
				throw new Exception();
			}
			blockSizes = bytesToInts(rs.readRecord(1));
			for (int i = 0; i < r - 1; i++) {
				byte[] b = rs.readRecord(i + 2);
				refData[i] = bytesToInts(b);
				for (int j = refData[i].length - 1; j >= 0; j -= 3) {
					// blockData is empty at this point, so blob bits and indexes are cleared, and
					// rows left without any copy are reset.
					refData[i][j] &= ~0x100ff;
					if ((refData[i][j] & 458752) == 0) {
						refData[i][j - 2] = 0;
						refData[i][j] = 2146959360;
					}
				}
			}
			rs.close();
		} catch (Exception e) {
			try {
				rs.close();
			} catch (Exception ignored) {
			}
			closeRecords();
			blockSizes = new int[1];
			blockSizes[0] = 0;
			refData = new int[32][0];
			loadIndexTable();
			dirtyFlags = ((byte) (dirtyFlags | 1));
			saveIndex(true, -1);
		}
	}

	/** Android resource id of "type.name", e.g. "layout.login", as the host resolves it; 0 when there is none. */
	public final int idOf(String name) {
		// Any RuntimeException from the lookup also yields 0.
		try {
			return midp.core.midlet.Midlet.activity.indexOf(name);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int getTotalBytes() {
		return totalBytes;
	}

	public static void clearFailed() {
		failedKeys.clear();
	}

	public static void clearPending() {
		pendingLoads.clear();
	}

	// Deletes every record store except the login store
	public static void closeRecords() {
		String[] names = RecordStore.listStores();
		if (names != null) {
			for (int i = names.length - 1; i >= 0; i--) {
				if (!names[i].equals("login")) {
					try {
						RecordStore.deleteStore(names[i]);
					} catch (Exception e) {
						ByteUtil.logMessage(41, new StringBuffer(String.valueOf(names[i])).append(",")
								.append(e.toString()).toString());
					}
				}
			}
		}
		// Deleted stores leave nothing to save.
		dirtyFlags = 0;
	}

	/**
	 * Builds a 2-byte header then up to 129 failed ids of 4 bytes each, or returns null when none
	 * is due. An id is due when cycle is set, when its top bit is set, or when 70000 ticks have
	 * passed and repeats remain; one with no repeats left is dropped instead.
	 */
	public static byte[] flushPending(int tick, boolean cycle) {
		if (!failedKeys.isEmpty()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0);
			out.write(0);
			int cnt = 0;
			for (Enumeration keys = failedKeys.keys(); keys.hasMoreElements();) {
				Integer key = (Integer) keys.nextElement();
				int ms = ((Integer) failedKeys.get(key)).intValue();
				boolean ready;
				if (cycle) {
					ready = true;
				} else {
					ready = (ms & -2147483648) != 0;
					if (!ready) {
						// Elapsed ticks wrap at 2^20, for example tick 100 and a stored tick of
						// 1048500 give 176.
						int err = (tick + 1048576 - (ms & 0xFFFFF)) & 1048575;
						if (err > 70000) {
							if ((ms & 0xF00000) == 0) {
								failedKeys.remove(key);
							} else {
								ready = true;
							}
						}
					}
				}
				if (!ready) {
					continue;
				}
				byte[] intBytes = ByteUtil.longToBytes(key.intValue(), 4);
				out.write(intBytes, 0, 4);
				// Clears the top bit, takes one from the repeats and adds the current tick.
				failedKeys.put(key, new Integer((ms & 0xF00000) - 1048576 + tick));
				cnt++;
				if (cnt > 128) {
					break;
				}
			}
			byte[] data = out.toByteArray();
			data[0] = 0;
			data[1] = (byte) cnt;
			try {
				out.close();
			} catch (Exception ignored) {
			}
			// The count in byte 1 is at most 129, so it fits.
			return cnt <= 0 ? null : data;
		}
		return null;
	}

	/**
	 * Returns 4-byte entries for each nonzero id that tryMarkFailed newly marks.
	 */
	public static byte[] packIds(int[] stored) {
		byte[] bytes = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = stored.length; --i >= 0;) {
				if (stored[i] == 0 || !tryMarkFailed(stored[i])) {
					continue;
				}
				byte[] b = ByteUtil.longToBytes(stored[i], 4);
				out.write(b, 0, 4);
			}
			bytes = out.toByteArray();
			out.close();
			return bytes;
		} catch (Exception ignored) {
		}
		return bytes;
	}

	/**
	 * Lists every row of bucket s that holds any copy as its 4-byte id and the first two bytes of
	 * its second word, after a 16-bit count; three rows give 20 bytes and count 3.
	 */
	public static synchronized byte[] serializeSlots(int s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		int[] d = refData[s];
		for (int i = d.length - 1; i >= 0; i -= 3) {
			if ((d[i] & 458752) != 0 && d[i - 2] != 0) {
				byte[] b = ByteUtil.longToBytes(d[i - 2], 4);
				out.write(b, 0, 4);
				b = ByteUtil.longToBytes(d[i - 1], 4);
				out.write(b, 0, 2);
			}
		}
		byte[] fullBytes = out.toByteArray();
		try {
			out.close();
		} catch (Exception ex) {
		}
		fullBytes[0] = (byte) ((fullBytes.length - 2) / 6 >> 8);
		fullBytes[1] = (byte) ((fullBytes.length - 2) / 6);
		return fullBytes;
	}

	/**
	 * Reads five groups of ids from an inflated entry stream: groups 4 and 2 have the entry layout
	 * with extra bytes, 3 and 1 the ref layout, and group 0 bare ids. Returns the ids newly marked
	 * failed, stopping early at end of stream.
	 */
	public static byte[] readEntries(InputStream hi) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ids = null;
		try {
			hi.skip(6);
			hi = TileSet.inflate(hi);
			byte[] li = new byte[4];
			for (int i = 4; i >= 0; i--) {
				int ct = hi.read();
				if (ct < 0) {
					break;
				}
				while (ct > 0) {
					hi.read(li);
					if (i != 0) {
						hi.skip(2);
						if ((i & 0x1) == 0) {
							hi.skip(hi.read());
						}
					}
					if (tryMarkFailed(ByteUtil.readBigEndian(li, 0, 4))) {
						out.write(li);
					}
					ct--;
				}
			}
			ids = out.toByteArray();
			out.close();
			hi.close();
			return ids;
		} catch (Exception e) {
			ByteUtil.logMessage(43, e.toString());
			try {
				hi.close();
				out.close();
			} catch (Exception ex2) {
			}
		}
		return ids;
	}
}
