package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A panel's action menu is built from its Texts table, and its local entries run here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionMenuTest {
    @Test
    public void detailsOfTheQuestMenuOpenTheQuest() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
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
    }
}
