/*
 * Holds the stroke, badge and text colors, text size and service name for a bubble, as ints and a
 * string passed through the full constructor or the setters. The DEFAULT_ constants only give
 * starting values for callers to use; neither constructor applies them, so a BubbleParams built
 * with no arguments has 0 for every number and a null service.
 */
package cn.uc.gamesdk.ui.params;

/**
 * 气泡参数<br>
 * 显示气泡所需参数以及默认值
 */
public class BubbleParams {

	public static final int DEFAULT_STROKE_COLOR = 0xFFFF0000;
	public static final int DEFAULT_BADGE_COLOR = 0xFFFFFF00;
	public static final int DEFAULT_TEXT_COLOR = 0xFF000000;
	public static final int DEFAULT_TEXT_SIZE = 10;
	public static final String DEFAULT_SERVICE = "";

	private int strokeColor;
	private int badgeColor;
	private int textColor;
	private int textSize;
	private String service;

	public BubbleParams() {
	}

	public BubbleParams(int strokeColor, int badgeColor, int textColor,
			int textSize, String service) {
		this.strokeColor = strokeColor;
		this.badgeColor = badgeColor;
		this.textColor = textColor;
		this.textSize = textSize;
		this.service = service;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setService(String service) {
		this.service = service;
	}

	public int getBadgeColor() {
		return badgeColor;
	}

	public void setBadgeColor(int badgeColor) {
		this.badgeColor = badgeColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getService() {
		return service;
	}

	/**
	 * Prints all five fields; FloatButtonParams and MenuItemParams embed this text inside their
	 * own toString output.
	 */
	@Override
	public String toString() {
		return "BubbleParams [_strokeColor=" + strokeColor + ", _badgeColor="
				+ badgeColor + ", _textColor=" + textColor + ", _textSize="
				+ textSize + ", _service=" + service + "]";
	}

}
