/*
 * Keeps what is remembered about one login: account, password, whether the password was random,
 * last login time, and the game and channel it belongs to. toJson turns this into a JSON object.
 * equals and hashCode treat two states as the same whenever their accounts match, so a hash-based
 * set keeps one state per account.
 */
package cn.uc.gamesdk.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginState {

	private String account;
	private String password;
	private long lastLoginTime;
	private boolean randomPassword;
	/**
	 * Game id, name and channel start with non-null values, so toJson writes 0 and "" for the game
	 * until the setters change them.
	 */
	private int gameId = 0;
	private String gameName = "";
	private String channel = "A";

	public String getAccount() {
		return account;
	}

	public void setGameId(int id) {
		gameId = id;

	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setGameName(String name) {

		gameName = name;
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Writes the same password fields as AccountInfo.toJson plus isRandomPassword, gameId and
	 * gameName; channel is not written.
	 */
	public JSONObject toJson() {
		JSONObject jsonLoginState = new JSONObject();
		try {
			jsonLoginState.put("account", this.account);
			if (this.password != null && this.password.length() > 0) {
				jsonLoginState.put("rememberPassword", true);
				jsonLoginState.put("password", this.password);
			} else {
				jsonLoginState.put("rememberPassword", false);
				jsonLoginState.put("password", "");
			}
			jsonLoginState.put("lastLoginTime", this.lastLoginTime);
			jsonLoginState.put("isRandomPassword", this.randomPassword);
			jsonLoginState.put("gameId", this.gameId);
			jsonLoginState.put("gameName", this.gameName);
			return jsonLoginState;
		} catch (JSONException e) {
			e.printStackTrace();
			return jsonLoginState;
		}

	}

	/**
	 * Only the account is compared, so two states that differ in password, time or game are still
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LoginState)) {
			return false;
		}
		LoginState other = (LoginState) o;
		return account.equals(other.getAccount());

	}

	@Override
	public int hashCode() {
		return account == null ? 0 : account.hashCode();
	}
}
