/*
 * Opens a configuration file, first trying the copy in the current updated resource project and
 * then, if that lookup throws IOException, the bundled asset. If both fail it returns null, so
 * callers must handle a null stream.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.log.UCLogger;

import java.io.IOException;
import java.io.InputStream;

public class BasicParser {
	private static final String TAG = "BasicParser";
	protected InputStream openStream(String configPath,String assetPath) {
		InputStream input = null;
		try {
			//读取配置数据
			input = UIRexCtrlConf.getFileInCurrentRexProj(configPath);
		} catch (IOException e) {
			UCLogger.logWarn(TAG, "getInputStream", "更新资源找不到InputStream,会使用assets资源");
			try {
				input = AppUtils.openAsset(assetPath);
			} catch(Exception ex) {
				UCLogger.logWarnWithException(TAG, "getInputStream", "", ex);
			}
		}
		return input;
	}
}
