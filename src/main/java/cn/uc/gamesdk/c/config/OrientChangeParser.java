/*
 * Decides whether a URL allows orientation change by matching it against regular expressions
 * listed one per line in orient_change.ini, from the updated resources or the bundled asset.
 * getEnableUrlList reads the file again on every call, and isOrientChangeEnable calls it each time
 * it checks a URL.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class OrientChangeParser extends BasicParser {

	private static final String TAG = "OrientationChangeParser";
	
	private static final String CONFIG_PATH = "conf/orient_change.ini";
	
	private static final String ASSET_PATH = "ucgamesdk/config/orient_change.ini";
	
	/**
	 * Non-empty lines are kept in file order; a missing file gives an empty list, and a read error
	 * keeps the lines read so far.
	 */
	public ArrayList getEnableUrlList() {
		ArrayList<String> list = new ArrayList<String>();
		InputStream inputStream = super.openStream(CONFIG_PATH, ASSET_PATH);
		if (inputStream == null) {
			UCLogger.logDebug(TAG, "getOrientChangeEnableUrlList", "读取文件失败");
		} else {
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line = reader.readLine();
				while (line != null) {
					if (StringUtil.isNotEmpty(line)) {
						list.add(line);
						UCLogger.logDebug(TAG, "getOrientChangeEnableUrlList", "url  = " + line);
					}
					line = reader.readLine();
				}
			} catch (IOException e) {
				UCLogger.logWarnWithException(TAG, "getOrientChangeEnableUrlList", "文件读取失败", e);
			} finally {
				IoUtils.closeQuietly(inputStream);
			}
		}
		return list;
	}

	public boolean isOrientChangeEnable(String url) {
		UCLogger.logDebug(TAG, "isOrientChagneEnable", "url = " + url);
		if(!StringUtil.isEmpty(url)) {
			ArrayList<String> list = this.getEnableUrlList();
			for (String pattern : list) {
				//遇到空字符串就结束匹配
				if(StringUtil.isEmpty(pattern)){
					return false;
				}
				if (Pattern.compile(pattern).matcher(url).matches()) {
					return true;
				}
			}
		}
		return false;
	}
}
