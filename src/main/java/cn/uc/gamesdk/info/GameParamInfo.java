/*
 * Game setup ids plus a server name and feature switch. Only the three ids have setters, so
 * serverName stays empty and the switch stays at both features on.
 */
package cn.uc.gamesdk.info;

/**
 * 游戏初始化参数
 */
public class GameParamInfo {
	private int cpId;
	private int gameId;
	private int serverId;
	private String serverName = "";
	private FeatureSwitch featureSwitch = new FeatureSwitch(true, true);

	public int getCpId() {
		return cpId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public FeatureSwitch getFeatureSwitch() {
		return featureSwitch;
	}
}
