package app.ui;

// 单条解析后的数据块（类型、时间范围、尺寸、条目、文本、附加数据）。
public class ParsedBlock {
	/**
	 * The group is fixed at construction and cannot be replaced later.
	 */
	public ParsedBlock(SpriteGroup group) {
        this.group = group;
    }


    // 从 data[offset] 开始解析一个块到当前实例。
    //   0      块类型（byte）
    //   1      子类型（byte）
    //   2-9    开始时间 startTime（8 字节）
    //   10-17  结束时间 endTime（8 字节）
    //   18-21  宽度 width（int 大端）
    //   22-25  高度/长度 length（int 大端）
    //   26     item 条目数 n（无符号）
    //          重复 n 次：
    //            [0-3]  itemId 整型（大端 4 字节）
    //            [4]    name 长度（无符号）
    //            [5..]  name（UTF-8）
    //            后续    flags（大端 2 字节）+ extraFlags（大端 2 字节）
    //   n      记录数 cnt（无符号）
    //          重复 cnt 次（每条 5 字节）：
    //            [0]    k 类型（byte）
    //            [1-4]  v 数值（大端 4 字节）
    //          v > 0 时向 text 追加 "%G(k,v), "
    //   最后    extra（大端 4 字节），extra > 0 时向 text 追加 "%G(100,extra)"
    // 返回字节数。
    public final int parse(byte[] data, int offset) {
        // Consumes at least 32 bytes: 27 fixed bytes before the record count, the count byte and
        // the 4-byte extra. Each item adds 9 plus its name length, and each record adds 5.
        int position = offset;

        // 块类型、子类型
        this.type = data[position++];
        this.subtype = data[position++];

        // 开始时间
        this.startTime = ByteUtil.readLong(data, position, 8);
        position += 8;

        // 结束时间
        this.endTime = ByteUtil.readLong(data, position, 8);
        position += 8;

        // 宽度、高度/长度
        this.width = ByteUtil.readBigEndian(data, position, 4);
        position += 4;
        this.length = ByteUtil.readBigEndian(data, position, 4);
        position += 4;

        // item 列表（类型ID + 名称）
        int entryCount = data[position++] & 0xFF;
        // A count of 0 leaves entries as it was. The & 0xFF mask makes byte 0xC8 a count of 200,
        // not -56.
        if (entryCount > 0) {
            this.entries = new Item[entryCount];
            for (int i = 0; i < entryCount; i++) {
                this.entries[i] = new Item();

                this.entries[i].typeId = ByteUtil.readBigEndian(data, position, 4);
                position += 4;

                int nameLen = data[position++] & 0xFF;
                this.entries[i].name = ByteUtil.decodeUtf8(data, position, nameLen);
                position += nameLen;

                // The short cast keeps only 16 bits as a signed value, so a field of 0xFFFF reads
                // back as -1.
                this.entries[i].flags = (short) ByteUtil.readBigEndian(data, position, 2);
                position += 2;
                this.entries[i].extraId = (short) ByteUtil.readBigEndian(data, position, 2);
                position += 2;
            }
        }

		// 记录段：保存原始 5 字节并拼接文本
        int infoCount = data[position++] & 0xFF;
        // text is reset before the records are read. It stays null only if no record value and no
        // extra is above 0.
        this.text = null;
        if (infoCount > 0) {
            this.records = new byte[infoCount][];
			// Records fill from the last slot down, so records[0] holds the last record read,
			// while text still follows read order.
			int k = infoCount;
            while (k > 0) {
                this.records[k-1] = new byte[5];
                System.arraycopy(data, position, this.records[k-1], 0, 5);
                byte typeId = data[position++];
				int value = ByteUtil.readBigEndian(data, position, 4);
                position += 4;
                // Records with a value of 0 or below stay in records but add nothing to text.
                if (value > 0) {
                    if (this.text == null)
                        this.text = "";
                    this.text = new StringBuffer(String.valueOf(this.text)).append("%G(").append(typeId).append(",").append(value).append(")").toString();
                    // Every record part ends with ", " and only the extra part has none. For
                    // example, (3,10) with extra 7 gives "%G(3,10), %G(100,7)", and without extra
                    // gives "%G(3,10), ".
                    this.text = new StringBuffer(String.valueOf(this.text)).append(", ").toString();
                }
                --k;
            }
        }
        this.extra = ByteUtil.readBigEndian(data, position, 4);
        position += 4;
        if (this.extra > 0) {
            if (this.text == null) {
                this.text = "";
            }
            this.text = new StringBuffer(String.valueOf(this.text)).append("%G(100,").append(this.extra).append(")").toString();
        }
        return position - offset;
    }

    int width;
    int length;
    long startTime;
    long endTime;
    int extra;
    byte type;
    byte subtype;
    Item[] entries;
    byte[][] records;
    String text;

    final SpriteGroup group;
}
