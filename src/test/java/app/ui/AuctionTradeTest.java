package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The auction panel's menu: 出售物品 (kind 20, 1663 → 1671), 撤销出售, 竞价购买 and 一口买下 (1664 → 1666 / 1668). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionTradeTest {
    /** 村长's 拍卖, searched for everything; then the auction menu's entry at index. */
    private static void auction(InWorld w) throws Exception {
        w.run("tap 165 112", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500",
                "click OK_Button");
        w.await(1205);
        w.until(() -> Game.hero.questSlot != null); // 1662: the search's lots
        w.run("wait 800");
    }

    @Test
    public void saleTakeBackBidAndBuyOut() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            auction(w);
            w.entry(4); // 出售物品: the bag picker
            w.await(1126);
            w.run("wait 300", "key DPAD_RIGHT"); // 布衣
            w.entry(1); // 选择物品: the price dialog
            w.run("text input_count 1", "text input_price 1", "text input_high_price 2", "text input_time 12", "click OK_Button",
                    "wait 1500");
            w.until(() -> Game.hero.skillTable[0][1] == null);
            assertNull(Game.hero.skillTable[0][1]);
            w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "wait 1000"); // 出售
            w.until(() -> Game.screen.ui.list.items.size > 0); // 1662
            assertEquals("布衣", ((ItemRecord) Game.screen.ui.list.items.items[0]).options[0]);
            w.entry(5); // 撤销出售
            w.until(() -> Game.screen.ui.list.items.size == 0 && Game.hero.skillTable[0][1] != null);
            assertEquals(0, Game.screen.ui.list.items.size);
            assertEquals("布衣", Game.hero.skillTable[0][1].name);
            w.run("key DPAD_LEFT", "key DPAD_LEFT", "wait 200", "key DPAD_DOWN", "wait 200"); // 搜索: 铁矿, 60
            ObjectDefinition lot = (ObjectDefinition) Game.screen.ui.list.getSelectedItem().extra;
            w.entry(1); // 竞价购买
            w.until(() -> lot.value == 66);
            assertEquals(66, lot.value);
            long gold = Game.hero.goldValue;
            w.entry(0); // 一口买下
            w.until(() -> Game.hero.goldValue == gold - 100 && Game.hero.skillTable[2][0] != null);
            assertEquals(gold - 100, Game.hero.goldValue);
            assertEquals("铁矿", Game.hero.skillTable[2][0].name);
        }
    }
}
