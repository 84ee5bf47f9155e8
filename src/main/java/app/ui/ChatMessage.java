package app.ui;

import java.util.Calendar;
import java.util.Date;

/**
	One chat message, parsed from its binary form and formatted for display.

	<p>Wire format:
	<pre>
	[4 bytes]   sender id (big-endian)
	[1 byte]    sender name length, followed by the name
	[1 byte]    channel
	[1 byte]    message type (index into {@link #typeColorIndex})
	[2 bytes]   message length (big-endian), followed by the message
	[1 byte]    flag (1 = set)
	</pre>
*/
public final class ChatMessage
{
	String senderName;

	String targetName;

	String formattedText;

	byte channel;

	byte channelType;
	public static final byte[] typeColorIndex = new byte[] { 0, 1, 0, 5, 4, 6, 2, 3, 0, 7 };

	public static final byte[] altColorIndex = new byte[] { 0, 1, 6, 7, 4, 3, 5, 9 };

	/** Value of a kind-4 tag found in the message (0 if none) */
	int colorValue;

	/** Value of a kind-10 tag found in the message (0 if none) */
	int tagValue;

	byte colorCode;

	int timestamp;

	/** Height of the formatted text when wrapped to the screen width */
	int textHeight;

	/** Tags parsed from the message text */
	ObjectList tags;

	boolean flag;

	//===============================================================================================================


	public ChatMessage()
	{
		flag = false;
	}

public final int parse(byte[] buf, int off)
{
    int start = off;
    // Despite the field name, this holds the 4-byte sender id. Later checks compare it with the
    // player's id.
    this.timestamp = ByteUtil.readBigEndian(buf, off, 4);
    off += 4;
    this.senderName = ByteUtil.decodeUtf8(buf, off + 1, buf[off] & 255);
    // Skips the name and then its length byte.
    off += buf[off] & 255;
    off++;
    this.channel = buf[off++];
    this.channelType = buf[off++];
    // An out-of-range type falls back to 0. typeColorIndex has entries 0..9, and setMessage also
    // indexes Texts.guildTags with it.
    if (this.channelType < 0 || this.channelType >= typeColorIndex.length)
    {
        this.channelType = 0;
    }
    this.colorCode = typeColorIndex[this.channelType];
    int len = ByteUtil.readBigEndian(buf, off, 2);
    off += 2;
    this.formattedText = ByteUtil.decodeUtf8(buf, off, len);
    off += len;
    // The flag byte is read only after setMessage has run.
    int flagOffset = off;
    off++; //flag byte, read below
    this.tags = ItemTagParser.parse(this.formattedText);
    int i = this.tags.size;
    // Tags are scanned from last to first, so the first tag of each kind wins.
    while (--i >= 0)
    {
        ItemTagParser t = (ItemTagParser)this.tags.items[i];
        if (t.kind == (byte)4)
        {
            this.colorValue = t.amount;
        }
        else if (t.kind == 10)
        {
            this.tagValue = t.amount;
        }
    } //for each tag instance...
    //if it's a private chat from someone else, our name is the target; our own names its receiver
    if ((this.channelType == (byte)5) && (this.timestamp != Game.hero.entityId))
    {
        this.setMessage(this.formattedText, this.channelType, this.timestamp, this.channel, this.senderName, Game.hero.name);
    }
    else
    {
        this.setMessage(this.formattedText, this.channelType, this.timestamp, this.channel, this.senderName, this.channelType == (byte)5 ? this.senderName : null);
    }
    this.flag = buf[flagOffset] == (byte)1;
    // Bytes consumed: 4 + 1 + name + 1 + 1 + 2 + message + 1.
    return off - start;
}

	public final void setMessage(String text, byte type, int time, byte arg, String username, String target)
	{
		if (target == null) { target = ""; }
		if (username == null) { username = ""; }

		// type must be 0..9 for these table lookups.
		this.colorCode = typeColorIndex[type];
		this.timestamp = time;
		this.senderName = username;
		this.targetName = target;

		// Own messages always show the player's name.
		if (this.timestamp == Game.hero.entityId)
		{
			this.senderName = Game.hero.name;
		}

		String colorTag = Texts.guildTags[type];

		if (type==5)
		{
			if (this.timestamp == Game.hero.entityId) {
				this.formattedText = new StringBuffer("你对").append(target).append("说:").append(text).toString();
			} else {
				this.formattedText = new StringBuffer(username).append("对你说:").append(text).toString();
			}
		}
		else
		{
			this.formattedText = new StringBuffer(username).append(":").append(text).toString();
		}
		String threadName = Game.lookupName((byte)2, arg, true);
		// When the lookup returns the name compared here, no channel bracket is added.
		String channel = threadName.equals("未知")? "" : ("[" + threadName + "]");

		this.formattedText = colorTag + channel + this.formattedText;

		int triple;
		switch (type)
		{
			case 9:
				triple=0xF90C0C;
				break;
			case 3:
				triple=0xffffff;
				break;
			case 1:
				triple=0x87CEFF;
				break;
			case 4:
				triple=0x9FFDF;
				break;
			case 7:
				triple=0x2FC1A;
				break;
			case 5:
				//private message
				triple=0xF8941F;
				break;
			case 6:
				triple=0xFFF609;
				// Type 6 gets its own color only on the player's home channel.
				if (arg != Game.hero.homeChannel) { triple=0xffffff; }
				break;
			default:
				triple=0xffffff;
		}

		// toHexString drops leading zeros, so 0x2FC1A becomes "2fc1a".
		String start = "<wcl=\"0x" + Integer.toHexString(triple) + "\">";
		this.formattedText = start + this.formattedText + "</w>";

		this.textHeight = ByteUtil.textHeight(this.formattedText, Game.screenWidth-30);
	}

	public final void setTimestampMessage(String str, long timestamp, int t, String username)
	{
		this.timestamp = t;
		this.senderName = username;
		this.targetName = null;

		Date date = new Date();
		date.setTime(timestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months start at 0
		byte month = (byte)(calendar.get(2) + 1);
		// Calendar fields 5, 11 and 12 are day of month, hour of day and minute.
		byte day = (byte)(calendar.get(5));
		byte hours = (byte)(calendar.get(11));
		byte minutes = (byte)(calendar.get(12));

		int triple = 0xffffff;
		// wrap the whole line in a color tag
		String start = "<wcl=\"0x"+Integer.toHexString(triple)+"\">";

		String quickDateLine = String.valueOf(month)+ "月"+String.valueOf(day)+ "日"+String.valueOf(hours)+ "时"+String.valueOf(minutes)+ "分";
		this.formattedText = start + quickDateLine + ":" + this.senderName + str + "</w>";

		this.textHeight = ByteUtil.textHeight(this.formattedText, Game.screenWidth -30);
	}
}
