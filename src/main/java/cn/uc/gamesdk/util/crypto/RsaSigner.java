package cn.uc.gamesdk.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

	/**
	 * SHA1withRSA signature of the UTF-8 bytes of data, in Base64, with a Base64 PKCS#8 private
	 * key.
	 */
	public String sign(String data, String privateKey) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
