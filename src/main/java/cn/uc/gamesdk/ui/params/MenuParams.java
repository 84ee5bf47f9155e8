/*
 * Gathers what a menu bar needs: a list of menu items, three background icon names, a width and a
 * list of URLs. Both lists are raw Lists; menuItems is stored by reference from the constructor or
 * setter, while inVisibleUrls is built only by parseInVisibleUrls from a JSON array.
 */
package cn.uc.gamesdk.ui.params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 菜单相关参数<br>
 * 显示菜单栏及子项所需参数，以及默认值<br>
 */
public class MenuParams {

	protected List menuItems;
	private String ucBackgroundIcon;
	private String ucBackgroundLeftIcon;
	private String ucBackgroundRightIcon;
	private int width;
	/**
	 * Stays null until parseInVisibleUrls runs, so getInVisibleUrls returns null before then.
	 */
	private List inVisibleUrls;

	public MenuParams() {
	}

	public MenuParams(List menuItems) {
		this.menuItems = menuItems;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setUcBackgroundIcon(String ucBackgroundIcon) {
		this.ucBackgroundIcon = ucBackgroundIcon;
	}

	public void setMenuItems(List menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Always replaces the list with a fresh one, and a null array leaves it empty. Elements that
	 * optString turns into "" are dropped, so ["a", "", "b"] gives [a, b].
	 */
	public void parseInVisibleUrls(JSONArray inVisibleurlArray) {
		inVisibleUrls = new ArrayList();
		if (inVisibleurlArray != null) {
			for (int i = 0; i < inVisibleurlArray.length(); i++) {
				String url = inVisibleurlArray.optString(i, "");
				if (url.length() > 0) {
					inVisibleUrls.add(url);
				}
			}
		}
	}

	public List getMenuItems() {
		return menuItems;
	}

	public void setUcBackgroundLeftIcon(String ucBackgroundLeftIcon) {
		this.ucBackgroundLeftIcon = ucBackgroundLeftIcon;
	}

	public String getUcBackgroundIcon() {
		return ucBackgroundIcon;
	}

	public void setUcBackgroundRightIcon(String ucBackgroundRightIcon) {
		this.ucBackgroundRightIcon = ucBackgroundRightIcon;
	}

	public List getInVisibleUrls() {
		return inVisibleUrls;
	}

	public String getUcBackgroundLeftIcon() {
		return ucBackgroundLeftIcon;
	}

	public String getUcBackgroundRightIcon() {
		return ucBackgroundRightIcon;
	}

	@Override
	public String toString() {
		return "MenuParams [_menuItems=" + menuItems + ", _ucBackgroundIcon="
				+ ucBackgroundIcon + ", _ucBackgroundLeftIcon="
				+ ucBackgroundLeftIcon + ", _ucBackgroundRightIcon="
				+ ucBackgroundRightIcon + ", _width=" + width
				+ ", _inVisibleUrls=" + inVisibleUrls + "]";
	}

}
