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
}
