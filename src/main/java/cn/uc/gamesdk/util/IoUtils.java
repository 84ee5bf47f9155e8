package cn.uc.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IoUtils {

	/**
	 * Reads the whole stream as UTF-8 text; a null stream reads as "".
	 */
	public static String readStream(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
