/*
 * Picks a navigation-bar JSON config for a page URL. Each call to getUIConfigByUrl first lets
 * loadTbUIConfig reopen the config file and rebuild the shared maps when the file's reported size
 * differs from the last load. The H5 package copy is tried first and the bundled asset is the
 * fallback. The URL is then looked up in the URL-to-name cache. On a miss, findConfigForFeature
 * tests each unit's regex list in file order, caches the winning name (or "default"), and returns
 * that unit's config. All state is static and shared between calls.
 */
package cn.uc.gamesdk.c.config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.log.UCLogger;

/** 加载导航条配置。 */
public class NavConfigLoader {

	private static final String LOG_TAG = "UIRexUIConfig";
	/** 导航条配置-assets 中的tb_ui_config文件的路径 */
	private static final String ASSET_CONFIG_PATH = "ucgamesdk/config/tb_ui_config.json";
	/** 导航条配置-h5中的tb_ui_config文件的路径 */
	private static final String H5_CONFIG_PATH = "conf/tb_ui_config.json";

	// json文件中常量定义
	private static final String NAME_KEY = "name";
	private static final String DEFAULT_KEY = "default";
	private static final String CONFIG_KEY = "config";
	private static final String MATCH_KEY = "match";

	// 本地文件路径前缀
	private static final String FILE_PREFIX = "file://";

	// tb_ui_config.json文件大小，用于检查文件是否修改
	private static int lastFileSize = 0;
	// 根据name属性存入的导航条配置单元
	private static LinkedHashMap configByName = new LinkedHashMap<>();
	// 根据匹配功能url存入的name属性，用于缓存匹配结果
	private static HashMap matchedNameByFeature = new HashMap<>();
	// 根据name属性存入的正则表达式
	private static LinkedHashMap matchRegexesByName = new LinkedHashMap<>();

	/** 获取导航条配置 */
	private static InputStream openConfigStream() {
		InputStream is = null;
		// H5压缩包中的配置优先
		try {
			// 打开H5中的配置文件
			is = UIRexCtrlConf.getFileInCurrentRexProj(H5_CONFIG_PATH);
		} catch (IOException e) {
			// Only an IOException from the H5 lookup leads to the asset fallback.
			UCLogger.logWarn(LOG_TAG, "getTbUIConfig", "导航条配置-H5中找不到");
			// H5压缩包中没有找到该文件时，打开assets中的默认配置
			try {
				is = AppUtils.openAsset(ASSET_CONFIG_PATH);
			} catch (IOException e1) {
				UCLogger.logWarn(LOG_TAG, "getTbUIConfig", "导航条配置-asset默认配置中找不到");
			}
		}
		// Null when neither source could be opened; loadTbUIConfig then returns early, and the
		// maps from the previous load stay in use.
		return is;
	}

	/** 去掉本地url（file://开头）中当前资源工程路径的前缀部分 */
	public static String stripFilePrefix(String url) {
		if (url != null) {
			if (url.startsWith(FILE_PREFIX)) {
				url = url.replace(UIRexCtrlConf.currentRexProjUrl, "");
			}
		}
		return url;
	}


