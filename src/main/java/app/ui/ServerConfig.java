package app.ui;

/**
 * The server's settings from packet 1966: [u8 n] n × ([u8 key][u32 value]).
 */
public final class ServerConfig {
	public int[] keys;
	public int[] values;

	public final int read(byte[] data, int pos) {
		int p = pos;
		int n = data[p++] & 0xff;
		keys = new int[n];
		values = new int[n];
		for (int i = 0; i < n; i++) {
			keys[i] = data[p++] & 0xff;
			values[i] = ByteUtil.readBigEndian(data, p, 4);
			p += 4;
		}
		return p - pos;
	}
}
