package cn.uc.gamesdk.util.codec;

/**
 * Tells whether a reply body is an encoded SDK server response: a gzip stream holding a JSON
 * object.
 */
public class ResponseChecker {

	public static boolean isValid(byte[] body) {
		if (body == null || body.length < 2 || body[0] != (byte) 0x1f || body[1] != (byte) 0x8b) {
			return false;
		}
		String text = Codec.decode(body);
		if (text == null) {
			return false;
		}
		text = text.trim();
		return text.startsWith("{") && text.endsWith("}");
	}
}
