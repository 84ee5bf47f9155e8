package app.ui;

/**
 * Where the game server is: the address the setting names, replaced by packet 1018's list; and the
 * connection in use.
 */
public final class RecordConnection {

	/** The setting naming the first server as host:port: a system property, else a key of /ao.cfg. */
	public static final String SETTING = "Game-Server";

	/** "a.b.c.d:port" entries from packet 1018. */
	public static String[] addresses;

	/** The entry of addresses last used; -1 starts again from the first. */
	public static int addressIndex = -1;

	public static PacketConnection current;

	/** 1 when packet 1012 found the SMS centre check due. */
	public static int smsState;

	/** The next address to try: the 1018 list in turn, else the setting; null when neither names one. */
	public static String nextAddress() {
		if (addresses != null && addresses.length > 0) {
			addressIndex = (addressIndex + 1) % addresses.length;
			return addresses[addressIndex];
		}
		String address = ByteUtil.getSystemProperty(SETTING);
		return address == null || address.trim().length() == 0 ? null : address.trim();
	}

	/** Drops the connection in use and opens the next address for Game.reader as Game.net and Game.connection. */
	public static PacketConnection connect() {
		if (current != null) {
			current.disconnect();
		}
		PacketConnection c = new PacketConnection(Game.reader);
		current = c;
		Game.net = c;
		Game.disconnected = false;
		c.open(nextAddress());
		return c;
	}
}
