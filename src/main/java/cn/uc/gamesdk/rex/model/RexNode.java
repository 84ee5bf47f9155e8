/*
 * Describes one rex node and the file attached to it. toJson writes just rexFileName and
 * rexNodeId; id, valid, fileKey and length are kept for callers but never serialized. id is a
 * public boxed Long and may be null, while nodeId is a primitive defaulting to 0.
 */
package cn.uc.gamesdk.rex.model;

import cn.uc.gamesdk.core.DataPackage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rex基础节点。
 */
public class RexNode implements DataPackage {
	public Long id;
	private boolean valid; // 文件是否有效
	private long nodeId; // 节点id
	private String fileName; // 文件名称
	private String fileKey; // 文件key
	private long length; // 文件大小

	/**
	 * A null fileName leaves the rexFileName key out, since org.json drops null values.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();

		try {
			data.put("rexFileName", fileName);
			data.put("rexNodeId", nodeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 存储node id
	 */
	public void setNodeId(long line) {
		this.nodeId = line;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setFileKey(String key) {
		this.fileKey = key;
	}
	
	public void setLength(long length){
		this.length = length;
	}

	public boolean isValid() {
		return valid;
	}

	public Long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileKey() {
		return fileKey;
	}
	
	public long getLength(){
		return length;
	}
}
