package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 商城's 工资商城 (1201 → 1563, 购买 1655 in 工资); the bag's 摆摊, the own shop (screen 1134): 上架 and 改价 through
 * the price dialogs (kinds 35, 36) and 下架 (1944 → 1945 / 1954), 开业 and 收摊 (1946 → 1945); another player's shop
 * (进入商店: 1951 → 1952) and its 购买 (1955 → 1956).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopsTest {
    /** DPAD_CENTER on the selection, then the action menu's entry at index (6 and on under 更多, 12 and on under the next). */
    private static void menu(InWorld w, int index) throws Exception {
        w.run("key DPAD_CENTER", "wait 200");
        for (int i = 0; i < index; i++) {
            w.run("key DPAD_DOWN");
            if (i % 6 == 5) {
                w.run("key DPAD_CENTER", "wait 200");
            }
        }
        w.run("key DPAD_CENTER", "wait 1000");
    }

    @Test
    public void theMallTheOwnShopAndAPlayersShop() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            try (Peer p = new Peer(w.server.getPort(), "p2", "阿青")) {
                // another player on the map, whose shop sells 2 金疮药 at 20 each
                p.send(1525, new byte[] {1});
                p.send(1944, new byte[] {1, 0, 0, 2, 0, 0, 0, 0, 20});
                p.send(1946, new byte[] {1});
                p.send(1505, new byte[] {0, (byte) 200, 0, (byte) 200, 0, 0, 0});
                w.run("wait 1000");
                w.until(() -> Game.actors.findById(p.roleId) != null);
                Actor a = Game.actors.findById(p.roleId);
                float k = app.ui3.CanvasPage.scale;
                w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
                w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER"); // 进入商店
                w.await(ArtifactScreen.STALL);
                long gold = Game.hero.goldValue;
                menu(w, 1); // 购买
                w.until(() -> Game.hero.stallItems[0].stackCount == 1); // 1956, the last
                assertEquals(gold - 20, Game.hero.goldValue);
                assertEquals(1, Game.hero.stallItems[0].stackCount);
                assertEquals(6, Game.hero.skillTable[1][0].stackCount);
            }
            w.run("key BACK", "wait 300");
            w.await(1100);

            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 商城 ▸ 工资商城
            w.await(1202);
            w.run("wait 300", "key DPAD_DOWN", "wait 200"); // 回气丹, 15 工资
            assertEquals("回气丹", ((Item) Game.screen.ui.list.getSelectedItem().extra).name);
            menu(w, 0); // 购买
            w.until(() -> Integer.valueOf(485).equals(Game.hero.extraAttrs.get(5))); // 1752, the last
            assertEquals(485, Game.hero.extraAttrs.get(5));
            assertEquals(4, Game.hero.skillTable[1][1].stackCount);

            w.run("key BACK", "wait 300", "key BACK"); // back to 商城, to the world
            w.await(1100);
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 角色 ▸ 背包
            w.await(1127);
            menu(w, 14); // 摆摊
            w.await(1134);
            menu(w, 0); // 上架: the bag picker, 铁剑
            w.await(1126);
            menu(w, 1); // 选择物品: the price dialog
            w.run("text input_count 1", "text input_price 50", "click OK_Button", "wait 1000");
            w.until(() -> Game.hero.storeItems != null && Game.hero.storeItems[0] != null);
            assertEquals("铁剑", Game.hero.storeItems[0].name);
            menu(w, 2); // 改价
            w.run("text input_count 1", "text input_price 80", "click OK_Button", "wait 1000");
            w.until(() -> Game.hero.storeItems[0] != null && Game.hero.storeItems[0].altValue == 80);
            assertEquals(80, Game.hero.storeItems[0].altValue);
            menu(w, 4); // 开业
            w.until(() -> Game.hero.shopOpen);
            assertTrue(Game.hero.shopOpen);
            menu(w, 1); // 下架
            w.until(() -> Game.hero.storeItems[0] == null);
            assertNull(Game.hero.storeItems[0]);
            menu(w, 8); // 收摊: the shop closes, and its panels
            w.await(1100);
            w.until(() -> Game.hero.storeItems == null);
            assertNull(Game.hero.storeItems);
        }
    }
}
