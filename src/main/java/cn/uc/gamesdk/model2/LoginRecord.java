/*
 * Stores one login entry: its time, token, numeric type and username, each set and read back
 * unchanged, with fields not yet set reading as 0 or null.
 */
package cn.uc.gamesdk.model2;

public class LoginRecord {
	private long time;
	private String token;
	private int type;
	private String username;

	public String getUsername() {
		return username;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public long getTime() {
		return time;
	}

}
