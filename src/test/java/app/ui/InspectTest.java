package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Another player tapped: its menu's 查看 asks the server, whose 1758 fills Game.controller.inspected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectTest {
    @Test
    public void inspectingAPlayerFillsGameInspected() throws Exception {
        try (InWorld w = new InWorld(); Socket other = new Socket("127.0.0.1", w.server.getPort())) {
            w.enter();
            // a second player (a plain client of the stand-in) enters the map and steps aside
            OutputStream out = other.getOutputStream();
            send(out, 1014, str("p2"), str("pw"));
            send(out, 1009, str("p2"), str("pw"));
            send(out, 1614, str("阿青"), new byte[] {0, 1, 0, 0});
            send(out, 1608, new byte[] {0, 0, 0x27, 0x12}); // role 10002
            send(out, 1525, new byte[] {1});
            send(out, 1505, new byte[] {0, (byte) 200, 0, (byte) 200, 0, 0, 0});
            w.run("wait 1000");
            w.until(() -> Game.actors.findById(10002) != null);
            Actor a = Game.actors.findById(10002);
            // the screen's pixels are the game's scaled by CanvasPage.scale
            float k = app.ui3.CanvasPage.scale;
            w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
            w.run("key DPAD_CENTER", "wait 800"); // 查看
            w.until(() -> Game.controller.inspected != null && Game.controller.inspected.indexSkills != null
                    && Game.controller.inspected.indexSkills.size == 1); // 1758
            assertNotNull(Game.controller.inspected);
            assertEquals("阿青", Game.controller.inspected.name);
            assertEquals("铜戒指", Game.controller.inspected.equipSlots[11].name);
            assertEquals(1, Game.controller.inspected.indexSkills.size);
        }
    }

    static byte[] str(String s) {
        byte[] b = ("\uFEFF" + s).getBytes(StandardCharsets.UTF_16BE);
        byte[] r = new byte[b.length + 1];
        r[0] = (byte) b.length;
        System.arraycopy(b, 0, r, 1, b.length);
        return r;
    }

    static void send(OutputStream out, int command, byte[]... parts) throws Exception {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        for (byte[] b : parts) {
            p.write(b);
        }
        int n = 6 + p.size();
        out.write(new byte[] {(byte) (n >> 8), (byte) n, 1, (byte) (command >> 8), (byte) command, 0});
        p.writeTo(out);
        out.flush();
        Thread.sleep(100);
    }
}
