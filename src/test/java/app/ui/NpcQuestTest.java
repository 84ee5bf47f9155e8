package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Talking to an NPC: its menu, its quest dialog (1520 → 1120), and accepting the quest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcQuestTest {
    @Test
    public void talkingToTheNpcOpensItsQuestAndAcceptingHoldsIt() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            ArtifactScreen c = (ArtifactScreen) Game.controller;
            w.run("tap 165 112", "wait 300"); // 村长: its menu
            assertTrue(c.menuOpen);
            assertEquals("拜访铁匠（可接）", ((MenuItem2) c.activeMenu.children.items[1]).caption);
            w.run("key DPAD_DOWN", "key DPAD_CENTER");
            w.await(1120);
            w.run("wait 300");
            assertEquals(102, c.trackedQuest.questId);
            assertSame(c.trackedQuest, Game.screen.ui.meta.overrideTarget);
            assertNull(Game.hero.findQuest(102));
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 接受任务
            assertEquals(1100, Game.state);
            w.until(() -> Game.hero.findQuest(102) == c.trackedQuest); // 1520
            assertSame(c.trackedQuest, Game.hero.findQuest(102));
        }
    }

    /** Edit-mode select mode 5 matches a reward row (its extra a SpriteHeader) by the reward item's type. */
    @Test
    public void aRewardRowMatchesByItsItemType() {
        SpriteHeader reward = new SpriteHeader();
        reward.chunk = new Item();
        reward.chunk.typeId = 7;
        ItemRecord row = new ItemRecord();
        row.extra = reward;
        assertTrue(ItemListView.matchesValue(row, 7));
        assertFalse(ItemListView.matchesValue(row, 8));
    }
}
