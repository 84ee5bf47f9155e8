package app.ui;

public final class ScriptParser
{
	// Values of numeric entries, by index (only indices below 6)
	int[] indexTable;

	/** Strings read from text entries */
	ObjectList stringTable;

	/** Numeric entries */
	ObjectList entryList;

	/**
	Reads {@code count} entries starting at {@code off}.

	@return number of bytes read
	*/
	public final int readEntries(int count, byte[] buf, int off)
	{
		int start = off;
		this.entryList = new ObjectList();

		// Type 2 is a numeric record of 7 further bytes. Types 14-16 skip 4 bytes. Every other
		// type is read as a length-prefixed string.
		while (count > 0)
		{
			int len;
			byte dataType = buf[off++];

			if (dataType==2) //integer value...
			{
				Link element = new Link();

				boolean getSwitch = buf[off++] == 1; // Whether to apply the value to the player

				element.value = buf[off++]&0xff;
				element.height = ByteUtil.readBigEndian(buf, off, 4);
				off += 4;
				element.flag = buf[off++];

				// Applied to the player only when the switch byte is 1.
				if (getSwitch) { Game.hero.setAttribute(element.value, element.height, false); }

				this.entryList.add(element);

				if (this.indexTable == null) { this.indexTable = new int[6]; }

				// Only indices 0-5 are mirrored. indexTable stays null without numeric entries.
				if (element.value < 6) {  this.indexTable[element.value] = element.height; }
			} //integer value...
			else if ((dataType == 7) ||	(dataType == 10) ||		(dataType == 12))
			{
				len = buf[off++]&0xff;
				String str = ByteUtil.decodeUtf8(buf, off, len);
				off += len;

				if (str != null)
				{
					if (this.stringTable == null) { this.stringTable = new ObjectList(); }
					this.stringTable.add(str);
				}
			}
			else if ((dataType == 14) || (dataType == 15) || (dataType == 16))
			{
				off += 4;
			}
			else
			{
				len = buf[off++]&0xff;
				String str = ByteUtil.decodeUtf8(buf, off, len);
				off += len;

				if (str != null)
				{
					if (this.stringTable == null) { this.stringTable = new ObjectList(); }
					this.stringTable.add(str);
				}
			} //else string...
			count--;
		} //while

		return off - start;
	}
}
