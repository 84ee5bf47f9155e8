/*
 * Holds one saved account's name, password, session token and last login time, and serializes them
 * with toJson; the session token stays on the object and is not written to the JSON.
 */
package cn.uc.gamesdk.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
	private String account;
	private long lastLoginTime;
	private String password;
	private String sessionToken;

	public String getAccount() {
		return account;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * rememberPassword follows the password: "abc" yields true with password "abc", while null or
	 * "" yields false with password ""; on a JSONException the partly filled object is still
	 * returned after the stack trace is printed.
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
			return jsonLoginState;
		} catch (JSONException e) {
			e.printStackTrace();
			return jsonLoginState;
		}
	}
}
