package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** Another player on the stand-in: a bare link that registers, makes a role by name and enters the world. */
final class Peer implements AutoCloseable {
    final Socket socket;
    final DataInputStream in;
    final OutputStream out;
    final int roleId;

    Peer(int port, String account, String role) throws Exception {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(3000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        send(1014, str(account), str("pw"));
        await(1013);
        send(1009, str(account), str("pw"));
        await(1606);
        send(1614, str(role), new byte[] {0, 0, 0, 0});
        byte[] block = await(1615);
        roleId = java.nio.ByteBuffer.wrap(block, 7, 4).getInt(); // after the header and the block's u8 1
        send(1608, java.util.Arrays.copyOfRange(block, 7, 11));
        await(1503);
    }

    static byte[] str(String s) {
        byte[] e = s.getBytes(StandardCharsets.UTF_16); // with the mark FE FF
        byte[] b = new byte[e.length + 1];
        b[0] = (byte) e.length;
        System.arraycopy(e, 0, b, 1, e.length);
        return b;
    }

    void send(int command, byte[]... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p);
        }
        int n = 6 + b.size();
        out.write(new byte[] {(byte) (n >> 8), (byte) n, 1, (byte) (command >> 8), (byte) command, 1});
        b.writeTo(out);
        out.flush();
    }

    /** The next packet with this command (whole, header included), or null when none comes within 3 s. */
    byte[] await(int command) throws Exception {
        try {
            while (true) {
                int n = in.readUnsignedShort();
                byte[] p = new byte[n];
                p[0] = (byte) (n >> 8);
                p[1] = (byte) n;
                in.readFully(p, 2, n - 2);
                if (((p[3] & 0xff) << 8 | p[4] & 0xff) == command) {
                    return p;
                }
            }
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
