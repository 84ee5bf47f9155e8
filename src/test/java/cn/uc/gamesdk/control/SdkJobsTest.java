package cn.uc.gamesdk.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLayoutMode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.c.config.RexResourceController;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.d.userdb.UserColumns;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.database.legacy.LegacyAccountColumns;
import cn.uc.gamesdk.database.legacy.LegacyUcidColumns;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.log.LogKind;
import cn.uc.gamesdk.log.LogLocation;
import cn.uc.gamesdk.log.LogWriter;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.AccountInfo;
import cn.uc.gamesdk.model2.GameInfo;
import cn.uc.gamesdk.model2.LoginState;
import cn.uc.gamesdk.model2.UpdateRecord;
import cn.uc.gamesdk.request.ServerUrls;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.crypto.ByteCipher;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.view.SdkWebActivity;
import cn.uc.gamesdk.view.floater.FloaterButton;
import stubs.platform.PlatformServer;

/**
 * The SDK's jobs as the app runs them (J2ABMIDletActivity), against the stand-in platform server.
 * Where a page script would call the bridge, the test sends the same prompt to the screen's chrome
 * client. Methods run in name order: the SDK keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkJobsTest {
	static PlatformServer server;
	final UCGameSDK sdk = UCGameSDK.defaultSDK();
	final Application app = RuntimeEnvironment.getApplication();
	final List<String> calls = new CopyOnWriteArrayList<>();
	final Map<String, Object> data = new ConcurrentHashMap<>();
	WebView webView;
	String pageUrl;
	int seq;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PlatformServer(0, new File("src/main/assets"));
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(ServerUrls.SETTING);
		server.stop();
	}

	UCCallbackListener listener(final String tag) {
		return (code, value) -> {
			calls.add(tag + ":" + code);
			if (value != null) {
				data.put(tag + ":" + code, value);
			}
		};
	}

	void await(String call) throws InterruptedException {
		for (int i = 0; i < 500 && !calls.contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(call + " in " + calls, calls.contains(call));
	}

	void init(String server) throws Exception {
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
		System.setProperty(ServerUrls.SETTING, server);
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(0);
		gpi.setGameId(0);
		gpi.setServerId(0);
		sdk.setFullScreen(true);
		sdk.setLoginLayoutMode(app, UCLayoutMode.FullSize);
		sdk.initSDK(app, UCLogLevel.ERROR, false, gpi, listener("init"));
	}

	/** Runs the app's call, checks that it opened the SDK screen for key, and shows that screen. */
	void open(Runnable call, String key) throws Exception {
		call.run();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SdkWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(key, intent.getStringExtra("h5EntryKey"));
		SdkWebActivity screen = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
		webView = (WebView) find(screen.rootLayout);
		pageUrl = null;
		for (int i = 0; i < 500 && pageUrl == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(webView).getLastLoadedUrl();
			pageUrl = url != null && url.startsWith("file://") ? url : null;
			Thread.sleep(20);
		}
		assertTrue(pageUrl, pageUrl.endsWith(".html"));
	}

	static View find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WebView) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	/** What the page's bridge.exec does; returns the service's answer {success, code, msg, data}. */
	JSONObject exec(String service, String action, String params) throws Exception {
		String id = service + (seq++);
		JSONObject result = new JSONObject(prompt(params, "bridge_exec:[\"" + service + "\",\"" + action + "\",\"" + id + "\",true]"));
		Pattern callback = Pattern.compile("callbackFromNative\\(\"" + id + "\",(.*)\\);\\}catch");
		for (int i = 0; i < 500 && result.getInt("status") == 0 && result.getBoolean("keepCallback"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = prompt("", "bridge_poll:");
			Matcher m = Pattern.compile("^.*$", Pattern.MULTILINE).matcher(js == null ? "" : js);
			while (m.find()) {
				Matcher c = callback.matcher(m.group());
				if (c.find()) {
					result = new JSONObject(c.group(1));
				}
			}
			Thread.sleep(20);
		}
		assertEquals(1, result.getInt("status"));
		return result.getJSONObject("message");
	}

	String prompt(String message, String defaultValue) {
		final String[] answer = new String[1];
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		assertTrue(chrome.onJsPrompt(webView, pageUrl, message, defaultValue, result));
		return answer[0];
	}

	JSONObject login(String account, String password) throws Exception {
		open(() -> call(() -> sdk.login(app, listener("login"))), "login");
		exec("LoginService", "getLoginHistoryWithGame", "{\"accountType\":0}");
		JSONObject answer = exec("LoginService", "login", "{\"account\":\"" + account + "\",\"password\":\"" + password
				+ "\",\"accountType\":0,\"rememberPassword\":true,\"isAutoLogin\":false}");
		if (answer.getBoolean("success")) {
			exec("LoginService", "exitSdk", "{}");
			await("login:0");
		}
		return answer;
	}

	void register(String name, String password) throws Exception {
		open(() -> call(() -> sdk.login(app, listener("login"))), "login");
		assertTrue(exec("LoginService", "register", "{\"name\":\"" + name + "\",\"nickName\":\"\",\"password\":\"" + password
				+ "\",\"email\":\"\",\"mobile\":\"\"}").getBoolean("success"));
		exec("LoginService", "doLoginForRegister", "{}");
		exec("LoginService", "exitSdk", "{}");
		await("login:0");
	}

	interface SdkCall {
		void run() throws Exception;
	}

	static void call(SdkCall call) {
		try {
			call.run();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void a_initReportsServerDownThenSucceeds() throws Exception {
		init("127.0.0.1:1");
		await("init:-100");
		assertFalse(GlobalState.initialized);
		// the old SDK's files, written where it kept them: ucid and version 2 game accounts, and the 1.x store on the card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SQLiteDatabase old = legacy(new File(Environment.getExternalStorageDirectory(), "ucgamesdkucid"), "ucgamesdktableuser",
				UserColumns.userName, UserColumns.password, UserColumns.accessToken, UserColumns.refreshToken, UserColumns.lastLogin,
				UserColumns.autoLogin, UserColumns.tokenExpiredTimeInSecs);
		old.execSQL("INSERT INTO ucgamesdktableuser VALUES (1, 'carl', '', '', '', 7000, 0, 0)");
		old.setVersion(1);
		old.close();
		old = legacy(app.getDatabasePath("ucgamesdkuser"), "ucgamesdktableuser", LegacyUcidColumns.COLUMN_USERNAME,
				LegacyUcidColumns.COLUMN_PASSWORD, LegacyUcidColumns.COLUMN_LASTLOGIN);
		old.execSQL("INSERT INTO ucgamesdktableuser VALUES (1, '100777', ?, 5000)", new Object[] { Codec.encrypt("pw7", "") });
		old.close();
		old = legacy(app.getDatabasePath("ucgamesdkgameaccount"), "ucgamesdkgameaacount", LegacyAccountColumns.COLUMN_USERNAME,
				LegacyAccountColumns.COLUMN_PASSWORD, LegacyAccountColumns.COLUMN_LASTLOGIN, LegacyAccountColumns.COLUMN_AUTOLOGIN,
				LegacyAccountColumns.COLUMN_BINDEDUCID, LegacyAccountColumns.COLUMN_UPDATEPWDFLAG, LegacyAccountColumns.COLUMN_GAMEID);
		old.execSQL("INSERT INTO ucgamesdkgameaacount VALUES (1, 'hero', ?, 6000, 1, '100888', 1, 0)",
				new Object[] { ByteCipher.cipher(Codec.encode("gpw")) });
		old.setVersion(2);
		old.close();
		init("127.0.0.1:" + server.getPort());
		await("init:0");
		assertTrue(GlobalState.initialized);
		assertFalse(app.getDatabasePath("ucgamesdkuser").exists());
		assertFalse(app.getDatabasePath("ucgamesdkgameaccount").exists());
		// migrated into the card copy, then synced to the internal one; the 1.x store synced too
		assertEquals("carl", ((UpdateRecord) DaoFactory.createAccountDao().queryByLastLogin(0).get(0)).getName());
		for (int where = 0; where < 2; where++) {
			LoginState ucid = (LoginState) DaoFactory.createUcidHistoryDao().queryHistories(where).get(0);
			assertEquals("100777/pw7", ucid.getAccount() + "/" + ucid.getPassword());
		}
		AccountInfo game = (AccountInfo) DaoFactory.createGameUserHistoryDao().queryAll().get(0);
		assertEquals("hero/gpw/100888", game.getAccount() + "/" + game.getPassword() + "/" + game.getSessionToken());
		for (int i = 0; i < 500 && !RexResourceController.initCallback.isDone(); i++) {
			Thread.sleep(20);
		}
		assertTrue(RexResourceController.hasEntryUrl("login"));
		// the resource update check: nothing is fetched while versions match; a newer node is downloaded,
		// then unzipped when a screen opens
		RexProjDao projects = new RexProjDao();
		RexResourceController.checkDownload(24, false);
		for (int i = 0; i < 200 && SdkPreference.getRexLastUpdateTime() == 0; i++) {
			Thread.sleep(20);
		}
		assertNull(projects.findFinished());
		server.publish("pay", "2", "pay.html", Collections.singletonMap("pay.html", "<p>v2</p>".getBytes()));
		SdkPreference.setRexLastUpdateTime(0);
		RexResourceController.checkDownload(24, false);
		for (int i = 0; i < 200 && projects.findFinished() == null; i++) {
			Thread.sleep(20);
		}
		File page = new File(app.getFilesDir(), "ucgamesdk/ui/sdkui/pay/pay.html");
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("充值"));
		open(() -> call(() -> sdk.enterUI(app, "pay", listener("ui"))), "pay");
		assertEquals("<p>v2</p>", new String(Files.readAllBytes(page.toPath())));
	}

	@Test
	public void b_loginRegisterAndWrongPassword() throws Exception {
		register("alice", "pw1");
		String sid = sdk.getSid();
		assertTrue(sid.length() > 8);
		calls.clear();
		JSONObject wrong = login("alice", "nope");
		assertFalse(wrong.getBoolean("success"));
		assertEquals("密码错误", wrong.getString("msg"));
		GlobalState.loggedIn = false;
		JSONObject right = login("alice", "pw1");
		assertEquals(right.getJSONObject("data").getString("sid"), sdk.getSid());
		assertNotEquals(sid, sdk.getSid());
		await("login:-600");
		assertFalse(calls.contains("login:-200"));
		open(() -> call(() -> sdk.login(app, listener("login"))), "login");
		assertEquals("账号已被注册", exec("LoginService", "register",
				"{\"name\":\"alice\",\"password\":\"x\"}").getString("msg"));
	}

	@Test
	public void bb_gameAccountLoginIsVerifiedAndBound() throws Exception {
		IGameUserLogin game = (user, password) -> {
			GameUserLoginResult result = new GameUserLoginResult();
			result.setLoginResult("secret".equals(password) ? 0 : -201);
			result.setSid(server.gameSession(user));
			return result;
		};
		open(() -> call(() -> sdk.login(app, listener("login"), game, "hero")), "login");
		String params = "{\"account\":\"hero\",\"accountType\":1,\"rememberPassword\":true,\"password\":";
		assertEquals("账号或密码错误，请重新输入", exec("LoginService", "login", params + "\"bad\"}").getString("msg"));
		JSONObject bound = exec("LoginService", "login", params + "\"secret\"}").getJSONObject("data");
		assertEquals(bound.getString("sid"), sdk.getSid());
		exec("LoginService", "exitSdk", "{}");
		await("login:0");
		// the account made for the game account is a platform account with the password handed out
		assertTrue(login(bound.getString("gameName"), bound.getString("password")).getBoolean("success"));
	}

	@Test
	public void c_payEndsUnpaid() throws Exception {
		register("bob", "pw");
		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.setAllowContinuousPay(true);
		paymentInfo.setRoleId("1200");
		paymentInfo.setCustomInfo("1200|5");
		paymentInfo.setServerId(0);
		open(() -> call(() -> sdk.pay(app, paymentInfo, listener("pay"))), "pay");
		JSONObject info = exec("PayService", "getPaymentInfo", "{}").getJSONObject("data");
		assertEquals("1200|5", info.getString("callbackInfo"));
		JSONObject order = exec("SdkServerService", "callSdkServer", "{\"service\":\"pay.page.wap.create\",\"data\":"
				+ "{\"payWay\":0,\"payAmount\":10,\"callbackInfo\":\"1200|5\",\"roleId\":\"1200\"}}");
		assertFalse(order.getBoolean("success"));
		String orderId = order.getJSONObject("data").getString("orderId");
		exec("PayService", "payNotifyCp", "{\"orderId\":\"" + orderId + "\",\"orderAmount\":10,\"payWay\":0,"
				+ "\"payWayName\":\"固定金额支付\",\"code\":" + order.getInt("code") + "}");
		await("pay:-2");
		assertEquals(orderId, ((OrderInfo) data.get("pay:-2")).getOrderId());
		assertEquals("unpaid", server.order(orderId).getString("status"));
		exec("PayService", "exitSdk", "{}");
		await("pay:-500");
		assertFalse(calls.contains("pay:0"));
		// the phone-bill pay's auth record is read back by the SIM's imsi
		GameInfo auth = new GameInfo();
		auth.setTitle("460001");
		auth.setPageIndex(30);
		auth.setPageSize(20);
		DaoFactory.createCmccAuthDao().save(auth);
		GameInfo stored = DaoFactory.createCmccAuthDao().findByImsi("460001");
		assertEquals(30 + "/" + 20, stored.getPageIndex() + "/" + stored.getPageSize());
	}

	@Test
	public void d_userCenterChangesPasswordAndLogsOut() throws Exception {
		register("carol", "old");
		sdk.setLogoutNotifyListener(listener("exit"));
		ExInfo exInfo = new ExInfo();
		exInfo.setCpServiceContact("客服电话：000-0000-0000");
		open(() -> call(() -> sdk.enterUserCenter(app, listener("userCenter"), exInfo)), "userCenter");
		JSONObject user = exec("CommonService", "getCurrUser", "{}").getJSONObject("data");
		assertEquals("carol", user.getString("gameName"));
		assertEquals(sdk.getSid(), user.getString("sid"));
		assertEquals("原密码错误", exec("LoginService", "changePassword",
				"{\"oldPassword\":\"bad\",\"password\":\"new\"}").getString("msg"));
		assertTrue(exec("LoginService", "changePassword", "{\"oldPassword\":\"old\",\"password\":\"new\"}")
				.getBoolean("success"));
		// a stale session: the server answers 11 and the SDK opens its login screen
		String sid = sdk.getSid();
		GlobalState.sid = "stale";
		assertEquals(11, exec("LoginService", "changePassword", "{\"oldPassword\":\"new\",\"password\":\"x\"}").getInt("code"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("login", shadowOf(app).getNextStartedActivity().getStringExtra("h5EntryKey"));
		GlobalState.sid = sid;
		exec("LoginService", "logoutNotifyCp", "{\"code\":1,\"msg\":\"注销\"}");
		exec("LoginService", "loginNotifyCp", "{\"code\":0,\"msg\":\"已注销\"}");
		exec("LoginService", "exitSdk", "{}");
		await("exit:0");
		await("login:-200");
		await("userCenter:0");
		assertEquals("", sdk.getSid());
		GlobalState.loggedIn = false;
		login("carol", "new");
	}

	@Test
	public void e_otherApiCallsReachTheirCallbacks() throws Exception {
		register("dave", "pw");
		register("erin", "pw");
		server.befriend("erin", "dave");
		sdk.isUCVip(app, listener("vip"));
		sdk.getUCVipInfo(app, listener("vipInfo"));
		sdk.getUCZoneFriendList(app, 0, 0, 10, listener("friends"));
		sdk.notifyZone("s1", "r1", "hero");
		await("vip:0");
		await("vipInfo:0");
		await("friends:0");
		assertEquals(Boolean.FALSE, data.get("vip:0"));
		assertEquals(1, ((UCFriendList) data.get("friends:0")).getTotalCount());
		for (int i = 0; i < 100 && server.gameData().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals("notifyZone", server.gameData().get(0).getString("category"));
		// a stale sid: VIP answers -11; the session refresh signs in again with the kept account
		GlobalState.sid = "stale";
		sdk.isUCVip(app, listener("vip"));
		await("vip:-11");
		assertTrue(LoginController.refreshLogin());
		assertNotEquals("stale", sdk.getSid());

		sdk.enterUI(app, "nope", listener("nope"));
		await("nope:-2");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.createFloatButton(game, listener("float"));
		sdk.showFloatButton(game, 0, 30, true);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		ViewGroup floater = (ViewGroup) windows.get(windows.size() - 1);
		View button = floater.getChildAt(0) instanceof FloaterButton ? floater.getChildAt(0)
				: ((ViewGroup) floater.getChildAt(0)).getChildAt(0);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) floater.getLayoutParams();
		int startX = at.x;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// a tap whose finger drifts 3 px, below the drag threshold, leaves the button where it was
		for (int i = 0; i < 3; i++) {
			Thread.sleep(30);
			button.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 8, 5, 0));
		}
		assertEquals(startX, at.x);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewWithTag("userCenter").performClick();
		await("float:-700");
		assertEquals("userCenter", shadowOf(app).getNextStartedActivity().getStringExtra("h5EntryKey"));
		sdk.destoryFloatButton(game);
		sdk.setDebugConfig(new JSONObject("{\"devMode\":false,\"rexUpdateEnable\":true}"));
		assertTrue(RexResourceController.updateEnabled);
	}

	@Test
	public void f_finishedLogsAreUploaded() throws Exception {
		GlobalState.appContext = app;
		UCLogger.logError("SdkJobsTest", "upload", "test", "an error to upload");
		File dir = new File(LogWriter.buildLogPath(LogKind.ERROR, LogLocation.INTERNAL));
		File log = new File(dir, LogWriter.buildLogFileName(LogKind.ERROR));
		File finished = new File(dir, "finished-" + log.getName());
		assertTrue(log.renameTo(finished));
		UploadLogCtrl.startUpload();
		for (int i = 0; i < 200 && finished.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(finished.exists());
		String uploaded = server.logs().get(server.logs().size() - 1).getString("content");
		assertTrue(new String(Base64.getDecoder().decode(uploaded), "UTF-8").contains("an error to upload"));
	}

	static SQLiteDatabase legacy(File file, String table, String... columns) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
		return db;
	}
}
