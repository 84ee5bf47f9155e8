package app.ui;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 设置's safe lock (1932-1934) and GM question (1841), the chat line's channel talk, the rankings, the events panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {
    static InWorld w;

    /**
     * The class's world, entered once (the JVM is the class's own): 账号服务 → 设定高级密码 for hero1 (the safe lock asks
     * for it), then hero1's login and a new role.
     */
    static InWorld world() throws Exception {
        if (w == null) {
            w = new InWorld();
            w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.await(ArtifactScreen.ACCOUNT);
            w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500", "text inputName hero1", "text InputPassword pass1",
                    "text NewPassword 654321", "text ConfirmPassword 654321", "click OK_Button");
            w.until(() -> Game.controller.notice != null && "高级密码设置成功".equals(Game.controller.notice.label));
            w.run("wait 500", "key BACK");
            w.await(12);
            w.run("key DPAD_UP", "key DPAD_UP", "key DPAD_UP", "key DPAD_CENTER", "wait 500", "text inputName hero1",
                    "text InputPassword pass1", "click OK_Button");
            w.await(15);
            w.run("key DPAD_CENTER");
            w.await(16);
            w.run("key DPAD_CENTER", "wait 300", "text inputName 小明", "click OK_Button");
            w.await(15);
            w.run("key DPAD_CENTER", "wait 200", "key DPAD_CENTER");
            w.await(1100);
            w.run("wait 1000");
        }
        return w;
    }

    /** Back to the world after each test. */
    @After
    public void back() throws Exception {
        w.toWorld();
    }

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    /** The world menu's 设置, then keys in its entries. */
    static void settings(InWorld w, String... keys) throws Exception {
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.run(keys);
    }

    @Test
    public void theSafeLockRefusesAWrongPassword() throws Exception {
        InWorld w = world();
        // 设置 → 激活安全锁: 激活, then the advanced password and the lock's
        settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
        w.run("wait 500", "click OK_Button", "wait 300", "text inputPassword 654321", "text inputNewPassword 111111",
                "text inputConfirmPassword 111111", "click OK_Button", "wait 1500");
        w.until(() -> Game.controller.notice != null && "安全锁已激活".equals(Game.controller.notice.label));
        assertEquals("安全锁已激活", Game.controller.notice.label);
        // 解除安全锁 with a wrong password, then the right one
        settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
        w.run("wait 500", "text inputPassword 222222", "click OK_Button", "wait 1500");
        w.until(() -> Game.controller.notice != null && "安全锁密码错误".equals(Game.controller.notice.label));
        assertEquals("安全锁密码错误", Game.controller.notice.label);
        settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
        w.run("wait 500", "text inputPassword 111111", "click OK_Button", "wait 1500");
        w.until(() -> Game.controller.notice != null && "安全锁已解除".equals(Game.controller.notice.label));
        assertEquals("安全锁已解除", Game.controller.notice.label);
    }

    @Test
    public void theGmQuestionIsSubmitted() throws Exception {
        InWorld w = world();
        settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                "key DPAD_CENTER", "wait 500");
        assertEquals(12, Game.controller.dialogKind);
        w.run("text inputName 怎么升级", "click OK_Button", "wait 1500");
        w.until(() -> Game.controller.notice != null && "您的问题已提交，客服会尽快答复".equals(Game.controller.notice.label));
        assertEquals("您的问题已提交，客服会尽快答复", Game.controller.notice.label);
    }

    @Test
    public void channelTalkFromAChatLineReachesTheOthers() throws Exception {
        InWorld w = world();
        try (Peer other = new Peer(w.server.getPort(), "peer1", "李逍遥")) {
            byte[] text = "你好".getBytes(java.nio.charset.StandardCharsets.UTF_16);
            int n = Game.controller.chatLog.size;
            other.send(1301, new byte[] {1, 1}, Peer.str(""), new byte[] {0, (byte) text.length}, text); // a line to tap
            w.until(() -> Game.controller.chatLog.size > n);
            w.run("tap 60 255", "wait 300", "key DPAD_CENTER", "wait 500"); // a chat line's 频道发言
            assertEquals(5, Game.controller.dialogKind);
            w.run("text input_content 大家好", "click OK_Button", "wait 1000");
            byte[] got;
            do {
                got = other.await(1302);
            } while (got != null && !PrivateChatTest.contains(got, "大家好"));
            assertNotNull(got);
        }
    }

    @Test
    public void rankingsPageAndSwitchKinds() throws Exception {
        InWorld w = world();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 世界 → 排行
        w.await(1210);
        w.run("wait 1000");
        ItemListView l = Game.screen.ui.list;
        assertEquals(3, Game.screen.ui.itemLists.length); // 等级 竞技 帮会
        w.until(() -> Game.screen.ui.list.items.size == 8); // the first page
        assertEquals(8, l.items.size);
        for (int i = 0; i < 8; i++) {
            w.run("key DPAD_DOWN");
        }
        w.run("wait 1000"); // past the last row: the next page
        w.until(() -> l.items.size > 1 && "雪见".equals(((ItemRecord) l.items.items[1]).options[1]));
        assertEquals("9", ((ItemRecord) l.items.items[0]).options[0]);
        assertEquals("雪见", ((ItemRecord) l.items.items[1]).options[1]);
        w.run("key DPAD_RIGHT", "wait 1000");
        w.until(() -> Game.screen.ui.list.items.size > 0
                && "30".equals(((ItemRecord) Game.screen.ui.list.items.items[0]).options[4]));
        assertEquals("30", ((ItemRecord) Game.screen.ui.list.items.items[0]).options[4]); // 紫萱's wins
        w.run("key DPAD_CENTER", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300"); // 查看奖励
        assertEquals("第1名：大还丹*5\n第2名：回气丹*1", Game.controller.notice.label);
    }

    @Test
    public void eventsNoticesAndActivitiesHaveTheirTabs() throws Exception {
        InWorld w = world();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 世界 → 活动
        w.await(1112);
        w.run("wait 500");
        ItemRecord r = (ItemRecord) Game.screen.ui.list.items.items[0];
        assertEquals("签到有礼", r.options[0]);
        assertTrue(r.description.endsWith("\n每天登录游戏即可领取一份签到礼包。")); // after its time
        w.run("key DPAD_RIGHT", "wait 300");
        assertEquals("2.防骗提示", ((ItemRecord) Game.screen.ui.list.items.items[1]).options[0]);
        w.run("key DPAD_RIGHT", "wait 300");
        assertEquals("野狼围村", ((ItemRecord) Game.screen.ui.list.items.items[1]).options[0]);
        w.run("key DPAD_RIGHT", "wait 300");
        assertEquals("连斩野狼", ((ItemRecord) Game.screen.ui.list.items.items[1]).options[0]);
        w.run("key DPAD_RIGHT", "wait 300");
        assertTrue(((ItemRecord) Game.screen.ui.list.items.items[0]).description.endsWith("\n50分：金疮药*5\n100分：回气丹*5"));
    }
}
