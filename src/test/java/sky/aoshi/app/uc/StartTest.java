package sky.aoshi.app.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.net.conn.Connection;
import app.ui.Game;
import app.ui3.CanvasPage;
import java.io.File;
import java.lang.reflect.Proxy;
import midp.core.midlet.Midlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.gameserver.GameServer;
import stubs.host.Start;

/** The start as a user goes it, through the activity: net type, login, a new role, the world. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    Start.Device device;

    /** Waits (at most 15 s) until the game shows screen id. */
    void await(int id) throws Exception {
        for (int i = 0; i < 75 && Game.state != id; i++) {
            device.run("wait 200");
        }
        assertEquals(id, Game.state);
    }

    void run(String... lines) throws Exception {
        for (String line : lines) {
            device.run(line);
        }
    }

    @Test
    public void reachesTheWorld() throws Exception {
        GameServer server = new GameServer(0, new File("src/main/assets"));
        server.addAccount("hero1", "pw1");
        server.start();
        System.setProperty("Game-Server", "127.0.0.1:" + server.getPort());
        device = new Start.Device(); // starts the platform stand-in and the activity
        try {
            await(2);
            run("wait 300", "click net0", "click OK_Button");
            await(12);
            run("wait 300", "text inputName", "text InputPassword pw1", "click OK_Button", "wait 500");
            // an empty account is refused: the login dialog shows again, nothing is sent
            assertEquals(12, Game.state);
            assertNotNull(device.find("inputName"));
            run("text inputName hero1", "text InputPassword pw1", "click OK_Button");
            await(15);
            run("key DPAD_CENTER"); // no roles yet: the only row creates one
            await(16);
            run("key DPAD_CENTER", "wait 300", "text inputName 小明", "click OK_Button", "wait 1000");
            await(15);
            assertEquals(1, Game.controller.partyCount);
            run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER"); // the role's menu: 进入游戏
            await(1100);
            assertEquals(1100, Game.stage.id);
            assertNotNull(Game.hero);
            assertTrue(Game.world.pixelWidth > 0);
            // a held direction walks the hero, and so does a tap on the ground
            int x = Game.hero.posX;
            run("hold DPAD_LEFT 600");
            assertTrue(Game.hero.posX < x - 10);
            run("tap 200 138", "wait 4000");
            assertTrue(Game.hero.posX > 200);
            // a chat line goes to the stand-in and comes back to the HUD's lines
            int lines = Game.controller.chatLog.size; // the entry's quest (1520) adds its line 接受任务：…
            Game.controller.showInput(3, null);
            run("wait 300", "text input_content hi", "click OK_Button", "wait 1000");
            assertEquals(lines + 1, Game.controller.chatLog.size);
            // the menu from a tap on 菜单 (no walk), by D-pad: shop, its charge tab, 10 yuan for the role
            Connection host = Midlet.activity;
            int[] paid = new int[2];
            Midlet.activity = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
                    (p, m, a) -> {
                        if (m.getName().equals("setSize")) {
                            paid[0] = (Integer) a[0];
                            paid[1] = (Integer) a[1];
                        }
                        return m.invoke(host, a);
                    });
            x = Game.hero.posX;
            run("tap 20 310", "wait 500", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                    "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER",
                    "wait 300", "key DPAD_CENTER", "wait 300");
            Midlet.activity = host;
            assertEquals(x, Game.hero.posX);
            assertEquals(10, paid[0]);
            assertEquals(Game.hero.entityId, paid[1]);
        } finally {
            CanvasPage.stopRendering();
            System.clearProperty("Game-Server");
            System.clearProperty("Sdk-Server");
            server.close();
        }
    }
}
