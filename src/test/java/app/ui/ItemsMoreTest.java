package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shop's 卖出全部绿装 and the mounts' 上马/下马, 坐骑属性 and 升级技能, each answered by the stand-in; one world for them all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsMoreTest {
    private static InWorld w;

    /** Back in the world (entered by the first test), then keys, each followed by a short wait. */
    private static void keys(String... keys) throws Exception {
        w = InWorld.shared();
        w.toWorld();
        for (String k : keys) {
            w.run(k.startsWith("tap") ? k : "key " + k, "wait 150");
        }
    }

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    @Test
    public void a_sellingAllGreenEquipmentEmptiesItsCell() throws Exception {
        keys("tap 48 152", "DPAD_CENTER"); // 药店老板's 买药
        w.await(2001);
        long gold = Game.hero.goldValue, price = Game.hero.skillTable[0][3].sellPrice;
        w.run("wait 300", "key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN",
                "key DPAD_CENTER", "wait 1000"); // 更多, 卖出全部绿装
        w.until(() -> Game.hero.skillTable[0][3] == null && Game.hero.goldValue == gold + price);
        assertNull(Game.hero.skillTable[0][3]);
        assertNotNull(Game.hero.skillTable[0][0]); // white: kept
        assertEquals(gold + price, Game.hero.goldValue);
    }

    /** 菜单 → 角色 → 坐骑, then the first mount's menu and keys. */
    private static void mountMenu(String... keys) throws Exception {
        keys("tap 20 310", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1178);
        w.run("wait 300", "key DPAD_CENTER", "wait 200");
        for (String k : keys) {
            w.run("key " + k, "wait 100");
        }
        w.run("wait 1000");
    }

    @Test
    public void b_ridingAMountMarksItRidden() throws Exception {
        mountMenu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 上马
        w.until(() -> "白马\n3级\n骑乘中".equals(Game.screen.ui.list.getSelectedItem().description));
        assertEquals(0, Game.hero.activePet);
        assertEquals("白马\n3级\n骑乘中", Game.screen.ui.list.getSelectedItem().description);
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_UP", "key DPAD_CENTER", "wait 1000"); // 下马 (DPAD_UP from 更多)
        w.until(() -> Game.hero.activePet == -1 && !Game.hero.subActors[0].enabled);
        assertEquals(-1, Game.hero.activePet);
        assertFalse(Game.hero.subActors[0].enabled);
    }

    @Test
    public void c_upgradingAMountSkillRaisesItsLevel() throws Exception {
        mountMenu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 坐骑技能
        w.run("key DPAD_CENTER", "wait 200");
        for (int i = 0; i < 18; i++) {
            w.run(i == 6 || i == 13 ? "key DPAD_CENTER" : "key DPAD_DOWN"); // 更多, 更多
        }
        w.run("key DPAD_CENTER", "wait 1000"); // 升级技能
        w.until(() -> "白马\n3级\n疾驰 2级".equals(Game.screen.ui.list.getSelectedItem().description));
        assertEquals("白马\n3级\n疾驰 2级", Game.screen.ui.list.getSelectedItem().description);
    }
}
