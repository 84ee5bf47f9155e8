package app.net;

import app.conn.full.FullChannel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP socket transport for socket://host:port.
 */
public final class SocketConnection implements FullChannel {
	/** The backing socket. */
	private final Socket socket;

	/**
	 * Construct a new socket connection and connect it; blocks, so not for the UI thread.
	 */
	public SocketConnection(final String url) throws IOException {

		super();
		final String address = url.substring("socket://".length());
		final int colon = address.lastIndexOf(':');
		if (colon < 0) {
			throw new IllegalArgumentException("no port in " + url);
		}
		this.socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	/** {@inheritDoc} Get the data output. */
	@Override
	public final DataOutputStream getDataOutput() throws IOException {

		return new DataOutputStream(getOutputStream());
	}

	/** {@inheritDoc} Close the connection, and with it both streams. */
	@Override
	public final void close() throws IOException {

		this.socket.close();
	}

	/** {@inheritDoc} Get the input stream. */
	@Override
	public final InputStream getInputStream() throws IOException {

		return this.socket.getInputStream();
	}

	/** {@inheritDoc} Get the output stream. */
	@Override
	public final OutputStream getOutputStream() throws IOException {

		return this.socket.getOutputStream();
	}
}
