package app.ui;

import static org.junit.Assert.assertEquals;

import app.ui3.CanvasPage;
import java.io.File;
import java.util.function.BooleanSupplier;
import stubs.gameserver.GameServer;
import stubs.host.Start;

/** The app in its host with the stand-in game server, at the start menu; enter walks a new role into the world. */
final class InWorld implements AutoCloseable {
    final GameServer server;
    final Start.Device device;

    InWorld() throws Exception {
        server = new GameServer(0, new File("src/main/assets"));
        server.addAccount("hero1", "pass1");
        server.start();
        System.setProperty("Game-Server", "127.0.0.1:" + server.getPort());
        device = new Start.Device();
        await(2);
        run("wait 300", "click net0", "click OK_Button");
        await(12);
        run("wait 500", "click Return_Button", "wait 300"); // the login dialog goes: the start menu
    }

    /** A quick-registered account's new role, in the world. */
    void enter() throws Exception {
        run("key DPAD_CENTER"); // the start menu's quick registration
        await(15);
        run("key DPAD_CENTER"); // no roles yet: the only row creates one
        await(16);
        run("key DPAD_CENTER", "wait 300", "text inputName 小明", "click OK_Button");
        await(15);
        run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER"); // the role's menu: 进入游戏
        await(1100);
        run("wait 1000");
    }

    /** Waits (at most 15 s) until the game shows screen id. */
    void await(int id) throws Exception {
        until(() -> Game.state == id);
        assertEquals(id, Game.state);
    }

    /** Keys, each followed by a short wait, then a longer one for the stand-in's answer. */
    void keys(String... keys) throws Exception {
        for (String k : keys) {
            run("key " + k, "wait 100");
        }
        run("wait 800");
    }

    /** DPAD_CENTER on the selection, then the action menu's entry at index. */
    void entry(int index) throws Exception {
        run("key DPAD_CENTER", "wait 200");
        for (int i = 0; i < index; i++) {
            run("key DPAD_DOWN");
        }
        run("key DPAD_CENTER", "wait 1000");
    }

    /** Waits (at most 15 s) until c holds. */
    void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 75 && !c.getAsBoolean(); i++) {
            device.run("wait 200");
        }
    }

    void run(String... lines) throws Exception {
        for (String line : lines) {
            device.run(line);
        }
    }

    /** One world for the tests of a class (each class runs in its own JVM): a new role, entered once. */
    private static InWorld shared;

    static InWorld shared() throws Exception {
        if (shared == null) {
            shared = new InWorld();
            shared.enter();
        }
        return shared;
    }

    /** BACK until the world shows again. */
    void toWorld() throws Exception {
        for (int i = 0; i < 5 && Game.state != 1100; i++) {
            run("key BACK", "wait 300");
        }
    }

    /** The world menu (a tap on 菜单), then the keys that choose an entry. */
    void menu(String... keys) throws Exception {
        run("tap 20 310", "wait 300");
        for (String k : keys) {
            run("key " + k, "wait 100");
        }
    }

    @Override
    public void close() throws Exception {
        CanvasPage.stopRendering();
        System.clearProperty("Game-Server");
        System.clearProperty("Sdk-Server");
        server.close();
    }
}