	/**
	 * 在一个map中查找指定功能对应的配置。
	 * 	@param feature 要寻找配置的功能
	 * 	@param configByName 根据name属性存入的导航条配置json内容
	 * 	@param matchRegexesByName 根据name属性存入的正则表达式json内容
	 * 	@return 参数feature指定的功能对应的配置
	 * 	@throws JSONException 读取匹配规则出错时抛出异常
	 */
	private static JSONObject findConfigForFeature(String feature,
			HashMap configByName, HashMap matchRegexesByName)
			throws JSONException {

		// 要添加配置的功能feature为空，使用默认导航条
		if (StringUtil.isEmpty(feature)) {
			// An empty feature goes straight to the "default" unit and is not cached; the result
			// is null if no unit has that name.
			return (JSONObject) configByName.get(DEFAULT_KEY);
		}

		// With the LinkedHashMap built by loadTbUIConfig, units are visited in file order, so the
		// first matching unit wins even if a later one also matches.
		Iterator entryIter = matchRegexesByName.entrySet().iterator();

		while (entryIter.hasNext()) {
			// 遍历，查找是否有匹配的name
			Map.Entry entry = (Map.Entry) entryIter.next();
			// 获取匹配相关的key，即name属性
			String uiConfigKey = (String) entry.getKey();
			// 匹配相关的value，即正则表达式
			JSONArray matchArr = (JSONArray) entry.getValue();
			int len = matchArr.length();
			for (int i = 0; i < len; i++) {
				// 获取配置的匹配关键字
				String matchRegex = matchArr.getString(i);
				Pattern pt = null;
				try {
					// Patterns are compiled on every lookup, and matches() needs the whole feature
					// to match, not a part. An invalid pattern throws inside this try, is printed,
					// and the remaining patterns are still tried.
					pt = Pattern.compile(matchRegex);
					Matcher mt = pt.matcher(feature);
					if (mt.matches()) {
						// Cached so that later calls for the same URL skip regex matching until a
						// reload clears the map.
						matchedNameByFeature.put(feature, uiConfigKey);
						UCLogger.logDebug(LOG_TAG, "match", "成功， matchRegex = "
								+ matchRegex + ", uiConfig = " + uiConfigKey
								+ ",matchFeature = " + feature
								+ ", config = "
								+ ((JSONObject) configByName.get(uiConfigKey)).toString());
						return (JSONObject) configByName.get(uiConfigKey);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Misses are cached as "default" too, so an unmatched URL is not tested again.
		matchedNameByFeature.put(feature, DEFAULT_KEY);
		UCLogger.logDebug(LOG_TAG, "match", "失败， 使用默认导航配置");
		return (JSONObject) configByName.get(DEFAULT_KEY);
	}

	/**
	 * 根据url获取导航条配置。
	 * 
	 * @return 返回一个JSONObject
	 */
	public static JSONObject getUIConfigByUrl(String url) {

		UCLogger.logDebug(LOG_TAG, "getUIConfigByUrl", "导航条配置-uiCurRexProjUrl = "
				+ UIRexCtrlConf.currentRexProjUrl);

		// 本地url需要去掉当前资源工程路径的前缀
		if (url != null) {
			// A null URL is replaced by the empty string, which findConfigForFeature maps to the
			// default unit.
			if (url.startsWith(FILE_PREFIX)) {
				url = url.replace(UIRexCtrlConf.currentRexProjUrl, "");
			}
		} else {
			// url为空时使用空串匹配
			url = "";
		}

		// The reload runs before the cache lookup because a reload clears the cache, so a cached
		// name never refers to an older file.
		JSONObject uiConfig = null;
		// 每次获取时从文件中读取配置，如果文件大小改变就重新读取配置
		loadTbUIConfig();

		// 先从缓存中查找已匹配过的配置单元
		if (null != matchedNameByFeature
				&& matchedNameByFeature.containsKey(url)) {
			String name = (String) matchedNameByFeature.get(url);
			// A cached name that is no longer in configByName falls through to a fresh match.
			if (configByName.containsKey(name)) {
				uiConfig = (JSONObject) configByName.get(name);
				UCLogger.logDebug(LOG_TAG, "getUIConfigByUrl",
						"导航条配置。从缓存获取config=" + uiConfig);
				return uiConfig;
			}
		}

		uiConfig = matchConfig(url);
		return uiConfig;
	}

	/** 若文件有改动 则重新加载配置 */
	private static void loadTbUIConfig() {
		InputStream is = openConfigStream();
		if (is == null) {
			return;
		}
		try {
			// The byte count from available() is the only change signal, so an edit that keeps the
			// same count is not reloaded.
			int curLength = is.available();
			UCLogger.logDebug(LOG_TAG, "loadTbUIConfig", "文件大小 = " + curLength);
			if (curLength != lastFileSize) {
				UCLogger.logDebug(LOG_TAG, "getTbUIConfig",
						"检查到文件大小改变，重新加载配置");
				// The size is stored before parsing, so after a parse error the same file is not
				// retried until its size changes.
				lastFileSize = curLength;
				// The cache is cleared together with both maps so that cached names always belong
				// to the current file.
				matchedNameByFeature.clear();
				configByName.clear();
				matchRegexesByName.clear();

				String json = IoUtils.readStream(is);
				JSONArray jsonArr = new JSONArray(json);
				UCLogger.logDebug(LOG_TAG, "getTbUIConfig",
						"导航条配置-解析成功 jsonArr  = " + jsonArr.toString()
								+ "， 长度 = " + jsonArr.length());

				int len1 = jsonArr.length();
				for (int index = 0; index < len1; index++) {
					JSONObject jsonObj = jsonArr.getJSONObject(index);
					// Each of these getters throws JSONException when its key is missing or has
					// the wrong type. That stops the loop, and the units stored so far remain.
					String name = jsonObj.getString(NAME_KEY);
					JSONObject config = jsonObj.getJSONObject(CONFIG_KEY);
					JSONArray match = jsonObj.getJSONArray(MATCH_KEY);

					// 存入两个map
					if (configByName.containsKey(name)) {
						// For duplicate names the first unit wins; later ones are skipped and
						// their match lists are ignored.
						UCLogger.logWarn(LOG_TAG, "getTbUIConfig",
								"导航条配置-存在name属性相同的配置单元，请检查配置文件");
						continue;
					}
					configByName.put(name, config);
					matchRegexesByName.put(name, match);
				}
			}
		} catch (IOException e) {
			UCLogger.logWarnWithException(LOG_TAG, "getTbUIConfig",
					"导航条配置-解析失败 ", e);
		} catch (JSONException e) {
			UCLogger.logWarnWithException(LOG_TAG, "getTbUIConfig",
					"导航条配置-解析失败 ", e);
		} finally {
			// Runs on every path, including after parse errors.
			IoUtils.closeQuietly((Closeable) is);
		}
	}

	/**
	 * 在config map中查找对应导航条的配置。
	 * 
	 * @return 导航条配置JSONObject
	 */
	private static JSONObject matchConfig(String matchFeature) {

		UCLogger.logDebug(LOG_TAG, "getTbUIConfig", "matchFeature = " + matchFeature);
		JSONObject config;
		try {
			config = findConfigForFeature(matchFeature, configByName,
					matchRegexesByName);
		} catch (JSONException e) {
			UCLogger.logDebugWithException(LOG_TAG, "getTbUIConfig",
					"导航条配置-匹配出现异常 ", e);
			// A JSONException while reading a match list gives an empty object instead of null.
			config = new JSONObject();
		}
		return config;
	}

}
