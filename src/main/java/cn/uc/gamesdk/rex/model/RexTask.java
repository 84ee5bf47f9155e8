/*
 * Carries one download task: source url, size, name, path, separate save path, md5, creation time
 * and finished flag. The three-argument constructor fills size, name and path only; everything
 * else stays at its default until a setter runs. The KIND constants are single-letter codes that
 * this class itself does not read.
 */
package cn.uc.gamesdk.rex.model;

import cn.uc.gamesdk.core.DataPackage;

import org.json.JSONObject;

/**
 * 描述了一个文件下载任务的数据模型
 * 
 */
public class RexTask implements DataPackage {
	// 文件下载地址
	private String url;
	// 文件大小
	private long size;
	// 文件名称
	private String name;
	// 文件保存路径
	private String path;
	// 文件下载状态
	private boolean finished;
	// 任务创建时间
	private long createTime;
	// 文件的md5
	private String md5;
	/**
	 * Stored apart from path; the two are set and read independently.
	 */
	private String savePath;
	
	public static final String KIND_UPLOAD = "U";
	public static final String KIND_ADD = "A";
	public static final String KIND_DELETE = "D";

	/**
	 * Leaves every field at its default: null strings, 0 sizes and times, and finished false.
	 */
	public RexTask() {
	}

	public RexTask(long size, String name, String path) {
		this.size = size;
		this.name = name;
		this.path = path;
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getUrl() {
		return url;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public void setSavePath(String savePath){
		this.savePath = savePath;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getPath() {
		return path;
	}

	public String getMd5() {
		return md5;
	}
	
	public String getSavePath(){
		return this.savePath;
	}
}
