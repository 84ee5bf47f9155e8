package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 坐骑: the stand-in's mounts (1763) listed; 放生 (1781, answered by 1782) drops the selected one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MountTest {
    @Test
    public void releasingAMountDropsItFromTheList() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1178);
            w.run("wait 300");
            assertEquals(2, Game.screen.ui.list.items.size);
            w.run("key DPAD_CENTER", "wait 200");
            for (int i = 0; i < 8; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 更多, 放生
            assertEquals(1, Game.hero.subActorCount);
            assertEquals("黑风驹", Game.hero.subActors[0].name);
            assertEquals(1, Game.screen.ui.list.items.size);
        }
    }
}
