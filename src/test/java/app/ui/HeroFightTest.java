package app.ui;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hero's own fall and revival (the monster strikes back at each cast it takes); the bar's auto fight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroFightTest {
    /** One world for the class: a new role enters once. */
    private static InWorld w;

    private static InWorld world() throws Exception {
        return w = InWorld.shared();
    }

    @AfterClass
    public static void leave() throws Exception {
        if (w != null) {
            w.close();
        }
    }

    @Test
    public void theHeroFallsAndIsRevived() throws Exception {
        InWorld w = world();
        w.run("tap 100 183", "key 2", "wait 500");
        w.until(() -> Game.hero.cooldownA < 100);
        assertTrue(Game.hero.cooldownA < 100);
        for (int i = 0; i < 20 && Game.hero.cooldownA > 0; i++) {
            w.run("wait 300");
        }
        w.run("wait 300");
        // at 0 the cast, the target and auto fight stop (handleDeath), and the prompt asks to revive
        w.until(() -> Game.hero.cooldownA == 0 && Game.prompts.size > 0); // the prompt: 1528
        assertEquals(0, Game.hero.cooldownA);
        assertFalse(Game.hero.paintFlag);
        assertEquals(-1, Game.hero.selectedTargetId);
        assertEquals("复活", ((PromptBox) Game.prompts.items[0]).choiceLabels[0]);
        w.run("key DPAD_CENTER", "wait 800");
        w.until(() -> Game.hero.cooldownA == 100);
        assertEquals(100, Game.hero.cooldownA);
        assertFalse(Game.hero.isScripted);
    }

    /** Another link of the hero's role enters the world and closes: the hero, whose link holds the role, keeps its life. */
    @Test
    public void anotherLinkOfTheRoleClosingLeavesTheHero() throws Exception {
        InWorld w = world();
        int life = Game.hero.cooldownA;
        try (Socket other = new Socket("127.0.0.1", w.server.getPort())) {
            OutputStream out = other.getOutputStream();
            InspectTest.send(out, 1009, Peer.str(Game.account), Peer.str(Game.password));
            InspectTest.send(out, 1608, ByteBuffer.allocate(4).putInt(Game.hero.entityId).array());
            InspectTest.send(out, 1525, new byte[] {1});
            w.run("wait 500");
        }
        w.run("wait 1500");
        assertEquals(life, Game.hero.cooldownA);
    }

    @Test
    public void theBarsKeySwitchesAutoFight() throws Exception {
        InWorld w = world();
        // key 8: the bar's auto fight (its mark, 1968) sends 1733 on; a walk turns it off again
        w.run("key 8", "wait 500");
        assertEquals(5, Game.hero.actionSlots[7].state);
        assertTrue(Game.hero.paused);
        w.run("hold DPAD_LEFT 300", "wait 500");
        assertFalse(Game.hero.paused);
    }
}
