package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 好友 → 组队 invites the friend (1530, 1702); once the friend accepts (1535) both are in the team (1531). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamInviteTest {
    @Test
    public void anAcceptedInvitePutsBothInTheTeam() throws Exception {
        try (InWorld w = new InWorld(); Peer friend = new Peer(w.server.getPort(), "peer1", "李逍遥")) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.run("wait 300", "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            assertNotNull(friend.await(1702));
            friend.send(1535, new byte[] {1});
            byte[] team = friend.await(1531);
            assertNotNull(team);
            w.run("wait 1000");
            w.until(() -> Game.hero.teamSize == 2 && (Game.hero.flags & 4) != 0); // 1531
            assertEquals(2, Game.hero.teamSize);
            assertEquals(friend.roleId, Game.hero.teamMembers[1]);
            assertNotEquals(0, Game.hero.flags & 4);
            // the hero's record in the team carries its own life and mana, which the HUD shows
            assertEquals(100, Game.hero.cooldownA);
            assertEquals(100, Game.hero.attackPower);
            assertEquals(50, Game.hero.defensePower);
        }
    }
}
