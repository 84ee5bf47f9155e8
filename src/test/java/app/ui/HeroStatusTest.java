package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hero's own state: the HUD's life and mana bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroStatusTest {
    @Test
    public void theHudShowsLifeAndMana() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.run("wait 300");
            ArtifactScreen s = (ArtifactScreen) Game.controller;
            assertEquals("生命 100/100", s.lifeLabel.label);
            assertEquals(100, s.lifeLabel.barFilled);
            assertEquals("内力 50/50", s.manaLabel.label);
        }
    }
}
