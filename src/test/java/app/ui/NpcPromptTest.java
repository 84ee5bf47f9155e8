package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An NPC's server prompt (1528): the choice goes back with the prompt's command, and the stand-in answers it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcPromptTest {
    @Test
    public void aPromptsChoiceSendsItsCommand() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("tap 165 112", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 800"); // 村长 → 传送
            w.until(() -> Game.prompts.size > 0);
            PromptBox p = (PromptBox) Game.prompts.items[0];
            assertEquals(1508, p.commandId);
            assertEquals("铁匠铺", p.choiceLabels[1]);
            // 铁匠铺: the stand-in moves the role there and tells the client (1650)
            w.run("key DPAD_RIGHT", "key DPAD_CENTER", "wait 800");
            w.until(() -> Game.hero.posX == 240 && Game.hero.posY == 120); // 1650
            assertEquals(0, Game.prompts.size);
            Object role = QuestListTest.field(((java.util.List<?>) QuestListTest.field(w.server, "online")).get(0), "role");
            assertEquals(240, QuestListTest.field(role, "x"));
            assertEquals(240, Game.hero.posX);
            assertEquals(120, Game.hero.posY);
        }
    }
}
