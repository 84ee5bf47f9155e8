package app.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another player on the map: its name drawn as 其他玩家名字 says; tapped, its menu's 查看 asks the server, whose 1758
 * fills Game.controller.inspected and opens its view (INSPECT), whose 查看装备 lists its equipment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectTest {
    @Test
    public void anotherPlayersNameShowsAsTheSettingSaysAndItsViewOpens() throws Exception {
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
            send(out, 1762, new byte[] {0, 2}); // wears 野狼克星
            w.run("wait 1000");
            w.until(() -> Game.actors.findById(10002) != null && (Game.actors.findById(10002).flags & 0x10) != 0);
            Actor a = Game.actors.findById(10002);
            // its name is drawn while 其他玩家名字 is 开启, and not once it is 关闭 (菜单 → 设置 → 系统设置)
            assertEquals(1, ByteUtil.nameDisplay);
            assertTrue(labelPixels(a) > 0);
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN",
                    "DPAD_DOWN", "DPAD_CENTER");
            w.await(1209);
            w.keys("DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> ByteUtil.nameDisplay == 0); // 1856
            w.toWorld();
            assertEquals(0, labelPixels(a));
            // the screen's pixels are the game's scaled by CanvasPage.scale
            float k = app.ui3.CanvasPage.scale;
            w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
            w.run("key DPAD_CENTER", "wait 800"); // 查看
            w.await(ArtifactScreen.INSPECT); // after 1758
            assertEquals("阿青", Game.controller.inspected.name);
            assertEquals(1, Game.controller.inspected.indexSkills.size);
            DecodeContext ui = Game.screen.ui;
            assertTrue(rows(ui.itemLists[0]), rows(ui.itemLists[0]).contains("[姓名, 阿青]"));
            assertTrue(rows(ui.itemLists[0]), rows(ui.itemLists[0]).contains("[称号, 野狼克星]")); // the worn one
            assertTrue(rows(ui.itemLists[2]), rows(ui.itemLists[2]).contains("[普通攻击, 1级]")); // 详情: its skills
            w.keys("DPAD_CENTER", "DPAD_CENTER"); // 查看装备
            w.await(ArtifactScreen.INSPECT_EQUIPMENT);
            assertEquals("铜戒指", Game.controller.inspected.equipSlots[11].name);
            assertTrue(rows(Game.screen.ui.list), rows(Game.screen.ui.list).contains("[戒指, 铜戒指]"));
        }
    }

    /** The pixels Actor.drawLabel paints for a on a blank screen. */
    static int labelPixels(Actor a) {
        Bitmap b = Bitmap.createBitmap(Game.screenWidth, Game.screenHeight, Bitmap.Config.ARGB_8888);
        a.drawLabel(new app.ui3.Painter(b), Game.cameraX, Game.cameraY);
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Each row's column texts. */
    static String rows(ItemListView l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.items.size; i++) {
            String[] o = ((ItemRecord) l.items.items[i]).options;
            b.append(java.util.Arrays.toString(java.util.Arrays.copyOf(o, 2)));
        }
        return b.toString();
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
