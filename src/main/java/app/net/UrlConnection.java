package app.net;

import app.conn.Channel;
import app.conn.InputSource;
import app.conn.OutputSink;
import app.conn.Stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A URL connection.
 */
public final class UrlConnection implements Channel, InputSource, OutputSink, Stream {
	/** The backing URL connection. */
	protected URLConnection connection;

	/**
	 * Construct a new URL connection.
	 */
	public UrlConnection(final String href) throws IOException {

		// A malformed href fails here as MalformedURLException, which is an IOException.
		this(new URL(href));
	}

	/**
	 * Construct a new URL connection. Open the connection.
	 *
	 * @param url
	 *          The URL.
	 * @throws IOException
	 *           When an I/O exception has occurred.
	 */
	private UrlConnection(final URL url) throws IOException {

		// openConnection only builds the connection object; network access starts when a stream is
		// first requested.
		this(url.openConnection());
	}

	/**
	 * Construct a new URL connection.
	 *
	 * @param connection
	 *          The URL connection.
	 */
	private UrlConnection(final URLConnection connection) {

		super();
		this.connection = connection;
	}

	/** {@inheritDoc} Get the data output. */
	@Override
	public final DataOutputStream getDataOutput() throws IOException {

		return new DataOutputStream(this.connection.getOutputStream());
	}

	/** {@inheritDoc} Close the connection. */
	@Override
	public final void close() {

		// Only drops the reference: streams already obtained stay open, and every later getter
		// throws NullPointerException.
		this.connection = null;
	}

	/** {@inheritDoc} Get the input stream. */
	@Override
	public final InputStream getInputStream() throws IOException {

		return this.connection.getInputStream();
	}

	/** {@inheritDoc} Get the output stream. */
	@Override
	public final OutputStream getOutputStream() throws IOException {

		return this.connection.getOutputStream();
	}
}
