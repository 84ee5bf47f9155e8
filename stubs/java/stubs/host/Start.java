/*
 * Stand-in for the Android device: the start runner. It starts the stand-in game and platform servers unless
 * the settings Game-Server and Sdk-Server already point elsewhere (the game server checks platform sids with the
 * platform server), runs J2ABMIDletActivity in Robolectric, the
 * app's host here, serves the main looper in short steps while the game's threads run, and passes on what the
 * user types, one command a line on standard input:
 *   key NAME          a key press by KeyEvent name without KEYCODE_ (DPAD_UP, DPAD_CENTER, BACK, MENU, A ...)
 *   hold NAME MS      the key held down for MS milliseconds
 *   tap X Y           a tap at screen pixel X Y
 *   drag X1 Y1 X2 Y2  a drag from one point to another
 *   text ID VALUE     types VALUE into the view with id name ID (R$id) of the open dialog
 *   click ID          clicks the view with id name ID of the open dialog
 *   menu [TITLE]      lists the options menu's entries, or chooses the entry titled TITLE
 *   wait MS           serves the looper for MS milliseconds
 *   shot [FILE]       writes the screen to a PNG file and prints its path
 *   page SERVICE ACTION [JSON]  what the shown SDK page's script does: its bridge message to the page's
 *                     WebView (bridge_exec, then bridge_poll until the answer); prints the answer
 *   quit              ends the run
 * It ends with System.exit, as Robolectric's sandbox leaves threads behind.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import sky.aoshi.app.uc.J2ABMIDletActivity;
import stubs.gameserver.GameServer;
import stubs.platform.PlatformServer;

public final class Start {
	static final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();

	public static void main(String[] args) throws Exception {
		Result result = JUnitCore.runClasses(Session.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Reads standard input inside the sandbox, whose classes are not those that main sees. */
	static void readCommands() {
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = in.readLine()) != null;)
						commands.add(line.trim());
				} catch (Exception e) {
				}
				commands.add("quit");
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static final class Session {
		@Test
		public void run() throws Exception {
			Device device = new Device();
			readCommands();
			System.out.println("started");
			for (;;) {
				String line = commands.poll();
				if (line == null) {
					device.serve(20);
				} else if (line.equals("quit")) {
					break;
				} else {
					try {
						System.out.println(device.run(line));
					} catch (Exception e) {
						System.out.println("error: " + e);
					}
				}
			}
		}
	}

	/** The device: the servers it talks to, the running activity, and the user's input. */
	public static final class Device {
		public final J2ABMIDletActivity activity;
		/** The other activity the app started and the device shows (the SDK's screen), until it finishes. */
		public android.app.Activity page;
		int calls;
		/** The screen the device draws into, kept as a display keeps its own; made anew only when the size changes. */
		private Bitmap screen;
		private Canvas canvas;

		/** Must be made inside a Robolectric sandbox, on its main thread. */
		public Device() throws Exception {
			if (System.getProperty("Sdk-Server") == null) {
				PlatformServer platform = new PlatformServer(0, new File("src/main/assets"));
				System.setProperty("Sdk-Server", "127.0.0.1:" + platform.getPort());
			}
			if (System.getProperty("Game-Server") == null) {
				GameServer game = new GameServer(0, new File("src/main/assets"));
				game.platform = System.getProperty("Sdk-Server");
				game.start();
				System.setProperty("Game-Server", "127.0.0.1:" + game.getPort());
			}
			// Robolectric's disk reports no free space unless told, and the SDK refuses to start without it.
			ShadowStatFs.registerStats(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
			// the game draws in landscape only (ByteUtil.setScreenSize), so the device is held that way
			org.robolectric.RuntimeEnvironment.setQualifiers("+land");
			activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		}

		/** Runs what is due on the main looper and draws the screen where it was invalidated, as a display does. */
		public void serve(long ms) throws Exception {
			for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				View root = activity.getWindow().getDecorView();
				if (root.isDirty() && root.getWidth() > 0)
					draw(root);
				// another activity the app starts (the SDK's screens) is named, as the device would show it
				for (android.content.Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					System.out.println("started " + i.toUri(0));
					page = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class), i).setup().get();
				}
				if (page != null && page.isFinishing())
					page = null;
				Thread.sleep(10);
			}
		}

		private Bitmap draw(View root) {
			if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
				if (screen != null)
					screen.recycle();
				screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(screen);
			}
			root.draw(canvas);
			return screen;
		}

		/** Runs one command line; returns what the runner prints. */
		public String run(String line) throws Exception {
			String[] c = line.split("\\s+", 3);
			View root = activity.getWindow().getDecorView();
			switch (c[0]) {
			case "key":
			case "hold":
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + c[1]);
				// a key leaves touch mode, and the screen's view takes the focus the keys go to
				if (root.findFocus() == null)
					root.requestFocusFromTouch();
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				// a held key (the hero walks while a direction is held) goes up after MS
				serve(c[0].equals("hold") ? Long.parseLong(c[2]) : 60);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "tap":
			case "drag":
				String[] p = line.trim().split("\\s+");
				float x = Float.parseFloat(p[1]), y = Float.parseFloat(p[2]);
				float x2 = p.length > 4 ? Float.parseFloat(p[3]) : x, y2 = p.length > 4 ? Float.parseFloat(p[4]) : y;
				touch(root, MotionEvent.ACTION_DOWN, x, y);
				serve(60);
				if (x2 != x || y2 != y)
					touch(root, MotionEvent.ACTION_MOVE, x2, y2);
				touch(root, MotionEvent.ACTION_UP, x2, y2);
				break;
			case "text":
				((TextView) view(c[1])).setText(c.length > 2 ? c[2] : "");
				break;
			case "click":
				view(c[1]).performClick();
				break;
			case "menu":
				// the options menu a device shows on MENU: its entries, or the one titled c[1] chosen
				activity.openOptionsMenu();
				android.view.Menu menu = shadowOf(activity).getOptionsMenu();
				String titles = "menu:";
				for (int n = 0; n < menu.size(); n++) {
					titles += " " + menu.getItem(n).getTitle();
					if (c.length > 1 && c[1].equals(menu.getItem(n).getTitle().toString()))
						menu.performIdentifierAction(menu.getItem(n).getItemId(), 0);
				}
				if (c.length < 2)
					return titles;
				break;
			case "wait":
				serve(Long.parseLong(c[1]));
				break;
			case "page":
				// the page script's bridge.exec: prompt(params, "bridge_exec:[service, action, id, async]"), then polls
				String[] q = line.trim().split("\\s+", 4);
				String id = q[1] + calls++;
				String js = prompt(q.length > 3 ? q[3] : "{}", "bridge_exec:" + new org.json.JSONArray().put(q[1]).put(q[2]).put(id).put(true));
				java.util.regex.Pattern callback = java.util.regex.Pattern.compile("callbackFromNative\\(\"" + id + "\",(.*)\\);\\}catch");
				for (int n = 0; n < 500; n++) {
					org.json.JSONObject r = new org.json.JSONObject(js);
					if (r.getInt("status") != 0 || !r.optBoolean("keepCallback"))
						return "page: " + r.opt("message");
					serve(20);
					if (page == null)
						return "page: closed";
					String polled = prompt("", "bridge_poll:");
					java.util.regex.Matcher m = callback.matcher(polled == null ? "" : polled);
					if (m.find())
						js = m.group(1);
				}
				return "page: no answer";
			case "shot":
				File file = new File(c.length > 1 ? c[1] : "screen.png").getAbsoluteFile();
				FileOutputStream out = new FileOutputStream(file);
				draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				return file.getPath();
			default:
				return "unknown command " + c[0];
			}
			serve(200);
			return "ok";
		}

		/** Sends a prompt to the shown page's WebView chrome client, as the page's script does; returns its answer. */
		String prompt(String message, String defaultValue) {
			return prompt(webView(page.getWindow().getDecorView()), message, defaultValue);
		}

		static String prompt(android.webkit.WebView web, String message, String defaultValue) {
			final String[] answer = new String[1];
			android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> answer[0] = ((android.webkit.JsPromptResult) r).getStringResult());
			shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, defaultValue, result);
			return answer[0];
		}

		static android.webkit.WebView webView(View v) {
			if (v instanceof android.webkit.WebView)
				return (android.webkit.WebView) v;
			for (int n = 0; v instanceof android.view.ViewGroup && n < ((android.view.ViewGroup) v).getChildCount(); n++) {
				android.webkit.WebView w = webView(((android.view.ViewGroup) v).getChildAt(n));
				if (w != null)
					return w;
			}
			return null;
		}

		/** The view with this id name on screen, or null. */
		public View find(String idName) {
			return activity.findViewById(activity.indexOf("id." + idName));
		}

		View view(String idName) {
			View v = find(idName);
			if (v == null)
				throw new IllegalStateException("no view " + idName + " on screen");
			return v;
		}

		static void touch(View root, int action, float x, float y) {
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
