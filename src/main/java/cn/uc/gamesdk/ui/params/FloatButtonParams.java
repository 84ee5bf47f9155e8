/*
 * Collects the icons for the button's default, selected, expanded and selected-expanded looks, its
 * width and height, starting x and y, move threshold and an optional BubbleParams. Values arrive
 * through the ten-argument constructor or the setters and are returned unchanged. The DEFAULT_
 * constants are separate public values that neither constructor copies in, so callers wanting them
 * must pass them explicitly.
 */
package cn.uc.gamesdk.ui.params;

/**
 * 浮动按钮参数<br>
 * 浮动按钮单元及其子用到的参数，以及默认值<br>
 */
public class FloatButtonParams {

	public static final String DEFAULT_ICON = "";
	public static final String DEFAULT_SELECTED_ICON = "";
	public static final String DEFAULT_EXPANDED_ICON = "";
	public static final String DEFAULT_SELECTED_EXPANDED_ICON = "";
	public static final int DEFAULT_WIDTH = 50;
	public static final int DEFAULT_HEIGHT = 50;
	/**
	 * Start coordinates are doubles while width, height and move threshold are ints, so each
	 * default keeps the same type as the field it pairs with.
	 */
	public static final double DEFAULT_START_X = 100;
	public static final double DEFAULT_START_Y = 50;
	public static final int DEFAULT_MOVE_THRESHOLD = 5;

	private String defaultIcon;
	private String selectedIcon;
	private String expandedIcon;
	private String selectedExpandedIcon;
	private int width;
	private int height;
	private double startX;
	private double startY;
	private int moveThreshold;
	/**
	 * The BubbleParams reference is stored as given, not copied, so later changes made through
	 * that object's setters show up here too; it stays null unless set.
	 */
	private BubbleParams bubbleParams;

	/**
	 * With this constructor every icon and the bubble are null and every number is 0 until the
	 * setters are called.
	 */
	public FloatButtonParams() {
	}

	public FloatButtonParams(String defaultIcon, String selectedIcon,
			String expandedIcon, String selectedExpandedIcon, int width,
			int height, double startX, double startY, int moveThreshold,
			BubbleParams bubbleParams) {
		this.defaultIcon = defaultIcon;
		this.selectedIcon = selectedIcon;
		this.expandedIcon = expandedIcon;
		this.selectedExpandedIcon = selectedExpandedIcon;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.moveThreshold = moveThreshold;
		this.bubbleParams = bubbleParams;
	}

	public String getDefaultIcon() {
		return defaultIcon;
	}

	public void setStartX(double startX) {
		this.startX = startX;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setBubbleParams(BubbleParams bubbleParams) {
		this.bubbleParams = bubbleParams;
	}

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public String getSelectedIcon() {
		return selectedIcon;
	}

	public void setStartY(double startY) {
		this.startY = startY;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public String getExpandedIcon() {
		return expandedIcon;
	}

	public void setMoveThreshold(int moveThreshold) {
		this.moveThreshold = moveThreshold;
	}

	public void setExpandedIcon(String expandedIcon) {
		this.expandedIcon = expandedIcon;
	}

	public String getSelectedExpandedIcon() {
		return selectedExpandedIcon;
	}

	public void setSelectedExpandedIcon(String selectedExpandedIcon) {
		this.selectedExpandedIcon = selectedExpandedIcon;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getStartX() {
		return startX;
	}

	public double getStartY() {
		return startY;
	}

	public int getMoveThreshold() {
		return moveThreshold;
	}

	public BubbleParams getBubbleParams() {
		return bubbleParams;
	}

	/**
	 * Nests the bubble's own toString, and string concatenation prints "null" when no bubble was
	 * set.
	 */
	@Override
	public String toString() {
		return "FloatButtonParams [_defaultIcon=" + defaultIcon
				+ ", _selectedIcon=" + selectedIcon + ", _expandedIcon="
				+ expandedIcon + ", _selectedExpandedIcon="
				+ selectedExpandedIcon + ", _width=" + width + ", _height="
				+ height + ", _startX=" + startX + ", _startY=" + startY
				+ ", _moveThreshold=" + moveThreshold + ", _bubbleParams="
				+ bubbleParams + "]";
	}

}
