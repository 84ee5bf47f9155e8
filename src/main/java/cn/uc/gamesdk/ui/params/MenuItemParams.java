/*
 * Describes one menu entry: left and right margins, default, selected and selected-background
 * icons, a title with its font size, font colors for the default and selected looks, a
 * BubbleParams, and an Action holding the business string. The business is written through
 * setActionBusiness, which wraps it in a new Action pointing back at this item, and read through
 * getActionBusiness. As in the other params classes, neither constructor applies the DEFAULT_
 * constants.
 */
package cn.uc.gamesdk.ui.params;

/**
 * 菜单项参数<br>
 * 显示菜单单项所需参数，以及默认值<br>
 */
public class MenuItemParams {

	public static final int DEFAULT_MARGIN_LEFT = 1;
	public static final int DEFAULT_MARGIN_RIGHT = 1;
	public static final String DEFAULT_DEFAULT_ICON = "";
	public static final String DEFAULT_SELECTED_ICON = "";
	public static final String DEFAULT_TITLE = "";
	public static final int DEFAULT_TITLE_FONT_SIZE = 5;
	public static final int DEFAULT_DEFAULT_FONT_COLOR = 0xFF2D2D2D;
	public static final int DEFAULT_SELECTED_FONT_COLOR = 0xFF2D2D2D;
	public static final String DEFAULT_SELECTED_BACKGROUND_ICON = "";

	private int marginLeft;
	private int marginRight;
	private String defaultIcon;
	private String selectedIcon;
	private String title;
	private int titleFontSize;
	private int defaultFontColor;
	private int selectedFontColor;
	/**
	 * The Action is private and exposed only through its business string; the full constructor
	 * also accepts a ready-made Action, whose menuItem may point at a different item.
	 */
	private Action action;
	private BubbleParams bubbleParams;
	private String selectedBackgroundIcon;

	/**
	 * Leaves every field 0 or null, including action.
	 */
	public MenuItemParams() {
	}

	public MenuItemParams(int marginLeft, int marginRight, String defaultIcon,
			String selectedIcon, String title, int titleFontSize,
			int defaultFontColor, int selectedFontColor, Action action,
			BubbleParams bubbleParams, String selectedBackgroundIcon) {
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.defaultIcon = defaultIcon;
		this.selectedIcon = selectedIcon;
		this.title = title;
		this.titleFontSize = titleFontSize;
		this.defaultFontColor = defaultFontColor;
		this.selectedFontColor = selectedFontColor;
		this.action = action;
		this.bubbleParams = bubbleParams;
		this.selectedBackgroundIcon = selectedBackgroundIcon;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public void setBubbleParams(BubbleParams bubbleParams) {
		this.bubbleParams = bubbleParams;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public String getDefaultIcon() {
		return defaultIcon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public String getSelectedIcon() {
		return selectedIcon;
	}

	/**
	 * Each call replaces the previous Action with a new one whose menuItem is this item, so
	 * calling it with "a" and then "b" leaves only "b".
	 */
	public void setActionBusiness(String business) {
		this.action = new Action(this, business);
	}

	public void setDefaultFontColor(int defaultFontColor) {
		this.defaultFontColor = defaultFontColor;
	}

	public String getTitle() {
		return title;
	}

	public void setSelectedBackgroundIcon(String selectedBackgroundIcon) {
		this.selectedBackgroundIcon = selectedBackgroundIcon;
	}

	public void setSelectedFontColor(int selectedFontColor) {
		this.selectedFontColor = selectedFontColor;
	}

	public int getTitleFontSize() {
		return titleFontSize;
	}

	public int getDefaultFontColor() {
		return defaultFontColor;
	}

	public int getSelectedFontColor() {
		return selectedFontColor;
	}

	public BubbleParams getBubbleParams() {
		return bubbleParams;
	}

	/**
	 * Reads through the held Action, so the item must have had one set by the full constructor or
	 * by setActionBusiness first.
	 */
	public String getActionBusiness() {
		return action.getBusiness();
	}

	public String getSelectedBackgroundIcon() {
		return selectedBackgroundIcon;
	}

	/**
	 * Prints the action through Action.toString, which shows only the business and not the
	 * back-reference, keeping the output finite.
	 */
	@Override
	public String toString() {
		return "MenuItemParams [_marginLeft=" + marginLeft + ", _marginRight="
				+ marginRight + ", _defaultIcon=" + defaultIcon
				+ ", _selectedIcon=" + selectedIcon + ", _title=" + title
				+ ", _titleFontSize=" + titleFontSize + ", _defaultFontColor="
				+ defaultFontColor + ", _selectedFontColor="
				+ selectedFontColor + ", _action=" + action + ", _bubbleParams="
				+ bubbleParams + ", _selectedBackgroundIcon="
				+ selectedBackgroundIcon + "]";
	}

}
