package cn.uc.gamesdk.request;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.uc.gamesdk.control.InitCtrl;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.util.codec.Codec;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

	@Test
	public void scopesComeFromSystemConfigWithProxyFirstExceptUpdate() throws Exception {
		final AtomicReference<String> request = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cs/data/host/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				body.write(b);
			request.set(Codec.decode(body.toByteArray()));
			byte[] reply = Codec.encode("{\"id\":1,\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"host\":["
					+ "{\"scope\":\"ucid\",\"url\":\"http://u/\"},{\"scope\":\"update\",\"url\":\"http://up/\"},"
					+ "{\"scope\":\"proxy\",\"url\":\"http://px/\"}],\"trustDomain\":[\"127.0.0.1\"]}}");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			GlobalState.appContext = RuntimeEnvironment.getApplication();
			GlobalState.gameParams = new GameParamInfo();
			GlobalState.debuggable = true;
			ServerUrls.setCustomHost("127.0.0.1:" + server.getAddress().getPort());
			ServerUrls.overrides.clear();

			assertTrue(InitCtrl.loadSystemConfig().isSuccess());
			JSONObject sent = new JSONObject(request.get());
			assertEquals("system.config", sent.getString("service"));
			assertEquals(1, sent.getJSONObject("data").getInt("debug"));

			assertEquals("http://up/", ServerUrls.resolveUrlForService("update.match.check"));
			assertEquals("http://px/", ServerUrls.resolveUrlForService("ucid.user.login"));
			assertEquals("http://px/", ServerUrls.resolveUrl("pay"));
			ServerUrls.overrides.remove("proxy");
			assertEquals("http://u/", ServerUrls.resolveUrlForService("ucid.user.login"));
			assertNull(ServerUrls.resolveUrl("pay"));
			assertNull(ServerUrls.resolveUrlForService("nodot"));

			GlobalState.debuggable = false;
			assertEquals("http://sdk.gameservice.example/cs/data/host", ServerUrls.getHostUrl());
		} finally {
			GlobalState.debuggable = false;
			server.stop(0);
		}
	}
}
