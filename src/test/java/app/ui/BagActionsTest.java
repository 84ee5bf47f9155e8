package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag's other entries (菜单 → 角色 → 背包, the 药 tab), each answered by the stand-in; one world for them all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagActionsTest {
    private static InWorld w;

    /** Back in the world (entered by the first test). */
    private static void toWorld() throws Exception {
        w = InWorld.shared();
        w.toWorld();
    }

    /** The world menu's 角色 entry, then keys, opening screen id. */
    private static void open(int id, String... keys) throws Exception {
        toWorld();
        w.run("tap 20 310", "wait 300", "key DPAD_CENTER", "wait 100");
        for (String k : keys) {
            w.run("key " + k, "wait 100");
        }
        w.await(id);
        w.run("wait 300");
    }

    /** The bag open on tab (0 装, 1 药) with its first cell selected. */
    private static void openBag(int tab) throws Exception {
        open(1127, "DPAD_DOWN", "DPAD_CENTER");
        DecodeContext ui = Game.screen.ui;
        w.run("tap " + (ui.style.x + 35 + 42 * tab) + " " + (ui.style.y + 8), "wait 300");
    }

    /** 角色 ▸ 装备 (the fifth entry) with the 武器 row selected. */
    private static void openWeapon() throws Exception {
        open(ArtifactScreen.EQUIPMENT, "DPAD_UP", "DPAD_CENTER");
        w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "wait 200");
    }

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    @Test
    public void a_movePutsTheItemInTheCellChosen() throws Exception {
        openBag(1);
        Item item = Game.hero.skillTable[1][0];
        // 更多 (the last entry), 移动 (the one before its 更多); then the third cell and 放下
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_UP",
                "key DPAD_UP", "key DPAD_CENTER", "wait 200");
        w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000");
        w.until(() -> Game.hero.skillTable[1][2] == item && Game.screen.ui.list.getSelectedItem().extra == item);
        assertNull(Game.hero.skillTable[1][0]);
        assertSame(item, Game.hero.skillTable[1][2]);
        assertSame(item, Game.screen.ui.list.getSelectedItem().extra);
    }

    @Test
    public void b_dropEmptiesTheCell() throws Exception {
        openBag(1);
        w.run("key DPAD_RIGHT", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // the second cell's 丢弃
        w.until(() -> Game.hero.skillTable[1][1] == null && Game.screen.ui.list.getSelectedItem().extra == null);
        assertNull(Game.hero.skillTable[1][1]);
        assertNull(Game.screen.ui.list.getSelectedItem().extra);
    }

    @Test
    public void c_tidyingPutsTheItemsInTheFirstCells() throws Exception {
        openBag(1);
        String name = Game.hero.skillTable[1][2].name;
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER",
                "wait 1000"); // 更多, 整理
        w.until(() -> Game.hero.skillTable[1][2] == null);
        assertEquals(name, Game.hero.skillTable[1][0].name);
        assertNull(Game.hero.skillTable[1][2]);
    }

    @Test
    public void d_detailsOfWornEquipmentShowInTheTooltip() throws Exception {
        openBag(0);
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 铁剑's 装备
        w.until(() -> Game.hero.equipSlots[4] != null); // 1574
        openWeapon();
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 查看
        w.until(() -> Game.hero.equipSlots[4].parsed && BagTest.drawnTooltip("村里铁匠打的剑"));
        assertTrue(Game.hero.equipSlots[4].parsed);
        assertTrue(BagTest.drawnTooltip("村里铁匠打的剑"));
    }

    @Test
    public void e_takeOffPutsTheWornItemInTheBag() throws Exception {
        openWeapon();
        Item sword = Game.hero.equipSlots[4];
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 卸下
        w.until(() -> "无".equals(Game.screen.ui.list.getSelectedItem().options[1]));
        assertNull(Game.hero.equipSlots[4]);
        assertSame(sword, Game.hero.skillTable[0][0]);
        assertEquals("无", Game.screen.ui.list.getSelectedItem().options[1]);
    }

    /** 药店老板's shop (买药). */
    private static void openShop() throws Exception {
        toWorld();
        w.run("tap 48 152", "wait 300", "key DPAD_CENTER");
        w.await(2001);
        w.run("wait 300");
    }

    @Test
    public void f_sellingTheItemChosenPaysItsPrice() throws Exception {
        openShop();
        long gold = Game.hero.goldValue;
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER"); // 卖出: the bag's items to choose
        w.await(1126);
        w.run("wait 300");
        DecodeContext ui = Game.screen.ui;
        w.run("tap " + (ui.style.x + 85) + " " + (ui.style.y + 8), "wait 300");
        Item item = Game.hero.skillTable[1][0];
        long paid = item.stackCount * item.sellPrice;
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 选择物品
        w.until(() -> Game.state == 2001 && Game.hero.skillTable[1][0] == null && Game.hero.goldValue == gold + paid);
        assertEquals(2001, Game.state);
        assertNull(Game.hero.skillTable[1][0]);
        assertEquals(gold + paid, Game.hero.goldValue);
    }

    @Test
    public void g_sellingAllWhiteEquipmentEmptiesItsCells() throws Exception {
        openShop();
        long gold = Game.hero.goldValue;
        long price = Game.hero.skillTable[0][0].sellPrice + Game.hero.skillTable[0][1].sellPrice;
        w.run("key DPAD_CENTER", "wait 200");
        w.run("key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 更多, 卖出全部白装
        w.until(() -> Game.hero.skillTable[0][1] == null && Game.hero.goldValue == gold + price);
        assertNull(Game.hero.skillTable[0][0]);
        assertNull(Game.hero.skillTable[0][1]);
        assertEquals(gold + price, Game.hero.goldValue);
    }

    @Test
    public void h_expandingTheBagAddsCellsToTheTab() throws Exception {
        openBag(1);
        int size = Game.hero.skillCounts[1];
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER",
                "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 更多, 更多, 背包扩容
        w.until(() -> Game.hero.skillCounts[1] == size + 8 && Game.screen.ui.list.items.size == size + 8);
        assertEquals(size + 8, Game.hero.skillCounts[1]);
        assertEquals(size + 8, Game.screen.ui.list.items.size);
    }
}
