/*
 * Carries one game entry's display text, image and icon addresses, link, author, paging position
 * and expiry time as a plain value holder. Each setter overwrites its field with no checks, so
 * nulls, zeros and negative page values are stored as given, and fields never set read back as
 * null or 0.
 */
package cn.uc.gamesdk.model2;

public class GameInfo {
	private String title;
	private String subtitle;
	private String imageUrl;
	private String iconUrl;
	private String description;
	private String url;
	private String author;
	private int pageIndex;
	private int pageSize;
	/**
	 * Stored and returned unchanged as a long; nothing here compares it with the current time.
	 */
	private long expireTime;

	public long getExpireTime() {
		return expireTime;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
