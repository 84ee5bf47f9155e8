package app.ui;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The own shop's 修改店名 (1943: the title another player's 1952 gives it) and 销售记录 (1948 → 1947, Game.tradeLog on
 * TRADE_LOG); an NPC shop's 淘宝 (1949 → 1950 on SHOPS), whose shop chosen opens (1951 → 1952).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopBookTest {
    /** 背包 ▸ 摆摊: the own shop. */
    private static void ownShop(InWorld w) throws Exception {
        w.toWorld();
        w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 角色 ▸ 背包
        w.await(1127);
        w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN",
                "DPAD_CENTER"); // 更多 ▸ 更多 ▸ 摆摊
        w.await(1134);
    }

    @Test
    public void aShopNamedIsTitledSoForAnother() throws Exception {
        InWorld w = InWorld.shared();
        ownShop(w);
        w.entry(4); // 开业
        w.until(() -> Game.hero.shopOpen);
        w.entry(5); // 修改店名
        w.until(() -> Game.controller.dialog != null);
        w.run("click OK_Button", "wait 500"); // an empty name: the name dialog keeps itself open
        assertEquals(1, Game.controller.dialogKind);
        assertNotNull(Game.controller.dialog);
        w.run("text inputName 小明小店", "click OK_Button");
        w.until(() -> Game.controller.notice != null && "店名已改为小明小店".equals(Game.controller.notice.label));
        assertEquals("店名已改为小明小店", Game.controller.notice.label);
        try (Peer p = new Peer(w.server.getPort(), "p3", "阿紫")) {
            int id = Game.hero.entityId;
            p.send(1951, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
            byte[] stall = p.await(1952);
            assertEquals("小明小店", new String(stall, 7, stall[6] & 0xff, StandardCharsets.UTF_16));
        }
    }

    @Test
    public void aSaleFromTheShopIsInItsRecord() throws Exception {
        InWorld w = InWorld.shared();
        ownShop(w);
        w.entry(0); // 上架: the bag picker, 铁剑
        w.await(1126);
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 选择物品: the price dialog
        w.run("text input_count 1", "text input_price 99999999999", "click OK_Button", "wait 500"); // too large: refused, the dialog stays
        w.run("text input_price 50", "click OK_Button", "wait 1000");
        w.until(() -> Game.hero.storeItems != null && Game.hero.storeItems[0] != null);
        w.entry(0); // 上架 again: 布衣, the next cell
        w.await(1126);
        w.keys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        w.run("text input_count 1", "text input_price 30", "click OK_Button", "wait 1000");
        w.until(() -> Game.hero.storeItems[1] != null);
        w.entry(4); // 开业
        w.until(() -> Game.hero.shopOpen);
        try (Peer p = new Peer(w.server.getPort(), "p4", "阿青")) {
            int id = Game.hero.entityId;
            for (int cell = 0; cell < 2; cell++) {
                p.send(1955, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, 0, (byte) cell, 0, 1});
                assertNotNull(p.await(1956));
            }
        }
        w.entry(6); // 更多
        w.keys("DPAD_DOWN", "DPAD_CENTER"); // 销售记录: the last sale first
        w.await(ArtifactScreen.TRADE_LOG);
        w.until(() -> Game.screen.ui != null && Game.screen.ui.list.items.size == 2);
        assertEquals(2, Game.controller.tradeLog.size);
        String last = ((ItemRecord) Game.screen.ui.list.items.items[0]).description;
        String first = ((ItemRecord) Game.screen.ui.list.items.items[1]).description;
        assertTrue(last, last.contains("阿青购买了 布衣 X1,价格 %G(0,30)"));
        assertTrue(first, first.contains("阿青购买了 铁剑 X1,价格 %G(0,50)"));
    }

    @Test
    public void theOpenShopsAreListedAndOneOpens() throws Exception {
        InWorld w = InWorld.shared();
        try (Peer p = new Peer(w.server.getPort(), "p5", "阿朱")) {
            p.send(1944, new byte[] {1, 0, 0, 1, 0, 0, 0, 0, 20}); // its 金疮药, 1 at 20
            p.send(1946, new byte[] {1});
            w.toWorld();
            w.run("tap 48 152", "wait 300", "key DPAD_CENTER", "wait 1000"); // 药店老板's 买药
            w.until(() -> Game.controller.goodsItems != null && Game.state == Game.controller.panelId);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 淘宝
            w.await(ArtifactScreen.SHOPS);
            w.until(() -> Game.screen.ui != null && Game.screen.ui.list.items.size > 0);
            ItemListView l = Game.screen.ui.list;
            int row = 0;
            while (row < l.items.size && !Integer.valueOf(p.roleId).equals(((ItemRecord) l.items.items[row]).extra)) {
                row++;
            }
            assertEquals("阿朱的旺铺", ((ItemRecord) l.items.items[row]).options[0]);
            for (int i = 0; i < row; i++) {
                w.run("key DPAD_DOWN");
            }
            w.keys("DPAD_CENTER"); // the shop
            w.await(ArtifactScreen.STALL);
            assertEquals("阿朱的旺铺", Game.hero.stallTitle);
            assertEquals("金疮药", Game.hero.stallItems[0].name);
        }
    }
}
