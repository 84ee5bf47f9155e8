/*
 * Models a user package: its id, title, fetch timestamp, rex file items, property map, state and
 * project number. toJson delegates to toJsonObject, which writes rexProjNbr, id, state and an
 * isValid key taken from the enabled flag; title, timestamp, items, properties and valid are not
 * serialized. toJsonString gives the same object as text.
 */
package cn.uc.gamesdk.rex.model;

import cn.uc.gamesdk.core.DataPackage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装一个用户套餐的数据模型
 * 
 */
@SuppressWarnings("rawtypes")
public class RexProject implements DataPackage {
	// 当前套餐的状态
	public static final int STATE_ENABLED = 1; // 已启用
	/**
	 * State codes are plain ints; setState stores any value without checking it against these two.
	 */
	public static final int STATE_DISABLED = 2; // 未启用

	private Long id; // 套餐id
	private String title; // 用户套餐名称
	private long timestamp; // 获取到用户套餐时的时间
	/**
	 * Raw list and map are stored and returned by reference, so changes made by the caller after
	 * setItems or setProperties are visible here.
	 */
	private ArrayList items; // rex套餐内的文件集合
	private boolean enabled;
	private HashMap properties; // 用户套餐内的基本属性集
	private boolean valid;
	private int state;
	private String projectNumber;

	@Override
	public JSONObject toJson() {
		return toJsonObject();
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setProperties(HashMap properties) {
		this.properties = properties;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public HashMap getProperties() {
		return properties;
	}

	public void setProjectNumber(String number) {
		this.projectNumber = number;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isValid() {
		return valid;
	}

	public ArrayList getItems() {
		return items;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getState() {
		return state;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	/**
	 * Reads enabled, not valid, for the isValid key.
	 */
	public JSONObject toJsonObject() {
		JSONObject data = new JSONObject();

		try {
			data.put("rexProjNbr", projectNumber);
			data.put("id", id);
			data.put("state", state);
			// A JSONException is printed and the partly filled object is still returned.
			data.put("isValid", enabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	public String toJsonString() {
		return toJsonObject().toString();
	}
}
