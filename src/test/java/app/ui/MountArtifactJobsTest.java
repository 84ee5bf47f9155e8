package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 坐骑's 坐骑属性, 扩展坐骑栏 (1783 → 1784), 学习技能 (1920 → 1921, its 查看, 1922 → 1919), 技能详情, 遗忘技能 (1766 → 1765) and
 * 坐骑灵穴 (1769 → 1770, 1772 → 1773); 法宝's 属性升级 (1791 → 1792) and 法宝继承 (2025 → 2026); 活动's 进入副本 on a
 * dungeon (2011 → 2010) and 查看物品详情 there and in 排行 (1566 → 1565). One world for them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MountArtifactJobsTest {
    private static InWorld w;

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    /** 菜单 → 角色 → 坐骑, the first mount selected. */
    private static void mounts() throws Exception {
        w = InWorld.shared();
        w.toWorld();
        w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1178);
        w.run("wait 300");
    }

    /** The mount menu's entry at index: 更多 (its last) once each six entries, then the rest down and DPAD_CENTER. */
    private static void entry(int index) throws Exception {
        w.run("key DPAD_CENTER", "wait 200");
        for (int i = 0; i < index / 6; i++) {
            w.run("key DPAD_UP", "key DPAD_CENTER", "wait 50");
        }
        for (int i = 0; i < index % 6; i++) {
            w.run("key DPAD_DOWN", "wait 50");
        }
        w.keys("DPAD_CENTER");
    }

    private static String pane() {
        return Game.screen.ui.list.getSelectedItem().description;
    }

    @Test
    public void a_mountAttributesRoomAndSkills() throws Exception {
        mounts();
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 坐骑属性: what 1763 read
        w.until(() -> Game.controller.notice != null);
        assertEquals("白马\n等级：3\n品质：白\n力量：12\n移动速度：20", Game.controller.notice.label);
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 坐骑技能
        w.until(() -> "白马\n3级\n疾驰 1级".equals(pane()));
        entry(11); // 更多, 扩展坐骑栏
        w.until(() -> Game.hero.subActors.length == 6);
        assertEquals("坐骑 2/6", Game.screen.ui.widget.caption);
        entry(17); // 学习技能: the skills 白马 has not
        w.await(ArtifactScreen.MOUNT_OFFERS);
        w.run("wait 300");
        assertEquals(2, Game.screen.ui.list.items.size);
        assertEquals("踏云", ((Skill) Game.screen.ui.list.getSelectedItem().extra).name);
        w.keys("DPAD_CENTER", "DPAD_CENTER"); // 学习
        w.until(() -> Game.state == 1178 && "白马\n3级\n疾驰 1级\n踏云 1级".equals(pane()));
        assertEquals("白马\n3级\n疾驰 1级\n踏云 1级", pane());
        entry(18); // 技能详情
        w.until(() -> Game.controller.notice != null);
        assertEquals("疾驰 1级：骑乘时移动速度提高\n踏云 1级：骑乘时可越过矮墙", Game.controller.notice.label);
        entry(19); // 遗忘技能: the last one
        w.until(() -> "白马\n3级\n疾驰 1级".equals(pane()));
        assertEquals("白马\n3级\n疾驰 1级", pane());
        assertNull(Game.hero.subActors[0].items[1]);
        entry(17); // 学习技能 again: 查看 on 踏云 shows what 1921 read
        w.await(ArtifactScreen.MOUNT_OFFERS);
        w.run("wait 300");
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        w.until(() -> Game.controller.notice != null && Game.controller.notice.label.startsWith("踏云"));
        assertEquals("踏云 1级：骑乘时可越过矮墙", Game.controller.notice.label);
    }

    @Test
    public void b_aBeadGoesIntoTheMountsFirstFreeSlot() throws Exception {
        mounts();
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 坐骑灵穴: the slots (1770)
        w.until(() -> pane().endsWith("灵穴1：空\n灵穴2：空\n灵穴3：空"));
        assertTrue(pane().endsWith("灵穴1：空\n灵穴2：空\n灵穴3：空"));
        Item bead = Game.hero.skillTable[4][0];
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // again: the bag's items
        w.await(1126);
        w.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // an empty cell: nothing is sent
        assertEquals(1126, Game.state);
        w.run("tap 209 72", "wait 300"); // 灵
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 火灵珠's 选择物品
        w.until(() -> Game.state == 1178 && pane().endsWith("灵穴1：火灵珠\n灵穴2：空\n灵穴3：空"));
        assertTrue(pane().endsWith("灵穴1：火灵珠\n灵穴2：空\n灵穴3：空"));
        assertSame(bead, Game.hero.subActors[0].slots[0]);
        assertNull(Game.hero.skillTable[4][0]);
    }

    /** In the bag picker opened from 法宝: right to cell, then 选择物品. */
    private static void pick(int cell) throws Exception {
        w.await(1126);
        w.run("wait 300");
        for (int i = 0; i < cell; i++) {
            w.run("key DPAD_RIGHT");
        }
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1254);
    }

    @Test
    public void c_upgradedArtifactPassesItsLevelOn() throws Exception {
        w.toWorld();
        w.menu("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        w.await(1254);
        for (int i = 0; i < 2; i++) {
            w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
            pick(5); // 属性升级, 升级: 乾坤圈, a star each, two a level
        }
        Item ring = Game.hero.skillTable[0][5];
        w.until(() -> ring.upgradeLevel == 1);
        assertEquals(0, ring.upgradeStars);
        assertTrue(Game.screen.ui.meta.text.startsWith("乾坤圈：属性等级 1，0星\n"));
        w.keys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 卸下 紫金葫芦
        w.until(() -> Game.hero.skillTable[0][2] != null);
        Item gourd = Game.hero.skillTable[0][2];
        w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER",
                "DPAD_CENTER"); // 更多, 法宝继承, 选择法宝: 乾坤圈 gives
        pick(5);
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 确定继承 with one chosen: nothing is sent
        assertTrue(Game.screen.ui.meta.text.startsWith("继承：乾坤圈 0级 → ？\n"));
        w.keys("DPAD_CENTER", "DPAD_CENTER"); // 选择法宝: 紫金葫芦 takes
        pick(2);
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 确定继承
        w.until(() -> gourd.gradeLevel == 1);
        assertEquals(0, ring.gradeLevel);
        assertTrue(Game.screen.ui.meta.text.startsWith("继承：乾坤圈 0级 → 紫金葫芦 1级\n"));
    }

    @Test
    public void d_dungeonEnteredAndRewardDetails() throws Exception {
        w.toWorld();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 活动
        w.await(1112);
        w.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 副本: 野狼洞's 进入副本
        w.until(() -> "进度：1".equals(pane()));
        assertEquals(1, Game.hero.dungeons[0].progress);
        w.keys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 奖励: 查看物品详情
        w.until(() -> Game.controller.inspectItem.parsed && BagTest.drawnTooltip("止血疗伤的药粉"));
        assertSame(Game.hero.dailyRewards.entries[0], Game.screen.ui.popup.target);
        assertTrue(BagTest.drawnTooltip("止血疗伤的药粉"));
        w.toWorld();
        w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // 排行
        w.await(1210);
        w.until(() -> Game.screen.ui.list.items.size > 0);
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // the first rank's reward
        w.until(() -> BagTest.drawnTooltip("疗伤圣药"));
        assertSame(Game.hero.rankRewards.entries[0], Game.screen.ui.popup.target);
        w.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // the third: none
        assertNull(Game.screen.ui.popup.target);
    }
}
