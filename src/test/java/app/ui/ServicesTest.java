package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 设置's safe lock (1932-1934) and GM question (1841), the chat line's channel talk, the rankings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
    /** The world menu's 设置, then keys in its entries. */
    static void settings(InWorld w, String... keys) throws Exception {
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.run(keys);
    }

    @Test
    public void theSafeLockRefusesAWrongPassword() throws Exception {
        try (InWorld w = new InWorld()) {
            // 账号服务 → 设定高级密码 for hero1, then its login and a new role
            w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.await(ArtifactScreen.ACCOUNT);
            w.run("key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500", "text inputName hero1", "text InputPassword pass1",
                    "text NewPassword 654321", "text ConfirmPassword 654321", "click OK_Button", "wait 1500", "key BACK");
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
            // 设置 → 激活安全锁: 激活, then the advanced password and the lock's
            settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.run("wait 500", "click OK_Button", "wait 300", "text inputPassword 654321", "text inputNewPassword 111111",
                    "text inputConfirmPassword 111111", "click OK_Button", "wait 1500");
            assertEquals("安全锁已激活", Game.controller.notice.label);
            // 解除安全锁 with a wrong password, then the right one
            settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.run("wait 500", "text inputPassword 222222", "click OK_Button", "wait 1500");
            assertEquals("安全锁密码错误", Game.controller.notice.label);
            settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.run("wait 500", "text inputPassword 111111", "click OK_Button", "wait 1500");
            assertEquals("安全锁已解除", Game.controller.notice.label);
        }
    }

    @Test
    public void theGmQuestionIsSubmitted() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            settings(w, "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN",
                    "key DPAD_CENTER", "wait 500");
            assertEquals(12, Game.controller.dialogKind);
            w.run("text inputName 怎么升级", "click OK_Button", "wait 1500");
            assertEquals("您的问题已提交，客服会尽快答复", Game.controller.notice.label);
        }
    }

    @Test
    public void channelTalkFromAChatLineReachesTheOthers() throws Exception {
        try (InWorld w = new InWorld(); Peer other = new Peer(w.server.getPort(), "peer1", "李逍遥")) {
            w.enter();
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
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 世界 → 排行
            w.await(1210);
            w.run("wait 1000");
            ItemListView l = Game.controller.screen.ui.list;
            assertEquals(3, Game.controller.screen.ui.itemLists.length); // 等级 竞技 帮会
            assertEquals(8, l.items.size);
            for (int i = 0; i < 8; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("wait 1000"); // past the last row: the next page
            assertEquals("9", ((ItemRecord) l.items.items[0]).options[0]);
            assertEquals("雪见", ((ItemRecord) l.items.items[1]).options[1]);
            w.run("key DPAD_RIGHT", "wait 1000");
            assertEquals("30", ((ItemRecord) Game.controller.screen.ui.list.items.items[0]).options[4]); // 紫萱's wins
            w.run("key DPAD_CENTER", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300"); // 查看奖励
            assertEquals("第1名：大还丹*5\n第2名：回气丹*1", Game.controller.notice.label);
        }
    }

    @Test
    public void anAppliedGuildListsTheRoleAmongItsMembers() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 社交 → 帮会
            w.await(1193);
            w.run("wait 1000");
            assertEquals("以剑会友，仗义江湖", ((ItemRecord) Game.screen.ui.list.items.items[0]).description); // its note (1878)
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 天剑门: 申请加入
            assertEquals("天剑门", Game.hero.guildName);
            w.run("key BACK", "wait 300");
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1190);
            w.run("wait 500");
            ItemRecord me = (ItemRecord) Game.screen.ui.list.items.items[2];
            assertEquals("小明", me.options[0]);
            assertEquals("帮众", me.options[1]);
            assertTrue(Game.screen.ui.meta.text.startsWith("公告：本周六晚八点帮战"));
            // 成员列表: 小明's 提升职务
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.await(1194);
            w.run("wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 7; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 1000");
            assertEquals("掌令使", ((ItemRecord) Game.screen.ui.list.items.items[2]).options[1]);
            w.run("key BACK");
            w.await(1190);
            w.run("key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 7; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 500", "text inputName 今晚集合", "click OK_Button", "wait 1000"); // 修改公告
            assertTrue(Game.screen.ui.meta.text.startsWith("公告：今晚集合\n"));
            // 工资管理: 帮主's quota (the dialog's last field)
            w.run("key DPAD_CENTER", "wait 300");
            for (int i = 0; i < 8; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500"); // 更多 → 工资管理
            assertEquals(18, Game.controller.dialogKind);
            Game.controller.dialog.amountFields[5].setText("300");
            w.run("click OK_Button", "wait 1000");
            assertEquals(300, Game.hero.mentor.maxLevels[5]);
            // back on the list: 逍遥派's 发起城战
            w.run("key BACK", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN",
                    "key DPAD_CENTER", "wait 500");
            assertEquals(23, Game.controller.dialogKind);
            w.run("text inputName 切磋", "click OK_Button", "wait 1000");
            assertEquals("已向逍遥派发起帮战", Game.controller.notice.label);
        }
    }

    @Test
    public void eventsNoticesAndActivitiesHaveTheirTabs() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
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
}
