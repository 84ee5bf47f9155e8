/*
 * Loads service_config.json once, through BasicParser's update-then-asset fallback, and hands the
 * raw text to ServiceConfigParams; getConfig caches the result.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.ui.params.ServiceConfigParams;
import cn.uc.gamesdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class ServiceConfigParser extends BasicParser {
	
	private ServiceConfigParams config = null;
	public static final String CONFIG_PATH = "conf/service_config.json";
	public static final String ASSET_PATH = "ucgamesdk/config/service_config.json";
	
	private void load() {
		InputStream input = null;
		try {
			//读取输入流的内容
			input = super.openStream(CONFIG_PATH, ASSET_PATH);
			String content = IoUtils.readStream(input);
			// On an IOException config stays null, so the next getConfig call reads the file
			// again.
			config = new ServiceConfigParams(content);
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public ServiceConfigParams getConfig() {
		if(config==null) {
			load();
		}
		return config;
	}
}
