package cn.uc.gamesdk.info;

public class UCFriendInfo {
	private int ucid;

	public int getUcid() {
		return ucid;
	}

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}
}
