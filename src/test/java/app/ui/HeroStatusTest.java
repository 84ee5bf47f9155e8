package app.ui;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hero's own state: the HUD's life and mana bars; its titles (状态 ▸ 称号). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroStatusTest {
    /** One world for the class: a new role enters once. */
    private static InWorld w;

    private static InWorld world() throws Exception {
        return w = InWorld.shared();
    }

    @AfterClass
    public static void leave() throws Exception {
        if (w != null) {
            w.close();
        }
    }

    @Test
    public void theHudShowsLifeAndMana() throws Exception {
        world().run("wait 300");
        ArtifactScreen s = (ArtifactScreen) Game.controller;
        w.until(() -> "生命 100/100".equals(s.lifeLabel.label) && "内力 50/50".equals(s.manaLabel.label));
        assertEquals("生命 100/100", s.lifeLabel.label);
        assertEquals(100, s.lifeLabel.barFilled);
        assertEquals("内力 50/50", s.manaLabel.label);
    }

    @Test
    public void aTitleIsWornAndTakenOff() throws Exception {
        InWorld w = world();
        w.menu("DPAD_CENTER", "DPAD_CENTER");
        w.await(1131);
        w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_RIGHT", "wait 300", "key DPAD_DOWN",
                "key DPAD_CENTER", "wait 200", "key DPAD_CENTER", "wait 800");
        w.until(() -> "已装配".equals(((ItemRecord) Game.screen.ui.list.items.items[1]).options[1])); // after 1761
        assertEquals(2, Game.hero.titleId);
        assertEquals("野狼克星", Game.hero.titleLines[0]);
        assertEquals("已装配", ((ItemRecord) Game.screen.ui.list.items.items[1]).options[1]);
        // 卸载称号, the second entry
        w.run("key DPAD_CENTER", "wait 200", "key DPAD_DOWN", "key DPAD_CENTER", "wait 800");
        w.until(() -> Game.hero.titleId == 0 && Game.hero.titleLines == null
                && !"已装配".equals(((ItemRecord) Game.screen.ui.list.items.items[1]).options[1])); // the list too
        assertEquals(0, Game.hero.titleId);
        assertNull(Game.hero.titleLines);
        w.run("key BACK");
        w.await(1100);
    }

    @Test
    public void theCombatTabShowsLifeAndMana() throws Exception {
        InWorld w = world();
        w.menu("DPAD_CENTER", "DPAD_CENTER");
        w.await(1131);
        w.run("key DPAD_RIGHT", "key DPAD_RIGHT", "key DPAD_RIGHT", "wait 300");
        ItemRecord life = (ItemRecord) Game.screen.ui.list.items.items[0];
        assertEquals("100/100", life.options[1]);
        assertEquals(Texts.combatStatHints[0], life.description);
        w.run("key BACK");
        w.await(1100);
    }

    @Test
    public void theStateTabListsTheHerosStates() throws Exception {
        InWorld w = world();
        w.menu("DPAD_CENTER", "DPAD_CENTER");
        w.await(1131);
        w.run("key DPAD_LEFT", "wait 300"); // the last tab, 状态
        ItemRecord r = (ItemRecord) Game.screen.ui.list.items.items[1];
        assertEquals("新手保护", r.options[0]);
        assertEquals("开启", r.options[1]);
        w.run("key BACK");
        w.await(1100);
    }

    @Test
    public void anotherPlayersTitleShowsOverItsHead() throws Exception {
        InWorld w = world();
        try (Peer p = new Peer(w.server.getPort(), "p2", "阿青")) {
            p.send(1525, new byte[] {1});
            p.send(1762, new byte[] {0, 1});
            w.run("wait 800");
            w.until(() -> {
                Actor a = Game.actors.findById(p.roleId);
                return a != null && a.titleLines != null && "初出茅庐".equals(a.titleLines[0]);
            });
            assertEquals("初出茅庐", Game.actors.findById(p.roleId).titleLines[0]);
        }
    }

    @Test
    public void theSkillShopShowsAnOffersDetails() throws Exception {
        InWorld w = world();
        Actor npc = Game.actors.findById(3004); // 武师
        float k = app.ui3.CanvasPage.scale;
        w.run("tap " + (npc.posX - Game.cameraX) * k + " " + (npc.posY - Game.cameraY) * k, "wait 300");
        w.run("key DPAD_CENTER", "wait 800"); // 学习技能
        w.await(2005);
        w.run("wait 300", "key DPAD_CENTER", "wait 300", "key DPAD_DOWN", "key DPAD_CENTER", "wait 800"); // 查看
        Skill offer = (Skill) Game.controller.skillOffers.items[0];
        w.until(() -> offer.announced && "对目标造成20点伤害".equals(offer.description));
        assertSame(offer, Game.controller.inspectSkill);
        assertEquals("对目标造成20点伤害", offer.description);
        assertTrue(offer.announced);
        w.run("key BACK");
        w.await(1100);
    }
}
