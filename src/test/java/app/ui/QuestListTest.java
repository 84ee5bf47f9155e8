package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The quest list (菜单 → 任务): its QuestPanel shows the selected quest with its conditions and rewards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestListTest {
    @Test
    public void theQuestPanelShowsTheQuestsConditionsAndRewards() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_CENTER");
            w.await(1122);
            w.run("wait 500");
            DecodeContext ui = Game.screen.ui;
            Quest q = (Quest) ui.list.getSelectedItem().extra;
            assertSame(Game.hero.quests.items[0], q);
            assertTrue(q.conditionTexts.length > 0);
            assertTrue(q.expReward > 0 || q.rewards != null);
            // drawn: the pane took the quest as its target and laid out one row per condition
            assertSame(ui.meta, ui.widget.findByClass(QuestPanel.class));
            assertSame(q, field(ui.meta, "lastTarget"));
            assertEquals(q.conditionTexts.length, ((int[]) field(ui.meta, "optionOffsets")).length);
        }
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
