package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 王铁匠's crafting panel (1632): 详细 shows the selected recipe's product in the tooltip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CraftMenuTest {
    @Test
    public void craftingMenu() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("tap 222 88", "wait 300", "key DPAD_CENTER"); // 王铁匠: 打造
            w.await(2003);
            w.run("wait 300", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300"); // 详细
            Item product = (Item) Game.screen.ui.list.getSelectedItem().extra;
            assertEquals("铁剑", product.name);
            assertSame(product, Game.screen.ui.popup.target);
        }
    }
}
