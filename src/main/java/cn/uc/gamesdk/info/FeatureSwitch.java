/*
 * Immutable pair of user-centre feature flags, set only through the constructor.
 */
package cn.uc.gamesdk.info;

/**
 * 用户中心功能开关
 */
public class FeatureSwitch {
	private boolean enablePayHistory;
	private boolean enableUserChange;

	public FeatureSwitch(boolean enablePayHistory, boolean enableUserChange) {
		this.enablePayHistory = enablePayHistory;
		this.enableUserChange = enableUserChange;
	}

	public boolean isEnablePayHistory() {
		return enablePayHistory;
	}

	public boolean isEnableUserChange() {
		return enableUserChange;
	}
}
