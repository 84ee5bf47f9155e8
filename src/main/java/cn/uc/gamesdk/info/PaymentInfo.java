package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * Payment request passed by the game to UCGameSDK.pay; kept in GlobalState for the pay page.
 */
public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String roleId;
	private String roleName;
	private String grade;
	private String customInfo;
	private int serverId;
	private float amount;
	private boolean allowContinuousPay = true;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}
}
