/*
 * The README's example of the SDK (cn.uc.gamesdk) as a library: its calls that the game itself does not make,
 * written as a game that calls the SDK would write them; not part of the app. It runs in Robolectric as the start
 * runner does, with the platform stand-in on a free port, and prints what each callback receives (code and data).
 * Where the SDK shows a screen, it does what the user there would: a tap on the float button and its 个人中心 entry,
 * and on the SDK's pages what their script sends for the user (the bridge messages of the runner's page command).
 *   mvn -B -q test-compile exec:java@sdk-example   (the pom's exec execution of that id)
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.UCFriendInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.view.floater.FloaterButton;
import stubs.platform.PlatformServer;

public final class SdkExample {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Game.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static final class Game {
		final UCGameSDK sdk = UCGameSDK.defaultSDK();
		final List<String> answered = new CopyOnWriteArrayList<String>();
		Activity page;
		int calls;

		/** A callback that prints what it receives. */
		UCCallbackListener print(final String call) {
			return new UCCallbackListener() {
				public void callback(int code, Object data) {
					if (data instanceof VipInfo) {
						VipInfo v = (VipInfo) data;
						data = "status " + v.getStatus() + ", grade " + v.getGrade() + ", valid '" + v.getValidFrom() + "' to '"
								+ v.getValidTo() + "', privileges " + v.getPrivilegeList();
					} else if (data instanceof UCFriendList) {
						String ucids = "";
						for (Object f : ((UCFriendList) data).getEntityList())
							ucids += " " + ((UCFriendInfo) f).getUcid();
						data = "total " + ((UCFriendList) data).getTotalCount() + ", ucids [" + ucids.trim() + "]";
					}
					System.out.println(call + ": " + code + " " + data);
					answered.add(call + ":" + code);
				}
			};
		}

		@Test
		public void run() throws Exception {
			PlatformServer platform = new PlatformServer(0, new File("src/main/assets"));
			// Robolectric's disk reports no free space unless told, and the SDK refuses to start without it
			ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();

			// the settings: a debug build talks to the debug host, here the stand-in
			sdk.setLogLevel(UCLogLevel.ERROR);
			sdk.setOrientation(UCOrientation.PORTRAIT);
			sdk.setUIStyle(UCUIStyle.STANDARD);
			sdk.setAlternateDebugHost("127.0.0.1:" + platform.getPort());
			sdk.setDebugConfig(new JSONObject().put("devMode", false).put("rexUpdateEnable", false));
			sdk.setLogoutNotifyListener(print("logout"));
			System.out.println("setLogLevel, setOrientation, setUIStyle, setAlternateDebugHost, setDebugConfig, "
					+ "setLogoutNotifyListener: set (no callback of their own)");
			GameParamInfo params = new GameParamInfo();
			params.setCpId(1);
			params.setGameId(1);
			params.setServerId(1);
			sdk.initSDK(game, UCLogLevel.ERROR, true, params, print("initSDK"));
			await("initSDK:0");

			// the game's own accounts: its server (here the stand-in) checks them and hands out a game sid
			platform.registerGameUser("hero", "secret");
			IGameUserLogin gameLogin = new IGameUserLogin() {
				public GameUserLoginResult process(String user, String password) {
					GameUserLoginResult result = new GameUserLoginResult();
					result.setSid(platform.gameSession(user, password));
					result.setLoginResult(result.getSid() == null ? -201 : 0);
					return result;
				}
			};
			sdk.login(game, print("login"), gameLogin, "游戏账号");
			login("hero", "secret");
			await("login:0");
			await("login:-600");
			System.out.println("sid " + sdk.getSid());

			sdk.isUCVip(game, print("isUCVip"));
			await("isUCVip:0");
			sdk.isVip(game, print("isVip"));
			await("isVip:0");
			sdk.getUCVipInfo(game, print("getUCVipInfo"));
			await("getUCVipInfo:0");
			sdk.getVipInfo(game, print("getVipInfo"));
			await("getVipInfo:0");
			sdk.getUCZoneFriendList(game, 0, 0, 10, print("getUCZoneFriendList"));
			await("getUCZoneFriendList:0");
			sdk.notifyZone("一区", "1200", "小明");
			sdk.submitExtendData("levelUp", new JSONObject().put("roleId", "1200").put("level", 2));
			System.out.println("notifyZone, submitExtendData: sent (no callback)");

			sdk.createFloatButton(game, print("floatButton"));
			sdk.showFloatButton(game, 0, 30, true);
			// the user taps the float button, then 个人中心 in its menu, then 注销 on that page
			List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
			View button = floatButton(windows.get(windows.size() - 1));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("userCenter")
					.performClick();
			await("floatButton:-700");
			page("LoginService", "logoutNotifyCp", "{\"code\":1,\"msg\":\"注销\"}");
			page("LoginService", "loginNotifyCp", "{\"code\":0,\"msg\":\"已注销\"}");
			page("LoginService", "exitSdk", "{}");
			await("logout:0");
			await("login:-200");
			sdk.destoryFloatButton(game);
			System.out.println("destoryFloatButton: removed (no callback)");

			sdk.login(game, print("login"), gameLogin, "游戏账号");
			login("hero", "wrong");
			page("LoginService", "exitSdk", "{}");
			await("login:-600");
		}

		/** The login page's form, as its script sends it for a game account; prints the page's answer. */
		void login(String user, String password) throws Exception {
			JSONObject answer = page("LoginService", "login", new JSONObject().put("account", user).put("password", password)
					.put("accountType", 1).put("rememberPassword", true).toString());
			System.out.println("login page (" + user + ", " + password + "): " + answer.optString("msg"));
			if (answer.optBoolean("success"))
				page("LoginService", "exitSdk", "{}");
		}

		/** Serves the main looper until the callback has printed this call's code ("call:code"). */
		void await(String answer) throws Exception {
			for (int n = 0; !answered.remove(answer); n++) {
				if (n == 1000)
					throw new IllegalStateException("no callback " + answer);
				serve(10);
			}
		}

		/** Runs what is due on the main looper, and shows the activity the SDK starts (its pages) until it finishes. */
		void serve(long ms) throws Exception {
			for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
					page = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
							.setup().get();
				if (page != null && page.isFinishing())
					page = null;
				Thread.sleep(10);
			}
		}

		/** What the shown page's script sends: bridge_exec, then bridge_poll until the answer's message. */
		JSONObject page(String service, String action, String json) throws Exception {
			WebView web = null;
			for (int n = 0; n < 500 && (web == null || shadowOf(web).getLastLoadedUrl() == null); n++) {
				serve(10);
				web = page == null ? null : Start.Device.webView(page.getWindow().getDecorView());
			}
			if (web == null)
				throw new IllegalStateException("no page for " + action);
			String id = service + calls++;
			String js = Start.Device.prompt(web, json, "bridge_exec:" + new JSONArray().put(service).put(action).put(id).put(true));
			Pattern callback = Pattern.compile("callbackFromNative\\(\"" + id + "\",(.*)\\);\\}catch");
			for (int n = 0; n < 500; n++) {
				JSONObject r = new JSONObject(js);
				if (r.getInt("status") != 0 || !r.optBoolean("keepCallback"))
					return r.optJSONObject("message") != null ? r.getJSONObject("message") : new JSONObject();
				serve(20);
				Matcher m = callback.matcher(String.valueOf(Start.Device.prompt(web, "", "bridge_poll:")));
				if (m.find())
					js = m.group(1);
			}
			throw new IllegalStateException("no answer to " + action);
		}

		/** The float button in its window. */
		static View floatButton(View v) {
			for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++)
				if (floatButton(((ViewGroup) v).getChildAt(n)) != null)
					return floatButton(((ViewGroup) v).getChildAt(n));
			return v instanceof FloaterButton ? v : null;
		}
	}
}
