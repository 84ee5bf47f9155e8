package app.ui;

import static org.junit.Assert.*;

import java.util.Enumeration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag (菜单 → 角色 → 背包): the stand-in's items in the grid of their tab, the selected one's tooltip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {
    @Test
    public void theBagShowsTheItemsAndTheSelectedOnesTooltip() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1127);
            w.run("wait 300");
            DecodeContext ui = Game.screen.ui;
            // the tab of the bag that holds the stand-in's two items, by a tap on it
            int bag = 0;
            while (Game.hero.skillTable[bag][0] == null) {
                bag++;
            }
            w.run("tap " + (ui.style.x + 35 + 50 * bag) + " " + (ui.style.y + 8), "wait 300");
            assertSame(ui.itemLists[bag], ui.list);
            Item[] items = Game.hero.skillTable[bag];
            assertEquals(Game.hero.skillCounts[bag], ui.list.items.size);
            assertSame(items[0], ((ItemRecord) ui.list.items.items[0]).extra);
            assertSame(items[1], ((ItemRecord) ui.list.items.items[1]).extra);
            // the second item selected by the D-pad: the tooltip names it
            w.run("key DPAD_RIGHT", "wait 300");
            assertSame(items[1], ui.list.getSelectedItem().extra);
            assertTrue(items[1].name, drawnTooltip(items[1].name));
        }
    }

    /** Whether a tooltip laid out a text with name (Game.drawTooltip wraps its text through the layout cache). */
    static boolean drawnTooltip(String name) {
        for (Enumeration<?> e = Game.layoutCache.lines.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.contains(name) && key.contains("级")) {
                return true;
            }
        }
        return false;
    }
}
