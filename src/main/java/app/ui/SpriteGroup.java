/*
 * Holds a sprite group read from bytes, draws its text label in a type colour, and animates its
 * frame list at a given point. A full read sets every field and builds the parsed blocks; a later
 * partial read only passes data to blocks already built, so it needs a full read first. Animation
 * players are created on the first draw and reused afterwards.
 */
package app.ui;

import app.ui3.Painter;

public class SpriteGroup
{
	byte typeCode;

	int groupId;

	short[] frameIndices;

	ParsedBlock[] parsedBlocks;

	int sizeValue;

	String imageName;

	String displayText;

	String soundName;

	boolean flagged;

	AnimPlayer[] players;

	//======================================================================

	public final int drawLabelAt(Painter g, int startX, int centerX, int pLen)
	{
		int cl = ByteUtil.getColor(this.typeCode);
		// The display text is wrapped in a colour tag whose hex value comes from the type code.
		String text = new StringBuffer("<w cl=\"0x").append(Integer.toHexString(cl)).append("\">").append(this.displayText).append("</w>").toString();

		return ByteUtil.drawTextAligned(g, text, startX, centerX, 0, pLen);
	}

	//======================================================================

	public final int readData(byte[] buf, int offs, boolean fullRead)
	{
		int start = offs;
		int len, val;

		this.groupId = ByteUtil.readBigEndian(buf, offs, 4);
		offs+=4;

		if (fullRead)
		{

			this.sizeValue= ByteUtil.readBigEndian(buf, offs, 4);
			offs+=4;
			val = buf[offs++]&0xff;
			this.displayText = ByteUtil.decodeUtf8(buf, offs, val);
			offs+=val;
			val = ByteUtil.readBigEndian(buf, offs, 2);
			offs+=2;
			this.imageName= ByteUtil.decodeUtf8(buf, offs, val);
			offs+=val;
			val = buf[offs++]&0xff;
			this.soundName = ByteUtil.decodeUtf8(buf, offs, val);
			offs+=val;
			this.typeCode= buf[offs++];
			this.flagged = buf[offs++] != 0;
			// The frame count is one unsigned byte followed by two-byte indices; a count of zero
			// leaves frameIndices as it was.
			len = buf[offs++]&0xff;

			if (len > 0)
			{
				this.frameIndices = new short[len];

				for (int i = 0; i < len; i++)
				{
					this.frameIndices[i] = (short)ByteUtil.readBigEndian(buf, offs, 2);
					offs += 2;
				}
			} //if

			int zLen = buf[offs++]&0xff;
			if (zLen > 0)
			{
				this.parsedBlocks = new ParsedBlock[zLen];
			} //if

			for (int i=0; i<zLen; i++)
			{
				this.parsedBlocks[i] = new ParsedBlock(this);
				len = this.parsedBlocks[i].parse(buf, offs);
				offs += len;
			} //for each block
		} //full read
		else
		{
			// The type byte is read by the matching block itself
			byte theirTypeCode = buf[offs];
			// Each matching block parses from the current offset, so a second match compares the
			// same peeked type but reads the bytes after the first block's data.
			for (int j=0; j < this.parsedBlocks.length; j++)
			{
				if (this.parsedBlocks[j].type == theirTypeCode)
				{
					len = this.parsedBlocks[j].parse(buf, offs);
					offs += len;
				}
			}
		} //update
		return offs - start;
	}


	public final void drawSprites(Painter g, int x, int y)
	{
		if (this.frameIndices == null)
		{
			return;
		}
		if (this.players == null)
		{
			this.players = new AnimPlayer[this.frameIndices.length];
			for (int i = 0; i < this.players.length; i++)
			{
				this.players[i]=new AnimPlayer();
				// The start time and period are masked to the low 28 bits, matching the mask used
				// on each update.
				this.players[i].start(this.frameIndices[i], null, false, (short)x, (short)y, (int)Game.gameTime & 268435455, 268435455);
			}
		}
		else
		{
			for (int i = 0; i < this.players.length; i++)
			{
				this.players[i].posX=(short)x;
				this.players[i].anchorY=(short)y;
			}
		}

		for (int j=0; j< this.players.length; j++)
		{
			players[j].update((int)Game.gameTime & 268435455,0,0,(byte)8);
			players[j].draw(g,(byte)2);
			players[j].draw(g,(byte)1);
			players[j].draw(g,(byte)5);
		}
	}

}
