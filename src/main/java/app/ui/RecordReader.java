/*
 * Fills a record from bytes in one of two layouts and returns how many bytes it consumed, so
 * callers can advance through a buffer. Strings carry a one-byte length, and each ScriptParser
 * block is preceded by its entry count.
 */
package app.ui;

public final class RecordReader
{

	ScriptParser primaryBlock;

	ScriptParser[] blocks;

	byte[] flagBytes;

	int numericId;

	byte kind;

	String name;

	String secondaryName;

	//======================================================================================

	public final int readCompact(byte[] buf, int off)
	{
		// Both blocks are cleared first, so a record without them keeps none from an earlier read.
		int start = off;
		this.primaryBlock = null;
		this.blocks = null;
		boolean hasSecondary;
		if (buf[off++] != 0)
		{
			int len;
			hasSecondary = buf[off++] != 0;
			len = buf[off++]&0xff;
			this.name = ByteUtil.decodeUtf8(buf, off, len);
			off += len;
			this.primaryBlock = new ScriptParser();
			len = buf[off++]&0xff;
			off += this.primaryBlock.readEntries(len, buf, off);
		}
		else
		{
			hasSecondary = buf[off++] != 0;
		}

		if (hasSecondary)
		{
			this.blocks = new ScriptParser[1];

			int l;
			l = buf[off++]&0xff;
			this.secondaryName = ByteUtil.decodeUtf8(buf, off, l);
			off += l;

			this.blocks[0] = new ScriptParser();
			l = buf[off++]&0xff;
			off += this.blocks[0].readEntries(l, buf, off);
		}

		return off - start;

	}

	public final int readFull(byte[] buf, int off)
	{
		int start = off;
		this.numericId = ByteUtil.readBigEndian(buf, off, 4);
		off += 4;

		this.kind = buf[off++];

		// Counts are signed bytes, so only values 1 to 127 create a block; zero or negative reads
		// nothing.
		int ild = buf[off++];
		if (ild > 0)
		{
			this.primaryBlock = new ScriptParser();
			off += this.primaryBlock.readEntries(ild, buf, off);
		}

		byte count = buf[off++];
		if (count > 0)
		{
			this.flagBytes = new byte[count];
			this.blocks = new ScriptParser[count];
		}

		for (int i=0; i<count; i++)
		{
			this.flagBytes[i] = buf[off++];

			ild = buf[off++];

			this.blocks[i] = new ScriptParser();
			off += this.blocks[i].readEntries(ild, buf, off);

		}

		return off - start;
	}

}
