package app.net.file;

import app.conn.full.FullChannel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * The file connection.
 */
public final class FileConnection implements FullChannel {
	/** The backing file. */
	private File    file;
	/** A flag, indicating whether the connection is open. */
	private boolean open;

	/**
	 * Construct a new file connection.
	 *
	 * @param file
	 *          The file.
	 */
	private FileConnection(final File file) {

		super();
		this.file = file;
		this.open = true;
	}

	/**
	 * Construct a new file connection.
	 *
	 * @param url
	 *          The resource locator.
	 */
	public FileConnection(final String url) {

		// URI.create and File(URI) throw IllegalArgumentException unless the string is an absolute
		// file URI with no authority, query or fragment.
		this(new File(URI.create(url)));
	}

	/** {@inheritDoc} Get the data output. */
	@Override
	public final DataOutputStream getDataOutput() throws IOException {

		return new DataOutputStream(getOutputStream());
	}

	/** {@inheritDoc} Close the connection. */
	@Override
	public final void close() {

		// Only clears the flag; the stream getters do not check it, so callers close each stream
		// they obtained.
		this.open = false;
	}

	/** {@inheritDoc} Get the input stream. */
	@Override
	public final InputStream getInputStream() throws FileNotFoundException {

		// Throws FileNotFoundException when the file is missing, is a directory or cannot be read.
		return new FileInputStream(this.file);
	}

	/** {@inheritDoc} Get the output stream. */
	@Override
	public final OutputStream getOutputStream() throws IOException {

		// Offset is fixed at zero, so append is always false and each output stream truncates the
		// file.
		final long offset = 0;
		final boolean append = offset != 0;
		if (append && offset >= this.file.length()) {
			throw new IOException("offsets not supported");
		}
		return new FileOutputStream(this.file, append);
	}
}
