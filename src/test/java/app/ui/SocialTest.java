package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mail 收附件 (1553), 删除 (1554, 1555), its menu's 更多, 回复, 添加好友, 退回邮件 (1556); friends: 删除好友 (1541, 1542), 拉黑名单 (1543), 删除仇人 (1937, 1938), online state (1540); a team
 * member tapped: its menu (Texts.teamMemberActions) hands over (1534), kicks, leaves and disbands (1536 → 1533); a third
 * member joins (1532).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {
    /** The names of the open panel's rows, and their second column, as "name:column" joined by spaces. */
    static String rows() {
        StringBuilder b = new StringBuilder();
        ObjectList rows = Game.screen.ui.list.items;
        for (int i = 0; i < rows.size; i++) {
            String[] o = ((ItemRecord) rows.items[i]).options;
            b.append(o[0]).append(':').append(o[1]).append(' ');
        }
        return b.toString();
    }

    InWorld w;
    Peer peer;

    /** Taps the peer's player, then the keys of its menu. */
    void tapPeer(String... keys) throws Exception {
        Actor a = Game.actors.findById(peer.roleId);
        float k = app.ui3.CanvasPage.scale;
        w.run("tap " + (a.posX - Game.cameraX) * k + " " + (a.posY - Game.cameraY) * k, "wait 300");
        for (String key : keys) {
            w.run("key " + key);
        }
        w.run("wait 800");
    }

    /** The player menu's 组队 (the seventh entry), accepted by the peer: both are in the team. */
    void team() throws Exception {
        tapPeer("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertNotNull(peer.await(1702));
        peer.send(1535, new byte[] {1});
        w.run("wait 800");
        w.until(() -> Game.hero.teamSize == 2); // 1531
        assertEquals(2, Game.hero.teamSize);
    }

    /** The world is entered once: the mail, the friend lists' jobs in turn on one 好友 panel, the team. */
    @Test
    public void mailRelationsAndTeam() throws Exception {
        try (InWorld w = new InWorld(); Peer peer = new Peer(w.server.getPort(), "peer1", "林月如")) {
            this.w = w;
            this.peer = peer;
            peer.send(1525, new byte[] {1}); // into the world, and aside
            peer.send(1505, new byte[] {0, (byte) 220, 0, (byte) 160, 0, 0, 0});
            w.enter();
            // 邮件 → 收附件 (the fifth entry): the 金疮药 attached joins the bag's 5; 删除 (更多, the second there): the mail goes
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1138);
            assertTrue(rows().contains("村长"));
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> ((SpriteHeader) Game.hero.eventList.items[0]).chunk == null); // 1570, then 1551
            assertEquals(6, Game.hero.skillTable[1][0].stackCount);
            assertNull(((SpriteHeader) Game.hero.eventList.items[0]).chunk);
            // the menu's one 更多 is its first entry and holds the rest, 删除 the second there
            w.keys("DPAD_CENTER");
            ObjectList menu = ((ArtifactScreen) Game.controller).activeMenu.children;
            MenuItem2 more = (MenuItem2) menu.items[0];
            assertEquals("更多", more.label);
            assertEquals("删除", ((MenuItem2) more.children.items[1]).label);
            assertEquals("取消收藏", ((MenuItem2) more.children.items[more.children.size - 1]).label);
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> rows().isEmpty()); // 1555
            assertEquals("", rows());
            w.keys("BACK");
            // 好友 → 更多 → 拉黑名单: 李逍遥 moves to 黑名单, whose 删除 removes it and 添加 adds one by name
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> rows().equals("赵灵儿:离线 ")); // 1542
            assertEquals("赵灵儿:离线 ", rows());
            w.keys("DPAD_RIGHT");
            w.until(() -> rows().equals("李逍遥:在线 ")); // 1547
            assertEquals("李逍遥:在线 ", rows());
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> rows().isEmpty()); // 1542
            assertEquals("", rows());
            // 黑名单's 添加 asks for a name
            w.keys("DPAD_CENTER", "DPAD_CENTER");
            w.run("text inputName 林月如", "click OK_Button", "wait 1000");
            w.until(() -> rows().equals("林月如:在线 ")); // 1547
            assertEquals("林月如:在线 ", rows());
            // 删除好友 (the fifth entry)
            w.keys("DPAD_LEFT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.until(() -> rows().isEmpty()); // 1542
            assertEquals("", rows());
            // 仇敌 → 更多 → 删除仇人
            w.keys("DPAD_RIGHT", "DPAD_RIGHT");
            assertEquals("黑风寨主:离线 ", rows());
            w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER");
            w.until(() -> rows().isEmpty()); // 1938
            assertEquals("", rows());
            w.keys("BACK");
            // the team: 移交队长, 开除, 退出队伍, 解散队伍
            team();
            tapPeer("DPAD_DOWN", "DPAD_CENTER"); // 移交队长
            w.until(() -> Game.hero.teamLeader == peer.roleId); // 1534
            assertEquals(peer.roleId, Game.hero.teamLeader);
            tapPeer("DPAD_CENTER"); // 开除
            w.until(() -> Game.hero.teamSize == 1); // 1533
            assertEquals(1, Game.hero.teamSize);
            team();
            tapPeer("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 退出队伍
            w.until(() -> Game.hero.teamSize == 0 && (Game.hero.flags & 4) == 0); // 1533
            assertEquals(0, Game.hero.teamSize);
            assertEquals(0, Game.hero.flags & 4);
            team();
            try (Peer third = new Peer(w.server.getPort(), "peer2", "阿青")) {
                // a member invites a third: the team already there gets it as 1532
                peer.send(1530, Peer.str("阿青"));
                assertNotNull(third.await(1702));
                third.send(1535, new byte[] {1});
                w.run("wait 800");
                w.until(() -> Game.hero.teamSize == 3 && Game.hero.teamMembers[2] == third.roleId); // 1532
                assertEquals(3, Game.hero.teamSize);
                assertEquals(third.roleId, Game.hero.teamMembers[2]);
            }
            tapPeer("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 解散队伍
            w.until(() -> Game.hero.teamSize == 0 && (Game.hero.flags & 4) == 0); // 1533
            assertEquals(0, Game.hero.teamSize);
            assertEquals(0, Game.hero.flags & 4);
            // a mail from 林月如: 回复 (the second entry) asks for the title and the content and sends it to her;
            // 添加好友 (the third) adds her, 在线, under 好友
            byte[] content = "明日见".getBytes(java.nio.charset.StandardCharsets.UTF_16);
            peer.send(1552, Peer.str("小明"), Peer.str("来信"), new byte[] {0, (byte) content.length}, content);
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1138);
            w.until(() -> rows().startsWith("林月如:来信")); // 1551
            assertTrue(rows().startsWith("林月如:来信"));
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
            w.run("text inputName 回信", "click OK_Button", "wait 500", "text inputName 好的", "click OK_Button");
            assertTrue(PrivateChatTest.contains(peer.await(1551), "回信"));
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            // 退回邮件 (更多, the first there): it leaves the list and goes back to her
            w.keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
            w.until(() -> rows().isEmpty()); // 1555
            assertEquals("", rows());
            assertTrue(PrivateChatTest.contains(peer.await(1551), "来信"));
            w.keys("BACK");
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
            w.await(1137);
            w.run("wait 300");
            w.until(() -> rows().equals("林月如:在线 ")); // 1547
            assertEquals("林月如:在线 ", rows());
            // 离线 once she leaves (1540)
            peer.close();
            w.run("wait 1500");
            w.until(() -> rows().equals("林月如:离线 ")); // 1540
            assertEquals("林月如:离线 ", rows());
        }
    }
}
