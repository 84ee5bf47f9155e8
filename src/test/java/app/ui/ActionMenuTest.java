package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A panel's action menu is built from its Texts table, and its local entries run here; one world for them all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionMenuTest {
    @AfterClass
    public static void leave() throws Exception {
        InWorld.shared().close();
    }

    @Test
    public void detailsOfTheQuestMenuOpenTheQuest() throws Exception {
        InWorld w = InWorld.shared();
        w.toWorld();
        w.menu("DPAD_DOWN", "DPAD_CENTER");
        w.await(1122);
        w.run("wait 300", "key DPAD_CENTER", "wait 300");
        ArtifactScreen c = (ArtifactScreen) Game.controller;
        assertTrue(c.menuOpen);
        assertEquals(Texts.questPanelActions.length, c.activeMenu.children.size);
        assertEquals("详情", ((MenuItem2) c.activeMenu.children.items[2]).caption);
        Object quest = Game.screen.ui.list.getSelectedItem().extra;
        // 详情: the quest over the list
        w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500");
        assertFalse(c.menuOpen);
        assertEquals(1124, Game.state);
        assertSame(quest, Game.screen.ui.meta.overrideTarget);
    }

    /** 坐骑's long menu: each page's rows lie in the panel, below its caption and above its bottom. */
    @Test
    public void eachPageOfALongMenuLiesInThePanel() throws Exception {
        InWorld w = InWorld.shared();
        w.toWorld();
        w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1178);
        w.run("wait 300", "key DPAD_CENTER", "wait 300");
        ArtifactScreen c = (ArtifactScreen) Game.controller;
        Widget p = Game.screen.ui.widget;
        int top = p.y + p.padTop + Game.extraTiles.frames[1].getHeight(), bottom = p.y + p.padTop + p.innerHeight;
        for (int shown = 0; shown < Texts.mountActions.length; w.run("key DPAD_UP", "key DPAD_CENTER", "wait 300")) {
            ObjectList rows = c.activeMenu.children;
            for (int i = 0; i < rows.size; i++, shown++) {
                Widget row = (Widget) rows.items[i];
                assertTrue(row.y + " " + row.height, row.y >= top && row.y + row.height <= bottom);
            }
            shown -= ((MenuItem2) rows.items[rows.size - 1]).label.equals("更多") ? 1 : 0;
        }
    }
}
