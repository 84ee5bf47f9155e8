/*
 * Hosts a MIDlet game in an Android activity and gives it screen size, resource lookup, payment,
 * login and UI-thread services through the Connection methods. onCreate shows a splash view and
 * starts SDK initialization. The first onResume starts a LayoutWaitThread, which waits for the
 * view's layout and then builds and starts the MIDlet; later resumes reattach that MIDlet instead.
 * The static flags are shared with that thread and with the SDK callbacks.
 */
package sky.aoshi.app.uc;

import IxviLix.SwordMIDlet;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.net.conn.Connection;
import app.ui2.ScreenInfo;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLayoutMode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import midp.core.midlet.Midlet;
import midp.core.platform.Platform;
import app.ui3.MenuEntry;
import app.ui3.Page;
import app.ui3.PageHost;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class J2ABMIDletActivity extends Activity implements Connection {
	private Handler handler;
	private ScreenInfo midletHost;
	/**
	 * A menu created before the MIDlet host exists is parked here until createMidlet hands it
	 * over.
	 */
	private Menu pendingMenu;
	/**
	 * This is the thread that ran onCreate; post runs tasks inline when called on it.
	 */
	private Thread uiThread;
	public static J2ABMIDletActivity instance;

	/**
	 * Shared across activity instances and written by LayoutWaitThread; it stays null until the
	 * first start finishes, and onResume branches on it.
	 */
	static Midlet midlet;
	private static boolean starting;
	static boolean sdkInitialized = false;
	static boolean loggedIn = false;

	public J2ABMIDletActivity() {
		instance = this;
	}

	/**
	 * Runs on the LayoutWaitThread and never returns null, because a construction failure is
	 * rethrown.
	 */
	final Midlet createMidlet() {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = this.getClass().getResourceAsStream("/ao.cfg");
			// A missing resource gives a null stream, so load throws and the defaults below are
			// used.
			properties.load(in);
		} catch (Exception e) {
			properties.setProperty("Channel", "65");
			properties.setProperty("SubChannel", "0");
			properties.setProperty("MIDlet-Version", "1.5.2");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		Platform.setPlatform("AOSHI");
		this.getClassLoader();
		Midlet.activity = this;// 此处设置当前所有的Activity
		Midlet.context = this;
		Midlet.properties = properties;
		ScreenInfo.windowManager = getWindowManager();
		SwordMIDlet midlet;
		try {
			midlet = new SwordMIDlet();
		} catch (Exception e) {
			throw new RuntimeException("unable to load class AOSHI", e);
		}

		// 设置全局的MENU
		synchronized (this) {
			// Runs under the monitor it shares with onCreateOptionsMenu, so a parked menu is
			// either passed on here or set directly there, and is never lost.
			midletHost = new ScreenInfo(midlet, pendingMenu);
			this.pendingMenu = null;
		}

		return midlet;
	}

	@Override
	public final int getCount() {
		// Returns the width of the splash view, which is 0 until the view is laid out.
		return gameView.getWidth();
	}

	/**
	 * 通过反射按名称查找资源ID，格式为 类型.名称
	 */
	@Override
	public final int indexOf(String name) {
		// For "layout.splash" this loads sky.aoshi.app.uc.R$layout and reads its public splash
		// field. Only the first two parts are used, and case must match exactly.
		String[] names = name.split("\\.");
		String cl = R.class.getName() + "$" + names[0];

		Class<?> clazz;
		try {
			clazz = Class.forName(cl);
		} catch (Exception e) {
			throw new RuntimeException("no class " + cl);
		}
		try {
			Field field = clazz.getField(names[1]);
			return field.getInt(null);
		} catch (Exception e) {
			throw new RuntimeException("no field " + names[1] + " in "
					+ clazz.getName());
		}

	}

	/**
	 * 提供支付的功能
	 */
	@Override
	public final void setSize(int paraTop, int paraLeft) {
		// For example, setSize(500, 42) sends role id "42" and custom info "42|500"; PayCallback
		// handles the order result.
		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.setAllowContinuousPay(true);
		paymentInfo.setRoleId("" + paraLeft);
		paymentInfo.setCustomInfo(paraLeft + "|" + paraTop);
		paymentInfo.setServerId(0);
		try {
			UCGameSDK.defaultSDK().pay(getApplicationContext(), paymentInfo,
					new PayCallback(this));
		} catch (UCCallbackListenerNullException ignored) {
		}
	}

	/**
	 * Shared with ActivityRunnable, so the caller waiting in post and the UI thread running the
	 * task use one monitor.
	 */
	final Object lock = new Object();

	@Override
	public final void post(Runnable runnable) {
		// Waiting on the UI thread would block the very thread that must run the task, so it runs
		// inline instead.
		if (Thread.currentThread() == uiThread) {
			runnable.run();
		} else {
			final Runnable task = runnable;
			// The wait loop rechecks this flag, which covers spurious wakeups and the extra notify
			// from ActivityRunnable.
			final boolean[] done = new boolean[1];
			ActivityRunnable r = new ActivityRunnable(this, new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						// Set in finally, so a task that throws still releases the waiting caller.
						synchronized (lock) {
							done[0] = true;
							lock.notifyAll();
						}
					}
				}
			});
			// Posting while holding the lock makes the UI thread wait until lock.wait releases it,
			// so the completion signal cannot be missed.
			synchronized (lock) {
				handler.post(r);
				try {
					while (!done[0]) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					// An interrupt ends the wait, so post can return before the task has run.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void refresh() {
		try {
			ExInfo exInfo = new ExInfo();
			exInfo.setCpServiceContact("客服电话：000-0000-0000");
			UCGameSDK.defaultSDK().enterUserCenter(getApplicationContext(),
					new UserCenterCallback(this), exInfo);
		} catch (UCCallbackListenerNullException ignored) {
		}
	}

	/**
	 * 获得唯一的SESSION
	 */
	@Override
	public final String getSessionId() {
		// Returns null until LoginCallback reports a successful login.
		return loggedIn ? UCGameSDK.defaultSDK().getSid() : null;
	}

	/**
	 * 重新登录帐号
	 */
	@Override
	public final void reset() {
		try {
			// The result arrives later through LoginCallback.
			UCGameSDK.defaultSDK().login(getApplicationContext(),
					new LoginCallback(this));
		} catch (UCCallbackListenerNullException e) {
			loggedIn = false;
		}
	}

	@Override
	public final int size() {
		return gameView.getHeight();
	}

	@Override
	public final boolean isEmpty() {
		return sdkInitialized;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	View gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		handler = new Handler();
		uiThread = Thread.currentThread();
		LayoutInflater inflater = getLayoutInflater();
		gameView = inflater.inflate(R$layout.splash, null, false);// 开机画面
		setContentView(gameView);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(0); // 平台分配
		gpi.setGameId(0); // 平台UC游戏ID
		gpi.setServerId(0); // 游戏服务器ID
		try {
			UCGameSDK.defaultSDK().setFullScreen(true);
			UCGameSDK.defaultSDK().setLoginLayoutMode(getApplicationContext(),
					UCLayoutMode.FullSize);
			// Initialization completes asynchronously; InitCallback records the result, and a
			// rejected listener counts as failure.
			UCGameSDK.defaultSDK().initSDK(getApplicationContext(),
					UCLogLevel.ERROR, false, gpi, new InitCallback(this));
		} catch (UCCallbackListenerNullException e) {
			sdkInitialized = false;
		}
	}

	/**
	 * 这里监听MENU常驻按钮
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before ScreenInfo exists the menu is parked, and createMidlet passes it to ScreenInfo.
		synchronized (this) {
			if (midletHost != null || midlet != null) {
				ScreenInfo.setMenu(menu);
			} else {
				pendingMenu = menu;
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 这里监听各种按钮的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back fires the current page's menu entry with id 1, if there is one, and the key is
		// consumed; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			PageHost pageHost = PageHost.of(midlet);
			Page page = pageHost != null ? pageHost.getPage() : null;
			if (page != null) {
				for (Object item : page.getMenuEntries()) {
					MenuEntry menu = (MenuEntry) item;
					if (menu.getId() == 1) {
						page.getMenuListener().onMenuSelected(menu);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		try {
			if (midlet != null) {
				midlet.freeze();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When freezing fails, rethrowing means super.onPause is never reached.
			throw new RuntimeException("unable to freeze app", e);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (midlet == null) {
			// One wait thread, and so one MIDlet, however often resume comes before it exists.
			if (!starting) {
				starting = true;
				new LayoutWaitThread(this).start();
			}
		} else {
			// A recreated activity is a new instance, so the shared MIDlet and the Midlet statics
			// are pointed at this one before startApp.
			try {
				Midlet.activity = this;// 此处设置当前所有的Activity
				Midlet.context = this;
				midlet.attach(this);
				midlet.startApp();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
	}
}
