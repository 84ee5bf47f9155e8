package app.conn;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectionsTest {
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void fileHttpAndSocketMoveBytesBothWays() throws Exception {
		File file = File.createTempFile("conn", ".bin");
		Stream f = (Stream) Connections.open(file.toURI().toString());
		DataOutputStream d = f.getDataOutput();
		d.writeInt(0x01020304);
		d.close();
		assertArrayEquals(new byte[] {1, 2, 3, 4}, readAll(f.getInputStream()));
		f.close();
		file.delete();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] body = ("got " + new String(readAll(ex.getRequestBody()))).getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		Request req = (Request) Connections.open("http://127.0.0.1:" + http.getAddress().getPort() + "/x");
		req.setMethod("POST");
		OutputStream out = req.getOutputStream();
		out.write("ping".getBytes());
		out.close();
		assertEquals(200, req.getStatus());
		assertEquals("got ping", new String(readAll(req.getInputStream())));
		req.close();
		http.stop(0);

		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		Thread echo = new Thread(() -> {
			try (Socket s = server.accept()) {
				int b = s.getInputStream().read();
				s.getOutputStream().write(new byte[] {(byte) b, (byte) (b + 1)});
			} catch (Exception e) {
			}
		});
		echo.start();
		Stream sock = (Stream) Connections.open("socket://127.0.0.1:" + server.getLocalPort());
		sock.getOutputStream().write(7);
		assertArrayEquals(new byte[] {7, 8}, readAll(sock.getInputStream()));
		sock.close();
		server.close();
	}
}
