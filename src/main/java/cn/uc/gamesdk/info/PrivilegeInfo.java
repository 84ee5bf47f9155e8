package cn.uc.gamesdk.info;

/**
 * One VIP privilege: its id and whether the user enjoys it (1) or not (0).
 */
public class PrivilegeInfo {
	private String pId;
	private int enjoy;

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public int getEnjoy() {
		return enjoy;
	}

	public void setEnjoy(int enjoy) {
		this.enjoy = enjoy;
	}
}
