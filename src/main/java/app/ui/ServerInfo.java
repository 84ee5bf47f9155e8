package app.ui;

/**
 * One server of packet 1010's list: [u8 id][u8 length][name][u8 state][u16 version].
 */
public final class ServerInfo {
	public int id;
	public String name;
	/** 0 open, 1 busy, 2 full, 3 closed for maintenance. */
	public int state;
	public int version;

	public final int read(byte[] data, int pos) {
		int p = pos;
		id = data[p++] & 0xff;
		int l = data[p++] & 0xff;
		name = ByteUtil.decodeUtf8(data, p, l);
		p += l;
		state = data[p++] & 0xff;
		version = ByteUtil.readBigEndian(data, p, 2);
		p += 2;
		return p - pos;
	}
}
