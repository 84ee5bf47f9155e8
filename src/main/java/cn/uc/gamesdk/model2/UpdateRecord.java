/*
 * Records one update entry: a timestamp, name, integer version, url and count. The plain setters
 * and getters store and return these unchanged with no checks, and unset fields read as 0 or null.
 */
package cn.uc.gamesdk.model2;

/**
 * 更新记录对象
 */
public class UpdateRecord {

	private long timestamp;
	private String name;
	private int version;
	private String url;
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getVersion() {
		return version;
	}

}
