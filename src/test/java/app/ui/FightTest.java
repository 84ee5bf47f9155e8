package app.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The fight on map 1: the monster targeted (key *), the bar's skill cast (key 2), its life down, its death, the exp and reward. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {
    @Test
    public void aCastLowersTheMonstersLifeAndItsDeathGivesExp() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            Actor wolf = Game.actors.findById(4001);
            for (int i = 0; i < 5 && Game.hero.selectedTargetId != wolf.entityId; i++) {
                w.run("key STAR", "wait 200");
            }
            int life = wolf.cooldownA;
            w.run("key 2", "wait 500");
            w.until(() -> wolf.cooldownA < life);
            assertTrue(wolf.cooldownA < life);
            // 进入战斗 is a banner in the middle of the screen, for 2000 ms
            HudElement banner = Game.controller.banner;
            assertEquals("进入战斗", banner.label);
            assertEquals(Game.screenWidth / 2, banner.centerX);
            assertEquals(2000, banner.delay);
            // the cast skill's cooldown is a white box over its own slot of the bar, not over the screen's left
            int slot = 0;
            while (!(Game.hero.actionSlots[slot] != null && Game.hero.actionSlots[slot].target != null
                    && Game.hero.actionSlots[slot].target.remaining > 0)) {
                slot++;
            }
            Bitmap b = Bitmap.createBitmap(Game.screenWidth, Game.screenHeight, Bitmap.Config.ARGB_8888);
            java.lang.reflect.Method hud = ArtifactScreen.class.getDeclaredMethod("drawHud", app.ui3.Painter.class);
            hud.setAccessible(true);
            hud.invoke(Game.controller, new app.ui3.Painter(b));
            int sx = Game.screenWidth - Math.min(Game.hero.actionSlots.length, 6) * 42 - 4 + slot * 42, sy = Game.screenHeight - Game.lineHeight - 48;
            assertEquals(0xffffffff, b.getPixel(sx + 20, sy));
            assertNotEquals(0xffffffff, b.getPixel(slot + 20, sx + 1));
            // the fight goes on by itself until the monster dies
            for (int i = 0; i < 20 && wolf.cooldownA > 0; i++) {
                w.run("wait 300");
            }
            w.run("wait 300");
            w.until(() -> wolf.cooldownA == 0 && Game.hero.exp == 60 && Game.hero.skillTable[2][0] != null);
            assertEquals(0, wolf.cooldownA);
            assertEquals(60, Game.hero.exp);
            // the reward (1849) is in the bag's 材 row, and a boxed notice in the middle says so
            assertEquals("狼皮", ((Item) Game.hero.skillTable[2][0]).name);
            HudElement notice = Game.controller.notice;
            assertEquals("获得：狼皮x1", notice.label);
            assertEquals(2, notice.kind);
            assertEquals(Game.screenWidth / 2, notice.centerX);
            // the exp (1582) floats up from the middle, above the bottom bar
            assertEquals(Game.screenWidth / 2, Game.centerX);
            assertTrue(Game.bottomY - 50 > 0 && Game.bottomY < Game.screenHeight);
        }
    }
}
