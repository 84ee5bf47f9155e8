/*
 * Parses a JSON response once, in the constructor, into an update frequency and a list of service
 * names, logging rather than throwing on errors.
 */
package cn.uc.gamesdk.ui.params;

import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务相关参数<br>
 * 服务列表信息
 */
public class ServiceConfigParams {

	private static final String TAG = "ServiceConfigParams";

	private List services;
	private int updateFreq = 0;

	public ServiceConfigParams(String response) {
		parse(response);
	}

	/**
	 * For {"updateFreq":30,"services":[{"service":"x"},{"service":""},{}]} this yields updateFreq
	 * 30 and services [x]. Invalid JSON leaves services null and updateFreq 0; an error on a later
	 * element keeps the names added before it.
	 */
	private void parse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			updateFreq = jsonObject.optInt("updateFreq", 0);
			services = new ArrayList();
			JSONArray jsonArray = jsonObject.optJSONArray("services");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if (json.has("service")) {
						String value = json.getString("service");
						if (value.length() > 0) {
							services.add(value);
						}
					}
				}
			}
		} catch (Exception exception) {
			UCLogger.logWarnWithException(TAG, "parseParams", "解析配置文件出错",
					exception);
		}
	}

	public int getUpdateFreq() {
		return updateFreq;
	}

	public List getServices() {
		return services;
	}

}
