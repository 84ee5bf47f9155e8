package app.ui;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The chat dialog's emotes and item and quest links, and the events panel's tabs, challenges (2014, 2013) and rewards (2018, 2019). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatLinksTest {
    static InWorld w;

    /** The class's world, entered once. */
    static InWorld world() throws Exception {
        return w = InWorld.shared();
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

    @Test
    public void itemAndQuestLinksGoInTheLineAndTheQuestOpens() throws Exception {
        InWorld w = world();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 社交 → 聊天
        w.run("wait 800", "click item_Button", "wait 800", "key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER",
                "wait 800", "click task_Button", "wait 800", "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 800");
        w.run("click OK_Button", "wait 1500");
        ChatMessage m = (ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1];
        w.until(() -> Game.controller.chatLog.size > 0
                && ((ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1]).tagValue == 103); // its echo (1302)
        assertEquals(1101, m.colorValue); // 铁剑
        assertEquals(103, m.tagValue); // 初入江湖
        w.run("tap 60 255", "wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER"); // the line's 查看任务
        w.await(1120);
        assertEquals(103, Game.controller.trackedQuest.questId);
    }

    @Test
    public void anEmoteGoesInTheLineAsItsIcon() throws Exception {
        InWorld w = world();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 社交 → 聊天
        w.run("wait 800", "click face_Button", "wait 800", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 800"); // 大爱
        w.run("click OK_Button", "wait 1500");
        ChatMessage m = (ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1];
        w.until(() -> Game.controller.chatLog.size > 0
                && ((ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1]).formattedText.contains("小明:%I(2)"));
        assertTrue(m.formattedText.contains("小明:%I(2)"));
    }

    @Test
    public void aChallengeEnteredRaisesItsTimesAndTheScoreTheRewardsTake() throws Exception {
        InWorld w = world();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 世界 → 活动
        w.await(1112);
        w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_RIGHT", "wait 300"); // 奖励
        // the strip shows the tab chosen, between its arrows
        ListWidget tabs = Game.screen.ui.style;
        int tw = 50;
        for (String t : tabs.items) {
            tw = Math.max(tw, ByteUtil.textWidth(t) + 15);
        }
        assertEquals(4, tabs.selectedIndex);
        assertTrue(tabs.scrollOffset + 4 * tw >= 10 && tabs.scrollOffset + 5 * tw <= tabs.width - 50);
        // at 积分 0, 每日奖励's 领取奖励 is refused: its 50分 reward stays
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000");
        w.until(() -> Game.controller.notice != null && "积分不足".equals(Game.controller.notice.label)); // 1303
        assertEquals("积分：0\n50分：金疮药*5\n100分：回气丹*5", ((ItemRecord) Game.screen.ui.list.items.items[0]).description);
        w.run("key DPAD_LEFT", "wait 300", "key DPAD_DOWN"); // 副本's 连斩野狼
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 进入副本
        w.until(() -> "进度：0/10\n次数：1".equals(((ItemRecord) Game.screen.ui.list.items.items[1]).description)); // 2013
        assertEquals("进度：0/10\n次数：1", ((ItemRecord) Game.screen.ui.list.items.items[1]).description);
        w.run("key DPAD_RIGHT", "wait 300"); // 奖励, at 积分 50 (2019)
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 1000"); // 每日奖励's 领取奖励
        w.until(() -> "积分：50\n100分：回气丹*5".equals(((ItemRecord) Game.screen.ui.list.items.items[0]).description)); // 2019
        assertEquals("积分：50\n100分：回气丹*5", ((ItemRecord) Game.screen.ui.list.items.items[0]).description);
    }
}
