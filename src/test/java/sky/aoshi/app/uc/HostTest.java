package sky.aoshi.app.uc;

import static org.junit.Assert.*;

import IxviLix.SwordMIDlet;
import app.ui.Game;
import app.ui3.CanvasPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.host.Start;

/** The activity's host duties beyond the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostTest {
	@Test
	public void pauseAndResumeOverADialogGoOnWithTheGame() throws Exception {
		Start.Device device = new Start.Device();
		try {
			// booted: the first start's net-type dialog or the start menu
			for (int i = 0; i < 100 && !Game.inputActive && Game.state < 12; i++)
				device.run("wait 100");
			if (!Game.inputActive)
				Game.controller.showInput(8, null);
			for (int i = 0; i < 100 && SwordMIDlet.appHandler.getPage() == SwordMIDlet.canvas; i++)
				device.run("wait 100");
			assertTrue(Game.inputActive);
			Object paused = SwordMIDlet.appHandler.getPage();
			device.activity.onPause();
			assertEquals(8, Game.runState);
			device.activity.onResume();
			device.run("wait 500");
			// the canvas replaced the dialog, and the game waits on a dialog only while one is shown
			assertEquals(6, Game.runState);
			assertNotSame(paused, SwordMIDlet.appHandler.getPage());
			assertEquals(Game.inputActive, SwordMIDlet.appHandler.getPage() != SwordMIDlet.canvas);
		} finally {
			CanvasPage.stopRendering();
			System.clearProperty("Game-Server");
			System.clearProperty("Sdk-Server");
		}
	}

	@Test
	public void platformLoginThroughTheSdkPageReachesTheRoleList() throws Exception {
		Start.Device device = new Start.Device(); // the game server checks sids with the platform stand-in
		try {
			for (int i = 0; i < 100 && (Game.state != 12 || !device.activity.isEmpty()); i++)
				device.run(device.find("net0") != null ? "click OK_Button" : "wait 100");
			device.run("click Return_Button"); // the login dialog closed: the start menu, 登录注册 third
			for (String line : new String[] { "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER", "wait 500",
					"page LoginService register {\"name\":\"pat\",\"nickName\":\"\",\"password\":\"pw\"}",
					"page LoginService doLoginForRegister {}", "page LoginService exitSdk {}" })
				assertFalse(line, device.run(line).startsWith("error"));
			for (int i = 0; i < 100 && Game.state != 15; i++)
				device.run("wait 100");
			assertEquals(15, Game.state);
		} finally {
			CanvasPage.stopRendering();
			System.clearProperty("Game-Server");
			System.clearProperty("Sdk-Server");
		}
	}
}
