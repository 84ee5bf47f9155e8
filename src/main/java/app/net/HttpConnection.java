package app.net;

import app.conn.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * An HTTP transport.
 */
public final class HttpConnection implements Request {
	/** The backing connection. */
	public HttpURLConnection connection;
	/** A flag, indicating whether the connection is established. */
	private boolean connected;
	/** The parsed URL. */
	public URL     url;

	/**
	 * Construct a new HTTP transport.
	 */
	public HttpConnection(final String url2) {

		super();
		try {
			this.url = new URL(url2);
			this.connection = (HttpURLConnection) this.url.openConnection();
		} catch (final MalformedURLException e) {
			throw new IllegalArgumentException(e);
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		this.connection.setDoOutput(true);
		this.connection.setDoInput(true);
		this.connection.setUseCaches(false);
		// Never set true in this class, so every accessor calls connect(); URLConnection ignores
		// connect() once already connected.
		this.connected = false;
	}

	/** {@inheritDoc} Get the status. */
	@Override
	public final int getStatus() throws IOException {

		if (!this.connected) {
			this.connection.connect();
		}
		return this.connection.getResponseCode();
	}

	/** {@inheritDoc} Get an HTTP header. */
	@Override
	public final String getHeader(final String hdr) {

		// Returns null when the response has no such header.
		return this.connection.getHeaderField(hdr);
	}

	/**
	 * {@inheritDoc} Define an HTTP header.
	 */
	@Override
	public final void setHeader(final String hdr, final String val) {

		// Request headers must be set before getStatus, getInputStream or getOutputStream, because
		// HttpURLConnection rejects them once connected.
		this.connection.setRequestProperty(hdr, val);
		// A numeric Content-Length switches to fixed-length streaming, so the body is sent as
		// written rather than buffered first. A non-numeric value still sets the header but leaves
		// streaming unchanged.
		if ("content-length".equalsIgnoreCase(hdr)) {
			try {
				final int length = Integer.parseInt(val);
				this.connection.setFixedLengthStreamingMode(length);
			} catch (final NumberFormatException eat) {}
		}
	}

	/** {@inheritDoc} Get the content length. */
	@Override
	public final int getContentLength() {

		// Returns -1 when the response gives no length.
		return this.connection.getContentLength();
	}

	/** {@inheritDoc} Get the data output. */
	@Override
	public final DataOutputStream getDataOutput() throws IOException {

		return new DataOutputStream(getOutputStream());
	}

	/** {@inheritDoc} Close the transport. */
	@Override
	public final void close() {

		this.connection.disconnect();
	}

	/** {@inheritDoc} Get the input stream. */
	@Override
	public final InputStream getInputStream() throws IOException {

		if (!this.connected) {
			this.connection.connect();
		}
		return this.connection.getInputStream();
	}

	/** {@inheritDoc} Define the request method. */
	@Override
	public final void setMethod(final String method) throws ProtocolException {

		// Must be called before connecting; an unknown method raises ProtocolException.
		this.connection.setRequestMethod(method);
	}

	/** {@inheritDoc} Get the host. */
	@Override
	public final String getHost() {

		return this.url.getHost();
	}

	/** {@inheritDoc} Get the output stream. */
	@Override
	public final OutputStream getOutputStream() throws IOException {

		if (!this.connected) {
			this.connection.connect();
		}
		return this.connection.getOutputStream();
	}

	/** {@inheritDoc} Get the port. */
	@Override
	public final int getPort() {

		// Returns -1 when the URL names no explicit port.
		return this.url.getPort();
	}
}
