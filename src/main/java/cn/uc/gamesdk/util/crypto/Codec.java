package cn.uc.gamesdk.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.uc.gamesdk.core.GlobalState;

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
 * key being the SHA-256 of a key phrase. An empty key stands for this install's own phrase: random,
 * made on first use and kept in the app's private preferences. Text forms are Base64.
 */
public class Codec {

	/** The phrase earlier builds used for an empty key: only read, for the records they stored. */
	private static final String EARLIER_PHRASE = "gamesdk-local-store";
	private static final String KEY_PREFS = "ucgamesdk_store_key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static synchronized String installPhrase() {
		SharedPreferences prefs = GlobalState.appContext.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
		String phrase = prefs.getString("key", null);
		if (phrase == null) {
			byte[] seed = new byte[32];
			new SecureRandom().nextBytes(seed);
			phrase = Base64.encodeToString(seed, Base64.NO_WRAP);
			prefs.edit().putString("key", phrase).commit();
		}
		return phrase;
	}

	private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
		String phrase = key == null || key.length() == 0 ? installPhrase() : key;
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
	 * The text of encrypted data, or null when the data is not encrypted with this key.
	 */
	private static String decrypt(byte[] data, SecretKeySpec key) {
		if (data == null || data.length <= IV_LENGTH) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * The text of encrypted data, or "" when the key does not open it. An empty key tries the
	 * install's phrase, then the one earlier builds used.
	 */
	private static String decrypt(byte[] data, String key) throws GeneralSecurityException {
		String text = decrypt(data, keyOf(key));
		if (text == null && (key == null || key.length() == 0)) {
			text = decrypt(data, keyOf(EARLIER_PHRASE));
		}
		return text == null ? "" : text;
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
			return decrypt(data, "");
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
			return decrypt(ByteCipher.decode(text), key);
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
