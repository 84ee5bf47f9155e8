package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag's 装备: 1573, answered by 1574, which puts the item in its worn slot and what was there in the bag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquipTest {
    @Test
    public void equippingSwapsTheBagCellAndTheWornSlot() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1127);
            w.run("wait 300");
            Item sword = Game.hero.skillTable[0][0];
            assertEquals("铁剑", sword.name);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000"); // 装备
            w.until(() -> Game.hero.equipSlots[4] == sword && Game.screen.ui.list.getSelectedItem().extra != sword);
            assertSame(sword, Game.hero.equipSlots[4]);
            assertNull(Game.hero.skillTable[0][0]);
            assertNotSame(sword, Game.screen.ui.list.getSelectedItem().extra);
        }
    }
}
