/*
 * Process-wide SDK state kept in public static fields that other classes read and write directly,
 * plus a main-thread Handler for posting work to the UI thread. saveGlobals and restoreGlobals
 * reflect over this class's own declared fields. They copy each static non-final field into a
 * Bundle and back, keyed by field name, so callers can carry the state through something like
 * saved instance state. A new field is included automatically if its type is primitive, String or
 * Serializable. Any other type matches no branch and is skipped.
 */
package cn.uc.gamesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.FlagStateBean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在静态域中记录全局状态
 * 
 */
public class GlobalState {

	private static final String LOG_TAG = "GlobalVars";

	/**
	 * Bound to the main looper when the class loads. Handler is not Serializable, so save and
	 * restore skip this field, and the same holds for appContext.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	// Application Context
	public static Context appContext = null;

	// initSDK传入的debuggable（是否调试）
	public static boolean debuggable = false;
	// 调试开关
	public static boolean debugMode = false;
	// 游戏参数
	public static GameParamInfo gameParams = null;
	// 游戏的AppKey
	public static String appKey = null;
	// 用户登录的sid
	public static String sid = "";
	// 用户的ucid
	public static int ucid = 0;
	// 渠道号
	public static String channelId = "";
	// 登录用户的昵称
	public static String userNickname = "";
	// 登录历史中记录的账号
	public static String loginAccount = "";

	// 登录账号是否使用随机密码
	public static boolean isRandomPassword = false;
	// 登录账号的随机密码
	public static String randomPassword = "";
	// 用户昵称
	public static String nickName = "";

	// 支付信息
	public static PaymentInfo paymentInfo = null;
	// notifyZone传入的角色ID
	public static String roleId = "";
	// notifyZone传入的角色名称
	public static String roleName = "";

	// 最近一次成功登录所用的登录信息
	public static FlagStateBean lastLogin = null;
	// ui-style
	public static UCUIStyle uiStyle = UCUIStyle.STANDARD;
	// 是否已初始化成功
	public static boolean initialized = false;
	// 是否已登录
	public static boolean loggedIn = false;
	// 当前网络是否可用
	public static boolean networkAvailable = false;

	// 统计事件的开始时间
	public static HashMap statStartTimes = new HashMap();
	// 不上传的统计命令（前缀）列表
	public static ArrayList ignoredStatCommands = new ArrayList();
	// 资源配置选项（rex config option）
	public static String rexConfigOption = "";

	// 屏幕的方向
	public static UCOrientation orientation = UCOrientation.PORTRAIT;

	// 菜单的通知计数（按类型）
	public static HashMap notificationCounts = new HashMap();

	/**
	 * 保存上面所有非final的静态变量到bundle
	 */
	public static void saveGlobals(Bundle bundle) {
		// A null bundle makes this a no-op. LOG_TAG is skipped because it is final. HashMap and
		// ArrayList fields such as statStartTimes, and enum fields such as orientation, are stored
		// through putSerializable. Other object fields are stored only if their declared type
		// implements Serializable.
		if (bundle != null) {
			try {
				Field[] fields = GlobalState.class.getDeclaredFields();
				for (Field field : fields) {
					int modifiers = field.getModifiers();
					Class type = field.getType();
					String name = field.getName();
					// Bundle keys are the field names, so renaming a field loses its saved value
					// on restore.
					if (Modifier.isStatic(modifiers)
							&& !Modifier.isFinal(modifiers)) {
						if (type.isPrimitive()) {
							if (type.equals(int.class)) {
								bundle.putInt(name, field.getInt(null));
							} else if (type.equals(boolean.class)) {
								bundle.putBoolean(name, field.getBoolean(null));
							} else if (type.equals(byte.class)) {
								bundle.putByte(name, field.getByte(null));
							} else if (type.equals(char.class)) {
								bundle.putChar(name, field.getChar(null));
							} else if (type.equals(short.class)) {
								bundle.putShort(name, field.getShort(null));
							} else if (type.equals(float.class)) {
								bundle.putFloat(name, field.getFloat(null));
							} else if (type.equals(double.class)) {
								bundle.putDouble(name, field.getDouble(null));
							} else if (type.equals(long.class)) {
								bundle.putLong(name, field.getLong(null));
							}
						} else {
							if (type.equals(String.class)) {
								bundle.putString(name, (String) field.get(null));
							} else if (Serializable.class.isAssignableFrom(type)) {
								bundle.putSerializable(name,
										(Serializable) field.get(null));
							}
						}
					}
				}
			} catch (Exception ex) {
				// The first reflection failure ends the loop. Fields after it are not saved, and
				// values already put remain in the bundle.
				UCLogger.logErrorWithException(LOG_TAG, "save",
						"unknown error", "保存全局变量出错！", ex);
			}
		}
	}

	/**
	 * 从bundle中恢复上面的静态变量
	 */
	public static void restoreGlobals(Bundle bundle) {
		// Mirror of saveGlobals. A field missing from the bundle is overwritten, not kept:
		// primitives become 0 or false, and Strings and Serializables become null. For example,
		// sid turns from "" into null.
		if (bundle != null) {
			try {
				Field[] fields = GlobalState.class.getDeclaredFields();
				for (Field field : fields) {
					int modifiers = field.getModifiers();
					Class type = field.getType();
					String name = field.getName();
					if (Modifier.isStatic(modifiers)
							&& !Modifier.isFinal(modifiers)) {
						if (type.isPrimitive()) {
							if (type.equals(int.class)) {
								field.setInt(null, bundle.getInt(name, 0));
							} else if (type.equals(boolean.class)) {
								field.setBoolean(null,
										bundle.getBoolean(name, false));
							} else if (type.equals(byte.class)) {
								field.setByte(null, bundle.getByte(name,
										(byte) 0));
							} else if (type.equals(char.class)) {
								field.setChar(null, bundle.getChar(name,
										(char) 0));
							} else if (type.equals(short.class)) {
								field.setShort(null, bundle.getShort(name,
										(short) 0));
							} else if (type.equals(float.class)) {
								field.setFloat(null, bundle.getFloat(name, 0));
							} else if (type.equals(double.class)) {
								field.setDouble(null,
										bundle.getDouble(name, 0));
							} else if (type.equals(long.class)) {
								field.setLong(null, bundle.getLong(name, 0));
							}
						} else {
							// Fields that match neither branch, such as appContext and
							// mainHandler, keep their live values through a restore.
							if (type.equals(String.class)) {
								field.set(null, bundle.getString(name));
							} else if (Serializable.class.isAssignableFrom(type)) {
								field.set(null, bundle.getSerializable(name));
							}
						}
					}
				}
			} catch (Exception ex) {
				// As in saving, the first failure stops the loop. Earlier fields are already
				// overwritten and later ones keep their current values.
				UCLogger.logErrorWithException(LOG_TAG, "read",
						"unknown error", "恢复全局变量出错！", ex);
			}
		}
	}
}
