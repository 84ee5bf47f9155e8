package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 好友 → 私聊 opens the private chat dialog to that friend; the line reaches that player, not another one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateChatTest {
    @Test
    public void aPrivateChatReachesOnlyItsTarget() throws Exception {
        try (InWorld w = new InWorld();
                Peer target = new Peer(w.server.getPort(), "peer1", "李逍遥");
                Peer other = new Peer(w.server.getPort(), "peer2", "赵灵儿")) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.run("wait 300", "key DPAD_CENTER", "wait 300", "key DPAD_CENTER", "wait 500");
            assertEquals(4, Game.controller.dialogKind);
            w.run("text input_content 你好", "click OK_Button", "wait 1000");
            byte[] got = target.await(1302);
            assertNotNull(got);
            assertTrue(contains(got, "你好"));
            assertNull(other.await(1302));
            w.until(() -> Game.controller.chatLog.size > 0
                    && ((ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1]).channelType == 5); // its echo
            ChatMessage mine = (ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1];
            assertEquals(5, mine.channelType); // the sender sees its own private line, naming the receiver
            assertTrue(mine.formattedText.contains("[私]你对李逍遥说:你好"));
        }
    }

    static boolean contains(byte[] b, String s) throws Exception {
        byte[] t = s.getBytes("UTF-16BE");
        outer:
        for (int i = 0; i + t.length <= b.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (b[i + j] != t[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
