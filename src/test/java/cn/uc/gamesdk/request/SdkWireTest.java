package cn.uc.gamesdk.request;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.codec.Codec;
import cn.uc.gamesdk.util.codec.ResponseChecker;
import cn.uc.gamesdk.util.crypto.ByteCipher;

@RunWith(RobolectricTestRunner.class)
public class SdkWireTest {

	@Test
	public void wellFormedReplyIsAcceptedAndBrokenOnesRefused() throws Exception {
		GlobalState.appContext = RuntimeEnvironment.getApplication();
		String reply = "{\"id\":7,\"state\":{\"code\":1,\"msg\":\"ok\",\"updateFreq\":24},\"data\":{\"si\":\"s-1\"}}";
		byte[] body = Codec.encode(reply);
		assertTrue(ResponseChecker.isValid(body));
		SdkResponse ok = new SdkResponse("si.apply", Codec.decode(body));
		assertTrue(ok.isSuccess());
		assertEquals(7, ok.getId());
		assertEquals(24, ok.getUpdateFreq());
		assertEquals("s-1", ok.getDataJson().getString("si"));

		assertFalse(ResponseChecker.isValid(null));
		assertFalse(ResponseChecker.isValid("<html>502</html>".getBytes()));
		assertFalse(ResponseChecker.isValid(Arrays.copyOf(body, body.length - 6)));
		assertFalse(ResponseChecker.isValid(Codec.encode("[1,2]")));
		// no state.msg: the reply is refused and reported as "no response"
		SdkResponse broken = new SdkResponse("si.apply", "{\"id\":7,\"state\":{\"code\":1},\"data\":{}}");
		assertFalse(broken.isSuccess());
		assertEquals(SdkResponse.CODE_NO_RESPONSE, broken.getCode());
	}

	@Test
	public void storedPasswordFormsRoundTrip() {
		GlobalState.appContext = RuntimeEnvironment.getApplication();
		String password = "pä55 w0rd";
		// game account history: cipher(encode(p))
		String stored = ByteCipher.cipher(cn.uc.gamesdk.util.crypto.Codec.encode(password));
		assertFalse(stored.contains(password));
		assertEquals(password, cn.uc.gamesdk.util.crypto.Codec.decode(ByteCipher.cipher(stored)));
		// 1.x account table: encrypt(p, key)
		String legacy = cn.uc.gamesdk.util.crypto.Codec.encrypt(password, "");
		assertEquals(password, cn.uc.gamesdk.util.crypto.Codec.decrypt(legacy, ""));
		assertEquals("", cn.uc.gamesdk.util.crypto.Codec.decrypt("not base64 !", ""));
		// the key is the install's own: with another install's key the stored text does not open
		GlobalState.appContext.getSharedPreferences("ucgamesdk_store_key", 0).edit().clear().commit();
		assertNotEquals(password, cn.uc.gamesdk.util.crypto.Codec.decrypt(legacy, ""));
	}
}
