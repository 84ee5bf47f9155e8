/*
 * Gives MenuParser the bottom menu's file locations. After the shared root fields are read, it
 * passes the visiblePattern array, which is null when missing, to the menu's invisible-URL list.
 */
package cn.uc.gamesdk.c.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomMenuParser extends MenuParser {
	@Override
	protected String getConfigPath() {
		return "conf/bottom_menu.json";
	}

	@Override
	protected String getAssetPath() {
		return "ucgamesdk/config/bottom_menu.json";
	}
	
	
	@Override
	protected void parseRoot(JSONObject jSONObject) {
		super.parseRoot(jSONObject);
		JSONArray visiblePatterns = jSONObject.optJSONArray("visiblePattern");
		menu.parseInVisibleUrls(visiblePatterns);
	}
	
	
	
	
}
