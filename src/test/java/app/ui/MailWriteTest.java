package app.ui;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 邮件 → 写邮件: receiver, title and content (1552); the receiver gets it in its list (1551) and reads it (1550). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailWriteTest {
    @Test
    public void aMailWrittenIsListedAndReadByTheReceiver() throws Exception {
        try (InWorld w = new InWorld(); Peer receiver = new Peer(w.server.getPort(), "peer1", "李逍遥")) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1138);
            w.run("wait 300", "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                    "key DPAD_CENTER", "wait 500");
            for (String field : new String[] {"李逍遥", "问候", "明日村口见"}) {
                assertEquals(2, Game.controller.dialogKind);
                w.run("text inputName " + field, "click OK_Button", "wait 500");
            }
            w.until(() -> Game.controller.notice != null && "邮件已发送".equals(Game.controller.notice.label));
            assertEquals("邮件已发送", Game.controller.notice.label);
            byte[] listed = receiver.await(1551);
            assertTrue(PrivateChatTest.contains(listed, "问候"));
            receiver.send(1550, Arrays.copyOfRange(listed, 6, 10));
            assertTrue(PrivateChatTest.contains(receiver.await(1551), "明日村口见"));
        }
    }
}
