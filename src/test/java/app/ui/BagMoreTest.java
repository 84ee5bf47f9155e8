package app.ui;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bag's 添至快捷栏, 添至聊天, 全部使用, 修复碎裂 and 培养元魂, 装备's 修复碎裂 and 称号's 保存更改, each answered by the
 * stand-in, and a second try on an empty cell or a cell done; one world for them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagMoreTest {
    private static InWorld w;

    @AfterClass
    public static void leave() throws Exception {
        w.close();
    }

    /** 角色's entry chosen by keys, opening screen id. */
    private static void open(int id, String... keys) throws Exception {
        w = InWorld.shared();
        w.toWorld();
        w.menu("DPAD_CENTER");
        w.keys(keys);
        w.await(id);
        w.run("wait 300");
    }

    /** The bag open on tab (0 装, 1 药, 4 灵), cell selected. */
    private static void openBag(int tab, int cell) throws Exception {
        open(1127, "DPAD_DOWN", "DPAD_CENTER");
        DecodeContext ui = Game.screen.ui;
        w.run("tap " + (ui.style.x + 35 + 42 * tab) + " " + (ui.style.y + 8), "wait 300");
        for (int i = 0; i < cell; i++) {
            w.run("key DPAD_RIGHT");
        }
        w.run("wait 200");
    }

    /** The bag menu's 更多, then its entry at index there (6 and on under its own 更多). */
    private static void more(int index) throws Exception {
        w.keys("DPAD_CENTER", "DPAD_UP", "DPAD_CENTER");
        if (index >= 6) {
            w.keys("DPAD_UP", "DPAD_CENTER");
            index -= 6;
        }
        for (int i = 0; i < index; i++) {
            w.run("key DPAD_DOWN");
        }
        w.keys("DPAD_CENTER");
    }

    @Test
    public void a_anItemOnTheBarIsUsedByItsKey() throws Exception {
        openBag(1, 1); // 回气丹 (3)
        more(2); // 添至快捷栏
        w.until(() -> Game.hero.actionSlots[2] != null && Game.hero.actionSlots[2].state == 2);
        assertEquals(2002, Game.hero.actionSlots[2].group); // position 2, key 3
        assertEquals(3, Game.hero.actionSlots[2].amount);
        more(2); // again: it is on the bar already, the stand-in ignores it
        w.toWorld();
        w.run("key 3");
        w.until(() -> Game.hero.skillTable[1][1].stackCount == 2);
        assertEquals(2, Game.hero.skillTable[1][1].stackCount);
        assertNull(Game.hero.actionSlots[3]);
    }

    @Test
    public void b_theChatDialogTakesTheItemsLink() throws Exception {
        openBag(1, 1);
        more(3); // 添至聊天
        w.run("wait 800", "click OK_Button", "wait 1000");
        w.until(() -> Game.controller.chatLog.size > 0
                && ((ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1]).colorValue == 2002);
        assertEquals(2002, ((ChatMessage) Game.controller.chatLog.items[Game.controller.chatLog.size - 1]).colorValue);
    }

    @Test
    public void c_usingAllEmptiesTheCell() throws Exception {
        openBag(1, 0); // 金疮药 (5)
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 全部使用
        w.until(() -> Game.hero.skillTable[1][0] == null);
        assertNull(Game.hero.skillTable[1][0]);
        // the empty cell again: nothing is used
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(2, Game.hero.skillTable[1][1].stackCount);
    }

    @Test
    public void d_aMendedBagItemIsNoLongerShattered() throws Exception {
        openBag(0, 3); // 青布甲, shattered
        Item before = Game.hero.skillTable[0][3];
        assertTrue(before.shattered);
        more(4); // 修复碎裂
        w.until(() -> Game.hero.skillTable[0][3] != before && Game.screen.ui.list.getSelectedItem().extra != before);
        assertFalse(Game.hero.skillTable[0][3].shattered);
        assertSame(Game.hero.skillTable[0][3], Game.screen.ui.list.getSelectedItem().extra);
        Item mended = Game.hero.skillTable[0][3];
        more(4); // again, and on the empty cell before it: the stand-in ignores them
        w.run("key DPAD_LEFT", "wait 200");
        more(4);
        assertSame(mended, Game.hero.skillTable[0][3]);
        assertNull(Game.hero.skillTable[0][2]);
    }

    @Test
    public void e_aMendedWornItemIsNoLongerShattered() throws Exception {
        openBag(0, 1); // 布衣, shattered
        w.keys("DPAD_CENTER", "DPAD_CENTER"); // 装备
        w.until(() -> Game.hero.equipSlots[2] != null);
        assertTrue(Game.hero.equipSlots[2].shattered);
        open(ArtifactScreen.EQUIPMENT, "DPAD_UP", "DPAD_CENTER");
        w.run("key DPAD_DOWN", "key DPAD_DOWN");
        Game.layoutCache.invalidate();
        w.entry(0); // 胸甲's 查看: its details, as it is worn
        w.until(() -> drawnDetails() != null);
        assertTrue(drawnDetails(), drawnDetails().contains("(装-胸甲)") && drawnDetails().contains(">40</w>/40"));
        w.entry(3); // 修复碎裂, the tooltip open
        w.until(() -> !Game.hero.equipSlots[2].shattered && Game.screen.ui.list.getSelectedItem().extra == Game.hero.equipSlots[2]
                && Game.screen.ui.popup.target == Game.hero.equipSlots[2] && Game.hero.equipSlots[2].parsed);
        assertFalse(Game.hero.equipSlots[2].shattered);
        assertSame(Game.hero.equipSlots[2], Game.screen.ui.list.getSelectedItem().extra);
        Game.layoutCache.invalidate();
        w.until(() -> drawnDetails() != null);
        assertFalse(drawnDetails(), drawnDetails().contains("碎裂"));
        Item mended = Game.hero.equipSlots[2];
        w.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // again: the stand-in ignores it
        assertSame(mended, Game.hero.equipSlots[2]);
    }

    /** The drawn tooltip with an item's details (its 耐久 line; Game.drawTooltip wraps it through the layout cache), or null. */
    private static String drawnDetails() {
        for (Object key : Collections.list(Game.layoutCache.lines.keys())) {
            if (((String) key).contains("耐久")) {
                return (String) key;
            }
        }
        return null;
    }

    @Test
    public void f_aMountSoulGrows() throws Exception {
        openBag(4, 1); // 白马元魂
        more(6); // 培养元魂
        Item soul = Game.hero.skillTable[4][1];
        w.until(() -> soul.effectTimeB > 0);
        assertEquals(24 * 3600 * 1000L, soul.effectTimeB - soul.effectTimeA);
        long until = soul.effectTimeB;
        more(6); // again while it grows: refused
        w.until(() -> Game.controller.notice != null && "元魂正在培养中".equals(Game.controller.notice.label));
        assertEquals("元魂正在培养中", Game.controller.notice.label);
        assertEquals(until, soul.effectTimeB);
    }

    /** 状态's 称号 tab (DPAD_RIGHT ×4), the menu of its row row opened. */
    private static void titleMenu(int row) throws Exception {
        open(1131, "DPAD_CENTER");
        w.keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        for (int i = 0; i < row; i++) {
            w.run("key DPAD_DOWN");
        }
        w.keys("DPAD_CENTER");
    }

    @Test
    public void g_savingWearsTheLineChangedWhileTheScreenWasClosed() throws Exception {
        titleMenu(1);
        w.keys("DPAD_CENTER"); // 装配称号 野狼克星: the lines (1876) come while the screen is open
        w.until(() -> Game.hero.honorSnapshot != null && Game.hero.honorSnapshot[0] == 2);
        w.toWorld();
        Game.net.wearTitle(1); // 初出茅庐 worn while the screen is closed: 1876 leaves honorSnapshot as it was
        w.until(() -> Game.hero.titleId == 1);
        assertEquals(2, Game.hero.honorSnapshot[0]);
        titleMenu(0);
        w.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // 保存更改
        w.until(() -> Game.hero.honorSnapshot[0] == 1);
        assertEquals(1, Game.hero.honorSnapshot[0]);
        assertEquals(1, Game.hero.titleId);
    }
}
