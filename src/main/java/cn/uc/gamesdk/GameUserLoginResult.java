package cn.uc.gamesdk;

/**
 * Result of IGameUserLogin.process: 0 ok, -201 wrong account or password, -202 network error.
 */
public class GameUserLoginResult {
	private int loginResult;
	private String sid;

	public int getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(int loginResult) {
		this.loginResult = loginResult;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
