package app.ui;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The settings (菜单 → 设置 → 系统设置): a value chosen is sent (1857) and comes back (1856) on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void aSettingSentComesBackOnTheSettingsScreen() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN",
                    "DPAD_DOWN", "DPAD_CENTER");
            w.await(1209);
            w.run("wait 300");
            assertEquals("其他玩家名字", Game.options[1].label);
            assertEquals(1, ByteUtil.nameDisplay);
            // 其他玩家名字: 开启 → 关闭
            w.run("key DPAD_DOWN", "wait 100", "key DPAD_CENTER", "wait 800");
            w.until(() -> Arrays.asList(((ItemRecord) Game.screen.ui.list.items.items[1]).options).contains("关闭")); // 1856
            assertEquals(0, ByteUtil.nameDisplay);
            assertEquals(1, Game.optionSelections[1]);
            String[] row = ((ItemRecord) Game.screen.ui.list.items.items[1]).options;
            assertTrue(Arrays.toString(row), Arrays.asList(row).contains("关闭"));
        }
    }
}
