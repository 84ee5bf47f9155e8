package cn.uc.gamesdk.util.crypto;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of stored passwords: AES-128/CBC with a random IV put before the cipher text, the
 * key being the SHA-256 of a key phrase (the SDK's own phrase for an empty one). Text forms are
 * Base64.
 */
public class Codec {

	private static final String DEFAULT_KEY = "gamesdk-local-store";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
		String phrase = key == null || key.length() == 0 ? DEFAULT_KEY : key;
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	private static byte[] encrypt(String text, SecretKeySpec key) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return out;
	}

	/**
	 * The text of encrypted data, or "" when the data is not encrypted with this key.
	 */
	private static String decrypt(byte[] data, SecretKeySpec key) {
		if (data == null || data.length <= IV_LENGTH) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return "";
		}
	}

	public static byte[] encrypt(String text) {
		try {
			return encrypt(text, keyOf(""));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(byte[] data) {
		try {
			return decrypt(data, keyOf(""));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String text, String key) {
		try {
			return Base64.encodeToString(encrypt(text, keyOf(key)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text, String key) {
		try {
			return decrypt(ByteCipher.decode(text), keyOf(key));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String text) {
		return encrypt(text, "");
	}

	public static String decode(String text) {
		return decrypt(text, "");
	}

	/**
	 * Hex MD5 of the stream's bytes; null for a null stream or a read error. The stream is
	 * closed.
	 */
	public static String md5(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
			return Md5Util.toHex(md.digest());
		} catch (IOException e) {
			return null;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
