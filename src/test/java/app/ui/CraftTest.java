package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 王铁匠's crafting (1632): 开始打造 sends 1633, answered by the product in the bag and the result 1634. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CraftTest {
    @Test
    public void aCraftingResultIsShown() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("tap 222 88", "wait 300", "key DPAD_CENTER"); // 王铁匠: 打造
            w.await(2003);
            // the recipe's menu, once the panel has its list, then 开始打造 (under load either may come late)
            w.until(() -> Game.screen.ui.list != null && Game.screen.ui.list.selectedIndex >= 0);
            w.run("wait 300", "key DPAD_CENTER");
            w.until(() -> Game.controller.menuOpen);
            w.run("wait 200", "key DPAD_CENTER"); // 开始打造
            w.until(() -> Game.controller.notice != null && "铁剑".equals(Game.controller.notice.label)); // after 1570's 铁剑*1
            assertTrue(Game.controller.craftDone);
            assertEquals("铁剑", Game.controller.notice.label);
        }
    }
}
