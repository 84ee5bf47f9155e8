package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 任务's 寻路 walks the hero to the quest's NPC (村长); its 传送 asks the stand-in (1522), whose 1650 puts it beside him. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTravelTest {
    static int distanceToNpc() {
        Actor npc = Game.actors.findById(3001);
        return Math.abs(npc.posX - Game.hero.posX) + Math.abs(npc.posY - Game.hero.posY);
    }

    @Test
    public void pathAndTravelReachTheQuestsNpc() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("hold DPAD_LEFT 800", "wait 500");
            assertTrue(distanceToNpc() > 80);
            w.menu("DPAD_DOWN", "DPAD_CENTER");
            w.await(1122);
            w.run("wait 300", "key DPAD_CENTER", "key DPAD_DOWN", "key DPAD_CENTER", "wait 4000"); // 寻路
            assertEquals(1100, Game.state);
            assertTrue(distanceToNpc() < 70);
            w.run("hold DPAD_LEFT 800", "wait 500");
            w.menu("DPAD_DOWN", "DPAD_CENTER");
            w.await(1122);
            w.run("wait 300", "key DPAD_CENTER", "key DPAD_CENTER", "wait 1000"); // 传送
            w.until(() -> Game.hero.posX == 168 && Game.hero.posY == 166); // 1650
            assertEquals(168, Game.hero.posX);
            assertEquals(166, Game.hero.posY);
        }
    }
}
