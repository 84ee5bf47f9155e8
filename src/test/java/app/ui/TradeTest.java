package app.ui;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A player's menu's 交易 (1406, the other's prompt answered by 1407 → 1405): the trade's screen 1134
 * (Texts.tradeSlotActions): 选至交易栏 (1409 → 1410, the other side 1408), 修改金钱 and the other's money (1403 → 1404), 锁定交易 and
 * 确定交易 (1414 → 1415), the goods and money changing bags (1405 closed, 1570, 1752); BACK ends a trade unfinished (1412).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeTest {
    private static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    /** Taps the peer, 交易 (the fifth entry); the peer accepts the prompt: the trade opens. */
    private static void trade(InWorld w, Peer peer) throws Exception {
        Actor a = Game.actors.findById(peer.roleId);
        float k = app.ui3.CanvasPage.scale;
        w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
        w.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertNotNull(peer.await(1528));
        peer.send(1407, u32(Game.hero.entityId), new byte[] {1});
        w.await(1134);
        w.until(() -> Game.screen.ui != null);
    }

    @Test
    public void twoPlayersTrade() throws Exception {
        InWorld w = InWorld.shared();
        try (Peer peer = new Peer(w.server.getPort(), "trader", "林月如")) {
            peer.send(1525, new byte[] {1}); // into the world, and aside
            peer.send(1505, new byte[] {0, (byte) 220, 0, (byte) 160, 0, 0, 0});
            w.until(() -> Game.actors.findById(peer.roleId) != null);

            // 选至交易栏: 铁剑 goes on the own tab, out of its cell; BACK ends the trade and it is back
            trade(w, peer);
            assertEquals("林月如", Game.hero.units.label);
            w.entry(0);
            w.await(1126);
            w.entry(1); // 选择物品
            w.until(() -> Game.hero.units.activeSlots[0] != null); // 1410
            assertEquals("铁剑", Game.hero.units.activeSlots[0].name);
            assertEquals(0, Game.hero.skillTable[0][0].stackCount);
            w.run("key BACK", "wait 300");
            w.await(1100); // 1405 closed
            assertNull(Game.hero.units);
            assertEquals(1, Game.hero.skillTable[0][0].stackCount);

            // again: an empty cell chosen offers nothing, 铁剑 does
            trade(w, peer);
            w.entry(0);
            w.await(1126);
            w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "wait 200"); // the third cell of 装, empty
            w.entry(1);
            w.run("key DPAD_LEFT", "key DPAD_LEFT", "wait 200");
            w.entry(1);
            w.until(() -> Game.hero.units.activeSlots[0] != null);
            assertNull(Game.hero.units.activeSlots[1]);
            // the peer offers its 5 金疮药 and 100 gold
            peer.send(1409, new byte[] {1, 0, 0, 5});
            peer.send(1403, u32(100));
            w.until(() -> Game.hero.units.items[0] != null && Game.hero.units.offset == 100); // 1408, 1404
            assertEquals("金疮药", Game.hero.units.items[0].name);
            assertEquals(5, Game.hero.units.items[0].stackCount);
            assertEquals(100, Game.hero.units.offset);

            // 修改金钱: 30 gold offered
            w.entry(3);
            w.run("text inputName 30", "click OK_Button", "wait 500");
            w.until(() -> Game.hero.units.duration == 30); // 1404
            assertEquals(30, Game.hero.units.duration);

            // 锁定交易; 确定交易 while the peer is not locked does nothing; the peer locks
            long gold = Game.hero.goldValue;
            w.entry(4);
            w.until(() -> Game.hero.units.visible); // 1415
            w.entry(6);
            peer.send(1414, new byte[] {1});
            w.until(() -> Game.hero.units.looping);
            assertFalse(Game.hero.units.fixed);
            // 确定交易, then the peer's: 铁剑 and 30 gold go, the 金疮药 and 100 gold come
            w.entry(6);
            w.until(() -> Game.hero.units.fixed);
            peer.send(1414, new byte[] {2});
            w.await(1100);
            w.until(() -> Game.hero.skillTable[1][0].stackCount == 10 && Game.hero.goldValue == gold + 70); // 1570, 1752
            assertNull(Game.hero.units);
            assertNull(Game.hero.skillTable[0][0]);
            assertEquals(10, Game.hero.skillTable[1][0].stackCount);
            assertEquals(gold + 70, Game.hero.goldValue);
        }
    }
}
