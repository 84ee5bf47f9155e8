/*
 * Base for menu configuration parsers: each subclass names an updated-resource path and an asset
 * path, and getMenu loads that JSON once and caches the MenuParams in menu. Loading opens the
 * stream through BasicParser and parses the root object. parseRoot, which subclasses may override,
 * then sets background and width, and parseMenuItems builds the item list. menu is created only
 * after the JSON parses, so a missing or invalid file leaves it null and the next getMenu call
 * tries again.
 */
package cn.uc.gamesdk.c.config;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.uc.gamesdk.ui.params.BubbleParams;
import cn.uc.gamesdk.ui.params.MenuItemParams;
import cn.uc.gamesdk.ui.params.MenuParams;
import cn.uc.gamesdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MenuParser extends BasicParser{
	private static final String TAG = "BasicMenuParser";
	
	/**
	 * Read and filled by the subclasses' parseRoot; loadMenu creates it just before parseRoot
	 * runs.
	 */
	protected MenuParams menu = null;
	
	private void parseAction(MenuItemParams menuItem, JSONObject action) throws JSONException {
		String business = action.getString("business");
		menuItem.setActionBusiness(business);
	}
	
	private void loadMenu(Context context) {
		InputStream input = null;
		try {
			//读取输入流的内容
			input = openStream();
			String content = "";
			if(input != null) {
				content = IoUtils.readStream(input);
			}
			
			//解析数据
			JSONObject jSONObject = new JSONObject(content);
			menu = new MenuParams();
			parseRoot(jSONObject);
			parseMenuItems(jSONObject);
		} catch(IOException e) {
			e.printStackTrace();
		} catch(JSONException e) {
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
	
	private void parseBubble(MenuItemParams menuItem ,JSONObject bubble) throws JSONException {
		BubbleParams bubbleParams = new BubbleParams();
		bubbleParams.setBadgeColor(bubble.optInt("backgroundColor", Color.YELLOW));
		bubbleParams.setStrokeColor(bubble.optInt("borderColor", Color.RED));
		bubbleParams.setTextColor(bubble.optInt("fontColor", Color.BLACK));
		bubbleParams.setTextSize(bubble.optInt("fontSize", 10));
		// service is required: a bubble without it throws, which ends parsing of the whole item
		// list.
		bubbleParams.setService(bubble.getString("service"));
		
		menuItem.setBubbleParams(bubbleParams);
	}
	
	private void parseMenuItems(JSONObject jSONObject) {
		try {
			// If any item lacks its action, action.business, bubble or bubble.service, this throws
			// before setMenuItems, so the menu gets no items at all rather than a partial list.
			JSONArray menuItems = jSONObject.getJSONArray("menuItems");
			List<MenuItemParams> items = new ArrayList<MenuItemParams>();
			for(int i=0;i<menuItems.length();i++){
				JSONObject menuItem = menuItems.getJSONObject(i);
				MenuItemParams menuItemParams = new MenuItemParams();
				
				menuItemParams.setDefaultIcon(menuItem.optString("defaultIcon", ""));
				menuItemParams.setMarginLeft(menuItem.optInt("marginLeft", 1));
				menuItemParams.setMarginRight(menuItem.optInt("marginRight", 1));
				menuItemParams.setSelectedFontColor(menuItem.optInt("marginRight", 1));
				menuItemParams.setSelectedIcon(menuItem.optString("selectedIcon", ""));
				menuItemParams.setTitle(menuItem.optString("title", ""));
				menuItemParams.setTitleFontSize(menuItem.optInt("titleFontSize", 5));
				menuItemParams.setDefaultFontColor(menuItem.optInt("defaultFontColor", 0xFF2D2D2D));
				// This call runs after the earlier setSelectedFontColor, so its value, defaulting
				// to 0xFF2D2D2D, is the one the item keeps.
				menuItemParams.setSelectedFontColor(menuItem.optInt("selectedFontColor", 0xFF2D2D2D));
				menuItemParams.setSelectedBackgroundIcon(menuItem.optString("selectedBackgroundIcon", ""));
				
				JSONObject action = menuItem.getJSONObject("action");
				parseAction(menuItemParams, action);
				
				JSONObject bubble = menuItem.getJSONObject("bubble");
				parseBubble(menuItemParams, bubble);
				
				items.add(menuItemParams);
			}
			menu.setMenuItems(items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析Menu根节点
	 */
	protected void parseRoot(JSONObject jSONObject){
		menu.setUcBackgroundIcon(jSONObject.optString("backgroundImage", ""));
		menu.setWidth(jSONObject.optInt("width", ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Joins the subclass's two paths with BasicParser's fallback; the stream may be null.
	 */
	private InputStream openStream() {
		String configPath = this.getConfigPath();
		String assetPath = this.getAssetPath();
		InputStream in = super.openStream(configPath, assetPath);
		return in;
	}
	
	public MenuParams getMenu(Context context) {
		if(menu == null) {
			loadMenu(context);
		}
		return menu;
	}
	
	
	protected abstract String getConfigPath();
	protected abstract String getAssetPath();
	
}
