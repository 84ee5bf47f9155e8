package app.ui;

import app.ui3.Bitmap;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Cache with a size limit and an entry-count limit, backed by a Hashtable. Eviction prefers
 * entries with the lowest weight, which is previous count plus priority. Sizes are measured
 * according to entryType.
 */
public final class ObjectCache
{
	private int capacity;

	private short currentSize;

	/** 0: byte arrays, 1: strings, 2: bitmaps, 3: shorts, 4: TileSets, 5: ShapeDecoders */
	private byte entryType;

	private short maxEntries;

	/*Each value is an Object[]:
	0: The Object
	1: byte[] {count, previous count, priority}
	*/
	private Hashtable entries;

	/** 0: Roll over, 1: Purge unused */
	private byte mode;

	// ==================== Constructor ====================

	public ObjectCache(int maxEntriesHint, int sizeLimit, byte entryTypeId)
	{
		this.entries = new Hashtable();
		// Compared with currentSize in put and canFit.
		this.capacity = sizeLimit;
		this.currentSize = 0;
		this.entryType = 2;
		this.maxEntries = (short) maxEntriesHint;
		this.mode = 0;
	}

	// ==================== Private ====================

	/**
	Evicts low-weight entries to free at least {@code bytesNeeded} bytes.
	Keeps up to 5 candidates, each lower than the one found before it,
	then removes them one-by-one until enough space is freed.
	Entries whose counters are both -128 are removed as soon as they are seen.

	@param bytesNeeded how much size to free
	@return size actually freed
	*/
	private int evict(int bytesNeeded)
	{
		int remaining = bytesNeeded;
		byte BUFFER_SIZE = 5;

		// Parallel arrays: weight, count, and key references of the candidates.
		int[] evictWeight = new int[BUFFER_SIZE];
		int[] evictAccess = new int[BUFFER_SIZE];
		Object[] evictKey = new Object[BUFFER_SIZE];

		// Initialize buffer to maximum values so anything compares lower.
		int bufferIdx = evictWeight.length;
		while (--bufferIdx >= 0)
		{
			// 255 is above any weight, since two signed bytes add up to at most 127+127=254. So
			// the first entry scanned always becomes a candidate.
			evictWeight[bufferIdx] = 0xFF;
			evictAccess[bufferIdx] = 0xFF;
		}

		// Scan all entries, collecting candidates into the buffer.
		Enumeration scanner = entries.keys();
		// Stops early once immediate removals alone have freed enough.
		while (scanner.hasMoreElements() && remaining > 0)
		{
			Object scanKey = scanner.nextElement();
			Object[] scanEntry = (Object[]) entries.get(scanKey);
			byte[] scanMeta = (byte[]) scanEntry[1];

			// weight = previous count + priority (signed bytes)
			int scanWeight = scanMeta[1] + scanMeta[2];

			// Only entries lower than the current front candidate are considered.
			if ((scanWeight < evictWeight[0])
					|| ((scanWeight == evictWeight[0]) && (scanMeta[0] < evictAccess[0])))
			{
				// Unused entry — immediate removal, no buffer insertion.
				if ((scanWeight <= -128) && (scanMeta[0] == -128))
				{
					remaining -= sizeOf(scanEntry[0]);
					entries.remove(scanKey);
					continue;
				}

				// Shift the candidates down to make room at the front.
				int sortIdx = BUFFER_SIZE - 1;
				// The shift drops the fifth candidate, which has the highest weight.
				while (sortIdx > 0)
				{
					evictWeight[sortIdx] = evictWeight[sortIdx - 1];
					evictAccess[sortIdx] = evictAccess[sortIdx - 1];
					evictKey[sortIdx] = evictKey[sortIdx - 1];
					sortIdx--;
				}

				// Insert current entry at the front.
				evictWeight[0] = scanWeight;
				evictAccess[0] = scanMeta[0];
				evictKey[0] = scanKey;
			}
		}

		// Remove the candidates found in the buffer.
		int slot = 0;
		// Removes the lowest-weight candidates first. Empty slots remain when fewer than five
		// candidates were found.
		while ((slot < BUFFER_SIZE) && (remaining > 0))
		{
			if (evictKey[slot] != null)
			{
				Object[] removed = (Object[]) entries.remove(evictKey[slot]);
				if (removed != null)
					remaining -= sizeOf(removed[0]);
			}
			slot++;
		}

		int totalFreed = bytesNeeded - remaining;
		// currentSize is a short, so totals above 32767 wrap.
		this.currentSize = (short)(this.currentSize - totalFreed);

		// If we still need more space, recurse.
		if (remaining > 0)
			totalFreed += evict(remaining);

		return totalFreed;
	}

