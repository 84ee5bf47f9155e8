package app.ui3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import app.midlet.MidletBase;
import app.net.conn.Connection;
import app.ui2.ScreenInfo;
import midp.core.midlet.Midlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPageTest {
	static int draws;
	static boolean paused;

	static final class Counting extends CanvasPage {
		@Override
		protected void draw(Painter g) {
			draws++;
		}
	}

	static final class Game extends MidletBase {
		Counting canvas;

		@Override
		protected void start() {
			if (canvas == null)
				canvas = new Counting();
			PageHost.of(this).showCanvas(canvas);
			canvas.startRendering();
		}

		@Override
		protected void pause() {
			paused = true;
		}
	}

	/** The activity's side of the host: post runs the task here, on the UI thread. */
	static final class Host implements Connection {
		public int getCount() { return 0; }
		public int indexOf(String key) { return 0; }
		public void setSize(int first, int second) { }
		public void post(Runnable task) { task.run(); }
		public void refresh() { }
		public String getSessionId() { return null; }
		public void reset() { }
		public int size() { return 0; }
		public boolean isEmpty() { return false; }
	}

	private static void runFrames(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void drawNoMore() {
		ShadowView.setUseRealDrawTraversals(false);
	}

	@Test
	public void shownCanvasIsPumpedUntilFreeze() throws Exception {
		ShadowView.setUseRealDrawTraversals(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Midlet.activity = new Host();
		Midlet.context = activity;
		ScreenInfo.windowManager = activity.getWindowManager();
		Game game = new Game();
		new ScreenInfo(game, null);
		game.startApp();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(game.canvas.getView(), content.getChildAt(0));
		runFrames(400);
		assertTrue("draws: " + draws, draws > 1);

		game.freeze();
		assertTrue(paused);
		runFrames(100);
		int frozen = draws;
		runFrames(300);
		assertEquals(frozen, draws);
	}
}
