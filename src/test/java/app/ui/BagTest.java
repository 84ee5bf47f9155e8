package app.ui;

import static org.junit.Assert.*;

import java.util.Enumeration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag (菜单 → 角色 → 背包): the stand-in's items in the grid of their tab, the selected one's tooltip, usable up to the role's level. */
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
            // the role's level (1752 attribute 32) came before the bag: 铁剑 (level 1) is usable for a new role, its 1级
            // white, and no tooltip says 不可用; 回气丹 (level 5) is not, its 5级 red
            assertEquals(1, Game.hero.attackType);
            assertTrue(items[0].tradable);
            assertTrue(drawnTooltip("ffffff\" >1级"));
            assertFalse(drawnTooltip("不可用"));
            w.run("tap " + (ui.style.x + 35 + 50) + " " + (ui.style.y + 8), "wait 300", "key DPAD_RIGHT", "wait 300");
            assertEquals("回气丹", Game.hero.skillTable[1][1].name);
            assertFalse(Game.hero.skillTable[1][1].tradable);
            assertTrue(drawnTooltip("ff1a03\">5级"));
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
