/*
 * Loads the floating button's size, icons, start position and badge style from float_button.json,
 * taking the updated resource copy first and the bundled asset second. getButtonConfig parses on
 * its first call and caches the result in buttonConfig, so later calls return that same object
 * without reading the file again. Bubble parsing runs inside load and attaches its BubbleParams to
 * that button object.
 */
package cn.uc.gamesdk.c.config;

import android.content.Context;
import android.graphics.Color;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.ui.params.BubbleParams;
import cn.uc.gamesdk.ui.params.FloatButtonParams;
import cn.uc.gamesdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatButtonParser {

	private static final String TAG = "FloatButtonParse";

	
	private FloatButtonParams buttonConfig = null;
	private BubbleParams bubbleConfig = null;
	
	public static final String CONFIG_PATH = "conf/float_button.json";
	public static final String ASSET_PATH = "ucgamesdk/config/float_button.json";

	
	/**
	 * Same fallback as BasicParser.openStream, with this parser's own paths and log messages;
	 * returns null if neither source opens.
	 */
	private InputStream openStream() {
		InputStream input = null;
		try {
			//读取配置数据
			input = UIRexCtrlConf.getFileInCurrentRexProj(CONFIG_PATH);
		} catch(IOException e) {
			UCLogger.logWarn(TAG, TAG, "更新资源中无float_button.json文件");
			try {
				input = AppUtils.openAsset(ASSET_PATH);
			} catch(Exception ex) {
				UCLogger.logWarn(TAG, TAG, "float_button.json在asset默认配置中找不到");
			}
		}
		return input;
	}
	
	/**
	 * Needs a "bubble" object in the root; if it is missing, the JSONException is logged and the
	 * button gets no bubble settings. It must run after buttonConfig has been created.
	 */
	private void parseBubble(JSONObject jsonArray) {
		try {
			JSONObject bubble = jsonArray.getJSONObject("bubble");
			bubbleConfig = new BubbleParams();
			bubbleConfig.setBadgeColor(bubble.optInt("backgroundColor", Color.YELLOW));
			bubbleConfig.setStrokeColor(bubble.optInt("borderColor", Color.RED));
			bubbleConfig.setTextColor(bubble.optInt("fontColor", Color.BLACK));
			bubbleConfig.setTextSize(bubble.optInt("fontSize", 10));
			
			buttonConfig.setBubbleParams(bubbleConfig);
		} catch (JSONException e) {
			UCLogger.logWarn(TAG, TAG, "解析Bubble出现JSONException异常");
		}
	}
	
	private void load(Context context) {
		InputStream input = null;
		try {
			//读取输入流的内容
			input = openStream();
			// With no stream, content stays empty, so the JSONObject constructor throws and
			// parsing stops.
			String content = "";
			if(input != null) {
				content = IoUtils.readStream(input);
			}
			
			//解析数据
			buttonConfig = new FloatButtonParams();
			JSONObject jSONObject = new JSONObject(content);
			
			// Each missing key takes its default here: width and height 50, start position (100,
			// 50) and move threshold 5.
			buttonConfig.setDefaultIcon(jSONObject.optString("defaultIcon", ""));
			buttonConfig.setExpandedIcon(jSONObject.optString("expandedIcon", ""));
			buttonConfig.setWidth(jSONObject.optInt("width", 50));
			buttonConfig.setHeight(jSONObject.optInt("height", 50));
			buttonConfig.setStartX(jSONObject.optDouble("startX", 100));
			buttonConfig.setStartY(jSONObject.optDouble("startY", 50));
			buttonConfig.setMoveThreshold(jSONObject.optInt("moveThreshold", 5));
			
			parseBubble(jSONObject);
			
		}  catch(IOException e) {
			UCLogger.logWarn(TAG, TAG, "float_button.json文件IO异常");
			
		}  catch(JSONException e) {
			UCLogger.logWarn(TAG, TAG, "JSONException异常");
		} finally {
			try {
				input.close();
			} catch (Exception ex) {
				UCLogger.logWarn(TAG, TAG, "inputStream 无法关闭");
			}
		}
	}
	
	public FloatButtonParams getButtonConfig(Context context) {
		if(buttonConfig == null) {
			load(context);
		}
		return buttonConfig;
	}
}
