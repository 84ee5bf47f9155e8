package app.net.conn;

/**
 * A connection as seen by its users.
 */
public interface Connection {
	int getStatus();

	int getInt(String key);

	void update(int first, int second);

	void post(Runnable task);

	void open();

	String getName();

	void close();

	int getCode();

	boolean isOpen();
}
