package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 放弃任务 in the quest list (菜单 → 任务): the stand-in drops the quest, and so does the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestAbandonTest {
    @Test
    public void abandoningAQuestDropsItFromTheList() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_CENTER");
            w.await(1122);
            w.run("wait 300");
            int rows = Game.screen.ui.list.items.size;
            Quest q = (Quest) Game.screen.ui.list.getSelectedItem().extra;
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_UP", "key DPAD_CENTER");
            w.await(1122);
            w.run("wait 300");
            assertEquals(-1, Game.hero.questIndex(q.questId));
            assertEquals(rows - 1, Game.screen.ui.list.items.size);
        }
    }
}
