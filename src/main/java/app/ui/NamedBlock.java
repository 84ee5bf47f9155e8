package app.ui;

// 命名数据实体块，parse 一段二进制后得到一条带 name/code 的命名数据记录。
public final class NamedBlock {
    // 单条解析后的命名项：编码、名称、备注、数值与两个标识字节。

    String name;  // UTF-8 解析出的名称字符串。

    String title;  // UTF-8 解析出的称号/描述字符串。
    String value;  // 2 字节数值的十进制字符串。
    byte flagB;
    byte flagA;

    int code;       // 命名项识别码（0-255）。

    // 从 data[offset] 开始解析一个命名项到当前实例，返回解析消耗的字节数。
    //   0         名称编码 code（无符号）
    //   1         名称长度 nameLen（无符号）
    //   2..       名称（UTF-8）
    //   next      备注长度 titleLen（无符号）
    //   next      备注（UTF-8）
    //   next      数值 value（大端 2 字节整型，转十进制字符串）
    //   next      标识字节 flagB、flagA 各 1 字节
    public final int parse(byte[] data, int offset) {
        // Consumes at least 7 bytes. A name "ab" with an empty title uses 9.
        int pos = offset;
        this.code = data[pos++] & 0xFF;

        int nameLen = data[pos++] & 0xFF;
        this.name = ByteUtil.decodeUtf8(data, pos, nameLen);
        pos += nameLen;

        int titleLen = data[pos++] & 0xFF;
        this.title = ByteUtil.decodeUtf8(data, pos, titleLen);
        pos += titleLen;

        int value = ByteUtil.readBigEndian(data, pos, 2);
        // Only the decimal text of the 2-byte number is kept.
        this.value = Integer.toString(value);
        pos += 2;

        // flagB is read before flagA, so swapping these lines swaps the two fields.
        this.flagB = data[pos++];
        this.flagA = data[pos++];
        return pos - offset;
    }
}
