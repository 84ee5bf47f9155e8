package app.ui;

// 字符串块数据实体，parse 一段二进制后得到一条字符串键值数据。
public class StringBlock {
    // 一条解析后的字符串记录：头字节、key、value、附加短整型字段与负载。

    byte[] payload; // 负载字节数组。

    String valueName; // UTF-8 解析出的 value 字符串。

    String keyName;
    int subtype; // 子类型，取自字节 data[offset+1]（有符号扩展）。

    byte type; // 字符串类型字节，对应记录首字节。

    // 从 data[offset] 开始解析一条字符串记录到当前实例，返回解析消耗的字节数。
    //   0           字符串类型（byte）
    //   1           子类型（byte）
    //   2           keyName 长度（无符号）
    //   3..         keyName（UTF-8）
    //   next        valueName 长度（无符号）+ valueName（UTF-8）
    //   next        code（大端 2 字节 short）
    //   next        payload 长度（大端 2 字节）
    //   next        若长度 > 0，读对应字节数的 payload
    public final int parse(byte[] data, int offset) {

        // Consumes at least 8 bytes: type, subtype, two length bytes, code and payload length. A
        // key "ab" with an empty value and no payload uses 10.
        int pos = offset;

        // 类型、子类型
        this.type = data[pos++];
        this.subtype = data[pos++];

        // key 字符串（UTF-8）
        int keyLen = data[pos++] & 0xFF;
        this.keyName = ByteUtil.decodeUtf8(data, pos, keyLen);
        pos += keyLen;

        // value 字符串（UTF-8）
        int valLen = data[pos++] & 0xFF;
        this.valueName = ByteUtil.decodeUtf8(data, pos, valLen);
        pos += valLen;

        // 附加信息：可选字节数组
        this.code = (short) ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        int payloadLen = ByteUtil.readBigEndian(data, pos, 2);
        pos += 2;
        // A payload length of 0 leaves payload as it was.
        if (payloadLen > 0) {
            this.payload = new byte[payloadLen];
            System.arraycopy(data, pos, this.payload, 0, payloadLen);
            pos += payloadLen;
        }
        return pos - offset;
    }

    short code;
}
