package cn.uc.gamesdk.info;

import java.util.ArrayList;

/**
 * One page of the friend list delivered by getUCZoneFriendList.
 */
public class UCFriendList {
	private ArrayList entityList;
	private int totalCount;
	private int status;

	public ArrayList getEntityList() {
		return entityList;
	}

	public void setEntityList(ArrayList entityList) {
		this.entityList = entityList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
