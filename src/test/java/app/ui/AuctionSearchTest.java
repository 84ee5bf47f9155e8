package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 村长's 拍卖: the search dialog (kind 19) sends 1661; the stand-in's 1662 lists its entries on the auction panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionSearchTest {
    @Test
    public void anAuctionSearchListsTheEntries() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("tap 165 112", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500");
            w.run("text inputName 剑", "click OK_Button");
            w.await(1205);
            w.run("wait 1000");
            w.until(() -> Game.screen.ui.list.items.size == 1); // 1662
            ItemListView l = Game.screen.ui.list;
            assertEquals(1, l.items.size);
            assertEquals("青锋剑", ((ItemRecord) l.items.items[0]).options[0]);
        }
    }
}
