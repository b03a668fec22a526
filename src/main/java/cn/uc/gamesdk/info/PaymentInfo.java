/*
 * A game's payment request: the server, role and grade it is for, free-form custom info, a
 * continuous-pay flag, a notify address and an amount. Most fields have setters, but notifyUrl and
 * amount have only getters, so here they keep their defaults of null and 0.
 */
package cn.uc.gamesdk.info;

/**
 * 游戏的支付请求
 */
public class PaymentInfo {
	private boolean allowContinuousPay;
	private String customInfo;
	private int serverId;
	private String roleId;
	private String roleName;
	private String grade;
	private String notifyUrl;
	private float amount;

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	/**
	 * serverId has no getter and is read only by toString.
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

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

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public float getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		// Lists every field on one line, customInfo and notifyUrl included; the float amount
		// prints in Java's default form, for example 6.0.
		return "PaymentInfo{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName + ", grade="
				+ grade + ", customInfo=" + customInfo + ", allowContinuousPay=" + allowContinuousPay
				+ ", notifyUrl=" + notifyUrl + ", amount=" + amount + "}";
	}
}
