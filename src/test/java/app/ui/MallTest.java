package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 商城's 工资商城: its goods come from the stand-in (1201 → 1563); 购买 (1655) adds the item and lowers the 工资. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {
    @Test
    public void buyingInTheMallAddsTheItemAndLowersTheWages() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 商城 ▸ 工资商城
            w.await(1202);
            w.run("wait 300", "key DPAD_DOWN", "wait 200"); // 回气丹, 15 工资
            assertEquals("回气丹", ((Item) Game.screen.ui.list.getSelectedItem().extra).name);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 购买
            assertEquals(485, Game.hero.extraAttrs.get(5));
            assertEquals(4, Game.hero.skillTable[1][1].stackCount);
        }
    }
}
