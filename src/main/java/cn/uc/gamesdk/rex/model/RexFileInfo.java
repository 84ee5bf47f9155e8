/*
 * Holds the description of one rex file: version, entry file, node number, file name, download
 * key, checksum, size, owning node and update state. toJson serializes only version, entry,
 * rexNodeNbr, file and downKey, and toString returns that JSON text; checksum, fileSize, nodeId,
 * updateTime, updated and extra live only in the object. Since org.json's put drops a key whose
 * value is null, unset string fields are simply absent from the output.
 */
package cn.uc.gamesdk.rex.model;

import cn.uc.gamesdk.core.DataPackage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rex文件信息的数据模型
 */
public class RexFileInfo implements DataPackage {
	/**
	 * Neither type constant is read inside this class.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ALTERNATE = 1;

	private String extra;
	private String version; // 版本号
	private String entry; // 程序入口文件
	private String nodeNumber; // 节点号
	private String file; // rex文件名称
	private boolean updated; // 是否有更新
	private String checksum; // 文件校验码
	private long nodeId; // 标记这个文件属于哪个节点
	private long updateTime; // 升级的时间
	private long fileSize; // 文件大小
	// 文件下载key
	private String downKey;

	/**
	 * A JSONException is printed and the object built so far is returned, so callers always get a
	 * non-null object.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();

		try {
			data.put("version", version);
			data.put("entry", entry);
			data.put("rexNodeNbr", nodeNumber);
			data.put("entry", entry);
			data.put("file", file);
			data.put("downKey", downKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Stores the id of the node this file belongs to.
	 */
	public void setNodeId(long fileSize) {
		this.nodeId = fileSize;
	}

	public void setExtra(String alt_url) {
		this.extra = alt_url;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public String getExtra() {
		return extra;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setFileSize(long size) {
		this.fileSize = size;
	}

	public void setDownKey(String downKey) {
		this.downKey = downKey;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setNodeNumber(String nodeNumber) {
		this.nodeNumber = nodeNumber;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isUpdated() {
		return updated;
	}

	public String getDownKey() {
		return downKey;
	}

	public String getFile() {
		return file;
	}

	public String getNodeNumber() {
		return nodeNumber;
	}

	public String getEntry() {
		return entry;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Each call rebuilds the JSON, so the text reflects the latest setter values.
	 */
	@Override
	public String toString() {
		JSONObject data = toJson();
		return data.toString();
	}
}
