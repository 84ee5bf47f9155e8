package app.ui;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A chat line's 查看摊位 (1951), 加好友 (1546), 组队 (1530), 举报 (1841), 聊天设置 (1209) and 黑名单 (1543); 好友's 寄信
 * (1552) and 仇敌's 加为好友; the guild's 上周贡献 / 本周贡献 (1818 → 1819), its members' 加好友, 私聊, 组队, 邮件, 移交帮主
 * (1879) and 开除帮籍 (1808), and 退出帮会 (1794).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialMenusTest {
    InWorld w;

    /** The peer's line in the channel; then a tap on it and the keys of its menu (Texts.channelMenuItems). */
    void chatLine(Peer peer, String... keys) throws Exception {
        byte[] text = "你好".getBytes(StandardCharsets.UTF_16);
        int n = Game.controller.chatLog.size;
        peer.send(1301, new byte[] {1, 1}, Peer.str(""), new byte[] {0, (byte) text.length}, text);
        w.until(() -> Game.controller.chatLog.size > n);
        w.run("tap 60 255", "wait 300");
        w.keys(keys);
        w.run("wait 800");
    }

    /** Polls for the stand-in's reply, then asserts it came. */
    void expect(java.util.function.BooleanSupplier c) throws Exception {
        w.until(c);
        assertTrue(c.getAsBoolean());
    }

    /** Whether the peer gets a packet of this command holding text (within 3 s of the last one). */
    static boolean gets(Peer p, int command, String text) throws Exception {
        for (byte[] b = p.await(command); b != null; b = p.await(command)) {
            if (PrivateChatTest.contains(b, text)) {
                return true;
            }
        }
        return false;
    }

    boolean notice(String text) {
        return Game.controller.notice != null && text.equals(Game.controller.notice.label);
    }

    /** The selected row's ItemRecord options, "name:column". */
    static String selected() {
        String[] o = Game.screen.ui.list.getSelectedItem().options;
        return o[0] + ":" + o[1];
    }

    @Test
    public void chatLineFriendAndGuildMenus() throws Exception {
        try (InWorld w = new InWorld(); Peer peer = new Peer(w.server.getPort(), "peer1", "林月如");
                Peer other = new Peer(w.server.getPort(), "peer2", "阿青")) {
            this.w = w;
            peer.send(1525, new byte[] {1}); // into the world, and aside
            peer.send(1505, new byte[] {0, (byte) 220, 0, (byte) 160, 0, 0, 0});
            w.enter();
            // 查看摊位 (the fourth entry): her shop is not open, then it is
            chatLine(peer, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            expect(() -> notice("对方没有开店"));
            assertEquals(1100, Game.state);
            peer.send(1944, new byte[] {1, 0, 0, 2, 0, 0, 0, 0, 20});
            peer.send(1946, new byte[] {1});
            chatLine(peer, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(ArtifactScreen.STALL); // 1952
            assertEquals(peer.roleId, Game.hero.stallOwnerId);
            w.keys("BACK");
            w.await(1100);
            // 加好友 (the seventh)
            chatLine(peer, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            expect(() -> Game.hero.findCardIndex(peer.roleId, 1) != -1); // 1547
            // 组队 (the eighth): she gets the invitation
            chatLine(peer, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            assertNotNull(peer.await(1702));
            // 举报 (更多, the fourth there): an empty question is refused, a written one sent
            chatLine(peer, "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            assertEquals(12, Game.controller.dialogKind);
            w.run("click OK_Button", "wait 500");
            assertNotNull(Game.dialog);
            w.run("text inputName 刷屏", "click OK_Button", "wait 500");
            expect(() -> notice("您的问题已提交，客服会尽快答复")); // 1303
            // 聊天设置 (更多, the fifth there)
            chatLine(peer, "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1209);
            w.keys("BACK");
            w.await(1100);
            // 查看详情 (the sixth): her view (1758)
            chatLine(peer, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(ArtifactScreen.INSPECT);
            assertEquals("林月如", Game.controller.inspected.name);
            w.keys("BACK");
            w.await(1100);

            // 好友: 寄信 (the second entry) to 林月如, the title and the content asked for
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.run("wait 300");
            for (int i = 0; i < 3 && !selected().startsWith("林月如"); i++) {
                w.keys("DPAD_DOWN");
            }
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            assertEquals(2, Game.controller.dialogKind);
            w.run("text inputName 问候", "click OK_Button", "wait 500", "text inputName 明日见", "click OK_Button");
            expect(() -> notice("邮件已发送"));
            assertTrue(gets(peer, 1551, "问候"));
            // 仇敌's 加为好友 (更多, the first there): 黑风寨主 joins 好友; a second time changes nothing
            w.keys("DPAD_RIGHT", "DPAD_RIGHT");
            for (int i = 0; i < 2; i++) {
                w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
                expect(() -> Game.hero.findCardIndex(20003, 1) != -1); // 1547
            }
            w.run("wait 800");
            w.keys("DPAD_LEFT", "DPAD_LEFT");
            assertEquals(1, SocialTest.rows().split("黑风寨主").length - 1);
            w.keys("BACK");
            w.await(1100);
            // a chat line's 黑名单 (更多, the third there): she leaves 好友 for 黑名单
            chatLine(peer, "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            expect(() -> Game.hero.findCardIndex(peer.roleId, 2) != -1 && Game.hero.findCardIndex(peer.roleId, 1) == -1);

            // 帮会: 天剑门's 申请加入, then 阿青 joins too
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1193);
            w.until(() -> Game.screen.ui.list.items.size > 0);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            expect(() -> "天剑门".equals(Game.hero.guildName)); // 1717
            other.send(1875, new byte[] {2, (byte) 189}); // 701
            w.until(() -> Game.hero.guildMembers.length == 4); // 1717
            assertEquals(4, Game.hero.guildMembers.length);
            w.keys("BACK");
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1190);
            // 上周贡献 (the fourth entry) and 本周贡献 (the fifth): each member's, the guild's stats below
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(ArtifactScreen.CONTRIBUTION);
            expect(() -> SocialTest.rows().equals("剑无名:320 月如:150 小明:0 阿青:0 ")); // 1819
            assertTrue(Game.screen.ui.meta.text.contains("帮贡：470"));
            w.keys("BACK", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(ArtifactScreen.CONTRIBUTION);
            expect(() -> SocialTest.rows().equals("剑无名:85 月如:40 小明:0 阿青:0 "));
            w.keys("BACK");
            w.await(1190);
            // 成员列表 (the third entry): 阿青's 加好友 (the fifth)
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1194);
            for (int i = 0; i < 4 && !selected().startsWith("阿青"); i++) {
                w.keys("DPAD_DOWN");
            }
            assertEquals("阿青:帮众", selected());
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            expect(() -> Game.hero.findCardIndex(other.roleId, 1) != -1); // 1547
            // 私聊 (the fourth), 组队 (the sixth) and 邮件 (更多, the first there) to her
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            assertEquals(4, Game.controller.dialogKind);
            w.run("wait 300", "text input_content 集合", "click OK_Button");
            assertTrue(gets(other, 1302, "集合"));
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            assertNotNull(other.await(1702));
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
            assertEquals(2, Game.controller.dialogKind);
            w.run("wait 300", "text inputName 帮务", "click OK_Button", "wait 500", "text inputName 今晚", "click OK_Button");
            assertTrue(gets(other, 1551, "帮务"));
            // 移交帮主 (更多, the fourth there): 阿青 leads, 剑无名 steps down; again on her changes nothing
            for (int i = 0; i < 2; i++) {
                w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
                expect(() -> "剑无名:副帮主 月如:副帮主 小明:帮众 阿青:帮主 ".equals(SocialTest.rows())); // 1717
            }
            w.run("wait 800");
            assertEquals("剑无名:副帮主 月如:副帮主 小明:帮众 阿青:帮主 ", SocialTest.rows());
            // 开除帮籍 (更多, the sixth there): her client has no guild (1717 with id 0, 1795 with 0)
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_UP", "DPAD_UP", "DPAD_CENTER");
            expect(() -> "剑无名:副帮主 月如:副帮主 小明:帮众 ".equals(SocialTest.rows())); // 1809, 1717
            byte[] none = other.await(1795);
            while (none != null && none[6] != 0) {
                none = other.await(1795);
            }
            assertNotNull(none);
            // 退出帮会 (更多, the first there): back in the world, and 帮会 lists the guilds again
            w.keys("BACK");
            w.await(1190);
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1100);
            assertEquals(0, Game.hero.guildId);
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1193);
            w.run("wait 1000");
            assertEquals(1193, Game.state);
        }
    }
}
