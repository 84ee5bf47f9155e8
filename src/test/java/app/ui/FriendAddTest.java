package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 好友 → 新增好友: the name typed is asked for (1546), and the player the stand-in answers (1547) is listed under 好友; a
 * player's menu's 加好友 asks for that player the same way. A role stands once, in one list (black-listing takes it
 * out of 好友).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendAddTest {
    @Test
    public void anAddedFriendIsListedUnderFriends() throws Exception {
        try (InWorld w = new InWorld(); Peer peer = new Peer(w.server.getPort(), "peer1", "林月如");
                Peer near = new Peer(w.server.getPort(), "peer2", "阿奴")) {
            near.send(1525, new byte[] {1}); // into the world, and aside
            near.send(1505, new byte[] {0, (byte) 220, 0, (byte) 160, 0, 0, 0});
            w.enter();
            // 阿奴 tapped on the map: 加好友 (the third entry)
            w.until(() -> Game.actors.findById(near.roleId) != null);
            Actor a = Game.actors.findById(near.roleId);
            float k = app.ui3.CanvasPage.scale;
            w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
            w.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.run("wait 300", "key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 5; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 500", "text inputName 林月如", "click OK_Button", "wait 1500");
            w.until(() -> SocialTest.rows().contains("林月如:")); // 1547
            assertEquals(1137, Game.state);
            assertEquals(0, Game.screen.ui.extra); // the 好友 tab
            boolean listed = false, added = false;
            ObjectList rows = Game.screen.ui.list.items;
            for (int i = 0; i < rows.size; i++) {
                Object o = ((ItemRecord) rows.items[i]).extra;
                listed |= o instanceof RecordHeader && "林月如".equals(((RecordHeader) o).label);
                added |= o instanceof RecordHeader && "阿奴".equals(((RecordHeader) o).label);
            }
            assertTrue(listed);
            assertTrue(added);
            // 林月如 adds 阿奴 twice and black-lists her twice: entering the world, her 1544s list 阿奴 once, in 黑名单
            for (int cmd : new int[] {1546, 1546, 1543, 1543}) {
                peer.send(cmd, Peer.str("阿奴"));
            }
            peer.send(1525, new byte[] {1});
            byte[] friends = peer.await(1544), black = peer.await(1544);
            assertFalse(PrivateChatTest.contains(friends, "阿奴"));
            assertTrue(black[8] == 1 && PrivateChatTest.contains(black, "阿奴")); // u8 list 2, u16 n
        }
    }
}
