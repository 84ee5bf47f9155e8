package app.net.conn;

/**
 * A connection as seen by its users.
 */
public interface Connection {
	int getCount();

	int indexOf(String key);

	void setSize(int first, int second);

	void post(Runnable task);

	void refresh();

	String getSessionId();

	void reset();

	int size();

	boolean isEmpty();
}
