package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 法宝's 卸下 and 装配 (1988, answered by 1989, which swaps the artifact slot and a bag cell) and 丢弃 (2008, answered by
 * 2006); 坐骑: the stand-in's mounts (1763), 坐骑技能 (1764, answered by 1765), 放生 (1781, answered by 1782).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtifactMountTest {
    /** The world is entered once: the artifacts' jobs, then the mounts'. */
    @Test
    public void artifactsAndMounts() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1254);
            w.keys("DPAD_RIGHT");
            Item gourd = Game.hero.extraSlots[1];
            assertEquals("紫金葫芦", gourd.name);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 卸下
            w.until(() -> Game.hero.extraSlots[1] == null && Game.hero.skillTable[0][2] == gourd);
            assertNull(Game.hero.extraSlots[1]);
            assertSame(gourd, Game.hero.skillTable[0][2]);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 装配
            w.until(() -> Game.hero.extraSlots[1] == gourd && Game.hero.skillTable[0][2] == null);
            assertSame(gourd, Game.hero.extraSlots[1]);
            assertNull(Game.hero.skillTable[0][2]);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 丢弃
            w.until(() -> Game.hero.extraSlots[1] == null);
            assertNull(Game.hero.extraSlots[1]);
            w.keys("BACK");
            // 坐骑: 坐骑技能, then 更多 → 放生: the first mount leaves the list
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1178);
            w.run("wait 300");
            assertEquals(2, Game.screen.ui.list.items.size);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 坐骑技能: the pane lists them
            w.until(() -> "白马\n3级\n疾驰 1级".equals(Game.screen.ui.list.getSelectedItem().description));
            assertEquals("白马\n3级\n疾驰 1级", Game.screen.ui.list.getSelectedItem().description);
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> Game.screen.ui.list.items.size == 1);
            assertEquals("黑风驹", Game.hero.subActors[0].name);
            assertEquals(1, Game.screen.ui.list.items.size);
        }
    }
}
