/*
 * Holds the game-side parameters: developer, game, server and channel ids, a server name, an
 * ExInfo and a FeatureSwitch. CommonService's getGameInfo and getFeatureSwitch read these getters
 * from GlobalState.gameParams. The switch starts as a default FeatureSwitch, so both features read
 * as enabled until setFeatureSwitch replaces it.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

public class GameParamInfo implements Serializable {
	private static final long serialVersionUID = -764793689144915374L;
	private int cpId;
	private int gameId;
	private int serverId;
	private String serverName;
	private int channelId;

	private ExInfo exInfo;
	
	// 功能开关
	private FeatureSwitch featureSwitch = new FeatureSwitch();

	public int getChannelId() {
		return channelId;
	}

	/**
	 * 开发者ID
	 * 
	 */
	public int getCpId() {
		return cpId;
	}

	public ExInfo getExInfo() {
		return exInfo;
	}
	
	public FeatureSwitch getFeatureSwitch() {
	    return featureSwitch;
	}

	/**
	 * 游戏ID
	 * 
	 */
	public int getGameId() {
		return gameId;
	}

	/**
	 * 服务器ID
	 * 
	 */
	public int getServerId() {
		return serverId;
	}

	/**
	 * 服务器名
	 * 
	 */
	public String getServerName() {
		// A null server name is returned as an empty string, so callers of this getter never
		// receive null.
		return serverName == null ? "" : serverName;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setExInfo(ExInfo exInfo) {
		this.exInfo = exInfo;
	}

	/**
	 * Replaces the default switch created with the object; the reference is stored as given, not
	 * copied.
	 */
	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
	    this.featureSwitch = featureSwitch;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
