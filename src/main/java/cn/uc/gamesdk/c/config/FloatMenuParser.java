/*
 * Gives MenuParser the float menu's file locations and replaces the shared root parsing. It reads
 * left and right background images and the width (MATCH_PARENT if missing), but not the single
 * backgroundImage that the base class reads.
 */
package cn.uc.gamesdk.c.config;

import android.view.ViewGroup;

import org.json.JSONObject;

public class FloatMenuParser extends MenuParser {
	@Override
	protected String getConfigPath() {
		return "conf/float_menu.json";
	}

	@Override
	protected String getAssetPath() {
		return "ucgamesdk/config/float_menu.json";
	}

	@Override
	protected void parseRoot(JSONObject jSONObject) {
		menu.setUcBackgroundLeftIcon(jSONObject.optString("leftBackgroundImage", ""));
		menu.setUcBackgroundRightIcon(jSONObject.optString("rightBackgroundImage", ""));
		menu.setWidth(jSONObject.optInt("width", ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
