package cn.uc.gamesdk.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cn.uc.gamesdk.util.IoUtils;

/**
 * Wire codec of the SDK server: a request or response body is its UTF-8 JSON text, gzipped.
 */
public class Codec {

	public static byte[] encode(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			// writing to memory does not fail
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text of an encoded body, or null when the bytes are not one.
	 */
	public static String decode(byte[] body) {
		try {
			return IoUtils.readStream(new GZIPInputStream(new ByteArrayInputStream(body)));
		} catch (IOException e) {
			return null;
		}
	}
}
