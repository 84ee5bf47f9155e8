package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 药店老板's 仓库: the stand-in's warehouse (1622) and its entries, answered by 1625, 1570 and 1628; one world for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarehouseTest {
    private static InWorld w;

    /** The warehouse (the NPC's third entry) on its 杂 tab, the first cell selected. */
    private static void openStore() throws Exception {
        w = InWorld.shared();
        w.toWorld();
        w.run("tap 48 152", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
        w.await(ArtifactScreen.WAREHOUSE);
        w.run("wait 300");
        tab(3);
    }

    private static void tab(int i) throws Exception {
        DecodeContext ui = Game.screen.ui;
        w.run("tap " + (ui.style.x + 35 + 42 * i) + " " + (ui.style.y + 8), "wait 300");
    }

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    @Test
    public void a_takingOutPutsTheItemInTheBag() throws Exception {
        openStore();
        assertEquals("旧信", Game.hero.storage[3][0].name);
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 移出仓库
        w.until(() -> Game.hero.storage[3][0] == null && Game.hero.skillTable[3][0] != null);
        assertNull(Game.hero.storage[3][0]);
        assertEquals("旧信", Game.hero.skillTable[3][0].name);
    }

    @Test
    public void b_puttingInTakesTheBagsItemChosen() throws Exception {
        openStore();
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER"); // 移进仓库: the bag's items
        w.await(1126);
        w.run("wait 300");
        tab(3);
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 选择物品
        w.until(() -> Game.state == ArtifactScreen.WAREHOUSE && Game.hero.skillTable[3][0] == null); // 1570, the last
        assertEquals(ArtifactScreen.WAREHOUSE, Game.state);
        assertNull(Game.hero.skillTable[3][0]);
        assertEquals("旧信", Game.hero.storage[3][0].name);
    }

    @Test
    public void c_movePutsTheItemInTheCellChosen() throws Exception {
        openStore();
        Item letter = Game.hero.storage[3][0];
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                "key DPAD_DOWN", "key DPAD_CENTER", "wait 200"); // 移动
        w.run("key DPAD_RIGHT", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // the next cell, 放下
        assertNull(Game.hero.storage[3][0]);
        w.until(() -> Game.hero.storage[3][0] == null && Game.hero.storage[3][1] == letter);
        assertSame(letter, Game.hero.storage[3][1]);
    }

    @Test
    public void d_expandingAddsCellsToTheTab() throws Exception {
        openStore();
        int size = Game.hero.storageSizes[3];
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_UP",
                "key DPAD_CENTER", "wait 1000"); // 更多, 仓库扩容
        w.until(() -> Game.hero.storageSizes[3] == size + 8 && Game.screen.ui.list.items.size == size + 8);
        assertEquals(size + 8, Game.hero.storageSizes[3]);
        assertEquals(size + 8, Game.screen.ui.list.items.size);
    }

    @Test
    public void e_tidyingPutsTheItemsInTheFirstCells() throws Exception {
        openStore();
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 更多, 整理仓库
        assertEquals("旧信", Game.hero.storage[3][0].name);
        w.until(() -> Game.hero.storage[3][0] != null && Game.hero.storage[3][1] == null);
        assertNull(Game.hero.storage[3][1]);
    }

    @Test
    public void f_dropEmptiesTheCell() throws Exception {
        openStore();
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_UP",
                "key DPAD_CENTER", "wait 1000"); // 更多, 丢弃
        assertNull(Game.hero.storage[3][0]);
    }
}
