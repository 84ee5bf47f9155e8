package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 法宝's 卸下 and 装配 (1988, answered by 1989, which swaps the artifact slot and a bag cell) and 丢弃 (2008, answered by 2006). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtifactTest {
    @Test
    public void takingOffWearingAndDroppingAnArtifact() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1254);
            w.run("wait 300", "key DPAD_RIGHT");
            Item gourd = Game.hero.extraSlots[1];
            assertEquals("紫金葫芦", gourd.name);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER",
                    "wait 1000"); // 卸下
            assertNull(Game.hero.extraSlots[1]);
            assertSame(gourd, Game.hero.skillTable[0][2]);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 装配
            assertSame(gourd, Game.hero.extraSlots[1]);
            assertNull(Game.hero.skillTable[0][2]);
            w.run("key DPAD_CENTER", "wait 200");
            for (int i = 0; i < 5; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 1000"); // 丢弃
            assertNull(Game.hero.extraSlots[1]);
        }
    }
}
