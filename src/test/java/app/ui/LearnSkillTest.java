package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 武师's 学习技能: the skill shop's offer learned (学习) is in the hero's skills and on the bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnSkillTest {
    @Test
    public void learningASkillPutsItInTheListAndOnTheBar() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            Actor npc = Game.actors.findById(3004);
            // the screen's pixels are the game's scaled by CanvasPage.scale
            float k = app.ui3.CanvasPage.scale;
            w.run("tap " + (npc.posX - Game.cameraX) * k + " " + (npc.posY - Game.cameraY) * k, "wait 300");
            w.run("key DPAD_CENTER", "wait 800"); // 学习技能
            w.await(2005);
            w.run("wait 300", "key DPAD_CENTER", "wait 300", "key DPAD_CENTER", "wait 800"); // the offer's menu: 学习
            w.until(() -> Game.hero.findSkill(102, (byte) 1) != null); // 1599
            Skill learned = Game.hero.findSkill(102, (byte) 1);
            assertNotNull(learned);
            assertSame(learned, Game.hero.actionSlots[Game.hero.findActionSlot(102)].target);
        }
    }
}
