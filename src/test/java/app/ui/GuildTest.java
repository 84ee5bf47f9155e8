package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 社交 → 帮会: the guild list, applying, the members and their ranks, notice, wages, a war declaration and a member's online state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildTest {
    @Test
    public void anAppliedGuildListsTheRoleAmongItsMembers() throws Exception {
        try (InWorld w = new InWorld(); Peer peer = new Peer(w.server.getPort(), "peer1", "李逍遥")) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 社交 → 帮会
            w.await(1193);
            w.run("wait 1000");
            w.until(() -> Game.screen.ui.list.items.size > 0
                    && "以剑会友，仗义江湖".equals(((ItemRecord) Game.screen.ui.list.items.items[0]).description));
            assertEquals("以剑会友，仗义江湖", ((ItemRecord) Game.screen.ui.list.items.items[0]).description); // its note (1878)
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 天剑门: 申请加入
            w.until(() -> "天剑门".equals(Game.hero.guildName)); // 1717
            assertEquals("天剑门", Game.hero.guildName);
            w.run("key BACK", "wait 300");
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1190);
            w.run("wait 500");
            w.until(() -> String.valueOf(Game.screen.ui.meta.text).startsWith("公告：本周六晚八点帮战")); // 1719, after 1717
            ItemRecord me = (ItemRecord) Game.screen.ui.list.items.items[2];
            assertEquals("小明", me.options[0]);
            assertEquals("帮众", me.options[1]);
            assertTrue(Game.screen.ui.meta.text.startsWith("公告：本周六晚八点帮战"));
            // 成员列表: 小明's 提升职务
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.await(1194);
            w.run("wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 8; i++) {
                w.run(i == 6 ? "key DPAD_CENTER" : "key DPAD_DOWN"); // 更多, the second there
            }
            w.run("key DPAD_CENTER", "wait 1000");
            w.until(() -> "掌令使".equals(((ItemRecord) Game.screen.ui.list.items.items[2]).options[1])); // 1717
            assertEquals("掌令使", ((ItemRecord) Game.screen.ui.list.items.items[2]).options[1]);
            w.run("key BACK");
            w.await(1190);
            w.run("key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 8; i++) {
                w.run(i == 6 ? "key DPAD_CENTER" : "key DPAD_DOWN"); // 更多, the second there
            }
            w.run("key DPAD_CENTER", "wait 500", "text inputName 今晚集合", "click OK_Button", "wait 1000"); // 修改公告
            w.until(() -> String.valueOf(Game.screen.ui.meta.text).startsWith("公告：今晚集合\n")); // 1719
            assertTrue(Game.screen.ui.meta.text.startsWith("公告：今晚集合\n"));
            // 工资管理: 帮主's quota (the dialog's last field)
            w.run("key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 12; i++) {
                w.run(i == 6 ? "key DPAD_CENTER" : "key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 500"); // 更多 → 工资管理
            assertEquals(18, Game.controller.dialogKind);
            Game.controller.dialog.amountFields[5].setText("300");
            w.run("click OK_Button", "wait 1000");
            w.until(() -> Game.hero.mentor.maxLevels[5] == 300); // 1821
            assertEquals(300, Game.hero.mentor.maxLevels[5]);
            // back on the list: 逍遥派's 发起城战
            w.run("key BACK", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN",
                    "key DPAD_CENTER", "wait 500");
            assertEquals(23, Game.controller.dialogKind);
            w.run("text inputName 切磋", "click OK_Button", "wait 1000");
            w.until(() -> Game.controller.notice != null && "已向逍遥派发起帮战".equals(Game.controller.notice.label));
            assertEquals("已向逍遥派发起帮战", Game.controller.notice.label);
            // 李逍遥 joins: the members online see him 离线 once he leaves the world (1007) and 在线 once he enters it again
            peer.send(1525, new byte[] {1});
            peer.send(1875, new byte[] {2, (byte) 0xbd}); // 天剑门
            w.until(() -> Game.hero.guildMembers.length == 4 && Game.hero.guildMembers[3].members); // 1717
            peer.send(1007);
            w.until(() -> !Game.hero.guildMembers[3].members);
            assertFalse(Game.hero.guildMembers[3].members);
            peer.send(1009, Peer.str("peer1"), Peer.str("pw"));
            peer.send(1608, java.nio.ByteBuffer.allocate(4).putInt(peer.roleId).array());
            peer.send(1525, new byte[] {1});
            w.until(() -> Game.hero.guildMembers[3].members);
            assertTrue(Game.hero.guildMembers[3].members);
        }
    }
}