	/**
	Returns the size of a cached object based on the cache's entry type.
	Returns 0 for unrecognized types or null objects.

	@param obj the cached object to measure (may be null)
	@return estimated size
	*/
	private int sizeOf(Object obj)
	{
		int size = 0;

		if (obj != null)
		{
			if (entryType == 0)
			{
				// byte[]
				size = ((byte[]) obj).length;
			}
			else if (entryType == 1)
			{
				// String
				size = ((String) obj).length();
			}
			else if (entryType == 2)
			{
				// Bitmap — area scaled by the tile scale.
				Bitmap spr = (Bitmap) obj;
				// The shift applies after the multiplication. A 32x32 bitmap with scale 16 counts
				// as 1024.
				size = spr.getWidth() * spr.getHeight() * TileSet.scale >> 4;
			}
			else if (entryType == 3)
			{
				// short[]
				size = ((short[]) obj).length << 1;
			}
			else if (entryType == 4)
			{
				// TileSet
				size = ((TileSet) obj).getArea();
			}
			else if (entryType == 5)
			{
				// ShapeDecoder
				size = ((ShapeDecoder) obj).getLength();
			}
		}

		return size;
	}

	// ==================== Public ====================

	public final Object get(Object key)
	{
		Object[] entry = (Object[]) this.entries.get(key);
		Object value;

		if (entry != null)
		{
			//Increase counter by one, if possible!
			byte[] meta = (byte[]) entry[1];
			// The count stops at 127 so the byte cannot wrap to negative.
			if (meta[0] < 127)
				meta[0]++;
			value = entry[0];
		}
		else
		{
			value = null;
		}

		return value;
	}

	/**
	Sets or replaces a cache entry.

	<p>Dispatches to one of three branches:
	<ul>
	<li><b>Null value</b>: removes the entry (if present) and returns its previous object.</li>
	<li><b>Existing key</b>: replaces the object in-place, updates priority,
	and returns the old object.</li>
	<li><b>New key</b>: evicts if the entry count is at its limit, inserts a new
	{@code [object, byte[]{count, previous count, priority}]} record,
	recalculates total size, and enforces the size limit via {@link #evict(int)}.</li>
	</ul>

	@param key      unique identifier for the entry
	@param entry    new object, or null to remove
	@param priority priority to assign
	@return previous object (for existing keys) or removed object (for null entries), or null
	*/
	public final Object put(Object key, Object entry, byte priority)
	{
		Object result = null;

		if (entry == null)
		{
			// NULL value: delete entry if it exists, else do nothing.
			Object[] removed = (Object[]) entries.remove(key);
			if (removed != null)
				result = removed[0];
		}
		else
		{
			// Existing key: check if it exists before replacing.
			Object[] existing = (Object[]) entries.get(key);

			if (existing != null)
			{
				// Replace object in-place, update priority, return old object.
				result = existing[0];
				// Counters are kept. The size total is recomputed below.
				existing[0] = entry;
				byte[] meta = (byte[]) existing[1];
				meta[2] = priority;
			}
			else
			{
				// New key: make room if the entry count is at its limit.
				if (this.entries.size() == this.maxEntries)
					evict(1);

				// Insert new record: [object, byte[]{count, previous count, priority}].
				Object[] newEntry = new Object[]
				{
					entry,
					new byte[] { 127, 127, priority }};
				entries.put(key, newEntry);
			}

			// Recalculate total size from all entries.
			Enumeration accum = entries.elements();
			short totalSize = 0;
			while (accum.hasMoreElements())
				totalSize += (short)sizeOf(((Object[]) accum.nextElement())[0]);

			this.currentSize = totalSize;

			// Enforce size limit — evict if over capacity.
			int overflow = currentSize - capacity;
			if (overflow > 0)
				evict(overflow);
		}

		return result;
	}

	/**
	Periodic grooming: moves each count to the previous count and resets it,
	and in mode 1 first purges entries not used during the last two cycles.
	*/
	public final void decayEntries()
	{
		// Decay makes counts since the last cycle the basis for the next weight. A count of -128
		// means the entry was not read during the cycle.
		if (mode == 0)
		{
			// Mode 0: Roll over — copy count to previous count, reset count to -128.
			Enumeration entries3 = entries.elements();
			while (entries3.hasMoreElements())
			{
				byte[] meta = (byte[]) ((Object[]) entries3.nextElement())[1];
				meta[1] = meta[0];
				meta[0] = -128;
			}
			return;
		}
		if (mode == 1)
		{
			// Mode 1: remove entries whose count and previous count are both -128
			// (i.e., not accessed during the last two cycles). Roll over the others like mode 0.
			Enumeration keys = entries.keys();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Object[] entry = (Object[]) (entries.get(key));
				byte[] meta = (byte[]) entry[1];
				if (meta[0] == -128 && meta[1] == -128)
				{
					// Unused — purge.
					this.currentSize = (short)(currentSize - sizeOf(entry[0]));
					entries.remove(key);
				}
				else
				{
					// Accessed — roll over like mode 0.
					meta[1] = meta[0];
					meta[0] = -128;
				}
			}
		}
	}

	public final void setMode(byte mode)
	{
		this.mode = mode;
	}

	/**
	Checks if there is room for a new entry of the given size.

	@param neededSize size of the entry you want to insert
	@return true if both the entry count limit ({@code maxEntries}) and the size
	limit ({@code capacity}) would accommodate the entry
	*/
	public final boolean canFit(int neededSize)
	{
		// True only if one more entry fits under maxEntries and neededSize fits in the remaining
		// capacity.
		return (this.maxEntries > this.entries.size())
				&& (this.capacity - this.currentSize) >= neededSize;
	}

	public final void clear()
	{
		this.entries.clear();
		this.currentSize = 0;
	}
}
