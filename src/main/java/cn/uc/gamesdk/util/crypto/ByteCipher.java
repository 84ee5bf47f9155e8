package cn.uc.gamesdk.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text forms of stored secrets: Base64 for bytes, and a self-inverse letter swap for text.
 */
public class ByteCipher {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The bytes of encode's text; no bytes for text that is not Base64.
	 */
	public static byte[] decode(String text) {
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/**
	 * Swaps each Base64 letter with its mirror in the alphabet (A with /, B with +, ...); other
	 * characters stay. Applying it twice gives the text back.
	 */
	public static String cipher(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int index = ALPHABET.indexOf(chars[i]);
			if (index >= 0) {
				chars[i] = ALPHABET.charAt(ALPHABET.length() - 1 - index);
			}
		}
		return new String(chars);
	}

	/**
	 * The UTF-8 text held by an encoded line.
	 */
	public static String decrypt(String line) {
		return new String(decode(line), StandardCharsets.UTF_8);
	}
}
