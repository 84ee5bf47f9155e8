package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag's 使用: the item use 1507, answered by 1570 with one fewer of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemUseTest {
    @Test
    public void usingAnItemLowersItsCountInTheBag() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1127);
            w.run("wait 300");
            DecodeContext ui = Game.screen.ui;
            w.run("tap " + (ui.style.x + 85) + " " + (ui.style.y + 8), "wait 300"); // the 药 tab
            Item item = Game.hero.skillTable[1][0];
            assertSame(item, ui.list.getSelectedItem().extra);
            int count = item.stackCount;
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 使用
            w.until(() -> item.stackCount == count - 1);
            assertEquals(count - 1, item.stackCount);
        }
    }
}
