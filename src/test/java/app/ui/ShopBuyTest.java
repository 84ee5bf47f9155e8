package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 药店老板's shop (1563): 购买 sends 1655, answered by the item in the bag (1570) and the gold less its price (1752). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopBuyTest {
    @Test
    public void buyingAddsTheItemAndLowersTheMoney() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            long gold = Game.hero.goldValue;
            w.run("tap 48 152", "wait 300", "key DPAD_CENTER"); // 药店老板: 买药
            w.await(2001);
            w.run("wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "wait 200"); // 大还丹
            Item goods = (Item) Game.screen.ui.list.getSelectedItem().extra;
            assertEquals("大还丹", goods.name);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 购买
            w.until(() -> Game.hero.goldValue == gold - goods.altValue && Game.hero.skillTable[1][2] != null);
            assertEquals(gold - goods.altValue, Game.hero.goldValue);
            assertEquals("大还丹", Game.hero.skillTable[1][2].name);
            assertEquals(1, Game.hero.skillTable[1][2].stackCount);
        }
    }
}
