package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bag's other entries (菜单 → 角色 → 背包, the 药 tab), each answered by the stand-in; one world for them all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagActionsTest {
    private static InWorld w;

    /** The bag open on its 药 tab with its first cell selected (the world entered by the first test). */
    private static void openBag() throws Exception {
        if (w == null) {
            w = new InWorld();
            w.enter();
        }
        while (Game.state != 1100) {
            w.run("key BACK", "wait 300");
        }
        w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1127);
        w.run("wait 300");
        DecodeContext ui = Game.screen.ui;
        w.run("tap " + (ui.style.x + 85) + " " + (ui.style.y + 8), "wait 300");
    }

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    @Test
    public void a_movePutsTheItemInTheCellChosen() throws Exception {
        openBag();
        Item item = Game.hero.skillTable[1][0];
        // 更多 (the last entry), 移动; then the third cell and 放下
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_UP", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN",
                "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 200");
        w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 1000");
        assertNull(Game.hero.skillTable[1][0]);
        assertSame(item, Game.hero.skillTable[1][2]);
        assertSame(item, Game.screen.ui.list.getSelectedItem().extra);
    }

    @Test
    public void b_dropEmptiesTheCell() throws Exception {
        openBag();
        w.run("key DPAD_RIGHT", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // the second cell's 丢弃
        assertNull(Game.hero.skillTable[1][1]);
        assertNull(Game.screen.ui.list.getSelectedItem().extra);
    }
}
